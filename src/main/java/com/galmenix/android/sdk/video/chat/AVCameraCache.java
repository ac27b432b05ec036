/*
 * Keeps one process-wide camera capturer in a static field that callers set, read and clear; it is
 * null until set and after clear.
 */
package com.galmenix.android.sdk.video.chat;

import com.netease.nimlib.sdk.avchat.video.AVChatCameraCapturer;

/**
 * camera cache center
 */
public class AVCameraCache {

    private static AVChatCameraCapturer mCamera;

    public static void clear(){
        mCamera = null;
    }

    public static void setCamera(AVChatCameraCapturer camera){
        mCamera = camera;
    }

    public static AVChatCameraCapturer getCacheCamera(){
        return mCamera;
    }

}
