/*
 * App and screen helpers: the installed version code and dp to pixel conversion.
 */
package com.fenvilio.daydayup.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fenvilio.daydayup.common.App;

public class AppUtil {
    private static AppUtil instance;

    public static AppUtil getInstance() {
        if (instance == null) {
            instance = new AppUtil();
        }
        return instance;
    }

    /**
     * The versionCode of this app's installed package, 0 when it cannot be read.
     */
    public int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Converts dp to whole pixels with the screen density of the app.
     */
    public static int dip2px(float dp) {
        float density = App.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
