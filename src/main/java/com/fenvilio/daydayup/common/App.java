/*
 * The Application: initialises Fresco and the WeChat API at start-up and holds the app-wide
 * session state the screens share (token, user and family flags, the family, the WeChat login
 * code, the live activities, the work-loop table and today's date). There is no push service: the
 * device's ANDROID_ID serves as the push device token, which is sent to the server for the
 * signed-in user.
 */
package com.fenvilio.daydayup.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.FamilyModel;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.utils.HttpRequestHelper;
import com.fenvilio.daydayup.utils.LDebug;
import com.fenvilio.daydayup.utils.StringUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class App extends Application {
    private static App instance;

    public IWXAPI api;
    private String token;
    private String deviceToken;
    public boolean hasUserInfo;
    public boolean hasFamilyInfo;
    public FamilyModel myFamily;
    /**
     * Set by the WeChat authorisation answer (the code) and by the WeChat login reply (the union id).
     */
    public String weixinCode;
    public String weixinUnionid;
    /**
     * Every activity between its onCreate and onDestroy, in creation order.
     */
    public List<Activity> activities = new ArrayList<>();
    /**
     * Repeat code ("1".."5") to its display text, as the server sends it; null until loaded.
     */
    private Map<String, String> workLoop;
    /**
     * Today as "yyyy-MM-dd", set by the screens that show a day.
     */
    private String todayDate;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
        api = WXAPIFactory.createWXAPI(this, Constants.WEIXIN_APP_ID, true);
        api.registerApp(Constants.WEIXIN_APP_ID);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public FamilyModel getMyFamily() {
        return myFamily;
    }

    public void setMyFamily(FamilyModel myFamily) {
        this.myFamily = myFamily;
        hasFamilyInfo = myFamily != null;
    }

    public Map<String, String> getWorkLoop() {
        return workLoop;
    }

    public void setWorkLoop(Map<String, String> workLoop) {
        this.workLoop = workLoop;
    }

    public String getTodayDate() {
        return todayDate;
    }

    public void setTodayDate(String todayDate) {
        this.todayDate = todayDate;
    }

    /**
     * versionName of the installed package, "" when it cannot be read.
     */
    public String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    /**
     * Takes the device id as the push device token and registers it for the signed-in user.
     */
    public void initCloudChannel(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!StringUtil.isStrEmpty(deviceId)) {
            deviceToken = deviceId;
            updateUserPushToken(deviceId);
        }
    }

    /**
     * Sends the push device token to the server as the signed-in user's push_token; without a
     * session token nothing is sent.
     */
    public void updateUserPushToken(final String pushToken) {
        String userToken = CurrentUser.getInstance().getToken();
        if (StringUtil.isStrEmpty(userToken) || StringUtil.isStrEmpty(pushToken)) {
            return;
        }
        HttpRequestHelper.getInstance().getApiServes().updatePushToken(userToken, pushToken).enqueue(new Callback<ResponseData<String>>() {
            @Override
            public void onResponse(Call<ResponseData<String>> call, Response<ResponseData<String>> response) {
                if (response.body() != null && "success".equals(response.body().getStatus())) {
                    CurrentUser.getInstance().setPush_token(pushToken);
                } else {
                    LDebug.o(App.this, "updatePushToken failed: " + (response.body() == null ? response.code() : response.body().getMessage()));
                }
            }

            @Override
            public void onFailure(Call<ResponseData<String>> call, Throwable t) {
                LDebug.o(App.this, "updatePushToken failed: " + t.getMessage());
            }
        });
    }
}
