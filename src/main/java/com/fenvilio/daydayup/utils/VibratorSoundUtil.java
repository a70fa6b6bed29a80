/*
 * Gives the short vibration the app makes when a work plan is ticked done.
 */
package com.fenvilio.daydayup.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorSoundUtil {
    private static VibratorSoundUtil instance;
    private Context context;

    public static VibratorSoundUtil getInstance(Context context) {
        if (instance == null) {
            instance = new VibratorSoundUtil();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void vibration() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }
}
