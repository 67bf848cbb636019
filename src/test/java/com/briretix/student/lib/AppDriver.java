package com.briretix.student.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.briretix.student.lib.activity.Login;
import com.briretix.student.lib.service.DataService;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

    /**
     * Lets the test's requests finish while the app is still there: DataService answers on OkHttp's threads and
     * broadcasts from there, which after the test's teardown would throw, and AppLike, the JVM's handler of
     * uncaught exceptions, then ends the process. The count is read after each run of the main looper, since an
     * answer handled there may send the next request (the study centre's recent files ask for their names).
     * Then the test's windows are taken down, which Robolectric keeps: a view that the app still changes from
     * another thread (the student navigation adds its hotline button 300 ms after a tab shows) would be laid out
     * while the next test is set up and has no Application yet, and the layout listeners that read the visible
     * frame (Login's, SoftKeyboardUtil's) would then throw.
     */
    public static void settle() throws InterruptedException {
        okhttp3.OkHttpClient client = DataService.getService().getHttpClient();
        long end = System.currentTimeMillis() + 10_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (client != null && client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() > 0
                && System.currentTimeMillis() < end);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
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

    /** The page the first WebView of the view tree was asked to load, fetched from the backend (which must answer 200). */
    public static String pageIn(View view) throws IOException {
        String url = shadowOf(findType(view, WebView.class)).getLastLoadedUrl();
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(url, 200, response.code());
            return response.body().string();
        }
    }

    /** The first view of the tree of the type, or null. */
    public static <T extends View> T findType(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The latest broadcast the app sent with the action, or null. */
    public static Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    /** Whether the view tree shows the text. */
    public static boolean shows(View view, String text) {
        return findText(view, text::contentEquals) != null;
    }

    /** The first text view of the tree whose text passes the test, or null. */
    public static TextView findText(View view, Predicate<CharSequence> test) {
        if (view instanceof TextView && test.test(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
