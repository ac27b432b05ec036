// Stand-in for NetEase AV-chat's camera capturer: which camera (front or back) feeds the local video.
package com.netease.nimlib.sdk.avchat.video;

public class AVChatCameraCapturer {
    private final boolean mFront;

    AVChatCameraCapturer(boolean front) {
        mFront = front;
    }

    /** The name the local stream is shown under. */
    public String describe() {
        return mFront ? "front camera" : "back camera";
    }
}
