/*
 * Fills a ListView row for each question and recycles rows through a holder in the view tag. Each
 * row takes the thread's topic, its class name looked up in groupData by group id, and a relative
 * update time. It reads the reply state and the unread dot from bits of the thread's status. All
 * rows share one external click listener on the "more" icon, which tells rows apart by the
 * position tag.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.QAListEntity;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.util.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The student's questions: topic, class, last update and whether the teacher has replied, with a
 * dot on a reply not yet read. The "more" icon is reported to the listener with its row position
 * under R.id.tag_position.
 */
public class qaListAdapterNew extends BaseAdapter {
    /**
     * Bit flags tested with & on the thread status, so both can be set at once.
     */
    static final int TEACHER_REPLIED = 1;
    static final int STUDENT_READ = 4;

    Context context;
    /**
     * Null until setData is called. getCount then returns 0.
     */
    List<QAListEntity> data;
    /**
     * Keys are group ids as strings, which must match String.valueOf(getGroupId()).
     */
    Map<String, TeacherGroupEntity> groupData = new HashMap<>();
    View.OnClickListener listener;

    public qaListAdapterNew(Context context) {
        this.context = context;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<QAListEntity> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<QAListEntity> getData() {
        return data;
    }

    /**
     * Classes by id as a string, to name the class of each question.
     */
    public void setGroupData(HashMap<String, TeacherGroupEntity> groupData) {
        // Replaces the map by reference, and the list is redrawn.
        this.groupData = groupData;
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
            convertView = View.inflate(context, R.layout.item_qa_list, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        QAListEntity.ThreadBean thread = data.get(position).getThread();
        holder.topic.setText(thread.getTopic());
        // A question whose class is not in groupData gets an empty class name.
        TeacherGroupEntity group = groupData.get(String.valueOf(thread.getGroupId()));
        holder.className.setText(group == null ? "" : group.getGroupName());
        holder.time.setText(TimeUtil.getRelativeTime(context, thread.getUpdateTime()));
        int status = thread.getStatus();
        // For example, status 5 (1|4) shows replied with no dot, status 1 shows replied with the
        // dot, and status 4 shows waiting with no dot.
        boolean replied = (status & TEACHER_REPLIED) != 0;
        holder.status.setText(replied ? R.string.qa_status_replied : R.string.qa_status_waiting);
        holder.news.setVisibility(replied && (status & STUDENT_READ) == 0 ? View.VISIBLE : View.GONE);
        // The listener reads this tag to find which row's icon was tapped.
        holder.more.setTag(R.id.tag_position, position);
        holder.more.setOnClickListener(listener);
        return convertView;
    }

    static class ViewHolder {
        TextView topic;
        TextView className;
        TextView time;
        TextView status;
        View news;
        ImageView more;

        ViewHolder(View view) {
            topic = (TextView) view.findViewById(R.id.topic);
            className = (TextView) view.findViewById(R.id.class_name);
            time = (TextView) view.findViewById(R.id.time);
            status = (TextView) view.findViewById(R.id.status);
            news = view.findViewById(R.id.news);
            more = (ImageView) view.findViewById(R.id.more_image);
            view.setTag(this);
        }
    }
}
