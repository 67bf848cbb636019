/*
 * Shows a list of CommonFileEntity items in a RecyclerView and lets the user pick one. setData or
 * clearData replaces the backing list and redraws it. onCreateViewHolder inflates one of two
 * layouts according to the show type given to the constructor, and onBindViewHolder fills in the
 * title, relative date, cover and a count or duration line for each item. Folders and the Upime
 * and RichUpime types stay fully opaque and clickable, while video, audio and other files are
 * dimmed and made unclickable. A click stores the position in checkedPosition, redraws every row
 * so the highlight follows it, then reports the position to the ClickListener. onClick calls that
 * listener without a check, so setListener must come before the first click.
 */
package com.briretix.student.lib.adapter.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.CommonFileEntity;
import com.briretix.student.lib.util.ConstDef;
import com.briretix.student.lib.util.CoverUtil;
import com.briretix.student.lib.view.RoundImageView;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 已引用作业列表
 */
public class QuoteZyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    Logger                   logger = Logger.getLogger(QuoteZyAdapter.class);
    /**
     * Backing list read by getItemCount and onBindViewHolder; setData copies the given items into
     * it, so later changes to the caller's list are not seen here.
     */
    public List<CommonFileEntity> dataList = new ArrayList<CommonFileEntity>();

    /**
     * Adapter position of the selected row; -1 means none, since no row has that position.
     * onBindViewHolder compares it to choose class_choose_layout over corner_bg for the types that
     * can be highlighted.
     */
    public int checkedPosition =-1;

    private ClickListener mListener;

    /**
     * Chooses the row layout in onCreateViewHolder; the constructor always overwrites this GRID
     * default.
     */
    private ConstDef.RecyclerViewShowStyleType showType = ConstDef.RecyclerViewShowStyleType.GRID;
    private Context mContext;

    public QuoteZyAdapter(Context context, ConstDef.RecyclerViewShowStyleType type) {
        this.mContext = context;
        showType = type;
    }

    /**
     * The list is cleared before copying, so this replaces rather than appends; a null argument
     * fails in addAll after the clear and leaves the list empty.
     */
    public void setData(List<CommonFileEntity> datas) {
        dataList.clear();
        dataList.addAll(datas);
        notifyDataSetChanged();
    }

    public void clearData(){
        dataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        logger.debug("onCreateViewHolder");
        // GRID rows use quote_zy_item_layout and every other style uses item_my_doc_file_list.
        // viewType is ignored, so one adapter never mixes the two, and both layouts must hold the
        // five ids that MyViewHolder looks up.
        if(showType == ConstDef.RecyclerViewShowStyleType.GRID){
            View v = LayoutInflater.from(mContext).inflate(R.layout.quote_zy_item_layout, parent, false);
            QuoteZyAdapter.MyViewHolder decorViewHolder = new QuoteZyAdapter.MyViewHolder(v);
            return decorViewHolder;
        }else{
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_my_doc_file_list, parent, false);
            QuoteZyAdapter.MyViewHolder decorViewHolder = new QuoteZyAdapter.MyViewHolder(v);
            return decorViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final QuoteZyAdapter.MyViewHolder myViewHolder = (QuoteZyAdapter.MyViewHolder) holder;
        final CommonFileEntity commonFileEntity = dataList.get(position);
        myViewHolder.titleTv.setText(commonFileEntity.getName());
        myViewHolder.dateTv.setText(TimeUtil.getRelativeTime(mContext, commonFileEntity.getCreateTime()));

        // Folders show a fixed icon, a transparent frame and the item count plus a unit string
        // instead of a duration, and they are never drawn highlighted.
        if (commonFileEntity.getType() == ConstDef.CommonFileType.Dir.getValue()) {
            myViewHolder.coverImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.file_type_folder));
            myViewHolder.coverRl.setBackgroundResource(R.color.transparent);
            myViewHolder.titleTv.setAlpha(1.0f);
            myViewHolder.dateTv.setAlpha(1.0f);
            myViewHolder.durationTv.setAlpha(1.0f);
            myViewHolder.itemView.setClickable(true);

            myViewHolder.durationTv.setText(commonFileEntity.fileCount+mContext.getString(R.string.myfile_item_unit));
        } else {
            if ((commonFileEntity.getType() == ConstDef.CommonFileType.Upime.getValue()) || (commonFileEntity.getType() == ConstDef.CommonFileType.RichUpime.getValue())) {
                // Matching indexOf at 0 is a prefix test, so both http and https covers are loaded
                // as they are.
                if ((commonFileEntity.getCover() != null) && (commonFileEntity.getCover().indexOf("http") == 0)) {
                    String coverUrl = commonFileEntity.getCover();
                    UrlImageViewHelper.setUrlDrawable(myViewHolder.coverImage, coverUrl);
                } else {
                    String coverUrl = "";
                    // Relative covers get a prefix chosen by location path, "qa" or "nmini"; any
                    // other path leaves coverUrl empty, so the default picture below is used.
                    // locationPath must not be null here.
                    if (commonFileEntity.getLocationPath().equals("qa")) {
                        coverUrl = CoverUtil.getInstance().getQaCover() + commonFileEntity.getCover();
                    } else if (commonFileEntity.getLocationPath().equals("nmini")) {
                        coverUrl = CoverUtil.getInstance().getMiniCover() + commonFileEntity.getCover();
                    }

                    if ((coverUrl != null) && (coverUrl.length() > 0)) {
                        UrlImageViewHelper.setUrlDrawable(myViewHolder.coverImage, coverUrl);
                    } else {
                        // Converts milliseconds to seconds, for example a createTime of 125000
                        // gives index 125. The same createTime always gives the same index, so an
                        // item keeps the same default picture across rebinds.
                        int index = (int) (commonFileEntity.getCreateTime() / 1000L);
                        myViewHolder.coverImage.setImageResource(ConstDef.getDefaultPicId(index));
                    }
                }

                // Each branch sets the background explicitly because a recycled holder still
                // carries the state of the row it last showed.
                if(checkedPosition == position){
                    myViewHolder.coverRl.setBackgroundResource(R.drawable.class_choose_layout);
                }else{
                    myViewHolder.coverRl.setBackgroundResource(R.drawable.corner_bg);
                }

                myViewHolder.titleTv.setAlpha(1.0f);
                myViewHolder.dateTv.setAlpha(1.0f);
                myViewHolder.durationTv.setAlpha(1.0f);
                myViewHolder.itemView.setClickable(true);

            } else if (commonFileEntity.getType() == ConstDef.CommonFileType.Polyv.getValue()) {// 云视频
                // Videos use only an absolute cover URL and otherwise show the generic video icon;
                // no location prefix is tried here.
                if ((commonFileEntity.getCover() != null) && (commonFileEntity.getCover().indexOf("http") == 0)) {
                    String coverUrl = commonFileEntity.getCover();
                    UrlImageViewHelper.setUrlDrawable(myViewHolder.coverImage, coverUrl);
                } else {
                    myViewHolder.coverImage.setImageResource(R.drawable.file_type_video);
                }

                if(checkedPosition == position){
                    myViewHolder.coverRl.setBackgroundResource(R.drawable.class_choose_layout);
                }else{
                    myViewHolder.coverRl.setBackgroundResource(R.drawable.corner_bg);
                }

                // Video items are dimmed and not clickable; their clickable state is restored after
                // the click listener below is set, since setOnClickListener makes a view clickable.
                myViewHolder.titleTv.setAlpha(0.4f);
                myViewHolder.dateTv.setAlpha(0.4f);
                myViewHolder.durationTv.setAlpha(0.4f);
                myViewHolder.itemView.setClickable(false);
            } else {
                // Other files get an icon chosen from their location, set only when a name is
                // present.
                if(commonFileEntity.name != null) {
                    myViewHolder.coverImage.setImageResource(ConstDef.doctypeIconWithFileName(commonFileEntity.location));
                }

                // Among the remaining types only AUDIO gets the selection frame; the others get a
                // transparent background.
                if(commonFileEntity.getType() == ConstDef.CommonFileType.AUDIO.getValue()) {
                    if(checkedPosition == position){
                        myViewHolder.coverRl.setBackgroundResource(R.drawable.class_choose_layout);
                    }else{
                        myViewHolder.coverRl.setBackgroundResource(R.drawable.corner_bg);
                    }
                } else {
                    myViewHolder.coverRl.setBackgroundResource(R.color.transparent);
                }

                myViewHolder.titleTv.setAlpha(0.4f);
                myViewHolder.dateTv.setAlpha(0.4f);
                myViewHolder.durationTv.setAlpha(0.4f);
                myViewHolder.itemView.setClickable(false);
            }

            // Splits the duration in seconds into minutes and seconds. The cast applies before /
            // and %, so a duration of 125 is formatted with 2 and 5.
            myViewHolder.durationTv.setText(mContext.getResources().getString(R.string.record_time_minutes, (int) commonFileEntity.getDuration() / 60, (int) commonFileEntity.getDuration() % 60));
        }

        final boolean itemClickable = myViewHolder.itemView.isClickable();
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.debug("myview click:" + position);
                // Set at once so the tap shows immediately; the notifyDataSetChanged below rebinds
                // every row, which clears the old highlight and redraws this one from
                // checkedPosition.
                myViewHolder.coverRl.setBackgroundResource(R.drawable.class_choose_layout);
                checkedPosition = position;
                QuoteZyAdapter.this.notifyDataSetChanged();
                // Reports the position captured when this row was bound.
                mListener.click(position);
            }
        });
        myViewHolder.itemView.setClickable(itemClickable);
    }

    /**
     * Holds the five child views shared by both layouts, looked up once per inflated row so
     * binding does not search the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        RoundImageView coverImage;
        TextView       titleTv;
        TextView dateTv;
        TextView durationTv;
        RelativeLayout coverRl;

        public MyViewHolder(View view) {
            super(view);
            coverImage = (RoundImageView) view.findViewById(R.id.cover_iv);
            titleTv = (TextView) view.findViewById(R.id.collect_title_tv);
            dateTv = (TextView) view.findViewById(R.id.date_tv);
            durationTv = (TextView) view.findViewById(R.id.collect_duration_tv);
            coverRl = (RelativeLayout) view.findViewById(R.id.cover_rl);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setListener(ClickListener listener) {
        mListener = listener;
    }

    /**
     * Receives the adapter position of a clicked row after the selection has been stored and a
     * redraw requested.
     */
    public interface ClickListener {
        void click(int postion);
    }
}
