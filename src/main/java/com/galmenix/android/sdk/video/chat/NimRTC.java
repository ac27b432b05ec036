/*
 * Carries out the RTC calls over the NetEase AV-chat manager. call and accept each set up the
 * camera and register three observers; a joined user becomes onConnected, while a busy
 * acknowledgement or hang-up notice for mChatId, or a failed request, runs end before the listener
 * hears of it. end clears the chat id and, only while observers are registered, unregisters them
 * and releases the engine, camera cache and renderer. mObserving is the shared flag that tells end
 * and the call callback whether a session is still open.
 */
package com.galmenix.android.sdk.video.chat;

import android.content.Context;

import com.galmenix.android.sdk.module.video.rtc.RTC;
import com.galmenix.android.sdk.module.video.rtc.Render;
import com.galmenix.android.sdk.nim.VideoSetting;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.orhanobut.logger.Logger;

/**
 * The video call over NetEase AV-chat: VideoSetting sets up the engine and camera (kept in
 * AVCameraCache), NimRender shows the two videos.
 */
public class NimRTC implements RTC {
    private final NimRender mRender;
    private OnRTCListener mListener;
    /**
     * 0 means no chat id is known, and hangUp then sends no hang-up request.
     */
    private long mChatId;
    private boolean mObserving;

    private final AVChatStateObserver mState = new AVChatStateObserver() {
        @Override
        public void onUserJoined(String account) {
            if (mListener != null) mListener.onConnected(account);
        }

        @Override
        public void onUserLeave(String account, int event) {
            Logger.e("user leave:" + account);
        }
    };

    private final Observer<AVChatCommonEvent> mAck = event -> {
        // Acknowledgements for another chat, or of any kind but busy, are ignored.
        if (event.getChatId() == mChatId && event.getEvent() == AVChatCommonEvent.CALLEE_ACK_BUSY) {
            end();
            if (mListener != null) mListener.onFailed(BUSY);
        }
    };

    private final Observer<AVChatCommonEvent> mHangUp = event -> {
        // Notices for other chats are dropped, so only this call's hang-up closes the screen.
        if (event.getChatId() != mChatId) return;
        end();
        if (mListener != null) mListener.onHangUp();
    };

    private final RequestCallback<Void> mHangUpResult = new RequestCallback<Void>() {
        @Override
        public void onSuccess(Void aVoid) {
            Logger.e("hangup success");
        }

        @Override
        public void onFailed(int code) {
            Logger.e("hangup failed:" + code);
        }

        @Override
        public void onException(Throwable throwable) {
            Logger.e("hangup exception:" + throwable.getMessage());
        }
    };

    public NimRTC(Context context) {
        mRender = new NimRender(context);
    }

    @Override
    public void setListener(OnRTCListener listener) {
        mListener = listener;
    }

    @Override
    public Render getRender() {
        return mRender;
    }

    @Override
    public void call(String account, String extra) {
        start();
        // The chat id arrives only in the success callback; until then mChatId stays 0 and hangUp
        // cannot reach the server.
        AVChatManager.getInstance().call(account, extra, new RequestCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData data) {
                // Hung up before the call got its id: it is hung up now.
                if (mObserving) mChatId = data.getChatId();
                else AVChatManager.getInstance().hangUp(data.getChatId(), mHangUpResult);
            }

            @Override
            public void onFailed(int code) {
                failed(code);
            }

            @Override
            public void onException(Throwable throwable) {
                // An exception carries no code, so the listener is given -1.
                failed(-1);
            }
        });
    }

    @Override
    public void accept(long chatId) {
        start();
        // Stored before the request, so a hang-up or notice that arrives while accept is pending
        // matches this chat.
        mChatId = chatId;
        AVChatManager.getInstance().accept(chatId, new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.e("accept success");
            }

            @Override
            public void onFailed(int code) {
                failed(code);
            }

            @Override
            public void onException(Throwable throwable) {
                failed(-1);
            }
        });
    }

    @Override
    public void hangUp() {
        if (mChatId != 0) {
            AVChatManager.getInstance().hangUp(mChatId, mHangUpResult);
        }
        // Runs even with no chat id, so what start set up is released when the user hangs up
        // before the call has an id.
        end();
    }

    /** The engine, camera and local preview, and the call's observers. */
    private void start() {
        AVCameraCache.setCamera(VideoSetting.setting(false));
        observe(true);
    }

    private void failed(int code) {
        end();
        if (mListener != null) mListener.onFailed(code);
    }

    /** Releases the observers, the engine, the camera and the renderers once. */
    private void end() {
        mChatId = 0;
        // This guard lets hangUp, failures and notices all call end for one session while the
        // release happens once.
        if (!mObserving) return;
        observe(false);
        VideoSetting.close();
        AVCameraCache.clear();
        mRender.release();
    }

    private void observe(boolean register) {
        // Set together with registration, so it shows whether a session is open to end and to the
        // call callback.
        mObserving = register;
        AVChatManager.getInstance().observeAVChatState(mState, register);
        AVChatManager.getInstance().observeCalleeAckNotification(mAck, register);
        AVChatManager.getInstance().observeHangUpNotification(mHangUp, register);
    }
}
