/*
 * Extends the chat controller view with the TV layout. It inflates that layout before the parent's
 * setup runs, then sizes the bottom QR image, sets larger text sizes, applies the configured
 * slogan and, when enabled, shows the cached company logo as a watermark. Callers can later load a
 * QR from a URL or hide the job, QR and tip views for expert calls. The job button reads a
 * certificate URL from the info provider and shows it through the parent's showCertificate.
 */
package com.galmenix.android.sdk.module.video.widget.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.base.user.Caches;
import com.galmenix.android.sdk.config.HHConfig;
import com.galmenix.android.sdk.uikit.utils.HHDisplayHelper;
import com.orhanobut.logger.Logger;

public class TvControllerView extends ChatControllerView {
    ImageView mQrImgView;
    TextView  mSloganTip;
    private ImageView mWaterMarkImage;//水印
    private LinearLayout layoutButtons;

    public TvControllerView(Context context, OnControllerInfoCallback infoProvider) {
        super(context, infoProvider);
        initUI();
    }

    @Override
    protected void initUI(){
        // Inflation comes first so that super.initUI and the lookups below find this layout's
        // views.
        inflate(getContext(), R.layout.hh_chat_tv_controller_layout, this);
        super.initUI();
        findViewById(R.id.hh_tv_showJob).setOnClickListener((v) -> showJobInfo() );
        mQrImgView = findViewById(R.id.iv_qr);//底部二维码显示位置
        mSloganTip = findViewById(R.id.watermark);//底部标签
        mWaterMarkImage =findViewById(R.id.hh_watermark_image);
        layoutButtons = findViewById(R.id.photos_layout);
        refreshLayoutParams();
        refreshTextSize();
        showSloganTip();
        if(HHConfig.enableTvSlogan){
            //展示本地存储的logo
            showWaterMark(Caches.getCompanyLogo(getContext()));
        }
    }

    /**
     * Makes the image and tip visible before the load starts. centerInside keeps the whole code
     * inside the square size set by refreshLayoutParams.
     */
    public void showQrCode(String url) {
        try {
            findViewById(R.id.iv_qr).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_qr_tip).setVisibility(View.VISIBLE);
            Glide.with(getContext()).asBitmap().load(url).apply(new RequestOptions().centerInside()).into(mQrImgView);
        } catch (Exception e) {
            Logger.e("showQrCode error:"+e.getMessage());
        }
    }

    private void showJobInfo() {
        // Reads the URL again on each tap, so a value that changed after setup is still picked up.
        mCertificateUrl = mInfoProvider.getCertificateUrl();
        showCertificate();
    }

    private void refreshLayoutParams() {
        // The default scales with screen height at 90 per 540, so a 1080-pixel screen gives 180
        // px. A non-negative tvPhotoQrSize in dp overrides this, and a value of 0 also hides the
        // tip.
        int linkQrHeight = HHDisplayHelper.getScreenHeight(getContext()) * 90 / 540;
        if (HHConfig.tvPhotoQrSize >= 0) {
            linkQrHeight = HHDisplayHelper.dp2px(getContext(),HHConfig.tvPhotoQrSize);
        }
        LinearLayout.LayoutParams lpHelp = (LinearLayout.LayoutParams) mQrImgView.getLayoutParams();
        lpHelp.height = linkQrHeight;
        lpHelp.width = linkQrHeight;
        mQrImgView.setLayoutParams(lpHelp);

        if (HHConfig.tvPhotoQrSize == 0 && findViewById(R.id.tv_qr_tip) != null) {
            findViewById(R.id.tv_qr_tip).setVisibility(View.INVISIBLE);
        }
    }

    private void showSloganTip() {
        if (mSloganTip != null && !TextUtils.isEmpty(HHConfig.tabletSlogan)) {
            mSloganTip.setText(HHConfig.tabletSlogan);
        }
    }

    private void  showWaterMark(String imageUrl){
        // An empty or null URL leaves the watermark view as the layout defines it.
        if(!TextUtils.isEmpty(imageUrl)){
            try {
                if(mWaterMarkImage!=null){
                    mWaterMarkImage.setVisibility(View.VISIBLE);
                    Glide.with(getContext()).asBitmap().load(imageUrl).apply(new RequestOptions().centerInside()).into(mWaterMarkImage);
                }
            }catch (Exception e){
                Logger.e("showWaterMark  error:"+e.getMessage());
            }
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden views keep their space in the layout.
     */
    public void hideExpertCallWidgets() {
        if (findViewById(R.id.hh_tv_showJob) != null) {
            findViewById(R.id.hh_tv_showJob).setVisibility(View.INVISIBLE);
        }
        if (findViewById(R.id.tv_qr_tip) != null) {
            findViewById(R.id.tv_qr_tip).setVisibility(View.INVISIBLE);
        }
        if (findViewById(R.id.iv_qr) != null) {
            findViewById(R.id.iv_qr).setVisibility(View.INVISIBLE);
        }
    }

    private void refreshTextSize() {
        try {
            ((TextView) findViewById(R.id.time_label)).setTextSize(22);
            ((TextView) findViewById(R.id.hand_up)).setTextSize(22);
            ((TextView) findViewById(R.id.hh_tv_showJob)).setTextSize(18);
            ((TextView) findViewById(R.id.tv_qr_tip)).setTextSize(18);
        }catch (Exception e){
            Logger.e("refreshTextSize error:"+e.getMessage());
        }
    }

    /**
     * The body is empty, so the count passed in has no effect on this view.
     */
    @Override
    void switchControllerView(int count) {
    }
}
