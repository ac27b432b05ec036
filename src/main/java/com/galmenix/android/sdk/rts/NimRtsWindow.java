/*
 * Shows a remote account's video stream in a NIM surface renderer placed inside the inherited
 * mDoctorRender container.
 */
package com.galmenix.android.sdk.rts;

import android.content.Context;
import android.view.ViewGroup;

import com.galmenix.android.sdk.module.rts.widget.RTSWindow;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.video.AVChatSurfaceViewRenderer;

public class NimRtsWindow extends RTSWindow {
    private AVChatSurfaceViewRenderer mRender;
    private Context mCacheContext;

    public NimRtsWindow(Context context) {
        super(context);
        mCacheContext = context;
    }

    @Override
    public void initRender(String account) {
        // One renderer is created per window and reused on later calls.
        if (mRender == null) {
            mRender = new AVChatSurfaceViewRenderer(mCacheContext);
        }
        // The account is first set up with a null renderer and only then bound to mRender.
        AVChatManager.getInstance().setupRemoteVideoRender(account, null, false, 0);
        AVChatManager.getInstance().setupRemoteVideoRender(account, mRender, false, 1);
        // A View can have only one parent, so it is detached from any earlier container before
        // addView.
        if (mRender.getParent() != null) {
            ((ViewGroup) mRender.getParent()).removeView(mRender);
        }
        mDoctorRender.addView(mRender);

        // Lets this surface draw above other SurfaceViews in the same window.
        mRender.setZOrderMediaOverlay(true);
    }
}
