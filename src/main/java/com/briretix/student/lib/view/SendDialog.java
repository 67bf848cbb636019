/*
 * Collects an evaluation of a homework: a five-level grade, a numeric score, a comment, and
 * no-score and no-revision toggles. It writes every change straight into fields of the host
 * CheckHomeWorkActivity instead of keeping its own state. The constructor casts the context to
 * that activity, and initView and every handler read it, so the dialog has to be built from that
 * activity. init copies the activity's stored grade, score or a computed one, comment and toggles
 * into the controls. The jump and commit buttons disable themselves, call the listener and
 * dismiss. Touch dispatch hides the keyboard when a press lands outside the focused text field.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;

public class SendDialog extends Dialog implements View.OnClickListener{

	
	
	TextView jump,send;
	public void setOnClickListener(SendDialog.OnClickListener listener){
		this.listener=listener;
	}
	private RelativeLayout rl_close;
	private ImageView image_hard,image_pass,image_good,image_better,image_best;
	private ImageView image_not_scoring;
	private ImageView imageNotRevision;//不需要修订的图片
	private RelativeLayout rlNoRevise;
	private CheckHomeWorkActivity mActivity;
	private EditText et_score;
	private EditText et_saySomething;
	/**
	 * Null until setOnClickListener is called; without a listener, jump and commit leave the
	 * dialog open.
	 */
	SendDialog.OnClickListener listener;

	public interface OnClickListener {
		void onOk();
		void jump();
	}

	public SendDialog(Context context){
		super(context);
		if (context instanceof CheckHomeWorkActivity){
			this.mActivity = (CheckHomeWorkActivity) context;
		}
		this.initView();
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	
	private void initView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.evaluate_homework);
		jump=(TextView) findViewById(R.id.tv_jump);
		send=(TextView) findViewById(R.id.tv_commit);
		rl_close=(RelativeLayout) findViewById(R.id.rl_evaluate_close);
		image_hard=(ImageView) findViewById(R.id.image_hard);
		image_pass=(ImageView) findViewById(R.id.image_pass);
		image_good=(ImageView) findViewById(R.id.image_good);
		image_better=(ImageView) findViewById(R.id.image_better);
		image_best=(ImageView) findViewById(R.id.image_best);
		image_not_scoring = (ImageView) findViewById(R.id.image_circle);
		imageNotRevision = (ImageView)findViewById(R.id.imageRevision);

		rlNoRevise = (RelativeLayout)findViewById(R.id.rlNoRevise);
		//学生的非自由习作模式，并且修订功能开启才会显示修订功能
		rlNoRevise.setVisibility(!mActivity.isZyj&& AppLike.getAppLike().getEnableZuoyeRevise()? View.VISIBLE : View.GONE);
		//评分框
		et_score = (EditText) findViewById(R.id.et_score);
		et_score.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, and the resulting text is then copied into the activity's
				// ss_score.
				String inputValue = s.toString();
				int inputLength = inputValue.length();
				//两位数以0开头时只保留0
				if(inputLength==2){
					if(inputValue.startsWith("0")){
						et_score.setText("0");
						et_score.setSelection(1);
					}
				}
				//相当于输入的第四位数
				else if(inputLength==4){
					String substring = inputValue.substring(0, 3);
					et_score.setText(substring);
					et_score.setSelection(3);
				}
				//记录分数值
				mActivity.ss_score = et_score.getText().toString();
			}
		});
		//只允许输入数字
		et_score.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				// Only digits are accepted. TYPE_CLASS_PHONE asks for a phone-style numeric
				// keypad.
				char[] acceptedChars = new char[]{'0','1','2','3','4','5','6','7','8','9'};
				return acceptedChars;
			}
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});
		et_saySomething = (EditText) findViewById(R.id.et_saySomething);
		et_saySomething.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Mirrors the comment into the activity on every edit, so nothing has to be read
				// back when the dialog closes.
				mActivity.ss_something = s.toString();
			}
		});
		rl_close.setOnClickListener(this);
		image_hard.setOnClickListener(this);
		image_pass.setOnClickListener(this);
		image_good.setOnClickListener(this);
		image_better.setOnClickListener(this);
		image_best.setOnClickListener(this);
		image_not_scoring.setOnClickListener(this);
		imageNotRevision.setOnClickListener(this);

		jump.setOnClickListener(this);
		send.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_evaluate_close:
			mActivity.hideKeyboard();
			dismiss();
			break;
		case R.id.tv_jump:
			// The button is disabled before the callback so that a quick second tap cannot fire it
			// twice; nothing in this class enables it again.
			if (listener!=null){
				jump.setClickable(false);
				listener.jump();
				dismiss();
			}
			break;
		case R.id.tv_commit:
			if (listener!=null){
				send.setClickable(false);
				listener.onOk();
				dismiss();
			}
			break;
		case R.id.image_hard:
			// Grades 0 to 4 stand for hard, pass, good, better and best, and -1 means none.
			// Tapping the selected grade clears it to -1. Tapping another grade resets all five
			// images and highlights the new one, so grade 2 followed by a tap on pass gives 1.
			if(mActivity.grade!=0){
				mActivity.grade = 0;
				evaluateImageInit();
				image_hard.setImageResource(R.drawable.hard_selected);
			}else {
				mActivity.grade = -1;
				image_hard.setImageResource(R.drawable.hard_normal);
			}
			break;
		case R.id.image_pass:
			if(mActivity.grade!=1){
				mActivity.grade = 1;
				evaluateImageInit();
				image_pass.setImageResource(R.drawable.pass_selected);
			}else {
				mActivity.grade = -1;
				image_pass.setImageResource(R.drawable.pass_normal);
			}
			break;
		case R.id.image_good:
			if(mActivity.grade!=2){
				mActivity.grade = 2;
				evaluateImageInit();
				image_good.setImageResource(R.drawable.good_selected2);
			}else {
				mActivity.grade = -1;
				image_good.setImageResource(R.drawable.good_normal);
			}
			break;
		case R.id.image_better:
			if(mActivity.grade!=3){
				mActivity.grade = 3;
				evaluateImageInit();
				image_better.setImageResource(R.drawable.better_selected);
			}else {
				mActivity.grade = -1;
				image_better.setImageResource(R.drawable.better_normal);
			}		
			break;
		case R.id.image_best:
			if(mActivity.grade!=4){
				mActivity.grade = 4;
				evaluateImageInit();
				image_best.setImageResource(R.drawable.best_selected);
			}else {
				mActivity.grade = -1;
				image_best.setImageResource(R.drawable.best_normal);
			}		
			break;
		case R.id.image_circle://是否评分
			// When scoreLabel becomes true, scoreState greys the score field and makes it
			// unfocusable; a second tap reverses this.
			mActivity.scoreLabel = !mActivity.scoreLabel;
			scoreState();
			break;
		//是否修订
		case R.id.imageRevision:
			mActivity.revisionLabel = !mActivity.revisionLabel;
			// revisionLabel toggles on each tap, and only the checkbox image reflects it here.
			imageNotRevision.setImageResource(mActivity.revisionLabel?R.drawable.ic_square_selected:R.drawable.ic_square_normal);
			break;
		default:
			break;
		}
		
	}
	private void evaluateImageInit(){
		image_hard.setImageResource(R.drawable.hard_normal);
		image_pass.setImageResource(R.drawable.pass_normal);
		image_good.setImageResource(R.drawable.good_normal);
		image_better.setImageResource(R.drawable.better_normal);
		image_best.setImageResource(R.drawable.best_normal);
	}
	
	public void init(){
		// evaluate_label2 values 0 to 4 preselect the matching grade image and set grade; any
		// other value leaves both as they were.
		switch (mActivity.evaluate_label2) {
		case 0:
			evaluateImageInit();
			image_hard.setImageResource(R.drawable.hard_selected);
			mActivity.grade=0;
			break;
		case 1:
			evaluateImageInit();
			image_pass.setImageResource(R.drawable.pass_selected);
			mActivity.grade=1;
			break;
		case 2:
			evaluateImageInit();
			image_good.setImageResource(R.drawable.good_selected2);
			mActivity.grade=2;
			break;
		case 3:
			evaluateImageInit();
			image_better.setImageResource(R.drawable.better_selected);
			mActivity.grade=3;
			break;
		case 4:
			evaluateImageInit();
			image_best.setImageResource(R.drawable.best_selected);
			mActivity.grade=4;
			break;
		}
		// 如果原先已经有分数，则直接显示
		if (mActivity.evaluate_score != -1){
			et_score.setText(""+mActivity.evaluate_score);
		// 如果没有分数，则自动计算分数
		}else {
			// With no stored score the default is 60 when nothing is marked, 0 when nothing is
			// right, and otherwise the rounded percentage right. For example, 7 right and 2 wrong
			// gives round(77.8) = 78.
			if (mActivity.wrongNum==0&&mActivity.rightNum==0){
				et_score.setText("60");
			}else if(mActivity.rightNum==0){
				et_score.setText("0");
			}else {
				int score = Math.round(mActivity.rightNum * 100f / (mActivity.rightNum + mActivity.wrongNum));
				et_score.setText(""+ score);
			}
		}

		// Puts the cursor after the loaded score.
		et_score.setSelection(et_score.getText().toString().length());
		if(!TextUtils.isEmpty(mActivity.evaluate_comment)){
			et_saySomething.setText(mActivity.evaluate_comment);
		}
		imageNotRevision.setImageResource(mActivity.revisionLabel?R.drawable.ic_square_selected:R.drawable.ic_square_normal);
		// Applies the stored no-score flag after the text is set, so a locked field still shows
		// its value in grey.
		scoreState();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//点击edittext以外的区域，自动隐藏键盘,不需要的话，注释即可
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Only a press is checked, and the event then continues through normal dispatch.
			View v = this.getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		//必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The bounds are strict, so a press exactly on the field's edge counts as outside and
			// hides the keyboard.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
    }
	private void scoreState(){
		image_not_scoring.setImageResource(mActivity.scoreLabel?R.drawable.ic_square_selected:R.drawable.ic_square_normal);
		// Both focus flags are cleared so that a tap cannot open the keyboard on the locked field.
		et_score.setFocusable(!mActivity.scoreLabel);
		et_score.setFocusableInTouchMode(!mActivity.scoreLabel);
		et_score.setTextColor(mActivity.scoreLabel? mActivity.getResources().getColor(R.color.senddialog_text_grey):mActivity.getResources().getColor(R.color.senddialog_text_black));
	}
}
