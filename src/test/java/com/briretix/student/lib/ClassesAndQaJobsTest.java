/*
 * Runs the class, group and Q&A flows through the real screens against the backend. Each test logs
 * in with AppDriver.logIn, follows Login into Main, then opens screens in fragmentContainer by
 * intent extras that name a fragment, taps views, and polls with waitFor until the backend's
 * answers show up in view trees, adapters, toasts, dialogs or DataService's lists. Setup steps
 * such as making a class or joining one call DataService directly and catch its broadcasts, so
 * they skip the UI. openNext builds whatever activity the app started last, which chains one
 * screen to the next. After each test, settle lets pending requests end and takes the windows
 * down.
 */
package com.briretix.student.lib;

import static com.briretix.student.lib.AppDriver.follow;
import static com.briretix.student.lib.AppDriver.lastBroadcast;
import static com.briretix.student.lib.AppDriver.logIn;
import static com.briretix.student.lib.AppDriver.shows;
import static com.briretix.student.lib.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briretix.plasoliveclassandroidsdk.upimefActivity;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.p403player_n;
import com.briretix.student.lib.activity.p403recorder_n;
import com.briretix.student.lib.adapter.askClassAdapter;
import com.briretix.student.lib.adapter.qaListAdapterNew;
import com.briretix.student.lib.adapter.MyClassAdapterT;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.fragment.CreateGroupNameFragment;
import com.briretix.student.lib.model.QAListEntity;
import com.briretix.student.lib.model.Student;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.service.HttpResp;
import com.briretix.student.lib.fragment.TeachingFragment;
import com.briretix.student.lib.fragment.questionFragment;
import com.briretix.student.lib.fragment.tutorFragment;
import com.briretix.student.lib.fragment.joinGroupFragment;
import com.briretix.student.lib.fragment.myClassFragment;
import com.briretix.student.lib.fragment.navigationT;
import com.briretix.student.lib.util.AppUtil;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/** Classes and groups (C1 to C6) and Q&A (Q1 to Q5), as a student or a teacher runs them in the app. */
@RunWith(RobolectricTestRunner.class)
public class ClassesAndQaJobsTest {

    /**
     * Runs after every test, so requests still in flight finish while the app still exists and the
     * windows don't leak into the next test.
     */
    @After
    public void settle() throws InterruptedException {
        AppDriver.settle();
    }

    @Test
    public void studentSeesClassesAndJoinsOneByCode() throws Exception {
        // follow waits until Login has started Main, so the login answer is handled before any
        // other screen opens.
        follow(logIn("student2", "123456").get(), Main.class);
        // The fragment_content_class extra names the fragment class the container shows;
        // no_title_bar hides its title bar.
        Activity classes = open(new Intent().putExtra("fragment_content_class", myClassFragment.class)
                .putExtra("no_title_bar", true));
        // The class list arrives from the backend asynchronously, so the test polls the decor view
        // for the class name instead of checking once.
        waitFor("the student's classes", () -> shows(root(classes), "一年级一班"));

        classes.findViewById(R.id.add).performClick();
        // Tapping add starts the join screen, and openNext builds it from the intent that was
        // started.
        Activity join = openNext();
        ((EditText) join.findViewById(R.id.group_code)).setText("xq5fbkef");
        // The expected text is built from the same string resource with the teacher and class
        // name, so the check follows the resource's wording.
        String found = join.getString(R.string.group_code_succ, "王老师", "一年级兴趣班");
        waitFor("the class of the code", () -> shows(root(join), found));
        join.findViewById(R.id.ok).performClick();

        // The join screen finishing is what tells the test that the join was accepted.
        waitFor("the join screen to close", join::isFinishing);
        // A new container is built, so the class list is loaded again from the server.
        Activity again = open(new Intent().putExtra("fragment_content_class", myClassFragment.class));
        waitFor("the joined class in the list", () -> shows(root(again), "一年级兴趣班"));
    }

    @Test
    public void aStudentWithoutClassesSeesTheFirstClassJoinedWhenTheListComesBack() throws Exception {
        // The nanoTime suffix gives each run its own class name, because the backend refuses a
        // second class with the same name (see the duplicate-name test below).
        String name = "首个班" + System.nanoTime() % 100000;
        follow(logIn("teacher1", "123456").get(), Main.class);
        String code = createGroup(name, 5, 100);
        // Logging in again as student4 replaces the token that later DataService requests use, so
        // the class was created by teacher1 but is joined by student4.
        follow(logIn("student4", "123456").get(), Main.class);
        // The controller is kept, and not only the activity, so that pause and resume can be
        // driven on it later.
        ActivityController<fragmentContainer> classes = Robolectric.buildActivity(fragmentContainer.class,
                new Intent(RuntimeEnvironment.getApplication(), fragmentContainer.class)
                        .putExtra("fragment_content_class", myClassFragment.class).putExtra("no_title_bar", true)).setup();
        View state = classes.get().findViewById(R.id.sl_error);
        // student4 starts with no classes, so the sl_error state view must show the
        // join_class_null message.
        waitFor("the no-class message", () -> shows(state, classes.get().getString(R.string.join_class_null)));

        join(code);
        // Pausing and resuming the container is the trigger this test expects to make the list
        // load again after the join.
        classes.pause().resume();

        waitFor("the joined class", () -> shows(root(classes.get()), name));
        // Once a class is listed, the empty-state view must no longer be shown.
        assertTrue(!state.isShown());
    }

    @Test
    public void joinCodeOfAnotherSchoolOrAnEndedClassTellsWhy() throws Exception {
        follow(logIn("student2", "123456").get(), Main.class);
        Activity join = open(new Intent().putExtra("fragment_content_class", joinGroupFragment.class));
        EditText code = join.findViewById(R.id.group_code);
        TextView message = join.findViewById(R.id.invalid);

        // Typing a code is enough to make the screen check it with the backend; the invalid view
        // then shows the reason, and the test polls it.
        code.setText("SYCYYBMN");
        waitFor("the other-school message", () -> join.getString(R.string.other_school_code).contentEquals(message.getText()));
        code.setText("HJTGBJKW");
        waitFor("the ended-class message", () -> join.getString(R.string.class_not_support).contentEquals(message.getText()));
        // With an unusable code in the field, tapping ok must leave the join screen open.
        join.findViewById(R.id.ok).performClick();
        assertTrue(!join.isFinishing());
    }

    @Test
    public void teacherOpensARosterWritesARemarkAndInvitesWithTheClassCode() throws Exception {
        follow(logIn("teacher1", "123456").get(), Main.class);
        // The string extra "my_class" selects the teacher's class list, whereas the student's list
        // is selected by a fragment class.
        Activity classes = open(new Intent().putExtra("fragment_content", "my_class"));
        RecyclerView list = classes.findViewById(R.id.recycler);
        waitFor("the teacher's classes", () -> shows(root(classes), "一年级一班"));

        // rowShowing lays out the RecyclerView so its rows exist as children that can be tapped.
        View row = rowShowing(list, "一年级一班");
        row.performClick();
        Activity roster = openNext();
        GridView grid = roster.findViewById(R.id.gv_student);
        // The roster is loaded asynchronously; at least two students are expected in this class.
        waitFor("the roster", () -> grid.getAdapter().getCount() >= 2);
        int zhang = position(grid, "张华");
        // performItemClick is given no view and uses the position as the id; it opens the
        // student's info screen.
        grid.performItemClick(null, zhang, zhang);
        Activity info = openNext();
        assertTrue(shows(root(info), "student2"));
        TextView remark = info.findViewById(R.id.bz);
        String note = "按时交作业" + System.nanoTime() % 1000;
        remark.setText(note);
        // The focus listener is called directly with hasFocus false, as if the field had lost
        // focus, which is when this screen saves the remark.
        remark.getOnFocusChangeListener().onFocusChange(remark, false);

        // Each poll builds a new roster screen for group 11 and reads the remark from its freshly
        // loaded data, so the check sees what the server stores and not a local copy.
        waitFor("the remark on the server", () -> {
            Activity again = open(new Intent().putExtra("fragment_content", "student_list").putExtra("group_id", 11));
            GridView seen = again.findViewById(R.id.gv_student);
            try {
                waitFor("the roster again", () -> seen.getAdapter().getCount() >= 2);
            } catch (InterruptedException e) {
                // BooleanSupplier cannot throw checked exceptions, so the inner wait's
                // interruption is rethrown as an assertion error.
                throw new AssertionError(e);
            }
            return note.equals(((Student) seen.getAdapter().getItem(position(seen, "张华"))).getBz());
        });

        row.findViewById(R.id.more_image).performClick();
        // The invite row's label is invite_student formatted with the app's name, and choose
        // matches the row text exactly.
        choose(ShadowDialog.getLatestDialog(),
                classes.getString(R.string.invite_student, AppUtil.getAppName(classes, classes.getPackageName())));
        Activity invite = openNext();
        waitFor("the invite code", () -> shows(root(invite), "YNYBSXKM"));
    }

    @Test
    public void teacherRemovesAStudentAndResetsAPassword() throws Exception {
        String name = "移除班" + System.nanoTime() % 100000;
        follow(logIn("teacher1", "123456").get(), Main.class);
        // teacher1 makes a new class, student2 joins it, and teacher1 logs in again; each logIn
        // switches the token that DataService uses.
        String code = createGroup(name, 5, 100);
        follow(logIn("student2", "123456").get(), Main.class);
        join(code);
        follow(logIn("teacher1", "123456").get(), Main.class);
        Activity classes = open(new Intent().putExtra("fragment_content", "my_class"));
        MyClassAdapterT classList = (MyClassAdapterT) ((RecyclerView) classes.findViewById(R.id.recycler)).getAdapter();
        // Waiting for a student count of 1 shows that the server has counted the join before the
        // roster is opened.
        waitFor("the class with its student", () -> classList.getData().stream()
                .anyMatch(g -> name.equals(g.getGroupName()) && g.getSCount() == 1));
        TeacherGroupEntity group = classList.getData().stream().filter(g -> name.equals(g.getGroupName())).findFirst().get();
        // The roster is opened directly with the class's id, name and creator id taken from the
        // adapter's entity.
        Activity roster = open(new Intent().putExtra("fragment_content", "student_list").putExtra("group_id", group.getId())
                .putExtra("group_name", name).putExtra("group_createrId", group.getCreaterId()));
        GridView grid = roster.findViewById(R.id.gv_student);
        waitFor("the student in the roster", () -> grid.getAdapter().getCount() == 1);

        // The long-click listener is called directly for position 0, the only student, with no
        // view; it opens a dialog of actions.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        choose(ShadowDialog.getLatestDialog(), roster.getString(R.string.group_resetpwd_student));
        Activity reset = openNext();
        assertTrue(shows(root(reset), "student2"));
        reset.findViewById(R.id.bt_reset).performClick();
        // The reset screen finishes once the reset is answered, and only then is its toast
        // checked.
        waitFor("the reset to be done", reset::isFinishing);
        assertTrue(shows(ShadowToast.getLatestToast().getView(), reset.getString(R.string.group_resetpwd_succ)));

        // A second long press gives the same dialog; removing the student must leave the roster
        // empty.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        choose(ShadowDialog.getLatestDialog(), roster.getString(R.string.group_remove_student));
        waitFor("the student to leave the roster", () -> grid.getAdapter().getCount() == 0);
    }

    @Test
    public void teacherCreatesAClassRefusesASecondOfTheSameNameAndDeletesIt() throws Exception {
        follow(logIn("teacher1", "123456").get(), Main.class);
        String name = "新班" + System.nanoTime() % 100000;
        // Round 0 makes the class, and round 1 tries the same name again and must be refused.
        for (int round = 0; round < 2; round++) {
            Activity classes = open(new Intent().putExtra("fragment_content", "my_class"));
            classes.findViewById(R.id.class_add).performClick();
            Activity named = openNext();
            assertEquals(CreateGroupNameFragment.class, fragmentOf(named).getClass());
            ((EditText) named.findViewById(R.id.group_name)).setText(name);
            named.findViewById(R.id.next).performClick();
            Activity dated = openNext();
            if (round == 0) {
                // Round 0 also checks the per-day field: with the field cleared, adding shows the
                // null_tip toast, and the test then enters 5 before adding for real.
                dated.findViewById(R.id.ll_group_question_num).performClick();
                TextView perDay = dated.findViewById(R.id.et_question_per_num);
                perDay.setText("");
                dated.findViewById(R.id.group_add).performClick();
                assertTrue(shows(ShadowToast.getLatestToast().getView(), dated.getString(R.string.null_tip)));
                perDay.setText("5");
            }
            dated.findViewById(R.id.group_add).performClick();
            if (round == 0) {
                // In round 0 the date screen finishes when the class is made, and a new list is
                // opened to find it.
                waitFor("the class to be made", dated::isFinishing);
                Activity after = open(new Intent().putExtra("fragment_content", "my_class"));
                MyClassAdapterT listed = (MyClassAdapterT) ((RecyclerView) after.findViewById(R.id.recycler)).getAdapter();
                waitFor("the new class in the list", () -> listed.getData().stream().anyMatch(g -> name.equals(g.getGroupName())));
            } else {
                // In round 1 the server refuses the name: the group_name_equal toast must show and
                // the screen must stay open.
                String equal = dated.getString(R.string.group_name_equal);
                waitFor("the duplicate-name toast", () -> ShadowToast.getLatestToast() != null
                        && shows(ShadowToast.getLatestToast().getView(), equal));
                assertTrue(!dated.isFinishing());
            }
        }

        Activity classes = open(new Intent().putExtra("fragment_content", "my_class"));
        RecyclerView list = classes.findViewById(R.id.recycler);
        // rowShowing returns the list itself until a row shows the name, so this wait passes only
        // once that row is laid out.
        waitFor("the new class", () -> shows(rowShowing(list, name), name));
        rowShowing(list, name).findViewById(R.id.more_image).performClick();
        choose(ShadowDialog.getLatestDialog(), classes.getString(R.string.delete));
        // Choosing delete opens a confirm dialog, whose ok button sends the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        MyClassAdapterT listed = (MyClassAdapterT) list.getAdapter();
        // Deletion is checked on the adapter's data, polled until no class of that name is left.
        waitFor("the class to be deleted", () -> listed.getData().stream().noneMatch(g -> name.equals(g.getGroupName())));
    }

    @Test
    public void teachingCentrePageLaunchesAClassAndPlaysALesson() throws Exception {
        Main main = follow(logIn("teacher5", "123456").get(), Main.class).get();
        // The nb_student button appears only after the navigation has set it up, so the test waits
        // until it is shown before tapping it.
        waitFor("the teaching tab", () -> main.findViewById(R.id.nb_student) != null && main.findViewById(R.id.nb_student).isShown());
        main.findViewById(R.id.nb_student).performClick();
        // Idling the main looper lets the tab's fragment transaction run before the fragment is
        // looked up by navigationT.TAG_S.
        shadowOf(Looper.getMainLooper()).idle();
        TeachingFragment teaching = (TeachingFragment) main.getFragmentManager().findFragmentByTag(navigationT.TAG_S);
        Application app = RuntimeEnvironment.getApplication();
        // Earlier starts are cleared, so the next started activity can only come from the bridge
        // calls below.
        shadowOf(app).clearNextStartedActivities();

        // Calls the fragment's bridge method directly with 5 and a JSON list of file ids; the
        // player must start at once, carrying that list URL-encoded in the P403_list extra.
        teaching.upimeBridge_player(5, "[{\"fileId\":\"f_qa1_a\"}]");
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(p403player_n.class.getName(), player.getComponent().getClassName());
        assertEquals(URLEncoder.encode("[{\"fileId\":\"f_qa1_a\"}]", "utf-8"), player.getStringExtra("P403_list"));

        teaching.upimeBridge_launch("{\"myid\":9}");
        Intent[] board = new Intent[1];
        // The launch call starts the live-class screen asynchronously, so its intent is polled for
        // and kept in the array for the assertion.
        waitFor("the live-class screen", () -> (board[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(upimefActivity.class.getName(), board[0].getComponent().getClassName());
    }

    @Test
    public void studentAsksAQuestionWithARecording() throws Exception {
        follow(logIn("student1", "123456").get(), Main.class);
        Activity tutor = open(new Intent().putExtra("fragment_content_class", tutorFragment.class));
        tutor.findViewById(R.id.tv_ask).performClick();
        Activity ask = openNext();
        String topic = "三角形面积怎么算" + System.nanoTime() % 1000;
        ((EditText) ask.findViewById(R.id.et_title)).setText(topic);
        ListView classes = ask.findViewById(R.id.lv_class);
        // The ask screen loads the student's classes asynchronously; classPosition is -1 until the
        // class is listed.
        waitFor("the student's classes", () -> classPosition(classes, "一年级一班") >= 0);
        int first = classPosition(classes, "一年级一班");
        classes.performItemClick(null, first, first);
        ask.findViewById(R.id.next).performClick();

        // Going on from the ask screen starts the recorder, which is cast so that recordAndSend
        // can drive it.
        p403recorder_n recorder = (p403recorder_n) openNext();
        recordAndSend(recorder);
        waitFor("the question to be sent", recorder::isFinishing);
        Activity again = open(new Intent().putExtra("fragment_content_class", tutorFragment.class));
        // The question is looked for in a newly opened tutor list, which loads the list from the
        // server again.
        waitFor("the question in the list", () -> position((PullToRefreshListView) again.findViewById(R.id.lv_qa), topic) >= 0);
    }

    @Test
    public void aClassWhoseDailyQuestionsAreUsedUpCannotBeAskedIn() throws Exception {
        String name = "不能提问班" + System.nanoTime() % 100000;
        // A per-day allowance of 0 makes a class in which no question can be asked today.
        Activity ask = askAfterJoiningANewClass(name, 0);
        ListView classes = ask.findViewById(R.id.lv_class);

        int full = classPosition(classes, name);
        classes.performItemClick(null, full, full);

        // Choosing that class must show the exceed-quota alert and must not leave it checked; the
        // checked class may be null or a different one.
        assertEquals(ask.getString(R.string.dialog_content_exceed_quota_today),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        TeacherGroupEntity chosen = ((askClassAdapter) classes.getAdapter()).getChecked();
        assertTrue(chosen == null || !name.equals(chosen.getGroupName()));
    }

    @Test
    public void studentOpensAnAnswerAndAsksAFollowUp() throws Exception {
        follow(logIn("student1", "123456").get(), Main.class);
        Activity tutor = open(new Intent().putExtra("fragment_content_class", tutorFragment.class));
        PullToRefreshListView list = tutor.findViewById(R.id.lv_qa);
        waitFor("the questions", () -> position(list, "这道应用题怎么列式？") >= 0);
        // position does not count the header row, but performItemClick on the refreshable view
        // does, hence the +1.
        list.getRefreshableView().performItemClick(null, position(list, "这道应用题怎么列式？") + 1, 0);

        Activity detail = openNext();
        ListView items = ((PullToRefreshListView) detail.findViewById(R.id.lv_qa_detail)).getRefreshableView();
        waitFor("the recordings of the thread", () -> items.getAdapter().getCount() >= 2);
        // The list's adapter wraps the header; the wrapped adapter builds the rows themselves.
        android.widget.ListAdapter recordings = ((android.widget.HeaderViewListAdapter) items.getAdapter()).getWrappedAdapter();
        View answer = null;
        // Each row is built and checked for a visible zhuiwen button, and the first such button is
        // the one tapped to follow up.
        for (int i = 0; i < recordings.getCount() && answer == null; i++) {
            View row = recordings.getView(i, null, items);
            if (row.findViewById(R.id.zhuiwen).getVisibility() == View.VISIBLE) {
                answer = row.findViewById(R.id.zhuiwen);
            }
        }
        answer.performClick();
        p403player_n player = (p403player_n) openNext();
        // playerReply with an empty string moves on from the player to the recorder.
        player.playerReply("");
        p403recorder_n recorder = (p403recorder_n) openNext();
        // The count is taken from the server before sending, so the follow-up must raise it by
        // exactly one.
        int before = threadItems("这道应用题怎么列式？");
        recordAndSend(recorder);
        waitFor("the follow-up to be sent", recorder::isFinishing);
        assertEquals(before + 1, threadItems("这道应用题怎么列式？"));
    }

    @Test
    public void studentFindsAQuestionBySearch() throws Exception {
        follow(logIn("student1", "123456").get(), Main.class);
        Activity search = open(new Intent().putExtra("fragment_content", "qa_search").putExtra("no_title_bar", true));
        search.findViewById(R.id.search_qa).performClick();
        // The search field lies inside the search_qa view and is reached only after tapping it.
        find(search.findViewById(R.id.search_qa), EditText.class).setText("应用题");
        search.findViewById(R.id.bt_search_qa).performClick();
        PullToRefreshListView found = search.findViewById(R.id.lv_shop);
        // The adapter holds the header row plus the found questions, so a count of 2 with the
        // match at row 0 means that one question was found.
        waitFor("the found question", () -> found.getRefreshableView().getAdapter() != null
                && position(found, "这道应用题怎么列式？") == 0 && found.getRefreshableView().getAdapter().getCount() == 2);

        // Position 1 of the refreshable view is the first row after the header.
        found.getRefreshableView().performItemClick(null, 1, 0);
        Activity detail = openNext();
        assertTrue(shows(root(detail), "这道应用题怎么列式？"));
    }

    @Test
    public void studentHidesAQuestionFromTheList() throws Exception {
        follow(logIn("student2", "123456").get(), Main.class);
        Activity tutor = open(new Intent().putExtra("fragment_content_class", tutorFragment.class));
        PullToRefreshListView list = tutor.findViewById(R.id.lv_qa);
        waitFor("the questions", () -> position(list, "分数怎么比较大小？") >= 0);
        ListView rows = list.getRefreshableView();
        // The row is built from the wrapped adapter at the question's position, only to reach its
        // more_image button.
        View row = ((qaListAdapterNew) ((android.widget.HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter())
                .getView(position(list, "分数怎么比较大小？"), null, rows);

        row.findViewById(R.id.more_image).performClick();
        // The more button shows a popup window; its delete item opens a confirm dialog, whose ok
        // sends the request.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();

        waitFor("the question to leave the list", () -> position(list, "分数怎么比较大小？") < 0);
    }

    @Test
    public void teacherAnswersAQuestionWithARecording() throws Exception {
        Main main = follow(logIn("teacher1", "123456").get(), Main.class).get();
        // The recording count is taken from the server before the answer is sent.
        int before = threadItems("分数怎么比较大小？");
        questionFragment[] tab = new questionFragment[1];
        // The questions tab is whichever questionFragment of Main is visible, polled until Main
        // has added it.
        waitFor("the questions tab", () -> (tab[0] = (questionFragment) main.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof questionFragment && f.isVisible()).findFirst().orElse(null)) != null);
        questionFragment questions = tab[0];
        QAListEntity[] asked = new QAListEntity[1];
        waitFor("the open questions", () -> {
            // The loop iterates a copy, as DataService fills its lists when answers arrive on
            // OkHttp's threads; the last entry with the topic is kept.
            for (QAListEntity e : new ArrayList<>(DataService.getService().dataNewQ)) {
                if ("分数怎么比较大小？".equals(e.getThread().getTopic())) {
                    asked[0] = e;
                }
            }
            return asked[0] != null;
        });

        // clickedQuoteOrReply is the tab's handler for answering an entry; here it opens the
        // player, which leads on to the recorder.
        questions.clickedQuoteOrReply(asked[0]);
        p403player_n player = (p403player_n) openNext();
        player.playerReply("");
        p403recorder_n recorder = (p403recorder_n) openNext();
        recordAndSend(recorder);

        waitFor("the answer to be sent", recorder::isFinishing);
        assertEquals(before + 1, threadItems("分数怎么比较大小？"));
    }

    @Test
    public void aQuestionOfAStudentWhoLeftTheClassIsNotOpenedForAnAnswer() throws Exception {
        String name = "退班" + System.nanoTime() % 100000;
        String topic = "退班前的问题" + System.nanoTime() % 1000;
        // perDay 5 lets student2 ask in the new class before being removed from it.
        Activity ask = askAfterJoiningANewClass(name, 5);
        ListView classes = ask.findViewById(R.id.lv_class);
        ((EditText) ask.findViewById(R.id.et_title)).setText(topic);
        classes.performItemClick(null, classPosition(classes, name), 0);
        ask.findViewById(R.id.next).performClick();
        p403recorder_n recorder = (p403recorder_n) openNext();
        recordAndSend(recorder);
        waitFor("the question to be sent", recorder::isFinishing);
        // Starts from the recorder are cleared, so the later peek only sees what the refused
        // answer might start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        Main main = follow(logIn("teacher1", "123456").get(), Main.class).get();
        QAListEntity[] asked = new QAListEntity[1];
        waitFor("the question", () -> {
            for (QAListEntity e : new ArrayList<>(DataService.getService().dataNewQ)) {
                asked[0] = topic.equals(e.getThread().getTopic()) ? e : asked[0];
            }
            return asked[0] != null;
        });
        boolean[] removed = new boolean[1];
        // The "remove student" broadcast shows that DataService has handled the removal's answer.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                removed[0] = true;
            }
        }, new IntentFilter("remove student"));
        // The student is removed through the app's own request, with the group and student ids
        // taken from the question's thread.
        DataService.getService().removeStudnet(AppLike.getAppLike().getToken(), asked[0].getThread().getGroupId(),
                asked[0].getThread().getStudentId());
        waitFor("the student to leave the class", () -> removed[0]);
        // The fragment is found without checking visibility, since only its handler is needed.
        questionFragment questions = (questionFragment) main.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof questionFragment).findFirst().get();

        questions.clickedQuoteOrReply(asked[0]);

        // The answer must be refused with the group_student_not_exists alert, and no player may be
        // started.
        waitFor("the answer to be refused", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertEquals(main.getString(R.string.dialog_group_student_not_exists),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** What the recorder page does once a recording is made: it names the sound file, zips the lesson and sends it. */
    private static void recordAndSend(p403recorder_n recorder) throws Exception {
        // The recorder checks these permissions, so they are granted before it is driven.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Each call uses its own directory, so recordings from earlier calls in the same run are
        // not reused.
        File lesson = new File(recorder.getFilesDir(), "lesson" + System.nanoTime());
        lesson.mkdirs();
        File sound = new File(lesson, "audio.mp3");
        // The sound file holds three bytes; it is not decoded, since the media player below works
        // from registered info.
        Files.write(sound.toPath(), new byte[] {1, 2, 3});
        Files.write(new File(lesson, "p403.json").toPath(), "{\"c\":[]}".getBytes());
        // ShadowMediaPlayer needs info registered for a data source before it can prepare it; this
        // gives a duration of 3000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        recorder.prepareRecord(sound.getPath());
        // zzip is given the lesson directory, the target zip path and a Base64 string of four
        // bytes as its third argument.
        recorder.zzip(lesson.getPath(), new File(recorder.getFilesDir(), "p403.zip").getPath(),
                Base64.encodeToString(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9}, Base64.DEFAULT));
    }

    /** How many recordings the server holds for the logged-in user's thread of that topic. */
    private static int threadItems(String topic) throws InterruptedException {
        // The array lets the receiver hand its result out to the waiting code.
        QAListEntity[] thread = new QAListEntity[1];
        BroadcastReceiver got = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On each list broadcast the receiver scans a copy of dataNew and keeps the last
                // entry with the topic.
                for (QAListEntity e : new ArrayList<>(DataService.getService().dataNew)) {
                    if (topic.equals(e.getThread().getTopic())) {
                        thread[0] = e;
                    }
                }
            }
        };
        RuntimeEnvironment.getApplication().registerReceiver(got, new IntentFilter("get_qa_list"));
        // The list request is sent with the arguments 0, 999 and 2, under the current login's
        // token.
        DataService.getService().getQaList(AppLike.getAppLike().getToken(), 0, 999, 2);
        waitFor("the thread " + topic, () -> thread[0] != null);
        // The receiver is unregistered, so later list broadcasts in the test do not write to this
        // array.
        RuntimeEnvironment.getApplication().unregisterReceiver(got);
        // The result is the number of detail entries in the thread; if the topic never shows up,
        // waitFor fails after 20 s.
        return thread[0].getDetail().size();
    }

    private static int classPosition(ListView classes, String name) {
        for (int i = 0; i < classes.getAdapter().getCount(); i++) {
            // Each row is built afresh, and a row matches only if one of its text views reads
            // exactly " (name)", for example " (一年级一班)"; the method returns -1 when no row
            // matches.
            if (shows(classes.getAdapter().getView(i, null, classes), " (" + name + ")")) {
                return i;
            }
        }
        return -1;
    }

    /** The row of the question list (header row not counted) whose thread has the topic, or -1. */
    private static int position(PullToRefreshListView list, String topic) {
        // The adapter is null until the list is first filled, so the loop then ends at once and
        // the method returns -1.
        android.widget.ListAdapter rows = list.getRefreshableView().getAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            Object item = rows.getItem(i);
            if (item instanceof QAListEntity && topic.equals(((QAListEntity) item).getThread().getTopic())) {
                // The adapter's indexes include header rows, so they are taken off: with one
                // header, a match at index 1 gives 0.
                return i - ((ListView) list.getRefreshableView()).getHeaderViewsCount();
            }
        }
        return -1;
    }

    /** teacher1 makes a class allowing perDay questions a day, student2 joins it and opens the ask screen, which lists it. */
    private static Activity askAfterJoiningANewClass(String name, int perDay) throws Exception {
        follow(logIn("teacher1", "123456").get(), Main.class);
        String code = createGroup(name, perDay, 100);
        follow(logIn("student2", "123456").get(), Main.class);
        join(code);
        // The ask screen is built directly, without an intent, after the join, so it lists the new
        // class.
        Activity ask = Robolectric.buildActivity(com.briretix.student.lib.activity.ask.class).setup().get();
        ListView classes = ask.findViewById(R.id.lv_class);
        waitFor("the new class", () -> classPosition(classes, name) >= 0);
        return ask;
    }

    /** Has the logged-in student join the class by the app's own request and waits for its answer. */
    private static void join(String code) throws InterruptedException {
        DataService.getService().joinGroup(AppLike.getAppLike().getToken(), code);
        // Robolectric records the app's broadcasts, and a join broadcast means DataService has
        // handled the join's answer.
        waitFor("the join's answer", () -> lastBroadcast(DataService.ACTION_JOIN_GROUP) != null);
    }

    /** Has the logged-in teacher's class made by the app's own request, and gives its join code. */
    private static String createGroup(String name, int perDay, int total) throws InterruptedException {
        String[] code = new String[1];
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The "group add" broadcast carries the server's answer as an HttpResp under
                // "data", which holds the new class's join code.
                code[0] = ((HttpResp) intent.getSerializableExtra("data")).getGroupCode();
            }
        }, new IntentFilter("group add"));
        // Three empty strings go in the request's middle arguments, followed by the per-day and
        // total counts.
        DataService.getService().addGroup(AppLike.getAppLike().getToken(), name, "", "", "", perDay, total);
        waitFor("the class " + name, () -> code[0] != null);
        return code[0];
    }

    private static int position(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Unlike the list helpers, a missing name fails the test here rather than giving -1,
            // so callers wait for the roster first.
            if (name.equals(((Student) grid.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError("no " + name + " in the roster");
    }

    private static Activity open(Intent extras) {
        // Each call builds and sets up a new fragmentContainer, so its fragment loads its data
        // anew.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), fragmentContainer.class).putExtras(extras);
        return Robolectric.buildActivity(fragmentContainer.class, intent).setup().get();
    }

    /** The activity the app started last, created from its intent. */
    private static Activity openNext() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so each start is opened only
        // once.
        waitFor("a screen to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        try {
            // The activity class is looked up from the intent's component name and checked to be
            // an Activity before it is built.
            Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static android.app.Fragment fragmentOf(Activity container) {
        // Returns the fragment the container placed in fl_container.
        return container.getFragmentManager().findFragmentById(R.id.fl_container);
    }

    private static View root(Activity activity) {
        // The decor view holds the activity's whole window, so searches from it cover the title
        // bar and the content.
        return activity.getWindow().getDecorView();
    }

    /** The laid-out row of the list that shows the text, or the list itself while there is none. */
    private static View rowShowing(RecyclerView list, String text) {
        // A RecyclerView makes its row views only when laid out, so it is measured and laid out at
        // a fixed 720 by 4000 pixels before its children are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return list;
    }

    /** Taps the row of the dialog's list that holds the text. */
    private static void choose(android.app.Dialog dialog, String text) {
        // The dialog's first ListView is its list of choices; each item's string form is compared
        // exactly with the text.
        android.widget.ListView list = find(dialog.getWindow().getDecorView(), android.widget.ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Searches depth-first and returns the first view of the type, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
