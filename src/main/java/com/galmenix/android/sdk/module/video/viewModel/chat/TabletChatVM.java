/*
 * Drives a tablet chat screen in the same way: it lazily builds a single TabletControllerView and
 * passes the base ChatViewModel's UI calls to it while it exists. On connect it fetches the
 * order's QR code to show on that view. It keeps the base finish behaviour, and touch handling is
 * wired only when HHConfig.isSound() is true.
 */
package com.galmenix.android.sdk.module.video.viewModel.chat;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.config.HHConfig;
import com.galmenix.android.sdk.module.uploader.QrUploadDC;
import com.galmenix.android.sdk.module.video.widget.chat.ChatControllerView;
import com.galmenix.android.sdk.module.video.widget.chat.ChatTipView;
import com.galmenix.android.sdk.module.video.widget.chat.TabletControllerView;
import com.galmenix.android.sdk.module.video.widget.chat.snapshot.HHCustomCameraView;

public class TabletChatVM extends ChatViewModel {
    private TabletControllerView mTabletControllerView;
    QrUploadDC mQrDC;

    public TabletChatVM(Context context) {
        super(context);
        mQrDC = new QrUploadDC(context);
    }

    @Override
    public ChatControllerView getControllerView() {
        // Created once and reused, so the listeners are attached a single time.
        if (null != mTabletControllerView) return mTabletControllerView;
        mTabletControllerView = new TabletControllerView(mContext, this);
        mTabletControllerView.setHangupClickListener(view -> doHangupClick());
        // Without this flag no touch listener is set, so touching the view neither toggles the
        // controls nor restarts the hide timer.
        if(HHConfig.isSound()){
            mTabletControllerView.setOnTouchListener((view, event) -> onTouchScreen());
        }
        if (isExpertCall) {
            mTabletControllerView.hideExpertCallWidgets();
        }
        return mTabletControllerView;
    }

    @Override
    public void connect() {
        refreshQrCode();
    }

    @Override
    public void updateVideoTime(String time) {
        if (null != mTabletControllerView) mTabletControllerView.updateVideoTime(time);
    }

    @Override
    public void showConnectTip(boolean show) {
        if (null != mTabletControllerView) mTabletControllerView.connectTip(show);
    }

    @Override
    public void showNetPoorTip(boolean show) {
        if (null != mTabletControllerView) mTabletControllerView.showNetErrorTip(show);
    }

    @Override
    public void startTransferUI(ChatTipView.CompleteCallback callback) {
        if (null != mTabletControllerView) mTabletControllerView.startTransferUI(callback);
    }

    @Override
    public HHCustomCameraView getSnapShotControllerView() {
        return null;
    }

    @Override
    protected void hideController() {
        if (null != mTabletControllerView) mTabletControllerView.hideControllerView();
    }


    private void refreshQrCode() {
        // mListener must be set before connect(), since the order id comes from it. A failed
        // fetch, an empty codeUrl or a controller view that isn't built yet leaves the QR hidden.
        mQrDC.get(mListener.getOrderId(), (success, msg) -> {
            if (success && mQrDC.mData != null && !TextUtils.isEmpty(mQrDC.mData.codeUrl)) {
                if (null != mTabletControllerView) mTabletControllerView.showQrCode(mQrDC.mData.codeUrl);
            }
        });
    }

    /**
     * Brings the controller to the front, toggles it and restarts the auto-hide countdown.
     */
    private boolean onTouchScreen() {
        if (null != mTabletControllerView) {
            mTabletControllerView.bringToFront();
            mTabletControllerView.switchControllerView();
            refreshHideController();
        }
        // Returning false lets the touch continue to the view's own handling.
        return false;
    }

    @Override
    public void switchHangupClickable(boolean clickable) {
        if (null != mTabletControllerView) mTabletControllerView.switchHangupButton(clickable);
    }

    @Override
    public void cancelTransfer() {
        if (null != mTabletControllerView) mTabletControllerView.cancelTransfer();
    }

    @Override
    public void release() {
        // Base release runs first. Errors from clearing the listener or releasing the view are
        // ignored.
        super.release();
        try {
            clearListener();
            mTabletControllerView.releaseUI();
        } catch (Exception ignore) {
        }
    }
}
