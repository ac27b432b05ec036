package com.galmenix.android.sdk.module.card;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The time shown on a card: today "HH:mm", yesterday "昨天 HH:mm", this year "M月d日 HH:mm",
 * earlier "yyyy年M月d日 HH:mm"; abbreviate drops the clock from the older forms.
 */
public class TimeUtils {
    public static String getTimeShowString(long milliseconds, boolean abbreviate) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(milliseconds);
        String clock = format("HH:mm", milliseconds);
        int days = now.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR);
        boolean sameYear = now.get(Calendar.YEAR) == time.get(Calendar.YEAR);
        if (sameYear && days == 0) {
            return clock;
        }
        if (sameYear && days == 1) {
            return abbreviate ? "昨天" : "昨天 " + clock;
        }
        String date = format(sameYear ? "M月d日" : "yyyy年M月d日", milliseconds);
        return abbreviate ? date : date + " " + clock;
    }

    private static String format(String pattern, long milliseconds) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(milliseconds);
    }
}
