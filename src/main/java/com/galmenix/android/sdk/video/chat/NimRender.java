/*
 * Manages two NIM surface renderers for a one-to-one call. The small one shows local video in the
 * local parent and the large one shows the remote account in the remote parent. initRender stores
 * both parents, makes a tap on the local parent swap the two streams, and sizes the remote parent.
 * showLocal and showRemote/updateRemote bind the streams. After each tap swap, the two account
 * fields are exchanged, so mLocalAccount always names the stream in the small renderer and
 * mRemoteAccount the one in the large renderer.
 */
package com.galmenix.android.sdk.video.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galmenix.android.sdk.base.user.Caches;
import com.galmenix.android.sdk.config.DeviceType;
import com.galmenix.android.sdk.config.HHConfig;
import com.galmenix.android.sdk.module.video.rtc.Render;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.video.AVChatSurfaceViewRenderer;
import com.orhanobut.logger.Logger;

/**
 * render manager for double render
 */
public class NimRender implements Render {
    private Context mContext;
    private String mRemoteAccount, mLocalAccount;
    private FrameLayout mLocalParent, mRemoteParent;
    private AVChatSurfaceViewRenderer mSmallRender, mLargeRender;

    public NimRender(Context context) {
        mContext = context;
        mSmallRender = new AVChatSurfaceViewRenderer(context);
        mLargeRender = new AVChatSurfaceViewRenderer(context);
    }

    @Override
    public void initRender(FrameLayout localRender, FrameLayout remoteRender) {
        mLocalParent = localRender;
        mRemoteParent = remoteRender;
        if (mLocalParent != null) {
            mLocalParent.setOnClickListener(view -> doSwitchRender());
        }
        resetTVVideoLayout();
    }

    @Override
    public void updateRemote(String account) {
        initRemote(account);
    }

    @Override
    public void showLocal() {
        try {
            Logger.e("now showLocal");
            // mLocalAccount is set only here, so the tap swap relies on showLocal having run.
            mLocalAccount = Caches.getUUID(mContext);
            AVChatManager.getInstance().setupLocalVideoRender(mSmallRender, false, 2);
            addIntoSmallSizePreviewLayout(mSmallRender);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    @Override
    public void showRemote(String account) {
        initRemote(account);
    }

    private void initRemote(String account) {
        try {
            mRemoteAccount = account;
            // The first remote binding picks its scale type from the device type alone: 0 on TV, 1
            // elsewhere. Later swaps use getScaleType instead.
            int type = HHConfig.getDeviceType() == DeviceType.TV ? 0 : 1;
            AVChatManager.getInstance().setupRemoteVideoRender(account, mLargeRender, false, type);
            addIntoLargeSizePreviewLayout(mLargeRender);
        } catch (Exception e) {
            Logger.e("initRemote render error:" + e.getLocalizedMessage());
        }
    }

    /**
     * 把要显示的SurfaceView添加到布局中
     */
    private void addIntoLargeSizePreviewLayout(SurfaceView surfaceView) {
        if (mRemoteParent == null) {
            return;
        }
        // A view can have only one parent, so it is detached first; addView would throw for a view
        // that is still attached elsewhere.
        if (surfaceView.getParent() != null) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        }
        mRemoteParent.addView(surfaceView);
        // The large surface is not a media overlay, so the small local surface, which is set as
        // one, draws above it.
        surfaceView.setZOrderMediaOverlay(false);
        mRemoteParent.setVisibility(View.VISIBLE);
    }

    private void addIntoSmallSizePreviewLayout(SurfaceView surfaceView) {
        if (surfaceView.getParent() != null) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        }
        mLocalParent.addView(surfaceView);
        surfaceView.setZOrderMediaOverlay(true);
        mLocalParent.setVisibility(View.VISIBLE);
    }

    /**
     * Trace: at first the local account is self on the small renderer and the remote account is
     * "r" on the large one. A tap calls switchRender(self, "r"), which moves self to the large
     * renderer and "r" to the small one. The field swap then makes mLocalAccount "r", so the next
     * tap reverses it.
     */
    private void doSwitchRender() {
        if (TextUtils.isEmpty(mRemoteAccount)) {
            return;
        }
        switchRender(mLocalAccount, mRemoteAccount);
        String temp = mRemoteAccount;
        mRemoteAccount = mLocalAccount;
        mLocalAccount = temp;
    }

    /**
     * Both accounts are unbound first by passing a null renderer, so neither renderer is still
     * attached to its old stream when it is reassigned. The left account goes to the large
     * renderer when it matches mLocalAccount. Local video always uses scale type 2.
     */
    private void switchRender(String left, String right){
        try {
            if (isSelf(left)){
                AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
            }else {
                AVChatManager.getInstance().setupRemoteVideoRender(left, null, false, 0);
            }
            if (isSelf(right)){
                AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
            }else {
                AVChatManager.getInstance().setupRemoteVideoRender(right, null, false, 0);
            }
            AVChatSurfaceViewRenderer leftRender;
            AVChatSurfaceViewRenderer rightRender;
            if (left.equals(mLocalAccount)){
                leftRender = mLargeRender;
                rightRender = mSmallRender;
            }else {
                leftRender = mSmallRender;
                rightRender = mLargeRender;
            }
            if (isSelf(left)){
                AVChatManager.getInstance().setupLocalVideoRender(leftRender, false, 2);
            }else {
                AVChatManager.getInstance().setupRemoteVideoRender(left, leftRender, false, getScaleType());
            }
            if (isSelf(right)){
                AVChatManager.getInstance().setupLocalVideoRender(rightRender, false, 2);
            }else {
                AVChatManager.getInstance().setupRemoteVideoRender(right, rightRender, false, getScaleType());
            }
        }catch (Exception e){
            Logger.e(e.toString());
        }
    }

    /**
     * A TV with full screen gets 1, a TV without full screen gets 0, and any other device gets 1.
     */
    private int getScaleType(){
        if (HHConfig.isTV()){
            return HHConfig.enableVideoFullScreen ? 1 : 0;
        }
        return 1;
    }

    /**
     * Changes the existing layout params in place: MATCH_PARENT in both directions when full
     * screen is on, otherwise WRAP_CONTENT.
     */
    private void resetTVVideoLayout(){
        ViewGroup.LayoutParams params = mRemoteParent.getLayoutParams();
        if (HHConfig.enableVideoFullScreen){
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }else{
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        mRemoteParent.setLayoutParams(params);
    }

    /**
     * The cached UUID is read again on every call and compared with TextUtils.equals, which treats
     * two nulls as equal.
     */
    private boolean isSelf(String account){
        String cacheAccount = Caches.getUUID(mContext);
        return TextUtils.equals(account, cacheAccount);
    }

    /**
     * The large renderer is released first; an exception there is logged and skips the small
     * renderer's release.
     */
    public void release(){
        try {
            mLargeRender.release();
            mSmallRender.release();
        }catch (Exception e){
            Logger.e("release render error:" + e.getLocalizedMessage());
        }
    }
}
