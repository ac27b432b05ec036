// Stand-in for NetEase AV-chat's call event: the far end's answer to a call, or its hang-up.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatCommonEvent {
    public static final int CALLEE_ACK_AGREE = 1, CALLEE_ACK_BUSY = 2, PEER_HANG_UP = 3;

    private final long mChatId;
    private final int mEvent;

    public AVChatCommonEvent(long chatId, int event) {
        mChatId = chatId;
        mEvent = event;
    }

    public long getChatId() { return mChatId; }

    public int getEvent() { return mEvent; }
}
