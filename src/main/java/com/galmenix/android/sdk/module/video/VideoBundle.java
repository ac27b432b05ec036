package com.galmenix.android.sdk.module.video;

import android.os.Bundle;

import com.galmenix.android.sdk.module.call.data.entity.Call;
import com.galmenix.android.sdk.module.call.data.entity.HHDoctorInfo;

/**
 * The data of the video screen, handed over in its intent as the bundle "hh_video_data".
 */
public class VideoBundle {
    /**
     * VideoAct sends this order code as the call's extra.
     */
    static final String CODE = "hh_video_code";
    static final String DOCTOR = "hh_video_doctor";
    /** 0: this side calls; 1: this side answers the doctor's call "hh_video_chat_id". */
    static final String FLAG = "hh_video_flag";
    static final String CHAT_ID = "hh_video_chat_id";
    static final String CALL_ID = "hh_video_call_id";
    static final String CALL_TYPE = "hh_video_call_type";

    /**
     * Flag 1 also needs CHAT_ID in the bundle, and this method does not put it.
     */
    public static Bundle createBundle(String code, HHDoctorInfo info, int flag) {
        Bundle data = new Bundle();
        data.putString(CODE, code);
        data.putSerializable(DOCTOR, info);
        data.putInt(FLAG, flag);
        return data;
    }

    public static Bundle createBundle(Call call) {
        // Flag 0: this side calls the call's doctor, with the order id as the code.
        return createBundle(call.orderId, call.doctor, 0);
    }

    /**
     * Adds to the given bundle and returns that same bundle.
     */
    public static Bundle addCallInfo(Bundle data, long callId, int type) {
        data.putLong(CALL_ID, callId);
        data.putInt(CALL_TYPE, type);
        return data;
    }
}
