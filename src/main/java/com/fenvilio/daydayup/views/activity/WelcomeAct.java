/*
 * The step between the splash and the main screen: with a stored session token it loads the
 * signed-in user and the family (the main screen's tabs and start-up checks read them), then it
 * opens MainActivity and finishes; without a token it opens MainActivity at once, which sends the
 * user to sign-in.
 */
package com.fenvilio.daydayup.views.activity;

import android.content.Intent;
import android.os.Bundle;

import com.fenvilio.daydayup.common.App;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.FamilyModel;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.utils.HttpRequestHelper;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WelcomeAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (StringUtil.isStrEmpty(token)) {
            openMain();
            return;
        }
        HttpRequestHelper.getInstance().getApiServes().getUserInfo(token).enqueue(new Callback<ResponseData<CurrentUser>>() {
            @Override
            public void onResponse(Call<ResponseData<CurrentUser>> call, Response<ResponseData<CurrentUser>> response) {
                if (response.body() != null && "success".equals(response.body().getStatus()) && response.body().getData() != null) {
                    CurrentUser.setCurrentUserInfo(response.body().getData());
                    CurrentUser.getInstance().setToken(token);
                    App.getInstance().hasUserInfo = true;
                    loadFamily();
                } else {
                    openMain();
                }
            }

            @Override
            public void onFailure(Call<ResponseData<CurrentUser>> call, Throwable t) {
                openMain();
            }
        });
    }

    private void loadFamily() {
        HttpRequestHelper.getInstance().getApiServes().getFamilyInfo(token).enqueue(new Callback<ResponseData<FamilyModel>>() {
            @Override
            public void onResponse(Call<ResponseData<FamilyModel>> call, Response<ResponseData<FamilyModel>> response) {
                if (response.body() != null && "success".equals(response.body().getStatus())) {
                    App.getInstance().setMyFamily(response.body().getData());
                }
                openMain();
            }

            @Override
            public void onFailure(Call<ResponseData<FamilyModel>> call, Throwable t) {
                openMain();
            }
        });
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
