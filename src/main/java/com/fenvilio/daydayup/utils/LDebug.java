/*
 * Debug log: writes to logcat under the tag "daydayup", prefixed with the caller's class name.
 */
package com.fenvilio.daydayup.utils;

import android.util.Log;

public class LDebug {
    private static final String TAG = "daydayup";

    public static void o(Object tag, String msg) {
        Log.d(TAG, (tag == null ? "" : tag.getClass().getSimpleName() + ": ") + msg);
    }

    public static void o(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
