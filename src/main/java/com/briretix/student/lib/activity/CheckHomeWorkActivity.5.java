package com.briretix.student.lib.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.czt.mp3recorder.MP3Recorder;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.record.RecordVideo;
import com.briretix.student.lib.util.NetworkUtil;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.AnswerView;
import com.briretix.student.lib.view.AutoDismissDialog;
import com.briretix.student.lib.view.DrawingView;
import com.briretix.student.lib.view.EraserSizeLayout;
import com.briretix.student.lib.view.HomeWorkPopWindow;
import com.briretix.student.lib.view.ImageLayer;
import com.briretix.student.lib.view.NavigButton;
import com.briretix.student.lib.view.PaintColorSizeLayout_Teacher;
import com.briretix.student.lib.view.SendDialog;
import com.briretix.student.lib.view.TextColorSizeLayoutTeacher;
import com.briretix.student.lib.view.VideoImageView;
import com.briretix.student.lib.view.ZoomLayout;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;

public class CheckHomeWorkActivity extends BaseActivity implements View.OnClickListener {
    private NavigButton rotate_bt;
    RelativeLayout rl_evaluate;
    private RelativeLayout rl_layoutAnswer;
    private RecyclerView scrollView_contain;

    public ZoomLayout zoomDrawLayout;
    public ImageLayer imageLayer;

    private TextColorSizeLayoutTeacher text_layout;
    public PaintColorSizeLayout_Teacher paint_layout;
    public EraserSizeLayout eraserSizeLayout;
    PopupWindow pMore;
    private ImageView image_hard, image_pass, image_good, image_better, image_best, image_showdetail, image_quote;
    private Button btn_commit, btn_jump;
    private EditText et_score, et_saySomething;

    public ArrayList<DrawingView> drawViewList = new ArrayList<>();
    ArrayList<VideoImageView> videoImageList = new ArrayList<>();
    ArrayList<String> imagePathList = new ArrayList<>();
    JSONArray imageOSSPathList;
    public int currentPage = 1;
    private NavigButton micBt, mic_icon;
    public TextView ai_pigai;

    public int rightNum;//正确个数
    public int wrongNum;//错误个数
    public int evaluate_label2;//评价等级
    public int evaluate_score;//评价分数
    public String evaluate_comment;//评价内容
    public boolean revisionLabel = false;//是否需要订正的标签
    public boolean scoreLabel = false;//圈分的标签
    public String ss_score = "";//分数
    public String ss_something = "";//评语


    private boolean isAnimating = false;
    private boolean isChecking = false;

    View view;

    private RecordVideo mRecordVideo;
    private List<VideoImageView> list_send = new ArrayList<>();

    private boolean supportVideo = AppLike.getAppLike().getEnableZyVideo();

    HomeWorkPopWindow recordPopWindow;
    MP3Recorder mp3Recorder;

    //更多
    NavigButton moreBg;
    NavigButton moreBgIcon;

    RelativeLayout rlGuide;
    LinearLayout llGuide;

    /**
     * 1.画笔 0,语音 2.文字 3.橡皮擦 ,4.对号,5.错号,6.标签
     */
    public int currentFunction = 1;
    public static boolean label = false;

    private boolean jump = false;
    public  int grade = -1;
    private ImageView imageNotRevison;
    private  File cropFile;
    int currentSelectId = -1;
    Map<Integer, List<AnswerView>> map_ai = new HashMap<>();

    @Override
    public void onClick(final View v) {
        // While an AI check is in progress every click except close_page is ignored, so the page
        // cannot be changed, drawn on or sent until the check ends.
        if(v.getId() != R.id.close_page ){
            if(isChecking) return;
        }

        switch (v.getId()) {
            case R.id.ai_pigai:
                String content = ai_pigai.getText().toString();
                // The button text doubles as the state flag: it reads ai_pigai when no check is
                // shown, and any other text means a check is showing and this click closes it.
                if (content.equals(getResources().getString(R.string.ai_pigai))) {
                    int rotate = getRotate();
                    try {
                        // Pages are 1-based while the OSS path array is 0-based, so page 1 maps to
                        // index 0; a missing entry falls back to an empty path instead of
                        // throwing.
                        send_request(appLike.getToken(),imageOSSPathList.optString(currentPage-1,""), rotate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    translate();
                    // isChecking is set here and gates every other click at the top of onClick; it
                    // has to be cleared again once the check ends or the toolbar stays dead.
                    isAnimating = true;
                    isChecking = true;
                    // The image layer takes touches only while the AI check is showing, so its
                    // answer marks can be tapped.
                    imageLayer.setActivity(this);
                    imageLayer.bringToFront();
                    imageLayer.setCanTouch(true);
                } else {
                    hideAnswerDetail();
                    ai_pigai.setText(R.string.ai_pigai);
                    setCheck();
                    // AI answer marks are kept per page, keyed by currentPage, so closing the
                    // check removes only the marks of the current page.
                    List<AnswerView> list_answerview = map_ai.get(currentPage);
                    if (list_answerview != null && list_answerview.size() > 0) {
                        // The iterator's remove is used so entries can be taken out of the list
                        // while walking it, which a for-each loop would reject with a
                        // ConcurrentModificationException.
                        Iterator<AnswerView> iterator = list_answerview.iterator();
                        while (iterator.hasNext()) {
                            AnswerView answerView = iterator.next();
                            imageLayer.removeView(answerView);
                            iterator.remove();
                        }
                    }

                    // view is the single detail view laid over the image layer; it is dropped and
                    // nulled so a later close does not try to remove it twice.
                    if (view != null) {
                        imageLayer.removeView(view);
                        view = null;
                    }

                    if(appLike.isPad()){
                        image_showdetail.setVisibility(View.GONE);
                        rl_layoutAnswer.setVisibility(View.GONE);
                        // The page strip is only shown when there is more than one image, and the
                        // same rule is applied wherever the strip is restored.
                        if(imagePathList.size() > 1) {
                            scrollView_contain.setVisibility(View.VISIBLE);
                        }
                    }

                }
                break;
            case R.id.undo_bt:
                micSet();
                hideAll(4);
                // currentPage is 1-based, hence the minus one; drawViewList must hold one
                // DrawingView per page.
                drawViewList.get(currentPage - 1).undo();
                break;

            case R.id.btn_commit:
                // The evaluate panel is hidden before the network check, so with no connection the
                // user gets the failure dialog and the panel is already closed.
                rl_evaluate.setVisibility(View.GONE);
                if (!NetworkUtil.isNetworkConnected(mContext)) {
                    networkFailedDialog();
                    return;
                }
                // Sending is refused only when every kind of evaluation is empty: no comment, no
                // circled score, no typed score and no grade chosen (grade -1).
                if (TextUtils.isEmpty(et_saySomething.getText().toString().trim())
                        && !scoreLabel && TextUtils.isEmpty(et_score.getText().toString().trim())
                        && grade==-1) {
                    AutoDismissDialog dialog = new AutoDismissDialog(mContext, R.style.customDialog, R.layout.layout_sendtip);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    return;
                }

                addEvaluate(grade);
                // sendVideo runs 200 ms after addEvaluate instead of straight away, so the
                // evaluation is recorded before sending starts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendVideo();
                    }
                }, 200);

                break;
            case R.id.btn_jump:
                rl_evaluate.setVisibility(View.GONE);
                if (!NetworkUtil.isNetworkConnected(mContext)) {
                    networkFailedDialog();
                    return;
                }
                // Skipping sets jump and reuses the stored grade evaluate_label2 instead of the
                // one picked in the panel.
                jump = true;
                addEvaluate(evaluate_label2);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendVideo();
                    }
                }, 200);
                break;
            case R.id.pigai_gaiz://批改操作  2
                currentFunction = 0;
                hideAll(4);
                pMore.dismiss();
                checkSeal();
                break;
            case R.id.paint_bt://画笔
                hideAll(2);
                if (currentFunction != 1) {
                    checkPaint();
                } else {
                    if (paint_layout.getVisibility() != View.VISIBLE) {
                        paint_layout.setVisibility(View.VISIBLE);
                    } else {
                        paint_layout.setVisibility(View.GONE);
                    }

                }
                break;

            case R.id.text_bt://文字
                hideAll(1);
                if (currentFunction != 2) {
                    checkText();
                } else {

                    if (text_layout.getVisibility() != View.VISIBLE) {
                        text_layout.setVisibility(View.VISIBLE);
                    } else {
                        text_layout.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.eraser_bt://橡皮
                hideAll(0);
                if (currentFunction != 3) {
                    checkEraser();
                } else {
                    if (eraserSizeLayout.getVisibility() != View.VISIBLE) {
                        eraserSizeLayout.setVisibility(View.VISIBLE);
                    } else {
                        eraserSizeLayout.setVisibility(View.GONE);
                    }
                }
                break;

            case R.id.more_bt://更多
                hideAll(4);
                checkMore();
                // On a pad the more button and its icon always toggle together, and both are then
                // set not activated so only the checked state shows.
                if(appLike.isPad()){//如果是平板
                    if(moreBg.getChecked()){
                        moreBg.setChecked(false);
                        moreBgIcon.setChecked(false);
                    }
                    else{
                        moreBg.setChecked(true);
                        moreBgIcon.setChecked(true);
                    }
                    moreBg.view.setActivated(false);
                    moreBgIcon.view.setActivated(false);
                }
                break;

            case R.id.rotate_bt://旋转
                // Rotating is blocked while the AI check is showing, since its marks belong to the
                // page as it was sent for checking.
                if(ai_pigai.getText().toString().equals(getResources().getString(R.string.close_ai))){
                    return;
                }
                checkRotate();
                hideAll(4);
                break;

            case R.id.tag:
                hideAll(6);
                checkTag();
                if (appLike.isPad()) {
                    showTagPopupWindow();
                } else {
                    pMore.dismiss();
                    Intent intent = new Intent(CheckHomeWorkActivity.this,TagActivity.class);
                    // 0x3333 is the request code used to recognise the tag result when TagActivity
                    // returns.
                    startActivityForResult(intent, 0x3333);
                }
                break;
            case R.id.right_bt://对勾
                hideAll(4);
                if (currentFunction != 4) {
                    checkRightSign();
                }
                break;

            case R.id.error_bt://错误
                hideAll(4);
                if (currentFunction != 5) {
                    checkErrorSign();
                }
                break;
            case R.id.pre_page:
                hideAll(4);
                toPrePage();
                break;
            case R.id.next_page:
                hideAll(4);
                toNextPage();
                break;

            case R.id.close_page:
                hideAll(4);
                showDialog();
                break;

            case R.id.image_showdetail:
                if (rl_layoutAnswer.getVisibility() == View.VISIBLE) {
                    rl_layoutAnswer.setVisibility(View.GONE);
                    if(imagePathList.size() > 1) {
                        scrollView_contain.setVisibility(View.VISIBLE);
                    }
                    hideTopic();
                } else {
                    rl_layoutAnswer.setVisibility(View.VISIBLE);
                    if(imagePathList.size() > 1) {
                        scrollView_contain.setVisibility(View.GONE);
                    }
                    padAnswerInit();
                }
                break;
            case R.id.image_quote:
                if (pMore.isShowing()) {
                    pMore.dismiss();
                }
                hideAll(4);
                // label is static and only raised when video is supported; it is a flag shared
                // with the quote screen opened next.
                if (supportVideo) {
                    label = true;
                }
                startActivity(new Intent(this, QuoteCollectionAcvity.class));
                disableTextBoxOrTag();
                break;
            case R.id.tip_know_rl:
                hideAll(4);
                rlGuide.setVisibility(View.GONE);
                llGuide.setVisibility(View.GONE);
                break;
            case R.id.pigai_mic:
                // The mic button toggles: when it is already checked this click stops recording
                // and closes the record popup.
                if(micBt.getChecked()){
                    micSet();
                    if(null != recordPopWindow){
                        dismissPopWindow();
                        pMore.dismiss();
                    }
                }
                else{
                    //点击语音录制之前，如果已经选中其他功能，就要先取消原功能的选中状态
                    setChecked(currentSelectId);
                    if (appLike.isPad()) {
                        currentSelectId = -1;
                    }
                    micBt.setChecked(true);
                    mic_icon.setChecked(true);
                    currentFunction = 0;
                    hideAll(4);
                    pMore.dismiss();
                    if(!appLike.isPad()){
                        // On phones the page is zoomed back to 1.0 before recording starts.
                        zoomDrawLayout.zoomTo(1.0f, false);
                    }
                    // Any audio that is playing is stopped before the record popup opens.
                    stopPlayingAudio();
                    showRecordPop();
                    disableTextBoxOrTag();
                }
                mic_icon.view.setActivated(false);
                micBt.view.setActivated(false);
                break;
            case R.id.luke_mic:
                if (appLike.isPad()) {
                    hideAll(4);
                    pMore.dismiss();
                    recordUpime();
                    // On a pad a recording that is still running is stopped after the recorder is
                    // opened again; on a phone the click does nothing while a recording is
                    // running.
                    if (mp3Recorder != null && mp3Recorder.isRecording()) {
                        stopRecordMp3();
                    }
                } else {
                    if (mp3Recorder == null || !mp3Recorder.isRecording()) {
                        pMore.dismiss();
                        recordUpime();
                    }
                }
                disableTextBoxOrTag();
                break;
            case R.id.quote_bt:
                // Opening quotes is skipped while an MP3 recording is running.
                if (mp3Recorder == null || !mp3Recorder.isRecording()) {
                    pMore.dismiss();
                    hideAll(4);
                    if (supportVideo) {
                        label = true;
                    }
                    startActivity(new Intent(this, QuoteCollectionAcvity.class));
                }
                disableTextBoxOrTag();
                break;
            case R.id.video_mic:
                pMore.dismiss();
                mRecordVideo.execute(this, mCallback);
                break;
            case R.id.send_homework:
                // Sending waits until no video is still being compressed, otherwise a half-made
                // file could be uploaded.
                if (mRecordVideo.hasCompressTask()) {
                    ToastUtil.showShort(this, getString(R.string.voide_compressing));
                    return;
                }
                list_send.clear();
                int length = videoImageList.size();
                for (int i = 0; i < length; i++) {
                    VideoImageView videoImageView = videoImageList.get(i);
                    String path = videoImageView.getPath();
                    // Only video items with a non-empty path are queued in list_send; null and
                    // empty paths are dropped.
                    if (path != null && !path.equals("")) {
                        list_send.add(videoImageView);
                    }
                }
                hideAll(4);
                if (recordPopWindow != null) {
                    dismissPopWindow();
                    micSet();
                }

                if (appLike.isPad()) {
                    final SendDialog sendDialog = new SendDialog(CheckHomeWorkActivity.this);

                    sendDialog.init();
                    sendDialog.setCanceledOnTouchOutside(false);
                    sendDialog.setOnClickListener(new SendDialog.OnClickListener() {
                        @Override
                        public void onOk() {
                            if (!NetworkUtil.isNetworkConnected(mContext)) {
                                sendDialog.dismiss();
                                networkFailedDialog();
                                return;
                            }

                            // The pad dialog applies the same empty-evaluation rule as btn_commit,
                            // but reads the saved ss_something and ss_score strings instead of the
                            // text fields.
                            if (ss_something.trim().equals("") && !scoreLabel && ss_score.trim().equals("") && grade == -1) {
                                AutoDismissDialog dialog = new AutoDismissDialog(mContext, R.style.customDialog, R.layout.layout_sendtip);
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.show();
                                return;
                            }
                            addEvaluate(grade);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendVideo();
                                }
                            }, 200);
                        }

                        @Override
                        public void jump() {
                            if (!NetworkUtil.isNetworkConnected(mContext)) {
                                sendDialog.dismiss();
                                networkFailedDialog();
                                return;
                            }

                            jump = true;
                            addEvaluate(evaluate_label2);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendVideo();
                                }
                            }, 200);
                        }
                    });
                    sendDialog.show();
                } else {
                    rl_evaluate.setVisibility(View.VISIBLE);
                    // The phone panel starts with the stored grade selected (0 hard to 4 best);
                    // any other value leaves every grade unselected and grade unchanged.
                    switch (evaluate_label2) {
                        case 0:
                            evaluateImageInit();
                            image_hard.setImageResource(R.drawable.hard_selected);
                            grade=0;
                            break;
                        case 1:
                            evaluateImageInit();
                            image_pass.setImageResource(R.drawable.pass_selected);
                            grade=1;
                            break;
                        case 2:
                            evaluateImageInit();
                            image_good.setImageResource(R.drawable.good_selected2);
                            grade=2;
                            break;
                        case 3:
                            evaluateImageInit();
                            image_better.setImageResource(R.drawable.better_selected);
                            grade=3;
                            break;
                        case 4:
                            evaluateImageInit();
                            image_best.setImageResource(R.drawable.best_selected);
                            grade=4;
                            break;
                    }

                    // The stored score is written first but is always replaced by the computed
                    // default below.
                    if (evaluate_score != -1) {
                        et_score.setText(evaluate_score + "");
                    }
                    // Default score: with no marks it is 60; with no right marks it is 0;
                    // otherwise it is the right share rounded, e.g. 3 right and 1 wrong gives
                    // round(300/4) = 75.
                    if(wrongNum == 0 && rightNum == 0) {
                        et_score.setText("60");
                    } else if(rightNum == 0) {
                        et_score.setText("0");
                    } else {
                        et_score.setText(Math.round(rightNum*100.0f/(rightNum + wrongNum)) + "");
                    }
                    // evaluate_comment must not be null here, since equals is called on it
                    // directly.
                    if (!evaluate_comment.equals(""))
                        et_saySomething.setText(evaluate_comment);

                }

                break;
            case R.id.rl_evaluate_close:
                clearEvaluate();
                rl_evaluate.setVisibility(View.GONE);
                hideKeyboard();
                break;

            case R.id.imageRevision://是否需要订正
                revisionLabel = !revisionLabel;
                imageNotRevison.setImageResource(revisionLabel ? R.drawable.ic_square_selected : R.drawable.ic_square_normal);
                break;
            case R.id.image_circle://圈分
                scoreLabel = !scoreLabel;
                scoreState();
                break;

            //评价等级：再次点击已选中的等级则取消选择
            case R.id.image_hard:
                if (grade != 0) {
                    grade = 0;
                    evaluateImageInit();
                    image_hard.setImageResource(R.drawable.hard_selected);
                } else {
                    grade = -1;
                    image_hard.setImageResource(R.drawable.hard_normal);
                }
                break;
            case R.id.image_pass:
                if (grade != 1) {
                    grade = 1;
                    evaluateImageInit();
                    image_pass.setImageResource(R.drawable.pass_selected);
                } else {
                    grade = -1;
                    image_pass.setImageResource(R.drawable.pass_normal);
                }
                break;
            case R.id.image_good:
                if (grade != 2) {
                    grade = 2;
                    evaluateImageInit();
                    image_good.setImageResource(R.drawable.good_selected2);
                } else {
                    grade = -1;
                    image_good.setImageResource(R.drawable.good_normal);
                }
                break;
            case R.id.image_better:
                if (grade != 3) {
                    grade = 3;
                    evaluateImageInit();
                    image_better.setImageResource(R.drawable.better_selected);
                } else {
                    grade = -1;
                    image_better.setImageResource(R.drawable.better_normal);
                }
                break;
            case R.id.image_best:
                if (grade != 4) {
                    grade = 4;
                    evaluateImageInit();
                    image_best.setImageResource(R.drawable.best_selected);
                } else {
                    grade = -1;
                    image_best.setImageResource(R.drawable.best_normal);
                }
                break;

            case R.id.tvAdd://截图
                try {
                    // The crop target is a fixed crop.jpg in the app's external files directory,
                    // so each crop overwrites the one before it.
                    cropFile = new File(getExternalFilesDir("")+"/"+"crop.jpg");
                    if(!cropFile.exists()){
                        cropFile.createNewFile();
                    }

                    // The image of the current page is the crop source, using the same 1-based
                    // page to 0-based index rule.
                    String path = imagePathList.get(currentPage-1);
                    Uri source = Uri.fromFile(new File(path));
                    // 39321 is the request code used to match the crop result when it comes back.
                    startActivityForResult(new Crop(source).output(Uri.fromFile(cropFile))
                            .getIntent(this), 39321);
                }catch (Exception e){
                    String message = e.toString();
                }
                break;

            default:
                break;

        }
    }


}
