/*
 * The program's start under Robolectric, against the server replacement: launches SplashAct and
 * follows each started activity to the first screen that waits for the user, printing every
 * screen's name and shown texts (and an open dialog's) and saving a screenshot under
 * target/start/. With -Duid=... -Dpassword=... it then signs in there as a user would (types both
 * fields, taps the button) and follows on to the main screen.
 *   mvn -B test -Dtest=StartApp [-Duid=20001 -Dpassword=ayi123]
 */
package com.fenvilio.daydayup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenvilio.daydayup.views.activity.SplashAct;
import com.fenvilio.daydayup.views.activity.user.UserRegisterLoginAct;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends TestBase {
    private int screens;
    private int toasts;
    private final Set<Dialog> printed = new HashSet<>();

    @Test
    public void start() throws Exception {
        System.out.println("server replacement at " + server.url());
        Activity screen = follow(launch(SplashAct.class));
        String uid = System.getProperty("uid");
        String password = System.getProperty("password");
        if (uid != null && password != null && screen instanceof UserRegisterLoginAct) {
            System.out.println("-- signing in with uid " + uid);
            type(screen, R.id.activity_user_register_et_phone, uid);
            type(screen, R.id.activity_user_register_et_pwd, password);
            click(screen, R.id.activity_user_register_submit_button);
            follow(screen);
        }
    }

    /** Shows the screen and launches what it starts, until a screen starts nothing for 3 s; returns that screen. */
    private Activity follow(Activity screen) throws Exception {
        while (true) {
            Intent started = null;
            for (int i = 0; i < 300 && started == null; i++) {
                idle();
                Thread.sleep(10);
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            show(screen);
            if (started == null) {
                return screen;
            }
            screen = launch(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
        }
    }

    private void show(Activity screen) throws Exception {
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : "") + ": " + texts(screen));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && printed.add(dialog)) {
                System.out.println("   dialog: " + texts(dialog.getWindow().getDecorView()));
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = screen.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/start", String.format("%02d-%s.png", ++screens, screen.getClass().getSimpleName()));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot: " + file.getPath());
        }
    }
}
