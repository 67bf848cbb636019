/*
 * Fills a ListView row for each class and recycles rows through a holder stored in the view tag.
 * getView writes the name, student count, remarks and the active start to end date range. It then
 * computes the whole days left before the active end and shows an expiry tip when 30 or fewer are
 * left. The holder hides the owner icon and menu once, when the row is inflated.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The student's classes, in the row layout of the teacher's class list without its owner icon and
 * menu: name, remarks, number of students, valid period and a tip when 30 or fewer days are left.
 */
public class myClassAdapter extends BaseAdapter {
    Context context;
    /**
     * Replaced by reference in setData. getCount treats null as empty.
     */
    List<TeacherGroupEntity> data = new ArrayList<>();

    public myClassAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<TeacherGroupEntity> list) {
        data = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.teacher_class_adapter_layout, null);
            holder = new ViewHolder(convertView);
        } else {
            // A recycled row carries its holder in the tag set by the ViewHolder constructor.
            holder = (ViewHolder) convertView.getTag();
        }
        TeacherGroupEntity entity = data.get(position);
        holder.className.setText(entity.getGroupName());
        // Formats group_student_num with getSCount() as its argument.
        holder.stuNum.setText(context.getString(R.string.group_student_num, entity.getSCount()));
        holder.descTv.setText(entity.getGroupRemarks());
        holder.classDate.setText(TimeUtil.format(entity.getActiveStartMs(), TimeUtil.formatStringYMDd) + "-"
                + TimeUtil.format(entity.getActiveEndMs(), TimeUtil.formatStringYMDd));
        // The milliseconds left are divided down to days, and integer division truncates toward
        // zero. For example, 45.7 days gives 45 and 12 hours gives 0. Three and a half days past
        // the end gives -3.
        int leaveDays = (int) ((entity.getActiveEndMs() - System.currentTimeMillis()) / 1000 / 60 / 60 / 24);
        if (leaveDays <= 30) {
            holder.expireTv.setVisibility(View.VISIBLE);
            // One day or more shows the count. Zero or a negative count, meaning the last day or
            // already past, shows the today text.
            holder.expireTv.setText(leaveDays >= 1 ? context.getString(R.string.expire_class_time, leaveDays)
                    : context.getString(R.string.expire_class_today));
        } else {
            // INVISIBLE rather than GONE keeps the tip's space, so rows keep the same layout.
            holder.expireTv.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView className;
        TextView stuNum;
        TextView classDate;
        TextView expireTv;
        TextView descTv;

        ViewHolder(View itemView) {
            className = itemView.findViewById(R.id.class_name);
            stuNum = itemView.findViewById(R.id.class_stu_num);
            classDate = itemView.findViewById(R.id.expire_date);
            expireTv = itemView.findViewById(R.id.class_expire_tv);
            descTv = itemView.findViewById(R.id.desc);
            itemView.findViewById(R.id.boss_image).setVisibility(View.GONE);
            itemView.findViewById(R.id.more_image).setVisibility(View.GONE);
            // The tag is what lets getView reuse this holder for a recycled row.
            itemView.setTag(this);
        }
    }
}
