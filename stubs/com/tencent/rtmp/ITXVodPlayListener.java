package com.tencent.rtmp;

import android.os.Bundle;

/**
 * Stands in for the VOD player listener of Tencent's LiteAV SDK (not served by Maven Central).
 */
public interface ITXVodPlayListener {

    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onNetStatus(TXVodPlayer player, Bundle status);
}
