// Stand-in for NetEase AV-chat's capturer factory.
package com.netease.nimlib.sdk.avchat.video;

public class AVChatVideoCapturerFactory {
    public static AVChatCameraCapturer createCameraPolicyCapturer(boolean front) {
        return new AVChatCameraCapturer(front);
    }
}
