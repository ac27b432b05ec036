package com.galmenix.android.sdk.module.rts.listener;

/**
 * Signalling of an RTS session: joining and leaving its channel.
 */
public interface SignallingCallback {
    void leave(String channel, String customInfo);

    void doJoin(String signalChannel, String customInfo);
}
