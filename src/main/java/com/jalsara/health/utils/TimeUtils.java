package com.jalsara.health.utils;

import java.util.Locale;

public class TimeUtils {

    /**
     * Seconds as "mm:ss" (minutes keep counting past 59).
     */
    public static String formatTimeForSecond(int seconds) {
        // Minutes are not wrapped into hours: 76 gives "01:16" and 3600 gives "60:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
