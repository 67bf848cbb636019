/*
 * Collects the begin and end dates and two question counts for a new class group, whose name and
 * description come from the host activity's intent, and submits them through DataService.addGroup.
 * Clicking either date label records it in xView and opens a DatePickerDialog, and the one shared
 * listener writes the picked date into the begin or end fields and redraws both labels. The add
 * button checks the dates and counts before sending. The reply arrives later as a "group add" or
 * "group add fail" broadcast, handled by the receiver registered in onCreate, which finishes the
 * activity on code 0.
 */
package com.briretix.student.lib.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.briretix.student.lib.R;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.service.HttpResp;
import com.briretix.student.lib.view.MyToast;
import com.briretix.util.TimeUtil;

import java.util.Calendar;

import org.apache.log4j.Logger;

public class CreateGroupDateFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Intent extra keys read in onCreate from the host activity's intent; package-private so code
     * in this package can set them.
     */
    static String GroupName_Extra = "GroupName_Extra";
    static String GroupDescription_Extra = "GroupDescription_Extra";
    Context context;
    Dialog dialog;
    /**
     * Months here are zero-based, as Calendar and DatePicker use them; they are printed with one
     * added.
     */
    int mYear;
    int mMonth;
    int mDay;         //开始日期
    int mYearEnd;
    int mMonthEnd;
    int mDayEnd;      //结束日期
    TextView groupActiveEnd;
    TextView groupActiveBegin;
    /**
     * The label the open date picker edits; onDateSet compares it by reference with
     * groupActiveBegin.
     */
    TextView xView;
    View view;
    BroadcastReceiver recv;
    Logger logger = Logger.getLogger(CreateGroupDateFragment.class);

    String groupNameStr = "";
    String groupDescriptionStr = "";
    LinearLayout ll_question_per_num;
    LinearLayout ll_question_total_num;
    LinearLayout ll_group_question_num;
    TextView et_question_per_num;
    TextView et_question_total_num;
    View v_group_question_num_arrow;
    /**
     * True while the two count rows are hidden; it starts false, and the call in onCreateView
     * flips it, so the rows start hidden.
     */
    boolean questionNumberSetting = false;   //题目数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach also sets context, so it follows the attached activity.
        context = getActivity();
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("group add".equals(action)) {

                    HttpResp resp = (HttpResp) intent.getSerializableExtra("data");
                    // Code 0 is success and 1004 shows the group_name_equal message; any other
                    // code shows the generic failure.
                    if (resp.getCode() == 0) {
                        Intent intent1 = new Intent();
                        intent1.putExtra("close", true);
                        // Result code 0 with a close=true extra goes back to whatever started this
                        // activity.
                        getActivity().setResult(0, intent1);
                        getActivity().finish();
                    } else if (resp.getCode() == 1004)
                        MyToast.makeText(getActivity(), R.string.group_name_equal, Toast.LENGTH_LONG).show();
                    else MyToast.makeText(getActivity(), R.string.group_add_fail, Toast.LENGTH_LONG).show();
                } else if ("group add fail".equals(action)) {
                    MyToast.makeText(getActivity(), R.string.group_add_fail, Toast.LENGTH_LONG).show();
                }
            }
        };
        // getStringExtra gives null when the extra is missing, replacing the "" defaults, and the
        // value is passed to addGroup as is.
        groupNameStr = getActivity().getIntent().getStringExtra(GroupName_Extra);
        groupDescriptionStr = getActivity().getIntent().getStringExtra(GroupDescription_Extra);

        IntentFilter filter = new IntentFilter();
        filter.addAction("group add");
        filter.addAction("group add fail");
        // Only senders holding the "com.briretix.P_tt" permission can deliver these actions. The
        // receiver is registered in onCreate and removed in onDestroy, so a recreated view still
        // gets results.
        getActivity().registerReceiver(recv, filter, "com.briretix.P_tt", null);
    }

    @Override
    public void onDestroy() {
        if (recv != null) {
            getActivity().unregisterReceiver(recv);
            // Clearing the field keeps a second pass through here from unregistering twice.
            recv = null;
        }
        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        logger.debug(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_create_group_date, container, false);
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.group_add).setOnClickListener(this);
        view.findViewById(R.id.group_active_end).setOnClickListener(this);
        view.findViewById(R.id.group_active_begin).setOnClickListener(this);
        view.findViewById(R.id.ll_group_question_num).setOnClickListener(this);
        groupActiveEnd = (TextView) view.findViewById(R.id.group_active_end);
        groupActiveBegin = (TextView) view.findViewById(R.id.group_active_begin);

        ll_question_per_num = (LinearLayout) view.findViewById(R.id.ll_question_per_num);
        ll_question_total_num = (LinearLayout) view.findViewById(R.id.ll_question_total_num);
        ll_group_question_num = (LinearLayout) view.findViewById(R.id.ll_group_question_num);
        et_question_per_num = (TextView) view.findViewById(R.id.et_question_per_num);
        et_question_total_num = (TextView) view.findViewById(R.id.et_question_total_num);
        v_group_question_num_arrow = view.findViewById(R.id.v_group_question_num_arrow);
        // First call with the flag false, so the count rows start hidden and the arrow points
        // down.
        showOrHiddenQuestionNumSetting();
        Calendar c = Calendar.getInstance();
        // The begin date defaults to today.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mMonthEnd = (mMonthEnd + 1) % 12;
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // The end date defaults to 30 days after today, with Calendar rolling month and year; the
        // 15th of month 11 plus 30 days gives the 14th of month 0 of the next year.
        c.add(Calendar.DAY_OF_MONTH, 30);
        mYearEnd = c.get(Calendar.YEAR);
        mMonthEnd = c.get(Calendar.MONTH);
        mDayEnd = c.get(Calendar.DAY_OF_MONTH);
        // Puts c back on today before it is reused below.
        c.add(Calendar.DAY_OF_MONTH, -30);

        // Day 1 is set before the month so that moving, say, from the 31st into a 30-day month
        // cannot overflow; the month's length is then read in c's year and caps mDayEnd.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.MONTH, mMonthEnd);
        int maxDayEnd = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (mDayEnd > maxDayEnd)
            mDayEnd = maxDayEnd;
        formatTime();
        return view;
    }

    public void formatTime() {
        // Zero-padded yyyy-MM-dd text, so the add button can compare the labels as plain strings
        // and get date order.
        groupActiveBegin.setText(String.format("%4d-%02d-%02d", mYear, mMonth + 1, mDay));
        groupActiveEnd.setText(String.format("%4d-%02d-%02d", mYearEnd, mMonthEnd + 1, mDayEnd));
    }


    /**
     * Shared by both pickers; xView, set in onClick just before the dialog opens, chooses which
     * date fields get the picked value.
     */
    private DatePickerDialog.OnDateSetListener mdateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (xView == groupActiveBegin) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
            } else {
                mYearEnd = year;
                mMonthEnd = monthOfYear;
                mDayEnd = dayOfMonth;
            }
            // Redraws both labels even though only one date changed.
            formatEndTime();
            dialog.dismiss();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void formatEndTime() {
        groupActiveBegin.setText(String.format("%4d-%02d-%02d", mYear, mMonth + 1, mDay));
        groupActiveEnd.setText(String.format("%4d-%02d-%02d", mYearEnd, mMonthEnd + 1, mDayEnd));
    }

    public void showOrHiddenQuestionNumSetting() {
        if (!questionNumberSetting) {
            questionNumberSetting = true;
            v_group_question_num_arrow.setBackgroundResource(R.drawable.arrow_gray_lower);
            ll_question_per_num.setVisibility(View.GONE);
            ll_question_total_num.setVisibility(View.GONE);
        } else {
            questionNumberSetting = false;
            v_group_question_num_arrow.setBackgroundResource(R.drawable.arrow_gray_upper);
            ll_question_per_num.setVisibility(View.VISIBLE);
            ll_question_total_num.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {                         //返回
            getActivity().finish();
        } else if (id == R.id.ll_group_question_num) {
            showOrHiddenQuestionNumSetting();
        } else {
            switch (v.getId()) {
                case R.id.group_active_begin:                   //开始日期
                    xView = groupActiveBegin;
                    // Opens at the current begin date; the dialog is kept in a field so the
                    // listener can dismiss it.
                    dialog = new DatePickerDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, mdateListener, mYear, mMonth, mDay);
                    dialog.show();
                    break;
                case R.id.group_active_end:                    //结束日期
                    xView = groupActiveEnd;
                    int nextYear = mYear;
                    if (mMonth == 11) {
                        nextYear++;
                    }
                    // Opens at the current end month and day, with the year taken from mYear and
                    // raised by one when the begin month is 11.
                    dialog = new DatePickerDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, mdateListener, nextYear, mMonthEnd, mDayEnd);
                    dialog.show();
                    break;
                case R.id.group_add:
                    // Lexicographic order of yyyy-MM-dd strings matches date order; the first ten
                    // characters of TimeUtil.getDateNowS() stand for today, and a begin before it
                    // is refused.
                    if (groupActiveBegin.getText().toString().compareTo(TimeUtil.getDateNowS().substring(0, 10)) < 0) {
                        MyToast.makeText(getActivity(), R.string.group_err_begin, Toast.LENGTH_LONG).show();
                        break;
                    }
                    // Equal begin and end pass, so a one-day range is allowed.
                    if (groupActiveBegin.getText().toString().compareTo(groupActiveEnd.getText().toString()) > 0) {
                        MyToast.makeText(getActivity(), R.string.group_err_begin_g_end, Toast.LENGTH_LONG).show();
                        break;
                    }

                    // Empty or non-numeric counts are refused with a tip, as on the class's
                    // question settings page.
                    int per_num;
                    int total_num;
                    try {
                        per_num = Integer.parseInt(et_question_per_num.getText().toString());
                        total_num = Integer.parseInt(et_question_total_num.getText().toString());
                    } catch (NumberFormatException e) {
                        MyToast.makeText(getActivity(), R.string.null_tip, Toast.LENGTH_LONG).show();
                        break;
                    }
                    // Equal counts pass; only a per count above the total is refused.
                    if (per_num > total_num) {
                        MyToast.makeText(getActivity(), R.string.group_err_per_g_total, Toast.LENGTH_LONG).show();
                        break;
                    }

                    // Returns at once; success or failure is reported later by the broadcast
                    // receiver set up in onCreate.
                    DataService.getService().addGroup(appLike.getToken(), groupNameStr, groupDescriptionStr, groupActiveBegin.getText().toString(), groupActiveEnd.getText().toString(), per_num, total_num);

                    break;
                default:
                    break;

            }
        }
    }

    @Override
    public String getName() {
        // Fixed display name of this fragment, returned to BaseFragment callers.
        return "新建班级";
    }
}
