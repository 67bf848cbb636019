/*
 * Edits how many questions per day and in total a class allows, and sends the limits through
 * DataService. onCreateView shows the current limits from the arguments and registers a receiver
 * for the update's result. onClick parses and checks the two numbers before sending them.
 * onDestroyView unregisters the receiver.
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
import android.widget.EditText;
import android.widget.Toast;

import com.briretix.student.lib.R;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.service.HttpResp;
import com.briretix.student.lib.view.MyToast;

/**
 * Sets how many questions a class's students may ask per day and in total. Arguments:
 * "group_id", "group_question_per", "group_question_total". Code 0 of "group update" closes it.
 */
public class setGroupQAFragment extends BaseFragment implements View.OnClickListener {
    int groupId;
    EditText questionPerNum;
    EditText questionTotalNum;
    BroadcastReceiver recv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_group_qa, container, false);
        groupId = getArguments().getInt("group_id");
        questionPerNum = (EditText) view.findViewById(R.id.et_question_per_num);
        questionTotalNum = (EditText) view.findViewById(R.id.et_question_total_num);
        // The ints are shown as text, so a missing argument shows as 0.
        questionPerNum.setText(String.valueOf(getArguments().getInt("group_question_per")));
        questionTotalNum.setText(String.valueOf(getArguments().getInt("group_question_total")));
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A code other than 0, or the "group update fail" action, shows the error toast
                // and keeps the screen open.
                if ("group update".equals(intent.getAction())
                        && ((HttpResp) intent.getSerializableExtra("data")).getCode() == 0) {
                    getActivity().finish();
                } else {
                    MyToast.makeText(getActivity(), R.string.update_err, Toast.LENGTH_LONG).show();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("group update");
        filter.addAction("group update fail");
        // Only broadcasts from holders of this permission arrive; onDestroyView undoes this
        // registration.
        getActivity().registerReceiver(recv, filter, "com.briretix.P_tt", null);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            getActivity().finish();
        } else if (id == R.id.save) {
            int perNum;
            int totalNum;
            try {
                // parseInt throws on empty text, non-digits or a value beyond the int range, so
                // any of these ends in the null_tip toast. Both fields are parsed before either is
                // used.
                perNum = Integer.parseInt(questionPerNum.getText().toString().trim());
                totalNum = Integer.parseInt(questionTotalNum.getText().toString().trim());
            } catch (NumberFormatException e) {
                MyToast.makeText(getActivity(), R.string.null_tip, Toast.LENGTH_LONG).show();
                return;
            }
            // The only range rule checked is that the per-day limit is not above the total: 5 per
            // day with 3 in total is refused, while 3 and 3 is sent.
            if (perNum > totalNum) {
                MyToast.makeText(getActivity(), R.string.group_err_per_g_total, Toast.LENGTH_LONG).show();
                return;
            }
            // The parsed ints are sent, so leading spaces or zeros typed by the user do not reach
            // the request; "007" goes out as 7.
            DataService.getService().updateGroup(appLike.getToken(), groupId, perNum, totalNum);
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
    public String getName() {
        return "班级提问设置";
    }
}
