/*
 * Hosts a board for recording a mini lesson and lets the user preview, save a draft or finish it.
 * Intent extras set the save path and topic, and getUpimeParams builds the parameters that start
 * the flutter board. Recording is driven by RecordCourseRequest commands, and TimeHandler polls
 * the elapsed time every 200 ms while recording is on. MiniLessonMessage types 2001, 2002 and 2003
 * from MessageCenter update the shared flags (duration, isDraft, contentChanged, draftChanged).
 * updateUIStatus then redraws the controls from those flags, and the exit and save paths choose
 * their dialogs from them. Listener callbacks and UI refreshes are posted through the handler
 * rather than run inline.
 */
package com.briretix.plasoliveclassandroidsdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.briretix.Globals;
import cn.briretix.bridge.RequestResult;
import cn.briretix.bridge.TimeoutRequestResult;
import cn.briretix.bridge.UpimeBoardDelegate;
import cn.briretix.bridge.msg.CtrlMessageKey;
import cn.briretix.bridge.msg.Message;
import cn.briretix.bridge.msg.MessageCenter;
import cn.briretix.bridge.msg.MessageObserver;
import cn.briretix.bridge.msg.MiniLessonMessage;
import cn.briretix.server.req.dealtool.EnableDrawRequest;
import cn.briretix.server.req.dealtool.RecordCourseRequest;
import cn.briretix.upime.IMiniLessonListener;
import cn.briretix.upime.IMiniLessonListener2;
import cn.briretix.upime.LessonInfo;

import com.briretix.aop.BriretixLog;
import com.briretix.plasoliveclassandroidsdk.skin.SkinHelper;
import com.briretix.plasoliveclassandroidsdk.view.v2.GroupOperationDialog;
import com.briretix.plasoliveclassandroidsdk.view.v2.MiniLessonControlBar;
import com.briretix.plasoliveclassandroidsdk.view.v2.PenSelectPopupWindow;

import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Activity that records a mini lesson, implementing View.OnClickListener for toolbar clicks and
 * MessageObserver for board messages.
 */
@BriretixLog
public class MiniLessonActivity extends BaseUpimeActivity implements View.OnClickListener, MessageObserver {
    /**
     * Values for EXTRA_MODE; initExtra falls back to MODE_MINI when the extra is absent.
     */
    public static final int MODE_QA = 0;
    public static final int MODE_MINI = 1;

    /**
     * Intent extra keys read once in initExtra before the board parameters are built.
     */
    public static final String EXTRA_MODE = "extra_mode";
    public static final String EXTRA_RECORD_ID = "extra_record_id";
    public static final String EXTRA_TOPIC = "extra_topic";
    public static final String EXTRA_SAVE_PATH = "extra_save_path";
    public static final String EXTRA_FRAGMENT_DATA = "fragment data class";
    /**
     * Key under which onFinishLesson puts the raw finishRecord result map in the RESULT_OK intent.
     */
    public static final String EXTRA_LESSON_INFO = "lesson_info";

    public static final String LESSON_FILE_NAME = "filename";
    public static final String LESSON_COVERNAME = "covername";
    public static final String LESSON_DURATION = "duration";

    private final Logger logger = Logger.getLogger(MiniLessonActivity.class);
    @BindView(R.id.fl_pdf_container)
    protected FrameLayout flPdfContainer;
    @BindView(R.id.control_bar)
    MiniLessonControlBar controlBar;
    /**
     * Passed to the control bar, and chooses between the draft-saving exit dialog and the plain
     * exit prompt; it starts true and nothing here reassigns it.
     */
    private boolean isDraftEnable = true;
    private Dialog loadingDialog;
    private boolean recording;
    /**
     * Set only after finishRecord succeeds; from then on drawing stays disabled and exiting skips
     * exitRecord.
     */
    private boolean completed;
    private boolean isPreviewing;
    /**
     * True after any content change until a draft save or finish succeeds; while true, leaving
     * asks for confirmation.
     */
    private boolean draftChanged;
    private boolean contentChanged;
    /**
     * Recorded time in milliseconds, from the 2001 and 2003 messages or the getTime poll; preview
     * is enabled only above 1000.
     */
    private int duration;
    private String courseName;
    private String recordId;
    private int startMode;
    /**
     * Set from the 2001 message; with contentChanged it decides whether finishing is allowed.
     */
    private boolean isDraft;
    private String savePath;

    /**
     * Dialog purposes passed to showSaveAsDialog to pick what its OK button does.
     */
    private static final int SAVE_DRAFT_BEFORE_EXIT = 1;
    private static final int FINISH_LESSON = 2;
    private static final int MSG_GET_TIME_WHAT = 1;
    private static final int MSG_GET_TIME_INTERVAL = 200;

    /**
     * Holds the activity only through a WeakReference, so queued delayed messages do not keep it
     * reachable; every get() may therefore return null and is checked first.
     */
    static class TimeHandler extends Handler {
        private final WeakReference<MiniLessonActivity> miniLesson;

        public TimeHandler(MiniLessonActivity miniLesson) {
            super();
            this.miniLesson = new WeakReference<>(miniLesson);
        }

        @Override
        public void handleMessage(@NotNull android.os.Message msg) {
            if (msg.what == MSG_GET_TIME_WHAT) {
                // The getTime reply arrives asynchronously, so the next tick is scheduled below
                // without waiting for it.
                new RecordCourseRequest("getTime").send(new RequestResult() {
                    @Override
                    public void success(@Nullable Object data) {
                        if (data == null) return;

                        // The reply is taken as milliseconds; for example 3500 shows 3 seconds on
                        // the toolbar.
                        int duration = (int) data;

                        if (miniLesson.get() != null) {
                            miniLesson.get().toolBar.setRecordTime(duration / 1000);
                            // 首次录制超过1秒，更新界面状态
                            if (miniLesson.get().duration < 1000 && duration > 1000) {
                                // For example, a stored 800 and a reply of 1200 cross the 1000
                                // threshold, so updateUIStatus runs once and enables preview;
                                // later replies only store the value.
                                miniLesson.get().duration = duration;
                                miniLesson.get().updateUIStatus();
                            } else {
                                miniLesson.get().duration = duration;
                            }
                        }
                    }
                });

                // Rescheduling stops once recording is false; stopRecord and onPreview also remove
                // any pending tick, which ends the loop.
                if (miniLesson.get() != null && miniLesson.get().recording) {
                    sendEmptyMessageDelayed(MSG_GET_TIME_WHAT, MSG_GET_TIME_INTERVAL);
                }
            }
        }
    }

    /**
     * Created at field initialisation with Handler's no-argument constructor, so it binds to the
     * looper of the constructing thread; it also carries every posted UI update and listener
     * callback.
     */
    private TimeHandler handler = new TimeHandler(this);

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        setContentView(R.layout.activity_mini_lesson);
        // Binding must follow setContentView so that controlBar and flPdfContainer are set before
        // initControlBarHandler uses them.
        ButterKnife.bind(this);

        registerCommands();
        setupBaseUimpeUI(R.id.fl_toolbar, R.id.fl_container);

        toolBar.setClickListener(this);
        // Automatic timing is off because TimeHandler pushes the polled time through
        // setRecordTime.
        toolBar.setRecordAutoTime(false);

        initControlBarHandler();

        if(Globals.INSTANCE.getMiniLessonListener() != null) {
            // Posting defers the ready callback until after init returns.
            this.handler.post(() -> Globals.INSTANCE.getMiniLessonListener().onMiniLessonReady(new UpimeBoardDelegate()));
        }
    }

    @Override
    protected void initExtra() {
        startMode = getIntent().getIntExtra(EXTRA_MODE, MODE_MINI);
        recordId = getIntent().getStringExtra(EXTRA_RECORD_ID);
        courseName = getIntent().getStringExtra(EXTRA_TOPIC);
        savePath = getIntent().getStringExtra(EXTRA_SAVE_PATH);
    }

    @Override
    public Map<String, Object> getUpimeParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("dirName", savePath);
        params.put("env", Uri.parse(Globals.INSTANCE.getHost()).getHost());
        // 设置默认的speaker笔
        PenSelectPopupWindow.setDefaultPen(params, "speaker");
        // A skinId of -1 selects the default theme; the id is stored through setSkinId in both
        // cases.
        if(skinId == -1) {
            SkinHelper.setDefaultTheme(params);
        }
        else {
            SkinHelper.setDefaultTheme(params, skinId);
        }

        SkinHelper.setSkinId(this, skinId);

        return params;
    }

    @Override
    protected View getPreviewContainer() {
        return flPdfContainer;
    }

    @Override
    protected void onDestroy() {
        logger.debug("onDestroy");
        // Stopping first removes pending time polls and sends pauseRecord before the message
        // subscription and Globals listener are cleared.
        stopRecord();
        unregisterCommands();

        // 清除配置
        Globals.INSTANCE.setUpimeConfig(null);
        Globals.INSTANCE.setMiniLessonListener(null);

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 666 is handled; any entry not granted shows a toast and finishes the
        // activity.
        if (requestCode == 666) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Need permission ", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 预览状态中，返回转向画板
        if (isPreviewing) {
            stopPreview();
        } else if (draftChanged) {
            if(this.isDraftEnable) {
                showExitConfirmDialog();
            }
            else {
                this.showExitWithoutSavePrompt();
            }
        } else {
            exitWithoutSaving();
        }
    }

    @Override
    public boolean onMessage(@NotNull Message message, @NotNull MethodChannel.Result result) {
        // Only MiniLessonMessage types are handled, and UI refreshes are posted to the handler
        // instead of run here. The method always returns false.
        if (message instanceof MiniLessonMessage) {
            MiniLessonMessage miniLessonMessage = (MiniLessonMessage) message;

            switch (miniLessonMessage.getType()) {
                case 2001: {
                    logger.debug("ready with duration: " + miniLessonMessage.getDuration() + ". Draft? " + miniLessonMessage.isDraft());
                    // The ready message gives the stored duration and draft state, so a reopened
                    // draft can show its time and allow preview at once.
                    duration = miniLessonMessage.getDuration();
                    isDraft = miniLessonMessage.isDraft();
                    toolBar.setRecordTime(miniLessonMessage.getDuration() / 1000);
                    this.handler.post(() -> updateUIStatus());
                    break;
                }
                case 2002: {
                    logger.debug("stop preview");
                    this.handler.post(() -> stopPreview());
                    break;
                }
                case 2003: {
                    logger.debug("content changed. duration:" + miniLessonMessage.getDuration());
                    duration = miniLessonMessage.getDuration();
                    contentChanged = true;

                    if(this.contentChanged) {
                        // Only listeners that also implement IMiniLessonListener2 receive the
                        // content change notice.
                        IMiniLessonListener lessonListener = Globals.INSTANCE.getMiniLessonListener();
                        if (lessonListener instanceof IMiniLessonListener2) {
                            logger.debug("Notify contentChange ");
                            this.handler.post(() -> ((IMiniLessonListener2) lessonListener).onContentChange());
                        }
                    }

                    // Marks unsaved work so that the back key and the toolbar exit button ask
                    // before leaving.
                    draftChanged = true;
                    this.handler.post(() -> updateUIStatus());
                    break;
                }
                default:
                    break;
            }
        }

        return false;
    }

    @Override
    public void finish() {
        // Captured before super.finish so onClosed is posted only for the first finish call, even
        // when finish runs again later.
        boolean wasFinishing = this.isFinishing();
        super.finish();
        if(Globals.INSTANCE.getMiniLessonListener() != null && !wasFinishing) {
            logger.debug("Notify close event");
            this.handler.post(() -> Globals.INSTANCE.getMiniLessonListener().onClosed());
        }
    }

    private void registerCommands() {
        // Subscribes to the three message types handled in onMessage; unregisterCommands in
        // onDestroy removes the subscription.
        MessageCenter.INSTANCE.subscribe(this, new CtrlMessageKey(2001, MiniLessonMessage.class)
                , new CtrlMessageKey(2002, MiniLessonMessage.class)
                , new CtrlMessageKey(2003, MiniLessonMessage.class)
        );

        logger.debug("registerCommands");
    }

    private void unregisterCommands() {
        MessageCenter.INSTANCE.unsubscribe(this);
        logger.debug("unregisterCommands");
    }

    private void initControlBarHandler() {
        controlBar.enableDraft(this.isDraftEnable);
        controlBar.expendDelay(false, 10000);
        controlBar.setCallback(new MiniLessonControlBar.Callback() {
            @Override
            public void onPreview() {
                // Stops polling and sends stopRecord rather than pauseRecord, then opens the
                // player on the saved lesson.
                recording = false;
                handler.removeMessages(MSG_GET_TIME_WHAT);
                toolBar.setRecordStatus(false);
                new RecordCourseRequest("stopRecord").send();
                MiniLessonActivity.this.startPreview();
            }

            @Override
            public void onMuteMic(boolean mute) {

            }

            @Override
            public void onDraft() {
                // A draft is saved without closing only when something changed; otherwise the
                // empty content prompt is shown.
                stopRecord();
                if(draftChanged || contentChanged){
                    onSaveDraft(false);
                }
                else {
                    showEmptyContentPrompt();
                }
            }

            @Override
            public void onFinish() {
                stopRecord();
                // Finishing needs an earlier draft or new content; draftChanged alone is not
                // checked here.
                if(isDraft || contentChanged) {
                    showSaveAsDialog(FINISH_LESSON);
                }
                else {
                    showEmptyContentPrompt();
                }
            }
        });
    }

    private void updateUIStatus() {
        // Acts only on transitions keyed on the control bar's visibility, so repeated calls do not
        // commit the same fragment transaction twice. Entering preview removes the toolbar
        // fragment and hides the bar; leaving puts both back.
        if (isPreviewing && controlBar.getVisibility() == View.VISIBLE) {
            getSupportFragmentManager().beginTransaction().remove(toolBar).commit();
            controlBar.setVisibility(View.INVISIBLE);
        } else if (!isPreviewing && controlBar.getVisibility() == View.INVISIBLE) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_toolbar, toolBar).commit();
            controlBar.setVisibility(View.VISIBLE);
        }

        // 录制超过1秒才能预览
        controlBar.enablePreview(duration > 1000);
        // Once completed, the toolbar, control bar and board drawing stay disabled whatever the
        // preview state.
        if (completed) {
            toolBar.setEnable(false);
            controlBar.setVisibility(View.INVISIBLE);
            new EnableDrawRequest(false).send();
        }
    }

    private void startPreview() {
        // The guard keeps a second call from restarting the player; the saved path is opened with
        // draft set to true.
        if (!isPreviewing) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("path", savePath);
            params.put("draft", true);
            flutterModule.startLessonPlayer(params);
            isPreviewing = true;
            updateUIStatus();
        }
    }

    private void stopPreview() {
        if (isPreviewing) {
            // Restarts the board with the current pen colour and width, so drawing continues with
            // the same pen; a width of 0 is replaced by 2.
            Map<String, Object> params = getUpimeParams();
            if(this.toolBar != null) {
                params.put("color", this.toolBar.getSelectorLineColor());
                params.put("width", this.toolBar.getSizeLine() == 0 ? 2 : this.toolBar.getSizeLine());
            }

            flutterModule.startUpime(params);
            isPreviewing = false;
            updateUIStatus();
        }
    }

    private void onSaveDraft(boolean doFinishAfterSave) {
        showLoading();
        // The loading dialog stays up until one of the four outcomes hides it. A success without a
        // Map reply counts as a failure and only shows the fail toast.
        new RecordCourseRequest("saveRecord").send(new TimeoutRequestResult() {
            @Override
            public void onTimeout() {
                super.onTimeout();
                hideLoading();
            }

            @Override
            public void success(@Nullable Object data) {
                super.success(data);
                hideLoading();
                if (data instanceof Map) {
                    LessonInfo lessonInfo = LessonInfo.parse((HashMap) data);
                    // The topic is taken from courseName, which showSaveAsDialog may have just
                    // replaced.
                    lessonInfo.topic = courseName;
                    logger.debug("Draft lesson." + lessonInfo);
                    MiniLessonActivity.this.handler.post(() -> updateUIStatus());

                    IMiniLessonListener lessonListener = Globals.INSTANCE.getMiniLessonListener();
                    if(lessonListener != null) {
                        logger.debug("Notify draft saved event");
                        MiniLessonActivity.this.handler.post(() -> lessonListener.onDraftSaved(lessonInfo));
                    }

                    // Cleared after a successful save so that a later back press exits without
                    // asking.
                    draftChanged = false;

                    Toast.makeText(MiniLessonActivity.this, R.string.draft_success, Toast.LENGTH_SHORT).show();
                    // True only on the exit paths, where the activity closes after the save.
                    if(doFinishAfterSave) {
                        MiniLessonActivity.this.finish();
                    }
                } else {
                    Toast.makeText(MiniLessonActivity.this, R.string.draft_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                super.error(errorCode, errorMessage, errorDetails);
                hideLoading();
                Toast.makeText(MiniLessonActivity.this, R.string.draft_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void notImplemented() {
                super.notImplemented();
                hideLoading();
            }
        });
    }

    private void hideLoading() {
        // Safe to call when the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showLoading() {
        // Created lazily once and reused. It cannot be cancelled, so the user cannot dismiss it
        // while a request is pending, and its window background is transparent so only the
        // progress bar shows.
        if (loadingDialog == null) {
            loadingDialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setView(new ProgressBar(this))
                    .create();
            loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        loadingDialog.show();
    }

    private void onFinishLesson() {
        showLoading();
        // On success the result map becomes the RESULT_OK intent and completed is set, but the
        // activity stays open with drawing disabled. An error sets RESULT_CANCELED.
        new RecordCourseRequest("finishRecord").send(new TimeoutRequestResult() {
            @Override
            public void onTimeout() {
                super.onTimeout();
                hideLoading();
            }

            @Override
            public void success(@Nullable Object data) {
                super.success(data);
                hideLoading();
                if (data instanceof Map) {
                    HashMap<String, Object> params = (HashMap<String, Object>) data;
                    LessonInfo lessonInfo = LessonInfo.parse(params);
                    lessonInfo.topic = courseName;
                    logger.debug("Finish lesson." + lessonInfo);
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_LESSON_INFO, params);
                    MiniLessonActivity.this.setResult(RESULT_OK, intent);

                    draftChanged = false;
                    // completed makes updateUIStatus lock the board and makes a later exit keep
                    // the OK result.
                    completed = true;

                    MiniLessonActivity.this.handler.post(() -> updateUIStatus());
                    IMiniLessonListener lessonListener = Globals.INSTANCE.getMiniLessonListener();
                    if(lessonListener != null) {
                        logger.debug("Notify finish lesson event");
                        MiniLessonActivity.this.handler.post(() ->lessonListener.onFinished(lessonInfo));
                    }
                }
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                super.error(errorCode, errorMessage, errorDetails);
                logger.error(String.format("Finish course errorCode:%s, msg:%s", errorCode, errorMessage));
                hideLoading();
                MiniLessonActivity.this.setResult(RESULT_CANCELED);
            }

            @Override
            public void notImplemented() {
                super.notImplemented();
                hideLoading();
            }
        });
    }

    private void exitWithoutSaving() {
        stopRecord();
        // A finished lesson keeps its OK result and recorded session.
        if (completed) {
            finish();
            return;
        }
        // An unfinished lesson is exited with exitRecord and a cancelled result.
        new RecordCourseRequest("exitRecord").send();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The toolbar is dismissed before the click is dispatched.
        toolBar.dismiss();
        int id = v.getId();
        if (id == R.id.iv_cut) {   // 插入截屏
            insertScreenShot();
        } else if (id == R.id.ll_gallery) { // 相册插入照片
            insertImageFromGallery();
        } else if (id == R.id.ll_takephoto) { // 拍照插入照片
            insertImageFromCamera();
        } else if (id == R.id.tb_out) { // 返回键
            // Same exit choice as onBackPressed, without the preview branch.
            if(draftChanged) {
                if(this.isDraftEnable) {
                    showExitConfirmDialog();
                }
                else {
                    this.showExitWithoutSavePrompt();
                }
            }
            else {
                exitWithoutSaving();
            }
        } else if (id == R.id.ll_recorder) {
            // The recorder button toggles between pausing and starting the recording.
            if (recording) {
                stopRecord();
            } else {
                startRecord();
            }
        }
    }

    private void startRecord() {
        // The guard keeps two polling loops from running at once.
        if (!recording) {
            recording = true;
            toolBar.setRecordStatus(true);
            new RecordCourseRequest("startRecord").send();
            handler.sendEmptyMessageDelayed(MSG_GET_TIME_WHAT, MSG_GET_TIME_INTERVAL);
        }
    }

    private void stopRecord() {
        // A pause keeps the session open, unlike the stopRecord sent before a preview or a save on
        // exit.
        if (recording) {
            recording = false;
            handler.removeMessages(MSG_GET_TIME_WHAT);
            toolBar.setRecordStatus(false);
            new RecordCourseRequest("pauseRecord").send();
        }
    }

    /**
     * Stops recording, then asks for the topic, pre-filled with courseName. OK replaces courseName
     * with whatever was typed, even empty text. SAVE_DRAFT_BEFORE_EXIT sends stopRecord, saves,
     * then closes; FINISH_LESSON runs finishRecord.
     */
    private void showSaveAsDialog(int type) {
        stopRecord();
        GroupOperationDialog dialog = new GroupOperationDialog(this);
        dialog.setContent(R.string.title_save_lesson, R.string.prompt_lesson_topic);
        dialog.setInputContent(getText(R.string.prompt_lesson_topic).toString(), courseName, getText(R.string.input_lesson_topic_hint).toString());
        dialog.setClickOKButton(v -> {
            courseName = dialog.getInputContent();
            dialog.dismiss();
            if (type == SAVE_DRAFT_BEFORE_EXIT) {
                new RecordCourseRequest("stopRecord").send();
                onSaveDraft(true);
            } else if (type == FINISH_LESSON) {
                onFinishLesson();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showExitConfirmDialog() {
        // The neutral button saves a draft and closes, asking for a topic only when courseName is
        // empty. The OK button is labelled cancel and only dismisses, so the user stays on the
        // board.
        stopRecord();
        GroupOperationDialog dialog = new GroupOperationDialog(this);
        dialog.setContent(R.string.general_prompt, R.string.prompt_exit);
        dialog.setNeutralContent(R.string.course_draft);
        dialog.setOkContent(R.string.general_cancel);
        dialog.setClickNeutralButton(v -> {
            dialog.dismiss();
            if (TextUtils.isEmpty(courseName)) {
                showSaveAsDialog(SAVE_DRAFT_BEFORE_EXIT);
            } else {
                new RecordCourseRequest("stopRecord").send();
                onSaveDraft(true);
            }
        });
        dialog.setClickOKButton(v -> {
            dialog.dismiss();
        });

        dialog.hideCancel();
        dialog.show();
    }

    /**
     * Shown instead of the confirm dialog when drafts are disabled; only OK leaves, through
     * exitWithoutSaving.
     */
    private void showExitWithoutSavePrompt() {
        GroupOperationDialog dialog = new GroupOperationDialog(this);
        dialog.setContent(R.string.general_prompt, R.string.prompt_exit_without_save);
        dialog.setCancelContent(R.string.general_cancel);
        dialog.setOkContent(R.string.exit);
        dialog.setClickOKButton(v -> {
            dialog.dismiss();
            this.exitWithoutSaving();
        });

        dialog.show();
    }

    private void showEmptyContentPrompt(){
        // A single OK button that only dismisses the dialog; the cancel button is hidden.
        GroupOperationDialog dialog = new GroupOperationDialog(this);
        dialog.setContent(R.string.general_prompt, R.string.prompt_no_content);
        dialog.hideCancel();
        dialog.setClickOKButton(v -> {
            dialog.dismiss();
        });

        dialog.show();
    }
}
