/*
 * Drives a TV chat screen on top of ChatViewModel. It lazily builds one TvControllerView and
 * passes the base model's UI calls (timer, tips, transfer, hangup state) to it, ignoring them
 * until that view exists. On connect it fetches a QR code for the current order and shows it on
 * the view when the fetch succeeds. When finishing, a call that has run long enough shows a QR
 * finish dialog instead of closing at once.
 */
package com.galmenix.android.sdk.module.video.viewModel.chat;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.config.HHConfig;
import com.galmenix.android.sdk.module.uploader.QrUploadDC;
import com.galmenix.android.sdk.module.video.widget.chat.ChatControllerView;
import com.galmenix.android.sdk.module.video.widget.chat.ChatTipView;
import com.galmenix.android.sdk.module.video.widget.chat.TVFinishDialog;
import com.galmenix.android.sdk.module.video.widget.chat.TvControllerView;
import com.galmenix.android.sdk.module.video.widget.chat.snapshot.HHCustomCameraView;

public class TVChatVM extends ChatViewModel {
    /**
     * Threshold for finishNext: 60 * 1000 = 60000, in whatever unit getChatTime() returns, so a
     * chat time of 60000 or more qualifies.
     */
    private long SHOUQRTIME = 60 * 1000;
    private TvControllerView mTvControllerView;
    QrUploadDC mQrDC;

    public TVChatVM(Context context) {
        super(context);
        mQrDC = new QrUploadDC(context);
    }

    @Override
    public ChatControllerView getControllerView() {
        // Cached after the first call, so the listeners below are attached once and every caller
        // shares the same view.
        if (null != mTvControllerView) return mTvControllerView;
        mTvControllerView = new TvControllerView(mContext, this);
        mTvControllerView.setHangupClickListener(view -> doHangupClick());
        mTvControllerView.setOnTouchListener((view, event) -> onTouchScreen());
        if (isExpertCall) {
            mTvControllerView.hideExpertCallWidgets();
        }
        return mTvControllerView;
    }

    private boolean onTouchScreen() {
        if (null != mTvControllerView) {
            mTvControllerView.bringToFront();
            mTvControllerView.switchControllerView();
            refreshHideController();
        }
        // Returning false leaves the touch unconsumed, so the view still gets its normal touch
        // handling.
        return false;
    }

    @Override
    public void connect() {
        refreshQrCode();
    }

    @Override
    public void updateVideoTime(String time) {
        if (null != mTvControllerView) mTvControllerView.updateVideoTime(time);
    }

    @Override
    public void showConnectTip(boolean show) {
        if (null != mTvControllerView) mTvControllerView.connectTip(show);
    }

    @Override
    public void showNetPoorTip(boolean show) {
        if (null != mTvControllerView) mTvControllerView.showNetErrorTip(show);
    }

    @Override
    public void startTransferUI(ChatTipView.CompleteCallback callback) {
        if (null != mTvControllerView) mTvControllerView.startTransferUI(callback);
    }

    @Override
    public HHCustomCameraView getSnapShotControllerView() {
        return null;
    }

    @Override
    protected void hideController() {
        if (null != mTvControllerView) mTvControllerView.hideControllerView();
    }

    private void refreshQrCode() {
        // mListener must be set before connect(), since the order id comes from it. The QR appears
        // only if the fetch succeeded with a non-empty codeUrl and the controller view is already
        // built; otherwise the result is dropped.
        mQrDC.get(mListener.getOrderId(), (success, msg) -> {
            if (success && mQrDC.mData != null && !TextUtils.isEmpty(mQrDC.mData.codeUrl)) {
                if (null != mTvControllerView) mTvControllerView.showQrCode(mQrDC.mData.codeUrl);
            }
        });
    }

    @Override
    public void switchHangupClickable(boolean clickable) {
        if (null != mTvControllerView) mTvControllerView.switchHangupButton(clickable);
    }

    @Override
    public void cancelTransfer() {
        if (null != mTvControllerView) mTvControllerView.cancelTransfer();
    }

    @Override
    public void release() {
        // Base cleanup runs first. Exceptions from clearing the listener or releasing the view's
        // UI are swallowed, so they don't escape release().
        super.release();
        try {
            clearListener();
            mTvControllerView.releaseUI();
        } catch (Exception ignore) {
        }
    }

    @Override
    public boolean finishNext() {
        // Example: with the TV QR option on and a started chat at 75000, the dialog is shown and
        // true is returned. At 45000 the base class decides instead.
        if (HHConfig.isShowTVQr() && mListener != null
                && mListener.isStartChat() && mListener.getChatTime() >= SHOUQRTIME) {
            showTVQRDialog();
            return true;
        }
        return super.finishNext();
    }

    private void showTVQRDialog() {
        // The dialog's callback ends the video only if the listener is still set when it fires.
        TVFinishDialog.alert(mContext, () -> {
            if (null != mListener) mListener.doFinishVideo();
        });
    }
}
