package com.galmenix.android.sdk.module.video.rtc;

/**
 * The real-time call under the video screen: places or answers a call, reports its course to the
 * listener, shows its video through the Render, and hangs up.
 */
public interface RTC {

    interface OnRTCListener {
        /** The far end answered and its video arrives. */
        void onConnected(String account);

        /** The call could not be placed, was not answered or not accepted (code of the failure). */
        void onFailed(int code);

        /** The far end hung up. */
        void onHangUp();
    }

    /** Code of onFailed when the far end is busy. */
    int BUSY = 1;

    void setListener(OnRTCListener listener);

    Render getRender();

    /**
     * account is the far end, and extra travels with the call.
     */
    void call(String account, String extra);

    /**
     * Answers the incoming call that has this chat id.
     */
    void accept(long chatId);

    /**
     * This may be called more than once: VideoAct calls it on the button and again in onDestroy.
     */
    void hangUp();
}
