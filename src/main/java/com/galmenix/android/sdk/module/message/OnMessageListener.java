package com.galmenix.android.sdk.module.message;

public interface OnMessageListener {
    /**
     * @return true when the message was handled
     */
    boolean onMessage(Body body, String sessionId);
}
