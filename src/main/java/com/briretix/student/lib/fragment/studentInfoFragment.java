/*
 * Shows one student's profile, which comes in the "student" argument, together with the last
 * week's report, growth score and grade name, all fetched through DataService. onCreateView fills
 * the profile from the argument and requests user info and, when a grade is set, its name;
 * onResume requests the weekly report. Replies come back as broadcasts, and the receiver passes
 * them to dealWeekInfo, responseData or dealGradeNameResp, which check the code and fill the
 * views. When the remark field loses focus, its text is saved. The receiver is registered on the
 * activity in onCreateView and removed in onDestroyView.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.Student;
import com.briretix.student.lib.model.UserInfoStuEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ImageUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.CircleImage;
import com.briretix.util.TimeUtil;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生详情
 */
public class studentInfoFragment extends BaseFragment implements View.OnClickListener{
	View view;
	CircleImage img;
	TextView name,title;
	TextView groupName;
	TextView loginname;
	TextView bz;
	// 成长积分
	LinearLayout scoreLayout;
	TextView scoreIV;

	Logger logger = Logger.getLogger(studentInfoFragment.class);
	BroadcastReceiver receiver;
	Context context;
	// 本周课程观看时长（分钟）
	TextView lessWatchDuration;
	// 本周课程观看次数
	TextView lessWatchNums;
	// 本周直播观看时长
	TextView liveclassWatchDuration;
	// 本周直播观看次数
	TextView liveclassWatchNum;
	// 课程回答提交数
	TextView submitNum;
	// 课程暂无回答数
	TextView unSubmitNum;
	// 课程回提交率
	TextView submitRate;
	// 课程暂无回答率
	TextView unSubmitRate;
	// 本周答疑查阅率
	TextView answerRead;
	// 答疑提问未处理
	TextView askNums;
	// 学生id
	int studentId;
	//年级
	int grade;
	// 学生详情界面
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_student_info,container,false);
		context = getActivity();
		initView(view);
		initBroadCast();
		// The argument must hold a Student under "student"; studentId and grade are set from it
		// before requestData runs.
		Student info = (Student) getArguments().getSerializable("student");
		studentId = info.getId();
		grade = info.getGrade();
		// Builds a drawable from the name text and passes it as UrlImageViewHelper's default,
		// which shows while the avatar URL loads.
		BitmapDrawable drawable = new BitmapDrawable(context.getResources() , ImageUtil.createTextImage(info.getName()));
		UrlImageViewHelper.setUrlDrawable(img, Res.getRealImgUrl(info.getAvatarUrl()), drawable );
		name.setText(info.getName());
		title.setText(info.getName());
		loginname.setText(info.getLoginName());
		// 设置备注
		bz.setText(info.getBz());
		// The cursor shows only while the field has focus, and each loss of focus sends the
		// current text to setStudentBz, even if it did not change.
		bz.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				bz.setCursorVisible(hasFocus);
				//如果失去焦点，则设置备注
				if(!hasFocus){
					DataService.getService().setStudentBz(appLike.getToken(), info.getId(), bz.getText().toString());
				}
			}
		});
		// Called after studentId and grade are set, because both requests depend on them.
		requestData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts one week before TimeUtil.getMondayLong(): 7*24*60*60*1000 is 604,800,000 ms,
		// which still fits in an int before it is subtracted from the long.
		DataService.getService().getStudentWeekReport(appLike.getToken(), TimeUtil.getMondayLong() - 7*24*60*60*1000 , studentId );
	}

	private void initBroadCast() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("get_weekpaper".equals(action)) {
					String jsonData = intent.getStringExtra("weekPaper");
					dealWeekInfo(jsonData);
				}else if ("get_weekpaper_error".equals(action)) {
					ToastUtil.showShort(context, R.string.dialog_content_network_err);
				} else if ("get_user_info".equals(action)) {
					String obj = intent.getStringExtra("get_user_info");
					responseData(obj);
				} else if ("get_user_info_fail".equals(action)) {
					ToastUtil.showShort(mContext, "获取用户信息失败");
				} else if ("action_get_gradename".equals(action)) {
					String data = intent.getStringExtra("action_get_gradename");
					dealGradeNameResp(data);
				} else if ("action_get_gradename_fail".equals(action)) {
					ToastUtil.showShort(context, R.string.dialog_content_network_err);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("get_weekpaper");
		filter.addAction("get_weekpaper_error");
		filter.addAction("get_user_info");
		filter.addAction("get_user_info_fail");
		filter.addAction("action_get_gradename");
		filter.addAction("action_get_gradename_fail");
		// Registered on the activity and only for senders with the "com.briretix.P_tt" permission. It
		// is removed in onDestroyView, matching registration in onCreateView.
		context.registerReceiver(receiver, filter, "com.briretix.P_tt", null);
	}

	private void dealGradeNameResp(String jsonRsp){
		try {
			JSONObject json = new JSONObject(jsonRsp);
			// The -1 default makes a missing code count as a failure.
			int code = json.optInt("code", -1);
			if (code == 0) {
				JSONArray obj = json.getJSONArray("obj");
				// Only the first entry's title is used; an empty array or an empty title leaves
				// groupName as it was.
				if(obj.length()>0){
					JSONObject gradeObj = obj.optJSONObject(0);
					String gradeName = gradeObj.optString("title");
					if(!TextUtils.isEmpty(gradeName)){
						groupName.setVisibility(View.VISIBLE);
						groupName.setText(gradeName);
					}
				}
			} else {
				ToastUtil.showShort(context,
						getString(R.string.dialog_content_network_err));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView(View view) {

		view.findViewById(R.id.back).setOnClickListener(this);
		img = (CircleImage) view.findViewById(R.id.img);
		name = (TextView) view.findViewById(R.id.name);
		title = (TextView) view.findViewById(R.id.title);
		groupName = (TextView) view.findViewById(R.id.group_name);
		loginname = (TextView) view.findViewById(R.id.loginname);
		bz = (TextView) view.findViewById(R.id.bz);
		scoreLayout = (LinearLayout) view.findViewById(R.id.user_score_layout);
		scoreIV = (TextView) view.findViewById(R.id.user_score);
		lessWatchDuration = (TextView) view.findViewById(R.id.less_watch_duration_tv);
		lessWatchNums = (TextView) view.findViewById(R.id.less_watch_nums_tv);
		liveclassWatchDuration = (TextView) view.findViewById(R.id.liveclass_watch_duration_tv);
		liveclassWatchNum = (TextView) view.findViewById(R.id.liveclass_watch_num_tv);
		submitNum = (TextView) view.findViewById(R.id.submit_num_tv);
		unSubmitNum = (TextView) view.findViewById(R.id.unsubmit_num_tv);
		submitRate = (TextView) view.findViewById(R.id.submit_rate_tv);
		unSubmitRate = (TextView) view.findViewById(R.id.unsubmit_rate_tv);
		answerRead = (TextView) view.findViewById(R.id.answer_read_tv);
		askNums = (TextView) view.findViewById(R.id.ask_nums_tv);
	}

	private void dealWeekInfo(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			// This optInt has no default, so a missing code reads as 0 and is treated as success.
			if (json.optInt("code") == 0) {
				JSONObject obj = json.getJSONObject("obj");
				setWeekInfo(obj);
			} else {
				ToastUtil.showShort(context, R.string.dialog_content_network_err);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setWeekInfo(JSONObject obj){
		// 本周课程观看时长
		lessWatchDuration.setText(String.valueOf((int)Math.ceil(obj.optInt("watchWk")/60f)));
		// 本周课程观看次数
		lessWatchNums.setText(String.valueOf(obj.optInt("watchWkCount")));
		// 答疑提问未处理
		askNums.setText(String.valueOf(obj.optInt("qaCount")));
		// 直播观看时长
		liveclassWatchDuration.setText(String.valueOf((int)Math.ceil(obj.optInt("lcSum")/60f)));
		// 直播观看次数
		liveclassWatchNum.setText(String.valueOf(obj.optInt("lcCountCy")));
		// 回提交数
		submitNum.setText(String.valueOf(obj.optInt("zyTjCount")));
		// 暂无回答数
		unSubmitNum.setText(String.valueOf(Math.abs(obj.optInt("zyWtjCount"))));
		// 回答提交率
		submitRate.setText(((int)(obj.optDouble("zyTjjsl")*100))+"%");
		// 暂无回答率
		unSubmitRate.setText(((int)(obj.optDouble("zyTjycl")*100))+"%");
		// 答疑查阅率
		answerRead.setText((int)(obj.optDouble("zyDaydl")*100)+"%");
	}

	private void requestData() {
		// Asks for the user info with the role "student"; the reply comes back as "get_user_info"
		// or "get_user_info_fail".
		DataService.getService().getUserInfo(AppLike.getAppLike().getToken(), studentId,"student");
		if(grade != -1) {
			DataService.getService().getGradeNameById(AppLike.getAppLike().getToken(), grade);
		}
	}

	private void responseData(String jsonRsp) {
		try {
			JSONObject json = new JSONObject(jsonRsp);
			int code = json.optInt("code", -1);
			if (code == 0) {
				JSONObject obj = json.getJSONObject("obj");
				Gson gson = new Gson();
				UserInfoStuEntity stuMessage = gson.fromJson(obj.toString(),
						UserInfoStuEntity.class);
				setUserInfoData(stuMessage);
			} else {
				ToastUtil.showShort(context,
						getString(R.string.dialog_content_network_err));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setUserInfoData(UserInfoStuEntity entity){
		// 成长积分
		if(entity.getScore() > 0){
			scoreLayout.setVisibility(View.VISIBLE);
			scoreIV.setText(String.valueOf(entity.getScore()));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.back){
			// Back closes the whole hosting activity rather than popping this fragment.
			getActivity().finish();
		}
	}

	@Override
	public void onDestroyView() {
		if(receiver != null){
			// context is the activity stored in onCreateView, the same object the receiver was
			// registered on.
			context.unregisterReceiver(receiver);
		}
		super.onDestroyView();
	}

	@Override
	public String getName() {
		return "学生详情";
	}

}
