package com.galmenix.android.sdk.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HHDateUtils {
    /**
     * Milliseconds since the epoch as "yyyy-MM-dd HH:mm" in the device's time zone.
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }
}
