package com.briretix.student.lib;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import com.briretix.student.lib.activity.Login;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @Test
    public void explore() throws Exception {
        TestBackend.ensureRunning();
        System.out.println("APP: " + org.robolectric.RuntimeEnvironment.getApplication().getClass());
        ActivityController<Login> c = Robolectric.buildActivity(Login.class).setup();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        System.out.println("NEXT: " + next);
        System.out.println("FINISHING: " + c.get().isFinishing());
    }
}
