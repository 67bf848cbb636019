/*
 * A draggable answer label placed on the homework-check screen that forwards taps, long presses
 * and drags to the CheckHomeWorkActivity set through setmActivity. One onTouch handler serves the
 * label text, the delete icon and the root layout. It records press and release times and turns
 * each release without movement into an onClick call. A press of at least one second reveals the
 * delete icon and allows dragging, while a shorter press opens the answer's detail using the JSON
 * text kept in result. Dragging changes the layout margins and copies them into leftMargin and
 * topMargin, so the position can be read back later.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.model.Ai_AnswerBean;

import org.json.JSONObject;

public class AnswerView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    private CheckHomeWorkActivity mActivity;
    private RelativeLayout rl_answer;
    public TextView tv_answer;
    private ImageView image_delete;
    private int leftMargin;
    private int topMargin;
    private int pid;
    private float s0;
    private float s1;
    private float s2;
    private float s3;
    private float s4;
    private float s5;
    private float s6;
    private float s7;
    private String answer;
    private String myId;
    /**
     * Set only by a long press and cleared by recover(); while false, moves of the root layout
     * never reposition the view.
     */
    private boolean canDrag = false;
    private Ai_AnswerBean bean;


    /**
     * JSON text parsed on each short tap; if it is null or malformed, the exception is caught and
     * only logged.
     */
    private String result;

    private String errorCode;


    private Context context;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public AnswerView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_answer, this);
        initView();
    }

    public AnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_answer, this);
        initView();
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public float getS0() {
        return s0;
    }

    public void setS0(float s0) {
        this.s0 = s0;
    }

    public float getS1() {
        return s1;
    }

    public void setS1(float s1) {
        this.s1 = s1;
    }

    public float getS2() {
        return s2;
    }

    public void setS2(float s2) {
        this.s2 = s2;
    }

    public float getS3() {
        return s3;
    }

    public void setS3(float s3) {
        this.s3 = s3;
    }

    public float getS4() {
        return s4;
    }

    public void setS4(float s4) {
        this.s4 = s4;
    }

    public float getS5() {
        return s5;
    }

    public void setS5(float s5) {
        this.s5 = s5;
    }

    public float getS6() {
        return s6;
    }

    public void setS6(float s6) {
        this.s6 = s6;
    }

    public float getS7() {
        return s7;
    }

    public void setS7(float s7) {
        this.s7 = s7;
    }

    public String getAnswer() {
        return answer;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getMyId() {
        return myId;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public Ai_AnswerBean getBean() {
        return bean;
    }

    private void initView() {
        rl_answer = (RelativeLayout) findViewById(R.id.rl_answer);
        tv_answer = (TextView) findViewById(R.id.tv_answer);
        tv_answer.setOnTouchListener(this);
        image_delete = (ImageView) findViewById(R.id.image_delete);
        image_delete.setOnTouchListener(this);
        rl_answer.setOnTouchListener(this);
    }

    public void setmActivity(CheckHomeWorkActivity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * The label shows a shortened preview while the full string is kept in answer: at most 4
     * characters on a phone and 8 on a pad, e.g. "ABCDEFGHIJ" shows "ABCD" on a phone. A null
     * answer throws before anything is set.
     */
    public void setAnswer(String answer) {
        int length = answer.length();
        if (!AppLike.getAppLike().isPad()) {
            if (length > 4) {
                String answer_history = answer.substring(0, 4);
                tv_answer.setText(answer_history);
            } else {
                tv_answer.setText(answer);
            }
        } else {
            if (length > 8) {
                String answer_history = answer.substring(0, 8);
                tv_answer.setText(answer_history);
            } else {
                tv_answer.setText(answer);
            }
        }
        this.answer = answer;
    }

    public void setBean(Ai_AnswerBean bean) {
        this.bean = bean;
    }

    /**
     * Reached from onTouch on release rather than from a registered click listener, so it relies
     * on start and end having just been set there. A null view, for example a release whose press
     * landed on the root layout, does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_answer) {
            // A press lasting 1000 ms or more counts as a long press: the activity hides every
            // other delete icon so only this one shows, and dragging is enabled.
            if (end - start >= 1000) {
                mActivity.hideAllDeleteLabel();
                image_delete.setVisibility(View.VISIBLE);
                canDrag = true;
            } else {
                mActivity.showTopicZone(myId);
                mActivity.showDetailAnswer();
                // On the first opening of a question, the parsed result is handed to the activity
                // and the web view is built. The flag is cleared even if parsing fails, so later
                // taps go through process() instead.
                if (mActivity.isFirstLoading) {
                    //第一次打开这道题目
                    try {
                        org.json.JSONObject j = new org.json.JSONObject(result);
                        mActivity.ss = j.toString();
                    } catch (Exception e) {
                        Log.e("xx", e.toString());
                    }
                    mActivity.isFirstLoading = false;
                    mActivity.initWebView();
                } else
                    process();
            }
        } else if (id == R.id.image_delete) {
            mActivity.deleteAnswer(myId);
        }
    }

    View clickView;
    int lastX;
    int lastY;
    boolean move = false;
    long start;
    long end;


    /**
     * Serves all three registered views and always consumes move and release events. A press
     * reports true only for the root layout, so the root keeps receiving the events that drag it.
     * For the text or icon it stores clickView and returns false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        layout(getLeft(), getTop(), getRight(), getBottom());
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        if (v.getId() == R.id.image_delete) {
        }
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                start = System.currentTimeMillis();
                lastX = x;
                lastY = y;
                if (v.getId() == R.id.rl_answer)
                    return true;
                clickView = v;
                move = false;
                return false;

            case MotionEvent.ACTION_MOVE:
                int dx = x - lastX;
                int dy = y - lastY;
                // Movement of more than 2 pixels on either axis marks the gesture as a drag, which
                // suppresses the click on release even when dragging is not allowed.
                if (Math.abs(dx) > 2 || Math.abs(dy) > 2) {
                    move = true;
                    if (clickView != null && v.getId() == R.id.rl_answer && canDrag) {
                        // A move is applied only if the whole view stays strictly inside the
                        // activity's current area. For example, left 100, dx 5, width 50 and width
                        // limit 400 give 105 > 0 and 155 < 400, so leftMargin becomes 105.
                        if (getLeft() + dx > 0 && getLeft() + dx + getWidth() < mActivity.getCurrentWidth() && getTop() + dy > 0 && getTop() + dy + getHeight() < mActivity.getCurrentHeight()) {
                            MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();

                            layoutParams.leftMargin = getLeft() + dx;
                            layoutParams.topMargin = getTop() + dy;
                            setLayoutParams(layoutParams);
                            leftMargin = layoutParams.leftMargin;
                            topMargin = layoutParams.topMargin;
                        }
                    }
                }
                // The last point is updated on every move, so each dx and dy is relative to the
                // previous event rather than to the press.
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                end = System.currentTimeMillis();
                if (!move) {
                    onClick(clickView);
                }
                move = false;
                clickView = null;
                break;
        }
        return true;
    }

    public void hide() {
        image_delete.setVisibility(View.INVISIBLE);
    }

    private void process() {
        try {
            org.json.JSONObject j = new org.json.JSONObject(result);
            mActivity.showDetail(j.toString());
        } catch (Exception e) {
            Log.e("xx", e.toString());
        }
    }

    /**
     * Unlike hide(), this also turns off dragging, which returns the view to its plain tap-only
     * state.
     */
    public void recover() {
        image_delete.setVisibility(View.INVISIBLE);
        canDrag = false;
    }


}
