package com.galmenix.android.sdk.module.call;

import android.content.Context;

import com.galmenix.android.sdk.base.net.HHNetErrorHelper;
import com.galmenix.android.sdk.base.net.open.HHNetFetch;
import com.galmenix.android.sdk.base.net.open.HHRequestConfig;
import com.galmenix.android.sdk.base.utils.Maps;
import com.galmenix.android.sdk.module.call.data.entity.Call;
import com.galmenix.android.sdk.module.call.multi.HHOverHearer;
import com.galmenix.android.sdk.uikit.widget.HHTips;
import com.galmenix.android.sdk.video.NimVideo;

import java.util.Map;

/**
 * Places a call for a member: asks the server for the call, then opens the video screen.
 */
public class HHCall {
    private final Context mContext;
    private final HHTips mTips = new HHTips();

    private HHCall(Context context) {
        mContext = context;
    }

    public static HHCall create(Context context) {
        return new HHCall(context);
    }

    public void call(long uuid) {
        call(uuid, null);
    }

    /**
     * @param overHearer a member who listens in, or null
     */
    public void call(long uuid, HHOverHearer overHearer) {
        if (!LocalState.getInstance().lockCall()) return;
        mTips.showProgress(mContext);
        long hearer = overHearer == null ? 0 : overHearer.uuid;
        HHNetFetch.request(mContext, new CallConfig(Maps.of("uuid", uuid, "overHearer", hearer)), (Call call) -> {
            LocalState.getInstance().unlockCall();
            mTips.hideProgress(mContext);
            NimVideo.forCall(mContext, call, CallType.all);
        }, error -> {
            LocalState.getInstance().unlockCall();
            mTips.hideProgress(mContext);
            mTips.errorTips(mContext, HHNetErrorHelper.getMessage(error));
        });
    }

    static class CallConfig extends HHRequestConfig<Call> {
        CallConfig(Map<String, Object> params) {
            super("call/create", params);
        }
    }
}
