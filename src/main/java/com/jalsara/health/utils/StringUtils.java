/*
 * Returns true for null, empty or whitespace-only text, since trim drops the blanks before the
 * length check.
 */
package com.jalsara.health.utils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
