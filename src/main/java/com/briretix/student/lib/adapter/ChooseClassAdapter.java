/*
 * Shows classes as a checkable RecyclerView list and keeps the checks as positions in the public
 * checkPosition set. setChooseClassId turns a list of class ids into positions within the given
 * class list. Each tap toggles its position, redraws that row and tells the optional listener.
 * Callers map checkPosition back to classes through the same list they passed in.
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

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.TeacherGroupEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Teacher's classes to send a message to; a tap checks or unchecks a class. checkPosition holds
 * the checked positions.
 */
public class ChooseClassAdapter extends RecyclerView.Adapter<ChooseClassAdapter.ViewHolder> implements View.OnClickListener {
    Context mContext;
    List<TeacherGroupEntity> dataList = new ArrayList<>();
    /**
     * Holds indices into dataList, not class ids, so it only stays meaningful while dataList keeps
     * its order.
     */
    public Set<Integer> checkPosition = new HashSet<>();
    /**
     * Optional, and skipped when null.
     */
    ClickListener mListener;

    public ChooseClassAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Shows the given list (kept by reference, so later additions show after a notify) and checks
     * the classes whose ids are in classId.
     */
    public void setChooseClassId(ArrayList<Integer> classId, ArrayList<TeacherGroupEntity> classInfo) {
        dataList = classInfo;
        checkPosition.clear();
        // For example, with classId [5, 9] and class ids [9, 3, 5] in classInfo, positions 0 and 2
        // are checked.
        for (int i = 0; i < classInfo.size(); i++) {
            if (classId.contains(classInfo.get(i).getId())) {
                checkPosition.add(i);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_choose_class, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.className.setText(dataList.get(position).getGroupName());
        boolean checked = checkPosition.contains(position);
        holder.itemView.setSelected(checked);
        // The row's selected state and its check icon both follow the same membership test.
        holder.check.setImageResource(checked ? R.drawable.askquestion_checked : R.drawable.askquestion_unchecked);
        holder.itemView.setTag(R.id.tag_position, position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag(R.id.tag_position);
        // remove returns false when the position was unchecked, and then it is added, so a tap
        // toggles it.
        if (!checkPosition.remove(position)) {
            checkPosition.add(position);
        }
        // Only the tapped row is rebound.
        notifyItemChanged(position);
        if (mListener != null) {
            // Runs after the toggle, so the listener sees the new checkPosition.
            mListener.onClick(position);
        }
    }

    public void setListener(ClickListener listener) {
        mListener = listener;
    }

    public interface ClickListener {
        void onClick(int positon);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView className;
        ImageView check;

        ViewHolder(View itemView) {
            super(itemView);
            className = itemView.findViewById(R.id.class_name);
            check = itemView.findViewById(R.id.iv_check);
        }
    }
}
