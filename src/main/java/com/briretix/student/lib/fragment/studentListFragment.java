/*
 * Shows the students of one class in a grid and lets the class creator invite students, remove
 * students or reset a student's password. onCreateView reads the group id, name and creator id
 * from the fragment arguments and wires the grid, and each onResume then fetches the class list
 * through Retrofit. Results of remove, reset-password and invite-code requests come back as
 * broadcasts. The receiver registered in onCreate turns them into toasts, a reload or navigation
 * to the invite page. The creator check against appLike's user id, the teacher-class flag and
 * adapter type 2 decide which actions are offered.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.ResetStudentPwdActivity;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.adapter.studentAdapter;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.GroupListReq;
import com.briretix.student.lib.api.response.GroupListResp;
import com.briretix.student.lib.model.Student;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.service.HttpResp;
import com.briretix.student.lib.view.MyToast;
import com.briretix.student.lib.view.listDialog;
import com.briretix.student.lib.view.state.StateLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 班级学生
 * 
 */
public class studentListFragment extends BaseFragment implements View.OnClickListener {

	public final static String EXTRA_GROUPID = "group_id";
	public static final String EXTRA_ENABLEJSON = "enablejoin";

	Context context;
	Logger logger = Logger.getLogger(studentListFragment.class);
	View view;
	GridView gridView;
	TextView groupSCount;
	studentAdapter adatper;
	View no_content, no_content_boss;
	StateLayout mSlLayout;

	int groupId, createrId;
	String groupName;
	List<String> op;
	BroadcastReceiver recv;

	/**
	 * Default empty-state text; onCreateView replaces it with empty_class_student only for the
	 * class creator when joining is enabled and teacher class creation is not disabled.
	 */
	int mEmptyRes = R.string.empty_class_student2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		recv = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent arg1) {
				String action = arg1.getAction();
				if ("reset pwd student".equals(action)) {
					// The "data" extra must be an HttpResp; code 0 counts as success and any other
					// code shows the failure toast.
					HttpResp groupResp = (HttpResp) arg1.getSerializableExtra("data");
					if (groupResp.getCode() == 0) {
						MyToast.makeText(getActivity(), R.string.group_resetpwd_succ, Toast.LENGTH_LONG).show();
					} else {
						MyToast.makeText(getActivity(), R.string.group_resetpwd_fail, Toast.LENGTH_LONG).show();
					}
				} else if ("reset pwd student fail".equals(action)) {
					MyToast.makeText(getActivity(), R.string.group_resetpwd_fail, Toast.LENGTH_LONG).show();
				} else if ("remove student".equals(action)) {
					// A successful removal refetches the whole list from the server rather than
					// editing the adapter locally.
					loadData();
				} else if ("remove student fail".equals(action)) {
					MyToast.makeText(getActivity(), "移除学生失败", Toast.LENGTH_SHORT).show();
				} else if ("group code".equals(action)) {
					HttpResp groupResp = (HttpResp) arg1.getSerializableExtra("data");
					if (groupResp.getCode() == 0) {
						// With code 0 the invite page opens with the returned group code and the
						// current group name.
						fragmentContainer.build(getActivity())
								.putExtra("fragment_content_class", inviteFragment.class)
								.putExtra("no_title_bar", true)
								.putExtra("group_code", groupResp.getGroupCode())
								.putExtra("group_name", groupName)
								.start();
					} else {
						MyToast.makeText(getActivity(), R.string.dialog_content_network_err, Toast.LENGTH_LONG).show();
					}
				} else if ("group code fail".equals(action)) {
					MyToast.makeText(getActivity(), R.string.dialog_content_network_err, Toast.LENGTH_LONG).show();
				} else if ("group get student fail".equals(action)) {
					MyToast.makeText(getActivity(), "获取学生人数失败", Toast.LENGTH_SHORT).show();
				}

			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("group code");
		filter.addAction("remove student");
		filter.addAction("reset pwd student");
		filter.addAction("reset pwd student fail");
		filter.addAction("remove student fail");
		filter.addAction("group get student");
		filter.addAction("group get student fail");
		filter.addAction("group code fail");
		// Only senders holding the "com.briretix.P_tt" permission can deliver these actions. The
		// receiver is registered in onCreate but unregistered in onDestroyView.
		getActivity().registerReceiver(recv, filter, "com.briretix.P_tt", null);
	}

	/**
	 * Applies a fetched list to the grid: a null list is ignored and leaves the current rows, and
	 * any exception from the adapter or views is printed and swallowed.
	 */
	private void updateStudentsList(List<Student> stds) {

		if (null == stds) {
			return;
		}

		try {
			adatper.setData(stds);
			// The state is chosen from the adapter's count after setData, so 0 students shows the
			// mEmptyRes text and 1 or more shows the grid.
			if (adatper.getCount() == 0) {
				mSlLayout.showEmpty(mEmptyRes);
			} else {
				mSlLayout.showContent();
			}

			// The count label is formatted from the adapter count, not from the size of stds.
			groupSCount.setText(getString(R.string.group_student_count, adatper.getCount()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		if (recv != null) {
			getActivity().unregisterReceiver(recv);
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is fetched again every time the fragment resumes, including after returning
		// from pages opened here.
		loadData();
	}

	private void loadData() {
		// The request runs on the io scheduler and its result is delivered on the main thread.
		// AutoDispose ties the subscription to this fragment's lifecycle so the callbacks stop at
		// the matching end event.
		RetrofitHelper.getService().acquireGroupList(new GroupListReq(this.groupId))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
				.subscribe(new Observer<GroupListResp>() {
					@Override
					public void onSubscribe(@NonNull Disposable d) {
					}

					@Override
					public void onNext(@NonNull GroupListResp resp) {
						// A null response is skipped; a null student list inside it is handled by
						// updateStudentsList.
						if (null == resp) {
							return;
						}
						updateStudentsList(resp.getStudents());
					}

					@Override
					public void onError(@NonNull Throwable e) {
						{
							MyToast.makeText(getActivity(), "获取学生人数失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onComplete() {

					}
				});
	}

	@Override
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container,
	                         android.os.Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_student_content, container, false);
		gridView = (GridView) view.findViewById(R.id.gv_student);
		no_content = view.findViewById(R.id.tv_no_content);
		no_content_boss = view.findViewById(R.id.tv_no_content_boss);
		groupSCount = (TextView) view.findViewById(R.id.group_scount);
		mSlLayout = (StateLayout) view.findViewById(R.id.sl_error);

		view.findViewById(R.id.group_invite).setOnClickListener(this);
		adatper = new studentAdapter(context);
		gridView.setAdapter(adatper);
		// getArguments() must be non-null here; a missing int key yields 0.
		groupId = getArguments().getInt("group_id");
		groupName = getArguments().getString("group_name");
		createrId = getArguments().getInt("group_createrId");
		op = new ArrayList<String>();
		// Without the enablejoin argument the value is 0, so the invite and add views keep their
		// layout visibility.
		int enablejoin = getArguments().getInt(EXTRA_ENABLEJSON, 0);
		if (createrId == appLike.getBriretixUserId()) {
			if (!appLike.isDisableTeacherCreateClass() && enablejoin == 1) {
				view.findViewById(R.id.group_invite).setVisibility(View.VISIBLE);
				view.findViewById(R.id.group_add).setVisibility(View.VISIBLE);
				mEmptyRes = R.string.empty_class_student;
			}

		}

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View arg1, final int position, long arg3) {
				listDialog ld = new listDialog(context);
				ld.show();
				// op is reused for every long press and cleared first so entries do not pile up.
				op.clear();
				if (createrId == appLike.getBriretixUserId() && !appLike.isDisableTeacherCreateClass() && adatper.getType
						(position) == 2) {
					op.add(getString(R.string.group_remove_student));
				}

				op.add(getString(R.string.group_resetpwd_student));
				ld.setData(op);
				ld.setOnClickListener(new listDialog.OnClickListener() {
					@Override
					public void onClick(int position1) {
						// The menu index depends on whether the remove entry was added. For the
						// creator on a type-2 item the menu is [remove, reset], so 0 removes and 1
						// resets; otherwise it is [reset], so 0 resets. The same condition is
						// re-checked to tell these cases apart.
						switch (position1) {
						case 0:
							if (createrId == appLike.getBriretixUserId() && !appLike.isDisableTeacherCreateClass()
									&& adatper.getType(position) == 2) {
								// No result is read here; the receiver's "remove student" and
								// "remove student fail" branches reload the list or show a toast.
								DataService.getService().removeStudnet(appLike.getToken(), groupId, adatper.getId
										(position));
							} else {
								ResetStudentPwdActivity.show(getActivity(), adatper.getItem(position));
							}

							break;
						case 1:
							ResetStudentPwdActivity.show(getActivity(), adatper.getItem(position));
							break;
						}
					}
				});
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				fragmentContainer.build(context)
						.putExtra("fragment_content_class", studentInfoFragment.class)
						.putExtra("student", adatper.getItem(arg2))
						.putExtra("no_title_bar", true)
						.start();
			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The invite page is opened with group_id, whereas the receiver's "group code" branch
		// passes group_code.
		case R.id.group_invite:
			//邀请码
			fragmentContainer.build(getActivity())
					.putExtra("fragment_content_class", inviteFragment.class)
					.putExtra("no_title_bar", true)
					.putExtra("group_id", groupId)
					.putExtra("group_name", groupName)
					.start();
			break;
		}
	}


	@Override
	public String getName() {
		return "班级学生";
	}
}
