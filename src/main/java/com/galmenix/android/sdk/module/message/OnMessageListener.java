package com.galmenix.android.sdk.module.message;

public interface OnMessageListener {
    /**
     * True when the message was handled.
     */
    boolean onMessage(Body body, String sessionId);
}
