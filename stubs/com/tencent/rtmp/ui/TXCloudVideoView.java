package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stands in for the video view of Tencent's LiteAV SDK (not served by Maven Central): a plain
 * black view that the players and the pusher are given to render into.
 */
public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        this(context, null);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
    }

    /** Releases the render surface; this view holds none. */
    public void onDestroy() {
    }
}
