/*
 * Helpers of the hand-detail and recipe tests: a hand opened from the home tab, intents with
 * extras, the started activity's intent (checked, not launched: the add screens belong to other
 * areas), rows of a RecyclerView by their text, and a WeChat API that records what the share
 * window sends.
 */
package com.fenvilio.daydayup.hand;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.TestBase;
import com.fenvilio.daydayup.common.App;
import com.fenvilio.daydayup.views.activity.MainActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

public abstract class HandTestBase extends TestBase {
    /** An intent for the activity with extras given as key, value, key, value ... */
    protected static Intent intent(Class<?> activity, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity);
        for (int i = 0; i < extras.length; i += 2) {
            Object v = extras[i + 1];
            if (v instanceof Integer) {
                intent.putExtra((String) extras[i], (int) (Integer) v);
            } else if (v instanceof String) {
                intent.putExtra((String) extras[i], (String) v);
            } else if (v instanceof ArrayList) {
                intent.putIntegerArrayListExtra((String) extras[i], (ArrayList<Integer>) v);
            } else {
                intent.putExtra((String) extras[i], (Serializable) v);
            }
        }
        return intent;
    }

    /**
     * Opens the hand from the home tab's list (MainActivity's first tab) as the signed-in user
     * would, and launches the hand screen it starts.
     */
    protected static <T extends Activity> T fromHome(String title, Class<T> screen) throws InterruptedException {
        MainActivity main = launch(MainActivity.class);
        View hand = row(main, R.id.fragment_gujia2_recy, title);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // forgets what MainActivity itself started
        }
        clickIn(hand, 0);
        return next(screen);
    }

    /** Lets the main looper's clock run a frame, so posted layout passes happen. */
    protected static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The shown row of the RecyclerView whose texts include text; waits (and scrolls) for it. */
    protected static View row(Activity activity, int recycler, String text) throws InterruptedException {
        View[] found = new View[1];
        waitFor("a row with " + text, () -> {
            frame();
            RecyclerView list = activity.findViewById(recycler);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            list.scrollBy(0, 100); // a list that scrolls by itself lays out only its shown rows
            return false;
        });
        return found[0];
    }

    protected static void clickIn(View row, int id) {
        (id == 0 ? row : row.findViewById(id)).performClick();
        idle();
    }

    protected static void waitForText(Activity activity, String text) throws InterruptedException {
        waitFor(text, () -> {
            frame();
            return texts(activity).contains(text);
        });
    }

    /** Replaces App.api by one that accepts every request and records the share requests. */
    protected static List<SendMessageToWX.Req> recordWeChat() {
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        App.getInstance().api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((SendMessageToWX.Req) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? true : null;
                });
        return sent;
    }

    /** The content of the last shown popup window. */
    protected static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    protected static void assertShows(Activity activity, String... shown) {
        frame();
        List<String> texts = texts(activity);
        for (String s : shown) {
            assertTrue(s + " not in " + texts, texts.contains(s));
        }
    }
}
