/*
 * Provides an inflated picker with three text-size labels and twelve color swatches, and keeps the
 * last chosen size and color. Every tap goes through onClick, which stores the value, resets its
 * whole group to the unselected look and then marks the tapped item. A color choice is also pushed
 * at once to the StudentHomeworkActivity given by setmActivity, which must be set before any
 * swatch is tapped. A size choice is only stored and is read back through getText_size.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.StudentHomeworkActivity;

public class TextColorSizeLayout extends RelativeLayout implements View.OnClickListener{

	/**
	 * Starts equal to view3's color, which is the swatch initView marks as selected.
	 */
	private int text_color = Color.rgb(30, 31, 34);
	/**
	 * Starts at 18. initView marks no size label, so the labels keep their layout look until the
	 * first size tap.
	 */
	private int text_size = 18;
	
	private TextView textsize18;
	private TextView textsize24;
	private TextView textsize32;
	private View view1;
	private View view2;
	private View view3;
	private View view4;
	private View view5;
	private View view6;
	private View view7;
	private View view8;
	private View view9;
	private View view10;
	private View view11;
	private View view12;
	
	/**
	 * Receives color changes and stays null until setmActivity is called.
	 */
	private StudentHomeworkActivity mActivity;
	
	public TextColorSizeLayout(Context context) {
		super(context);
		initView(context);
	}
	
	public TextColorSizeLayout(Context context, AttributeSet attrs){
		super(context,attrs);
		initView(context);
	}
	
	public void setmActivity(StudentHomeworkActivity activity){
		mActivity = activity;
	}
	
	/**
	 * Inflates into this layout itself, so findViewById searches the inflated children. All twelve
	 * swatches are reset before view3 is marked, so exactly one starts selected.
	 */
	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.layout_color_width_text, this);
		textsize18 = (TextView) findViewById(R.id.textsize18);
		textsize24 = (TextView) findViewById(R.id.textsize24);
		textsize32 = (TextView) findViewById(R.id.textsize32);
		textsize18.setOnClickListener(this);
		textsize24.setOnClickListener(this);
		textsize32.setOnClickListener(this);
		
		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		view3 = findViewById(R.id.view3);
		view4 = findViewById(R.id.view4);
		view5 = findViewById(R.id.view5);
		view6 = findViewById(R.id.view6);
		view7 = findViewById(R.id.view7);
		view8 = findViewById(R.id.view8);
		view9 = findViewById(R.id.view9);
		view10 = findViewById(R.id.view10);
		view11 = findViewById(R.id.view11);
		view12 = findViewById(R.id.view12);
		view1.setOnClickListener(this);
		view2.setOnClickListener(this);
		view3.setOnClickListener(this);
		view4.setOnClickListener(this);
		view5.setOnClickListener(this);
		view6.setOnClickListener(this);
		view7.setOnClickListener(this);
		view8.setOnClickListener(this);
		view9.setOnClickListener(this);
		view10.setOnClickListener(this);
		view11.setOnClickListener(this);
		view12.setOnClickListener(this);
		
		uncheckColorView();
		view3.setBackgroundResource(R.drawable.color_bg3_selected);
	}

	@Override
	public void onClick(View v) {
		// Each branch stores the value before restyling, and the reset runs before the marking so
		// it cannot clear the chosen item. For example, tapping view4 stores rgb(251, 40, 2),
		// passes it to mActivity, resets all swatches, then gives view4 its selected drawable.
		// view1 uses green and white drawables instead of the selected and normal pairs.
		switch (v.getId()) {
		case R.id.textsize18:
			setTextSize(18);
			uncheckText();
			textsize18.setTextColor(Color.rgb(2, 191, 115));
			break;
		case R.id.textsize24:
			setTextSize(24);
			uncheckText();
			textsize24.setTextColor(Color.rgb(2, 191, 115));
			break;
		case R.id.textsize32:
			setTextSize(32);
			uncheckText();
			textsize32.setTextColor(Color.rgb(2, 191, 115));
			break;
		case R.id.view1:
			setColor(Color.rgb(255, 255, 255));
			uncheckColorView();
			view1.setBackgroundResource(R.drawable.color_bg1_green);
			break;
		case R.id.view2:
			setColor(Color.rgb(171, 204, 199));
			uncheckColorView();
			view2.setBackgroundResource(R.drawable.color_bg2_selected);
			break;
		case R.id.view3:
			setColor(Color.rgb(30, 31, 34));
			uncheckColorView();
			view3.setBackgroundResource(R.drawable.color_bg3_selected);
			break;
		case R.id.view4:
			setColor(Color.rgb(251, 40, 2));
			uncheckColorView();
			view4.setBackgroundResource(R.drawable.color_bg4_selected);
			break;
		case R.id.view5:
			setColor(Color.rgb(255, 88, 0));
			uncheckColorView();
			view5.setBackgroundResource(R.drawable.color_bg5_selected);
			break;
		case R.id.view6:
			setColor(Color.rgb(253, 213, 6));
			uncheckColorView();
			view6.setBackgroundResource(R.drawable.color_bg6_selected);
			break;
		case R.id.view7:
			setColor(Color.rgb(150, 205, 59));
			uncheckColorView();
			view7.setBackgroundResource(R.drawable.color_bg7_selected);
			break;
		case R.id.view8:
			setColor(Color.rgb(42, 215, 208));
			uncheckColorView();
			view8.setBackgroundResource(R.drawable.color_bg8_selected);
			break;
		case R.id.view9:
			setColor(Color.rgb(22, 149, 243));
			uncheckColorView();
			view9.setBackgroundResource(R.drawable.color_bg9_selected);
			break;
		case R.id.view10:
			setColor(Color.rgb(82, 146, 191));
			uncheckColorView();
			view10.setBackgroundResource(R.drawable.color_bg10_selected);
			break;
		case R.id.view11:
			setColor(Color.rgb(178, 90, 205));
			uncheckColorView();
			view11.setBackgroundResource(R.drawable.color_bg11_selected);
			break;
		case R.id.view12:
			setColor(Color.rgb(251, 153, 155));
			uncheckColorView();
			view12.setBackgroundResource(R.drawable.color_bg12_selected);
			break;
		default:
			break;
		}
	}
	
	public int getText_color() {
		return text_color;
	}

	public int getText_size() {
		return text_size;
	}

	/**
	 * Forwards to the activity on every call, even when the color has not changed.
	 */
	private void setColor(int color){
		text_color = color;
		mActivity.setTextColor(text_color);
	}
	
	/**
	 * Only records the size. No listener is told.
	 */
	private void setTextSize(int size){
		text_size = size;
	}
	
	/**
	 * Puts all three labels back to the unselected color rgb(175, 204, 229). The caller then
	 * colors the chosen one rgb(2, 191, 115).
	 */
	private void uncheckText(){
		textsize18.setTextColor(Color.rgb(175, 204, 229));
		textsize24.setTextColor(Color.rgb(175, 204, 229));
		textsize32.setTextColor(Color.rgb(175, 204, 229));
	}
	
	/**
	 * Sets every swatch to its unselected drawable. view1 has its own white variant.
	 */
	private void uncheckColorView(){
		view1.setBackgroundResource(R.drawable.color_bg1_white);
		view2.setBackgroundResource(R.drawable.color_bg2_normal);
		view3.setBackgroundResource(R.drawable.color_bg3_normal);
		view4.setBackgroundResource(R.drawable.color_bg4_normal);
		view5.setBackgroundResource(R.drawable.color_bg5_normal);
		view6.setBackgroundResource(R.drawable.color_bg6_normal);
		view7.setBackgroundResource(R.drawable.color_bg7_normal);
		view8.setBackgroundResource(R.drawable.color_bg8_normal);
		view9.setBackgroundResource(R.drawable.color_bg9_normal);
		view10.setBackgroundResource(R.drawable.color_bg10_normal);
		view11.setBackgroundResource(R.drawable.color_bg11_normal);
		view12.setBackgroundResource(R.drawable.color_bg12_normal);
	}

}
