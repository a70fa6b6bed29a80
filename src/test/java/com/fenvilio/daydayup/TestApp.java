/*
 * The app under Robolectric: SoLoader can't load native libraries on the JVM, so it is put in test
 * mode before App.onCreate initialises Fresco.
 */
package com.fenvilio.daydayup;

import com.facebook.soloader.SoLoader;
import com.fenvilio.daydayup.common.App;

public class TestApp extends App {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
