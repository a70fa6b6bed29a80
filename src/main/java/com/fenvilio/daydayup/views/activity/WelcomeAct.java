/*
 * The step between the splash and the main screen: with a stored session token it loads the
 * signed-in user and the family (the main screen's tabs and start-up checks read them), then it
 * opens MainActivity and finishes; without a token it opens MainActivity at once, which sends the
 * user to sign-in.
 */
package com.fenvilio.daydayup.views.activity;

import android.content.Intent;
import android.os.Bundle;

import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;

public class WelcomeAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (StringUtil.isStrEmpty(token)) {
            openMain();
            return;
        }
        getUserInfo(token, new Runnable() {
            @Override
            public void run() {
                openMain();
            }
        });
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
