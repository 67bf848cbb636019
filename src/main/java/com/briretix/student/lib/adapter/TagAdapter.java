/*
 * Lists annotation tags and highlights one selected tag. The selected index is kept both in
 * SpUtils under "current_select_tag_index" and in a field. Tapping a row stores its index, reports
 * the tag text, index and whether the tag has a teacher id to the item listener, and redraws. The
 * selected row may show a delete icon that sends the tag id to the delete listener. Once the tag
 * is gone on the server, deleteItemByIndex drops it locally. getCurrentSelectTag returns the tag
 * at the field index, falling back to the first tag.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.api.response.AnnotationTagResp;
import com.briretix.student.lib.util.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<AnnotationTagResp> dataList = new ArrayList<>();
    private Context mContext;
    private int currentSelectPostion = 0;
    private String curSelectTag;
    OnItemClickListener onItemClickListener;
    OnDeleteTagListener onDeleteTagListener;


    public TagAdapter(Context context) {
        mContext = context;


    }

    /**
     * A null or empty list is ignored, so the old tags stay on screen. clearData is the way to
     * empty the list.
     */
    public void setData(List<AnnotationTagResp> data) {
        if (data != null && data.size() > 0) {
            dataList.clear();
            dataList.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    /**
     * The stored index falls back to 0 when it is past the end: 3 with three tags stores 0. The
     * field keeps 3 until getCurrentSelectTag resets it.
     */
    public void setCurrentSelectPostion(int currentSelectPostion) {
        this.currentSelectPostion = currentSelectPostion;
        SpUtils.saveIntValue("current_select_tag_index", currentSelectPostion >= dataList.size() ? 0 : currentSelectPostion);
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_tag, parent, false);
        return new MyViewHolder(view);

    }

    /**
     * Returns the live list, not a copy. Edits by the caller change what the adapter shows,
     * without any notify call.
     */
    public List<AnnotationTagResp> getDataList() {
        return dataList;
    }

    /**
     * Drops a tag deleted on the server; the selection stays at the same index, or goes back to
     * the first tag when the last one was removed.
     */
    public void deleteItemByIndex(int index) {
        if (index >= 0 && index < dataList.size()) {
            dataList.remove(index);
            setCurrentSelectPostion(index);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myHolder = (MyViewHolder) holder;
        AnnotationTagResp annotationTagResp = dataList.get(position);
        myHolder.tv_tag.setText(annotationTagResp.tag);
        String teaherId = dataList.get(position).teacherId;

        // Highlighting follows the stored index, not the field, so a selection saved earlier is
        // shown even in a freshly built adapter.
        if (SpUtils.getIntValue("current_select_tag_index") == position) {

            myHolder.rl_root.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_FFF2F2F2));
            curSelectTag = dataList.get(position).tag;
            // The delete icon appears only on the selected row, and only when the device is not a
            // pad and the tag has a teacher id.
            if (AppLike.getAppLike().isPad() || TextUtils.isEmpty(teaherId)) {
                myHolder.iv_delete.setVisibility(View.GONE);
            } else {
                myHolder.iv_delete.setVisibility(View.VISIBLE);

            }
        } else {
            myHolder.iv_delete.setVisibility(View.GONE);
            myHolder.rl_root.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_FFFFFFFF));

        }

        // The click uses the position captured at bind time. The same index is saved, then
        // reported along with the tag text and whether the tag has a teacher id.
        myHolder.rl_root.setOnClickListener(v -> {
            setCurrentSelectPostion(position);
            curSelectTag = dataList.get(position).tag;
            if (onItemClickListener != null) {
                onItemClickListener.itemClick(curSelectTag, position, !TextUtils.isEmpty(teaherId));
            }
            notifyDataSetChanged();
        });


        myHolder.iv_delete.setOnClickListener(v -> {
            if (onDeleteTagListener != null) {
                onDeleteTagListener.deleteTagId(dataList.get(position).id);
            }
        });


    }

    public void setOnDeleteTagListener(OnDeleteTagListener onDeleteTagListener) {
        this.onDeleteTagListener = onDeleteTagListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener1) {
        onItemClickListener = onItemClickListener1;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_tag;
        RelativeLayout rl_root;
        ImageView iv_delete;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_tag = itemView.findViewById(R.id.tv_tag);
            rl_root = itemView.findViewById(R.id.rl_root);
            iv_delete = itemView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * Example: with the field at 2 and one tag left, the field becomes 0 and tag 0 is returned.
     * With no tags, the last remembered tag text is returned, which is null if none was ever set.
     */
    public String getCurrentSelectTag() {
        if (currentSelectPostion >= dataList.size()) {
            currentSelectPostion = 0;
        }
        if (dataList.size() != 0) {
            curSelectTag = dataList.get(currentSelectPostion).tag;

        }
        return curSelectTag;
    }


    public interface OnItemClickListener {
        void itemClick(String tag, int currentPosition, boolean isTeacherTag);
    }

    public interface OnDeleteTagListener {
        void deleteTagId(String id);
    }

}
