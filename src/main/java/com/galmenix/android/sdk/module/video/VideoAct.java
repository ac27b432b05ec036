package com.galmenix.android.sdk.module.video;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.call.data.entity.HHDoctorInfo;
import com.galmenix.android.sdk.module.rts.listener.SignallingCallback;
import com.galmenix.android.sdk.module.rts.widget.RTSWindow;
import com.galmenix.android.sdk.module.video.rtc.RTC;
import com.galmenix.android.sdk.module.video.widget.chat.FrameVideoView;
import com.galmenix.android.sdk.uikit.HHActivity;
import com.galmenix.android.sdk.uikit.widget.HHTips;

/**
 * The video consultation screen: reads the call from the intent's "hh_video_data" bundle, calls
 * the doctor (or answers the doctor's call), shows the local and the doctor's video, and hangs up
 * and finishes. Subclasses give the RTC, the RTS window and its signalling.
 */
public abstract class VideoAct extends HHActivity implements RTC.OnRTCListener {
    /**
     * mCode is sent as the call's extra. A null mDoctor leaves the screen waiting instead of
     * calling.
     */
    protected String mCode;
    protected HHDoctorInfo mDoctor;
    protected RTC mRTC;
    protected RTSWindow mRtsWindow;
    protected SignallingCallback mRtsSignalling;
    private FrameVideoView mLocalView, mRemoteView;
    private TextView mState;
    /**
     * Set by the first end. Later ends from the button, a failure or the far end do nothing, so
     * one tip shows and finish runs once.
     */
    private boolean mEnded;

    /**
     * Called once, from initData, after the content view is set.
     */
    public abstract RTC createRTC();

    public abstract RTSWindow createRTS();

    public abstract SignallingCallback createRtsSignalling();

    @Override
    protected int getContentLayoutId() {
        return R.layout.hh_activity_video_layout;
    }

    /**
     * Runs after setContentView, so the views can be found. Without the bundle no RTC is made and
     * mRTC stays null.
     */
    @Override
    protected void doOnCreate(Bundle bundle) {
        mLocalView = findViewById(R.id.hh_video_local);
        mRemoteView = findViewById(R.id.hh_video_remote);
        mState = findViewById(R.id.hh_video_state);
        findViewById(R.id.hh_video_hangup).setOnClickListener(v -> hangUp());
        Bundle data = getIntent().getBundleExtra("hh_video_data");
        if (data == null) {
            end(getString(R.string.hh_video_no_data));
            return;
        }
        initData(data);
    }

    /**
     * Flag 1 answers the doctor's call "hh_video_chat_id"; otherwise the doctor of the bundle is
     * called with the order code as the call's extra (no doctor yet: the screen waits in line).
     */
    protected void initData(Bundle bundle) {
        mCode = bundle.getString(VideoBundle.CODE);
        mDoctor = (HHDoctorInfo) bundle.getSerializable(VideoBundle.DOCTOR);
        if (mDoctor != null) {
            ((TextView) findViewById(R.id.hh_video_doctor)).setText(mDoctor.name);
        }
        // The listener and frames are set before call or accept, so every report those start finds
        // this screen.
        mRTC = createRTC();
        mRTC.setListener(this);
        mRTC.getRender().initRender(mLocalView.getVideoFrame(), mRemoteView.getVideoFrame());
        // getInt gives 0 for a missing flag, so such a bundle places a call.
        if (bundle.getInt(VideoBundle.FLAG) == 1) {
            mState.setText(R.string.hh_video_connecting);
            mRTC.accept(bundle.getLong(VideoBundle.CHAT_ID));
        } else if (mDoctor != null) {
            mState.setText(R.string.hh_video_calling);
            // The doctor's uuid, as text, is the account that is called.
            mRTC.call(String.valueOf(mDoctor.uuid), mCode);
        } else {
            mState.setText(R.string.hh_video_waiting);
            // Nothing was started, so the local video is not shown.
            return;
        }
        mRTC.getRender().showLocal();
    }

    /** The RTS window (hidden until a session shows it) and its signalling. */
    protected void initRts() {
        // It is added last to the root, so it lies over the video frames.
        mRtsWindow = createRTS();
        mRtsSignalling = createRtsSignalling();
        ((ViewGroup) findViewById(R.id.hh_video_root)).addView(mRtsWindow,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onConnected(String account) {
        mState.setText(R.string.hh_video_connected);
        mRTC.getRender().showRemote(account);
    }

    @Override
    public void onFailed(int code) {
        // Any code other than BUSY, including -1, is put into the failure text.
        end(code == RTC.BUSY ? getString(R.string.hh_video_busy) : getString(R.string.hh_video_failed, code));
    }

    @Override
    public void onHangUp() {
        end(getString(R.string.hh_video_ended));
    }

    private void hangUp() {
        // mRTC is null when the bundle was missing. A hang-up by the user shows no tip.
        if (mRTC != null) mRTC.hangUp();
        end(null);
    }

    private void end(String tips) {
        if (mEnded) return;
        mEnded = true;
        if (tips != null) new HHTips().errorTips(this, tips);
        finish();
    }

    @Override
    protected void onDestroy() {
        // This also covers leaving by back or by the system. After a hang-up this is a second
        // call, and NimRTC then sends nothing.
        if (mRTC != null) mRTC.hangUp();
        super.onDestroy();
    }
}
