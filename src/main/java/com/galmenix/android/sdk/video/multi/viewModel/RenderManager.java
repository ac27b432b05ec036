/*
 * Renderer holder for the multi-party view model. It keeps a local renderer, shown as a media
 * overlay with scale type 2, and a doctor renderer, shown beneath with scale type 1. The self
 * account is fixed at construction and separates local from remote streams in switchRender. The
 * local parent comes from bindLocalView or initRender, but the doctor parent comes only from
 * initRender. Of the Render methods, only initRender and updateRemote do anything; local video is
 * shown through showLocalRender.
 */
package com.galmenix.android.sdk.video.multi.viewModel;

import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galmenix.android.sdk.module.video.rtc.Render;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.video.AVChatSurfaceViewRenderer;
import com.orhanobut.logger.Logger;

/**
 * render manager
 */
public class RenderManager implements Render {
    private FrameLayout mLocalRenderParent, mDoctorRenderParent;
    private AVChatSurfaceViewRenderer mLocalRender, mDoctorRender;
    private String mSelfAccount;

    RenderManager(Context context, String self) {
        mLocalRender = new AVChatSurfaceViewRenderer(context);
        mDoctorRender = new AVChatSurfaceViewRenderer(context);
        mSelfAccount = self;
    }

    RenderManager bindLocalView(FrameLayout layout) {
        mLocalRenderParent = layout;
        return this;
    }

    /**
     * The doctor parent must already be set by initRender; any exception from binding or adding
     * the view is logged, not thrown.
     */
    void showDoctorRender(String account) {
        try {
            AVChatManager.getInstance().setupRemoteVideoRender(account, mDoctorRender, false, 1);
            addRenderToView(mDoctorRender, mDoctorRenderParent, false);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * The view is detached from any current parent before it is added, since a view can have only
     * one parent; showOverlay true draws it above the other surface.
     */
    private void addRenderToView(SurfaceView sv, FrameLayout layout, boolean showOverlay) {
        if (sv.getParent() != null) {
            ((ViewGroup) sv.getParent()).removeView(sv);
        }
        layout.addView(sv);
        sv.setZOrderMediaOverlay(showOverlay);
        layout.setVisibility(View.VISIBLE);
    }

    void showLocalRender() {
        try {
            AVChatManager.getInstance().setupLocalVideoRender(mLocalRender, false, 2);
            addRenderToView(mLocalRender, mLocalRenderParent, true);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * Does nothing unless both parents are set, and only changes visibility; stream bindings stay
     * in place.
     */
    void hidden() {
        if (mDoctorRenderParent == null || mLocalRenderParent == null) {
            return;
        }
        mDoctorRenderParent.setVisibility(View.GONE);
        mLocalRenderParent.setVisibility(View.GONE);
    }

    public void show() {
        if (mDoctorRenderParent == null || mLocalRenderParent == null) {
            return;
        }
        mDoctorRenderParent.setVisibility(View.VISIBLE);
        mLocalRenderParent.setVisibility(View.VISIBLE);
    }

    AVChatSurfaceViewRenderer getDoctorRender() {
        return mDoctorRender;
    }

    /**
     * Hides the doctor parent and detaches the doctor surface from its view, but leaves the NIM
     * stream binding alone; mDoctorRenderParent must be set.
     */
    void closeDoctor() {
        mDoctorRenderParent.setVisibility(View.GONE);
        if (mDoctorRender != null && mDoctorRender.getParent() != null) {
            ((ViewGroup) mDoctorRender.getParent()).removeView(mDoctorRender);
        }
    }

    /**
     * Both streams are unbound before rebinding. When account1 is self, self moves to the doctor
     * renderer and account2 to the local one; otherwise account1 takes the local renderer and
     * account2 the doctor one. For example, switchRender(self, "d") puts self on mDoctorRender and
     * "d" on mLocalRender. No swap state is kept, so the caller picks the order.
     */
    void switchRender(String account1, String account2) {
        try {
            if (isSelf(account1)) {
                AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
            } else {
                AVChatManager.getInstance().setupRemoteVideoRender(account1, null, false, 0);
            }
            if (isSelf(account2)) {
                AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
            } else {
                AVChatManager.getInstance().setupRemoteVideoRender(account2, null, false, 0);
            }
            AVChatSurfaceViewRenderer render1;
            AVChatSurfaceViewRenderer render2;
            if (isSelf(account1)) {
                render1 = mDoctorRender;
                render2 = mLocalRender;
            } else {
                render1 = mLocalRender;
                render2 = mDoctorRender;
            }
            if (isSelf(account1)) {
                AVChatManager.getInstance().setupLocalVideoRender(render1, false, 2);
            } else {
                AVChatManager.getInstance().setupRemoteVideoRender(account1, render1, false, 1);
            }
            if (isSelf(account2)) {
                AVChatManager.getInstance().setupLocalVideoRender(render2, false, 2);
            } else {
                AVChatManager.getInstance().setupRemoteVideoRender(account2, render2, false, 1);
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    private boolean isSelf(String account) {
        return TextUtils.equals(account, mSelfAccount);
    }

    @Override
    public void initRender(FrameLayout localRender, FrameLayout remoteRender) {
        mDoctorRenderParent = remoteRender;
        mLocalRenderParent = localRender;
    }

    @Override
    public void updateRemote(String account) {
        showDoctorRender(account);
    }

    @Override
    public void showLocal() {
    }

    @Override
    public void showRemote(String account) {
    }
}
