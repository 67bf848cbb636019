/*
 * Lists teacher groups a student can ask questions in, with a check mark on one chosen group.
 * setData drops groups that allow no questions. getView greys out groups whose quota is used up
 * for the day or overall, or whose start lies in the future. When nothing is checked, the first
 * non-greyed row drawn becomes the checked one. getChecked returns that group, or null, and
 * teacher names come from the ask activity's mapTeacherInfo.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.ask;
import com.briretix.student.lib.model.TeacherGroupEntity;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class askClassAdapter extends BaseAdapter {
    Logger logger = Logger.getLogger(askClassAdapter.class);

    /**
     * -1 means nothing is checked yet. getView may then set it, so the result depends on which
     * rows have already been drawn.
     */
    int checked = -1;
    public void setChecked(int position) {
        checked = position;
        notifyDataSetChanged();
    }
    public TeacherGroupEntity getChecked(){
        TeacherGroupEntity g = null;
        if(checked != -1 && data != null && checked < data.size()){
            g = data.get(checked);
        }
        return g;
    }
    /**
     * Null or empty input is ignored and the old rows stay. Filtering removes items from the
     * caller's list itself; the i-- re-checks the same index, because each removal shifts the next
     * item into it.
     */
    public void setData(List<TeacherGroupEntity> d){
        if(d == null || d.size() == 0){
            return;
        }
        for(int i=0; i<d.size(); i++){
            // A group is kept when either its total quota or its per-day quota is above zero.
            if(d.get(i).getQuestionTotal() <= 0 && d.get(i).getQuestionPerDay() <= 0){
                d.remove(i);
                i--;
            }
        }
        data = d;
        notifyDataSetChanged();
    }
    Context context;
    List<TeacherGroupEntity> data;
    public askClassAdapter(Context c){
        this.context = c;

    }
    @Override
    public int getCount() {
        return data == null? 0:data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the group. Callers get the entity through getChecked
        // instead.
        return position;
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
            convertView = View.inflate(context, R.layout.item_ask_class, null);
            holder = new ViewHolder(convertView);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }
        // The adapter must be built with the ask activity as its context, or this cast throws. A
        // missing name leaves the recycled row's previous text.
        String tn = ((ask)context).mapTeacherInfo.get(entity.getTeacherId());
        if(!TextUtils.isEmpty(tn)){
            holder.teacherName.setText(tn);
        }
        holder.groupname.setText(" ("+entity.getGroupName()+")");
        // Example: total 10 with 10 asked is greyed. Per-day 3 with 1 asked, already started and
        // total not reached, is enabled. Greyed rows are never auto-checked, though setChecked can
        // still select one.
        if (entity.getQuestionAskedTotal() >= entity.getQuestionTotal() || entity.getQuestionAskedToday() >= entity.getQuestionPerDay()
                || new Date(entity.getActiveStartMs()).after(new Date())) {
            holder.groupname.setTextColor(ContextCompat.getColor(context,R.color.text_hint));
            holder.teacherName.setTextColor(ContextCompat.getColor(context,R.color.text_hint));

        } else {
            if(checked == -1){
                checked = position;
            }
            holder.groupname.setTextColor(ContextCompat.getColor(context,R.color.ask_class));
            holder.teacherName.setTextColor(ContextCompat.getColor(context,R.color.ask_class));

        }

        holder.imgclass.setImageResource(position == checked ? R.drawable.ask_class : R.drawable.ask_class_d);
        holder.imgcheck.setImageResource(position == checked ? R.drawable.askquestion_checked : R.drawable.askquestion_unchecked);

        return convertView;
    }

    public static class ViewHolder {
        ImageView imgclass;
        TextView teacherName;
        TextView groupname;
        ImageView imgcheck;
        ViewHolder(View convertView){
            imgclass = convertView.findViewById(R.id.iv_class);
            groupname = convertView.findViewById(R.id.tv_groupname);
            teacherName = convertView.findViewById(R.id.teacherName);
            imgcheck = convertView.findViewById(R.id.iv_check);

            convertView.setTag(this);
        }
    }
}
