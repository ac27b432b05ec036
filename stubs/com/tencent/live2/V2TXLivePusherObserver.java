package com.tencent.live2;

import android.os.Bundle;

/** Stand-in for Tencent LiteAV's V2TXLivePusherObserver: told of the pusher's warnings. */
public abstract class V2TXLivePusherObserver {
    public void onWarning(int code, String msg, Bundle extraInfo) {
    }
}
