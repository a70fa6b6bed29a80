/*
 * UserRegisterLoginAct: carer account login and its routing, phone binding, agreement, password
 * toggle, exit.
 */
package com.fenvilio.daydayup.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.App;
import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.views.activity.MainActivity;
import com.fenvilio.daydayup.views.activity.WebViewActQR;
import com.fenvilio.daydayup.views.activity.discover.FirstLoginObjListAct;
import com.fenvilio.daydayup.views.activity.user.AboutUsAct;
import com.fenvilio.daydayup.views.activity.user.UserRegisterLoginAct;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the sign-in screen in Robolectric against the test server and checks where each outcome
 * leads. Every test launches the screen with a "from" extra and submits an account and password
 * through the same helper. It then inspects three things: the activity started next, the token
 * kept in the "user" preferences, App and CurrentUser, and the records in server.store. Beyond
 * plain sign-in, it covers routing by "from", a refused password, phone binding with an SMS code,
 * registration, the agreement page, the password toggle and the double-back exit.
 */
public class SignInTest extends SignInTestBase {

    /**
     * The "from" extra chooses where a successful sign-in goes; passing null still puts the key,
     * so the screen reads a null value.
     */
    static UserRegisterLoginAct signInScreen(String from) {
        return launch(UserRegisterLoginAct.class, intent(UserRegisterLoginAct.class).putExtra("from", from));
    }

    /**
     * Types the account first and the password second, then taps submit. The account field is also
     * the phone field in the binding and registration modes. UserCenterTest reuses this helper for
     * its QR sign-ins.
     */
    static void submit(UserRegisterLoginAct login, String uid, String password) {
        type(login, R.id.activity_user_register_et_phone, uid);
        type(login, R.id.activity_user_register_et_pwd, password);
        click(login, R.id.activity_user_register_submit_button);
    }

    /**
     * The preferences file named "user" is where the screen keeps the token and the "firstCreate"
     * flag that later sign-ins read back.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    @Test
    public void carerSignsInFromMainAndReachesTheMainScreen() throws Exception {
        // Gives the device an ANDROID_ID so that the push token registered after sign-in can be
        // matched on the server record.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        UserRegisterLoginAct login = signInScreen("main");
        submit(login, "20001", "ayi123");
        next(MainActivity.class);
        String token = CurrentUser.getInstance().getToken();
        // Account 20001 maps to the store's user 2, so the token handed back must resolve to that
        // record on the server side.
        assertEquals(server.store.find("users", 2), server.userFor(token));
        assertEquals(token, prefs().getString("usertoken", ""));
        assertEquals(token, App.getInstance().getToken());
        assertEquals("李阿姨", CurrentUser.getInstance().getName());
        assertTrue(login.isFinishing());
        // The push token reaches the server after the main screen opens, so it is polled for
        // rather than asserted at once.
        waitFor("the push token", () -> "device-1".equals(server.store.find("users", 2).get("push_token").getAsString()));
    }

    @Test
    public void lordAloneInHisFamilyFirstSeesTheHomeHands() throws Exception {
        submit(signInScreen("main"), "10002", "lord456");
        // Account 10002 has no family yet, so the screen routes through the first-login list of
        // home hands before the main screen.
        FirstLoginObjListAct first = next(FirstLoginObjListAct.class);
        waitFor("the home hands", () -> texts(first).containsAll(java.util.Arrays.asList("客厅", "冰箱")));
        click(first, R.id.activity_first_login_jujia_obj_ok_button);
        next(MainActivity.class);
    }

    @Test
    public void routesByFrom() throws Exception {
        UserRegisterLoginAct login = signInScreen("usercenter");
        submit(login, "20001", "ayi123");
        // With "from" set to "usercenter", the screen only finishes and returns to its caller; the
        // null peek proves that no activity was started.
        waitFor("back to the caller", login::isFinishing);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        submit(signInScreen("invite"), "20001", "ayi123");
        started(MainActivity.class);

        // With no "from", the first sign-in marks the main screen with a "firstCreate" extra and
        // stores the same flag in the preferences.
        submit(signInScreen(null), "20001", "ayi123");
        assertTrue(started().getBooleanExtra("firstCreate", false));
        assertTrue(prefs().getBoolean("firstCreate", false));
        // The second sign-in finds the stored flag, so it opens MainActivity without the extra.
        submit(signInScreen(null), "20001", "ayi123");
        Intent again = started();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertFalse(again.hasExtra("firstCreate"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        UserRegisterLoginAct login = signInScreen("main");
        submit(login, "20001", "wrong");
        // The toast carries the server's own error text. An empty token in CurrentUser shows that
        // nothing was kept, and the screen stays open for another try.
        waitFor("the server's message", () -> "智能管家号或密码错误".equals(toast()));
        assertEquals("", CurrentUser.getInstance().getToken());
        assertFalse(login.isFinishing());
    }

    @Test
    public void carerWithoutPhoneBindsOneWithAnSmsCode() throws Exception {
        UserRegisterLoginAct login = signInScreen("main");
        submit(login, "20002", "ayi456");
        // Account 20002 has no phone on record. The sign-in succeeds, but it switches the screen
        // into binding mode instead of leaving it.
        waitFor("the binding mode", () -> "登录成功，请绑定手机号".equals(toast()));
        assertTrue(texts(login).contains("阿姨绑定手机号"));

        // The code button checks the phone locally before any request: an empty field gets one
        // toast and a seven-digit number gets another.
        click(login, R.id.activity_user_register_btn_get_code);
        assertEquals("请输入手机号", toast());
        type(login, R.id.activity_user_register_et_phone, "1390000");
        click(login, R.id.activity_user_register_btn_get_code);
        assertEquals("请输入正确手机号", toast());
        type(login, R.id.activity_user_register_et_phone, "13900000004");
        click(login, R.id.activity_user_register_btn_get_code);
        // The test server shows the four-digit code as a toast, which is how the test learns it.
        waitFor("the code", () -> toast().matches("\\d{4}"));
        String code = toast();
        // One second of main-looper time lets the countdown relabel the button, so the resend
        // label can be checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Button getCode = login.findViewById(R.id.activity_user_register_btn_get_code);
        assertEquals("(60s)重新发送", getCode.getText().toString());

        // Picks a code that cannot be the real one: "1111" if the server sent "0000", and "0000"
        // otherwise.
        type(login, R.id.activity_user_register_et_code, code.equals("0000") ? "1111" : "0000");
        click(login, R.id.activity_user_register_submit_button);
        waitFor("the server's message", () -> "验证码错误".equals(toast()));
        type(login, R.id.activity_user_register_et_code, code);
        click(login, R.id.activity_user_register_submit_button);
        next(MainActivity.class);
        // The bound phone lands on store user 4, which is account 20002, and is mirrored in
        // CurrentUser.
        assertEquals("13900000004", server.store.find("users", 4).get("phone").getAsString());
        assertEquals("13900000004", CurrentUser.getInstance().getPhone());
    }

    @Test
    public void labelLinkRegistersAndThenSignsInWithPhoneAndPassword() throws Exception {
        UserRegisterLoginAct reg = signInScreen("main");
        // Tapping the register link switches the same screen into registration mode, which shows
        // the next-step and send-code buttons.
        click(reg, R.id.activity_user_register_tv_reg);
        assertTrue(texts(reg).containsAll(java.util.Arrays.asList("下一步", "发送验证码")));
        type(reg, R.id.activity_user_register_et_phone, "13900000009");
        click(reg, R.id.activity_user_register_btn_get_code);
        // String.valueOf turns a missing toast into "null", which fails the four-digit match, so
        // waitFor keeps polling instead of failing.
        waitFor("the code", () -> String.valueOf(toast()).matches("\\d{4}"));
        type(reg, R.id.activity_user_register_et_code, toast());
        click(reg, R.id.activity_user_register_submit_button);
        // A correct code moves registration to its password form; the owner role box is ticked
        // before the final submit.
        waitFor("the register form", () -> "验证验证码成功".equals(toast()));
        type(reg, R.id.activity_user_register_et_pwd, "new123");
        click(reg, R.id.activity_user_register_role_cb_owner);
        click(reg, R.id.activity_user_register_submit_button);
        started(MainActivity.class);
        assertEquals("new123", server.userFor(CurrentUser.getInstance().getToken()).get("password").getAsString());

        UserRegisterLoginAct login = signInScreen("main");
        // Two taps on the link switch to registration and back to sign-in. The sign-in then uses
        // the phone number 13800000002 in place of the account 20001 and must reach the same store
        // user 2.
        click(login, R.id.activity_user_register_tv_reg);
        click(login, R.id.activity_user_register_tv_reg);
        submit(login, "13800000002", "ayi123");
        started(MainActivity.class);
        assertEquals(server.store.find("users", 2), server.userFor(CurrentUser.getInstance().getToken()));
    }

    @Test
    public void userAgreementOpensTheServersPage() throws Exception {
        click(signInScreen("main"), R.id.activity_user_register_tips_tv2);
        WebViewActQR page = next(WebViewActQR.class);
        // The agreement page is served by the backend at BASE_URL plus "/app/privacy.html".
        String url = Constants.BASE_URL + "/app/privacy.html";
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.activity_web_view_qr_webview)).getLastLoadedUrl());
        assertTrue(texts(page).contains("智能管家用户协议"));
    }

    @Test
    public void showsAndHidesThePassword() {
        UserRegisterLoginAct login = signInScreen("main");
        EditText pwd = login.findViewById(R.id.activity_user_register_et_pwd);
        // Each tap of the checkbox swaps the password field's transformation, from masked to shown
        // and back again.
        click(login, R.id.activity_user_register_cb_hide_pwd);
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(login, R.id.activity_user_register_cb_hide_pwd);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void backTwiceWithinOneAndAHalfSecondsClosesEveryScreen() throws Exception {
        AboutUsAct other = launch(AboutUsAct.class);
        UserRegisterLoginAct login = signInScreen("main");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // This security manager permits every other check and turns only System.exit into a
        // SecurityException carrying the status, so the exit can be observed without stopping the
        // test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Waits past the one-and-a-half-second window, so that the first back press counts as
            // a first press and only shows the toast.
            Thread.sleep(1600);
            login.dispatchKeyEvent(back);
            assertEquals("再按一次退出程序", toast());
            assertFalse(login.isFinishing());
            // The second press inside the window calls System.exit(0), which surfaces here as the
            // exception whose message is "exit 0".
            SecurityException exit = assertThrows(SecurityException.class, () -> login.dispatchKeyEvent(back));
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The default security manager is restored even when an assertion fails, so later
            // tests can exit normally.
            System.setSecurityManager(null);
        }
        // Before exiting, the screen finished every open activity, including the AboutUsAct
        // launched earlier.
        assertTrue(login.isFinishing());
        assertTrue(other.isFinishing());
    }
}
