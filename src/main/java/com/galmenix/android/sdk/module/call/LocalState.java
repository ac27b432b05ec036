package com.galmenix.android.sdk.module.call;

/**
 * Whether a call is being placed, so a second tap does not place another.
 */
public class LocalState {
    private static final LocalState instance = new LocalState();
    private boolean mCall;

    public static LocalState getInstance() {
        return instance;
    }

    public synchronized boolean lockCall() {
        if (mCall) return false;
        mCall = true;
        return true;
    }

    public synchronized void unlockCall() {
        mCall = false;
    }
}
