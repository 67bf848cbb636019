/*
 * Lets a student type a question title, choose a teacher group and move on to recording with the
 * teacher, group, user id and title. Group data come back as broadcasts after DataService calls:
 * the group list first, then teacher names for the ids gathered in teacherIdSet, after which the
 * list is sorted and shown. The next button is enabled only while the title is non-empty and at
 * least one group is loaded. Class quota, daily quota and class start time are checked before a
 * row can be selected, and the quotas again before continuing.
 */
package com.briretix.student.lib.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.adapter.askClassAdapter;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ParseMyGroups;
import com.briretix.student.lib.view.alertDialog;
import com.briretix.util.TimeUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ask extends BaseActivity implements View.OnClickListener {
	EditText title;
	Button next;
	ListView lv_class;
	askClassAdapter adapter;
	List<TeacherGroupEntity> data;
	Context context;
	List<TeacherGroupEntity> groupList;
	Logger logger = Logger.getLogger(ask.class);
	public HashMap<Integer, String> mapTeacherInfo;
	/**
	 * Passed to ParseMyGroups.parseJson; what it holds after that call decides whether teacher
	 * names are requested.
	 */
	HashSet<Integer> teacherIdSet = new HashSet<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask);
		context = this;
		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(this);
		next.setClickable(false);
		title = (EditText) findViewById(R.id.et_title);
		title.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same enable rule as in setData, so it holds whichever of title or data changes
				// last.
				if (!TextUtils.isEmpty(title.getText()) && data != null
						&& data.size() != 0) {
					next.setClickable(true);
					next.setBackgroundResource(R.color.ask_button);
				} else {
					next.setClickable(false);
					next.setBackgroundResource(R.color.ask_button_disable);
				}
			}
		});
		findViewById(R.id.bt_back).setOnClickListener(this);
		lv_class = (ListView) findViewById(R.id.lv_class);

		adapter = new askClassAdapter(context);
		lv_class.setAdapter(adapter);

		lv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TeacherGroupEntity entity = data.get(position);
				// Checks run in order: total quota, then daily quota, then start time, and only a
				// row passing all three is checked; e.g. 10 asked of 10 total shows the class
				// quota dialog.
				if (entity.getQuestionAskedTotal() >= entity
						.getQuestionTotal()) {
					new alertDialog(ask.this.context,
							R.string.dialog_default_title,
							R.string.dialog_content_exceed_quota_class,
							R.string.ok).show();
				} else if (entity.getQuestionAskedToday() >= entity
						.getQuestionPerDay()) {
					new alertDialog(ask.this.context,
							R.string.dialog_default_title,
							R.string.dialog_content_exceed_quota_today,
							R.string.ok).show();
				} else {
					// A class whose active start is later than now cannot be chosen; the dialog
					// shows the start formatted as year-month-day.
					if (new Date(entity.getActiveStartMs()).after(new Date())) {
						new alertDialog(ask.this.context,
								R.string.dialog_default_title, getString(
										R.string.dialog_content_class_not_start,
										TimeUtil.format(
												entity.getActiveStartMs(),
												TimeUtil.formatStringYMDd)),
								R.string.ok).show();
					} else {
						adapter.setChecked(position);
					}

				}
			}

		});

		initBroadcast();
		getData();
	}

	public void getData() {
		DataService.getService().getMyGroupsById(appLike.getToken(),
				appLike.getBriretixUserId());
	}

	BroadcastReceiver receiver;

	public void initBroadcast() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				String action = intent.getAction();
				// The first broadcast carries the group list and leads to the teacher-name
				// request, whose reply arrives as the second action.
				if ("get_group_by_teacher".equals(action)) {
					String jsonResult = intent
							.getStringExtra("groupByTeacher");
					groupList = ParseMyGroups.parseJson(jsonResult, null,
							teacherIdSet, ask.this);
					getTeacherName();
				} else if ("get_teacher_name".equals(action)) {
					String jsonText = intent
							.getStringExtra("getTeacherName");
					if (jsonText != null) {
						parseTeacherInfo(jsonText);
					}
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("get_group_by_teacher");
		filter.addAction("get_teacher_name");
		// Registered with a permission, so only broadcasts from senders holding it are delivered.
		mContext.registerReceiver(receiver, filter,
				"com.briretix.P_tt", null);
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);

		}
		super.onDestroy();
	}

	private void parseTeacherInfo(String text) {
		try {
			JSONObject obj = new JSONObject(text);
			JSONArray array = obj.optJSONArray("obj");
			if (array != null) {
				// The map is created once and kept, so a later reply overwrites names for the same
				// ids.
				if (mapTeacherInfo == null) {
					mapTeacherInfo = new HashMap<Integer, String>();
				}
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					int id = json.optInt("id");
					String name = json.optString("name");
					mapTeacherInfo.put(id, name);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// setData runs even after a JSON error, so the groups still show without names.
		setData(groupList);
	}

	private void setData(List<TeacherGroupEntity> data) {
		if (data == null) {
			return;
		}
		// Sorted by createAt in descending order, newest first, because r is compared to l.
		Collections.sort(data, new Comparator<TeacherGroupEntity>() {

			@Override
			public int compare(TeacherGroupEntity l, TeacherGroupEntity r) {
				return r.getCreateAt().compareTo(l.getCreateAt());
			}
		});
		this.data = data;
		adapter.setData(data);

		if (!TextUtils.isEmpty(title.getText()) && data != null
				&& data.size() != 0) {
			next.setClickable(true);
			next.setBackgroundResource(R.color.ask_button);
		} else {
			next.setClickable(false);
			next.setBackgroundResource(R.color.ask_button_disable);
		}

	}

	private void getTeacherName() {
		JSONArray array = new JSONArray();
		for (Integer teacherId : teacherIdSet) {
			array.put(teacherId);
		}
		// With no teacher ids there is nothing to look up, so the groups are shown directly.
		if (array.length() > 0) {
			DataService.getService()
					.getTeacherName(appLike.getToken(), array);
		} else {
			setData(groupList);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_back) {
			finish();
		} else if (id == R.id.next) {
			TeacherGroupEntity entity = adapter.getChecked();
			if (entity == null) {
				return;
			}
			// Quotas are checked again here before the recording screen starts.
			if (entity.getQuestionAskedTotal() >= entity.getQuestionTotal()) {
				new alertDialog(context, R.string.dialog_default_title,
						R.string.dialog_content_exceed_quota_class,
						R.string.ok).show();
			} else if (entity.getQuestionAskedToday() >= entity
					.getQuestionPerDay()) {
				new alertDialog(context, R.string.dialog_default_title,
						R.string.dialog_content_exceed_quota_today, R.string.ok)
						.show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("extra_teacher_id", entity.getTeacherId());
				intent.putExtra("extra_group_id", entity.getId());
				intent.putExtra("extra_myid", appLike.getBriretixUserId());
				intent.putExtra("extra_topic",title.getText().toString());
				WebWrapper.startP403Record(context, intent );
				// Closing after the start means going back does not return to this screen.
				finish();
			}
		}
	}

	@Override
	public String getName() {
		return "提问";
	}

	// 触摸空白区域隐藏键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch down, the keyboard hides if the touch lands outside the focused text
		// field, then the event is dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) { // 判断点击屏幕的位置是否在输入框外
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) { // 如果不为空，就隐藏键盘
					imm.hideSoftInputFromWindow(v.getWindowToken(),
							0); // 隐藏键盘
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch is outside its window
	 * rectangle; points on the border count as outside, e.g. a field from x 0 to 100 touched at x
	 * 100.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop); // 获取输入框当前的位置
			int left = leftTop[0], top = leftTop[1], bottom = top + v
					.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框内部，不隐藏键盘
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
}
