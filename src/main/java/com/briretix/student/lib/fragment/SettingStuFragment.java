/*
 * Builds the student settings screen: rows that open a sub-page in fragmentContainer, clear the
 * external cache or log out, plus an eye-protection status label. onCreateView inflates the
 * layout, wires the rows and registers a receiver for log-upload results. onDestroyView
 * unregisters that receiver, so each created view holds one registration. onResume rereads
 * AppLike.EyeProtect each time the fragment returns, so the label reflects a change made on the
 * eye-protection page.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.util.DataCleanManager;
import com.briretix.student.lib.util.ToastUtil;

import org.apache.log4j.Logger;

public class SettingStuFragment extends BaseFragment implements View.OnClickListener {
	Logger logger = Logger.getLogger(SettingStuFragment.class);
	/**
	 * Host activity, captured in onCreateView; used for the receiver registration, cache cleaning
	 * and toasts.
	 */
	Context mContext;
	TextView tv_eye_protect_status;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_stu_layout, container, false);
		mContext = getActivity();
		// initView must run before onResume so that tv_eye_protect_status is set when the status
		// text is written.
		initView(view);
		initBroadCast();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// getOpen true maps to the "open" string, false to the "close" string.
		String eye_protect = AppLike.EyeProtect.getOpen() ?
				getString(R.string.general_open) : getString(R.string.general_close);
		tv_eye_protect_status.setText(eye_protect);
	}

	public void initView(View view) {
		view.findViewById(R.id.modify_rl).setOnClickListener(this);
		view.findViewById(R.id.clear_rl).setOnClickListener(this);
		view.findViewById(R.id.privacy_rl).setOnClickListener(this);
		view.findViewById(R.id.loginout_rl).setOnClickListener(this);
		view.findViewById(R.id.verison_rl).setOnClickListener(this);
		view.findViewById(R.id.eye_protect_rl).setOnClickListener(this);
		((TextView)view.findViewById(R.id.version_tv)).setText("5.03.018");
		tv_eye_protect_status = view.findViewById(R.id.tv_eye_protect_status);
	}

	@Override
	public void onClick(View v) {
		// One intent is built for every click, but only the branches that call startActivity use
		// it. The "fragment_content" extra carries the key string handed to fragmentContainer, and
		// "title" carries its heading.
		Intent intent = new Intent(getActivity(), fragmentContainer.class);
		switch (v.getId()) {
			case R.id.modify_rl:
				intent.putExtra("title" , getString(R.string.modify_pwd));
				// Only the password page is opened with "no_title_bar" set.
				intent.putExtra("no_title_bar", true);
				intent.putExtra("fragment_content", "modify_pwd_student");
				startActivity(intent);
				break;
			case R.id.clear_rl:
				DataCleanManager.cleanExternalCache(mContext);
				ToastUtil.showShort(mContext, R.string.clean_cache_over);
				break;
			case R.id.privacy_rl:
				intent.putExtra("title" , getString(R.string.privacy));
				intent.putExtra("fragment_content", "privacy");
				startActivity(intent);
				break;
			case R.id.eye_protect_rl:
				intent.putExtra("title" , getString(R.string.eye_protect));
				intent.putExtra("fragment_content", "eye_protect");
				startActivity(intent);
				break;
			case R.id.loginout_rl:
				appLike.loginOut(getActivity());
				break;
			case R.id.verison_rl:
				intent.putExtra("title" , getString(R.string.version_info));
				intent.putExtra("fragment_content", "about");
				startActivity(intent);
				break;
			default:
				break;
		}
	}
	BroadcastReceiver receiver;

	public void initBroadCast() {
		// Shows a short toast for each of the two upload-result actions; any other action is
		// ignored.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("upload log succ".equals(action)) {
					toast(mContext.getResources().getString(R.string.upload_log_success));
				}else if ("upload log error".equals(action)) {
					toast(mContext.getResources().getString(R.string.upload_log_fail));
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("upload log succ");
		filter.addAction("upload log error");
		// With a permission given, Android delivers only broadcasts from senders holding it; the
		// null scheduler runs onReceive on the main thread.
		mContext.registerReceiver(receiver, filter, "com.briretix.P_tt", null);
	}

	@Override
	public void onDestroyView() {
		// Skips unregistering when no receiver was created.
		if (receiver != null) {
			mContext.unregisterReceiver(receiver);
		}
		super.onDestroyView();
	}
	private void toast(String tip) {
		Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
	}
}
