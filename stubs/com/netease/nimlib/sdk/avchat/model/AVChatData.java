// Stand-in for NetEase AV-chat's call data: the call's id, the other party's account and the extra text sent with
// the call.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatData {
    private final long mChatId;
    private final String mAccount, mExtra;

    public AVChatData(long chatId, String account, String extra) {
        mChatId = chatId;
        mAccount = account;
        mExtra = extra;
    }

    public long getChatId() { return mChatId; }

    public String getAccount() { return mAccount; }

    public String getExtra() { return mExtra; }
}
