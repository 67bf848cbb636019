/*
 * Lists scheduled live classes in a RecyclerView, one row per entry. Each row shows a start-end
 * time range, the topic wrapped at ten characters, the teacher, and either a look-back control or
 * a wait control, chosen by comparing the class times with the current clock. Taps on either
 * control or on the row carry the position and go to the OnClickListener as ITEM_LOOKBACK,
 * ITEM_WAIT or ITEM_CLICK.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.ScheduleEntity;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Current schedule rows. setData replaces the whole contents each time it is called.
     */
    ArrayList<ScheduleEntity.ObjBean> dataList;
    Context mContext;
    public OnClickListener listener;
    public static final int ITEM_CLICK = 0;
    public static final int ITEM_LOOKBACK = 1;
    public static final int ITEM_WAIT = 2;

    public ScheduleAdapter(Context context) {
        this.mContext = context;
        dataList = new ArrayList<>();
    }

    /**
     * Clears the old entries before adding the new ones, so each call shows exactly the given
     * list.
     */
    public void setData(List<ScheduleEntity.ObjBean> infoEntities) {
        dataList.clear();
        dataList.addAll(infoEntities);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.schedule_item_layout, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        ScheduleEntity.ObjBean objBean = dataList.get(position);
        String startTimeFormat = TimeUtil.format(objBean.getStartTime(), TimeUtil.formatStringYMDHM_POINT);
        String endTimeFormat = TimeUtil.format(objBean.getEndTime(), TimeUtil.formatStringYMDHM_POINT);
        // Keeps only the token after the first whitespace run, i.e. the time part. This relies on
        // formatStringYMDHM_POINT producing a date, whitespace, then the time; with no whitespace,
        // index 1 throws ArrayIndexOutOfBoundsException.
        String startTime = startTimeFormat.split("\\s+")[1];
        String endTime = endTimeFormat.split("\\s+")[1];
        // Each time gets ":00" appended, e.g. "09:30" and "10:30" become "09:30:00 - 10:30:00".
        String show = startTime + ":00 - " + endTime + ":00";
        String classTopic = objBean.getTopic();
        // Topics of up to 11 characters stay on one line. Topics of 12 to 20 characters are split
        // after the 10th, e.g. 15 characters become 10, a newline, then 5. Longer topics show 10,
        // a newline, the next 10 and "...".
        if (classTopic.length() <= 11) {
            myViewHolder.classNameTv.setText(classTopic);
        } else if (classTopic.length() <= 20) {
            String topic1 = classTopic.substring(0, 10);
            String topic2 = classTopic.substring(10, classTopic.length());
            myViewHolder.classNameTv.setText(topic1 + "\n" + topic2);
        } else {
            String topic1 = classTopic.substring(0, 10);
            String topic2 = classTopic.substring(10, 20);
            myViewHolder.classNameTv.setText(topic1 + "\n" + topic2 + "...");
        }
        myViewHolder.hourTv.setText(show);
        myViewHolder.classTeacher.setText(objBean.getTeacherName());
        //开始时间
        long liveTime = objBean.getStartTime();
        //结束时间
        long endLiveTime = objBean.getEndTime();
        //当前时间
        long currentTime = System.currentTimeMillis();

        // The start and end times are epoch milliseconds compared with the device clock. A
        // finished class shows look-back; a class not yet started or still running shows wait.
        if (endLiveTime < currentTime) {
            myViewHolder.ll_lookback.setVisibility(View.VISIBLE);
            myViewHolder.tv_wait.setVisibility(View.GONE);
        }
        if (liveTime > currentTime) {
            myViewHolder.tv_wait.setVisibility(View.VISIBLE);
            myViewHolder.ll_lookback.setVisibility(View.GONE);
        }
        if ((liveTime < currentTime) && (currentTime < endLiveTime)) {
            myViewHolder.tv_wait.setVisibility(View.VISIBLE);
            myViewHolder.ll_lookback.setVisibility(View.GONE);
        }

        // Each clickable view is re-tagged on every bind, so a recycled view reports its current
        // position.
        myViewHolder.ll_lookback.setOnClickListener(this);
        myViewHolder.ll_lookback.setTag(R.id.tag_position, position);

        myViewHolder.tv_wait.setOnClickListener(this);
        myViewHolder.tv_wait.setTag(R.id.tag_position, position);

        myViewHolder.itemView.setOnClickListener(this);
        myViewHolder.itemView.setTag(R.id.tag_position, position);

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView hourTv, classNameTv, classTeacher;
        LinearLayout ll_lookback;
        TextView tv_wait;

        public MyViewHolder(View itemView) {
            super(itemView);
            hourTv = itemView.findViewById(R.id.date_hour_tv);
            classNameTv = itemView.findViewById(R.id.class_name_tv);
            classTeacher = itemView.findViewById(R.id.tv_classTeacher);
            ll_lookback = itemView.findViewById(R.id.ll_lookback);
            tv_wait = itemView.findViewById(R.id.tv_wait);
        }
    }
    @Override
    public void onClick(View v) {
        // setListener must have been called before any tap, because listener is used without a
        // null check. The position comes from the tag written during bind.
        int position = (int) v.getTag(R.id.tag_position);
        int id = v.getId();
        if (id == R.id.ll_lookback) {
            listener.onClick(position, ITEM_LOOKBACK, v);
        } else if (id == R.id.tv_wait) {
            listener.onClick(position, ITEM_WAIT, v);
        } else {
            listener.onClick(position, ITEM_CLICK, v);
        }
    }
    public interface OnClickListener {
        void onClick(int position, int id, View v);
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }
}
