/*
 * Robolectric tests that log a user in through AppDriver, build the study-centre,
 * fragmentContainer and resource-centre activities from Intents, and then assert on the views in
 * each window and on the activities the app asks to start. Lists arrive from the backend and
 * through delayed main-looper messages, so every check goes through the local waitFor. That helper
 * moves the paused main looper's clock forward and polls for up to 20 s. Started activities are
 * read from the application's shadow queue by next, which drains and discards intents of other
 * types. Tests therefore clear that queue before an action whenever an earlier start could be
 * taken for the result.
 */
package com.briretix.student.lib;

import static com.briretix.student.lib.AppDriver.follow;
import static com.briretix.student.lib.AppDriver.logIn;
import static com.briretix.student.lib.AppDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.ResourceCenterActivity;
import com.briretix.student.lib.activity.StudyCenterActivity;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.activity.p403player_n;
import com.briretix.student.lib.activity.upimeActivity;
import com.briretix.student.lib.fragment.LessFragmentNew;
import com.briretix.student.lib.fragment.LiveAndRecordFragment;
import com.briretix.student.lib.fragment.ZyFragmentNew;
import com.briretix.student.lib.fragment.tutorFragment;
import com.briretix.student.lib.util.UpimeUtils;
import com.briretix.student.lib.view.InvalidDialog;
import com.briretix.student.lib.view.SlidingMenu;
import com.briretix.student.lib.view.StickyScrollView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.briretix.Globals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The student's study centre (live classes, replays, micro-lessons, recent files, favourites, calendar) and the
 * teacher's whiteboard resource centre, driven through the app's screens against the replacement backend.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonsAndFilesJobsTest {

    /**
     * JUnit runs this after each test, so AppDriver.settle runs between every pair of tests.
     */
    @After
    public void settle() throws InterruptedException {
        AppDriver.settle();
    }

    // ---- L1 live classes ----

    @Test
    @Config(qualifiers = "h800dp") // room for the rows of both classes
    public void liveClassListShowsTheTimetableAndJoinsAnOldProtocolClassInItsWebPage() throws Exception {
        // Class label 0 is used here, and label 2 on the same key in the replay tests. Those tests
        // wait for different titles.
        Activity live = studyCenterPage("student1", StudyCenterActivity.FRAGMENT_MY_LIVECLASS, 0);
        waitFor("the live classes", () -> shows(root(live), "书法：临帖（旧版课堂）") && shows(root(live), "语文：古诗朗读"));
        // waitFor returns as soon as both titles show. This extra idle lets pending layout finish
        // before the row's sizes are read.
        shadowOf(Looper.getMainLooper()).idle();
        // This climbs from the title to its CardView so that the enter label of that same row is
        // measured, not one from the other class.
        TextView enter = ancestor(find(root(live), "语文：古诗朗读"), CardView.class).findViewById(R.id.into_liveclass_tv);
        View lines = (View) enter.getParent();
        // The label's bottom plus the bottom padding must fit in the parent's height. For example,
        // with a height of 120 and padding of 8, the bottom may be at most 112.
        assertTrue("the row's last line is cut off", enter.getBottom() + lines.getPaddingBottom() <= lines.getHeight());

        // click idles the main looper, so the toast for a class that has not started is already
        // posted when it is read.
        click(live, "语文：古诗朗读");
        assertEquals("课堂还未开始", ShadowToast.getTextOfLatestToast());
        click(live, "书法：临帖（旧版课堂）");

        // next skips any other activity started on the way and returns the first upimeActivity
        // intent.
        Intent board = next(upimeActivity.class);
        String url = board.getStringExtra(upimeActivity.EXTRA_URL);
        assertTrue(url, url.contains("appType=liveclassroom"));
        // The URL must carry the same encoded token that AppLike holds after login.
        assertTrue(url, url.contains("&token=" + AppLike.getAppLike().getEncodeToken()));
        assertTrue(url, url.contains("\"myid\":8"));
        assertTrue(board.getBooleanExtra(upimeActivity.EXTRA_IS_NATIVE_TOOL, false));
        // Building the activity from the captured intent checks that the page can start from
        // exactly what the list sent, and that close then finishes it.
        upimeActivity page = Robolectric.buildActivity(upimeActivity.class, board).setup().get();
        page.close();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aClassThatHasEndedOpensNothing() throws Exception {
        Main main = follow(logIn("student1", "123456").get(), Main.class).get();
        Application app = RuntimeEnvironment.getApplication();
        // This drops the starts queued by login and Main, so the null check below sees only what
        // startUpimeById caused.
        shadowOf(app).clearNextStartedActivities();

        UpimeUtils.startUpimeById(main, 4);

        // The latest dialog must exist and no longer be showing, meaning the loading dialog came
        // up and was closed after the lookup for id 4.
        waitFor("the loading dialog to close", () -> ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        // An ended class starts no activity and leaves no current board set in AppLike.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(AppLike.getAppLike().getCurrentUpimeBoard());
    }

    // ---- L2 replays ----

    @Test
    public void replayPlaysTheRecordingAndCountsAsWatched() throws Exception {
        Activity replays = studyCenterPage("student2", StudyCenterActivity.FRAGMENT_MY_LIVECLASS, 2);
        waitFor("the replays", () -> shows(root(replays), "数学：认识钟表"));

        click(replays, "数学：认识钟表");

        Intent player = next(p403player_n.class);
        assertEquals("f_video_poem", player.getStringExtra(p403player_n.P403_COMMON_FILE_ID));
        // A fresh recent-files page is built after playing, so the replay's file must come back
        // from the backend's list.
        Activity recent = fragmentContainer("recent_browse");
        waitFor("the replay among the recent files", () -> shows(root(recent), "古诗朗读示范"));
    }

    @Test
    public void replayOlderThanTheOrganisationKeepsRecordingsIsRefused() throws Exception {
        Activity replays = studyCenterPage("student9", StudyCenterActivity.FRAGMENT_MY_LIVECLASS, 2); // a school keeping 30 days
        waitFor("the replays", () -> shows(root(replays), "数学：九月复习课"));
        // Starts from the earlier screens are cleared, so the null check below sees only the click
        // on the expired replay.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        click(replays, "数学：九月复习课");

        // click has already idled the looper, so the dialog is shown by the time it is read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InvalidDialog && dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Another replay on the same page still plays, so the refusal applies to one row and does
        // not block the whole list.
        click(replays, "数学：认识钟表");
        assertEquals("f_video_poem", next(p403player_n.class).getStringExtra(p403player_n.P403_COMMON_FILE_ID));
    }

    @Test
    public void replayStarMakesItAFavourite() throws Exception {
        Activity replays = studyCenterPage("student2", StudyCenterActivity.FRAGMENT_MY_LIVECLASS, 2);
        waitFor("the replays", () -> shows(root(replays), "数学：九月复习课"));
        star(replays, "数学：九月复习课").performClick();

        // The star is looked up again on each poll rather than held, so the image checked is the
        // one in the list as it is now. The check passes once its drawable comes from
        // collection_yellow.
        waitFor("the star to light up", () -> shadowOf(star(replays, "数学：九月复习课").getDrawable()).getCreatedFromResId()
                == R.drawable.collection_yellow);
        Activity favourites = fragmentContainer("my_collection");
        waitFor("the replay among the favourites", () -> shows(root(favourites), "两位数加法微课"));
    }

    // ---- L3 whiteboard resource centre ----

    @Test
    public void resourceCentreOpensTheTeachersGroupFolderAndItsFiles() throws Exception {
        follow(logIn("teacher1", "123456").get(), Main.class);
        // showResourceCenter is called directly. next then takes the ResourceCenterActivity intent
        // that it queued.
        Globals.INSTANCE.getResourceProvider().showResourceCenter(); // what the board's 资源 button calls
        Activity centre = Robolectric.buildActivity(ResourceCenterActivity.class, next(ResourceCenterActivity.class)).setup().get();
        // The tab's text is read from resources, so the click follows whatever teach_file holds.
        String teaching = centre.getString(R.string.teach_file);

        click(centre, teaching);
        waitFor("the teacher's groups", () -> shows(root(centre), "数学教研组"));
        click(centre, "数学教研组");

        waitFor("the group's files", () -> shows(root(centre), "认识钟表.pdf") && shows(root(centre), "单元测试卷"));
    }

    // ---- L4 micro-lessons ----

    @Test
    public void courseListPlaysAMicroLessonThatThePlayerCloses() throws Exception {
        Activity courses = studyCenterPage("student1", StudyCenterActivity.FRAGMENT_MY_LESSON, 0);
        // The study centre's page hosts its fragment under the tag "studyCenter" in the platform
        // FragmentManager.
        LessFragmentNew list = (LessFragmentNew) courses.getFragmentManager().findFragmentByTag("studyCenter");

        // The bridge receives its arguments as a JSON array string. The test puts the file id
        // second and expects it back in the player's intent.
        list.upimeBridge_player("[5,\"f_wk_add\"]");

        Intent started = next(p403player_n.class);
        assertEquals("f_wk_add", started.getStringExtra(p403player_n.P403_COMMON_FILE_ID));
        p403player_n player = Robolectric.buildActivity(p403player_n.class, started).setup().get();
        // The player's info string must begin with the logged-in user name followed by "@".
        assertTrue(player.getInfo().startsWith("student1@"));
        player.playerClose("");
        assertTrue(player.isFinishing());
    }

    // ---- R1 study centre, R2 favourites, R3 recent ----

    @Test
    public void studyCentreShowsRecentFilesAndFavouritesAndOpensOne() throws Exception {
        Main main = follow(logIn("student1", "123456").get(), Main.class).get();
        waitFor("the recent files", () -> shows(root(main), "古诗朗读示范"));

        main.findViewById(R.id.tv_mycollection).performClick();
        waitFor("the favourites", () -> shows(root(main), "两位数加法微课"));
        // tap sends real down and up touch events to the sliding row instead of calling
        // performClick.
        tap(main, "两位数加法微课");

        Intent player = next(p403player_n.class);
        assertEquals("f_wk_add", player.getStringExtra(p403player_n.P403_COMMON_FILE_ID));
        // The intent must carry the favourite's folder id as well as its file id.
        assertEquals("dT1", player.getStringExtra(p403player_n.P403_COMMON_FILE_DIRID));
    }

    @Test
    @Config(qualifiers = "h280dp") // a short screen, so that the study centre scrolls
    public void aDragStartedOnThePinnedMenuScrollsTheStudyCentreWithTheFinger() throws Exception {
        Main main = follow(logIn("student1", "123456").get(), Main.class).get();
        waitFor("the recent files", () -> shows(root(main), "古诗朗读示范"));
        StickyScrollView scroll = main.findViewById(R.id.nestedscrollview);
        scroll.scrollTo(0, 60); // the menu (48 px down) is pinned at the top
        // All events share one downTime t, and each later event's time is later, so the scroll
        // view reads them as one gesture.
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 70, 0));
        int lastStep = 0;
        // The finger goes down at y 70 and then moves to 50, 40, 30 and 20. Only the last step is
        // kept, because the first move may be used up starting the drag; after that, each move is
        // 10 px.
        for (int i = 0; i < 4; i++) {
            int before = scroll.getScrollY();
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * (i + 1), MotionEvent.ACTION_MOVE, 100, 50 - 10 * i, 0));
            lastStep = scroll.getScrollY() - before;
        }
        // CANCEL ends the gesture without an UP, so no fling adds scrolling after the last
        // measured step.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_CANCEL, 100, 20, 0));

        assertEquals("once the drag runs, each 10 px of the finger scrolls 10 px", 10, lastStep);
    }

    @Test
    public void favouritesChosenBeforeTheRecentFilesArriveLeaveEachListItsOwnNames() throws Exception {
        Main main = follow(logIn("student1", "123456").get(), Main.class).get();
        // The study centre's views are inflated after Main starts, so the menu may not exist yet.
        waitFor("the study centre", () -> main.findViewById(R.id.tv_mycollection) != null);
        main.findViewById(R.id.tv_mycollection).performClick();
        // Searching inside rc_my_collection, not the whole window, ties each name to its own list.
        waitFor("the favourites", () -> shows(main.findViewById(R.id.rc_my_collection), "两位数加法微课"));

        main.findViewById(R.id.tv_recentbrowse).performClick();

        // After switching back, the recent list must show its own file name, not a name left from
        // the favourites.
        waitFor("the recent files", () -> shows(main.findViewById(R.id.rc_recentwatch), "古诗朗读示范"));
    }

    @Test
    public void removingAFavouriteInTheStudyCentreRemovesItForGood() throws Exception {
        Main main = follow(logIn("student2", "123456").get(), Main.class).get();
        waitFor("the study centre", () -> main.findViewById(R.id.tv_mycollection) != null);
        main.findViewById(R.id.tv_mycollection).performClick();
        waitFor("the favourites", () -> shows(root(main), "认识钟表.pdf"));

        // rl_menu inside the title's SlidingMenu row is the row's own remove action.
        View row = ancestor(find(root(main), "认识钟表.pdf"), SlidingMenu.class);
        row.findViewById(R.id.rl_menu).performClick();

        waitFor("the favourite to go", () -> !shows(root(main), "认识钟表.pdf"));
        Activity favourites = fragmentContainer("my_collection");
        // Another favourite is awaited first, so the fresh page has loaded before the removed one
        // is checked for absence.
        waitFor("the favourites page", () -> shows(root(favourites), "古诗朗读示范"));
        assertFalse(shows(root(favourites), "认识钟表.pdf"));
    }

    @Test
    public void anInvalidFavouriteShowsTheInvalidDialogInsteadOfPlaying() throws Exception {
        follow(logIn("student2", "123456").get(), Main.class);
        Activity favourites = fragmentContainer("my_collection");
        waitFor("the favourites", () -> shows(root(favourites), "古诗朗读示范"));
        // Starts from login and opening the page are cleared, so the null check below sees only
        // what the tap caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        tap(favourites, "古诗朗读示范");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InvalidDialog && dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void recentFilesPageOpensAFileWithItsFolder() throws Exception {
        follow(logIn("student1", "123456").get(), Main.class);
        Activity recent = fragmentContainer("recent_browse");
        waitFor("the recent files", () -> shows(root(recent), "古诗朗读示范"));

        click(recent, "古诗朗读示范");

        Intent player = next(p403player_n.class);
        assertEquals("f_video_poem", player.getStringExtra(p403player_n.P403_COMMON_FILE_ID));
    }

    // ---- D1 calendar, and the study centre's pages ----

    @Test
    public void calendarFromTheLiveClassesShowsTodaysClasses() throws Exception {
        Activity live = studyCenterPage("student1", StudyCenterActivity.FRAGMENT_MY_LIVECLASS, 0);
        live.findViewById(R.id.live_calendar).performClick();

        // The calendar button starts a fragmentContainer whose "fragment_content" key selects the
        // schedule.
        Intent calendar = next(fragmentContainer.class);
        assertEquals("my_schedule", calendar.getStringExtra("fragment_content"));
        Activity schedule = Robolectric.buildActivity(fragmentContainer.class, calendar).setup().get();
        waitFor("today's classes with their teacher", () -> shows(root(schedule), "书法：临帖（旧版课堂）")
                && shows(root(schedule), "王老师"));
        View row = find(root(schedule), "书法：临帖（旧版课堂）");
        // This climbs from the title until a parent holds a tv_wait view, which is that class's
        // button. If no parent holds one, the climb ends in an exception.
        while (row.findViewById(R.id.tv_wait) == null) {
            row = (View) row.getParent();
        }

        row.findViewById(R.id.tv_wait).performClick();

        Intent liveList = next(StudyCenterActivity.class);
        assertEquals(StudyCenterActivity.FRAGMENT_MY_LIVECLASS, liveList.getStringExtra(StudyCenterActivity.EXTRA_CONTENT));
        // The schedule opens the live-class list with class label 1.
        assertEquals(1, liveList.getIntExtra(StudyCenterActivity.EXTRA_CLASS_LABEL, -1));
    }

    @Test
    public void studyCentreMenuOpensEachPageByItsKey() throws Exception {
        Main main = follow(logIn("student1", "123456").get(), Main.class).get();
        waitFor("the study centre", () -> main.findViewById(R.id.nb_nowclass_menu) != null);
        // The two arrays run in parallel, so menu[i] must open a page hosting pages[i].
        int[] menu = {R.id.nb_less_menu, R.id.nb_nowclass_menu, R.id.nb_tutor_menu, R.id.nb_homework_menu};
        Class<?>[] pages = {LessFragmentNew.class, LiveAndRecordFragment.class, tutorFragment.class, ZyFragmentNew.class};
        for (int i = 0; i < menu.length; i++) {
            // Menu entries this user's study centre hides are skipped, so only the shown ones are
            // checked.
            if (!main.findViewById(menu[i]).isShown()) {
                continue;
            }
            // The queue is cleared on each round, so next returns this click's start and not an
            // earlier one.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            main.findViewById(menu[i]).performClick();
            StudyCenterActivity page = Robolectric.buildActivity(StudyCenterActivity.class, next(StudyCenterActivity.class))
                    .setup().get();
            assertEquals(pages[i], page.getFragmentManager().findFragmentByTag("studyCenter").getClass());
        }
    }

    // ---- helpers ----

    /** AppDriver.waitFor, but the main looper's clock moves on too: the study centre loads its lists after a delay. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, while each round also moves the looper's clock by 100
        // ms. A list posted with a 500 ms delay therefore appears after about five rounds.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            // Delayed messages on the paused main looper run only when its clock is moved, so a
            // plain wait would never see them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            // The 50 ms of real sleep lets work on other threads move on between rounds.
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Logs in and opens one page of the study centre as its menu does. */
    private static Activity studyCenterPage(String user, String key, int label) throws Exception {
        follow(logIn(user, "123456").get(), Main.class);
        return page(key, label);
    }

    private static Activity page(String key, int label) {
        // The intent is built the way the menu builds it: the page key plus the class label.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyCenterActivity.class)
                .putExtra(StudyCenterActivity.EXTRA_CONTENT, key).putExtra(StudyCenterActivity.EXTRA_CLASS_LABEL, label);
        return Robolectric.buildActivity(StudyCenterActivity.class, intent).setup().get();
    }

    private static Activity fragmentContainer(String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), fragmentContainer.class).putExtra("fragment_content", key);
        return Robolectric.buildActivity(fragmentContainer.class, intent).setup().get();
    }

    private static View root(Activity activity) {
        // Searches start from the decor view, so toolbars and tab bars outside the content view
        // are found too.
        return activity.getWindow().getDecorView();
    }

    /** The next started activity of the type, skipping others. */
    private static Intent next(Class<? extends Activity> type) throws InterruptedException {
        // A one-element array carries the match out of the lambda, which cannot assign a local
        // variable.
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> {
            Intent i;
            // Each non-matching intent taken here is gone from the queue for later calls.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // waitFor throws on timeout, so a null is never returned.
        return found[0];
    }

    private static TextView find(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches too.
        // Hidden views are skipped.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // The search is depth-first in child order, and the first shown match wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View ancestor(View view, Class<?> type) {
        while (view != null && !type.isInstance(view)) {
            view = (View) view.getParent();
        }
        // This fails when the search began at null, for example when find matched nothing.
        assertNotNull(view);
        return view;
    }

    /** The favourite star of the replay row that shows the title. */
    private static ImageView star(Activity activity, String title) {
        View row = find(root(activity), title);
        // This is the same climb as for tv_wait, stopping at the first parent that holds
        // image_collection.
        while (row.findViewById(R.id.image_collection) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.image_collection);
    }

    /** Clicks the nearest clickable view around the shown text, as a tap on a row or tab would. */
    private static void click(Activity activity, String text) {
        View view = find(root(activity), text);
        assertNotNull("no view shows " + text, view);
        // The climb stops at the first view with a click listener, such as a row or a tab around
        // the label.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // The looper is idled so that toasts, dialogs and starts posted by the click are in place
        // when the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap (down, up) on the sliding row that shows the text. */
    private static void tap(Activity activity, String text) {
        View row = ancestor(find(root(activity), text), SlidingMenu.class);
        long t = SystemClock.uptimeMillis();
        // The coordinates are 5,5 inside the row. Down and up are 50 ms apart, well below the
        // long-press timeout.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
