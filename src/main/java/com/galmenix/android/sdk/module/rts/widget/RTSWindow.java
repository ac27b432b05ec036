package com.galmenix.android.sdk.module.rts.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Window of an RTS session over the video screen; the doctor's video goes into mDoctorRender.
 * Hidden until a session shows it.
 */
public abstract class RTSWindow extends FrameLayout {
    protected FrameLayout mDoctorRender;

    public RTSWindow(Context context) {
        super(context);
        mDoctorRender = new FrameLayout(context);
        // Added first, so children added later are drawn above the doctor's video.
        addView(mDoctorRender);
        setVisibility(View.GONE);
    }

    /** Shows the video of the account in the window. */
    public abstract void initRender(String account);
}
