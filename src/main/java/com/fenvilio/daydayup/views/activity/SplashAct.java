/*
 * Shows no content of its own: it clears the window background, opens WelcomeAct with a fade, and
 * finishes so back navigation never returns here.
 */
package com.fenvilio.daydayup.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class SplashAct extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        startActivity(new Intent(this, WelcomeAct.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
}
