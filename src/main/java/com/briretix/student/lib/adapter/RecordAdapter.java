/*
 * Renders a course history list in a RecyclerView. Each row shows a title, teacher, cover image, a
 * formatted duration with an optional days-left note, an expired marker and a collection icon.
 * Rows are grouped under date headers: setDate shows a header only on the first row of each day by
 * comparing each row's date with the row before it, so same-day entries must sit next to each
 * other in dataList. Taps on the row, the more icon and the collection icon carry the position and
 * are forwarded to the OnClickListener as ITEM_CLICK, MORE_IMAGE or COLLECTION.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.api.response.OrgSettingResp;
import com.briretix.student.lib.model.HistoryClassEntity;
import com.briretix.student.lib.util.Res;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Rows in display order. Bind positions, the position tags and setDate's look-back at position
     * - 1 all index into this list.
     */
    public List<HistoryClassEntity.RsBean> dataList;
    public OnClickListener listener;
    public static final int ITEM_CLICK = 0;
    public static final int MORE_IMAGE = 1;
    public static final int COLLECTION = 2;
    private LayoutInflater inflater;
    private Context mContext;

    public RecordAdapter(Context context) {
        this.dataList = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
    }


    /**
     * Appends the data to the rows already held and refreshes everything; call clearData first to
     * replace the contents.
     */
    public void setData(List<HistoryClassEntity.RsBean> data) {
        this.dataList.addAll(data);
        notifyDataSetChanged();
    }

    public List<HistoryClassEntity.RsBean> getData() {
        return dataList;
    }

    /**
     * Empties the list and notifies at once, so the RecyclerView shows no rows until the next
     * setData.
     */
    public void clearData() {
        this.dataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recycleview_item_history_layout, parent, false);
        return new ItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryClassEntity.RsBean bean = dataList.get(position);
        ItemViewHolder mHolder = (ItemViewHolder) holder;
        mHolder.tvTeacherName.setText(bean.getTeacherName());
        String shortDesc = bean.getShortDesc();
        if (!TextUtils.isEmpty(shortDesc)) {
            // Long descriptions are cut to 29 characters plus "...": a 35-character description
            // becomes 32 characters on screen, and one of 29 characters is shown unchanged.
            if (shortDesc.length() >= 30) {
                shortDesc = shortDesc.substring(0, 29) + "...";
                mHolder.tvTitle.setText(shortDesc);
            } else {
                mHolder.tvTitle.setText(shortDesc);
            }
        }
        // Duration is in seconds. It is rendered as HH:MM:SS from one hour up and as MM:SS below
        // that, with each part zero-padded to two digits.
        StringBuilder durationStringBuilder = new StringBuilder();
        if (bean.getDuration() >= 3600) {
            int duration = bean.getDuration();
            int durationHour = duration / 3600;
            // Minutes that remain after whole hours are removed, e.g. 3725 s gives hour 1, minute
            // 62 - 60 = 2 and second 5, shown as "01:02:05".
            int durationMinute = duration / 60 - (durationHour * 60);
            int durationSec = duration % 60;
            if (durationHour <= 9) {
                durationStringBuilder.append(0);
            }
            durationStringBuilder.append(durationHour);
            durationStringBuilder.append(":");
            if (durationMinute <= 9) {
                durationStringBuilder.append(0);
            }
            durationStringBuilder.append(durationMinute);
            durationStringBuilder.append(":");
            if (durationSec <= 9) {
                durationStringBuilder.append(0);
            }
            durationStringBuilder.append(durationSec);
        } else {
            // Below an hour, e.g. 125 s gives minute 2 and second 5, shown as "02:05"; 0 s gives
            // "00:00".
            int durationMinute = bean.getDuration() / 60;
            int durationSec = bean.getDuration() % 60;
            if (durationMinute <= 9) {
                durationStringBuilder.append(0);
            }
            durationStringBuilder.append(durationMinute);
            durationStringBuilder.append(":");
            if (durationSec <= 9) {
                durationStringBuilder.append(0);
            }
            durationStringBuilder.append(durationSec);
        }

        // Expired rows show only the duration, the due image and a grey title, and no days-left
        // note.
        if (bean.isExpire()){
            mHolder.durationTv.setText(durationStringBuilder.toString());
            mHolder.imageDue.setVisibility(View.VISIBLE);
            mHolder.tvTitle.setTextColor(getColor(R.color.className_notValid));
        } else {
            OrgSettingResp orgSettingResp = AppLike.getAppLike().getOrgSettingResp();
            // With a forever-effective org setting the days-left note is dropped; when no setting
            // is loaded (null), the 9-day rule below decides.
            if (orgSettingResp != null && orgSettingResp.isForEverEffective()) {
                mHolder.durationTv.setText(durationStringBuilder.toString());
            } else {
                // More than 9 days left shows the plain duration. At 9 or fewer, surplus_day is
                // formatted with the duration string and the day count, e.g. "02:05" and 3.
                if (bean.getSurplusTime() > 9){
                    mHolder.durationTv.setText(durationStringBuilder.toString());
                }else {
                    mHolder.durationTv.setText(String.format(mContext.getString(R.string.surplus_day),
                            durationStringBuilder.toString(), bean.getSurplusTime()));
                }
            }
            mHolder.imageDue.setVisibility(View.GONE);
            mHolder.tvTitle.setTextColor(getColor(R.color.className_valid));
        }

        // The cover URL is built from the file's location path and cover name; defaultcourseover2
        // is shown when no image is loaded.
        UrlImageViewHelper.setUrlDrawable(mHolder.imageCover, Res.getLocationUrl(dataList.get(position).getFileCommon().getLocationPath(), dataList.get(position).getFileCommon().getCover()), R.drawable.defaultcourseover2);
        setDate(position, bean, mHolder);

        if (bean.isCollection()) {
            mHolder.collection.setImageResource(R.drawable.collection_yellow);
        } else {
            mHolder.collection.setImageResource(R.drawable.collection_white);
        }

        // Three click targets share this adapter as their listener. Each gets the position tag so
        // onClick can map the tap back to dataList.
        mHolder.itemView.setOnClickListener(this);
        mHolder.moreImage.setOnClickListener(this);
        mHolder.collection.setOnClickListener(this);
        mHolder.itemView.setTag(R.id.tag_position, position);
        mHolder.moreImage.setTag(R.id.tag_position, position);
        mHolder.collection.setTag(R.id.tag_position, position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Shows the header on row 0, or when this row's year-month-day text differs from the previous
     * row's. Otherwise the header is hidden, so consecutive same-day rows share the header above
     * them.
     */
    private void setDate(int position, HistoryClassEntity.RsBean bean, ItemViewHolder mHolder) {
        if (position == 0 || !TimeUtil.format(bean.getCreateTime(), TimeUtil.formatStringYMD).equals(TimeUtil.format(dataList.get(position - 1).getCreateTime(), TimeUtil.formatStringYMD))) {
            mHolder.rl2.setVisibility(View.VISIBLE);
            // Compares the first four characters of the year-month-day text with the current
            // calendar year. Same-year headers show month and day plus the weekday; other years
            // use the full-date format plus the weekday.
            if (TimeUtil.format(bean.getCreateTime(), TimeUtil.formatStringYMD).substring(0, 4).equals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)))) {
                mHolder.dateTv.setText(TimeUtil.format(bean.getCreateTime(), TimeUtil.formatStringMD_point) + " " + TimeUtil.getWeek2(mContext, bean.getCreateTime(), ""));
            } else {
                mHolder.dateTv.setText(TimeUtil.format(bean.getCreateTime(), TimeUtil.formatStringYMDd) + " " + TimeUtil.getWeek2(mContext, bean.getCreateTime(), ""));
            }
        } else
            mHolder.rl2.setVisibility(View.GONE);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle, tvTeacherName;
        private ImageView imageCover;
        private TextView durationTv;
        TextView dateTv;
        RelativeLayout rl2;
        ImageView moreImage, collection, imageDue;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.textview_title_record);//标题
            tvTeacherName = (TextView) itemView.findViewById(R.id.tv_teacher_name);
            imageCover = (ImageView) itemView.findViewById(R.id.image_cover_history);
            durationTv = itemView.findViewById(R.id.tv_duration);
            dateTv = itemView.findViewById(R.id.date_divider);
            rl2 = itemView.findViewById(R.id.rl2);
            moreImage = itemView.findViewById(R.id.more_image);
            collection = itemView.findViewById(R.id.image_collection);
            imageDue = itemView.findViewById(R.id.imageDue);
            // CardView radius and elevation are given in pixels, so they do not scale with screen
            // density.
            CardView cardView = itemView.findViewById(R.id.cardview_history);
            cardView.setRadius(4);
            cardView.setCardElevation(2);
        }
    }

    public interface OnClickListener {
        void onClick(int position, int id, View v);
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The position comes from the tag written at bind time. setListener must have been called
        // first, because listener is not checked for null.
        int position = (int) v.getTag(R.id.tag_position);
        int id = v.getId();
        // The tapped view's id selects the code: more_image sends MORE_IMAGE, image_collection
        // sends COLLECTION, and the row itself sends ITEM_CLICK.
        if (id == R.id.more_image) {
            listener.onClick(position, MORE_IMAGE, v);
        } else if (id == R.id.image_collection) {
            listener.onClick(position, COLLECTION, v);
        } else {
            listener.onClick(position, ITEM_CLICK, v);
        }
    }

    private int getColor(int resId) {
        return mContext.getResources().getColor(resId);
    }
}
