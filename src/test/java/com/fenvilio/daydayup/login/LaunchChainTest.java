/*
 * The launcher chain: SplashAct → WelcomeAct → MainActivity → sign-in without a token, the main
 * screen with one.
 */
package com.fenvilio.daydayup.login;

import static org.junit.Assert.assertTrue;

import com.fenvilio.daydayup.TestBase;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.views.activity.MainActivity;
import com.fenvilio.daydayup.views.activity.SplashAct;
import com.fenvilio.daydayup.views.activity.WelcomeAct;
import com.fenvilio.daydayup.views.activity.user.UserRegisterLoginAct;

import org.junit.Test;

/**
 * Runs the launcher chain from SplashAct. Each next call picks up the activity the previous screen
 * started.
 */
public class LaunchChainTest extends TestBase {
    @Test
    public void withoutTokenReachesSignIn() throws Exception {
        launch(SplashAct.class);
        next(WelcomeAct.class);
        next(MainActivity.class);
        UserRegisterLoginAct login = next(UserRegisterLoginAct.class);
        // Without a stored token the chain ends on the carer sign-in screen.
        assertTrue(texts(login).toString(), texts(login).contains("阿姨登录"));
    }

    @Test
    public void withTokenReachesMainScreen() throws Exception {
        // Signs in only to get a valid token, then clears the cached user. MainActivity must then
        // load the user from the token, which shows as the family name 幸福之家.
        String token = signIn("10001", "lord123");
        CurrentUser.setCurrentUserInfo(null);
        useToken(token);
        launch(SplashAct.class);
        next(WelcomeAct.class);
        MainActivity main = next(MainActivity.class);
        waitFor("the family name", () -> texts(main).contains("幸福之家"));
        assertTrue(texts(main).toString(), texts(main).containsAll(java.util.Arrays.asList("智能管家", "发现", "我的")));
    }
}
