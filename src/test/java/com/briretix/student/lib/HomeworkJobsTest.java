/*
 * Robolectric tests that log teachers and students in through AppDriver and then drive the
 * homework screens and the web pages' bridge methods, checking both what the app shows and what
 * the backend now holds. Server state is read straight from the backend, through the app's
 * Retrofit service or a separate OkHttp call, with the token of whoever logged in last, so the
 * order of logins inside a test decides whose view is checked. The helpers build the files the
 * editor would leave behind (info.plist, rcmds pages) under the app's files folder and open the
 * correcting screen with the extras the homework page would send. After each test,
 * AppDriver.settle runs.
 */
package com.briretix.student.lib;

import static com.briretix.student.lib.AppDriver.findType;
import static com.briretix.student.lib.AppDriver.follow;
import static com.briretix.student.lib.AppDriver.lastBroadcast;
import static com.briretix.student.lib.AppDriver.logIn;
import static com.briretix.student.lib.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.activity.AddTagActivity;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.QuoteCollectionAcvity;
import com.briretix.student.lib.activity.StudyCenterActivity;
import com.briretix.student.lib.activity.TagActivity;
import com.briretix.student.lib.activity.ZyjWrongListActivity;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.activity.p403recorder_n;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.BasicReq;
import com.briretix.student.lib.api.request.ZuoyeDetailReq;
import com.briretix.student.lib.fragment.SinglePageFragment;
import com.briretix.student.lib.fragment.ZyFragmentNew;
import com.briretix.student.lib.model.CommonFileEntity;
import com.briretix.student.lib.util.FileUtil;
import com.briretix.student.lib.view.AnswerView;
import com.briretix.student.lib.view.ImageViewSign;
import com.briretix.util.BriretixProp;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Homework: handing in, correcting (and its server refusals), tags, settings, quoting, answers, homework sets. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkJobsTest {

    @After
    public void settle() throws InterruptedException {
        // Runs after every test, so the requests a test started end while its app is still there.
        AppDriver.settle();
    }

    @Test
    public void studentHandsInHomeworkThroughTheEditorBridge() throws Exception {
        // student1 is logged in first so that zuoyes below reads the work with student1's token;
        // handIn then logs student1 in again on its own.
        follow(logIn("student1", "123456").get(), Main.class);
        // The file count is taken before the hand-in rather than fixed, so the check holds however
        // many files the work already holds on the backend.
        int before = zuoyes("zy0001").files.size();
        String js = handIn("student1", "zy0001");
        // The page's callback is the failure message, so a refused hand-in shows the server's
        // reply.
        assertTrue(js, js.contains("\"code\":0"));
        assertEquals(before + 1, zuoyes("zy0001").files.size());
    }

    @Test
    public void teacherCorrectsWorkAndThenTheRevisionItAskedFor() throws Exception {
        follow(logIn("teacher1", "123456").get(), Main.class);
        Application app = RuntimeEnvironment.getApplication();

        sendCorrection("zy0002", "pizhu");
        assertEquals(2, zuoyes("zy0002").status);
        // revise is read from the raw record, since the reply class that zuoyes returns has no
        // field for it.
        assertTrue(raw("zy0002").getBoolean("revise"));
        Intent done = lastBroadcast("pizhu_succ");
        assertNotNull(done);
        assertEquals(0, new JSONObject(done.getStringExtra("data")).getInt("code"));

        // The same first correction a second time is refused, and the app shows the refusal text
        // as a toast.
        sendCorrection("zy0002", "pizhu");
        assertEquals("该作业已批改过了", ShadowToast.getTextOfLatestToast());

        // Handing in logs student2 in, which replaces the teacher's session, so the teacher logs
        // in again before the re-correction.
        assertTrue(handIn("student2", "zy0002").contains("\"code\":0"));
        assertEquals(3, zuoyes("zy0002").status);

        // Clears the started activities so that follow waits for the Main this login starts rather
        // than taking one left from the earlier logins of this test.
        shadowOf(app).clearNextStartedActivities();
        follow(logIn("teacher1", "123456").get(), Main.class);
        sendCorrection("zy0002", "zaipigai");
        assertEquals(4, zuoyes("zy0002").status);
    }

    @Test
    public void reCorrectingWorkWithNoRevisionHandedInIsRefused() throws Exception {
        follow(logIn("teacher1", "123456").get(), Main.class);
        // zy0001 has no revision handed in, so the re-correction is refused with cannot_check and
        // the status stays as it was.
        sendCorrection("zy0001", "zaipigai");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cannot_check), ShadowToast.getTextOfLatestToast());
        assertEquals(2, zuoyes("zy0001").status);
    }

    @Test
    public void studentChecksInThroughTheLessonPage() throws Exception {
        SinglePageFragment less = studentsLessonPage();
        Activity center = less.getActivity();
        WebView web = findType(less.getView(), WebView.class);

        // A fresh folder name for each run, so files from another run cannot be found there.
        String folder = "daka" + System.nanoTime();
        less.startEditor("[[\"" + folder + "\",\"img\"],\"scb\"]");
        shadowOf(Looper.getMainLooper()).idle();
        File root = new File(center.getFilesDir(), folder);
        // The page is told the folder's path; the write below needs the folder that startEditor
        // made under the files folder.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains(root.getPath()));
        try (FileOutputStream out = new FileOutputStream(new File(root, "a.mp3"))) {
            out.write(new byte[]{1, 2, 3});
        }
        // The arguments are the folder, its info.plist text, the request to send (check-in url and
        // task t42) and the page's callback name.
        less.finishEditor("[\"" + root.getPath() + "\",\"{\\\"version\\\":8}\","
                + "\"{\\\"requireUrl\\\":\\\"yxt/servlet/daka/punch\\\",\\\"taskId\\\":\\\"t42\\\"}\",\"fcb\"]");

        waitFor("the page to hear of the check-in", () -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("fcb"));
        // Cuts the callback text up to its first comma and its closing ");", which leaves the JSON
        // it passed; this needs one argument without commas before the JSON.
        JSONObject reply = new JSONObject(shadowOf(web).getLastEvaluatedJavascript().replaceFirst("^[^,]*,", "").replaceFirst("\\);$", ""));
        assertEquals(0, reply.getInt("code"));
        assertEquals("t42", reply.getJSONObject("obj").getString("taskId"));
        // The reply carries an audio field, so the check-in took in the a.mp3 written into the
        // folder.
        assertTrue(reply.getJSONObject("obj").has("audio"));
    }

    @Test
    public void teacherPublishesAnAnswerRecordingForAHomework() throws Exception {
        Main main = follow(logIn("teacher1", "123456").get(), Main.class).get();
        // Opens the homework tab; the idle lets the fragment transaction run, so the fragment can
        // be found by its tag.
        main.findViewById(R.id.nb_zy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ZyFragmentNew zy = (ZyFragmentNew) main.getFragmentManager().findFragmentByTag("tag_z");
        WebView web = findType(zy.getView(), WebView.class);

        // Asks for an answer recording with the callback pacb; the app starts the recorder screen,
        // which record then drives.
        zy.publishAnswer("[\"1\",\"pacb\"]");
        p403recorder_n recorder = record(follow(main, p403recorder_n.class).get());

        waitFor("the homework page to hear of the answer", () -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("pacb"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"code\":0"));
        // The recorder finishes itself once the answer has been sent.
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void lessonPageHearsOfARecordingItStarted() throws Exception {
        SinglePageFragment less = studentsLessonPage();
        Activity center = less.getActivity();
        WebView web = findType(less.getView(), WebView.class);

        // The lesson page starts the recorder with the callback rcb; its reply must carry the
        // recording's myId.
        less.upimeRecorder("[\"rcb\"]");
        record(follow(center, p403recorder_n.class).get());

        waitFor("the lesson page to hear of the recording", () -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("rcb"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"myId\""));
    }

    /** student1 logs in and opens the lesson page from Main's menu. */
    private static SinglePageFragment studentsLessonPage() throws Exception {
        Main main = follow(logIn("student1", "123456").get(), Main.class).get();
        main.findViewById(R.id.nb_less_menu).performClick();
        StudyCenterActivity center = follow(main, StudyCenterActivity.class).get();
        // The study centre holds its page under the tag "studyCenter".
        return (SinglePageFragment) center.getFragmentManager().findFragmentByTag("studyCenter");
    }

    /** Records a three-second voice on the recorder screen and saves it, as its page does. */
    private static p403recorder_n record(p403recorder_n recorder) {
        // A fresh folder under the app's question-and-answer path for each recording.
        File work = new File(AppLike.getAppLike().getPathQA(), "answer" + System.nanoTime());
        work.mkdirs();
        String voice = work.getPath() + "/voice.mp3";
        // Gives the voice file a 3000 ms duration in Robolectric's media player, so the recorder
        // can prepare and play it without a real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
        recorder.prepareRecord(voice);
        recorder.writeFileSync(voice, "mp3");
        recorder.writeFileSync(work.getPath() + "/info.plist", "{\"version\":8}");
        // Packs the work folder into a zip next to it, as the recorder page does before the answer
        // is sent.
        recorder.zzip(work.getPath(), work.getPath() + ".zip", "iVBORw0KGgo=");
        return recorder;
    }

    @Test
    public void homeworkSetTabOpensTheHomeworkPageInSetMode() throws Exception {
        Main main = follow(logIn("teacher1", "123456").get(), Main.class).get();
        // teacher1's organisation has homework sets, so the tab is shown; teacher3's below has
        // none.
        assertTrue(main.findViewById(R.id.nb_zyj).isShown());
        main.findViewById(R.id.nb_zyj).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ZyFragmentNew zyj = (ZyFragmentNew) main.getFragmentManager().findFragmentByTag("tag_zyj");
        // The set tab reuses the homework page with "&iszuoyeji=true" added to its address.
        assertTrue(shadowOf(findType(zyj.getView(), WebView.class)).getLastLoadedUrl().endsWith("&iszuoyeji=true"));
    }

    @Test
    public void homeworkSetTabIsHiddenWhereTheOrganisationHasNoHomeworkSets() throws Exception {
        Main main = follow(logIn("teacher3", "123456").get(), Main.class).get();
        assertEquals(View.GONE, main.findViewById(R.id.nb_zyj).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.nb_zy).getVisibility());
    }

    @Test
    public void teacherChangesCorrectingSettings() throws Exception {
        follow(logIn("teacher2", "123456").get(), Main.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), fragmentContainer.class)
                .putExtra("fragment_content", "work_set");
        fragmentContainer container = Robolectric.buildActivity(fragmentContainer.class, intent).setup().get();
        // The current setting is read from the server first, because each run flips it and leaves
        // it flipped.
        boolean revise = RetrofitHelper.getService().getHomeworkSet(new BasicReq()).blockingFirst().revise;
        Switch revision = container.findViewById(R.id.switchRevision);
        // The switch is waited on until it shows the server's value, so the click below starts
        // from the loaded state.
        waitFor("the settings to load", () -> revision.isChecked() == revise);
        assertEquals(View.VISIBLE, container.findViewById(R.id.rlRevise).getVisibility());
        ViewGroup scoreRow = (ViewGroup) container.findViewById(R.id.switchScore).getParent();
        assertEquals("批改时不打分", ((TextView) scoreRow.getChildAt(0)).getText().toString()); // the flag sends no score

        revision.performClick();
        // Leaving with Back is what saves the settings; the server then holds the opposite of what
        // it held before.
        container.findViewById(R.id.btBack).performClick();
        waitFor("the screen to close", container::isFinishing);
        assertEquals(!revise, RetrofitHelper.getService().getHomeworkSet(new BasicReq()).blockingFirst().revise);
    }

    @Test
    public void aTickTappedBesideAMarkShowingItsDeleteIconIsPlacedAndTheIconSitsOnItsMark() throws Exception {
        follow(logIn("teacher1", "123456").get(), Main.class);
        CheckHomeWorkActivity check = openCorrection("zy0001", "pizhu");
        // Picks the tick tool, then the tap at (30, 30) places the first tick.
        check.findViewById(R.id.right_bt).performClick();
        touch(check.imageLayer, 30, 30, 0);
        List<ImageViewSign> marks = marks(check.imageLayer, ImageViewSign.class);
        assertEquals(1, marks.size());
        ImageViewSign first = marks.get(0);
        // A 600 ms press on the mark is a long press, which shows its delete icon.
        touch(check.imageLayer, first.getLeft() + 20, first.getTop() + 20, 600); // shows its delete icon
        View sign = first.findViewById(R.id.sign_right_layout);
        View delete = first.findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // The icon overlaps its mark: it starts left of the mark's right edge and ends below its
        // top.
        assertTrue("the delete icon lies on its mark", delete.getLeft() < sign.getRight() && delete.getBottom() > sign.getTop());

        // A tap 170 px to the right, beside the marked tick, places a new tick and keeps the
        // first, giving two.
        touch(check.imageLayer, first.getLeft() + 170, first.getTop() + 20, 0);
        assertTrue(marks(check.imageLayer, ImageViewSign.class).contains(first));
        assertEquals(2, marks(check.imageLayer, ImageViewSign.class).size());
    }

    @Test
    public void earlierMarksOfPagesNotYetShownStayWhenTheTeacherJumpsPastThem() throws Exception {
        follow(logIn("teacher1", "123456").get(), Main.class);
        // Four pages with earlier marks stored for pages the screen has not shown yet.
        CheckHomeWorkActivity check = openCorrection("zy0001", "pizhu", false, 4,
                "[[0,206,\"s2\",2,0,\"[100.0,100.0]\",\"[50,50]\"],[0,206,\"s3\",3,1,\"[100.0,100.0]\",\"[50,50]\"]]");

        // Jumping straight to page 4 skips showing pages 2 and 3; stepping back to 3 and then 2
        // must still show one mark on each.
        check.toPage(4);
        check.findViewById(R.id.pre_page).performClick();
        assertEquals(1, marks(check.imageLayer, ImageViewSign.class).size());
        check.findViewById(R.id.pre_page).performClick();
        assertEquals(1, marks(check.imageLayer, ImageViewSign.class).size());
    }

    @Test
    public void aTextBoxTakesOnlyItsOwnPlaceSoATickBelowItIsPlaced() throws Exception {
        follow(logIn("teacher1", "123456").get(), Main.class);
        CheckHomeWorkActivity check = openCorrection("zy0001", "pizhu");
        // Places a text box at (30, 30), then switches to the tick tool.
        check.findViewById(R.id.text_bt).performClick();
        touch(check.imageLayer, 30, 30, 0);
        check.findViewById(R.id.right_bt).performClick();

        touch(check.imageLayer, 200, 250, 0);

        // Only ImageViewSign children are counted, so the one found is the tick, placed although
        // the tap lies below the text box.
        assertEquals(1, marks(check.imageLayer, ImageViewSign.class).size());
    }

    @Test
    public void aiCheckOnAHandedInPageMarksEachBandOfInkAtItsPlace() throws Exception {
        // A white 300 x 400 page with two black bands of ink: 40 to 260 across at 60 to 90 down,
        // and 40 to 180 across at 200 to 240 down.
        Bitmap page = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        Paint ink = new Paint();
        ink.setColor(Color.BLACK);
        Canvas canvas = new Canvas(page);
        canvas.drawRect(40, 60, 260, 90, ink);
        canvas.drawRect(40, 200, 180, 240, ink);
        assertTrue(handIn("student1", "zy0003", page).contains("\"code\":0"));
        // The hand-in logged student1 in; the started activities are cleared so the teacher's
        // login is followed, not the student's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        Main main = follow(logIn("teacher1", "123456").get(), Main.class).get();
        main.findViewById(R.id.nb_zy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ZyFragmentNew zy = (ZyFragmentNew) main.getFragmentManager().findFragmentByTag("tag_z");
        String folder = "pg" + System.nanoTime();
        // The editor folders must exist before the correcting files are downloaded into them.
        zy.startEditor("[[\"" + folder + "\",\"" + folder + "/cmds\",\"" + folder + "/rcmds\"]]");
        JSONArray files = detail("zy0003").getJSONArray("files");
        // The attachments of the newest file, which is the hand-in just made.
        String attachments = files.getJSONObject(files.length() - 1).getJSONArray("attachments").toString();
        zy.downloadThreadFile(new JSONArray().put(attachments).put("pizhu").put("pizhu").put("").put("zy0003").put("f")
                .put("pgcb").put(0).put("0").put("").put("").put("").put(1).put(201).toString()); // as the homework page hands them

        Intent[] next = new Intent[1];
        // getNextStartedActivity takes each started intent off the queue, so intents for other
        // screens are dropped until the correcting screen's turns up.
        waitFor("the correcting screen", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                && next[0].getComponent() != null && CheckHomeWorkActivity.class.getName().equals(next[0].getComponent().getClassName()));
        assertEquals("zy0003", next[0].getStringExtra("zyId"));
        // 201 is the last value handed to downloadThreadFile, which the screen receives as the
        // student id.
        assertEquals(201, next[0].getIntExtra("student_id", 0));
        CheckHomeWorkActivity check = Robolectric.buildActivity(CheckHomeWorkActivity.class, next[0]).setup().get();
        waitFor("the teacher's correcting settings", () -> check.scoreLabel);
        assertTrue(check.findViewById(R.id.ai_pigai).isShown());

        check.findViewById(R.id.ai_pigai).performClick();

        // Waits for the AI marks, then idles once more so their layout has run before their edges
        // are read.
        waitFor("a mark for each band", () -> marks(check.imageLayer, AnswerView.class).size() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        List<AnswerView> marks = marks(check.imageLayer, AnswerView.class);
        // Marks are placed in the page's shown width, so the ink's pixel edges are scaled by it; a
        // shown width of 600 gives scale 2, and the first band's mark then has its top near 120
        // and its right edge near 520, within 2 px.
        float scale = check.getCurrentWidth() / 300f;
        // Sorted top to bottom, so the first mark is the band at 60 and the second the band at
        // 200.
        marks.sort((one, other) -> one.getTop() - other.getTop());
        assertEquals(60 * scale, marks.get(0).getTop(), 2);
        assertEquals(260 * scale, marks.get(0).getRight(), 2);
        assertEquals(200 * scale, marks.get(1).getTop(), 2);
        assertEquals(180 * scale, marks.get(1).getRight(), 2);
    }

    @Test
    public void teacherAddsAndDeletesACorrectionTag() throws Exception {
        follow(logIn("teacher1", "123456").get(), Main.class);
        // A fresh tag name, so the list check finds only the tag this run added.
        String name = "tag" + System.nanoTime();
        ActivityController<TagActivity> tags = Robolectric.buildActivity(TagActivity.class).setup();
        tags.get().findViewById(R.id.btnAddTag).performClick();
        AddTagActivity add = follow(tags.get(), AddTagActivity.class).get();
        ((EditText) add.findViewById(R.id.etTag)).setText(name);
        add.findViewById(R.id.btnOk).performClick();
        waitFor("the tag to be added", add::isFinishing);

        // TagActivity goes through pause and resume as when the add screen closes, and the list is
        // then waited on to show the new tag.
        tags.pause().resume();
        RecyclerView list = tags.get().findViewById(R.id.rcv);
        waitFor("the list to show the new tag", () -> {
            // A RecyclerView creates its rows only when laid out, so each check gives it a size
            // first.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 4000);
            return AppDriver.shows(list, name);
        });
        int count = list.getAdapter().getItemCount();
        // The row is tapped first, then its delete icon, looked up again after a fresh layout
        // since the tap can change the row.
        rowShowing(list, name).findViewById(R.id.rl_root).performClick();
        rowShowing(list, name).findViewById(R.id.iv_delete).performClick();
        // The deletion is judged by the adapter's count dropping by one, then the list is laid out
        // again to check the name is gone.
        waitFor("the tag to be deleted", () -> list.getAdapter().getItemCount() == count - 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        assertFalse(AppDriver.shows(list, name));
    }

    @Test
    public void teacherPutsACroppedQuestionOnTheWrongAnswerList() throws Exception {
        follow(logIn("teacher1", "123456").get(), Main.class);
        // Opened as a homework-set correction, where the add-to-wrong-list button can show.
        CheckHomeWorkActivity check = openCorrection("zy0001", "pizhu", true);
        TextView add = check.findViewById(R.id.tvAdd);
        waitFor("the organisation's wrong-list setting", () -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        // The add button starts the crop screen for a result; an OK with an empty intent is handed
        // straight back to the correcting screen.
        Intent crop = shadowOf(check).getNextStartedActivityForResult().intent;
        shadowOf(check).receiveResult(crop, Activity.RESULT_OK, new Intent());

        ZyjWrongListActivity wrong = follow(check, ZyjWrongListActivity.class).get();
        ListView points = wrong.findViewById(R.id.lvRight);
        waitFor("the knowledge points", () -> points.getAdapter() != null && points.getAdapter().getCount() > 0);
        // Picks the first knowledge point, then confirms from the menu; the success view shows
        // once the upload is done.
        points.performItemClick(points.getAdapter().getView(0, null, points), 0, 0);
        wrong.findViewById(R.id.layoutMenu).findViewById(R.id.tvOK).performClick();
        waitFor("the upload to succeed", () -> wrong.findViewById(R.id.rl_succeed).getVisibility() == View.VISIBLE);
    }

    @Test
    public void teacherQuotesARecentResourceIntoTheHomeworkPage() throws Exception {
        Main main = follow(logIn("teacher1", "123456").get(), Main.class).get();
        CommonFileEntity file = new Gson().fromJson("{\"myId\":\"f_wk_add\",\"name\":\"两位数加法微课\",\"type\":3,"
                + "\"location\":\"https://school.classhub.example/files/f_wk_add.zip\"}", CommonFileEntity.class);
        // Saves the file locally so it is listed among the recent resources on the quote screen.
        FileUtil.getInstance().saveLocalFile(main, file, AppLike.getAppLike());
        main.findViewById(R.id.nb_zy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ZyFragmentNew zy = (ZyFragmentNew) main.getFragmentManager().findFragmentByTag("tag_z");

        zy.quoteResource("[\"qcb\"]");
        QuoteCollectionAcvity quote = follow(main, QuoteCollectionAcvity.class).get();
        RecyclerView recent = quote.findViewById(R.id.recycleView);
        recent.measure(0, 0);
        // Laid out so the list has rows; its first row is the saved file.
        recent.layout(0, 0, 1000, 2000);
        recent.getChildAt(0).performClick();
        quote.findViewById(R.id.finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(quote.isFinishing());
        String js = shadowOf(findType(zy.getView(), WebView.class)).getLastEvaluatedJavascript();
        // The homework page is called back with qcb and the quoted file's id.
        assertTrue(js, js.contains("\"qcb\"") && js.contains("f_wk_add"));
    }

    // --- helpers ---

    private static String handIn(String student, String zyId) throws Exception {
        // A hand-in with no page image, so info.plist gets an empty command list.
        return handIn(student, zyId, null);
    }

    /**
     * Logs the student in, opens the homework page from the study centre and hands in the work, with the page
     * image (if any) where the editor leaves it (rcmds/p1.png, a picture command in info.plist); the page's callback.
     */
    private static String handIn(String student, String zyId, Bitmap page) throws Exception {
        // Clears started activities so follow takes the Main of this login, not an earlier one's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Main main = follow(logIn(student, "123456").get(), Main.class).get();
        main.findViewById(R.id.nb_homework_menu).performClick();
        StudyCenterActivity center = follow(main, StudyCenterActivity.class).get();
        ZyFragmentNew zy = (ZyFragmentNew) center.getFragmentManager().findFragmentByTag("studyCenter");
        String folder = "hw" + System.nanoTime();
        zy.startEditor("[[\"" + folder + "\",\"" + folder + "/cmds\",\"" + folder + "/rcmds\"]]");
        JSONArray cmds = new JSONArray();
        if (page != null) {
            // startEditor has already made this rcmds folder; without it the stream could not be
            // opened.
            try (FileOutputStream out = new FileOutputStream(new File(center.getFilesDir(), "12138/" + folder + "/rcmds/p1.png"))) {
                page.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // A command row of the same shape openCorrection writes for pid 1, naming the picture
            // p1.png.
            cmds.put(new JSONArray("[\"c1\",201,1,0,[\"p1.png\"]]"));
        }
        // The arguments are an empty folder path, the info.plist text, the hand-in request for the
        // work and the callback cb7; with no page the plist text is {"version":8,"cmds":[]}.
        zy.finishEditor(new JSONArray().put("").put(new JSONObject().put("version", 8).put("cmds", cmds).toString())
                .put(new JSONObject().put("requireUrl", "yxt/servlet/zuoye/tijiao").put("zuoyesId", zyId).toString()).put("cb7").toString());
        WebView web = findType(zy.getView(), WebView.class);
        waitFor("the page to hear of the hand-in", () -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("cb7"));
        // The callback text, which holds the server's answer, for the caller to check.
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /** Opens the correcting screen on the work, sends the correction with the proposed evaluation, and waits for it to close. */
    private static void sendCorrection(String zyId, String url) throws Exception {
        CheckHomeWorkActivity check = openCorrection(zyId, url);
        // Sends the work, then confirms the proposed evaluation in the commit dialog.
        check.findViewById(R.id.send_homework).performClick();
        check.findViewById(R.id.btn_commit).performClick();
        waitForFinish(check);
    }

    /** The correcting screen as ZyFragmentNew.goToCheckHomeWork opens it, on a downloaded one-page work. */
    private static CheckHomeWorkActivity openCorrection(String zyId, String url) throws Exception {
        return openCorrection(zyId, url, false);
    }

    private static CheckHomeWorkActivity openCorrection(String zyId, String url, boolean zyj) throws Exception {
        return openCorrection(zyId, url, zyj, 1, "[]");
    }

    /** The work has the pages (pids 1, 2, ...) and the teacher's earlier marks (rcmds). */
    private static CheckHomeWorkActivity openCorrection(String zyId, String url, boolean zyj, int pages, String rcmds) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh work folder for each call, under the same 12138 folder the editor uses.
        File plist = new File(app.getFilesDir(), "12138/pg" + System.nanoTime());
        new File(plist, "rcmds").mkdirs();
        JSONArray cmds = new JSONArray();
        // Each page is a blank 300 x 400 JPEG and one command row; pages = 2 writes rows
        // ["c1",201,1,0,["p1.jpg"]] and ["c2",201,2,1,["p2.jpg"]].
        for (int pid = 1; pid <= pages; pid++) {
            try (FileOutputStream out = new FileOutputStream(new File(plist, "rcmds/p" + pid + ".jpg"))) {
                Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            cmds.put(new JSONArray("[\"c" + pid + "\",201," + pid + "," + (pid - 1) + ",[\"p" + pid + ".jpg\"]]"));
        }
        try (FileOutputStream out = new FileOutputStream(new File(plist, "info.plist"))) {
            out.write(("{\"version\":8,\"cmds\":" + cmds + ",\"rcmds\":" + rcmds + "}").getBytes("UTF-8"));
        }
        Intent intent = new Intent(app, CheckHomeWorkActivity.class)
                .putExtra("plist_path", plist.getPath())
                .putExtra("image_path_list", "[\"" + BriretixProp.getRealoem_server() + "static/p1.png\"]")
                .putExtra("zyId", zyId)
                .putExtra("pigai_cb", "pg1")
                .putExtra("pizhu_file_id", "f_x")
                .putExtra("pizhu_url", url)
                .putExtra("is_zyj", zyj)
                .putExtra("evaluate_label", 1)
                .putExtra("evaluate_score", 200)
                .putExtra("evaluate_comment", "")
                .putExtra("zy_status", 1)
                .putExtra("student_id", 202);
        CheckHomeWorkActivity check = Robolectric.buildActivity(CheckHomeWorkActivity.class, intent).setup().get();
        // scoreLabel turns true once the settings load; with a teacher whose flag were off, this
        // wait would time out after 20 s.
        waitFor("the teacher's correcting settings (each seed teacher's score flag is set)", () -> check.scoreLabel);
        return check;
    }

    /** A finger on the page layer at (x, y) for the given time; the layer hands it to the view under it. */
    private static void touch(ViewGroup layer, float x, float y, long millis) {
        long down = SystemClock.uptimeMillis();
        // Down and up at the same point: millis 0 is a tap, and a larger value such as 600 is a
        // long press.
        layer.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, x, y, 0));
        // Runs what the touch posted to the main looper, so a new mark is already on the layer
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The marks of the type (signs, AI answers) on the page layer. */
    private static <T extends View> List<T> marks(ViewGroup layer, Class<T> type) {
        List<T> marks = new ArrayList<>();
        // Only the layer's direct children are looked at; views nested deeper are not counted.
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (type.isInstance(layer.getChildAt(i))) {
                marks.add(type.cast(layer.getChildAt(i)));
            }
        }
        return marks;
    }

    /** The laid-out row of the list that shows the text. */
    private static View rowShowing(RecyclerView list, String text) {
        list.measure(0, 0);
        // Lays the list out so its rows exist; an AssertionError follows if none shows the text.
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static void waitForFinish(Activity activity) throws InterruptedException {
        // Runs main-looper tasks posted up to 300 ms ahead before polling, so a delayed close gets
        // its chance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor("the screen to close", activity::isFinishing);
    }

    /** The work as the server holds it now, read with the signed-in user's token. */
    private static com.briretix.student.lib.api.response.ZyDetailResp.Zuoyes zuoyes(String id) {
        // blockingFirst holds the test thread until the server answers.
        return RetrofitHelper.getService().getZuoyeDetail(new ZuoyeDetailReq(id)).blockingFirst().zuoyes;
    }

    /** The server's own record of the work (with the fields the app's reply class leaves out). */
    private static JSONObject raw(String id) throws Exception {
        return detail(id).getJSONObject("zuoyes");
    }

    /** The server's answer on the work: the work and its files. */
    private static JSONObject detail(String id) throws Exception {
        // Posted with a separate OkHttp client and executed synchronously, so the answer is
        // complete before this returns.
        JSONObject body = new JSONObject().put("token", AppLike.getAppLike().getToken()).put("zuoyesId", id);
        Request request = new Request.Builder().url(BriretixProp.getRealoem_server() + "yxt/servlet/zuoye/zuoyesDetail")
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getJSONObject("obj");
        }
    }
}
