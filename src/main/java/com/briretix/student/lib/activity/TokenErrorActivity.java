/*
 * Shows a single OK button that, when tapped, wipes the stored login state, opens Login and closes
 * itself. Orientation is locked to landscape on pads and portrait otherwise.
 */
package com.briretix.student.lib.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;

public class TokenErrorActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	TextView ok;
	AppLike appLike;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (AppLike.getAppLike().isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		// requestWindowFeature has to come before setContentView, or the window rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_token_err);
		appLike = AppLike.getAppLike();
		ok = (TextView) findViewById(R.id.u_ok);
		ok.setOnClickListener(this);
		ok.setOnTouchListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		// The stored password value, the last login org id and the remaining login data are all
		// overwritten before Login starts. finish removes this screen from the back stack.
		appLike.setPwdMd5("");
		appLike.setLastLoginOrgid(-1);
	    appLike.clearLoginData();
	    startActivity(new Intent(this, Login.class));
	    finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.u_ok) {
			if (event.getAction() != MotionEvent.ACTION_UP) {
				ok.setBackgroundColor(Color.parseColor("#02c8f2"));
				ok.setTextColor(Color.parseColor("#ffffff"));
			}else {
				ok.setBackgroundColor(Color.parseColor("#ffffff"));
				ok.setTextColor(Color.parseColor("#333333"));
			}
		} 
		// Returning false leaves the event unconsumed, so onClick still fires. Any action other
		// than ACTION_UP shows the pressed colors.
		return false;
	}
}
