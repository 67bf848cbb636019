/*
 * Shows the accounts matched at login, one row per organisation, with its name, login name and a
 * student or teacher badge. setData replaces the rows and redraws them. Each row's enter button
 * passes that row's index to the listener registered with setClickInterface, and the caller maps
 * the index back to its own copy of the list.
 */
package com.briretix.student.lib.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.api.response.LoginResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectedAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The adapter's own copy of the rows. setData copies into it, so later changes to the caller's
     * list do not show here until setData is called again.
     */
    List<LoginResp.MatchedOrgsBean> dataList = new ArrayList<>();
    Context mContext;
    public Map<Integer, ImageView> map = new HashMap<>();
    int selectPosition = 0;
    public AccountItemClickInterface clickInterface;

    public SelectedAccountAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * The list is cleared before adding, so a second call replaces the rows rather than appending
     * to them. An empty list leaves the adapter with no rows.
     */
    public void setData(List<LoginResp.MatchedOrgsBean> list) {
        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_account_list, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvEnter;
        TextView tvOrgName;
        TextView tvAccount;
        TextView tvLabel;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvEnter = itemView.findViewById(R.id.tvEnter);
            tvOrgName = itemView.findViewById(R.id.tvOrgName);
            tvAccount = itemView.findViewById(R.id.tvAccount);
            tvLabel = itemView.findViewById(R.id.tvLabel);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        MyViewHolder myHolder = (MyViewHolder) holder;
        LoginResp.MatchedOrgsBean matchedOrgsBean = dataList.get(position);
        // Empty names are skipped rather than written, so a recycled row keeps whatever text it
        // showed before.
        if (!TextUtils.isEmpty(matchedOrgsBean.getName())) {
            myHolder.tvOrgName.setText(matchedOrgsBean.getName());
        }
        if (!TextUtils.isEmpty(matchedOrgsBean.getLoginName())) {
            myHolder.tvAccount.setText(matchedOrgsBean.getLoginName());
        }
        // isStudent picks the badge text, colour and background together. Any account that is not
        // a student is shown with the teacher label, colour and background.
        myHolder.tvLabel.setText(matchedOrgsBean.isStudent() ? mContext.getString(R.string.student) : mContext.getString(R.string.teacher));
        myHolder.tvLabel.setTextColor(matchedOrgsBean.isStudent() ? mContext.getColor(R.color.color_student) : mContext.getColor(R.color.color_teacher));

        myHolder.tvLabel.setBackgroundResource(matchedOrgsBean.isStudent() ? R.drawable.bg_item_student : R.drawable.bg_item_teacher);

        // The listener is read at click time, not at bind time, so setClickInterface still takes
        // effect for rows already on screen. The index passed is the position the row had when it
        // was bound.
        myHolder.tvEnter.setOnClickListener(v -> {
            if (clickInterface != null) {
                clickInterface.selected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    public void setClickInterface(AccountItemClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }

    /**
     * Callback for a row's enter button. It receives an index into the list last given to setData.
     */
    public interface AccountItemClickInterface {
        void selected(int position);
    }

}
