/*
 * Shows a palette of twelve color swatches and three stroke-width rows, and reports each tap to a
 * StudentHomeworkActivity. Both constructors inflate the layout into this view and register the
 * view itself as the click listener for every swatch and width row, so one onClick handles all
 * fifteen. A tap stores the value in paint_color or paint_size and forwards it to the activity. It
 * then resets that group's backgrounds and highlights the tapped item, so after a tap exactly one
 * item in that group is highlighted. setmActivity must be called before the first tap, because
 * both forwarding helpers dereference the activity.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.StudentHomeworkActivity;

public class PaintColorSizeLayout extends RelativeLayout implements View.OnClickListener {
	public PaintColorSizeLayout(Context context) {
		super(context);
		initView(context);
	}
	/**
	 * Tappable rows for the three stroke widths; each maps to a fixed width in onClick and holds a
	 * matching indicator view.
	 */
	private RelativeLayout rl_paintsize1,rl_paintsize2,rl_paintsize3;

	/**
	 * Indicator views inside the width rows; the selected one gets the highlight color and
	 * uncheckPaint gives the others the neutral color.
	 */
	private View view_paintsize1,view_paintsize2,view_paintsize3;

	/**
	 * The twelve color swatches; onClick identifies a swatch by its resource id and applies that
	 * swatch's fixed RGB value.
	 */
	private View view1, view2,view3,view4,view5,view6,view7,view8,
		view9,view10,view11,view12;

	/**
	 * The default equals the value that the view3 case applies, which is why initView highlights
	 * view3 at startup.
	 */
	private int paint_color=Color.rgb(30,31,34);
	/**
	 * The default width of 2 is the same value that the first width row applies.
	 */
	private int paint_size=2;

	public PaintColorSizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Called by both constructors. Each findViewById assumes the inflated layout contains that id;
	 * a missing id leaves a null field, which then fails at setOnClickListener.
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_color_width_paint_student, this);

		rl_paintsize1 = (RelativeLayout) this.findViewById(R.id.rl_paintsize1);
		rl_paintsize2 = (RelativeLayout) this.findViewById(R.id.rl_paintsize2);
		rl_paintsize3 = (RelativeLayout) this.findViewById(R.id.rl_paintsize3);

		view_paintsize1 = this.findViewById(R.id.paintsize1);
		view_paintsize2 = this.findViewById(R.id.paintsize2);
		view_paintsize3 = this.findViewById(R.id.paintsize3);

		// Registering this view as the listener routes every row tap into the shared onClick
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
		
		// Clearing all swatches and then highlighting view3 makes the startup highlight match the
		// default paint_color. setColor is not called here, so the activity is not notified of the
		// default.
		uncheckColorView();
		view3.setBackgroundResource(R.drawable.color_bg3_selected);
	}

	/**
	 * Dispatches on the tapped view's id. Each swatch case calls setColor first, then
	 * uncheckColorView clears every swatch before the tapped one is highlighted; reversing those
	 * last two steps would erase the highlight. Unknown ids fall through to default and change
	 * nothing.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.view1:

			// view1 uses its own pair of drawables: color_bg1_green when selected and
			// color_bg1_white when reset, unlike the selected/normal pairs of the other swatches.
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

		// Width rows map to 2, 4 and 8 in order. For example, tapping rl_paintsize2 sends 4 to the
		// activity and paints only view_paintsize2 with the highlight color.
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
	 * Returns the last color chosen by a tap or passed to setPaint_color; initially this is
	 * view3's value.
	 */
	public int getPaint_color() {
		return paint_color;
	}

	/**
	 * Only stores the value: the activity is not told and the swatch highlight stays where it was,
	 * so getPaint_color can then differ from what is shown.
	 */
	public void setPaint_color(int paint_color) {
		this.paint_color = paint_color;
	}

	public int getPaint_size() {
		return paint_size;
	}

	/**
	 * Like setPaint_color, this bypasses the activity and leaves the width indicators unchanged.
	 */
	public void setPaint_size(int paint_size) {
		this.paint_size = paint_size;
	}

	/**
	 * Stores the color before forwarding it, so the field and the activity hold the same value
	 * after each tap.
	 */
	private void setColor(int color){
		paint_color = color;
		mActivity.setPaintColor(paint_color);
	}
	/**
	 * Same pattern as setColor, applied to the stroke width, which reaches the activity through
	 * setPaintWidth.
	 */
	private void setSize(int width){
		paint_size = width;
		mActivity.setPaintWidth(paint_size);
	}


	/**
	 * Paints all three width indicators in the neutral color so the caller can then highlight just
	 * one.
	 */
	private void uncheckPaint() {

		view_paintsize1.setBackgroundColor(Color.rgb(223,230,236));
		view_paintsize2.setBackgroundColor(Color.rgb(223,230,236));
		view_paintsize3.setBackgroundColor(Color.rgb(223,230,236));
	}
	
	/**
	 * Receives every color and width change; it is null until setmActivity is called.
	 */
	private StudentHomeworkActivity mActivity;


	/**
	 * Puts each swatch back to its unselected drawable; callers highlight the chosen swatch
	 * afterwards.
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
	 * Must run before any tap is handled, since setColor and setSize call methods on this
	 * reference.
	 */
	public void setmActivity(StudentHomeworkActivity mActivity) {
		this.mActivity = mActivity;
	}
}
