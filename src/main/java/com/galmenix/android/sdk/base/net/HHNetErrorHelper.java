package com.galmenix.android.sdk.base.net;

import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * The text to show for a failed request: the server's message, or what went wrong on the way.
 */
public class HHNetErrorHelper {
    public static String getMessage(VolleyError error) {
        if (error instanceof TimeoutError) return "网络超时，请稍后重试";
        if (error instanceof NoConnectionError) return "网络不可用，请检查网络";
        if (error != null && error.networkResponse == null && !TextUtils.isEmpty(error.getMessage())) {
            return error.getMessage();
        }
        return "服务器错误，请稍后重试";
    }
}
