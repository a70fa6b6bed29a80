/*
 * Gives the short vibration the app makes when a work plan is ticked done.
 */
package com.fenvilio.daydayup.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorSoundUtil {
    private static VibratorSoundUtil instance;
    private final Vibrator vibrator;

    private VibratorSoundUtil(Context context) {
        vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static VibratorSoundUtil getInstance(Context context) {
        if (instance == null) {
            instance = new VibratorSoundUtil(context);
        }
        return instance;
    }

    public void vibration() {
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }
}
