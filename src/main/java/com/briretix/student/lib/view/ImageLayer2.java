/*
 * Layer over a homework image that turns taps into text-entry requests on StudentHomeworkActivity.
 * A press asks the activity to hide its text layout. When touch is enabled, the release point is
 * clamped against the activity's current image size and passed to addText. That point stays in x
 * and y, which getX and getY return in place of the view's own position.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.briretix.student.lib.activity.StudentHomeworkActivity;

public class ImageLayer2 extends RelativeLayout {
    public StudentHomeworkActivity mActivity;
    public float x;
    public float y;
    /**
     * Defaults to false, so releases are ignored and touches are reported as unhandled until
     * setCanTouch(true) is called.
     */
    public boolean canTouch=false;

    public ImageLayer2(Context context) {
        super(context);
    }

    public ImageLayer2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageLayer2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setActivity(StudentHomeworkActivity activity){
        mActivity=activity;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                if(mActivity!=null){
                    mActivity.setTextLayoutGone();
                }
                break;
            case MotionEvent.ACTION_UP:
                if(canTouch){
                    x=event.getX();
                    y=event.getY();
                    //计算文字扩展输入框是否有边界的位置
                    int[] currentWH=mActivity.getCurrentWH();
                    int textW=mActivity.signLayoutWidth;
                    int textH=mActivity.signLayoutHeight;
                    // Clamps a point whose text box would run past the right edge, for example
                    // width 1000, textW 200, x 950: 1150 > 1000, so x becomes 1000 - 100 = 900.
                    if((x+textW)>currentWH[0]){
                        x=currentWH[0]-textW/2;
                    }
                    if((y+textH)>currentWH[1]){
                        y=currentWH[1]-textH/2;
                    }
                    if(mActivity!=null){
                        mActivity.addText((int)x,(int)y);
                    }
                }
                break;

        }


        // Android stops sending the rest of a gesture to a view that returns false for its down
        // event, so with canTouch false this layer gets no release at all.
        return canTouch?true:false;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }
}
