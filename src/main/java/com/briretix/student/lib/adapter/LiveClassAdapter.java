/*
 * Lists live classes. The caller supplies an ordered list of class ids and a map from id to
 * LiveInfoEntity; the list fixes row order and count, and the map supplies each row's data. Each
 * row shows the topic, a start-end time range labelled with today, a weekday or a date, a media
 * icon, and a countdown or elapsed-time text. That text comes from comparing the entity's start
 * time with the current clock. The seconds-until-start value is computed once per bind and feeds
 * the status colour, the countdown text and a minute tag stored on the row. Row taps go to the
 * adapter itself, which reads the position and minute tags back and forwards them to the listener
 * given through setListener.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.LiveInfoEntity;
import com.briretix.student.lib.model.TLiveClassMediaType;
import com.briretix.util.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class LiveClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private LayoutInflater mInflater;
    public static final int PULL_VIEW = 10;
    private OnClickListener listener;
    private List<Integer> liveClassList = new ArrayList<>();
    /**
     * Keyed by the class ids held in liveClassList. An id with no entry leaves its row unbound.
     */
    private HashMap<Integer, LiveInfoEntity> liveClassMap = new HashMap<>();
    public Context mContext;
    /**
     * Start of the current week in milliseconds. setClassTime computes it on first use while it is
     * still 0, then reuses it.
     */
    long mondayStamp = 0;
    Logger logger = Logger.getLogger(LiveClassAdapter.class);

    /**
     * 条目点击回调
     */
    public interface OnClickListener {
        void onClick(View v, int position,long minute);
    }
    public LiveClassAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }


    /**
     * Replaces both references at once and redraws every row. Rows look up entities by the list's
     * values, so each id should have an entry in the map.
     */
    public void configData(List<Integer> liveClassList, HashMap<Integer, LiveInfoEntity> liveClassMap) {
        this.liveClassList = liveClassList;
        this.liveClassMap = liveClassMap;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == PULL_VIEW) {
            View view = mInflater.inflate(R.layout.pull_refresh_bar_layout, parent, false);
            PullViewHolder cardViewHolder = new PullViewHolder(view);
            return cardViewHolder;
        } else {
            View view = mInflater.inflate(R.layout.recycleview_item_layout, parent, false);
            NormalViewHolder normalViewHolder = new NormalViewHolder(view);
            return normalViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Integer classId = liveClassList.get(position);
        LiveInfoEntity liveInfoEntity = liveClassMap.get(classId);
        // Nothing is reset before this return, so a recycled holder keeps the content of whatever
        // row it last showed.
        if(liveInfoEntity == null){
            logger.debug("LiveInfoEntity为null");
            return;
        }
        // The cast holds because getItemViewType returns the base value, so onCreateViewHolder
        // always builds a NormalViewHolder.
        NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
        normalViewHolder.itemView.setTag(position);
        String classname = liveInfoEntity.getTopic();
        normalViewHolder.classNameTv.setText(classname);
        setClassTime(liveInfoEntity, normalViewHolder);
        //根据媒体类型显示或隐藏视频图标
        contralType(liveInfoEntity, normalViewHolder);
        //师生直播进入上课
        long startTime = (liveInfoEntity.getStartTime() - System.currentTimeMillis()) / 1000; //获取秒
        // startTime is the number of seconds until the class starts, and it is negative once the
        // class has begun. Integer division truncates toward zero: 59,900 ms before the start
        // gives 59, and 500 ms after the start gives 0.
        setTextColor(startTime, normalViewHolder);
        setTime(normalViewHolder.beginTimeTv, startTime);
//          设置点击事件
        holder.itemView.setOnClickListener(this);
//          设置tag
        holder.itemView.setTag(R.id.tag_position,position);
        // Stored as a boxed Long to match the cast in onClick. It is truncated minutes, so 299 s
        // gives 4 and -30 s gives 0.
        holder.itemView.setTag(R.id.tag_minute,startTime/60L);
    }

    private void setClassTime(LiveInfoEntity liveInfoEntity, NormalViewHolder normalViewHolder) {
        String classtime = TimeUtil.format(liveInfoEntity.getStartTime(), TimeUtil.formatStringYMDHM_POINT);
        String classOver = TimeUtil.format(liveInfoEntity.getEndTime(), TimeUtil.formatStringYMDHM_POINT);
        // Each formatted string is split on whitespace, with element 0 taken as the date and
        // element 1 as the time. This requires the format to yield a date and a time separated by
        // whitespace. The label becomes "startTime-endTime".
        String startTime = classtime.split("\\s+")[0];
        String endTime = classOver.split("\\s+")[1];
        String time = classtime.split("\\s+")[1];
        String today = time + "-" + endTime;
        if (mondayStamp==0){
            mondayStamp = TimeUtil.getMondayLong();
        }
        // One week is 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms. Both bounds are exclusive, so a
        // class starting exactly at mondayStamp falls through to the date label.
        if (mondayStamp < liveInfoEntity.getStartTime() && liveInfoEntity.getStartTime() < mondayStamp + 7 * 24 * 60 * 60 * 1000l) {
            String time_week = TimeUtil.getWeek(mContext, liveInfoEntity.getStartTime(), "");
            String time_now = TimeUtil.getWeek(mContext, System.currentTimeMillis(), "");
            // An equal weekday label inside the current week means the class is on today's date.
            if (time_week.equals(time_now)) {
                //日期在当天
                if (liveInfoEntity.getStartTime()<dayTimeTwentythree() * 1000L){
                    normalViewHolder.classTimeTv.setText(today + "  " + mContext.getResources().getString(R.string.today));
                }else {
                    normalViewHolder.classTimeTv.setText(today + "  " + time_week);
                }

            } else {
                normalViewHolder.classTimeTv.setText(today + "  " + time_week);
            }

        } else {
            // Outside the current week, the row shows the date part of the start time instead.
            normalViewHolder.classTimeTv.setText(today + "  " + startTime);
        }
    }

    private void contralType(LiveInfoEntity liveInfoEntity, NormalViewHolder normalViewHolder) {
        // mediaType is a bit set. In both branches the AUDIO bit is checked first and hides the
        // icon even when VIDEO is also set, and VIDEO alone shows it. When neither bit is set,
        // visibility is left from the previous binding.
        if ((liveInfoEntity.getMediaType() & TLiveClassMediaType.LIVE.getValue()) != 0) {
            if ((liveInfoEntity.getMediaType() & TLiveClassMediaType.AUDIO.getValue()) != 0) {
                normalViewHolder.imageScreen.setVisibility(View.GONE);
            } else if ((liveInfoEntity.getMediaType() & TLiveClassMediaType.VIDEO.getValue()) != 0) {
                normalViewHolder.imageScreen.setVisibility(View.VISIBLE);

            }
        } else {
            if ((liveInfoEntity.getMediaType() & TLiveClassMediaType.AUDIO.getValue()) != 0) {
                normalViewHolder.imageScreen.setVisibility(View.GONE);

            } else if ((liveInfoEntity.getMediaType() & TLiveClassMediaType.VIDEO.getValue()) != 0) {
                normalViewHolder.imageScreen.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * 老师生进入上课,如果进入直播的起始时间小于5分钟,字体颜色为绿色
     */
    private void setTextColor(long startTime, NormalViewHolder normalViewHolder) {
        if (startTime < 0) {   //表示上课已经开始了
            normalViewHolder.intoLiveclassTv.setText(R.string.liveclass_processing);
        } else {//表示上课还未开始
            normalViewHolder.intoLiveclassTv.setText(R.string.liveclass_enter_class);
        }
        // Minutes truncate toward zero, so anything under 300 s ahead (299 s gives 4) and any time
        // after the start is green. At 300 s the value is 5, which gives grey.
        long startTimeMinutes = startTime / 60L;
        if (startTimeMinutes <= 4) {
            normalViewHolder.intoLiveclassTv.setTextColor(mContext.getResources().getColor(R.color.green));
        } else {
            normalViewHolder.intoLiveclassTv.setTextColor(mContext.getResources().getColor(R.color.liveclass_grey));
        }
    }

    private void setTime(TextView tv, long startTime) {
        // Shows the largest fitting unit. At least 86400 s shows whole days, at least 3600 s shows
        // whole hours, and at least 300 s shows minutes plus one (305 s gives 5 + 1 = 6). Below
        // 300 s it shows the red minute text (120 s gives 3). Zero or negative values take the
        // elapsed branch (-130 s gives 2).
        if (startTime > 0) {
            if (startTime >= 86400L) {
                // setTextGreen adds no unit, so the day, hour or minute string is appended here.
                // setTextRed and setTextClassBegin include their own minute unit.
                tv.setText(setTextGreen(startTime / 86400L));
                tv.append(mContext.getString(R.string.time_util_day));
            } else {
                if (startTime >= 3600L) {
                    tv.setText(setTextGreen(startTime / 3600L));
                    tv.append(mContext.getString(R.string.time_util_hour));

                } else {
                    if (startTime >= 300L) {
                        tv.setText(setTextGreen(startTime / 60L + 1));
                        tv.append(mContext.getString(R.string.time_util_minutes));

                    } else {
                        tv.setText(setTextRed(startTime / 60L + 1));
                    }
                }

            }
        } else {
            tv.setText(setTextClassBegin(-startTime / 60L));
        }
    }

    @Override
    public int getItemCount() {
        return liveClassList.size();
    }
    @Override
    public int getItemViewType(int position) {
        // Returns the base class value for every position, so every row uses the normal layout.
        return super.getItemViewType(position);
    }

    /**
     * when you want to use findViewById, use holder.itemView.findViewById instead.
     */
    public class NormalViewHolder extends RecyclerView.ViewHolder {
        public TextView beginTimeTv;
        public TextView classNameTv;
        public TextView classTimeTv;
        public ImageView imageScreen;
        public TextView intoLiveclassTv;
        public NormalViewHolder(View itemView) {
            super(itemView);
            beginTimeTv = itemView.findViewById(R.id.class_begin_time);
            classNameTv = itemView.findViewById(R.id.class_name);
            classTimeTv = itemView.findViewById(R.id.class_time);
            imageScreen = itemView.findViewById(R.id.image_screen);
            intoLiveclassTv = itemView.findViewById(R.id.into_liveclass_tv);
            // Card styling is applied once when the holder is created, not on each bind. CardView
            // takes these values in raw pixels, so they are not scaled for screen density.
            CardView cardView = itemView.findViewById(R.id.view);
            cardView.setRadius(8);//设置图片圆角的半径大小
            cardView.setCardElevation(5);//设置阴影部分大小
            cardView.setContentPadding(3,3,3,3);//设置图片距离阴影大小
        }

    }
    /**
     * buttom bar
     */
    public class PullViewHolder extends RecyclerView.ViewHolder {
        public PullViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onClick(View v) {
        // Unboxes both keyed tags, so it relies on the row having been bound with an entity and on
        // setListener having been called before any tap.
        listener.onClick(v, (Integer) v.getTag(R.id.tag_position),(Long)v.getTag(R.id.tag_minute));
    }
    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }
    /**
     *  剩余0-5分钟,进入直播处显示红色
     */
    private SpannableStringBuilder setTextRed(long minutes) {
        String stratTimeMinutes = String.valueOf(minutes);
        String text = mContext.getString(R.string.liveclass_will_start) + " " + minutes + " " + mContext.getString(R.string.time_util_minutes);
        // The span covers the first occurrence of the number's text inside the sentence, so only
        // the count is coloured red.
        int start = text.indexOf(stratTimeMinutes);
        int end = start + stratTimeMinutes.length();

        SpannableStringBuilder style = new SpannableStringBuilder(text);
        style.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    /**
     *  剩余5分钟,直播标签变成绿色
     */
    private SpannableStringBuilder setTextGreen(long minutes) {
        String stratTime = String.valueOf(minutes);
        String text="";
        // The argument is a count in whatever unit the caller appends afterwards. A value of zero
        // or less switches to the already-started prefix, though setTime only passes counts of 1
        // or more. The trailing space separates the count from the appended unit.
        if (minutes<=0){
            text = mContext.getString(R.string.liveclass_already_start) + " " + minutes + " ";
        }else {
            text = mContext.getString(R.string.liveclass_will_start) + " " + minutes + " ";
        }
        int start = text.indexOf(stratTime);
        int end = start + stratTime.length();
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.green)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }
    /**
     * 已经开始上课时,显示已开始的分钟数
     */
    private SpannableStringBuilder setTextClassBegin(long minutes) {
        String stratTimeMinutes = String.valueOf(minutes);
        String text = mContext.getString(R.string.liveclass_already_start) + " " + minutes + " " + mContext.getString(R.string.time_util_minutes);
        // Uses the same span placement as setTextRed. During the first minute after the start the
        // count shown is 0.
        int start = text.indexOf(stratTimeMinutes);
        int end = start + stratTimeMinutes.length();
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.green)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    //获取当天23：59象征的时间戳秒单位
    private long dayTimeTwentythree() {
        // Formats today's date in the default time zone, appends 23:59:59 and parses the result
        // back.
        Date now = new Date();
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd");
        String timeStr = timeFormat.format(now);
        String  timeday = timeStr + " 23:59:59";
        // If parsing fails, the current time stays as the fallback, and the result is then the
        // current second.
        Date DateTime = now;
        SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            DateTime = DateFormat.parse(timeday);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Converts milliseconds to seconds, which callers must scale back before comparing with
        // millisecond timestamps.
        return DateTime.getTime()/1000;
    }

}
