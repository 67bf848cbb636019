/*
 * A touch layer over the homework image. Pressing down clears the activity's overlays and records
 * whether a text box or tag can be added. Lifting the finger, when touch is enabled, places text
 * or a sign at the tap point, pulled back inside the page. The layer consumes events only while
 * canTouch is true, so otherwise touches pass through to what lies beneath.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.briretix.student.lib.activity.CheckHomeWorkActivity;

public class ImageLayer extends RelativeLayout{
	public int signType;
	   public boolean canTouch = false;
	public float x;
	public float y;
	public CheckHomeWorkActivity mActivity;
	boolean canAddTextBoxOrTag = false;

	public ImageLayer(Context context) {
		super(context);
	}

	public ImageLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(CheckHomeWorkActivity activity){
		this.mActivity = activity;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
			 case MotionEvent.ACTION_DOWN:
				if (this.mActivity != null) {
					this.mActivity.hideAll(View.INVISIBLE);
					this.mActivity.setTextLayoutGone();
					// Kept from the down event. If it is true, the next lift in text or tag mode
					// only clears it instead of adding a second box.
					canAddTextBoxOrTag = this.mActivity.canAddTextBoxOrTag();
				}
				break;
			case MotionEvent.ACTION_UP:
				if(canTouch){
					x = event.getX();
					y = event.getY();
					// Only the down branch checks mActivity for null, so setActivity must be
					// called before canTouch is enabled.
					int[] currentWH = mActivity.getCurrentWH();
					// Pulls the point inside the page. With width 1000, sign width 100 and x 980,
					// 980 + 100 > 1000, so x becomes 1000 - 50 = 950.
					if(x+mActivity.signLayoutWidth>currentWH[0]){
						x = currentWH[0] - mActivity.signLayoutWidth/2;
					}
					if(y+mActivity.signLayoutHeight>currentWH[1]){
						y = currentWH[1] - mActivity.signLayoutHeight/2;
					}

					// text and tag functions
					if(mActivity.currentFunction == 2 || mActivity.currentFunction == 6){
						//防止重复添加
						if(canAddTextBoxOrTag){
							canAddTextBoxOrTag = false;
							return true;
						}
						mActivity.addText((int) x,(int)y);

					}else{
						mActivity.addSign((int)x,(int)y,signType,true);
					}
				}
				break;
		}
		// Returning false on a down event means the rest of that gesture, including the lift, is
		// not delivered here, so taps are placed only while canTouch is on.
		if(canTouch){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Overrides View.getX and getY to return the last tap point, not the view's own position.
	 */
	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setCanTouch(boolean canTouch){
		this.canTouch=canTouch;
	}

	public void setSignType(int signType) {
		this.signType = signType;
	}
}
