/*
 * Lists teacher groups, newest first, with name, student count, active date range, and a notice
 * when the group ends within 30 days. A group gets live edit, delete, question and date buttons
 * only if the current user owns it and class creation is not disabled. Other rows show a disabled
 * overlay, with those buttons unwired. Every click, on a button or the row, goes to the
 * clickListener with the row's position, read from the ViewHolder stored as the view's tag.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

public class groupTAdapter extends BaseAdapter implements View.OnClickListener {
    Logger logger = Logger.getLogger(groupTAdapter.class);
    clickListener listener;
    Context context;

    public groupTAdapter(Context c){
        this.context = c;
        // Starts empty, so getCount and getView work before setData is called.
        data = new ArrayList<>();
    }
    List<TeacherGroupEntity> data;
    /**
     * The caller's list is kept and sorted in place, so t must not be null.
     */
    public void setData(List<TeacherGroupEntity> t){
        data = t;
        Collections.sort(data, sort);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {

        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        TeacherGroupEntity entity = data.get(position);
        if(convertView == null){
            convertView = View.inflate(context, R.layout.item_groupt, null);
            holder = new ViewHolder(convertView);
        }
        else{
            holder = (ViewHolder)convertView.getTag();
        }
        isShowExpireTip(entity, holder.expireTv);
        // Stored on every bind because views are recycled. onClick reads it to report the row now
        // shown, not the one the view was created for.
        holder.position = position;
        holder.groupName.setText(entity.getGroupName());
        holder.groupSCount.setText(context.getString(R.string.group_student_count, entity.getSCount()));
        holder.groupTime.setText(TimeUtil.format(entity.getActiveStartMs(), TimeUtil.formatStringYMDd)+"-"+TimeUtil.format(entity.getActiveEndMs(), TimeUtil.formatStringYMDd));
        // The owner badge is hidden on the user's own groups and shown on groups owned by others.
        if(entity.getTeacherId() == AppLike.getAppLike().getBriretixUserId()){
            holder.boss.setVisibility(View.GONE);
        }
        else{
            holder.boss.setVisibility(View.VISIBLE);
        }
        if(entity.getTeacherId()== AppLike.getAppLike().getBriretixUserId() && !AppLike.getAppLike().isDisableTeacherCreateClass()){
            holder.disable.setVisibility(View.GONE);
            holder.edit.setOnClickListener(this);
            holder.del.setOnClickListener(this);
            holder.question.setOnClickListener(this);
            holder.date.setOnClickListener(this);
        }
        else{
            // Listeners are cleared explicitly, so a recycled view that once showed an own group
            // stops reacting to clicks.
            holder.disable.setVisibility(View.VISIBLE);
            holder.edit.setOnClickListener(null);
            holder.del.setOnClickListener(null);
            holder.question.setOnClickListener(null);
            holder.date.setOnClickListener(null);
        }
        // The row itself is also a click target. This works because the ViewHolder is also the
        // convertView's tag.
        convertView.setOnClickListener(this);
        return convertView;
    }
    public void setClickListener(clickListener listener){
        this.listener = listener;
    }


    /**
     * Days left are whole days, truncated toward zero, plus one. Example: ending in 36 hours gives
     * 1 + 1 = 2, so expire_class_time is shown with 1. Ending in 5 hours gives 0 + 1 = 1, so the
     * today text is shown. Groups that have already ended give 1 or less and also show the notice.
     */
    private void isShowExpireTip(TeacherGroupEntity group, TextView expireTv){
        long curTime = System.currentTimeMillis();
        long endTime = group.getActiveEndMs();
        int curTimeNum = (int)((endTime - curTime)/1000/60/60/24);
        int clsExpireTime = curTimeNum + 1;
        if(clsExpireTime <= 30){
            expireTv.setVisibility(View.VISIBLE);
            if(clsExpireTime == 1){
                expireTv.setText(context.getString(R.string.expire_class_today));
            }else{
                expireTv.setText(context.getString(R.string.expire_class_time, (clsExpireTime - 1)));
            }
        }else {
            expireTv.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Compares o2 to o1, so larger createAt values come first.
     */
    Comparator<TeacherGroupEntity> sort = new Comparator<TeacherGroupEntity>() {
        @Override
        public int compare(TeacherGroupEntity o1, TeacherGroupEntity o2) {
            return o2.getCreateAt().compareTo(o1.getCreateAt());
        }
    };

    @Override
    public void onClick(View view) {
        if(listener !=null){
            // Every view wired to this listener carries the ViewHolder as its tag, set in the
            // ViewHolder constructor.
            ViewHolder holder =(ViewHolder)view.getTag();
            listener.onClick(view, holder.position);
        }
    }
    public interface clickListener{
        void onClick(View view, int index);
    }
    public static class ViewHolder{
        /**
         * Position from the most recent bind, refreshed in getView and read by onClick.
         */
        int position;
        TextView groupName;
        TextView groupSCount;
        TextView groupTime;
        View edit;
        View del;
        View question;
        View date;
        View boss;
        View disable;

        TextView expireTv;//课程到期

        ViewHolder(View convertView){

            groupName = convertView.findViewById(R.id.groupName);
            groupSCount = convertView.findViewById(R.id.groupSCount);
            groupTime = convertView.findViewById(R.id.groupTime);
            edit = convertView.findViewById(R.id.group_edit);
            del = convertView.findViewById(R.id.group_delete);
            question = convertView.findViewById(R.id.group_question);
            date = convertView.findViewById(R.id.group_date);
            boss = convertView.findViewById(R.id.group_boss);
            disable = convertView.findViewById(R.id.disable);

            expireTv = convertView.findViewById(R.id.class_expire_tv);

            edit.setTag(this);
            del.setTag(this);
            date.setTag(this);
            question.setTag(this);
            convertView.setTag(this);
            expireTv.setTag(this);
        }


    }
}
