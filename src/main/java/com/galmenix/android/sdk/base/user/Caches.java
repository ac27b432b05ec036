package com.galmenix.android.sdk.base.user;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.base.utils.cache.HHSharedPreferences;
import com.google.gson.Gson;

/**
 * The signed-in user, kept as JSON in the SDK's cache.
 */
public class Caches {
    private static final String USER = "HH_USER";

    public static void protectedCache(Context context) {
        HHSharedPreferences.check(context);
    }

    public static void setUserInfo(Context context, HHUser user) {
        protectedCache(context);
        HHSharedPreferences.putString(USER, new Gson().toJson(user));
    }

    /**
     * Null when nobody is signed in.
     */
    public static HHUser getUserInfo(Context context) {
        protectedCache(context);
        String json = HHSharedPreferences.getValue(USER);
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, HHUser.class);
    }

    public static String getUserToken(Context context) {
        HHUser user = getUserInfo(context);
        return user == null ? "" : user.userToken;
    }

    /**
     * The uuid as decimal text, empty when nobody is signed in.
     */
    public static String getUUID(Context context) {
        HHUser user = getUserInfo(context);
        return user == null ? "" : String.valueOf(user.uuid);
    }

    public static boolean checkLogin(Context context) {
        return !TextUtils.isEmpty(getUserToken(context));
    }

    public static void clear(Context context) {
        protectedCache(context);
        HHSharedPreferences.removeKey(USER);
    }
}
