package com.galmenix.android.sdk.module.drug.rx;

import java.util.Calendar;

public class IdCardUtils {
    /**
     * Online prescriptions are for patients of at least this age.
     */
    private static final int RX_AGE = 7;

    /**
     * True when the birth date in the ID number (18 digits: yyyyMMdd at 7-14; 15 digits: yyMMdd of the 1900s at
     * 7-12) is at least 7 full years ago; false for a number without a readable date.
     */
    public static boolean isRxAge(String idCard) {
        try {
            String birth;
            // For example, an 18-digit number holding 20100315 at positions 7-14 gives year 2010,
            // month 3, day 15.
            if (idCard.length() == 18) birth = idCard.substring(6, 14);
            else if (idCard.length() == 15) birth = "19" + idCard.substring(6, 12);
            else return false;
            int year = Integer.parseInt(birth.substring(0, 4));
            int month = Integer.parseInt(birth.substring(4, 6));
            int day = Integer.parseInt(birth.substring(6, 8));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - year;
            // Calendar months start at 0, hence +1.
            int nowMonth = now.get(Calendar.MONTH) + 1;
            // If the birthday is not reached yet this year, subtract one: born 2010-03-15, the age
            // is 6 on 2017-03-14 and 7 on 2017-03-15.
            if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) age--;
            return age >= RX_AGE;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
