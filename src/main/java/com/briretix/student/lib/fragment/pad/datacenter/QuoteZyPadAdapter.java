/*
 * Shows a list of FileCommon entries in a RecyclerView, as a grid or as a list depending on
 * showType. Folders, study items, AUDIO, PPT, video and other documents each get their own cover,
 * duration or size text and status label. setData and clearData replace the backing list and
 * refresh it. onBindViewHolder fills each row and installs a click handler that can toggle the
 * single selected row, held in checkedPosition, before passing the item to the ClickListener.
 * setPPTOrVideoStatus runs last for non-folder rows, so its status icons replace any cover set
 * earlier.
 */
package com.briretix.student.lib.fragment.pad.datacenter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.api.response.FileCommon;
import com.briretix.student.lib.util.ConstDef;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.view.RoundImageView;
import com.briretix.util.TimeUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class QuoteZyPadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int LAYOUT_GRID = 1;
    private static final int LAYOUT_LIST = 2;
    /**
     * Decides the view type of every row; the constructor argument replaces the GRID default
     * straight away.
     */
    private ConstDef.RecyclerViewShowStyleType showType;

    /**
     * Public and mutable; callers who change it directly must call a notify method themselves.
     */
    public List<FileCommon> dataList = new ArrayList<>();

    private Context mContext;
    private ClickListener mListener;
    /**
     * Index of the one highlighted row, or -1 for none; setData and clearData leave it unchanged,
     * so it then points into the new list.
     */
    public int checkedPosition = -1;

    public QuoteZyPadAdapter(Context context, ConstDef.RecyclerViewShowStyleType type) {
        showType = ConstDef.RecyclerViewShowStyleType.GRID;
        mContext = context;
        showType = type;
    }

    public ConstDef.RecyclerViewShowStyleType getShowType() {
        return showType;
    }

    /**
     * Only stores the style; rows keep their old layout until the list is refreshed.
     */
    public void setShowType(ConstDef.RecyclerViewShowStyleType staus) {
        showType = staus;
    }

    /**
     * A null list is ignored and the current rows stay; otherwise the items are added to the
     * adapter's own list, replacing the old contents.
     */
    public void setData(List<FileCommon> list) {
        if (list == null) {
            return;
        }

        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type, so grid and list rows never mix in one list.
        return (showType == ConstDef.RecyclerViewShowStyleType.GRID) ? LAYOUT_GRID : LAYOUT_LIST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == LAYOUT_GRID) {

            // Inflating against parent with attachToRoot false gives the item the parent's layout
            // params without adding it twice.
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.quote_zy_item_layout, parent, false);
            holder = new MyViewHolder(itemView);
        } else {

            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_my_doc_file_list_pad, parent, false);
            holder = new MyViewHolder(itemView);

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final int viewType = getItemViewType(position);
        final MyViewHolder vh = (MyViewHolder) holder;
        final FileCommon objBean = dataList.get(position);

        vh.titleTv.setText(objBean.getName());

        // createAt is preferred; a zero falls back to createTime, and if both are zero the date
        // line is hidden.
        long time = objBean.getCreateAt();
        if (time == 0) {
            time = objBean.getCreateTime();
        }

        // Made visible first because a recycled holder may still be hidden from an earlier bind.
        vh.dateTv.setVisibility(View.VISIBLE);
        if (time != 0) {
            vh.dateTv.setText(TimeUtil.getRelativeTime(mContext, time));
        } else {
            vh.dateTv.setVisibility(View.GONE);
        }

        // tvStatus is null when the inflated layout has no view with that id, hence the check.
        if (!objBean.isPPT() && vh.tvStatus != null) {
            vh.tvStatus.setVisibility(View.GONE);
        }

        // Folders show the folder icon and an item count; they skip selection on click but still
        // reach the listener.
        if (objBean.getType() == ConstDef.CommonFileType.Dir.getValue()) {

            if (showType == ConstDef.RecyclerViewShowStyleType.LIST) {
                vh.iv_detail.setVisibility(View.VISIBLE);
            }
            vh.coverImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.file_type_folder));
            vh.coverRl.setBackgroundResource(R.color.transparent);
            vh.itemView.setClickable(true);

            // A zero file count falls back to taskNum; for example, fileCount 0 and taskNum 4 give
            // "4" followed by the unit string.
            int num = objBean.getFileCount();
            if (num == 0) {
                num = objBean.getTaskNum();
            }
            vh.durationTv.setVisibility(View.VISIBLE);
            vh.durationTv.setText(num + mContext.getString(R.string.myfile_item_unit));

        } else {

            vh.iv_detail.setVisibility(View.GONE);

            boolean isStudy = objBean.getType() == ConstDef.CommonFileType.Upime.getValue() || objBean.getType() == ConstDef.CommonFileType.RichUpime.getValue();

            if (isStudy) {
                // The default picture is chosen from createTime divided by 1000 and cast to int.
                int defaultId = ConstDef.getDefaultPicId((int) (objBean.getCreateTime() / 1000));

                String coverUrl = Res.getLocationUrl(objBean.getLocationPath(), objBean.getCover());
                UrlImageViewHelper.setUrlDrawable(vh.coverImage, coverUrl, defaultId);
                // Whether a row is highlighted is read from checkedPosition, so a recycled view
                // shows the right state after any rebind.
                vh.coverRl.setBackgroundResource((checkedPosition == position) ? R.drawable.class_choose_layout : R.drawable.corner_bg);
                vh.itemView.setClickable(true);

            } else if (objBean.getType() == ConstDef.CommonFileType.Polyv.getValue()) {

                // The cover is loaded only when it is non-null and starts with "http"; anything
                // else shows the video placeholder.
                if (objBean.getCover() == null || objBean.getCover().indexOf("http") != 0) {

                    vh.coverImage.setImageResource(R.drawable.file_type_video);

                } else {
                    UrlImageViewHelper.setUrlDrawable(vh.coverImage, objBean.getCover());
                }
                vh.coverRl.setBackgroundResource((checkedPosition == position) ? R.drawable.class_choose_layout : R.drawable.corner_bg);
                vh.itemView.setClickable(false);

            } else {

                // Although the name is the value checked, the icon is picked from getLocation().
                if (objBean.getName() != null) {
                    vh.coverImage.setImageResource(ConstDef.doctypeIconWithFileName(objBean.getLocation()));
                }
                // Only AUDIO items among these other types can show the selection frame; all the
                // rest get a transparent background.
                if (objBean.getType() == ConstDef.CommonFileType.AUDIO.getValue()) {
                    vh.coverRl.setBackgroundResource((checkedPosition == position) ? R.drawable.class_choose_layout : R.drawable.corner_bg);
                } else {
                    vh.coverRl.setBackgroundResource(R.color.transparent);
                }
                vh.itemView.setClickable(false);

            }

            if (showType == ConstDef.RecyclerViewShowStyleType.GRID) {

                // Grid rows pass duration/60 and duration%60 to the format string; for example,
                // 125 gives 2 and 5.
                if (objBean.getDuration() != 0) {
                    vh.durationTv.setVisibility(View.VISIBLE);
                    vh.durationTv.setText(mContext.getResources().getString(R.string.record_time_minutes, objBean.getDuration() / 60, objBean.getDuration() % 60));
                } else {
                    vh.durationTv.setVisibility(View.GONE);
                }

            } else {
                // List rows show the byte size formatted by getSize instead of a duration.
                vh.durationTv.setText(getSize(objBean.getSize()));

            }

            // Called after the cover is set so that PPT and video status icons override it.
            setPPTOrVideoStatus(vh, objBean, viewType);
        }

        // position is captured at bind time; the notifyDataSetChanged below rebinds every row,
        // which keeps the captured values current.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (objBean.getType() != ConstDef.CommonFileType.Dir.getValue()) {
                    boolean isStudy = objBean.getType() == ConstDef.CommonFileType.Upime.getValue() || objBean.getType() == ConstDef.CommonFileType.RichUpime.getValue();

                    // While CheckHomeWorkActivity.label is set, AUDIO and one more type also
                    // become selectable.
                    if (CheckHomeWorkActivity.label) {
                        isStudy = isStudy || objBean.getType() == ConstDef.CommonFileType.Polyv.getValue() || objBean.getType() == ConstDef.CommonFileType.AUDIO.getValue();
                    }

                    if (isStudy) {

                        // Clicking another row moves the highlight to it; clicking the highlighted
                        // row clears it to -1.
                        if (checkedPosition != position) {
                            vh.coverRl.setBackgroundResource(R.drawable.class_choose_layout);
                            checkedPosition = position;
                        } else {
                            vh.coverRl.setBackgroundResource(R.drawable.corner_bg);
                            checkedPosition = -1;
                        }
                        // A full refresh is needed so the previously highlighted row loses its
                        // frame.
                        notifyDataSetChanged();
                    }
                }

                // These checks run after the selection toggle, so a row that is blocked here can
                // still change the highlight; PPTs with pptStatus other than 0 or 3 stop here.
                if (objBean.isPPT()) {
                    if (objBean.pptStatus != 0 && objBean.pptStatus != 3) {
                        return;
                    }
                }
                // Videos reach the listener only when status is 1.
                if (objBean.isVideo()) {
                    if (objBean.status != 1) {
                        return;
                    }
                }

                // setListener must have been called before any row is clicked.
                mListener.click(objBean);
            }
        });
    }

    private void setPPTOrVideoStatus(MyViewHolder vh, FileCommon objBean, int viewType) {
        // Resets the title colour and hides the status label first, because holders are reused
        // across rows.
        vh.titleTv.setTextColor(Color.parseColor("#333333"));
        setPPTOrVideoTextStatus(vh.tvStatus, 0, true);

        if (objBean.isPPT()) {
            if (objBean.pptStatus == 1) {
                vh.titleTv.setTextColor(Color.parseColor("#999999"));
                vh.coverImage.setImageResource(R.drawable.ic_ppt_parsing);
                setPPTOrVideoTextStatus(vh.tvStatus, R.string.doc_parsing, false);
            } else if (objBean.pptStatus == 2) {
                vh.titleTv.setTextColor(Color.parseColor("#999999"));
                vh.coverImage.setImageResource(R.drawable.ic_ppt_parse_fail);
                setPPTOrVideoTextStatus(vh.tvStatus, R.string.doc_parse_fail, false);
            }
        } else if (objBean.isVideo()) {
            // Every video first gets the generic video icon, replacing any cover; status 0 and 2
            // then swap in their own icons and grey the title.
            vh.coverImage.setImageResource(R.drawable.file_type_video);
            if (objBean.status == 0) {
                vh.titleTv.setTextColor(Color.parseColor("#999999"));
                vh.coverImage.setImageResource(R.drawable.ic_auditing);
                setPPTOrVideoTextStatus(vh.tvStatus, R.string.video_auditing, false);
            } else if (objBean.status == 2) {
                vh.titleTv.setTextColor(Color.parseColor("#999999"));
                vh.coverImage.setImageResource(R.drawable.ic_audit_fail);
                setPPTOrVideoTextStatus(vh.tvStatus, R.string.video_audit_fail, false);
            }
        }
    }

    /**
     * A textResId of 0 hides the label; isBlack picks the darker of the two text colours.
     */
    private void setPPTOrVideoTextStatus(TextView tvStatus, int textResId, boolean isBlack) {
        if (tvStatus != null) {
            tvStatus.setVisibility(textResId == 0 ? View.GONE : View.VISIBLE);
            if (textResId != 0) {
                tvStatus.setText(textResId);
            }
            tvStatus.setTextColor(Color.parseColor(isBlack ? "#333333" : "#999999"));
        }
    }

    public void setListener(ClickListener listener) {
        mListener = listener;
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
        ImageView iv_detail;
        TextView tvStatus;

        /**
         * Both layouts are bound through the same ids; a view missing from the inflated layout
         * comes back as null.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.cover_iv);
            titleTv = itemView.findViewById(R.id.collect_title_tv);
            dateTv = itemView.findViewById(R.id.date_tv);
            durationTv = itemView.findViewById(R.id.collect_duration_tv);
            coverRl = itemView.findViewById(R.id.cover_rl);
            iv_detail = itemView.findViewById(R.id.iv_detail);
            tvStatus = itemView.findViewById(R.id.tvStatus);
        }
    }

    public interface ClickListener {
        void click(FileCommon fileResp);
    }

    /**
     * Uses binary units with integer-division thresholds; for example, 1536 is at least 1024, so
     * it formats 1.5 as "1.50 KB", while 500 or a negative length falls through to plain bytes
     * such as "500 B".
     */
    public String getSize(long length) {
        DecimalFormat df = new DecimalFormat("0.00");
        String filesize = "";

        if (length / 1073741824 >= 1) {
            filesize = df.format((float) length / 1073741824) + " GB";

        } else if (length / 1048576 >= 1) {
            filesize = df.format((float) length / 1048576) + " MB";

        } else if (length / 1024 >= 1) {
            filesize = df.format((float) length / 1024) + " KB";

        } else {
            filesize = length + " B";
        }
        return filesize;
    }
}
