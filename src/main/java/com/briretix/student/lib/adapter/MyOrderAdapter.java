/*
 * Shows a list of orders in a RecyclerView, one row per entry. setData appends entries and
 * refreshes the view. onBindViewHolder picks the status text and visible buttons from the pay
 * status, then builds the price text from either the tcoin amount or the order amount, depending
 * on the payment method. Taps on the buttons and on the row layout all reach this adapter's own
 * onClick. It reads the row position stored as a view tag and passes that position and the view id
 * to the ClickListener. That listener is set through setListener.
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

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.MyOrderEntity;
import com.briretix.student.lib.util.ConstDef;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MyOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    /**
     * The backing list is public and also returned by getData. The position handed to
     * ClickListener.onClick is an index into this list.
     */
    public ArrayList<MyOrderEntity.ObjBean.ListBean> dataList = new ArrayList<>();
    private Context mContext;
    ClickListener mlistener;
    //未支付订单
    public static final int WAITING_PAY_ORDER = 0;
    //已取消订单
    public static final int CANCLE_ORDER = 2;
    //已删除订单
    public static final int DELETE_ORDER = 3;
    //已完成订单
    public static final int FINISHI_ORDER = 10;
    public MyOrderAdapter(Context context) {
        mContext = context;
    }

    /**
     * This appends to whatever is already held rather than replacing it, so a full reload needs
     * clearData first. For example, setData with 3 items followed by setData with 2 items shows 5
     * rows.
     */
    public void setData(List<MyOrderEntity.ObjBean.ListBean> list) {
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public ArrayList<MyOrderEntity.ObjBean.ListBean> getData() {
        return dataList;
    }

    /**
     * This only empties the list and does not notify the RecyclerView. The notifyDataSetChanged in
     * a following setData call is what refreshes the rows.
     */
    public void clearData() {
        dataList.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.my_order_item_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns MyViewHolder.
        MyViewHolder myHolder = (MyViewHolder) holder;
        final MyOrderEntity.ObjBean.ListBean listBean = dataList.get(position);
        myHolder.orderName.setText(listBean.getProduct_name());
        myHolder.orderTime.setText(TimeUtil.format(listBean.getDate_added(),TimeUtil.formatStringYMDHM_POINT));
        // Status 1 and values not listed here fall to the last branch, which hides the buttons
        // and clears the status text.
        myHolder.itemView.setVisibility(View.VISIBLE);
        // Holders are reused across rows. The status 0, 2, 10 and fallback branches set all three
        // buttons themselves so no visibility is carried over from an earlier binding. The 0
        // literal has the same value as WAITING_PAY_ORDER.
        if (listBean.getPay_status() == 0){ //所有未支付的订单状态
            myHolder.instanlyPay.setVisibility(View.VISIBLE);
            myHolder.cancleOrder.setVisibility(View.VISIBLE);
            myHolder.deleteOrder.setVisibility(View.GONE);
            myHolder.orderStatus.setText(mContext.getResources().getString(R.string.waiting_pay_order));
        }else if (listBean.getPay_status() == CANCLE_ORDER){ //取消订单
            myHolder.orderStatus.setText(mContext.getResources().getString(R.string.close_order));
            myHolder.deleteOrder.setVisibility(View.VISIBLE);
            myHolder.instanlyPay.setVisibility(View.GONE);
            myHolder.cancleOrder.setVisibility(View.GONE);
        }else if (listBean.getPay_status() == DELETE_ORDER){
            // The row is hidden but keeps its position; it is made visible again above when the
            // holder is rebound to another status.
            myHolder.itemView.setVisibility(View.GONE);
            myHolder.orderStatus.setText(mContext.getResources().getString(R.string.delete_order));
        }else if (listBean.getPay_status() == FINISHI_ORDER){
            //显示已经完成订单
            myHolder.orderStatus.setText(mContext.getResources().getString(R.string.payed_order));
            //所有按钮不可见
            myHolder.cancleOrder.setVisibility(View.GONE);
            myHolder.instanlyPay.setVisibility(View.GONE);
            myHolder.deleteOrder.setVisibility(View.GONE);
        }else {
            myHolder.orderStatus.setText("");
            myHolder.cancleOrder.setVisibility(View.GONE);
            myHolder.instanlyPay.setVisibility(View.GONE);
            myHolder.deleteOrder.setVisibility(View.GONE);
        }
        // The indexOf check is true only when the payment method starts with TCOIN. A null method
        // takes the else branch.
        if(listBean.getPayment_method()!=null&&listBean.getPayment_method().indexOf("TCOIN")==0){
            // In the tcoin path no yuan suffix is added, and the price icon shows only when the
            // amount is above zero. For example, amount 0 and points 5 gives an empty price and
            // tv_jifen of 5 followed by the my_record string. Amount 300 and points 5 gives the
            // converted 300 as the price and a "+5" prefix before my_record.
            int tcoin_amount=listBean.getTcoin_amount();
            int notifyIntegral=listBean.getPoints();
            if(tcoin_amount<=0){//免费商品
                if(notifyIntegral==0){//无积分
                    myHolder.tv_jifen.setText(mContext.getResources().getString(R.string.shop_free));
                    myHolder.orderPrice.setText("");
                }else {//有积分
                    myHolder.tv_jifen.setText(notifyIntegral + mContext.getResources().getString(R.string.my_record));
                    myHolder.orderPrice.setText("");
                }
                myHolder.priceIcon.setVisibility(View.GONE);
            }else {//非免费商品
                // The text comes from ConstDef.converMoneyToString. The same call is used in the
                // order amount path below, which also appends the yuan string.
                String amountSrt= ConstDef.converMoneyToString(tcoin_amount);
                if(notifyIntegral==0){//无积分
                    myHolder.orderPrice.setText(amountSrt);
                    myHolder.tv_jifen.setText("");
                }else {//有积分
                    myHolder.orderPrice.setText(amountSrt);
                    myHolder.tv_jifen.setText("+" + notifyIntegral + mContext.getResources().getString(R.string.my_record));
                }
                myHolder.priceIcon.setVisibility(View.VISIBLE);
            }
        }else{
            // This is the non-tcoin path. It uses order_amount, appends the yuan string to any
            // positive amount, and always hides the price icon at the end.
            int order_amount = listBean.getOrder_amount();
            int notifyIntegral=listBean.getPoints();
            if (order_amount<=0){//免费商品
                if(notifyIntegral==0){//无积分
                    myHolder.tv_jifen.setText(mContext.getResources().getString(R.string.shop_free));
                    myHolder.orderPrice.setText("");
                }else {//有积分
                    myHolder.tv_jifen.setText(notifyIntegral + mContext.getResources().getString(R.string.my_record));
                    myHolder.orderPrice.setText("");
                }
            }else {//非免费商品
                String amountSrt= ConstDef.converMoneyToString(order_amount);
                if(notifyIntegral==0){//无积分
                    myHolder.orderPrice.setText("" + amountSrt + mContext.getResources().getString(R.string.yuan));
                    myHolder.tv_jifen.setText("");
                }else {//有积分
                    myHolder.orderPrice.setText("" + amountSrt + mContext.getResources().getString(R.string.yuan));
                    myHolder.tv_jifen.setText("+" + notifyIntegral + mContext.getResources().getString(R.string.my_record));
                }
            }
            myHolder.priceIcon.setVisibility(View.GONE);
        }
        // The row view also gets this adapter as its listener. A tap on it is forwarded only if
        // its id matches one of the cases in onClick; it carries no position tag.
        myHolder.itemView.setOnClickListener(this);
        myHolder.cancleOrder.setOnClickListener(this);
        myHolder.instanlyPay.setOnClickListener(this);
        myHolder.deleteOrder.setOnClickListener(this);
        myHolder.itemRl.setOnClickListener(this);
        // The position is stored under R.id.tag_position at bind time so the shared onClick can
        // tell which row was tapped.
        myHolder.cancleOrder.setTag(R.id.tag_position,position);
        myHolder.instanlyPay.setTag(R.id.tag_position,position);
        myHolder.deleteOrder.setTag(R.id.tag_position,position);
        myHolder.itemRl.setTag(R.id.tag_position,position);
    }

    @Override
    public int getItemCount() {

        return dataList.size();
    }

    public void setListener(ClickListener listener){
        mlistener = listener;
    }
    @Override
    public void onClick(View v) {
        // Only the four ids handled below are forwarded. Taps on any other view are ignored.
        int viewId = v.getId();
       switch (viewId){
           case R.id.cancle_order_tv:
               // The tag is unboxed from Integer to int for the listener. These views always
               // receive a tag in onBindViewHolder before they get this listener.
               mlistener.onClick((Integer) v.getTag(R.id.tag_position),R.id.cancle_order_tv);
               break;
           case R.id.delete_order_tv:
               mlistener.onClick((Integer) v.getTag(R.id.tag_position),R.id.delete_order_tv);
               break;
           case R.id.instanly_pay:
               mlistener.onClick((Integer) v.getTag(R.id.tag_position),R.id.instanly_pay);
               break;
           case R.id.item_rl:
               mlistener.onClick((Integer) v.getTag(R.id.tag_position),R.id.item_rl);
               break;
           default:
               break;
       }
    }

    /**
     * The callback receives the adapter position and the id of the tapped view, so one listener
     * can handle every button.
     */
    public interface ClickListener{
        void onClick(int position,int id);
    }

    /**
     * The views are looked up once per inflated row. tv_jifen is bound to R.id.price_unit.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView orderStatus;
        TextView orderName;
        TextView orderTime;
        TextView cancleOrder;
        TextView deleteOrder;
        TextView instanlyPay;
        TextView orderPrice;
        RelativeLayout itemRl;
        ImageView priceIcon;
        TextView tv_jifen;

        public MyViewHolder(View view) {
            super(view);
            orderStatus = (TextView) view.findViewById(R.id.order_status_tv);
            orderName = (TextView) view.findViewById(R.id.order_name_tv);
            orderTime = (TextView) view.findViewById(R.id.order_time_tv);
            cancleOrder = (TextView) view.findViewById(R.id.cancle_order_tv);
            deleteOrder = (TextView) view.findViewById(R.id.delete_order_tv);
            instanlyPay = (TextView) view.findViewById(R.id.instanly_pay);
            orderPrice = (TextView) view.findViewById(R.id.order_price);
            itemRl = (RelativeLayout) view.findViewById(R.id.item_rl);
            priceIcon = (ImageView) view.findViewById(R.id.price_icon);
            tv_jifen = (TextView) view.findViewById(R.id.price_unit);
        }
    }
}
