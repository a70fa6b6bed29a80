/*
 * Helpers of the sign-in, family and main-screen tests.
 */
package com.fenvilio.daydayup.login;

import android.content.Intent;
import android.widget.TabHost;

import com.fenvilio.daydayup.TestBase;
import com.fenvilio.daydayup.common.App;
import com.fenvilio.daydayup.views.activity.MainActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

abstract class SignInTestBase extends TestBase {

    static Intent intent(Class<?> activity) {
        return new Intent(RuntimeEnvironment.getApplication(), activity);
    }

    /** The main screen of a user signed in with uid and password, kept as a controller (it is singleTask). */
    static ActivityController<MainActivity> main(String uid, String password) throws Exception {
        signIn(uid, password);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent(MainActivity.class)).setup();
        idle();
        return main;
    }

    /** Taps the bottom tab at index (-1: the last one, "me"). */
    static void tab(MainActivity main, int index) {
        TabHost host = main.findViewById(android.R.id.tabhost);
        host.getTabWidget().getChildTabViewAt(index < 0 ? host.getTabWidget().getTabCount() + index : index).performClick();
        idle();
    }

    /** The WeChat requests the app sends from now on (App.api replaced by a recorder that accepts them). */
    static List<BaseReq> weChat() {
        List<BaseReq> sent = new ArrayList<>();
        App.getInstance().api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendReq")) {
                sent.add((BaseReq) args[0]);
                return true;
            }
            return method.getReturnType() == boolean.class ? false : null;
        });
        return sent;
    }
}
