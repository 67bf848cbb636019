/*
 * Lists score change records in a RecyclerView. Each row shows the source label from the entity,
 * the score change with a sign, and the record date as year-month-day. setData swaps in a new list
 * and redraws every row.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.ScoreRecordEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScoreRecordAdapter extends RecyclerView.Adapter<ScoreRecordAdapter.ViewHolder> {

    Context mContext;
    List<ScoreRecordEntity> mValue;

    public ScoreRecordAdapter(Context mContext) {
        this.mValue = new ArrayList<>();
        this.mContext = mContext;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list appear at the next
     * notify.
     */
    public void setData(List<ScoreRecordEntity> mValue) {
        this.mValue = mValue;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_score_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ScoreRecordEntity scoreRecordEntity = mValue.get(position);
        String scoreSource = scoreRecordEntity.getScoreSource(mContext);
        holder.itemTopicTV.setText(scoreSource);
        // Both branches format the value the same way; the watch_course source only names the
        // value as minutes.
        if (scoreSource.equals(mContext.getString(R.string.watch_course))) {
            int minute = scoreRecordEntity.getScore();
            // Positive values get a leading "+", e.g. 5 shows "+5"; zero shows "0" and -3 shows
            // "-3".
            if (minute > 0) {
                holder.itemScoreChangedTV.setText("+" + minute);
            } else {
                holder.itemScoreChangedTV.setText(String.valueOf(minute));
            }
        } else {
            int score = scoreRecordEntity.getScore();
            if (score > 0) {
                holder.itemScoreChangedTV.setText("+" + score);
            } else {
                holder.itemScoreChangedTV.setText(String.valueOf(score));
            }
        }
        long time = scoreRecordEntity.getTime();
        // The time is in epoch milliseconds and is formatted in the device's default time zone. A
        // new formatter is built on every bind.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateTime = formatter.format(new Date(time));
        holder.itemTimeTV.setText(dateTime);
    }

    @Override
    public int getItemCount() {
        return mValue.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView itemTopicTV;
        public TextView itemScoreChangedTV;
        public TextView itemTimeTV;

        public ViewHolder(View view) {
            super(view);
            itemTopicTV = view.findViewById(R.id.itemTopic);
            itemScoreChangedTV = view.findViewById(R.id.itemScoreChanged);
            itemTimeTV = view.findViewById(R.id.itemTime);
        }
    }
}
