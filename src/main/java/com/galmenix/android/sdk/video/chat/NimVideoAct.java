/*
 * Video activity that supplies NIM-based parts to VideoAct. createRTC builds one NimRTC and
 * returns that same object on later calls, while createRTS and createRtsSignalling return a new
 * object each time. initData runs the base setup first and then initRts.
 */
package com.galmenix.android.sdk.video.chat;

import android.os.Bundle;

import com.galmenix.android.sdk.module.rts.listener.SignallingCallback;
import com.galmenix.android.sdk.module.rts.widget.RTSWindow;
import com.galmenix.android.sdk.module.video.VideoAct;
import com.galmenix.android.sdk.module.video.rtc.RTC;
import com.galmenix.android.sdk.rts.NimRtsWindow;
import com.galmenix.android.sdk.rts.RtsSignalling;

public class NimVideoAct extends VideoAct {
    private NimRTC mRTC;

    @Override
    public RTC createRTC() {
        if ( mRTC == null ){
            mRTC = new NimRTC(this);
        }
        return mRTC;
    }

    @Override
    public RTSWindow createRTS() {
        return new NimRtsWindow(this);
    }

    @Override
    public SignallingCallback createRtsSignalling() {
        return new RtsSignalling();
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        initRts();
    }
}
