package com.galmenix.android.sdk.module.message;

import com.galmenix.android.sdk.module.card.Filter;

/**
 * Hands the custom notifications NimCustomMessage receives on: card commands go to the card
 * listener (the home screen).
 */
public class CustomMessage {
    private static final CustomMessage instance = new CustomMessage();
    private OnMessageListener mCardListener;

    public static CustomMessage getInstance() {
        return instance;
    }

    public void addCardListener(OnMessageListener listener) {
        // There is a single listener; adding one replaces the previous.
        mCardListener = listener;
    }

    public void clearCardListener() {
        mCardListener = null;
    }

    public boolean send(Body body, String sessionId) {
        // Read once into a local, so a clearCardListener call between the check and the call
        // cannot null it.
        OnMessageListener listener = mCardListener;
        if (body != null && listener != null && Filter.isCard(body.command)) {
            return listener.onMessage(body, sessionId);
        }
        // Returned when there is no body, no listener, or the command is not a card command.
        return false;
    }
}
