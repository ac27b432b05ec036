package com.tencent.live2;

import com.tencent.rtmp.ui.TXCloudVideoView;

/** Stand-in for Tencent LiteAV's V2TXLivePlayer: plays a live stream into a view. */
public interface V2TXLivePlayer {
    int setRenderView(TXCloudVideoView view);

    void setObserver(V2TXLivePlayerObserver observer);

    int startLivePlay(String url);

    int stopPlay();
}
