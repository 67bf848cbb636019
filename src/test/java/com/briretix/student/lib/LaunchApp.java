/*
 * Boots the app under Robolectric from its manifest launcher and records what the user would see
 * first. `launch` builds the launcher activity. If that activity finishes at once, `launch`
 * follows the activity it started as the consent screen, taps agree and follows on to `Login`.
 * `show` dumps each screen as an indented view tree through the recursive `print`, then draws it
 * to a PNG.
 */
package com.briretix.student.lib;

import static com.briretix.student.lib.AppDriver.follow;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briretix.student.lib.activity.Login;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (not part of the test run; README: mvn -q test -Dtest=LaunchApp): starts the replacement
 * backend, lets Robolectric create the app's own Application, starts the launcher activity that the manifest
 * names, and prints each screen's views and writes it as a PNG to target/screens: the privacy consent, then,
 * once it is accepted, Login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        TestBackend.ensureRunning();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // `setup()` drives the activity through create, start and resume and makes it visible, so
        // any redirect it does in those steps has already happened.
        Activity first = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        Activity screen = first;
        // A launcher that finishes during setup has handed over to another screen; the consent
        // branch assumes that screen is the privacy consent.
        if (first.isFinishing()) {
            // `peekNextStartedActivity` reads the queued intent without removing it from the
            // shadow's queue.
            Activity consent = follow(first, activityClass(shadowOf(first).peekNextStartedActivity())).get();
            show(consent, "1-consent");
            consent.findViewById(R.id.tv_agree).performClick();
            screen = follow(consent, Login.class).get();
        }
        // When the launcher did not finish, `screen` is still the launcher itself, saved under the
        // login name.
        show(screen, "2-login");
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // A null component gives a NullPointerException, and a class that is not an `Activity`
        // gives a `ClassCastException` from `asSubclass`.
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    private static void show(Activity activity, String name) throws Exception {
        // The condition is always true, so the wait ends on its first check.
        AppDriver.waitFor("layout", () -> true);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        print(root, "  ");
        // The bitmap takes the decor view's laid-out size; with the class qualifiers
        // w360dp-h640dp-xhdpi (scale 2) that is at most 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the JVM's working directory.
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality value of 100 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // Views that are INVISIBLE or GONE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id carry `View.NO_ID` (-1), so only positive ids are looked up by
        // resource name.
        String id = view.getId() > 0 ? "#" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0
                ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        // Each level adds two spaces, so a `TextView` with id `title` inside the decor's first
        // child prints four spaces deeper than the decor view.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
