/*
 * Shows a centred dialog with a QR image and a countdown that starts at 30, ticked once per second
 * on the main looper. Each tick updates the countdown text, and on even counts asks TVQrRetDC for
 * a fresh code. The result comes back through onResult and is loaded into the image with Glide.
 * Reaching zero or tapping close calls dismiss(), which stops the loop, clears the LocalState flag
 * set in onCreate and notifies the listener. One static instance is tracked, and alert() closes
 * any earlier one before showing a new dialog.
 */
package com.galmenix.android.sdk.module.video.widget.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.base.controller.HHDataControllerListener;
import com.galmenix.android.sdk.config.HHConfig;
import com.galmenix.android.sdk.module.call.LocalState;
import com.galmenix.android.sdk.module.video.comment.HHBaseCenterDialog;
import com.galmenix.android.sdk.module.video.widget.chat.qr.TVQrResultData;
import com.galmenix.android.sdk.module.video.widget.chat.qr.TVQrRetDC;
import com.galmenix.android.sdk.uikit.utils.HHDisplayHelper;
import com.orhanobut.logger.Logger;

public class TVFinishDialog extends HHBaseCenterDialog  implements HHDataControllerListener {
    /**
     * Holds the most recently alerted dialog; closeDialog() clears it only when that dialog is
     * showing and has an owner activity.
     */
    public static TVFinishDialog dialog;
    private QRDialogListener listener;
    private ImageView ivQr;
    private TextView tvCountDown;
    private LinearLayout container;
    private TextView tvClose;
    /**
     * Seconds left, rendered first and then decremented, so the text runs from 30 down to 0 over
     * 31 ticks.
     */
    private int showTime=30;

    private Handler mHandler=new Handler(Looper.getMainLooper());
    private Long mLooperTime=1000L;//轮询时间

    private TVQrRetDC mDC=null;//二维码
    private boolean isCancel=false;//是否取消二维码

    public TVFinishDialog(Context context) {
        super(context);
        setContentView(R.layout.hh_sdk_tv_finish_dialog_layout);
        // The controller must exist before startLoop, because the first tick (showTime 30, which
        // is even) calls mDC.getQr straight away.
        mDC=new TVQrRetDC(this.getContext());
        startLoop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalState.getInstance().setIsTVQrShow(true);
    }
    private void isFinishNow(){
        if(showTime<=0){
            isCancel=false;
            dismiss();
        }
    }
    private  void notifyUI(){
        if(tvCountDown!=null){
            tvCountDown.setText(String.format(getContext().getString(R.string.hh_tv_qr_countdown),showTime));
        }
    }
    /**
     * Uses post rather than postDelayed, so the first tick runs as soon as the main looper is
     * free.
     */
    private void startLoop(){mHandler.post(getQr);}

    private Runnable getQr = new Runnable() {
        @Override
        public void run() {
            if(mDC!=null){
                // Only even counts poll: from 30 this gives requests at 30, 28, … 0, which is
                // sixteen in all if the dialog is not closed early.
                if(showTime%2==0){
                    mDC.getQr(TVFinishDialog.this::onResult);//二维码 每2S访问一次
                }
                //倒计时 每1S执行一次
                notifyUI();
                // The tick that shows 0 still renders and then dismisses. dismiss() sets isCancel,
                // so no further tick is posted.
                isFinishNow();
                showTime --;
                // isCancel is set only by dismiss(), so this stops the loop once the dialog is gone,
                // even if a tick was already running.
                if(!isCancel)
                    mHandler.postDelayed(this,mLooperTime);
            }
        }
    };

    @Override
    protected void initUI() {
        ivQr = findViewById(R.id.hh_iv_tv_qr);
        tvCountDown = findViewById(R.id.hh_tv_tv_qr_countdown);
        container = findViewById(R.id.hh_layout_container);
        tvClose = findViewById(R.id.hh_tv_qr_close);
        initClicListener();
        autoSize();
    }
    private void initClicListener(){
        if (tvClose != null) {
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
    private void  autoSize(){
        // Sizes everything against a third of the screen. For example, 1920x1080 gives width 640
        // and height 360, so the QR is 360 square, side margins are 128, the top margin is 21
        // (21.6 truncated) and the bottom margin is 28.
        int height = HHDisplayHelper.getScreenHeight(getContext()) / 3;
        int width = HHDisplayHelper.getScreenWidth(getContext()) / 3;

        int hSpace = width /5;
        int topHeight =  (int) (height * 0.06);
        int bottomHeight   =  (int) (height * 0.08);

        // These casts need both views to sit in LinearLayouts, and they rely on initUI having
        // found the views first.
        LinearLayout.LayoutParams lpQr = (LinearLayout.LayoutParams) ivQr.getLayoutParams();
        LinearLayout.LayoutParams lpContainer = (LinearLayout.LayoutParams) container.getLayoutParams();

        lpQr.height = Math.min(width,  height);
        lpQr.width = Math.min(width,  height);

        lpContainer.leftMargin = hSpace;
        lpContainer.rightMargin = hSpace;
        lpContainer.topMargin = topHeight;
        lpContainer.bottomMargin =bottomHeight;
    }

    public void setListener(QRDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean canTouchDismiss() {
        return true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        isCancel=true;
        mHandler.removeCallbacks(getQr);
        LocalState.getInstance().setIsTVQrShow(false);
        if(listener!=null)listener.onDialogDismiss();
    }

    public interface QRDialogListener{
        void onDialogDismiss();
    }

    public static TVFinishDialog  alert(Context base,QRDialogListener listener){
        // Closes any earlier dialog first. If construction or show() throws, the error is logged
        // and null is returned, although the static field may already hold the new instance.
        closeDialog();
        try {
            dialog = new TVFinishDialog(base);
            dialog.setListener(listener);
            dialog.show();
            return dialog;
        }catch (Exception e){
            Logger.e("RealNameDialog error:"+e.getMessage());
        }
        return null;
    }
    public static void  closeDialog(){
        try {
            // A dialog that is not showing, or has no owner activity, keeps its static reference;
            // exceptions here are swallowed.
            if(dialog!=null&&dialog.isShowing()){
                if (dialog.getOwnerActivity()!=null){
                    dialog.dismiss();
                    dialog=null;
                }
            }
        }catch (Exception e){}
    }

    @Override
    public void onResult(boolean isSuccess, String message) {
        // Failed polls are ignored and the previous code stays on screen. On success the data is
        // read from mDC.mData, not from the message.
        if(isSuccess){
            parseQRData(mDC.mData);
        }
    }

    private void parseQRData(TVQrResultData data){
        if(data==null)return;
        if(data.qrCode != null &&  ivQr != null){
            try {
                // The current drawable is used as the placeholder, so the old code stays visible
                // while the new one loads. Disk caching is off, and HHConfig.glideContext is
                // preferred when it is set.
                Glide.with(HHConfig.glideContext == null? getContext() : HHConfig.glideContext)
                        .load(data.qrCode)
                        .placeholder(ivQr.getDrawable())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .dontAnimate()
                        .into(ivQr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
