/*
 * Watches incoming audio/video calls. If a call is already in progress, it answers the new call's
 * id with a control command. Otherwise it stores the call data and hands the call to
 * HHAvChatReceiver. One shared instance keeps the Context from the first getInstance call, and
 * getAvData and release expose and clear the last accepted call.
 */
package com.galmenix.android.sdk.nim.message;

import android.content.Context;

import com.galmenix.android.sdk.video.HHAvChatReceiver;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.orhanobut.logger.Logger;

public class ObserveIncoming {

    private static ObserveIncoming instance;
    private AVChatData mData;
    private Context mContext;

    private Observer<AVChatData> mInComing = avChatData -> {
        if (AVChatManager.getInstance().getCurrentChatId() != 0) {
            //已在通话中，回复忙线
            AVChatManager.getInstance().sendControlCommand(avChatData.getChatId(), (byte) 9, null);
        } else {
            Logger.e("observer incoming start");
            mData = avChatData;
            HHAvChatReceiver.accept(mContext, avChatData);
        }
    };

    private ObserveIncoming(Context context) {
        mContext = context;
    }

    public static ObserveIncoming getInstance(Context context) {
        synchronized (ObserveIncoming.class) {
            // A context passed after the instance exists is ignored.
            if (instance == null) instance = new ObserveIncoming(context);
            return instance;
        }
    }

    public void register(boolean register) {
        Logger.e("register nim incoming");
        AVChatManager.getInstance()
                .observeIncomingCall(mInComing, register);
    }

    public AVChatData getAvData() {
        return mData;
    }

    public void release() {
        mData = null;
    }
}
