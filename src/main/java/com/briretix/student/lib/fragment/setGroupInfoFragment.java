/*
 * Edits a class's name and remarks, sends them through DataService, and closes the screen on
 * success. onCreateView fills the two fields from the arguments and registers a receiver for the
 * update's result. onClick validates the input and sends it. onDestroyView unregisters the
 * receiver, so result broadcasts are handled only while the view exists.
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
import android.widget.EditText;
import android.widget.Toast;

import com.briretix.student.lib.R;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.service.HttpResp;
import com.briretix.student.lib.view.MyToast;

/**
 * Edits a class's name and remarks. Arguments: "group_id", "group_name", "group_remarks". The
 * result arrives as "group update"; code 0 closes the screen, 1004 means the name is taken.
 */
public class setGroupInfoFragment extends BaseFragment implements View.OnClickListener {
    int groupId;
    EditText groupName;
    EditText groupRemarks;
    BroadcastReceiver recv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_group_info, container, false);
        groupId = getArguments().getInt("group_id");
        groupName = (EditText) view.findViewById(R.id.group_name);
        groupRemarks = (EditText) view.findViewById(R.id.group_remarks);
        groupName.setText(getArguments().getString("group_name"));
        groupRemarks.setText(getArguments().getString("group_remarks"));
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only "group update" carries an HttpResp to read; "group update fail" goes
                // straight to the generic error toast.
                if ("group update".equals(intent.getAction())) {
                    HttpResp resp = (HttpResp) intent.getSerializableExtra("data");
                    if (resp.getCode() == 0) {
                        getActivity().finish();
                    } else if (resp.getCode() == 1004) {
                        MyToast.makeText(getActivity(), R.string.group_name_equal, Toast.LENGTH_LONG).show();
                    } else {
                        MyToast.makeText(getActivity(), R.string.update_err, Toast.LENGTH_LONG).show();
                    }
                } else {
                    MyToast.makeText(getActivity(), R.string.update_err, Toast.LENGTH_LONG).show();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("group update");
        filter.addAction("group update fail");
        // Delivery is limited to broadcasters holding this permission; the matching unregister is
        // in onDestroyView.
        getActivity().registerReceiver(recv, filter, "com.briretix.P_tt", null);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            getActivity().finish();
        } else if (id == R.id.save) {
            // Trimming first means a name of only spaces counts as empty and is refused before any
            // request; for example, "  A  " is sent as "A".
            String name = groupName.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                MyToast.makeText(getActivity(), R.string.group_name_null, Toast.LENGTH_LONG).show();
                return;
            }
            // Remarks are trimmed but may be empty; only the name is required.
            DataService.getService().updateGroup(appLike.getToken(), groupId, name, groupRemarks.getText().toString().trim());
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered here so that results arriving after the view is gone no longer call into
        // the activity.
        if (recv != null) {
            getActivity().unregisterReceiver(recv);
        }
        super.onDestroyView();
    }

    @Override
    public String getName() {
        return "编辑班级";
    }
}
