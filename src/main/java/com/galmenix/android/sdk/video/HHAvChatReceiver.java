/*
 * Takes an incoming NIM call, waits until the main task has finished launching, then hands the
 * call to one shared receiver instance. That receiver drops the call if a call is already active
 * or an incoming call is already pending. Otherwise it marks the incoming state and fetches doctor
 * details for the caller's account. On success it opens the video screen, and on failure it shows
 * the error text. Every path through the detail callback clears the incoming state again with
 * unlockInComing.
 */
package com.galmenix.android.sdk.video;

import android.content.Context;
import android.widget.Toast;

import com.galmenix.android.sdk.HHDoctor;
import com.galmenix.android.sdk.module.call.LocalState;
import com.galmenix.android.sdk.module.video.data.DoctorDetailDC;
import com.galmenix.android.sdk.uikit.Handlers;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.orhanobut.logger.Logger;

/**
 * description 云信消息接收
 */
public class HHAvChatReceiver {

    private Context mContext;
    private DoctorDetailDC mUserData;

    private HHAvChatReceiver(Context context) {
        mContext = context;
    }

    private static HHAvChatReceiver instance;

    /**
     * Only the context from the first call is kept; contexts passed on later calls are ignored.
     */
    private static HHAvChatReceiver getInstance(Context context) {
        synchronized (HHAvChatReceiver.class) {
            if (null == instance) {
                instance = new HHAvChatReceiver(context);
            }
            return instance;
        }
    }

    /**
     * The runnable re-posts itself every 200 ms for as long as isMainTaskLaunching() stays true,
     * so delivery can be held back for several cycles.
     */
    public static void accept(Context context, final AVChatData avChatData) {
        Runnable runnable = () -> {
            if (!HHDoctor.isMainTaskLaunching()) {
                getInstance(context).accept(avChatData);
            } else {
                accept(context, avChatData);
            }
        };
        Handlers.sharedHandler(context).postDelayed(runnable, 200);
    }

    private void accept(AVChatData avChatData) {
        Logger.e("accept --->");
        if (avChatData == null) {
            return;
        }
        // A call already in progress or another pending incoming call makes this one be ignored,
        // so duplicate deliveries do nothing.
        if (LocalState.getInstance().isCall()) {
            return;
        }
        if (LocalState.getInstance().isInComing()) {
            return;
        }
        // The account must parse as a long; otherwise the call is dropped before the incoming state
        // is set.
        long account;
        try {
            account = Long.parseLong(avChatData.getAccount());
        } catch (NumberFormatException e) {
            return;
        }
        LocalState.getInstance().localIncoming();
        getUser().simpleDetail(account, avChatData.getExtra(), (result, msg) -> {
            if (result) {
                // A call may have started while the detail request was running, so the state is
                // checked again before the screen is launched.
                if (LocalState.getInstance().isCall()) {
                    LocalState.getInstance().unlockInComing();
                    return;
                }
                NimVideo.launch(mContext, getUser().mData, avChatData);
            } else {
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            }
            LocalState.getInstance().unlockInComing();
        });
    }


    /**
     * Created lazily and reused, so getUser().mData read in the callback belongs to the same
     * object that ran simpleDetail.
     */
    private DoctorDetailDC getUser() {
        if (null == mUserData) {
            mUserData = new DoctorDetailDC(mContext);
        }
        return mUserData;
    }

}
