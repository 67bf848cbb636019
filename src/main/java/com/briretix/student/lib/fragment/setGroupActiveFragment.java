/*
 * Lets the user move the end of a class's valid period with a date picker, sends the new end
 * through DataService, and then waits for the result as a broadcast. onCreateView reads the
 * arguments into the begin and end views and the end Calendar, and registers the receiver.
 * onDateSet rewrites end and its text, and save compares that text with the begin text before
 * sending it. The receiver stays registered from onCreateView until onDestroyView.
 */
package com.briretix.student.lib.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.briretix.student.lib.R;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.service.HttpResp;
import com.briretix.student.lib.view.MyToast;

import java.util.Calendar;

/**
 * Changes the end date of a class's valid period; the start date is shown only. Arguments:
 * "group_id", "group_active_begin" and "group_active_end" (ms). Code 0 of "group update" closes it.
 */
public class setGroupActiveFragment extends BaseFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    int groupId;
    TextView groupActiveBegin;
    TextView groupActiveEnd;
    /**
     * Holds the chosen end. It seeds the picker and onDateSet changes it in place, so the picker
     * reopens on the last picked day.
     */
    Calendar end = Calendar.getInstance();
    BroadcastReceiver recv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_group_active, container, false);
        groupId = getArguments().getInt("group_id");
        Calendar begin = Calendar.getInstance();
        // The begin Calendar is local because it is only formatted once; the begin date cannot be
        // changed on this screen.
        begin.setTimeInMillis(getArguments().getLong("group_active_begin"));
        end.setTimeInMillis(getArguments().getLong("group_active_end"));
        groupActiveBegin = (TextView) view.findViewById(R.id.group_active_begin);
        groupActiveEnd = (TextView) view.findViewById(R.id.group_active_end);
        groupActiveBegin.setText(format(begin));
        groupActiveEnd.setText(format(end));
        groupActiveEnd.setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
        // Any broadcast other than "group update" with code 0, including "group update fail",
        // falls to the error toast, and the screen stays open for another try.
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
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
        // Passing the permission means only broadcasters holding it reach this receiver;
        // onDestroyView unregisters it, pairing with this call.
        getActivity().registerReceiver(recv, filter, "com.briretix.P_tt", null);
        return view;
    }

    /**
     * yyyy-MM-dd, the form DataService.updateGroup parses; zero padding keeps string order equal
     * to date order.
     */
    private String format(Calendar c) {
        // Calendar.MONTH counts from 0, hence the plus one: month index 0 prints as 01.
        return String.format("%4d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker's month is also 0-based, so it goes into Calendar.set unchanged; only year,
        // month and day are replaced.
        end.set(year, month, dayOfMonth);
        groupActiveEnd.setText(format(end));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            getActivity().finish();
        } else if (id == R.id.group_active_end) {
            new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this,
                    end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH)).show();
        } else if (id == R.id.save) {
            // Compares the shown texts, not the Calendars. A begin after the end is refused and
            // nothing is sent, while an equal day passes.
            if (groupActiveBegin.getText().toString().compareTo(groupActiveEnd.getText().toString()) > 0) {
                MyToast.makeText(getActivity(), R.string.group_err_begin_g_end, Toast.LENGTH_LONG).show();
                return;
            }
            DataService.getService().updateGroup(appLike.getToken(), groupId, groupActiveEnd.getText().toString());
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
        return "班级有效期";
    }
}
