/*
 * Shows a month calendar of class schedule entries and, below it, the entries for one selected
 * day. Loading a month sends a request through DataService; the reply arrives as a broadcast that
 * parseData turns into monthData, marking its dates on the calendar and, for the current month,
 * listing today's entries. Day clicks filter the cached monthData without a new request, while the
 * arrow buttons step the month and request it again. The receiver is registered in onCreateView
 * before the first request and unregistered in onDestroyView.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.adapter.ScheduleAdapter;
import com.briretix.student.lib.model.ScheduleEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.CustomCalendar;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleFragment extends BaseFragment {
    CustomCalendar myCalendar;
    public ArrayList<String> dateList;
    public List<ScheduleEntity.ObjBean> todayData;
    RelativeLayout noDataRl;
    TextView noDataTv;
    ScheduleAdapter scheduleAdapter;
    BroadcastReceiver receiver;
    /**
     * Month picked with the arrow buttons; it stays 0 until the first arrow press, which parseData
     * reads as still showing the current month.
     */
    int selectMonth;
    Context mContext;
    /**
     * Entries of the last successfully loaded month; setAdapterData filters it by day.
     */
    List<ScheduleEntity.ObjBean> monthData;

    final List<DayFinish> list = new ArrayList<>();
    /**
     * Per-day counts: day of month, finished and total; the constructor takes finish before all.
     */
    public class DayFinish {
        public int day;
        public int all;
        public int finish;

        public DayFinish(int day, int finish, int all) {
            this.day = day;
            this.all = all;
            this.finish = finish;
        }
    }

    /**
     * The lists are created here so they are never null, even before the first reply arrives.
     */
    public ScheduleFragment(){
        dateList = new ArrayList<>();
        todayData = new ArrayList<>();
        monthData = new ArrayList<>();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_fragment_layout, container, false);
        mContext = getActivity();
        initView(view);
        initAdapter(view);
        // Registration comes before the first getClassData so the receiver is in place before the
        // request whose reply it handles.
        initBroadCast();
        // Calendar.MONTH is zero-based, so one is added to pass a month from 1 to 12.
        getClassData(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH)+1);
        return view;
    }

    private void initBroadCast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Success carries the month's JSON in the scheduleData extra; failure only shows a
                // network error toast.
                if ("get_stu_schedule".equals(action)) {
                    String data = intent.getStringExtra("scheduleData");
                    parseData(data);
                }else if ("get_stu_schedule_fail".equals(action)) {
                            ToastUtil.showNetErrorShort(mContext);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_stu_schedule");
        filter.addAction("get_stu_schedule_fail");
        // Only senders holding the com.briretix.P_tt permission can deliver these actions to this
        // receiver.
        mContext.registerReceiver(receiver, filter, "com.briretix.P_tt",null);
    }

    private void initView(View view){
        myCalendar =  view.findViewById(R.id.my_calendar);
        noDataRl = view.findViewById(R.id.no_data_rl);
        noDataTv = view.findViewById(R.id.no_data_tv);
        myCalendar.setOnClickListener(new CustomCalendar.onClickListener() {//日历点击事件
            @Override
            public void onDayClick(int clickDay, String lunarCalendar, DayFinish dayFinish) {
                myCalendar.setClickDay(clickDay);
                // With no month data there is nothing to filter, so the empty view and its tip are
                // shown directly.
                if(monthData.size()>0){
                    setAdapterData(myCalendar.getCurrrentTime());
                }else{
                    noDataRl.setVisibility(View.VISIBLE);
                    setClassInfo(myCalendar.getCurrrentTime());
                }

            }

            @Override
            public void onTitleClick(String data, Date date) {

            }

            @Override
            public void onWeekClick(int week, String weekString) {

            }

            @Override
            public void onLeftRowClick() {
                    // monthChange returns the new month, which is kept in selectMonth and used to
                    // load that month's range.
                    selectMonth=myCalendar.monthChange(-1);
                    getClassData(myCalendar.getCurrentYear(), selectMonth);
            }

            @Override
            public void onRightRowClick()  {
                    selectMonth= myCalendar.monthChange(1);
                    getClassData(myCalendar.getCurrentYear(), selectMonth);
            }
        });
    }


    public void initAdapter(View view) {
        RecyclerView recycleView = view.findViewById(R.id.recycleView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(layoutManager);
        scheduleAdapter = new ScheduleAdapter(mContext);
        recycleView.setAdapter(scheduleAdapter);
    }

    public void getClassData(int year,int month){
        // The range covers the whole month: for month 4 the start is year-4-1 00:00:00 and the end
        // is year-4-N 23:59:00, N being the day count from getDayOfMonth.
        int etDay = TimeUtil.getDayOfMonth(year,month);
        String strTime = year + "-" + month + "-1";
        String endTime = year + "-" + month + "-" + etDay;
        long startTime = TimeUtil.dateToStamp(strTime+" 00:00:00");
        long endStamp = TimeUtil.dateToStamp(endTime+" 23:59:00");

        // The call returns nothing; the view changes only when the receiver hands a reply to
        // parseData.
        DataService.getService().getScheduleInfo(appLike.getToken(),startTime,endStamp);
    }

    private void parseData(String data) {
        ScheduleEntity scheduleEntity = new Gson().fromJson(data, ScheduleEntity.class);
        // Code 0 counts as success; any other code keeps the old monthData and shows a network
        // error.
        if(scheduleEntity.getCode()==0){
            monthData = scheduleEntity.getObj();
            dateList.clear();
            // One date string per entry, so a day with several entries appears several times in
            // dateList.
            for (int i=0;i<monthData.size();i++){
                long etTime = monthData.get(i).getStartTime();
                String data_ = TimeUtil.format(etTime, TimeUtil.formatStringYMD);
                dateList.add(data_);
            }
            myCalendar.setSelectedDay(dateList);
            myCalendar.invalidate();
            // Because && binds tighter than ||, today is selected when the displayed year and
            // month are current, or when no arrow has been pressed yet; for other months the day
            // list keeps its previous contents until a day is clicked.
            if(myCalendar.getCurrentYear()==Calendar.getInstance().get(Calendar.YEAR)&&selectMonth==Calendar.getInstance().get(Calendar.MONTH)+1
                    ||selectMonth==0){
                myCalendar.setClickDay(Calendar.getInstance().get(Calendar.DATE));
                setAdapterData(TimeUtil.format(System.currentTimeMillis(), TimeUtil.formatStringYMD));
            }
        }else{
            ToastUtil.showNetErrorShort(mContext);
        }
    }

    public void setAdapterData(String date)
    {
        todayData.clear();
        for (int i=0;i<monthData.size();i++){
            long etTime = monthData.get(i).getStartTime();
            String data_ = TimeUtil.format(etTime, TimeUtil.formatStringYMD);
            // Entries match by formatted year-month-day string, so time of day is ignored.
            if(date.equals(data_)){
                todayData.add(monthData.get(i));
            }
        }
        noDataRl.setVisibility(todayData.size() == 0?View.VISIBLE:View.GONE);
        // When nothing matches, the adapter is not given the empty list; the no-data view with a
        // tip is shown instead.
        if(todayData.size() == 0)
            setClassInfo(myCalendar.getCurrrentTime());

        else
            scheduleAdapter.setData(todayData);
    }

    private void setClassInfo(String selectTime){
        String today = TimeUtil.format(System.currentTimeMillis(), TimeUtil.formatStringYMD);
        // Today gets the no-class tip, any other day the day tip.
        if(today.equals(selectTime))
        noDataTv.setText(R.string.no_class_tip);
        else
            noDataTv.setText(R.string.day_class_tip);
    }

    @Override
    public void onDestroyView() {
        // This pairs with the registration in onCreateView, so a recreated view registers a fresh
        // receiver without leaving the old one behind.
        if(receiver!=null)
            mContext.unregisterReceiver(receiver);
        super.onDestroyView();
    }
}
