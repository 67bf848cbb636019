/*
 * Adapter for the category list: it draws each name in a reused row and highlights the row at
 * selectedIndex. The owning view sets the highlight through setSelectedIndex and reads it through
 * getSelectedIndex to decide whether a tap changes the category.
 */
package com.briretix.student.lib.wronglist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;

import java.util.List;

class LeftAdapter extends BaseAdapter {
    Context context;
    List<String> data;
    /**
     * Starts at 0, so the first row is highlighted until setSelectedIndex is called.
     */
    int selectedIndex;

    public LeftAdapter(Context context, List<String> data) {
        this.context = context;
        this.data = data;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // Redraws every visible row so the old highlight is cleared and the new one is drawn.
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public String getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Rows are recycled: a new view gets a ViewHolder stored as its tag, and a reused view
        // returns that holder, which avoids repeated lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_wrong_list, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(data.get(position));
        // Colour and background are set for both states, so a recycled row never keeps the
        // previous highlight.
        boolean selected = selectedIndex == position ? true : false;

        holder.text.setTextColor(selected ? context.getResources().getColor(R.color.color_selected) : context.getResources().getColor(R.color.color_normal));
        holder.rlBg.setBackgroundResource(selected ? R.drawable.point_selected_bg : R.drawable.point_normal_bg);

        return convertView;
    }

    public static class ViewHolder {
        TextView text;
        RelativeLayout rlBg;

        ViewHolder(View v) {
            text = (TextView) v.findViewById(R.id.tv);
            rlBg = (RelativeLayout) v.findViewById(R.id.rlBg);
            v.setTag(this);
        }
    }
}
