/*
 * Builds the video Bundle through VideoBundle for each way of entering a video chat and starts
 * NimVideoAct with it under the "hh_video_data" extra. Each forLineUp and forCall overload passes
 * either a CallType code with callId 0, or a callId with type code 0. Queue entries build from a
 * code and calls build from a Call. The package-level launch handles accepted incoming calls. It
 * passes 1 rather than 0 as the last createBundle argument, adds the NIM chat id, and then
 * notifies HHIncomingObserver.
 */
package com.galmenix.android.sdk.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galmenix.android.sdk.listener.HHIncomingObserver;
import com.galmenix.android.sdk.module.call.CallType;
import com.galmenix.android.sdk.module.call.data.entity.Call;
import com.galmenix.android.sdk.module.call.data.entity.HHDoctorInfo;
import com.galmenix.android.sdk.module.video.VideoBundle;
import com.galmenix.android.sdk.video.chat.NimVideoAct;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.orhanobut.logger.Logger;

/**
 * description launches the video chat activity
 */
public class NimVideo {
    public static void forLineUp(Context context, String code, CallType type){
        Bundle data = VideoBundle.addCallInfo(VideoBundle.createBundle(code,null,0),0 ,type.getCode());
        forChatAct(context, data);
    }

    public static void forLineUp(Context context, String code, long callId) {
        Bundle data = VideoBundle.addCallInfo(VideoBundle.createBundle(code,null,0),callId ,0);
        forChatAct(context, data);
    }

    public static void forCall(Context context, Call call, CallType type) {
        Bundle data = VideoBundle.addCallInfo(VideoBundle.createBundle(call),0 ,type.getCode());
        forChatAct(context, data);
    }

    public static void forCall(Context context, Call call, long callId){
        Bundle data = VideoBundle.addCallInfo(VideoBundle.createBundle(call),callId ,0);
        forChatAct(context, data);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity. Any
     * start failure is logged and swallowed.
     */
    private static void forChatAct(Context context, Bundle data){
        try {
            Intent intent = new Intent(context, NimVideoAct.class);
            intent.putExtra("hh_video_data", data);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){
            Logger.e("for chatAct error:" + e.getLocalizedMessage());
        }
    }

    static void launch(Context context, HHDoctorInfo info, AVChatData avChatData){
        Bundle data = VideoBundle.createBundle(avChatData.getExtra(), info, 1);
        data.putLong("hh_video_chat_id", avChatData.getChatId());
        forChatAct(context, data);
        // Runs after forChatAct returns, including when the start failed and was only logged.
        HHIncomingObserver.getInstance().notifyInComing();
    }

}
