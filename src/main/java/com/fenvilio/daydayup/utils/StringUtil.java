/*
 * String helpers.
 */
package com.fenvilio.daydayup.utils;

public class StringUtil {
    /**
     * True for null and for "".
     */
    public static boolean isStrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
