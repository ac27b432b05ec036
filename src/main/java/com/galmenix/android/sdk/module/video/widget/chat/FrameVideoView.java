/*
 * Wraps one participant's video frame with camera controls, a camera-off tip, an optional
 * background image and a speaking indicator, all taken from one inflated layout. Callers place
 * video into getVideoFrame(), tag the view with a user id, and toggle the overlays through the
 * setters.
 */
package com.galmenix.android.sdk.module.video.widget.chat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.R;

public class FrameVideoView extends FrameLayout {
    private ImageView imgBg;
    private FrameLayout videoFrame;
    //摄像头关闭提示
    private FrameLayout cameraClosedTip;
    //控制摄像头开关
    private LinearLayout layoutCameraControl;
    private ImageView ivCamera;
    private TextView tvCamera;
    /**
     * Read by cameraControlClosed, so setBgShow must be called before it for the background to
     * appear.
     */
    private boolean showBg = false;
    private Context mContext;
    private ImageView ivSpeaking;

    /**
     * Only stored and returned here; nothing in this view reads it.
     */
    private String userId;

    public FrameVideoView(Context context) {
        this(context, null);
    }

    public FrameVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        inflate(mContext, R.layout.frame_video_view_layout, this);
        videoFrame = findViewById(R.id.hh_video_preview);
        cameraClosedTip = findViewById(R.id.frame_camera_Tip);
        layoutCameraControl = findViewById(R.id.hh_open_camera_layout);
        ivCamera = findViewById(R.id.hh_camera_open_icon);
        tvCamera = findViewById(R.id.hh_camera_open_tips);
        imgBg = findViewById(R.id.hh_img_bg);
        ivSpeaking = findViewById(R.id.hh_iv_speaking);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public FrameLayout getVideoFrame() {
        return videoFrame;
    }

    public void showCameraCloseTip(boolean show) {
        cameraClosedTip.setVisibility(show ? GONE : VISIBLE);
    }

    //是否显示摄像头控制控件
    public void showCameraControlView(boolean show) {
        layoutCameraControl.setVisibility(show ? VISIBLE : GONE);
    }

    public void cameraControlClosed(boolean isClosed) {
        // The closed state shows the "open camera" icon and text, so the control offers the
        // opposite action. The background appears only if showBg is true, and opening always hides
        // it.
        if (isClosed) {
            ivCamera.setImageResource(R.drawable.hh_video_chat_icon_open_camera);
            tvCamera.setText(R.string.hh_video_chat_open_camera);
            if (showBg) imgBg.setVisibility(VISIBLE);
        } else {
            ivCamera.setImageResource(R.drawable.hh_video_chat_icon_close_camera);
            tvCamera.setText(R.string.hh_video_chat_close_camera);
            imgBg.setVisibility(GONE);
        }
    }

    public void setBgShow(boolean show) {
        showBg = show;
    }

    public void setCloseLayoutClickListener(OnClickListener listener) {
        // A null listener is ignored, so this cannot clear a listener that is already set.
        if (null != layoutCameraControl && null != listener) {
            layoutCameraControl.setOnClickListener(listener);
        }
    }

    public void setSpeaking(boolean isSpeaking) {
        if (null == ivSpeaking) return;
        try {
            // If the drawable is missing or isn't an AnimationDrawable, the exception is caught
            // and printed and the indicator's visibility stays as it was.
            AnimationDrawable d = (AnimationDrawable) ivSpeaking.getDrawable();
            if (isSpeaking) {
                d.start();
                ivSpeaking.setVisibility(VISIBLE);
            } else {
                d.stop();
                ivSpeaking.setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
