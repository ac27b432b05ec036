package com.galmenix.android.sdk.base.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value cache; check(context) binds it to the application's preferences before use.
 */
public class HHSharedPreferences {
    private static final String NAME = "hh_sdk_cache";
    private static Context sContext;
    private static SharedPreferences sPreferences;

    public static synchronized void check(Context context) {
        Context app = context.getApplicationContext();
        if (sPreferences == null || sContext != app) {
            sContext = app;
            sPreferences = app.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
    }

    public static void putString(String key, String value) {
        sPreferences.edit().putString(key, value).apply();
    }

    public static String getValue(String key) {
        return sPreferences.getString(key, "");
    }

    public static void removeKey(String key) {
        sPreferences.edit().remove(key).apply();
    }
}
