package com.galmenix.android.sdk.listener;

import com.orhanobut.logger.Logger;

/**
 * Told when an incoming doctor's call opens the video screen.
 */
public class HHIncomingObserver {
    private static final HHIncomingObserver INSTANCE = new HHIncomingObserver();

    public static HHIncomingObserver getInstance() {
        return INSTANCE;
    }

    public void notifyInComing() {
        Logger.i("incoming call opened");
    }
}
