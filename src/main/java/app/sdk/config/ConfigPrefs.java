/*
 * Lazily created single wrapper around the private "qn_sdk_config" SharedPreferences. BleApi
 * stores the time of its last server init request here, keyed by app id; the application context
 * is used, so no Activity is retained.
 */
package app.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigPrefs {
    public static ConfigPrefs instance;
    public SharedPreferences prefs;

    public ConfigPrefs(Context context) {
        prefs = context.getSharedPreferences("qn_sdk_config", Context.MODE_PRIVATE);
    }

    public static ConfigPrefs getInstance(Context context) {
        if (instance == null) instance = new ConfigPrefs(context.getApplicationContext());
        return instance;
    }
}
