/*
 * Shows TeacherGroupEntity groups as rows with name, student count, remarks, active date range and
 * an expiry tip. Rows whose creator id matches the current user's id show a more button; other
 * rows show a boss icon instead. A whole-row click or a more-button click goes to onClick, which
 * reads the position and view from tags set at bind time. It then forwards them to the
 * ClickListener together with the clicked view's id, so the listener can tell the two apart.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MyClassAdapterT extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    ClickListener mListener;
    Context mContext;
    List<TeacherGroupEntity> dataList =new ArrayList<>();

    public MyClassAdapterT(Context context){
        this.mContext=context;
    }

    /**
     * Replaces the contents wholesale and redraws every row; data has to be non-null for addAll.
     */
    public void setData(List<TeacherGroupEntity> data){
        if (dataList.size()>0)
            dataList.clear();
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    public  List<TeacherGroupEntity> getData(){
        return dataList;
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.teacher_class_adapter_layout, viewGroup, false);
        MyViewHolder myViewHolder=new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        MyViewHolder viewHolder= (MyViewHolder) holder;
        TeacherGroupEntity entity = dataList.get(i);
        viewHolder.className.setText(entity.getGroupName());
        viewHolder.stuNum.setText(mContext.getString(R.string.group_student_num,entity.getSCount()));
        viewHolder.descTv.setText(entity.getGroupRemarks());
        isShowExpireTip(entity, viewHolder.expireTv);
        // Joins start and end as "start-end" in TimeUtil's formatStringYMDd pattern.
        viewHolder.classDate.setText(TimeUtil.format(entity.getActiveStartMs(),TimeUtil.formatStringYMDd)+"-"
                +TimeUtil.format(entity.getActiveEndMs(),TimeUtil.formatStringYMDd));
        if (entity.getCreaterId()==AppLike.getAppLike().getBriretixUserId()){
            viewHolder.bossIv.setVisibility(View.GONE);
            viewHolder.moreImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bossIv.setVisibility(View.VISIBLE);
            viewHolder.moreImage.setVisibility(View.GONE);
        }
        // Both views share this adapter as listener; onClick tells them apart by view id.
        viewHolder.itemView.setOnClickListener(this);
        viewHolder.moreImage.setOnClickListener(this);
        // Tags are rewritten on every bind, so a recycled view reports its current position.
        // tag_view stores the view itself for the listener.
        viewHolder.itemView.setTag(R.id.tag_position,i);
        viewHolder.itemView.setTag(R.id.tag_view,viewHolder.itemView);
        viewHolder.moreImage.setTag(R.id.tag_position,i);
        viewHolder.moreImage.setTag(R.id.tag_view,viewHolder.moreImage);
    }

    private void isShowExpireTip(TeacherGroupEntity entity, TextView expireTv) {
        long leaveTime = System.currentTimeMillis();
        long expireTime = entity.getActiveEndMs();
        long leaveTime2 = expireTime - leaveTime;
        // Integer division truncates toward zero. 36 hours left gives 1 day; 20 hours gives 0,
        // which shows the "today" text. An end time already past gives 0 or a negative count and
        // also takes the "today" branch.
        int leaveDays = (int) (leaveTime2 / 1000 / 60 / 60 / 24);
        if (leaveDays <= 30) {
            expireTv.setVisibility(View.VISIBLE);
            if (leaveDays >= 1) {
                expireTv.setText(mContext.getString(R.string.expire_class_time, leaveDays));
            } else {
                expireTv.setText(mContext.getString(R.string.expire_class_today));
            }
        } else {
            // INVISIBLE rather than GONE keeps the tip's space in the layout, so rows keep the
            // same height.
            expireTv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onClick(View v){
        // Relies on the tags set in onBindViewHolder; both the row and the more button get them on
        // every bind.
        int position= (int) v.getTag(R.id.tag_position);
        int id =v.getId();
        View view= (View) v.getTag(R.id.tag_view);
        // mListener is called without a null check, so setListener must be called before rows can
        // be tapped.
        mListener.click(position,id,view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView className;
        TextView stuNum;
        TextView classDate;
        ImageView bossIv;
        ImageView moreImage;
        TextView expireTv;
        TextView descTv;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            className=itemView.findViewById(R.id.class_name);
            stuNum=itemView.findViewById(R.id.class_stu_num);
            classDate=itemView.findViewById(R.id.expire_date);
            bossIv =itemView.findViewById(R.id.boss_image);
            moreImage=itemView.findViewById(R.id.more_image);
            expireTv=itemView.findViewById(R.id.class_expire_tv);
            descTv=itemView.findViewById(R.id.desc);
        }
    }



    /**
     * Receives the position, the clicked view's id and that view, taken from its tag_view tag.
     */
    public interface ClickListener{
        void click(int i,int id,View view);
    }

    public void setListener(ClickListener listener){
        mListener=listener;
    }
}
