package com.tencent.live2;

import com.tencent.rtmp.ui.TXCloudVideoView;

/** Stand-in for Tencent LiteAV's V2TXLivePusher: pushes the camera and microphone as a live stream. */
public interface V2TXLivePusher {
    int setRenderView(TXCloudVideoView view);

    void setObserver(V2TXLivePusherObserver observer);

    int setAudioQuality(V2TXLiveDef.V2TXLiveAudioQuality quality);

    int startCamera(boolean frontCamera);

    int stopCamera();

    int setEncoderMirror(boolean mirror);

    TXBeautyManager getBeautyManager();

    int setMixTranscodingConfig(V2TXLiveDef.V2TXLiveTranscodingConfig config);

    int startPush(String url);

    int stopPush();

    /** 1 while pushing, else 0. */
    int isPushing();

    int startMicrophone();

    int stopMicrophone();
}
