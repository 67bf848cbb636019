/*
 * Covers the two ways the app enters the live-class module. Starting a class by id must open
 * `upimefActivity` with the user's token, the configured server host and a query naming
 * `meetingId`. The board built from that intent must then register as AppLike's current board.
 * Launching a mini lesson must be refused while its draft folder is missing, and accepted once the
 * folder exists, opening `MiniLessonActivity` on that path.
 */
package com.briretix.student.lib;

import static com.briretix.student.lib.AppDriver.follow;
import static com.briretix.student.lib.AppDriver.logIn;
import static com.briretix.student.lib.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.briretix.plasoliveclassandroidsdk.MiniLessonActivity;
import com.briretix.plasoliveclassandroidsdk.upimefActivity;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.util.UpimeUtils;
import com.briretix.util.BriretixProp;

import cn.briretix.upime.MiniLessonConfig;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The live-class module, as the app joins it: a class launched by id, and a mini lesson. */
@RunWith(RobolectricTestRunner.class)
public class LiveClassTest {

    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    public void settle() throws InterruptedException {
        AppDriver.settle();
    }

    @Test
    public void liveClassStartedByIdOpensTheBoardForTheUser() throws Exception {
        Main main = follow(logIn("student1", "123456").get(), Main.class).get();
        Application app = RuntimeEnvironment.getApplication();
        // Clears the intents left over from logging in, so the poll below only sees intents
        // started from here on.
        shadowOf(app).clearNextStartedActivities();

        UpimeUtils.startUpimeById(main, 6);

        // A one-element array, because the lambda may only capture effectively final locals; the
        // condition stores the intent it matched here.
        Intent[] started = new Intent[1];
        waitFor("the live-class screen", () -> {
            // Each check pops the next queued intent, so any intent that is not for
            // `upimefActivity` is consumed and dropped while waiting.
            started[0] = shadowOf(app).getNextStartedActivity();
            return started[0] != null && upimefActivity.class.getName().equals(started[0].getComponent().getClassName());
        });
        assertEquals(AppLike.getAppLike().getToken(), started[0].getStringExtra("token"));
        assertEquals(BriretixProp.getRealoem_server(), started[0].getStringExtra("host"));
        // Only checks that `meetingId` appears somewhere in the query string, not its value.
        assertTrue(started[0].getStringExtra("query").contains("meetingId"));

        // Grants these before the board is built, so the activity finds them already granted when
        // it starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        upimefActivity board = Robolectric.buildActivity(upimefActivity.class, started[0]).setup().get();
        // The board registers itself with AppLike after setup rather than at once, hence the wait.
        // `assertSame` then demands that exact instance.
        waitFor("the board to be ready", () -> AppLike.getAppLike().getCurrentUpimeBoard() != null);
        assertSame(board, AppLike.getAppLike().getCurrentUpimeBoard());
    }

    @Test
    public void miniLessonOpensItsRecorderOnTheDraft() throws Exception {
        // The backend is needed here because this test does not log in.
        TestBackend.ensureRunning();
        Application app = RuntimeEnvironment.getApplication();
        MiniLessonConfig config = new MiniLessonConfig();
        config.draftPath = new File(app.getFilesDir(), "draft").getPath();
        config.topic = "认识钟表";
        // The draft folder does not exist yet, so this first call shows `launchMiniLesson`
        // refusing a missing path and starting nothing.
        assertFalse(AppLike.getAppLike().getStyleUpime().launchMiniLesson(config, null));
        new File(config.draftPath).mkdirs();

        assertTrue(AppLike.getAppLike().getStyleUpime().launchMiniLesson(config, null));

        // `getNextStartedActivity` pops the oldest queued intent, which is expected to be the one
        // the successful launch started.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MiniLessonActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(config.draftPath, started.getStringExtra("extra_save_path"));
        MiniLessonActivity lesson = Robolectric.buildActivity(MiniLessonActivity.class, started).setup().get();
        // A lesson that accepted its intent stays open after setup rather than finishing.
        assertFalse(lesson.isFinishing());
    }
}
