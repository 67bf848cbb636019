/*
 * Offers three eraser sizes for the student homework screen. A click stores 25, 35 or 45, passes
 * it to the attached StudentHomeworkActivity if one is set, and highlights only the chosen marker
 * green.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.StudentHomeworkActivity;

public class EraserSizeLayout_Student extends LinearLayout implements View.OnClickListener{

	/**
	 * Default 20 lasts until the first click; no option sets it back to 20.
	 */
	private int eraser_size = 20;
	private RelativeLayout rl_view1;
	private View view1;
	private View view2;
	private View view3;
	private StudentHomeworkActivity mActivity1;


	public EraserSizeLayout_Student(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EraserSizeLayout_Student(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context){
		// Uses the student layout, which must define the same four ids looked up below, or a later
		// call on a missing view throws.
		LayoutInflater.from(context).inflate(R.layout.layout_eraser_student,this);
		rl_view1 = (RelativeLayout) findViewById(R.id.rl_erasersize_10);
		view1 = findViewById(R.id.erasersize_10);
		view2 = findViewById(R.id.erasersize_20);
		view3 = findViewById(R.id.erasersize_30);

		// The first option's click comes from its container, so the switch below tests the
		// container id while view1 gets the colour.
		rl_view1.setOnClickListener(this);
		view2.setOnClickListener(this);
		view3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.rl_erasersize_10:
				setSize(25);
				// Resetting all three to grey first ensures only the newly chosen marker ends up
				// green.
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
	 * With no activity attached, the chosen size is kept only in this field.
	 */
	private void setSize(int eraser_size){
		this.eraser_size = eraser_size;
		if(null != mActivity1) mActivity1.setEraserSize(this.eraser_size);
	}

	private void uncheckSize(){
		view1.setBackgroundResource(R.drawable.circle_10_gray);
		view2.setBackgroundResource(R.drawable.circle_10_gray);
		view3.setBackgroundResource(R.drawable.circle_10_gray);
	}

	public void setmActivity1(StudentHomeworkActivity activity){
		this.mActivity1=activity;
	}
}
