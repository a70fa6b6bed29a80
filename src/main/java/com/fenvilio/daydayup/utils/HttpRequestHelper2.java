/*
 * Holds the Retrofit service for the calls the screens make as RxJava 2 Flowables. It is the same
 * service interface as HttpRequestHelper's, built on Constants.BASE_URL and built again when that
 * setting has changed.
 */
package com.fenvilio.daydayup.utils;

import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.utils.Server.WebService;

public class HttpRequestHelper2 {
    private static HttpRequestHelper2 instance;
    private WebService apiServes;
    private String builtFor;

    public static synchronized HttpRequestHelper2 getInstance() {
        if (instance == null) {
            instance = new HttpRequestHelper2();
        }
        return instance;
    }

    public synchronized WebService getApiServes() {
        if (apiServes == null || !Constants.BASE_URL.equals(builtFor)) {
            builtFor = Constants.BASE_URL;
            apiServes = HttpRequestHelper.build(builtFor);
        }
        return apiServes;
    }
}
