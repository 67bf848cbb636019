/*
 * Shows one order's details from a JSON string passed in the fragment arguments, and lets the user
 * pay, cancel or delete that order. onCreateView parses the JSON into listBean, fills the price,
 * discount, time, number and status views, and registers a broadcast receiver. Taps only send
 * requests through DataService or open the payment popup. The result comes back later as a
 * broadcast that updates the same views. waitingToDelete is the state shared between the receiver
 * and onClick, and the receiver lives from onCreateView until onDestroyView.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.MyOrderEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.PayPopWindowNew;
import com.briretix.student.lib.view.alertDialog;
import com.briretix.util.TimeUtil;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class OrderDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root view, kept so that payOrder can anchor the payment popup to it.
     */
    View view;
    RelativeLayout payRl;
    RelativeLayout cancleRl;
    TextView orderStatus;
    TextView cancelTv;
    /**
     * The host activity, used for resources and toasts, and for both registering and unregistering
     * the receiver, so those two calls go through the same Context.
     */
    Context mContext;
    /**
     * Parsed order. Its pay status is read at setup and again in onClick, and it is not updated
     * when a broadcast arrives.
     */
    MyOrderEntity.ObjBean.ListBean listBean;
    /**
     * Set when a cancel succeeds, so the next tap on the cancel row deletes the now closed order
     * even though listBean still holds the old pay status.
     */
    boolean waitingToDelete = false;
    BroadcastReceiver receiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.order_detail_layout, container, false);

        mContext = getActivity();

        Bundle args = getArguments();
        // The argument is the order as JSON, which Gson turns back into a ListBean in initView.
        String infoJson = args.getString("fragment_param_info");
        initView(view,infoJson);
        // Registered after initView, so orderStatus, cancelTv and payRl are already bound when the
        // first broadcast arrives.
        initBroadCast();
        return view;
    }

    private void initView(View view, String infoJson) {

        payRl = view.findViewById(R.id.pay_order_rl);
        cancleRl = view.findViewById(R.id.cancle_order_rl);

        orderStatus = view.findViewById(R.id.order_status_tv);
        TextView courseNameTv = view.findViewById(R.id.course_name_tv);
        TextView orderPriceTv = view.findViewById(R.id.order_price_tv);
        TextView orderPriceJifen = view.findViewById(R.id.order_price_jifen);
        RelativeLayout discountRl = view.findViewById(R.id.discount_rl);
        TextView discountTv = view.findViewById(R.id.discount_tv);
        TextView realPayTv = view.findViewById(R.id.real_pay_tv);
        TextView realPayJifen = view.findViewById(R.id.real_pay_jifen);
        TextView createTimeTv = view.findViewById(R.id.create_time_tv);
        TextView orderNumTv = view.findViewById(R.id.order_num_tv);

        ImageView orderPriceIcon = view.findViewById(R.id.order_price_icon);
        ImageView discountIcon = view.findViewById(R.id.discount_icon);
        ImageView realPayIcon = view.findViewById(R.id.real_pay_icon);
        cancelTv = view.findViewById(R.id.cancel_tv);


        payRl.setOnClickListener(this);
        cancleRl.setOnClickListener(this);

        Gson gson = new Gson();
        listBean = gson.fromJson(infoJson, MyOrderEntity.ObjBean.ListBean.class);

        courseNameTv.setText(listBean.getProduct_name());

        // Orders whose payment method starts with "TCOIN" show tcoin_amount without the yuan
        // suffix and keep their icons; every other order takes the cash branch below.
        if (listBean.getPayment_method() != null && listBean.getPayment_method().indexOf("TCOIN") == 0) {

            int getTcoin_mount = listBean.getTcoin_amount();
            int getPoint = listBean.getPoints();
            // A tcoin amount of zero or less hides the price icon and shows either the free text
            // or the points alone, such as 30 followed by the my_record string.
            if (getTcoin_mount <= 0) {
                orderPriceIcon.setVisibility(View.INVISIBLE);
                if (getPoint == 0) {
                    orderPriceTv.setText(mContext.getResources().getString(R.string.shop_free));
                } else {
                    orderPriceTv.setText(getPoint + mContext.getResources().getString(R.string.my_record));
                }

            } else {
                // Amounts are in hundredths and formatted in the default locale: 1500 becomes 15
                // and 1990 becomes 19.9.
                String orderPrice = NumberFormat.getInstance().format((float) getTcoin_mount / (float) 100);
                if (getPoint == 0) {
                    orderPriceTv.setText(orderPrice);
                } else {
                    orderPriceTv.setText(orderPrice);
                    orderPriceJifen.setText("+" + getPoint + mContext.getResources().getString(R.string.my_record));
                }
            }
            // Tcoin orders never show a discount row.
            discountRl.setVisibility(View.GONE);

            if (getPoint == 0) {      //零积分
                // The paid line always shows the formatted tcoin amount, so an amount of 0 shows
                // as "0" here, while the price line above shows the free text.
                realPayTv.setText(NumberFormat.getInstance().format((float) getTcoin_mount / (float) 100));

            } else {            //积分不为零
                realPayTv.setText(NumberFormat.getInstance().format((float) getTcoin_mount / (float) 100));
                realPayJifen.setText("+" + getPoint + mContext.getResources().getString(R.string.my_record));

            }
        } else {

            int getOrder_amount = listBean.getOrder_amount();
            int getDiscount = listBean.getDiscountAmount();
            int getPoint = listBean.getPoints();

            // The list price is the amount paid plus the discount: order_amount 1990 and discount
            // 500 give 2490, which is shown as 24.9 plus the yuan string.
            int totalPrice = getOrder_amount + getDiscount;
            if (totalPrice <= 0) {
                if (getPoint == 0) {
                    orderPriceTv.setText(mContext.getResources().getString(R.string.shop_free));
                } else {
                    orderPriceTv.setText(getPoint + mContext.getResources().getString(R.string.my_record));
                }
            } else {     //金额不为零

                String orderPrice = NumberFormat.getInstance().format((float) totalPrice / (float) 100);
                if (!orderPrice.equals("0")) {
                    if (getPoint == 0) {
                        orderPriceTv.setText(orderPrice + mContext.getResources().getString(R.string.yuan));
                    } else {
                        orderPriceTv.setText(orderPrice + mContext.getResources().getString(R.string.yuan));
                        orderPriceJifen.setText("+" + getPoint + mContext.getResources().getString(R.string.my_record));
                    }

                } else {
                    if (getPoint != 0) {
                        orderPriceTv.setText(getPoint + mContext.getResources().getString(R.string.my_record));
                    }
                }

            }

            // The discount text is built even when it will be hidden. A discount of 500 becomes
            // "-5" plus yuan; a discount of zero or less hides the whole row.
            String discountStr = "-" + NumberFormat.getInstance().format((float) getDiscount / (float) 100) + mContext.getResources().getString(R.string.yuan);
            discountTv.setText(discountStr);
            if (getDiscount <= 0) {
                discountRl.setVisibility(View.GONE);
            }

            String realPrice = NumberFormat.getInstance().format((float) getOrder_amount / (float) 100);
            // An order_amount of 0 formats as "0", which switches the paid line to the free text
            // or to the points alone.
            if (!realPrice.equals("0")) {

                if (getPoint == 0) {      //零积分
                    realPayTv.setText(realPrice + mContext.getResources().getString(R.string.yuan));

                } else {            //积分不为零
                    realPayTv.setText(realPrice + mContext.getResources().getString(R.string.yuan));

                    realPayJifen.setText("+" + getPoint + mContext.getResources().getString(R.string.my_record));
                }

            } else {
                if (getPoint == 0) {
                    realPayTv.setText(mContext.getResources().getString(R.string.shop_free));

                } else {
                    realPayTv.setText(getPoint + mContext.getResources().getString(R.string.my_record));

                }
            }
            // Cash orders show no currency icon on any of the three price lines.
            orderPriceIcon.setVisibility(View.GONE);
            discountIcon.setVisibility(View.GONE);
            realPayIcon.setVisibility(View.GONE);
        }

        // date_added is rendered with the pattern held in TimeUtil.formatStringYMDHM_POINT.
        createTimeTv.setText(TimeUtil.format(listBean.getDate_added(),TimeUtil.formatStringYMDHM_POINT));
        orderNumTv.setText(listBean.getOrder_sn());

        // The status decides which rows show. 0 shows both pay and cancel. 2 hides pay and
        // relabels cancel as delete. 10 only sets the success text and leaves both rows as the
        // layout defines them.
        if (listBean.getPay_status() == 0) {      //待支付
            orderStatus.setText(mContext.getResources().getString(R.string.waiting_pay_order));
            payRl.setVisibility(View.VISIBLE);
            cancleRl.setVisibility(View.VISIBLE);

        } else if (listBean.getPay_status() == 2) {  //已关闭
            orderStatus.setText(mContext.getResources().getString(R.string.close_order));
            payRl.setVisibility(View.GONE);
            cancleRl.setVisibility(View.VISIBLE);
            cancelTv.setText(R.string.delete_order);
        } else if (listBean.getPay_status() == 10) {
            orderStatus.setText(mContext.getResources().getString(R.string.order_pay_success));

        }
    }

    private void initBroadCast() {
        // Each action reports a DataService result, and the success actions change the views in
        // place instead of reloading the order.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                String action = intent.getAction();
                if ("cancle_stu_order_detail".equals(action)) {
                    ToastUtil.showShort(mContext, R.string.cancle_order_success);
                    // listBean still holds the old status at this point, so this flag is what
                    // makes onClick send a delete on the next tap.
                    waitingToDelete = true;
                    orderStatus.setText(R.string.close_order);
                    cancelTv.setText(R.string.delete_order);
                    payRl.setVisibility(View.GONE);
                } else if ("cancle_stu_order_detail_fail".equals(action)) {
                    ToastUtil.showShort(mContext, R.string.cancle_order_fail);
                } else if ("delete_stu_order_detail".equals(action)) {
                    ToastUtil.showShort(mContext, R.string.delete_order_success);
                    // A deleted order leaves nothing to show, so the whole host activity closes.
                    getActivity().finish();
                } else if ("delete_stu_order_detail_fail".equals(action)) {
                    ToastUtil.showShort(mContext, R.string.delete_order_fail);
                } else if ("pay succ detail".equals(action)) {
                    orderStatus.setText(R.string.order_pay_success);
                    // Both rows become INVISIBLE and keep their space, unlike the GONE used in
                    // initView.
                    payRl.setVisibility(View.INVISIBLE);
                    cancleRl.setVisibility(View.INVISIBLE);
                    buySucc();
                } else if ("pay_fail_detail".equals(action)) {
                    ToastUtil.showShort(mContext, R.string.pay_fail);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("delete_stu_order_detail");
        filter.addAction("delete_stu_order_detail_fail");
        filter.addAction("cancle_stu_order_detail");
        filter.addAction("cancle_stu_order_detail_fail");
        filter.addAction("pay succ detail");
        filter.addAction("pay_fail_detail");

        // Only senders holding the "com.briretix.P_tt" permission can deliver these actions.
        mContext.registerReceiver(receiver, filter, "com.briretix.P_tt", null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The cancel row doubles as the delete row. It deletes if a cancel already succeeded or
        // the order is closed (status 2), cancels if the order is pending (status 0), and does
        // nothing for any other status.
        if (id == R.id.cancle_order_rl) {
            if (waitingToDelete) {
                DataService.getService().deleteOrder(appLike.getToken(), listBean.getOrder_sn(), true);
            }else if (listBean.getPay_status() == 2) {  //已关闭
                DataService.getService().deleteOrder(appLike.getToken(), listBean.getOrder_sn(), true);

            }else if (listBean.getPay_status() == 0)  //待支付
                //取消订单
                DataService.getService().cancleOrder(appLike.getToken(), listBean.getOrder_sn(), true);
        } else if (id == R.id.pay_order_rl) {
            // Payment is always started with order_amount in hundredths, whatever the payment
            // method.
            payOrder(listBean.getOrder_sn(),listBean.getOrder_amount());
        }
    }


    private void payOrder(String orderNum, int price) {
        List<String> payProvider = appLike.getPayProvider();
        // The division is done in float, so 1990 becomes 19.899999618530273 once widened to
        // double. The two-decimal rounding below turns that back into 19.9.
        double dPrice = (float) price / 100;
        // Rounds through String.format with Locale.US, so parseDouble always reads a point.
        dPrice = Double.parseDouble(String.format(Locale.US, "%.2f", dPrice));
        new PayPopWindowNew().showPopWindow(view, mContext, payProvider, dPrice, orderNum, true);
    }


    private void buySucc() {
        // Confirmation dialog, shown after the pay success broadcast.
        alertDialog dialog = new alertDialog(mContext, R.string.dialog_default_title, R.string.buy_succ_less, R.string.ok);
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        // Unregistered on the same Context it was registered on. The null check covers a view
        // destroyed before initBroadCast ran.
        if (receiver!=null){
            mContext.unregisterReceiver(receiver);
        }
        super.onDestroyView();
    }
}
