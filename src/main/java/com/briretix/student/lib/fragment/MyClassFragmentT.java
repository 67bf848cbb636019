/*
 * Lists the teacher's classes through broadcasts. loadData asks DataService to fetch the groups,
 * and the answer arrives as a get_group_by_teacher broadcast that the receiver parses into the
 * adapter and state layout. Deleting works the same way: delGroup is sent after confirmation, and
 * a "group del" reply with code 0 triggers a new load. The receiver lives from onCreateView to
 * onDestroyView, while loading runs on every onResume, so changes made in the screens this one
 * opens appear on return.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.adapter.MyClassAdapterT;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.service.HttpResp;
import com.briretix.student.lib.util.AppUtil;
import com.briretix.student.lib.util.ParseMyGroups;
import com.briretix.student.lib.view.MyToast;
import com.briretix.student.lib.view.confirmDialog;
import com.briretix.student.lib.view.listDialog;
import com.briretix.student.lib.view.state.StateLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的班级 of the teacher: the classes the teacher teaches, reloaded on every resume. A row opens
 * its student list; the "more" button of a class the teacher created offers invite, edit, valid
 * period, question limits and delete.
 */
public class MyClassFragmentT extends BaseFragment implements View.OnClickListener {
    MyClassAdapterT adapter;
    StateLayout mSlLayout;
    /**
     * Kept as a field so onDestroyView can unregister the same receiver that initReceiver
     * registered.
     */
    BroadcastReceiver recv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_class_t, container, false);
        View addView = view.findViewById(R.id.class_add);
        // Assistants (user type 302) and organisations that forbid it cannot create classes.
        if (appLike.isDisableTeacherCreateClass() || appLike.getUser().getUserType() == studentFragment.TEACH_ASSIGN) {
            addView.setVisibility(View.GONE);
        }
        addView.setOnClickListener(this);
        mSlLayout = (StateLayout) view.findViewById(R.id.sl_error);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MyClassAdapterT(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setListener(new MyClassAdapterT.ClickListener() {
            @Override
            public void click(int i, int id, View view) {
                // i is the adapter position, so the entity comes from the adapter's current list.
                // id separates a tap on the more icon from a tap elsewhere on the row.
                TeacherGroupEntity entity = adapter.getData().get(i);
                if (id == R.id.more_image) {
                    showMenu(entity);
                } else {
                    Intent intent = new Intent(getActivity(), fragmentContainer.class);
                    intent.putExtra("fragment_content", "student_list");
                    intent.putExtra("title", entity.getGroupName());
                    intent.putExtra("group_id", entity.getId());
                    intent.putExtra("group_name", entity.getGroupName());
                    intent.putExtra("group_createrId", entity.getCreaterId());
                    startActivity(intent);
                }
            }
        });
        initReceiver();
        return view;
    }

    private void initReceiver() {
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("get_group_by_teacher".equals(action)) {
                    String data = intent.getStringExtra("groupByTeacher");
                    // An empty or missing payload is ignored, so the list keeps whatever it showed
                    // before.
                    if (!TextUtils.isEmpty(data)) {
                        setData(ParseMyGroups.parseJson(data, null, null, getActivity()));
                    }
                } else if ("group del".equals(action)) {
                    // Only code 0 counts as success. It reloads the whole list from the server
                    // instead of removing the row locally, and any other code shows the
                    // delete-failed toast.
                    HttpResp resp = (HttpResp) intent.getSerializableExtra("data");
                    if (resp.getCode() == 0) {
                        loadData();
                    } else {
                        MyToast.makeText(getActivity(), R.string.group_del_fail, Toast.LENGTH_LONG).show();
                    }
                } else if ("group del fail".equals(action)) {
                    MyToast.makeText(getActivity(), R.string.group_del_fail, Toast.LENGTH_LONG).show();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_group_by_teacher");
        filter.addAction("group del");
        filter.addAction("group del fail");
        // Only senders that hold the com.briretix.P_tt permission can deliver these broadcasts.
        mContext.registerReceiver(recv, filter, "com.briretix.P_tt", null);
    }

    private void setData(List<TeacherGroupEntity> list) {
        // A null parse result leaves both the adapter and the state view unchanged. An empty list
        // is still stored, but the empty message replaces the rows.
        if (list == null) {
            return;
        }
        adapter.setData(list);
        if (list.size() == 0) {
            mSlLayout.showEmpty(R.string.teacher_class_empty);
        } else {
            mSlLayout.showContent();
        }
    }

    private void loadData() {
        // This only fires the request. The result comes back through the get_group_by_teacher
        // broadcast handled in initReceiver.
        DataService.getService().getMyGroupsById(appLike.getToken(), appLike.getBriretixUserId());
    }

    /**
     * Invite is always offered; the other entries only when teachers may manage classes.
     */
    private void showMenu(final TeacherGroupEntity entity) {
        final List<String> items = new ArrayList<>();
        // The invite label includes the app's name, looked up from this package.
        items.add(getString(R.string.invite_student, AppUtil.getAppName(getActivity(), getActivity().getPackageName())));
        // When teachers may not manage classes, the dialog holds only the invite entry, so
        // positions 1 to 4 below are never offered.
        if (!appLike.isDisableTeacherCreateClass()) {
            items.add(getString(R.string.group_edit_info));
            items.add(getString(R.string.group_active_time));
            items.add(getString(R.string.group_question_setting));
            items.add(getString(R.string.delete));
        }
        listDialog dialog = new listDialog(getActivity());
        dialog.setData(items);
        dialog.setOnClickListener(new listDialog.OnClickListener() {
            @Override
            public void onClick(int position) {
                // Every entry starts from this container, which carries no title bar and the group
                // id. Each case then adds its own fragment class and extras before starting it.
                fragmentContainer container = fragmentContainer.build(getActivity())
                        .putExtra("no_title_bar", true)
                        .putExtra("group_id", entity.getId());
                // Positions follow the order in which the items were added: 0 invite, 1 edit info,
                // 2 valid period, 3 question limits, 4 delete. Reordering the items means
                // reordering these cases.
                switch (position) {
                    case 0:
                        container.putExtra("fragment_content_class", inviteFragment.class)
                                .putExtra("group_name", entity.getGroupName()).start();
                        break;
                    case 1:
                        container.putExtra("fragment_content_class", setGroupInfoFragment.class)
                                .putExtra("group_name", entity.getGroupName())
                                .putExtra("group_remarks", entity.getGroupRemarks()).start();
                        break;
                    case 2:
                        container.putExtra("fragment_content_class", setGroupActiveFragment.class)
                                .putExtra("group_active_begin", entity.getActiveStartMs())
                                .putExtra("group_active_end", entity.getActiveEndMs()).start();
                        break;
                    case 3:
                        container.putExtra("fragment_content_class", setGroupQAFragment.class)
                                .putExtra("group_question_per", entity.getQuestionPerDay())
                                .putExtra("group_question_total", entity.getQuestionTotal()).start();
                        break;
                    case 4:
                        confirmDelete(entity);
                        break;
                }
            }
        });
        dialog.show();
    }

    private void confirmDelete(final TeacherGroupEntity entity) {
        // The delete request is sent only after the user confirms; cancel just closes the dialog.
        confirmDialog dialog = new confirmDialog(getActivity(), R.string.tip, R.string.dialog_del_confirm, R.string.ok, R.string.cancel);
        dialog.setOnClickListener(new confirmDialog.OnClickListener() {
            @Override
            public void onOk(confirmDialog dialog) {
                dialog.dismiss();
                // The list is not changed here. The receiver reloads it on a "group del" reply
                // with code 0, and shows a toast for any other code or a "group del fail"
                // broadcast.
                DataService.getService().delGroup(appLike.getToken(), entity.getId());
            }

            @Override
            public void onCancel(confirmDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up classes created, edited or deleted in the screens
        // this one starts.
        loadData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.class_add) {
            // Opens the first step of class creation. That flow finishes itself once the class
            // exists, and onResume then reloads the list.
            fragmentContainer.build(getActivity())
                    .putExtra("no_title_bar", true)
                    .putExtra("fragment_content_class", CreateGroupNameFragment.class).start();
        }
    }

    @Override
    public void onDestroyView() {
        if (recv != null) {
            // This unregister matches the registration in onCreateView, so each view registers and
            // removes exactly one receiver.
            mContext.unregisterReceiver(recv);
        }
        super.onDestroyView();
    }

    @Override
    public String getName() {
        return "我的班级";
    }
}
