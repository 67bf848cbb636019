/*
 * Shows a month calendar with a list of the classes on the selected day, plus a month or week
 * toggle and a year-and-month picker. Each month's classes are fetched through Retrofit and stored
 * in monthData, with their day strings in dateList. Their meeting ids are then passed to
 * DataService. Live info and teacher names come back as broadcasts to the receiver:
 * parseLiveClassInfo sets teacher ids on the beans, which leads to a teacher-name request, and
 * parseTeacherInfo fills in the names, places the calendar dots and redraws currentDay. Calendar
 * changes redraw the chosen day from monthData and fetch a new month when the year or month
 * differs.
 */
package com.briretix.student.lib.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.necer.calendar.BaseCalendar;
import com.necer.calendar.Miui9Calendar;
import com.necer.enumeration.CalendarState;
import com.necer.enumeration.SelectedModel;
import com.necer.listener.OnCalendarChangedListener;
import com.necer.listener.OnCalendarMultipleChangedListener;
import com.necer.listener.OnCalendarScrollingListener;
import com.necer.painter.InnerPainter;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.StudyCenterActivity;
import com.briretix.student.lib.adapter.ScheduleAdapter;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.ScheducedReq;
import com.briretix.student.lib.model.LiveClassEntity;
import com.briretix.student.lib.model.ScheduleEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.util.TimeUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFragment2 extends BaseFragment implements View.OnClickListener{

    ImageView image_month,image_select_month;
    LinearLayout ll_month;
    TextView tv_month,tv_date_show;
    Miui9Calendar calendar;
    RecyclerView recyclerView;
    ScheduleAdapter scheduleAdapter;
    ViewGroup noDataRl;
    TextView noDataTv;

    BroadcastReceiver receiver;
    Context mContext;

    /**
     * Not read or written anywhere in this class.
     */
    final List<ScheduleFragment.DayFinish> list = new ArrayList<>();
    /**
     * One entry per class in the current month, in monthData order, so a day with several classes
     * appears more than once; used for the calendar dots.
     */
    public ArrayList<String> dateList = new ArrayList<>();
    /**
     * Reused for every day shown: setAdapterData clears it and refills it before handing it to the
     * adapter.
     */
    public List<ScheduleEntity.ObjBean> todayData = new ArrayList<>();
    /**
     * Replaced by parseData on each successful month load; parseLiveClassInfo and parseTeacherInfo
     * then change its beans in place.
     */
    List<ScheduleEntity.ObjBean> monthData = new ArrayList<>();
    private List<Integer> list_meetingIds;//meetingid集合
    /**
     * Rebuilt on each live-info broadcast and sent as-is to the teacher-name request.
     */
    JSONArray jsonArray_teacherId;

    /**
     * Day string in the form produced by LocalDate's toString, compared against TimeUtil.format
     * output in setAdapterData.
     */
    private String currentDay = "";
    int currentMonth = -1;
    int currentYear = -1;
    /**
     * Lets the first calendar callback skip a request, because onCreateView has already asked for
     * the current month.
     */
    boolean isFirst =  true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.layout_myschedule, container, false);
        mContext = getActivity();
        // Starts as today so that a teacher-name broadcast arriving before the user picks a day
        // still redraws a sensible day.
        currentDay = getToday();
        initView(inflate);
        initAdapter();
        initBroadCast();
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so adding 1 gives the same 1-based month the calendar
        // listener uses; the third month arrives as 2 and is sent as 3.
        getClassData(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1);
        return inflate;
    }

    private void initBroadCast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Only these two actions lead to work; the live-info branch passes the extra on
                // even if it is null, while the teacher branch checks for null first.
                if ("get_liveinfo".equals(action)){//直播信息
                    String  getLiveInfo = intent.getStringExtra("get_liveinfo");
                    parseLiveClassInfo(getLiveInfo);
                }else if("get_teacher_name".equals(action)){//老师名称
                    String getinfo = intent.getStringExtra("getTeacherName");
                    if (getinfo != null){
                        parseTeacherInfo(getinfo);
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("get_stu_schedule");
        intentFilter.addAction("get_stu_schedule_fail");
        intentFilter.addAction("get_liveinfo");
        intentFilter.addAction("get_teacher_name");
        // Only senders holding the "com.briretix.P_tt" permission can reach this receiver. The
        // "get_stu_schedule" and "get_stu_schedule_fail" actions are registered but onReceive
        // ignores them.
        mContext.registerReceiver(receiver, intentFilter, "com.briretix.P_tt", null);

    }

    private void initView(View inflate) {
        tv_date_show = inflate.findViewById(R.id.tv_date_show);
        ll_month = inflate.findViewById(R.id.ll_month);
        tv_month = inflate.findViewById(R.id.tv_month);
        image_month = inflate.findViewById(R.id.image_month);
        image_select_month = inflate.findViewById(R.id.select_month);
        calendar = inflate.findViewById(R.id.miui9Calendar);
        recyclerView =inflate.findViewById(R.id.recyclerView);
        noDataRl = inflate.findViewById(R.id.no_data_rll);
        noDataTv = inflate.findViewById(R.id.no_data_tv1);

        //设置单选
        calendar.setSelectedMode(SelectedModel.SINGLE_SELECTED);
        //设置日历切换监听
        calendar.setOnCalendarChangedListener(new OnCalendarChangedListener() {
            @Override
            public void onCalendarChange(BaseCalendar baseCalendar, int year, int month, LocalDate localDate) {
                // getResources below throws when the fragment is detached, so late callbacks are
                // dropped.
                if (!isAdded()) return;
                String params = localDate + "";
                // The date splits into year, month and day, so the label shows month and day
                // joined by a dot, followed by the nb_less text.
                String[] splits = params.split("-");
                tv_date_show.setText(splits[1]+"."+splits[2]+getResources().getString(R.string.nb_less));
                // Months below 10 get a leading zero, so month 3 shows as year followed by ".03".
                if (month < 10){
                    tv_month.setText(year + ".0" + month);
                }else {
                    tv_month.setText(year + "."+month);
                }

                if (isFirst){
                    // 首次回调只记录月份
                    currentMonth = month;
                    currentYear = year;
                    isFirst = false;
                    return;
                }else {
                    // A new request goes out only when the year or month changes.
                    if (currentMonth != month || currentYear != year){
                        currentMonth = month;
                        currentYear = year;
                        getClassData(year,month);
                        // The list is made visible and the empty view hidden while the new month
                        // loads; the setAdapterData call below may change this straight away.
                        recyclerView.setVisibility(View.VISIBLE);
                        noDataRl.setVisibility(View.GONE);
                    }
                }

                // The list is drawn at once from whatever monthData holds. After a month change
                // that is still the old month's data, and it is redrawn when parseTeacherInfo
                // runs.
                // currentDay is remembered so that the broadcast chain can redraw this day
                // when the teacher names arrive.
                currentDay = localDate+"";
                setAdapterData(localDate + "");

            }
        });

        //设置多选监听
        calendar.setOnCalendarMultipleChangedListener(new OnCalendarMultipleChangedListener() {
            @Override
            public void onCalendarChange(BaseCalendar baseCalendar, int i, int i1, List<LocalDate> list, List<LocalDate> list1) {

            }
        });

        //设置滑动监听
        calendar.setOnCalendarScrollingListener(new OnCalendarScrollingListener() {
            @Override
            public void onCalendarScrolling(float fraction) {
            }
        });

        ll_month.setOnClickListener(this);
        image_select_month.setOnClickListener(this);
    }



    public void initAdapter(){
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        scheduleAdapter = new ScheduleAdapter(mContext);
        recyclerView.setAdapter(scheduleAdapter);
        // Tag 0 only logs. Tags 1 and 2 open StudyCenterActivity on the live-class fragment with
        // class_label 2 and 1 respectively.
        scheduleAdapter.setListener((position, typeTag, view) -> {
            switch (typeTag) {
                case 0:
                    Log.e("日历", "整体点击");
                    break;
                case 1:
                    Log.e("日历", "历史课堂");
                    Intent intent = new Intent(getActivity(), StudyCenterActivity.class);
                    intent.putExtra("fragment_content", "fragment_my_liveclass");
                    intent.putExtra("class_label", 2);
                    startActivity(intent);
                    break;
                case 2:
                    Log.e("日历", "实时课堂");
                    Intent intent1 = new Intent(getActivity(), StudyCenterActivity.class);
                    intent1.putExtra("fragment_content", "fragment_my_liveclass");
                    intent1.putExtra("class_label", 1);
                    startActivity(intent1);
                    break;
            }
        });

    }

    /**
     * Expects a 1-based month. The request spans from 00:00:00 on day 1 to 23:59:00 on the last
     * day given by TimeUtil.getDayOfMonth, both turned into timestamps by TimeUtil.dateToStamp.
     */
    public void getClassData(int year ,int month) {

        int lastDayOfMonth = TimeUtil.getDayOfMonth(year,month);

        String start = year+"-"+month+"-"+"1";
        String end = year +"-"+month+"-"+lastDayOfMonth; // 获取当前月的长度

        long startStamp = TimeUtil.dateToStamp(start+" 00:00:00");
        long endStamp = TimeUtil.dateToStamp(end+" 23:59:00");

        ScheducedReq req = new ScheducedReq(startStamp,endStamp);

        // Runs on the io thread. A null response becomes an error, which reaches onError and shows
        // the network toast. Each LiveClassEntity becomes an ObjBean whose meeting id is the
        // entity's task id, and a null list gives an empty month.
        RetrofitHelper.getService().getTimeSchduce(req).map(timeTable -> {
            if (timeTable == null){
                throw new Exception("数据异常");
            }
            ScheduleEntity scheduleEntity = new ScheduleEntity();
            List<ScheduleEntity.ObjBean> objBeans = new ArrayList<>();
            scheduleEntity.setObj(objBeans);
            List<LiveClassEntity> infoList = timeTable.list;
            if (infoList != null){
                for (LiveClassEntity item:infoList){
                    String topic = item.getTopic();
                    long begintime = item.getBeginTime();
                    long endTime = item.getEndTime();
                    int taskId = item.getTaskId();

                    ScheduleEntity.ObjBean obj = new ScheduleEntity.ObjBean();
                    obj.setTopic(topic);
                    obj.setStartTime(begintime);
                    obj.setEndTime(endTime);
                    obj.setMeetingId(taskId);

                    objBeans.add(obj);
                }
            }
            return scheduleEntity;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new Observer<ScheduleEntity>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull ScheduleEntity scheduleEntity) {
                        parseData(scheduleEntity);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ToastUtil.showNetErrorShort(mContext);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    // 解析月份数据
    private void parseData(ScheduleEntity scheduleBean) {
        // Rebuilds dateList and the meeting-id list from the new month in the same order. With
        // classes present, the dots are set only later by parseTeacherInfo. With none, the dots
        // are set at once from the now-empty dateList.
        if (scheduleBean == null){
            return;
        }
        if (scheduleBean.getCode() == 0){
            monthData = scheduleBean.getObj();
            dateList.clear();
            list_meetingIds = new ArrayList<>();//meetingid
            if (monthData.size()>0){
                for (int i = 0; i < monthData.size(); i++){
                    String startDate = TimeUtil.format(monthData.get(i).getStartTime(), TimeUtil.formatStringYMD);
                    dateList.add(startDate); // 所有排课日期
                    list_meetingIds.add(monthData.get(i).getMeetingId());
                }

                getMessage(list_meetingIds);// 请求直播信息

            } else {
                show(dateList);
            }
        }
    }


    /**
     * Keeps the beans whose start time formats to the same day string as selectClass, in monthData
     * order. With no match, the no-data view and its tip are shown; otherwise the adapter gets
     * todayData.
     */
    public void setAdapterData(String selectClass){

        todayData.clear();

        for (int j = 0; j < monthData.size(); j++) {
            if (selectClass.equals(TimeUtil.format(monthData.get(j).getStartTime(), TimeUtil.formatStringYMD))){
                todayData.add(monthData.get(j));
            }
        }

        if (todayData.size() == 0){ // 判断adapterData是否有课
            setClassInfo(selectClass);
            noDataRl.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else {
            scheduleAdapter.setData(todayData);
            noDataRl.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Today's day string comes from the same TimeUtil format as the class dates, so the today tip
     * is chosen only when the chosen day is the current day.
     */
    private void setClassInfo(String clickDay) { // 判断今天是否有课
        String toDatys = TimeUtil.format(System.currentTimeMillis(), TimeUtil.formatStringYMD);
        if (toDatys.equals(clickDay)){
            noDataTv.setText(R.string.no_class_tip);
        }else {
            noDataTv.setText(R.string.day_class_tip);
        }
    }


    @Override
    public void onDestroyView() {
        // Pairs with the registration made in onCreateView, so each new view registers once and
        // unregisters once.
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
        super.onDestroyView();
    }


    private void show(List<String> dateList) {

        //根据日期列表，动态打点
        ((InnerPainter) calendar.getCalendarPainter()).setPointList(dateList);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_month) {
            // Toggles between the week and month layouts and swaps the arrow icon to match the new
            // state.
            if (calendar.getCalendarState() == CalendarState.WEEK) {
                calendar.toMonth();
                image_month.setImageResource(R.drawable.month_up);
            } else {
                calendar.toWeek();
                image_month.setImageResource(R.drawable.month_down);
            }
        } else if (id == R.id.select_month) {
            setMonth();
        }
    }

    private TimePickerBuilder pvTime;
    private TimePickerView timePickerView;
    /**
     * Builds a new picker on every tap. Calendar months are 0-based, so 0 means January and 11
     * means December in the fixed range below.
     */
    private void setMonth(){
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        startDate.set(2016,0,1);
        endDate.set(2030,11,31);
        pvTime = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // jumpDate moves the calendar, which fires onCalendarChange; that handler fetches
                // the month if it differs and redraws the day.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String str = sdf.format(date);
                calendar.jumpDate(str);
            }
        })
                .setType(new boolean[]{true, true, false, false, false, false})// 只显示年月
                .setCancelText(setString(R.string.cancel))//取消按钮文字
                .setSubmitText(setString(R.string.ok))//确认按钮文字
                .setTitleSize(15)//标题文字大小
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setSubmitColor(Color.rgb(0,122,255))//确定按钮文字颜色
                .setCancelColor(Color.rgb(136,136,136))//取消按钮文字颜色
                .setTitleBgColor(0xFFFFFFFF)//标题背景颜色
                .setBgColor(0xFFffffff)//滚轮背景颜色
                .setDate(selectedDate)
                .setRangDate(startDate,endDate)//起始终止年月日设定
                .setLabel(setString(R.string.year),
                        setString(R.string.month),
                        setString(R.string.day),"时","分","秒")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(true)//是否显示为对话框样式
                ;
        Dialog mDialog = null;
        // The dialog container is stretched to full width and pinned to the bottom, with a slide
        // animation and light dimming.
        timePickerView = pvTime.build();
        mDialog = timePickerView.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            timePickerView.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1f);//设置屏幕灰度值
            }
        }
        timePickerView.show();
    }

    private String setString(int text){
        return getResources().getString(text);
    }

    private String getToday(){
        String s = "";
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        s = sdf.format(date);
        return s;
    }

    //获取直播信息
    private void getMessage(List<Integer> list ) {

        // Nothing is returned here; the live info is handled when a "get_liveinfo" broadcast
        // reaches the receiver.
        String token = appLike.getToken();
        DataService.getService().getLiveInfo(token,list);
    }

    //解析直播信息
    private void parseLiveClassInfo(String value){
        // Teacher ids are matched to beans by topic, so every bean with the same topic gets the
        // same id, and a missing "teacher" field gives 0. A code other than 0 shows a toast. A
        // JSONException, such as a missing "obj" array, is only logged, and the chain stops
        // without a teacher-name request.
        try {
            JSONObject jsonObject = new JSONObject(value);
            if (jsonObject.optInt("code", -1) == 0) {
                jsonArray_teacherId = new JSONArray();
                JSONArray obj = jsonObject.getJSONArray("obj");
                for(int i = 0;i < obj.length();i++){
                    JSONObject jsonObject1 = (JSONObject) obj.get(i);
                    jsonArray_teacherId.put(jsonObject1.optLong("teacher"));
                    for (ScheduleEntity.ObjBean objBean:monthData){
                        if (objBean.getTopic().equals(jsonObject1.optString("topic"))){
                            objBean.setTeacherId(jsonObject1.optLong("teacher"));
                        }
                    }
                }
                getTeacherName(jsonArray_teacherId);
            } else {
                ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    //获取老师名称
    private void getTeacherName(JSONArray jsonArray_teacherId) {
        // The names are handled when a "get_teacher_name" broadcast reaches the receiver.
        String token = appLike.getToken();
        DataService.getService().getTeacherName(token,jsonArray_teacherId);
    }

    //解析老师信息
    private void parseTeacherInfo(String value){
        // Matches names to beans by teacher id; beans whose id matches no entry keep their old
        // name. On success the dots and the day in currentDay are redrawn, which finishes the
        // month load.
        try {
            JSONObject jsonObject = new JSONObject(value);
            if (jsonObject.optInt("code", -1) == 0) {
                JSONArray obj = jsonObject.getJSONArray("obj");
                for (int i = 0; i < obj.length(); i++){
                    JSONObject jsonObject1 = (JSONObject) obj.get(i);
                    long teacher_id = jsonObject1.optLong("id");
                    String teacher_name = jsonObject1.optString("name");
                    for (ScheduleEntity.ObjBean objBean:monthData){
                        if (objBean.getTeacherId() == teacher_id){
                            objBean.setTeacherName(teacher_name);
                        }
                    }
                }
                show(dateList);
                setAdapterData(currentDay);
            } else {
                ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
