/*
 * Shows recently browsed items in a RecyclerView, one row layout per item. onBindViewHolder parses
 * each item's numeric type to choose a label, text colour and background. Type 7, and any item
 * whose source way is 3, are styled by historyProcess and, while not expired, restyled by
 * validProcess; every other item goes through otherTypeProcess. Each row is tagged with its
 * position, and a tap is forwarded to the registered OnClickListener as ITEM_CLICK. Items build up
 * through setData until clearData empties the list.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.api.response.OrgSettingResp;
import com.briretix.student.lib.model.RecentBrowseBean;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class RecentBrowseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Rows in display order. setData appends to this list, and the position tags set on row views
     * index into it.
     */
    public List<RecentBrowseBean> dataList;
    public OnClickListener listener;
    /**
     * Click codes passed as the id argument of OnClickListener.onClick; this adapter only ever
     * sends ITEM_CLICK.
     */
    public static final int ITEM_CLICK = 0;
    public static final int MORE_IMAGE = 1;
    public static final int COLLECTION = 2;

    private LayoutInflater inflater;
    private Context mContext;

    public RecentBrowseAdapter(Context context) {
        this.dataList = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
    }


    /**
     * Appends to the rows already held instead of replacing them, then refreshes the whole list;
     * call clearData first to replace the contents.
     */
    public void setData(List<RecentBrowseBean> data) {
        this.dataList.addAll(data);
        notifyDataSetChanged();
    }

    public List<RecentBrowseBean> getData() {
        return dataList;
    }

    /**
     * Empties the list without notifying the RecyclerView, so the rows on screen only change at
     * the next notify, such as the one made by a following setData call.
     */
    public void clearData() {
        this.dataList.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_recent_browse, parent, false);
        return new ItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecentBrowseBean bean = dataList.get(position);
        ItemViewHolder mHolder = (ItemViewHolder) holder;
        mHolder.tv_class_name.setText(bean.getClassName());
        mHolder.tv_browse_time.setText(TimeUtil.getRelativeTime(mContext, bean.getCreateTime()));
        mHolder.tv_class_teacher.setText(bean.getTeacher());
        // The type string must be a decimal integer; any other text makes parseInt throw
        // NumberFormatException and the bind fails.
        int type = Integer.parseInt(bean.getType());
        // Type 1 gets the class_file label, 2 the video label, 8 the audio label (each with its
        // own colour pair), and 7 the history styling.
        switch (type) {
            case 1:
                otherTypeProcess(mHolder, mContext.getResources().getString(R.string.class_file), getColor(R.color.classFile_tvColor),
                        getColor(R.color.classFile_bg));
                break;
            case 2:
                otherTypeProcess(mHolder, mContext.getResources().getString(R.string.video), getColor(R.color.video_tvColor), getColor(R.color.video_bg));
                break;
            case 7:
                historyProcess(mHolder, bean);
                break;
            case 8:
                otherTypeProcess(mHolder, mContext.getResources().getString(R.string.audio), getColor(R.color.audio_tvColor), getColor(R.color.audio_bg));
                break;
            default:
                // Types not listed above fall back on sourceWay: 3 is drawn as a history row, and
                // any other value gets the less_title label.
                if (bean.getSourceWay() == 3) {
                    historyProcess(mHolder, bean);
                } else {
                    otherTypeProcess(mHolder, mContext.getResources().getString(R.string.less_title), getColor(R.color.minClass_tvColor), getColor(R.color.minClass_bg));
                }
                break;
        }
        // Rows are recycled, so each branch resets the views the other branch may have changed.
        // History rows hide tv_invalid and, when not expired, restyle from validState; other rows
        // hide the due image, clear the expiry text and reset the name colour.
        if (type == 7 || bean.getSourceWay() == 3) {
            mHolder.tv_invalid.setVisibility(View.GONE);
            if (!bean.isExpire()) {
                validProcess(mHolder, bean.getValidState() == 1, bean);
            }
        } else {
            mHolder.imageDue.setVisibility(View.GONE);
            // The "invalid" tag is only shown on this branch; history rows always hide tv_invalid.
            mHolder.tv_invalid.setVisibility(bean.getValidState() != 1 ? View.VISIBLE : View.GONE);
            mHolder.tv_expire_time.setText("");
            mHolder.tv_class_name.setTextColor(getColor(R.color.className_valid));
        }
        // One listener instance serves every row, and the position tag is what onClick uses to
        // tell rows apart. The tag is rewritten on each bind, so a recycled view reports its
        // current position.
        mHolder.itemView.setOnClickListener(this);
        mHolder.itemView.setTag(R.id.tag_position, position);
    }

    /**
     * Applies the valid or not-valid palette to the label, its background and the class name. The
     * due image is shown only when not valid. Not-valid rows get no countdown text.
     */
    private void validProcess(ItemViewHolder mHolder, boolean valid, RecentBrowseBean bean) {
        mHolder.imageDue.setVisibility(!valid ? View.VISIBLE : View.GONE);
        mHolder.tv_class_label.setTextColor(!valid ? getColor(R.color.className_notValid) : getColor(R.color.history_tvColor));
        mHolder.rl_browse_label.setBackgroundColor(getColor(!valid ? R.color.history_bg_notValid : R.color.history_bg));
        mHolder.tv_class_name.setTextColor(getColor(valid ? R.color.className_valid : R.color.className_notValid));
        if (!valid) {
            mHolder.tv_expire_time.setText("");
        } else {
            // An org setting flagged forever-effective hides the countdown; when no setting is
            // loaded (null), the day rule below decides.
            OrgSettingResp orgSettingResp = AppLike.getAppLike().getOrgSettingResp();
            if (orgSettingResp != null && orgSettingResp.isForEverEffective()) {
                mHolder.tv_expire_time.setText("");
            } else {
                // The countdown is shown only at 9 days or fewer: a surplus time of 5 formats
                // recentBrowse_surplus_day with 5, while 10 leaves the text empty.
                if (bean.getSurplusTime() > 9){
                    mHolder.tv_expire_time.setText("");
                }else {
                    mHolder.tv_expire_time.setText(String.format(mContext.getString(R.string.recentBrowse_surplus_day), bean.getSurplusTime()));
                }
            }
        }
    }

    /**
     * Styles a row as a history item, keyed on isExpire. It sets the label text to
     * history_module_name, grey colours and the due image when expired, and otherwise applies the
     * same forever-effective and 9-day countdown rule as validProcess.
     */
    private void historyProcess(ItemViewHolder mHolder, RecentBrowseBean bean) {

        mHolder.imageDue.setVisibility(bean.isExpire() ? View.VISIBLE : View.GONE);
        mHolder.tv_class_label.setText(mContext.getResources().getString(R.string.history_module_name));
        mHolder.tv_class_label.setTextColor(bean.isExpire() ? getColor(R.color.className_notValid) : getColor(R.color.history_tvColor));
        mHolder.rl_browse_label.setBackgroundColor(getColor(bean.isExpire() ? R.color.history_bg_notValid : R.color.history_bg));
        mHolder.tv_class_name.setTextColor(bean.isExpire() ? getColor(R.color.className_notValid) : getColor(R.color.className_valid));
        if (bean.isExpire()) {
            mHolder.tv_expire_time.setText("");
        } else {
            OrgSettingResp orgSettingResp = AppLike.getAppLike().getOrgSettingResp();
            if (orgSettingResp != null && orgSettingResp.isForEverEffective()) {
                mHolder.tv_expire_time.setText("");
            } else {
                if (bean.getSurplusTime() > 9){
                    mHolder.tv_expire_time.setText("");
                }else {
                    mHolder.tv_expire_time.setText(String.format(mContext.getString(R.string.recentBrowse_surplus_day), bean.getSurplusTime()));
                }
            }
        }
    }

    /**
     * Sets the label text and colours from the caller's type choice. It also resets the class name
     * to the valid colour, because a recycled holder may still carry the greyed history styling.
     */
    private void otherTypeProcess(ItemViewHolder mHolder, String content, int color, int bg) {
        mHolder.tv_class_label.setText(content);
        mHolder.tv_class_label.setTextColor(color);
        mHolder.rl_browse_label.setBackgroundColor(bg);
        mHolder.tv_class_name.setTextColor(getColor(R.color.className_valid));
    }

    /**
     * Resolves a colour resource id to its ARGB int through the context's resources.
     */
    private int getColor(int resId) {
        return mContext.getResources().getColor(resId);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Caches a row's child views once per inflated layout, so binding does not repeat
     * findViewById. The label comes from tv_browse_label and the browse time from browse_time.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tv_class_name;
        TextView tv_class_label;
        TextView tv_class_teacher;
        TextView tv_browse_time;
        TextView tv_invalid;
        RelativeLayout rl_browse_label;
        ImageView imageDue;
        TextView tv_expire_time;
        ItemViewHolder(View itemView) {
            super(itemView);
            TextView tv_class_name = itemView.findViewById(R.id.tv_class_name);
            TextView tv_class_label = itemView.findViewById(R.id.tv_browse_label);
            TextView tv_class_teacher = itemView.findViewById(R.id.tv_class_teacher);
            TextView tv_browse_time = itemView.findViewById(R.id.browse_time);
            TextView tv_invalid = itemView.findViewById(R.id.tv_invalid);
            RelativeLayout rl_browse_label = itemView.findViewById(R.id.rl_browse_label);
            imageDue = itemView.findViewById(R.id.imageDue);
            tv_expire_time = itemView.findViewById(R.id.tv_expire_time);
            this.tv_class_name = tv_class_name;
            this.tv_class_label = tv_class_label;
            this.tv_class_teacher = tv_class_teacher;
            this.tv_browse_time = tv_browse_time;
            this.tv_invalid = tv_invalid;
            this.rl_browse_label = rl_browse_label;
        }
    }

    /**
     * position is the adapter index read from the row tag, id is one of the click codes above, and
     * v is the tapped view.
     */
    public interface OnClickListener {
        void onClick(int position, int id, View v);
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // setListener must have been called before any tap, because listener is used without a
        // null check. The position is the tag written during the row's most recent bind.
        int position = (int) v.getTag(R.id.tag_position);
        int id = v.getId();
        listener.onClick(position, ITEM_CLICK, v);
    }
}
