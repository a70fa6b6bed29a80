/*
 * Base of the app's screens: registers each screen in App.activities while it lives, gives it a
 * progress dialog (pd), the session token, the invitee dialog and a short toast, and loads the
 * signed-in user and the family from the server into CurrentUser and App, optionally telling the
 * caller when that has ended. Subclasses set themselves as click listener and pass clicks up to
 * onClick, which has nothing of its own.
 */
package com.fenvilio.daydayup.views.abstractbase;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.fenvilio.daydayup.common.App;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.FamilyModel;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.utils.HttpRequestHelper;
import com.fenvilio.daydayup.utils.LDebug;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.views.dialog.InviteeDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected ProgressDialog pd;
    /**
     * The session token as it was when the screen was created; screens update it after a login.
     */
    protected String token;
    protected InviteeDialog mInviteeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().activities.add(this);
        pd = new ProgressDialog(this);
        pd.setMessage("加载中...");
        pd.setCancelable(false);
        token = CurrentUser.getInstance().getToken();
        mInviteeDialog = new InviteeDialog(this);
    }

    @Override
    protected void onDestroy() {
        App.getInstance().activities.remove(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    public void toastMsg(String msg) {
        if (!StringUtil.isStrEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the user of this token into CurrentUser (keeping the token) and sets
     * App.hasUserInfo; on success the family is loaded next through getFamilyInfo.
     */
    public void getUserInfo(final String token) {
        getUserInfo(token, null);
    }

    /**
     * As getUserInfo(token), then runs done (when given) once loading the user and the family has
     * ended, loaded or not. Without done the family comes through getFamilyInfo(), which
     * subclasses may override.
     */
    public void getUserInfo(final String token, final Runnable done) {
        HttpRequestHelper.getInstance().getApiServes().getUserInfo(token).enqueue(new Callback<ResponseData<CurrentUser>>() {
            @Override
            public void onResponse(Call<ResponseData<CurrentUser>> call, Response<ResponseData<CurrentUser>> response) {
                if (response.body() != null && "success".equals(response.body().getStatus()) && response.body().getData() != null) {
                    CurrentUser.setCurrentUserInfo(response.body().getData());
                    CurrentUser.getInstance().setToken(token);
                    App.getInstance().hasUserInfo = true;
                    if (done == null) {
                        getFamilyInfo();
                    } else {
                        getFamilyInfo(done);
                    }
                } else {
                    App.getInstance().hasUserInfo = false;
                    LDebug.o(BaseActivity.this, "getUserInfo failed: " + (response.body() == null ? response.code() : response.body().getMessage()));
                    run(done);
                }
            }

            @Override
            public void onFailure(Call<ResponseData<CurrentUser>> call, Throwable t) {
                App.getInstance().hasUserInfo = false;
                LDebug.o(BaseActivity.this, "getUserInfo failed: " + t.getMessage());
                run(done);
            }
        });
    }

    /**
     * Loads the signed-in user's family into App (myFamily, hasFamilyInfo); nothing without a token.
     */
    public void getFamilyInfo() {
        getFamilyInfo(null);
    }

    /**
     * As getFamilyInfo(), then runs done (when given) once the loading has ended, loaded or not.
     */
    public void getFamilyInfo(final Runnable done) {
        String userToken = CurrentUser.getInstance().getToken();
        if (StringUtil.isStrEmpty(userToken)) {
            run(done);
            return;
        }
        HttpRequestHelper.getInstance().getApiServes().getFamilyInfo(userToken).enqueue(new Callback<ResponseData<FamilyModel>>() {
            @Override
            public void onResponse(Call<ResponseData<FamilyModel>> call, Response<ResponseData<FamilyModel>> response) {
                if (response.body() != null && "success".equals(response.body().getStatus()) && response.body().getData() != null) {
                    App.getInstance().setMyFamily(response.body().getData());
                } else {
                    App.getInstance().hasFamilyInfo = false;
                }
                run(done);
            }

            @Override
            public void onFailure(Call<ResponseData<FamilyModel>> call, Throwable t) {
                App.getInstance().hasFamilyInfo = false;
                LDebug.o(BaseActivity.this, "getFamilyInfo failed: " + t.getMessage());
                run(done);
            }
        });
    }

    private static void run(Runnable done) {
        if (done != null) {
            done.run();
        }
    }
}
