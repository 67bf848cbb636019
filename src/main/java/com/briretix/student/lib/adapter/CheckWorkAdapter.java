/*
 * Feeds a RecyclerView strip with page thumbnails and one-based page numbers, sharing page state
 * with CheckHomeWorkActivity. Each bind reads the activity's currentPage to mark the selected item
 * and stores the zero-based position in a tag. A click turns that position into a page number and
 * drives the activity's paging methods, then redraws every item so the highlight moves.
 */
package com.briretix.student.lib.adapter;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Page strip of the pad correcting screen: a thumbnail and number for every page image; a tap
 * turns the activity to that page.
 */
public class CheckWorkAdapter extends RecyclerView.Adapter<CheckWorkAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Read for currentPage on every bind, and driven on every page change.
     */
    CheckHomeWorkActivity mActivity;
    /**
     * File paths of the page images, one item per path.
     */
    List<String> pathList = new ArrayList<>();

    public CheckWorkAdapter(CheckHomeWorkActivity activity) {
        this.mActivity = activity;
    }

    public void setData(List<String> list) {
        // The list is kept by reference, not copied.
        pathList = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_check_work, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Thumbnails are decoded at an eighth of the page size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        // decodeFile returns null for a file it cannot read, which leaves the ImageView empty.
        holder.page.setImageBitmap(BitmapFactory.decodeFile(pathList.get(position), options));
        holder.pageNum.setText(String.valueOf(position + 1));
        // currentPage is one-based and position is zero-based. For example, with page 3 shown,
        // position 2 is selected.
        holder.itemView.setSelected(position == mActivity.currentPage - 1);
        // The position is kept on the view, so the single shared click listener knows which item
        // was tapped.
        holder.itemView.setTag(R.id.tag_position, position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return pathList.size();
    }

    /**
     * Pages are one-based in the activity.
     */
    @Override
    public void onClick(View v) {
        // For example, a tap on position 4 gives page 5.
        int page = (int) v.getTag(R.id.tag_position) + 1;
        // Tapping the page already shown does nothing.
        if (page != mActivity.currentPage) {
            // The activity is called in this order with the same page: toPage, setPageSize, then
            // changeNextPreImage.
            mActivity.toPage(page);
            mActivity.setPageSize(page);
            mActivity.changeNextPreImage();
            // A full refresh is needed because both the old and the new selected items change.
            notifyDataSetChanged();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView page;
        TextView pageNum;

        ViewHolder(View itemView) {
            super(itemView);
            page = itemView.findViewById(R.id.iv_page);
            pageNum = itemView.findViewById(R.id.tv_page_num);
        }
    }
}
