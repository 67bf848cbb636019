/*
 * Lists detail items with a number, title and time. Shop items get a play icon and a preview
 * label; other items get a pie chart of viewing progress. setData also records each item's url in
 * fileIdList. setPieChart uses that list to match the fileId and progress entries passed to
 * setProgress. setShowPlayImg(false) makes every row fall back to the grey pie or the no-play
 * icon; it does not redraw by itself.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.detailFragment;
import com.briretix.student.lib.view.PieChartView;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;

public class detaillistAdapter extends BaseAdapter {
    Logger logger = Logger.getLogger(detaillistAdapter.class);

    List<detailFragment.detailItem> data;
    Context context;
    /**
     * Item urls in row order. An item's index here equals its row position, which is how progress
     * entries are matched to rows.
     */
    List<String> fileIdList = new ArrayList<>();
    /**
     * d must not be null, because its size is read right after the assignment.
     */
    public void setData(List<detailFragment.detailItem> d){
        data = d;
        notifyDataSetChanged();
        fileIdList.clear();
        for(int i=0; i< data.size(); i++){
            fileIdList.add(data.get(i).getUrl());
        }
    }
    /**
     * Each entry is read for "fileId" and "progress" through optJSONObject, optString and optInt,
     * which give defaults for missing keys.
     */
    public JSONArray progressArray;
    boolean playShow = true;

    public detaillistAdapter(Context c){
        this.context = c;
    }
    public void setShowPlayImg(boolean isShop){
        playShow = isShop;
    }
    public void setProgress(JSONArray progressArray){
        this.progressArray = progressArray;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {

        return data == null? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {

        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }
    /**
     * Scratch list rebuilt on each setPieChart call. For each progress entry, it holds the index
     * of the row whose url matches that entry's fileId, or -1 when none does.
     */
    public List<Integer> progressPosition= new ArrayList<>();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        detailFragment.detailItem item = data.get(position);
        if(convertView == null){
            convertView = View.inflate(context, R.layout.item_detail, null);
            holder = new ViewHolder(convertView);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.number.setText(String.valueOf(position + 1));
        holder.title.setText(item.getTitle());
        holder.time.setText(item.getTime());
        // Progress detail applies only when enabled and the item has a url. Previewable shop items
        // get the play icon and the preview label, while other shop items get the no-play icon.
        // Non-shop items get a pie chart, which shows real progress only when the item is
        // previewable.
        if(playShow && !TextUtils.isEmpty(item.getUrl())) {
            if(!item.getPreview()){
                if (item.isFromShop()) {
                    holder.number.setVisibility(View.VISIBLE);
                    holder.play.setVisibility(View.VISIBLE);
                    holder.play.setImageResource(R.drawable.no_play);
                    holder.pieChart.setVisibility(View.GONE);
                    holder.time.setVisibility(View.GONE);
                    holder.preview.setVisibility(View.GONE);
                } else {
                    // INVISIBLE keeps the number's space in the layout while hiding it, unlike
                    // GONE used for the play icon.
                    holder.number.setVisibility(View.INVISIBLE);
                    holder.play.setVisibility(View.GONE);
                    holder.pieChart.setVisibility(View.VISIBLE);
                    setPieGrey(holder.pieChart);
                }
            } else{
                if (item.isFromShop()) {
                    holder.number.setVisibility(View.VISIBLE);
                    holder.play.setVisibility(View.VISIBLE);
                    holder.play.setImageResource(R.drawable.play);
                    holder.pieChart.setVisibility(View.GONE);
                    holder.preview.setVisibility(View.VISIBLE);
                    holder.time.setVisibility(View.GONE);
                } else {
                    holder.number.setVisibility(View.INVISIBLE);
                    holder.play.setVisibility(View.GONE);
                    holder.pieChart.setVisibility(View.VISIBLE);
                    setPieChart(holder.pieChart, position, item);
                }
            }
        }
        else{
            if (item.isFromShop()) {
                holder.number.setVisibility(View.VISIBLE);
                holder.play.setVisibility(View.VISIBLE);
                holder.play.setImageResource(R.drawable.no_play);
                holder.pieChart.setVisibility(View.GONE);
                holder.time.setVisibility(View.GONE);
                holder.preview.setVisibility(View.GONE);
            }
            else {
                holder.number.setVisibility(View.INVISIBLE);
                holder.play.setVisibility(View.GONE);
                holder.pieChart.setVisibility(View.VISIBLE);
                setPieGrey(holder.pieChart);
            }
        }
        return convertView;
    }
    /**
     * Example: progress entries for files B and A, with rows [A, B], give progressPosition [1, 0].
     * For row 0, lastIndexOf(0) is 1, so entry 1's progress is used. When several entries match
     * one row, the last one wins.
     */
    public void setPieChart(PieChartView pieChart, int position, detailFragment.detailItem item){
        progressPosition.clear();
        if(progressArray == null){
            setPieGrey(pieChart);
        }
        else{
            for(int i=0; i<progressArray.length(); i++){
                progressPosition.add(fileIdList.indexOf(progressArray.optJSONObject(i).optString("fileId")));
            }
            if(progressPosition.contains(position)){
                // Progress is capped at the item's duration, so 150 of 100 draws a full slice of
                // 100 and an empty remainder of 0. A zero duration draws one full slice in the
                // default colour.
                int duration = progressArray.optJSONObject(progressPosition.lastIndexOf(position)).optInt("progress");
                int t = item.getDuration();
                List<PieChartView.PieceDataHolder> pieceDataHolders = new ArrayList<>();
                if(t == 0){
                    pieceDataHolders.add(new PieChartView.PieceDataHolder(1, context.getResources().getColor(R.color.pdefault), ""));
                    pieceDataHolders.add(new PieChartView.PieceDataHolder(0, context.getResources().getColor(R.color.shop_search_bg), ""));
                }
                else{
                    if(duration>t)  duration = t;
                    pieceDataHolders.add(new PieChartView.PieceDataHolder(duration, context.getResources().getColor(R.color.pdefault), ""));
                    pieceDataHolders.add(new PieChartView.PieceDataHolder(t-duration, context.getResources().getColor(R.color.shop_search_bg), ""));
                }

                pieChart.setData(pieceDataHolders);
            }
            else{
                setPieGrey(pieChart);
            }
        }
    }
    /**
     * A single slice of 100 in the background colour, drawn for rows without progress data.
     */
    public void setPieGrey(PieChartView pieChart){
        List<PieChartView.PieceDataHolder> pieceDataHolders = new ArrayList<>();
        pieceDataHolders.add(new PieChartView.PieceDataHolder(100, context.getResources().getColor(R.color.shop_search_bg), ""));
        pieChart.setData(pieceDataHolders);
    }
    View.OnClickListener listener;
    public static class ViewHolder{
        TextView number;
        TextView title;
        TextView preview;
        TextView time;
        ImageView play;
        PieChartView pieChart;
        View divider;
        ViewHolder(View convertView){
            number = convertView.findViewById(R.id.number);
            title = convertView.findViewById(R.id.title);
            time = convertView.findViewById(R.id.time);
            preview = convertView.findViewById(R.id.preview);
            play = convertView.findViewById(R.id.play);
            pieChart = convertView.findViewById(R.id.pie_chart);
            divider = convertView.findViewById(R.id.divider);
            convertView.setTag(this);
        }

    }
}
