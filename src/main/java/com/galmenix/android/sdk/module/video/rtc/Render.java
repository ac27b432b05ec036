package com.galmenix.android.sdk.module.video.rtc;

import android.widget.FrameLayout;

/**
 * Shows the local camera and a remote party's video in the two frames of the video screen.
 */
public interface Render {
    /**
     * Call this before showLocal or showRemote, which draw into these frames.
     */
    void initRender(FrameLayout localRender, FrameLayout remoteRender);

    void updateRemote(String account);

    void showLocal();

    void showRemote(String account);
}
