/*
 * Base of the app's tests: one server replacement (stubs/server) per Robolectric sandbox on a
 * free port, with Constants pointed at it. Before each test the server's store is back to its
 * seed and the signed-in user is cleared. Helpers sign in, wait for asynchronous results, follow
 * started activities, pull a swipe layout and read what a window shows.
 */
package com.fenvilio.daydayup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilio.daydayup.common.App;
import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.FamilyModel;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.utils.HttpRequestHelper;
import com.fenvilio.daydayup.utils.HttpRequestHelper2;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import retrofit2.Retrofit;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {
    protected static StubServer server;

    @Before
    public void resetServerAndSession() throws Exception {
        if (server == null) {
            server = new StubServer().start(0);
        }
        Constants.BASE_URL = server.url();
        Constants.CURRENT_URL = server.url();
        server.reset();
        CurrentUser.setCurrentUserInfo(null);
        // FileProvider caches its roots (under the first test's data directory) in a static map
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Lets answers still under way reach this test's main looper rather than the next test's session:
     * idles it until no call of the app's OkHttp clients is running (10 s at most), then once more.
     */
    @After
    public void settle() throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (runningCalls() > 0 && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(5);
        }
        idle();
    }

    /** The calls running on the clients of HttpRequestHelper's and HttpRequestHelper2's Retrofit services. */
    private static int runningCalls() throws Exception {
        int count = 0;
        for (Object helper : new Object[]{HttpRequestHelper.getInstance(), HttpRequestHelper2.getInstance()}) {
            Field services = helper.getClass().getDeclaredField("apiServes");
            services.setAccessible(true);
            if (services.get(helper) != null) {
                InvocationHandler handler = Proxy.getInvocationHandler(services.get(helper));
                Field retrofit = handler.getClass().getDeclaredField("this$0");
                retrofit.setAccessible(true);
                count += ((OkHttpClient) ((Retrofit) retrofit.get(handler)).callFactory()).dispatcher().runningCallsCount();
            }
        }
        return count;
    }

    /** Stores the token where the app's login puts it: CurrentUser, App and the "user" preferences. */
    protected static void useToken(String token) {
        CurrentUser.getInstance().setToken(token);
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .edit().putString("usertoken", token).commit();
    }

    /** Signs in through the server's doAyiLogin, then loads the user and family as the app does after a login. */
    protected static String signIn(String uid, String password) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("uid", uid);
        body.addProperty("password", password);
        ResponseData<String> login = HttpRequestHelper2.getInstance().getApiServes()
                .doAyiLogin(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString())).blockingFirst();
        assertEquals(login.getMessage(), "success", login.getStatus());
        String token = login.getData();
        useToken(token);
        ResponseData<CurrentUser> user = HttpRequestHelper.getInstance().getApiServes().getUserInfo(token).execute().body();
        CurrentUser.setCurrentUserInfo(user.getData());
        CurrentUser.getInstance().setToken(token);
        App.getInstance().hasUserInfo = true;
        ResponseData<FamilyModel> family = HttpRequestHelper.getInstance().getApiServes().getFamilyInfo(token).execute().body();
        App.getInstance().setMyFamily(family.getData());
        return token;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Pulls the swipe layout down far enough to refresh: finger down, move, up. */
    protected static void pullToRefresh(SwipeRefreshLayout swipe) {
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 600; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        assertTrue("pulled", swipe.isRefreshing());
        // Robolectric draws nothing, so the spinner's settling animation never reports its end,
        // which is when SwipeRefreshLayout tells its listener: deliver that end as drawing would.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i).getId() != R.id.swipe_target) {
                ReflectionHelpers.callInstanceMethod(swipe.getChildAt(i), "onAnimationEnd");
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> activity) {
        return launch(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    /** Waits for the next started activity and returns its intent, without launching it. */
    protected static Intent started() throws InterruptedException {
        waitFor("a started activity", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next started activity and checks its class, without launching it. */
    protected static Intent started(Class<?> activity) throws InterruptedException {
        Intent intent = started();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for the next started activity, checks its class and launches it with its intent. */
    protected static <T extends Activity> T next(Class<T> activity) throws InterruptedException {
        return launch(activity, started(activity));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The texts of the shown TextViews (buttons and fields too) of the activity's window, in view order. */
    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
