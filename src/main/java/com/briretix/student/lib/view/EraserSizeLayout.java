/*
 * Offers three eraser sizes. A click on an option stores 25, 35 or 45, forwards that value to
 * whichever homework activity has been attached, greys all three markers and paints the chosen one
 * green. Attach activities with the two setters before the user clicks, or the size only stays in
 * the local field.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.activity.StudentHomeworkActivity;

public class EraserSizeLayout extends LinearLayout implements View.OnClickListener{

	/**
	 * Starts at 20, which none of the three options produces; each click replaces it with 25, 35
	 * or 45.
	 */
	private int eraser_size = 20;
	private RelativeLayout rl_view1;
	private View view1;
	private View view2;
	private View view3;
	private CheckHomeWorkActivity mActivity;
	private StudentHomeworkActivity mActivity1;


	public EraserSizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EraserSizeLayout(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context){
		// Inflating with this as root puts the layout's children inside this view, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.layout_eraser_size,this);
		rl_view1 = (RelativeLayout) findViewById(R.id.rl_erasersize_10);
		view1 = findViewById(R.id.erasersize_10);
		view2 = findViewById(R.id.erasersize_20);
		view3 = findViewById(R.id.erasersize_30);

		// The first option listens on its surrounding RelativeLayout rather than on view1, so
		// onClick matches rl_erasersize_10 while view1 is the view recoloured.
		rl_view1.setOnClickListener(this);
		view2.setOnClickListener(this);
		view3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.rl_erasersize_10:
				setSize(25);
				// Greying all three before painting one green leaves exactly one green marker;
				// swapping the two steps would leave every marker grey.
				uncheckSize();
				view1.setBackgroundResource(R.drawable.circle_10_green);
				break;
			case R.id.erasersize_20:
				setSize(35);
				uncheckSize();
				view2.setBackgroundResource(R.drawable.circle_10_green);
				break;
			case R.id.erasersize_30:
				setSize(45);
				uncheckSize();
				view3.setBackgroundResource(R.drawable.circle_10_green);
				break;
			default:
				break;

		}
	}

	/**
	 * Both activities may be attached at once and then both receive the size; with neither
	 * attached nothing outside this view learns of the change.
	 */
	private void setSize(int eraser_size){
		this.eraser_size = eraser_size;
	    if (null != mActivity) mActivity.setEraserSize(this.eraser_size);
		if(null != mActivity1) mActivity1.setEraserSize(this.eraser_size);
	}

	private void uncheckSize(){
		view1.setBackgroundResource(R.drawable.circle_10_gray);
		view2.setBackgroundResource(R.drawable.circle_10_gray);
		view3.setBackgroundResource(R.drawable.circle_10_gray);
	}

	public void setmActivity(CheckHomeWorkActivity activity){
		this.mActivity=activity;
	}

	public void setmActivity1(StudentHomeworkActivity activity){
		this.mActivity1=activity;
	}
}
