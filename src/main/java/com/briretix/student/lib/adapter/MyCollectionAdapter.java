/*
 * Lists favourites (CollectionBean) in rows held inside a SlidingMenu. Each row shows name,
 * teacher, formatted duration, a coloured type label and validity marks. The adapter remembers one
 * open menu through holdOpenMenu and closes it through closeOpenMenu; a menu-button tap closes it
 * first and then reports onMenuClick. A tap on the row content reports onContentClick. setData
 * appends, and removeById and clearData change the list without notifying the RecyclerView, so the
 * caller must trigger a redraw. Label and colour choice depends on the numeric type string, the
 * source way, the expiry flag and the valid state.
 */
package com.briretix.student.lib.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.api.response.OrgSettingResp;
import com.briretix.student.lib.model.CollectionBean;
import com.briretix.student.lib.view.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionAdapter extends RecyclerView.Adapter<MyCollectionAdapter.MyViewHolder> {
    private List<CollectionBean> mData = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Only stored and returned here; the caller decides what the scrolling menu is used for.
     */
    private SlidingMenu mScrollingMenu;
    /**
     * The single menu remembered as open; closeOpenMenu closes it and drops the reference.
     */
    private SlidingMenu mOpenMenu;
    private OnClickListener mOnClickListener;

    public SlidingMenu getScrollingMenu() {
        return mScrollingMenu;
    }

    public void setScrollingMenu(SlidingMenu scrollingMenu) {
        mScrollingMenu = scrollingMenu;
    }

    public void holdOpenMenu(SlidingMenu openMenu) {
        mOpenMenu = openMenu;
    }

    public void closeOpenMenu() {
        // The reference is cleared only when the menu was still open; a menu that closed by itself
        // stays remembered until the next hold.
        if (mOpenMenu != null && mOpenMenu.isOpen()) {
            mOpenMenu.closeMenu();
            mOpenMenu = null;
        }
    }

    public MyCollectionAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    public void setData(List<CollectionBean> data) {
        // Appends without clearing; call clearData first to replace the list.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public List<CollectionBean> getData() {
        return mData;
    }

    /**
     * Removes the row of the favourite with this id, if it is listed. Like clearData, it does not
     * notify the RecyclerView.
     */
    public void removeById(String id) {
        for (int i = 0; i < mData.size(); i++) {
            // Stops at the first match, so duplicate ids remove only one row. get_id must be
            // non-null for every row checked.
            if (mData.get(i).get_id().equals(id)) {
                mData.remove(i);
                return;
            }
        }
    }

    public void clearData() {
        mData.clear();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = inflater.inflate(R.layout.item_my_collection, viewGroup, false);
        MyViewHolder itemViewHolder = new MyViewHolder(itemView);
        return itemViewHolder;
    }

    //type= 2则是视频 1则是课件 8音频
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        CollectionBean bean = mData.get(position);
        holder.tv_class_name.setText(bean.getClass_name());
        holder.tv_class_teacher.setText(bean.getClass_teacher());
        StringBuilder duration = new StringBuilder();
        // Example: 3725 s gives hour 1, minute 62 - 60 = 2 and second 5, shown as "01:02:05". 125
        // s takes the else branch and shows "02:05". Durations of 100 hours or more show three
        // hour digits.
        if (bean.getClass_duration() >= 3600) {
            int hour = bean.getClass_duration() / 3600;
            int minute = bean.getClass_duration() / 60 - 60 * hour;
            int second = bean.getClass_duration() % 60;
            if (hour <= 9) duration.append(0);
            duration.append(hour);
            duration.append(":");
            if (minute <= 9) duration.append(0);
            duration.append(minute);
            duration.append(":");
            if (second <= 9) duration.append(0);
            duration.append(second);
            holder.tv_class_duration.setText(duration.toString());
        } else {
            int minute = bean.getClass_duration() / 60;
            int second = bean.getClass_duration() % 60;
            if (minute <= 9) duration.append(0);
            duration.append(minute);
            duration.append(":");
            if (second <= 9) duration.append(0);
            duration.append(second);
            holder.tv_class_duration.setText(duration.toString());
        }
        // The position is captured when the row is bound. It goes stale if rows are removed
        // without a rebind, which the lint suppression above allows.
        holder.rl_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any open menu is closed before the menu tap is reported.
                closeOpenMenu();
                if (mOnClickListener != null) {
                    mOnClickListener.onMenuClick(position);
                }
            }
        });
        holder.slidingMenu.setCustomOnClickListener(new SlidingMenu.CustomOnClickListener() {
            @Override
            public void onClick() {
                if (mOnClickListener != null) {
                    mOnClickListener.onContentClick(position);
                }
            }
        });
        // type must be a numeric string; Integer.parseInt throws NumberFormatException otherwise.
        int type = Integer.parseInt(bean.getType());
        switch (type) {
            case 2:
                otherTypeProcess(holder, mContext.getResources().getString(R.string.video),
                        getColor(R.color.video_tvColor), getColor(R.color.video_bg));
                break;
            case 8:
                otherTypeProcess(holder, mContext.getResources().getString(R.string.audio),
                        getColor(R.color.audio_tvColor), getColor(R.color.audio_bg));
                break;
            case 1:
                otherTypeProcess(holder, mContext.getResources().getString(R.string.class_file),
                        getColor(R.color.classFile_tvColor), getColor(R.color.classFile_bg));
                break;
            // Type 7 and, in the default case, source way 3 both count as history entries and get
            // the history label.
            case 7:
                historyProcess(holder, bean, duration.toString());
                break;
            default:
                if (bean.getSourceWay() == 3) {
                    historyProcess(holder, bean, duration.toString());
                } else {
                    otherTypeProcess(holder, mContext.getResources().getString(R.string.less_title),
                            getColor(R.color.minClass_tvColor), getColor(R.color.minClass_bg));
                }
                break;
        }
        // History rows hide tv_valid. For unexpired history, validProcess recolours by valid
        // state: state 1 passes false, so the item is shown as valid.
        if (type == 7 || (bean.getSourceWay() == 3)) {//历史记录也区分在课期内还是过期
            holder.tv_valid.setVisibility(View.GONE);
            if (!bean.isExpire()) {
                validProcess(holder, bean.getValidState() == 1 ? false : true, bean, duration.toString());
            }
        } else {
            // Non-history rows show tv_valid unless valid state is 1, hide the due image and reset
            // the name colour that a recycled history row may have changed.
            holder.tv_valid.setVisibility(bean.getValidState() == 1 ? View.GONE : View.VISIBLE);
            holder.imageDue.setVisibility(View.GONE);
            holder.tv_class_name.setTextColor(getColor(R.color.className_valid));
        }
    }

    //失效时标签和名称显示为失效颜色
    private void validProcess(MyViewHolder holder, boolean b, CollectionBean bean, String label) {
        // b is true when the entry is invalid; it drives the due image, the label colours and the
        // name colour together.
        holder.imageDue.setVisibility(b ? View.VISIBLE : View.GONE);
        //标签更改红色
        holder.tv_class_label.setTextColor(b ? getColor(R.color.className_notValid) : getColor(R.color.history_tvColor));
        //蓝白色标签更改红色
        holder.rl_class_label.setBackgroundColor(getColor(b ? R.color.history_bg_notValid : R.color.history_bg));
        //课包名称更改灰色
        holder.tv_class_name.setTextColor(b ? getColor(R.color.className_notValid) : getColor(R.color.className_valid));
        if (b) {
            holder.tv_class_duration.setText(label);
        } else {
            // When the org setting marks content as effective forever, the remaining-days note is
            // never shown.
            OrgSettingResp resp = AppLike.getAppLike().getOrgSettingResp();
            if (resp != null && resp.isForEverEffective()) {
                holder.tv_class_duration.setText(label);
            } else {
                // Only 9 or fewer remaining days add a note. With surplus 3, the surplus_day
                // format gets the duration label and 3.
                if (bean.getSurplusTime() > 9) {
                    holder.tv_class_duration.setText(label);
                } else {
                    holder.tv_class_duration.setText(String.format(mContext.getString(R.string.surplus_day), label, bean.getSurplusTime()));
                }
            }
        }
    }

    private void historyProcess(MyViewHolder holder, CollectionBean bean, String label) {
        holder.tv_class_label.setText(mContext.getResources().getString(R.string.history_module_name));
        //红字
        holder.tv_class_label.setTextColor(bean.isExpire() ? getColor(R.color.className_notValid) : getColor(R.color.history_tvColor));
        ///蓝白色背景
        holder.rl_class_label.setBackgroundColor(getColor(bean.isExpire() ? R.color.history_bg_notValid : R.color.history_bg));
        // Expired history rows show the due image and the not-valid colours; unexpired rows keep
        // the history colours.
        holder.imageDue.setVisibility(bean.isExpire() ? View.VISIBLE : View.GONE);
        holder.tv_class_name.setTextColor(bean.isExpire() ? getColor(R.color.className_notValid) : getColor(R.color.className_valid));
        if (bean.isExpire()) {//如果过期了,只显示当前时长
            holder.tv_class_duration.setText(label);
        } else {//未过期
            OrgSettingResp resp = AppLike.getAppLike().getOrgSettingResp();
            if (resp != null && resp.isForEverEffective()) {
                holder.tv_class_duration.setText(label);
            } else {
                if (bean.getSurplusTime() > 9) {
                    holder.tv_class_duration.setText(label);
                } else {
                    holder.tv_class_duration.setText(String.format(mContext.getString(R.string.surplus_day), label, bean.getSurplusTime()));
                }
            }
        }

    }

    private int getColor(int colorId) {
        return mContext.getResources().getColor(colorId);
    }

    //课件,视频,音频,小课的标签处理
    private void otherTypeProcess(MyViewHolder holder, String label, int tvColor, int bgColor) {
        holder.tv_class_label.setText(label);
        holder.tv_class_label.setTextColor(tvColor);
        holder.rl_class_label.setBackgroundColor(bgColor);
        holder.tv_class_name.setTextColor(getColor(R.color.className_valid));
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onContentClick(int position);

        void onMenuClick(int position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Views for one favourite row; slidingMenu wraps the content and rl_menu is the button
     * revealed by the slide.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_class_name;
        TextView tv_class_label;
        TextView tv_class_teacher;
        TextView tv_class_duration;
        TextView tv_valid;
        RelativeLayout content;
        SlidingMenu slidingMenu;
        RelativeLayout rl_menu;
        //兰白色标签所在的RL
        RelativeLayout rl_class_label;
        ImageView imageDue;

        MyViewHolder(View itemView) {
            super(itemView);
            tv_class_name = itemView.findViewById(R.id.tv_class_name);
            tv_class_label = itemView.findViewById(R.id.tv_class_label);
            tv_class_teacher = itemView.findViewById(R.id.tv_class_teacher);
            tv_class_duration = itemView.findViewById(R.id.tv_class_duration);
            content = itemView.findViewById(R.id.content);
            slidingMenu = itemView.findViewById(R.id.slidingMenu);
            rl_menu = itemView.findViewById(R.id.rl_menu);
            tv_valid = itemView.findViewById(R.id.tv_invalid2);
            rl_class_label = itemView.findViewById(R.id.rl_class_label);
            imageDue = itemView.findViewById(R.id.imageDue);
        }
    }
}
