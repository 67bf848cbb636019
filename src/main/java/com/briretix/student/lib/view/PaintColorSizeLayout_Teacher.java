/*
 * Presents twelve color swatches and three stroke-width rows and sends each choice to a
 * CheckHomeWorkActivity. The constructors inflate the layout into this view and make the view the
 * click listener for all fifteen items, so a single onClick handles every tap. A tap updates
 * paint_color or paint_size, forwards the value, resets the backgrounds of that group and
 * highlights the tapped item. The activity must be supplied through setmActivity before any tap,
 * because the forwarding helpers call it directly.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;

public class PaintColorSizeLayout_Teacher extends RelativeLayout implements View.OnClickListener {
	public PaintColorSizeLayout_Teacher(Context context) {
		super(context);
		initView(context);
	}
	/**
	 * Tappable rows for the three widths; onClick maps each to a fixed width, and each holds one
	 * indicator view.
	 */
	private RelativeLayout rl_paintsize1,rl_paintsize2,rl_paintsize3;

	/**
	 * Width indicators: the chosen one is painted with the highlight color and uncheckPaint gives
	 * the rest the neutral color.
	 */
	private View view_paintsize1,view_paintsize2,view_paintsize3;

	/**
	 * The twelve swatches, told apart in onClick by resource id; each applies its own fixed RGB
	 * value.
	 */
	private View view1, view2,view3,view4,view5,view6,view7,view8,
		view9,view10,view11,view12;

	/**
	 * The default color is the value the view4 case applies, but initView highlights no swatch, so
	 * the swatches start with whatever backgrounds the layout gives them.
	 */
	private int paint_color=Color.rgb(251,40, 2);
	/**
	 * The default width matches the value the first width row applies.
	 */
	private int paint_size=2;

	public PaintColorSizeLayout_Teacher(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Shared by both constructors. Every id looked up here must exist in the inflated layout, or
	 * the null field fails at setOnClickListener.
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_paintsize_teacher, this);

		rl_paintsize1 = (RelativeLayout) this.findViewById(R.id.rl_paintsize1);
		rl_paintsize2 = (RelativeLayout) this.findViewById(R.id.rl_paintsize2);
		rl_paintsize3 = (RelativeLayout) this.findViewById(R.id.rl_paintsize3);

		view_paintsize1 = this.findViewById(R.id.paintsize1);
		view_paintsize2 = this.findViewById(R.id.paintsize2);
		view_paintsize3 = this.findViewById(R.id.paintsize3);

		// Making this view the listener sends all width and swatch taps into the single onClick
		// switch.
		rl_paintsize1.setOnClickListener(this);
		rl_paintsize2.setOnClickListener(this);
		rl_paintsize3.setOnClickListener(this);

		view1 = this.findViewById(R.id.view1);
		view2 = this.findViewById(R.id.view2);
		view3 = this.findViewById(R.id.view3);
		view4 = this.findViewById(R.id.view4);
		view5 = this.findViewById(R.id.view5);
		view6 = this.findViewById(R.id.view6);
		view7 = this.findViewById(R.id.view7);
		view8 = this.findViewById(R.id.view8);
		view9 = this.findViewById(R.id.view9);
		view10 = this.findViewById(R.id.view10);
		view11 = this.findViewById(R.id.view11);
		view12 = this.findViewById(R.id.view12);
		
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
	}

	/**
	 * Switches on the tapped view's id. A swatch case sets the color, clears all swatches with
	 * uncheckColorView, and only then highlights the tapped swatch, because clearing afterwards
	 * would remove the highlight. Ids not listed reach default and change nothing.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.view1:

			// view1's selected drawable is color_bg1_green and its reset drawable is
			// color_bg1_white; the other swatches use selected/normal pairs.
			setColor( Color.rgb(255, 255, 255));

			uncheckColorView();
			view1.setBackgroundResource(R.drawable.color_bg1_green);
			break;
		case R.id.view2:
			setColor(Color.rgb(171 ,204 ,199));
			uncheckColorView();
			view2.setBackgroundResource(R.drawable.color_bg2_selected);
			break;
		case R.id.view3:
			setColor(Color.rgb(30, 31, 34));
			uncheckColorView();
			view3.setBackgroundResource(R.drawable.color_bg3_selected);
			break;
		case R.id.view4:
			setColor(Color.rgb(  251,40, 2));
			uncheckColorView();
			view4.setBackgroundResource(R.drawable.color_bg4_selected);
			break;
		case R.id.view5:
			setColor(Color.rgb(255 ,88 ,0));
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
			setColor(Color.rgb(42,215,208));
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
			setColor(Color.rgb(178,90,205));
			uncheckColorView();
			view11.setBackgroundResource(R.drawable.color_bg11_selected);
			break;
		case R.id.view12:
			setColor(Color.rgb(251, 153, 155));
			uncheckColorView();
			view12.setBackgroundResource(R.drawable.color_bg12_selected);
			break;

		// Width rows apply 2, 4 and 8 in order. For example, a tap on rl_paintsize3 forwards 8 and
		// leaves view_paintsize3 as the only highlighted indicator.
		case R.id.rl_paintsize1:
			setSize(2);
			uncheckPaint();
			view_paintsize1.setBackgroundColor(Color.rgb(0, 217, 135));
			break;

		case R.id.rl_paintsize2:
			setSize(4);
			uncheckPaint();
			view_paintsize2.setBackgroundColor(Color.rgb(0, 217, 135));
			break;

		case R.id.rl_paintsize3:
			setSize(8);
			uncheckPaint();
			view_paintsize3.setBackgroundColor(Color.rgb(0, 217, 135));
			break;
		default:
			break;

		}
	}

	/**
	 * Returns the most recent color from a tap or from setPaint_color, starting at the view4
	 * value.
	 */
	public int getPaint_color() {
		return paint_color;
	}

	/**
	 * Stores the value only; no forwarding happens and no swatch highlight moves.
	 */
	public void setPaint_color(int paint_color) {
		this.paint_color = paint_color;
	}

	public int getPaint_size() {
		return paint_size;
	}

	/**
	 * Stores the width only, without notifying the activity or changing any indicator.
	 */
	public void setPaint_size(int paint_size) {
		this.paint_size = paint_size;
	}

	/**
	 * Writes the field first and then forwards the same value, keeping the stored color and the
	 * activity in step after each tap.
	 */
	private void setColor(int color){
		paint_color = color;
		mActivity.setPaintColor(paint_color);
	}
	/**
	 * The width counterpart of setColor, delivered through setPaintWidth.
	 */
	private void setSize(int width){
		paint_size = width;
		mActivity.setPaintWidth(paint_size);
	}


	/**
	 * Resets the three width indicators to the neutral color before the caller highlights the
	 * chosen one.
	 */
	private void uncheckPaint() {

		view_paintsize1.setBackgroundColor(Color.rgb(223,230,236));
		view_paintsize2.setBackgroundColor(Color.rgb(223,230,236));
		view_paintsize3.setBackgroundColor(Color.rgb(223,230,236));
	}
	
	/**
	 * Target of every color and width change; it stays null until setmActivity assigns it.
	 */
	private CheckHomeWorkActivity mActivity;


	/**
	 * Returns each swatch to its unselected drawable so exactly one can be highlighted afterwards.
	 */
	private void uncheckColorView() {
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

	/**
	 * Call this before the layout can receive taps, since setColor and setSize dereference the
	 * stored activity.
	 */
	public void setmActivity(CheckHomeWorkActivity mActivity) {
		this.mActivity = mActivity;
	}
}
