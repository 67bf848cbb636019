package com.briretix.student.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briretix.student.lib.activity.Login;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the app as a person would, through its own Application, activities and network stack, against the
 * replacement backend: waits run the main looper while the app's requests go out on their own threads.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /** Runs the main looper until the condition holds, for up to 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The next activity the given one started, created from its intent and set up. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> {
            next[0] = shadowOf(from).peekNextStartedActivity();
            return next[0] != null && next[0].getComponent().getClassName().equals(type.getName());
        });
        shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    /** With the privacy terms accepted, starts Login, logs in with the name and password, and returns Login. */
    public static ActivityController<Login> logIn(String name, String password) throws Exception {
        TestBackend.ensureRunning();
        AppLike.getAppLike().setPrivacy(true);
        ActivityController<Login> login = Robolectric.buildActivity(Login.class).setup();
        Login activity = login.get();
        ((EditText) activity.findViewById(R.id.et_username)).setText(name);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(password);
        activity.findViewById(R.id.bt_login).performClick();
        return login;
    }

    /** Whether the view tree shows the text. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
