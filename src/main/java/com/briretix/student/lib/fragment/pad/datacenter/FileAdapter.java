/*
 * Adapter that shows each string in the list as a folder row for a ListView or GridView. The row
 * at index 0 is drawn dimmed with a different icon, and the row at index defItem gets a
 * translucent grey background. A click on a row's inner layout passes that row's position to the
 * listener set with setOnItemClick. setDefSelect moves the highlight and redraws the rows.
 */
package com.briretix.student.lib.fragment.pad.datacenter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;

import java.util.List;

public class FileAdapter extends BaseAdapter {

    private List<String> list;
    private Context mContext;
    private int selectedPosition = 1;

    /**
     * Index of the highlighted row; it starts at 1, so the second row is highlighted until
     * setDefSelect is called.
     */
    int defItem = 1;

    public FileAdapter(List<String> list, Context context) {
        this.list = list;
        this.mContext = context;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        String keys = list.get(position);

        ViewHolder viewHolder;
        // Views are recycled, so every per-row property below (text, background, alpha, icon,
        // click listener) is set on both branches. Otherwise a reused view would keep the state of
        // the row it showed before.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_file_browse, parent, false);
            viewHolder.tv_flieName = convertView.findViewById(R.id.title);
            viewHolder.ll_file = convertView.findViewById(R.id.item_layout);
            viewHolder.icon = convertView.findViewById(R.id.icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_flieName.setText(keys);


        // The highlight is about 40% alpha (0x66) over a light grey. Other rows clear the
        // background, because a recycled view may still carry the highlight.
        if (defItem == position) {
            convertView.setBackgroundColor(Color.argb(0x66, 0xdb, 0xd6, 0xd6));
        } else {
            convertView.setBackground(null);
        }

        // A new listener is bound on each call, so it captures this row's position. onClick calls
        // the listener directly, so setOnItemClick has to be called before any row can be clicked.
        viewHolder.ll_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClicked(position);
            }
        });
        // 第一项显示为不可用样式
        if(position == 0) {
            convertView.setAlpha(0.5f);
            viewHolder.icon.setImageResource(R.drawable.file_useless);
        } else {
            convertView.setAlpha(1f);
            viewHolder.icon.setImageResource(R.drawable.file_type_folder);
        }
        return convertView;
    }
    /**
     * notifyDataSetChanged rebinds the visible rows, which clears the old highlight and draws the
     * new one.
     */
    public void setDefSelect(int position) {
        defItem = position;
        notifyDataSetChanged();
    }
    // viewHolder避免itemView的重复创建，提升listView及GridView效率
    class ViewHolder {
        TextView tv_flieName;
        LinearLayout ll_file;
        ImageView icon;
    }
    public OnItemClickListener listener;
    public void setOnItemClick(OnItemClickListener listener) {
        this.listener = listener;
    }
    public interface OnItemClickListener {
        void onItemClicked(int position);
    }
}
