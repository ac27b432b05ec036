package com.galmenix.android.sdk.module.message;

/**
 * Hands the custom messages that arrive over NIM to the screen listening for cards.
 */
public class CustomMessage {
    private static final CustomMessage instance = new CustomMessage();
    private OnMessageListener mCardListener;

    public static CustomMessage getInstance() {
        return instance;
    }

    public void addCardListener(OnMessageListener listener) {
        mCardListener = listener;
    }

    public void clearCardListener() {
        mCardListener = null;
    }

    public boolean send(Body body, String json) {
        return mCardListener != null && mCardListener.onMessage(body, json);
    }
}
