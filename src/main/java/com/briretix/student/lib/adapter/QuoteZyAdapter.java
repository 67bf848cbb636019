/*
 * Shows common file entries in a RecyclerView, using either a grid or a list layout chosen at
 * construction, and tracks at most one checked entry by position. onBindViewHolder sets the cover
 * image, background, text alpha and clickability from the file type. Dir rows show a folder icon
 * and a file count; the other types show a duration in minutes and seconds. The click handler
 * toggles the checked position for selectable types, refreshes all rows, and then passes the
 * position to the ClickListener set through setListener.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.model.CommonFileEntity;
import com.briretix.student.lib.util.ConstDef;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.view.RoundImageView;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class QuoteZyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<CommonFileEntity> dataList = new ArrayList<>();
    private Context mContext;
    private ClickListener mListener;
    /**
     * A value of -1 means no entry is checked. The field is public so callers can read which
     * position is selected.
     */
    public int checkedPosition = -1;
    /**
     * The single-argument constructor keeps GRID; the other constructor overrides it.
     */
    private ConstDef.RecyclerViewShowStyleType showType = ConstDef.RecyclerViewShowStyleType.GRID;
    public QuoteZyAdapter(Context context) {
        this.mContext = context;
    }
    public QuoteZyAdapter(Context context, ConstDef.RecyclerViewShowStyleType style_type) {
        this.mContext = context;
        this.showType = style_type;
    }

    /**
     * Unlike an append, this clears first, so each call fully replaces the shown entries.
     */
    public void setData(List<CommonFileEntity> list) {
        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts are bound by the same MyViewHolder, so each must contain the view ids it
        // looks up.
        if(showType== ConstDef.RecyclerViewShowStyleType.GRID) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.quote_zy_item_layout, parent, false);
            return new MyViewHolder(view);
        }else{
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_my_doc_file_list,parent,false);
            return new MyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder myHolder = (MyViewHolder) holder;
        final CommonFileEntity objBean = dataList.get(position);
        myHolder.titleTv.setText(objBean.getName());
        myHolder.dateTv.setText(TimeUtil.getRelativeTime(mContext,objBean.getCreateTime()));
        // Dir rows always get a transparent background, so they never show the checked highlight.
        if(objBean.getType()== ConstDef.CommonFileType.Dir.getValue()){//文件夹
            myHolder.coverImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.file_type_folder));
            myHolder.coverRl.setBackgroundResource(R.color.transparent);
            myHolder.titleTv.setAlpha(1.0f);
            myHolder.dateTv.setAlpha(1.0f);
            myHolder.durationTv.setAlpha(1.0f);
            myHolder.itemView.setClickable(true);
            myHolder.durationTv.setText(objBean.fileCount + mContext.getString(R.string.myfile_item_unit));
        } else {
            //课件
            if(objBean.getType()== ConstDef.CommonFileType.Upime.getValue()||objBean.getType()== ConstDef.CommonFileType.RichUpime.getValue()){//视频
                // The create time in milliseconds is cut to seconds for ConstDef.getDefaultPicId,
                // which supplies the fallback image. For example, 1,700,000 ms becomes 1700.
                int timestamp=(int)(objBean.getCreateTime()/1000);
                UrlImageViewHelper.setUrlDrawable(myHolder.coverImage, Res.getLocationUrl(objBean.getLocationPath(),objBean.getCover()), ConstDef.getDefaultPicId(timestamp));
                // The row whose position equals checkedPosition gets class_choose_layout; every
                // other row gets corner_bg.
                myHolder.coverRl.setBackgroundResource(checkedPosition == position ? R.drawable.class_choose_layout : R.drawable.corner_bg);
                myHolder.titleTv.setAlpha(1.0f);
                myHolder.dateTv.setAlpha(1.0f);
                myHolder.durationTv.setAlpha(1.0f);
                myHolder.itemView.setClickable(true);
            }else if(objBean.getType()== ConstDef.CommonFileType.Polyv.getValue()){ //录播
                // Only a cover string starting with http is loaded from the network. A null or
                // other cover shows the file_type_video icon.
                if(objBean.getCover()!=null&&objBean.getCover().indexOf("http")==0){
                    UrlImageViewHelper.setUrlDrawable(myHolder.coverImage,objBean.getCover());
                }else{
                    myHolder.coverImage.setImageResource(R.drawable.file_type_video);
                }

                myHolder.coverRl.setBackgroundResource(checkedPosition == position ? R.drawable.class_choose_layout : R.drawable.corner_bg);
                myHolder.titleTv.setAlpha(0.4f);
                myHolder.dateTv.setAlpha(0.4f);
                myHolder.durationTv.setAlpha(0.4f);
                myHolder.itemView.setClickable(false);
            } else {//文档
                //课件名字
                if(objBean.name!=null){
                    // The icon is chosen from the location field and is set only when name is
                    // non-null, so a null name keeps whatever image the reused holder last had.
                    myHolder.coverImage.setImageResource(ConstDef.doctypeIconWithFileName(objBean.location));
                }
                // Of the types handled in this branch, only AUDIO can show the checked highlight;
                // the rest get a transparent background.
                if(objBean.getType()==ConstDef.CommonFileType.AUDIO.getValue()){
                    myHolder.coverRl.setBackgroundResource(checkedPosition == position ? R.drawable.class_choose_layout : R.drawable.corner_bg);
                }else {
                    myHolder.coverRl.setBackgroundResource(R.color.transparent);
                }
                myHolder.titleTv.setAlpha(0.4f);
                myHolder.dateTv.setAlpha(0.4f);
                myHolder.durationTv.setAlpha(0.4f);
                myHolder.itemView.setClickable(false);
            }
            // The duration is read as seconds and split into minutes and seconds. For example, 125
            // is shown as 2 and 5 through the record_time_minutes format.
            myHolder.durationTv.setText(mContext.getResources().getString(R.string.record_time_minutes,(int)objBean.getDuration() / 60, (int) objBean.getDuration() % 60));
        }

        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upime and RichUpime are always selectable. Polyv and AUDIO become selectable
                // only while CheckHomeWorkActivity.label is true, and Dir rows never are.
                boolean cangotoNext=false;

                if(objBean.getType()!= ConstDef.CommonFileType.Dir.getValue()){
                    if(objBean.getType() == ConstDef.CommonFileType.Upime.getValue()||
                            objBean.getType() == ConstDef.CommonFileType.RichUpime.getValue()){
                        cangotoNext=true;
                    }
                    if(CheckHomeWorkActivity.label){
                        if(cangotoNext||objBean.getType()== ConstDef.CommonFileType.Polyv.getValue()||objBean.getType()==ConstDef.CommonFileType.AUDIO.getValue()){
                            cangotoNext=true;
                        }
                    }
                    if(cangotoNext){
                        // Tapping the checked row again unchecks it and sets -1. Tapping another
                        // row moves the check to that row.
                        if (checkedPosition != position){
                            myHolder.coverRl.setBackgroundResource(R.drawable.class_choose_layout);
                            checkedPosition = position;
                        }else {
                            myHolder.coverRl.setBackgroundResource(R.drawable.corner_bg);
                            checkedPosition = -1;
                        }
                        // A full refresh rebinds the earlier checked row so it drops its
                        // highlight.
                        notifyDataSetChanged();
                    }

                }
                // The listener is called on every tap, including Dir rows and types that cannot be
                // selected, with the position captured when this row was bound.
                mListener.click(position);
            }
        });
    }

    public void setListener(ClickListener listener){
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {

        return dataList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RoundImageView coverImage;
        TextView titleTv;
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
    /**
     * The callback receives the tapped row's position in dataList.
     */
    public interface ClickListener{
        void click(int i);
    }
}
