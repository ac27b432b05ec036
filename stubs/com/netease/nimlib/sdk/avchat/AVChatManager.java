// Stand-in for NetEase NIM's AV-chat engine (AVChatManager): an in-memory one-to-one video call. The engine state
// (RTC, video, preview, capturer, parameters) is kept here; a call goes to the stand-in's far end (
// AVChatFarEnd), whose answer, join and hang-up reach the observers on the main thread. Renderers are plain
// views: a bound renderer shows the local camera while the preview runs, and a remote account's stream while that
// account is in the call.
package com.netease.nimlib.sdk.avchat;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.video.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.video.AVChatSurfaceViewRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AVChatManager {
    /** Failure codes: the engine is off, a call is already running, no such call, not logged in to NIM. */
    public static final int CODE_RTC_DISABLED = 400, CODE_IN_CALL = 409, CODE_NO_CALL = 404, CODE_UNLOGIN = 408;

    private static AVChatManager sInstance;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Map<String, Object> mParameters = new HashMap<>();
    private final Map<String, AVChatSurfaceViewRenderer> mRemoteRenders = new HashMap<>();
    private final Set<String> mJoined = new HashSet<>();
    private final List<AVChatStateObserver> mStateObservers = new ArrayList<>();
    private final List<Observer<AVChatCommonEvent>> mAckObservers = new ArrayList<>();
    private final List<Observer<AVChatCommonEvent>> mHangUpObservers = new ArrayList<>();
    private boolean mRtc, mVideo, mPreview, mLocalMuted;
    private int mQualityStrategy, mChannelProfile;
    private AVChatCameraCapturer mCapturer;
    private AVChatSurfaceViewRenderer mLocalRender;
    private AVChatData mCall;
    private long mNextChatId = 1;

    public static synchronized AVChatManager getInstance() {
        if (sInstance == null) sInstance = new AVChatManager();
        return sInstance;
    }

    public void enableRtc() { mRtc = true; }

    /** Turning RTC off ends the media of a running call. */
    public void disableRtc() {
        mRtc = false;
        mPreview = false;
        mJoined.clear();
        refreshRenders();
    }

    public void enableVideo() { mVideo = true; refreshRenders(); }

    public void disableVideo() { mVideo = false; refreshRenders(); }

    public void startVideoPreview() { mPreview = true; refreshRenders(); }

    public void stopVideoPreview() { mPreview = false; refreshRenders(); }

    public void setupVideoCapturer(AVChatCameraCapturer capturer) { mCapturer = capturer; refreshRenders(); }

    public void setParameter(AVChatParameters.Key key, Object value) { mParameters.put(key.name, value); }

    public void setParameters(AVChatParameters parameters) { mParameters.putAll(parameters.values()); }

    /**
     * The strategy is only stored in this stub; NetEase NIM applies it to video encoding.
     */
    public void setVideoQualityStrategy(int strategy) { mQualityStrategy = strategy; }

    /**
     * The profile is only stored here; nothing reads it.
     */
    public void setChannelProfile(int profile) { mChannelProfile = profile; }

    public boolean isLocalVideoMuted() { return mLocalMuted; }

    public void muteLocalVideo(boolean mute) { mLocalMuted = mute; refreshRenders(); }

    /** Binds (or with null, unbinds) the local camera to a renderer. */
    public boolean setupLocalVideoRender(AVChatSurfaceViewRenderer render, boolean mirror, int scaleType) {
        if (mLocalRender != null && mLocalRender != render) mLocalRender.showFrame(null, false);
        mLocalRender = render;
        refreshRenders();
        return true;
    }

    /** Binds (or with null, unbinds) the stream of a remote account to a renderer. */
    public boolean setupRemoteVideoRender(String account, AVChatSurfaceViewRenderer render, boolean mirror, int scaleType) {
        AVChatSurfaceViewRenderer old = mRemoteRenders.remove(account);
        if (old != null && old != render) old.showFrame(null, false);
        if (render != null) mRemoteRenders.put(account, render);
        refreshRenders();
        return true;
    }

    public long getCurrentChatId() { return mCall == null ? 0 : mCall.getChatId(); }

    /**
     * Places a video call to the account; the callback gets the call's data once it rings at the
     * far end. The client must be logged in to NIM, the engine on (enableRtc), no other call running.
     */
    public void call(String account, String extra, RequestCallback<AVChatData> callback) {
        if (NimServer.loggedInAccount() == null) {
            post(() -> callback.onFailed(CODE_UNLOGIN));
            return;
        }
        if (!mRtc) {
            post(() -> callback.onFailed(CODE_RTC_DISABLED));
            return;
        }
        if (mCall != null) {
            post(() -> callback.onFailed(CODE_IN_CALL));
            return;
        }
        AVChatData data = new AVChatData(mNextChatId++, account, extra);
        mCall = data;
        post(() -> {
            callback.onSuccess(data);
            AVChatFarEnd.ring(data);
        });
    }

    /** Answers an incoming call: the caller is then in the call. */
    public void accept(long chatId, RequestCallback<Void> callback) {
        AVChatData data = AVChatFarEnd.incoming(chatId);
        if (data == null || !mRtc) {
            post(() -> callback.onFailed(data == null ? CODE_NO_CALL : CODE_RTC_DISABLED));
            return;
        }
        mCall = data;
        post(() -> {
            callback.onSuccess(null);
            userJoined(data.getAccount());
        });
    }

    /** Ends the call on this side; the far end leaves it. */
    public void hangUp(long chatId, RequestCallback<Void> callback) {
        if (mCall == null || mCall.getChatId() != chatId) {
            post(() -> callback.onFailed(CODE_NO_CALL));
            return;
        }
        AVChatFarEnd.hungUp(mCall);
        mCall = null;
        mJoined.clear();
        refreshRenders();
        post(() -> callback.onSuccess(null));
    }

    public void observeAVChatState(AVChatStateObserver observer, boolean register) {
        if (register) mStateObservers.add(observer); else mStateObservers.remove(observer);
    }

    public void observeCalleeAckNotification(Observer<AVChatCommonEvent> observer, boolean register) {
        if (register) mAckObservers.add(observer); else mAckObservers.remove(observer);
    }

    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
        if (register) mHangUpObservers.add(observer); else mHangUpObservers.remove(observer);
    }

    // ---- from the far end (AVChatFarEnd), on the main thread ----

    void calleeAck(AVChatData call, int event) {
        if (mCall != call) return;
        if (event != AVChatCommonEvent.CALLEE_ACK_AGREE) mCall = null;
        AVChatCommonEvent e = new AVChatCommonEvent(call.getChatId(), event);
        for (Observer<AVChatCommonEvent> o : new ArrayList<>(mAckObservers)) o.onEvent(e);
    }

    void userJoined(String account) {
        if (mCall == null || !mCall.getAccount().equals(account)) return;
        mJoined.add(account);
        refreshRenders();
        for (AVChatStateObserver o : new ArrayList<>(mStateObservers)) o.onUserJoined(account);
    }

    void peerHangUp(AVChatData call) {
        if (mCall != call) return;
        mCall = null;
        mJoined.remove(call.getAccount());
        refreshRenders();
        for (AVChatStateObserver o : new ArrayList<>(mStateObservers)) o.onUserLeave(call.getAccount(), 0);
        AVChatCommonEvent e = new AVChatCommonEvent(call.getChatId(), AVChatCommonEvent.PEER_HANG_UP);
        for (Observer<AVChatCommonEvent> o : new ArrayList<>(mHangUpObservers)) o.onEvent(e);
    }

    /** What each bound renderer shows follows from the engine state. */
    private void refreshRenders() {
        boolean camera = mRtc && mVideo && mPreview && !mLocalMuted && mCapturer != null;
        if (mLocalRender != null) mLocalRender.showFrame(camera ? mCapturer.describe() : null, true);
        for (Map.Entry<String, AVChatSurfaceViewRenderer> e : mRemoteRenders.entrySet()) {
            e.getValue().showFrame(mRtc && mJoined.contains(e.getKey()) ? e.getKey() : null, false);
        }
    }

    void post(Runnable r) { mMain.post(r); }

    void postDelayed(Runnable r, long ms) { mMain.postDelayed(r, ms); }
}
