/*
 * Shows a tool panel over the homework-checking screen in one of two forms: a recording panel
 * (RECORD) or a row of five grade stamps (SEAL). Both forms share a title bar of tool buttons, and
 * every button forwards to the CheckHomeWorkActivity passed in as the context. One instance is
 * shared through getInstance, and each showPopWindwo call builds a fresh inner popup and rebinds
 * the views. Recording is a toggle: the first tap starts a named recording and a five-minute
 * countdown; a second tap or the end of the countdown stops it and adds an audio marker to the
 * current page.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.util.CmdsUtils;
import com.briretix.student.lib.util.Res;

public class HomeWorkPopWindow extends PopupWindow implements View.OnClickListener {
    Context mContext;
    private CheckHomeWorkActivity mActivity;

    /**
     * This is the window actually shown. Each show call replaces it; the instance's own
     * PopupWindow base is never shown by this class.
     */
    public PopupWindow popupWindow;
    private Display display;

    private int popType;
    public static final int RECORD = 0;
    public static final int SEAL = 1;
    private TextView recordTip;
    private TextView startRecord;
    private TextView recordTime;
    private NavigButton recordImage;
    private ImageView image_record_close;
    private ImageView animLeftImage;
    private ImageView animRightImage;
    public ImageView undo_bt;

    private LinearLayout hardLayout;
    private LinearLayout passLayout;
    private LinearLayout goodLayout;
    private LinearLayout notBadLayout;
    private LinearLayout excellentLayout;

    private AnimationDrawable animLeft;
    private AnimationDrawable animRight;
    private int marginRignt;
    private int marginTop;

    /**
     * Static, so the panel's view fields and activity reference persist between shows until
     * showPopWindwo or the init methods overwrite them.
     */
    public static HomeWorkPopWindow recordPopWindow;
    private String mp3Name;
    /**
     * Seconds recorded so far, set by each tick and passed along with the marker when recording
     * stops.
     */
    private int time = 1;
    /**
     * Static and recreated on every recording start; stopping cancels the current one.
     */
    public static TimeCount timeCount;

    private HomeWorkPopWindow() {
    }

    /**
     * Creates the shared instance on first use; later calls return the same object.
     */
    public static HomeWorkPopWindow getInstance() {
        if (recordPopWindow == null) {
            recordPopWindow = new HomeWorkPopWindow();
        }
        return recordPopWindow;
    }

    public void showPopWindwo(Context context, View view, int popType) {
        this.popType = popType;
        mContext = context;
        // The context must be a CheckHomeWorkActivity, otherwise this cast throws
        // ClassCastException; all button actions go to that activity.
        mActivity = (CheckHomeWorkActivity) context;
        display = mActivity.getWindowManager().getDefaultDisplay();
        popupWindow = new PopupWindow();
        // Not focusable and not touchable outside, so touches outside the panel reach the activity
        // underneath and the panel stays open.
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A pad gets a fixed 220 by 110 dp panel at the left, shown 75 dp in and 100 dp down;
        // other devices get a full-width panel at the bottom.
        if (AppLike.getAppLike().isPad()) {
            popupWindow.setWidth(Res.dp2px(context, 220));
            popupWindow.setHeight(Res.dp2px(context, 110));
        } else {
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        View v = null;
        if (popType == RECORD) {
            v = RelativeLayout.inflate(context, R.layout.record_mp3_layout, null);
        } else {
            v = RelativeLayout.inflate(context, R.layout.seal_layout, null);
        }
        popupWindow.setContentView(v);
        if (AppLike.getAppLike().isPad()) {
            popupWindow.showAtLocation(view, Gravity.LEFT, Res.dp2px(context, 75), Res.dp2px(context, 100));
        } else {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
        // The views are bound after showAtLocation. This still works because they are children of
        // the same content view already set on the popup.
        if (popType == RECORD) {
            initRecordView(v);
        } else {
            initSealView(v);
        }
        // Both layouts carry the title bar, so its buttons are bound for either form.
        initTitleView(v);
    }

    public void initRecordView(View v) {
        recordImage = (NavigButton) v.findViewById(R.id.record_image);
        recordImage.hideText();
        recordImage.setOnClickListener(this);
        image_record_close = (ImageView) v.findViewById(R.id.image_record_close);
        image_record_close.setOnClickListener(this);
        recordTip = (TextView) v.findViewById(R.id.record_tip);
        startRecord = (TextView) v.findViewById(R.id.start_record);
        recordTime = (TextView) v.findViewById(R.id.record_time);
        animLeftImage = (ImageView) v.findViewById(R.id.record_anim_left);
        animRightImage = (ImageView) v.findViewById(R.id.record_anim_right);
        animLeft = (AnimationDrawable) animLeftImage.getBackground();
        animRight = (AnimationDrawable) animRightImage.getBackground();
    }

    public void initSealView(View v) {
        hardLayout = (LinearLayout) v.findViewById(R.id.hard_layout);
        passLayout = (LinearLayout) v.findViewById(R.id.pass_layout);
        notBadLayout = (LinearLayout) v.findViewById(R.id.not_bad_layout);
        goodLayout = (LinearLayout) v.findViewById(R.id.good_layout);
        excellentLayout = (LinearLayout) v.findViewById(R.id.excellent_layout);
        hardLayout.setOnClickListener(this);
        passLayout.setOnClickListener(this);
        notBadLayout.setOnClickListener(this);
        goodLayout.setOnClickListener(this);
        excellentLayout.setOnClickListener(this);

    }

    public void initTitleView(View v) {
        undo_bt = (ImageView) v.findViewById(R.id.undo_bt_icon);
        undo_bt.setOnClickListener(this);
        v.findViewById(R.id.paint_bt).setOnClickListener(this);
        v.findViewById(R.id.error_bt).setOnClickListener(this);
        v.findViewById(R.id.right_bt).setOnClickListener(this);
        v.findViewById(R.id.more_bt).setOnClickListener(this);
        v.findViewById(R.id.rotate_bt).setOnClickListener(this);
        v.findViewById(R.id.text_bt).setOnClickListener(this);
        v.findViewById(R.id.eraser_bt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Computed on the first click only: the stamp offset of 60 dp from the right and 40 dp
        // from the top, converted to px.
        if (marginRignt == 0){
            marginRignt = CmdsUtils.dip2px(mContext, 60);
            marginTop = CmdsUtils.dip2px(mContext, 40);
        }
        switch (v.getId()) {
            case R.id.paint_bt:
                this.mActivity.micSet();
                this.mActivity.checkPaint();
                break;
            case R.id.image_record_close:
                this.mActivity.dismissPopWindow();
                this.mActivity.micSet();
                this.mActivity.disableTextBoxOrTag();
                break;
            case R.id.text_bt:
                this.mActivity.micSet();
                this.mActivity.checkText();
                break;
            case R.id.error_bt:
                this.mActivity.micSet();
                this.mActivity.checkErrorSign();
                break;
            case R.id.right_bt:
                this.mActivity.micSet();
                this.mActivity.checkRightSign();
                break;
            case R.id.more_bt:
                this.mActivity.checkMore();
                break;
            case R.id.rotate_bt:
                this.mActivity.micSet();
                this.mActivity.checkRotate();
                break;
            case R.id.eraser_bt:
                this.mActivity.checkEraser();
                break;
            case R.id.undo_bt_icon:
                // currentPage counts from 1 and drawViewList from 0, so the undo goes to the
                // current page's draw view.
                this.mActivity.drawViewList.get(this.mActivity.currentPage - 1).undo();
                break;
            case R.id.record_image:
                recordMp3();
                recordImage.view.setActivated(false);
                break;
            case R.id.hard_layout:
                scaleTo(1.1f, R.id.hard_layout);
                // Stamp kinds 2 to 6 map to hard, pass, not bad, good and excellent. Each is
                // placed at (layer width minus 60 dp, 40 dp) in px. The false flag here differs
                // from the true that a tap on ImageLayer passes.
                this.mActivity.addSign(this.mActivity.imageLayer.getWidth() - marginRignt, marginTop, 2, false);
                break;
            case R.id.pass_layout:
                scaleTo(1.1f, R.id.pass_layout);
                this.mActivity.addSign(this.mActivity.imageLayer.getWidth() - marginRignt, marginTop, 3, false);
                break;
            case R.id.not_bad_layout:
                scaleTo(1.1f, R.id.not_bad_layout);
                this.mActivity.addSign(this.mActivity.imageLayer.getWidth() - marginRignt, marginTop, 4, false);
                break;
            case R.id.good_layout:
                scaleTo(1.1f, R.id.good_layout);
                this.mActivity.addSign(this.mActivity.imageLayer.getWidth() - marginRignt, marginTop, 5, false);
                break;
            case R.id.excellent_layout:
                scaleTo(1.1f, R.id.excellent_layout);
                this.mActivity.addSign(this.mActivity.imageLayer.getWidth() - marginRignt, marginTop, 6, false);
                break;
        }
    }

    /**
     * Enlarges only the layout whose id matches and resets the other four to 1.0, so one grade
     * stays highlighted. The five layouts are bound only by initSealView, so this relies on a SEAL
     * popup having been shown.
     */
    private void scaleTo(float scale, int id) {
        hardLayout.setScaleX(R.id.hard_layout == id ? scale : 1.0f);
        hardLayout.setScaleY(R.id.hard_layout == id ? scale : 1.0f);
        passLayout.setScaleX(R.id.pass_layout == id ? scale : 1.0f);
        passLayout.setScaleY(R.id.pass_layout == id ? scale : 1.0f);
        notBadLayout.setScaleX(R.id.not_bad_layout == id ? scale : 1.0f);
        notBadLayout.setScaleY(R.id.not_bad_layout == id ? scale : 1.0f);
        goodLayout.setScaleX(R.id.good_layout == id ? scale : 1.0f);
        goodLayout.setScaleY(R.id.good_layout == id ? scale : 1.0f);
        excellentLayout.setScaleX(R.id.excellent_layout == id ? scale : 1.0f);
        excellentLayout.setScaleY(R.id.excellent_layout == id ? scale : 1.0f);
    }

    /**
     * 录音
     */
    public void recordMp3() {
        // A checked button means a recording is running. This branch stops it and places a marker;
        // the else branch starts a new one.
        if (recordImage.getChecked()) {
            animLeft.stop();
            animRight.stop();
            animLeftImage.setVisibility(View.INVISIBLE);
            animRightImage.setVisibility(View.INVISIBLE);
            // Count of markers already placed on this page, keyed by the 0-based page index. The
            // page must already have an entry, because the value is unboxed to int.
            int audioSize = this.mActivity.eachAudioMap.get(this.mActivity.currentPage - 1);
            // Top in dp is a quarter of the layer height, plus 100 per earlier marker on this
            // page, plus 5 per getPageAudioSize. For example, with a 200 px quarter at density 2
            // (100 dp), one earlier marker and page size 2, top is 100 + 100 + 10 = 210.
            int top = (Res.px2dp(this.mActivity, this.mActivity.imageLayer.getHeight() / 4) + audioSize * 100) + this.mActivity.getPageAudioSize() * 5;
            // If the marker would overflow the layer it goes back to the quarter-height start; the
            // top is used as a px margin, so it is compared with the px height.
            if (top + 100 > this.mActivity.imageLayer.getHeight()) {
                top = Res.px2dp(this.mActivity, this.mActivity.imageLayer.getHeight() / 4);
            }
            recordTime.setVisibility(View.INVISIBLE);
            startRecord.setVisibility(View.VISIBLE);
            // Clearing the check before the timer is cancelled means a late onFinish finds it
            // unchecked and does not toggle again.
            recordImage.setChecked(false);
            this.mActivity.stopRecordMp3();
            timeCount.cancel();
            // The marker goes at half the layer width (in dp), with the length from the last tick
            // and the name chosen when recording started.
            this.mActivity.addAuidoImage(Res.px2dp(this.mActivity, this.mActivity.imageLayer.getWidth() / 2), top, time, mp3Name);
            // Bumping the page's count moves the next marker on this page 100 lower.
            this.mActivity.eachAudioMap.put(this.mActivity.currentPage - 1, audioSize + 1);
        } else {
            animRight.start();
            animLeft.start();
            animLeftImage.setVisibility(View.VISIBLE);
            animRightImage.setVisibility(View.VISIBLE);
            // The random id names the recording file, and the same name is attached to the marker
            // when recording stops.
            mp3Name = CmdsUtils.getRandomId();
            recordTime.setVisibility(View.VISIBLE);
            startRecord.setVisibility(View.INVISIBLE);
            recordImage.setChecked(true);
            this.mActivity.startRecordMp3(mp3Name);
            // 300000 ms total with a tick every 1000 ms caps a recording at five minutes.
            timeCount = new TimeCount(300000, 1000);
            timeCount.start();
        }
    }

    /**
     * Adds a marker for the current mp3Name and time without stopping anything or updating
     * eachAudioMap. It starts at half the layer height and drops 100 per entry already in
     * audioImageList. If that would pass the px height, it goes back to the half-height start.
     */
    public void addDismissAudio() {
        int top = Res.px2dp(this.mActivity, this.mActivity.imageLayer.getHeight() / 2) + this.mActivity.audioImageList.size() * 100;
        if (top + 100 > this.mActivity.imageLayer.getHeight()) {
            top = Res.px2dp(this.mActivity, this.mActivity.imageLayer.getHeight() / 2);
        }
        this.mActivity.addAuidoImage(Res.px2dp(this.mActivity, this.mActivity.imageLayer.getWidth() / 2), top, time, mp3Name);
    }

    /**
     * An inner class rather than a static one, because ticks write the outer time and recordTime
     * and may call recordMp3.
     */
    public class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            Log.d("zh", "time_on_finish:" + time);
            // Stops only a recording that is still running, so one already stopped by a tap is not
            // started again.
            if (recordImage.getChecked()) {
                recordMp3();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Elapsed seconds less one. With 250000 ms left, 300 - 250 - 1 = 49, shown as "00:49".
            time = (int) (300 - millisUntilFinished / 1000) - 1;
            if (time < 10) {
                recordTime.setText("00:0" + time);
            } else if (time >= 10 && time < 60) {
                recordTime.setText("00:" + time);
            } else if (time % 60 < 10) {
                recordTime.setText("0" + time / 60 + ":0" + time % 60);
            } else if (time == 299) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordMp3();
                    }
                });
            } else {
                // Two-digit seconds, for example 130 gives "02:10".
                recordTime.setText("0" + time / 60 + ":" + time % 60);
            }
        }
    }
}
