/*
 * Checks with the server (rx/checkUser) whether the patient has a real name on file, showing a
 * progress indicator meanwhile. A patient with a real name goes straight to RxAct to make the
 * prescription. Otherwise RealUserAct opens with the server's user details and the same RxData.
 */
package com.galmenix.android.sdk.module.drug.rx;

import android.content.Context;

import com.galmenix.android.sdk.base.net.HHNetErrorHelper;
import com.galmenix.android.sdk.base.net.open.HHNetFetch;
import com.galmenix.android.sdk.base.net.open.HHRequestConfig;
import com.galmenix.android.sdk.base.utils.Maps;
import com.galmenix.android.sdk.uikit.widget.HHTips;

import java.io.Serializable;
import java.util.Map;

/**
 * Buying prescription drugs: the patient must have a real name on file before the prescription
 * is made.
 */
public class RxBuy {
    private final Context mContext;
    /**
     * One HHTips per RxBuy, so showProgress and hideProgress act on the same instance.
     */
    private final HHTips mTips = new HHTips();

    public RxBuy(Context context) {
        mContext = context;
    }

    public void buy(long patientUUID, RxData data) {
        mTips.showProgress(mContext);
        HHNetFetch.request(mContext, new CheckUserConfig(Maps.of("patientUuid", patientUUID)), (CheckUser user) -> {
            // Progress is hidden on both outcomes before anything else runs.
            mTips.hideProgress(mContext);
            if (user.realName) {
                RxAct.createRx(mContext, data);
            } else {
                RealUserAct.forRealUser(mContext, user, data);
            }
        }, error -> {
            mTips.hideProgress(mContext);
            mTips.errorTips(mContext, HHNetErrorHelper.getMessage(error));
        });
    }

    /**
     * The patient the drugs are for.
     */
    public static class CheckUser implements Serializable {
        public String name;
        public String userToken;
        /**
         * Decides the branch in buy: true skips the real-name step.
         */
        public boolean realName;
    }

    static class CheckUserConfig extends HHRequestConfig<CheckUser> {
        CheckUserConfig(Map<String, Object> params) {
            super("rx/checkUser", params);
        }
    }
}
