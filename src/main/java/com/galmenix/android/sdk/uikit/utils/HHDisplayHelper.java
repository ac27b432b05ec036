/*
 * Reads the screen width in pixels from the context's current display metrics.
 */
package com.galmenix.android.sdk.uikit.utils;

import android.content.Context;

public class HHDisplayHelper {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
