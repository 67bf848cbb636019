/*
 * Shows a list of coupons in a RecyclerView, one row per CouponsEntity, turning each entity's
 * price, use condition, product scope, recipient group and validity window into text. The caller
 * passes a whole list through setData together with the index of the tab it came from. That tab
 * decides whether rows are drawn in the active colours with a visible use button, or in the dimmed
 * colours with the button hidden. Taps on the use button are forwarded, with the bound entity, to
 * the Listener given at construction.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.CouponsEntity;
import com.briretix.student.lib.util.ConstDef;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder>
{
    Context mContext;
    Listener mListener;
    /**
     * Starts as an empty list so getItemCount returns 0 before setData is first called. setData
     * stores the caller's list reference directly, so that list backs the adapter.
     */
    List<CouponsEntity>mValue = new ArrayList<>();
    /**
     * Tab index applied to every row: 0 gets the usable styling, and any other value gets the
     * used-or-expired styling.
     */
    int currentTab = 0;
    public CouponAdapter(Context context,Listener listener)
    {
        this.mContext = context;
        this.mListener = listener;
    }
    /**
     * Replaces the list and the tab together and redraws every row, so both must be passed each
     * time. The list must not be null, because getItemCount calls size() on it.
     */
    public void setData(List<CouponsEntity>data,int tab )
    {
        mValue = data;
        currentTab = tab;
        notifyDataSetChanged();
    }

    @Override
    public CouponAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_coupon, parent, false);
        return new CouponAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CouponAdapter.ViewHolder holder, int position) {
        final CouponsEntity entity = mValue.get(position);
        // The price is converted by ConstDef.converMoneyToString before the yuan sign is
        // prepended.
        holder.moneyTv.setText("¥"+ConstDef.converMoneyToString(entity.getPrice()));

        // Only type 0 (no threshold) and type 1 (minimum spend taken from getLimitPrice) set the
        // note. Any other value leaves whatever text the recycled view held from its last row.
        switch (entity.getUseConditionType())
        {
            case 0:
                holder.moneyNoteTv.setText(mContext.getString(R.string.use_nolimit));
                break;
            case 1:
                holder.moneyNoteTv.setText(mContext.getString(R.string.coupon_money_can_use,ConstDef.converMoneyToString(entity.getLimitPrice())));
                break;
        }

        // Type 0 and type 1 choose between the all-products and partial-products wording; other
        // values leave the previous text in place.
        switch (entity.getApplyProductType())
        {
            case 0:
                holder.couponTypeTv.setText(R.string.coupon_all_can_use);

                break;
            case 1:
                holder.couponTypeTv.setText(R.string.coupon_part_can_use);

                break;
        }

        // Each of the four recipient groups, 0 to 3, maps to one string resource, and there is no
        // default branch.
        switch (entity.getApplyUserType())
        {
            case 0:
                holder.couponFromTypeTv.setText(R.string.coupon_all_can_get);

                break;
            case 1:
                holder.couponFromTypeTv.setText(R.string.coupon_new_can_get);

                break;
            case 2:
                holder.couponFromTypeTv.setText(R.string.coupon_nouse_user_can_get);

                break;
            case 3:
                holder.couponFromTypeTv.setText(R.string.coupon_part_can_get);

                break;
        }

        // Produces the label followed by the begin and end dates, both formatted with
        // TimeUtil.formatStringYMDd and joined as "label begin - end".
        holder.couponTimeTv.setText(String.format("%s %s - %s",mContext.getString(R.string.coupon_validity_period),
                TimeUtil.format(entity.getActiveBegin(), TimeUtil.formatStringYMDd),
                TimeUtil.format(entity.getActiveEnd(), TimeUtil.formatStringYMDd)));

        // Colours and button visibility are set in both branches because row views are recycled
        // across tabs. INVISIBLE keeps the button's space, so rows keep the same layout on every
        // tab.
        if (currentTab == 0)
        {
            //可使用
            holder.moneyTv.setTextColor(Color.parseColor("#ff6376"));
            holder.moneyNoteTv.setTextColor(Color.parseColor("#4a4a4a"));
            holder.couponTypeTv.setTextColor(Color.parseColor("#333333"));
            holder.rl_toUse.setVisibility(View.VISIBLE);
        }
        else
        {
            //已使用 或已过期
            holder.moneyTv.setTextColor(Color.parseColor("#898989"));
            holder.moneyNoteTv.setTextColor(Color.parseColor("#9b9b9b"));
            holder.couponTypeTv.setTextColor(Color.parseColor("#9b9b9b"));
            holder.rl_toUse.setVisibility(View.INVISIBLE);
        }
        // The listener is reattached on every bind so that its closure captures the entity for
        // this position, not one from an earlier binding of the same view.
        holder.rl_toUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.couponAdapterItemClicked(entity);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return mValue.size();
    }

    /**
     * Looks up the six child views once per inflated row, so binding does not search the hierarchy
     * again.
     */
    public  class ViewHolder extends RecyclerView.ViewHolder{
        TextView moneyTv;
        TextView moneyNoteTv;
        TextView couponTypeTv;
        TextView  couponFromTypeTv;
        TextView couponTimeTv;
        RelativeLayout rl_toUse;
        public ViewHolder(View view)
        {
            super(view);
            moneyTv = view.findViewById(R.id.tv_money);
            moneyNoteTv =  view.findViewById(R.id.tv_money_note);
            couponTypeTv =  view.findViewById(R.id.tv_coupon_type);
            couponFromTypeTv = view.findViewById(R.id.tv_coupon_from_type);
            couponTimeTv = view.findViewById(R.id.tv_coupon_time);
            rl_toUse = view.findViewById(R.id.rl_to_use);
        }
    }
    /**
     * Callback that receives the coupon whose use button was tapped.
     */
    public interface Listener
    {
        void couponAdapterItemClicked(CouponsEntity entity);
    }
}
