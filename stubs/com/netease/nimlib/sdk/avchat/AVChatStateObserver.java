// Stand-in for NetEase AV-chat's call state observer: who joins and leaves the running call.
package com.netease.nimlib.sdk.avchat;

public interface AVChatStateObserver {
    void onUserJoined(String account);

    void onUserLeave(String account, int event);
}
