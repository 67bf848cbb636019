/*
 * Adapter for the knowledge points of one category. It marks points that are in a separate
 * selection list with a check image, a highlighted background and a selected colour. The owner
 * swaps both lists through setData when the category changes. The selection list is the owner's
 * own object, so changes to it appear on the next redraw.
 */
package com.briretix.student.lib.wronglist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.api.response.KnowledgePointsResp;

import java.util.List;

public class RightAdapter extends BaseAdapter{
    Context context;
    List<KnowledgePointsResp> data;
    /**
     * Selection list checked for each row; it is null until setData is first called.
     */
    List<KnowledgePointsResp> content;
    public RightAdapter(Context context, List<KnowledgePointsResp> data){
        this.context = context;
        this.data = data;
    }

    /**
     * data replaces the points shown, while content is kept by reference rather than copied.
     */
    public void setData(List<KnowledgePointsResp> data,List<KnowledgePointsResp> content){
        this.content = content;
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null?0:data.size();
    }

    @Override
    public KnowledgePointsResp getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = View.inflate(context, R.layout.item_wrong_list,null);
            holder = new ViewHolder(convertView);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // position indexes data, which the owner switches for each category.
        KnowledgePointsResp kpr = data.get(position);
        holder.text.setText(kpr.desc);
        // Selection styling is applied only once a selection list has been set.
        if (content != null){
            // Membership uses contains, so a match follows KnowledgePointsResp equality. All three
            // styles follow the same flag, so a reused row is fully reset.
            boolean selected = content.contains(kpr);
            holder.image.setVisibility(selected?View.VISIBLE:View.GONE);
            holder.rlBg.setBackgroundResource(selected?R.drawable.point_selected_bg:R.drawable.point_normal_bg);
            holder.text.setTextColor(selected?context.getResources().getColor(R.color.color_selected):context.getResources().getColor(R.color.color_normal));
        }

        return convertView;
    }

    public static class ViewHolder{
        TextView text;
        ImageView image;
        RelativeLayout rlBg;
        ViewHolder(View v){
            text = (TextView) v.findViewById(R.id.tv);
            image = (ImageView) v.findViewById(R.id.image);
            rlBg = (RelativeLayout) v.findViewById(R.id.rlBg);
            v.setTag(this);
        }
    }

}
