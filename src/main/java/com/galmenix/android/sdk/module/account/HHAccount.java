package com.galmenix.android.sdk.module.account;

import android.content.Context;

import com.galmenix.android.sdk.base.net.HHNetErrorHelper;
import com.galmenix.android.sdk.base.net.open.HHNetFetch;
import com.galmenix.android.sdk.base.net.open.HHRequestConfig;
import com.galmenix.android.sdk.base.user.Caches;
import com.galmenix.android.sdk.base.user.HHUser;
import com.galmenix.android.sdk.base.utils.Maps;

import java.util.Map;

/**
 * Signs the user in to the SDK server by token or uuid and caches the user it returns.
 */
public class HHAccount {

    public interface OnAccountListener {
        void onResult(boolean success, String msg);
    }

    public static void loginByToken(Context context, String token, OnAccountListener listener) {
        login(context, Maps.of("token", token), listener);
    }

    public static void loginByUUID(Context context, long uuid, OnAccountListener listener) {
        login(context, Maps.of("uuid", uuid), listener);
    }

    private static void login(Context context, Map<String, Object> params, OnAccountListener listener) {
        HHNetFetch.request(context, new LoginConfig(params), (HHUser user) -> {
            Caches.setUserInfo(context, user);
            listener.onResult(true, "");
        }, error -> listener.onResult(false, HHNetErrorHelper.getMessage(error)));
    }

    public static void logOut(Context context) {
        Caches.clear(context);
    }

    private static class LoginConfig extends HHRequestConfig<HHUser> {
        LoginConfig(Map<String, Object> params) {
            super("user/login", params);
        }
    }
}
