/*
 * Holds the Retrofit service for the calls the screens make with retrofit2.Call and enqueue.
 * The service is built on Constants.BASE_URL and built again when that setting has changed.
 * Callbacks run on the main thread.
 */
package com.fenvilio.daydayup.utils;

import android.os.Handler;
import android.os.Looper;

import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.utils.Server.WebService;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpRequestHelper {
    private static HttpRequestHelper instance;
    private WebService apiServes;
    private String builtFor;

    public static synchronized HttpRequestHelper getInstance() {
        if (instance == null) {
            instance = new HttpRequestHelper();
        }
        return instance;
    }

    public synchronized WebService getApiServes() {
        if (apiServes == null || !Constants.BASE_URL.equals(builtFor)) {
            builtFor = Constants.BASE_URL;
            apiServes = build(builtFor);
        }
        return apiServes;
    }

    /**
     * One Retrofit service on the given server root, with Gson, RxJava 2 and main-thread callbacks.
     */
    static WebService build(String baseUrl) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build()
                .create(WebService.class);
    }
}
