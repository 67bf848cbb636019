/*
 * Shows a titleless dialog with a transparent window that lists up to four scoring rule texts and
 * closes when its close area is tapped. Every constructor runs init, which builds the content and
 * looks up the four text views. set then fills each text view and makes it visible, but only for
 * strings that are not empty.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;

public class ScoreRuleDialog extends Dialog  implements View.OnClickListener{
	RelativeLayout rl_close_rule;
	TextView tv_submit,tv_tutor,tv_watch,tv_evaluate;
	Context context;
	protected ScoreRuleDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		// init has to run before the background call so the window's content and the no-title
		// request are set up first.
		init(context);
		
		// Colour 0 is fully transparent, so only the layout's own shapes show instead of the
		// default dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

	}
	
	public ScoreRuleDialog(Context context, int id){
		super(context,id);
		init(context);
	
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}
	
	public  ScoreRuleDialog(Context context){
		super(context);
		init(context);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}
	private void init(Context context) {
		// Must come before setContentView; the platform rejects feature requests once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.context = context;
		setContentView(R.layout.layout_scorerule);
		rl_close_rule=(RelativeLayout) findViewById(R.id.rl_close_rule);
		rl_close_rule.setOnClickListener(this);
		
		tv_submit=(TextView) findViewById(R.id.tv_rule_submit);
		tv_tutor=(TextView) findViewById(R.id.tv_rule_tutor);
		tv_watch=(TextView) findViewById(R.id.tv_rule_watch);
		tv_evaluate=(TextView) findViewById(R.id.tv_rule_evaluate);
	}

	@Override
	public void onClick(View v) {
		
		// Only the close area is handled; clicks on other views are ignored.
		switch (v.getId()) {
		case R.id.rl_close_rule:
			dismiss();
			break;

		}
		
	}
	/**
	 * Each argument must be non-null because equals is called on it. An empty string leaves that
	 * row's text and visibility as they were. For example, set("a", "", "", "") changes only the
	 * submit row.
	 */
	public void set(String rule_submit, String rule_tutor, String rule_watch, String rule_evaluate){
		if (!rule_submit.equals("")) {
			tv_submit.setText(rule_submit);
			tv_submit.setVisibility(View.VISIBLE);
		}
		if (!rule_tutor.equals("")) {
			tv_tutor.setText(rule_tutor);
			tv_tutor.setVisibility(View.VISIBLE);
		}
		if (!rule_watch.equals("")) {
			tv_watch.setText(rule_watch);
			tv_watch.setVisibility(View.VISIBLE);
		}
		if (!rule_evaluate.equals("")) {
			tv_evaluate.setText(rule_evaluate);
			tv_evaluate.setVisibility(View.VISIBLE);
		}
		
	}

}
