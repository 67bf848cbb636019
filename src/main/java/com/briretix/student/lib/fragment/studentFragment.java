/*
 * Shows the signed-in user's groups in a list and keeps that list current through broadcasts
 * instead of return values. loadData asks DataService for the groups, and the receiver set up in
 * onCreate turns a "get_group_by_teacher" broadcast into entities for the adapter and the count
 * label. Add, update and successful delete broadcasts start another loadData, and onResume does
 * the same on every return to the screen. Buttons inside a row open edit screens through
 * fragmentContainer or confirm a delete, and a tap anywhere else in the row opens that group's
 * student list.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.adapter.groupTAdapter;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.service.HttpResp;
import com.briretix.student.lib.util.ParseMyGroups;
import com.briretix.student.lib.view.MyToast;
import com.briretix.student.lib.view.confirmDialog;

import java.util.List;

import org.apache.log4j.Logger;

public class studentFragment extends BaseFragment implements View.OnClickListener {
    public static final String ACTION_NEWS = "new purchased";
    static final String TAG_CATEGORY = "category";
    static final String TAG_CONTENT = "content";
    View view;
    groupTAdapter adapter;
    Logger logger = Logger.getLogger(studentFragment.class);
    Context context;
    ListView list;
    TextView groupCount;
    BroadcastReceiver recv;
	/**
	 * User type compared with appLike.getUser().getUserType() in onCreateView; a match hides the
	 * add-group controls.
	 */
	public final static int TEACH_ASSIGN = 302;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already stored a context by now; this sets it to the hosting activity,
        // which the adapter and every fragmentContainer.build call then use.
        context = getActivity();
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("group del".equals(action)) {
                    // A "group del" broadcast carries an HttpResp under "data"; code 0 means the
                    // delete went through, so the whole list is fetched again, and any other code
                    // only shows the failure toast.
                    HttpResp resp = (HttpResp) intent.getSerializableExtra("data");
                    if (resp.getCode() == 0) {
                        loadData();
                    } else {
                        MyToast.makeText(getActivity(), R.string.group_del_fail, Toast.LENGTH_LONG)
                                .show();
                    }

                } else if ("group add".equals(action) || "group update".equals(action)) {
                    // These broadcasts carry no group data that is read here, so the fragment
                    // fetches the full list again rather than patching the adapter.
                    loadData();
                } else if ("get_group_by_teacher".equals(action)) {
                    // The group list arrives as a JSON string under "groupByTeacher" and is parsed
                    // together with the activity.
                    List<TeacherGroupEntity> groupsData = ParseMyGroups
                            .parseJson(intent.getStringExtra("groupByTeacher"), null, null,
                                    getActivity());
                    // setData returns early on null, so a null parse result leaves the previous
                    // rows and count on screen.
                    setData(groupsData);
                } else if ("group del fail".equals(action)) {
                    MyToast.makeText(getActivity(), R.string.group_del_fail, Toast.LENGTH_LONG).show();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("group del");
        filter.addAction("group update");
        filter.addAction("group add");
        filter.addAction("get_group_by_teacher");
        filter.addAction("group del fail");
        // Only senders holding the "com.briretix.P_tt" permission can deliver these actions. The
        // registration is paired with the unregister in onDestroyView.
        getActivity().registerReceiver(recv, filter, "com.briretix.P_tt", null);
    }

    @Override
    public void onDestroyView() {
        if (recv != null) {
            getActivity().unregisterReceiver(recv);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        logger.debug(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        logger.debug("onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        view = inflater.inflate(R.layout.fragment_student, container, false);
        // 判断 当前角色 如果是助教或者接入禁止老师建班则隐藏添加班级功能。
		if (appLike.isDisableTeacherCreateClass() || appLike.getUser().getUserType() == TEACH_ASSIGN) {
            // The click listener is still set below, but a GONE view cannot be tapped, so hiding
            // it is enough to block creation.
            view.findViewById(R.id.group_add).setVisibility(View.GONE);
            view.findViewById(R.id.group_add_i).setVisibility(View.GONE);
        }

        view.findViewById(R.id.group_add).setOnClickListener(this);
        list = (ListView) view.findViewById(R.id.list);
        // The adapter starts empty; rows appear only after the first group-list broadcast reaches
        // setData.
        adapter = new groupTAdapter(context);
        list.setAdapter(adapter);
        initAdapter();
        groupCount = (TextView) view.findViewById(R.id.group_count);
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here also refreshes the list after the create, edit, date and question screens
        // close.
        loadData();
    }

    private void setData(List<TeacherGroupEntity> data) {
        if (data == null) {
            return;
        }
        // The size fills the group_count format string, so a list of three groups passes 3.
        groupCount.setText(getString(R.string.group_count, data.size()));
        adapter.setData(data);

    }

    private void loadData() {
        // Returns nothing; the list changes only when a "get_group_by_teacher" broadcast reaches
        // the receiver registered in onCreate.
        DataService.getService().getMyGroupsById(appLike.getToken(), appLike.getBriretixUserId());

    }

    private void initAdapter() {
        adapter.setClickListener(new groupTAdapter.clickListener() {
            @Override
            public void onClick(View v, int position) {
                // bean is final so the delete dialog's onOk can still use it after this click
                // handler has returned.
                final TeacherGroupEntity bean = (TeacherGroupEntity) adapter.getItem(position);
                // The id is that of the child view that was tapped; any id not listed, such as the
                // row itself, falls through to default.
                switch (v.getId()) {
                    case R.id.group_edit:
                        // Passes the current id, name and remarks so the edit screen opens with
                        // them filled in.
                        fragmentContainer.build(context)
                                .putExtra("no_title_bar", true)
                                .putExtra("fragment_content_class",
                                        setGroupInfoFragment.class)
                                .putExtra("group_id", bean.getId())
                                .putExtra("group_name", bean.getGroupName())
                                .putExtra("group_remarks", bean.getGroupRemarks()).start();
                        break;
                    case R.id.group_delete:
                        confirmDialog dialog = new confirmDialog(getActivity(), R.string.tip,
                                R.string.dialog_del_confirm, R.string.ok, R.string.cancel);
                        dialog.setOnClickListener(new confirmDialog.OnClickListener() {
                            @Override
                            public void onOk(confirmDialog dialog) {
                                // The delete request goes out only after OK; the receiver above
                                // reacts to the "group del" and "group del fail" broadcasts.
                                dialog.dismiss();
                                // delete Group
                                DataService.getService()
                                        .delGroup(appLike.getToken(), bean.getId());
                            }

                            @Override
                            public void onCancel(confirmDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        break;
                    case R.id.group_date:
                        // The active start and end are passed in milliseconds, as read from the
                        // entity.
                        fragmentContainer.build(context)
                                .putExtra("no_title_bar", true)
                                .putExtra("fragment_content_class",
                                        setGroupActiveFragment.class)
                                .putExtra("group_id", bean.getId())
                                .putExtra("group_active_begin", bean.getActiveStartMs())
                                .putExtra("group_active_end", bean.getActiveEndMs()).start();
                        break;
                    case R.id.group_question:
                        // Passes the current per-day and total question limits so the screen can
                        // show them.
                        fragmentContainer.build(context)
                                .putExtra("no_title_bar", true)
                                .putExtra("fragment_content_class",
                                        setGroupQAFragment.class)
                                .putExtra("group_id", bean.getId())
                                .putExtra("group_question_per", bean.getQuestionPerDay())
                                .putExtra("group_question_total", bean.getQuestionTotal())
                                .start();
                        break;
                    default:
                        // Unlike the other branches, this names the screen with the string
                        // "fragment_content" instead of a fragment class, and it also passes the
                        // creator id.
                        Intent intent = new Intent(getActivity(), fragmentContainer.class);
                        intent.putExtra("fragment_content", "student_list");
                        intent.putExtra("title", bean.getGroupName());
                        intent.putExtra("group_id", bean.getId());
                        intent.putExtra("group_name", bean.getGroupName());
                        intent.putExtra("group_createrId", bean.getCreaterId());
                        startActivity(intent);
                        break;
                }
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so context is non-null even before the activity is read
        // there.
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // group_add is the only view that has this fragment as its click listener.
        if (id == R.id.group_add) {
            fragmentContainer.build(context)
                    .putExtra("no_title_bar", true)
                    .putExtra("fragment_content_class",
                            CreateGroupNameFragment.class).start();
        }
    }

    @Override
    public String getName() {
        return "班级";
    }

}
