/*
 * Builds and shows a bottom popup that shows the price, lists payment providers and starts payment
 * for an order with the provider the user picks. showPopWindow stores the order data and creates a
 * separate PopupWindow held in popupWindow. It fills that popup through initPopView and shows it
 * at the bottom of the window holding the anchor view. While the popup is open the activity window
 * is dimmed, and a dismiss listener restores full opacity when it closes. The inner
 * PayMethodAdapter keeps the selected row index, which onClick reads when the buy row is tapped to
 * choose the provider code passed to PayService.
 */
package com.briretix.student.lib.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.service.PayService;

import java.util.List;

/**
 * 支付方式的弹窗
 */

public class PayPopWindowNew extends PopupWindow implements View.OnClickListener {
    /**
     * The window actually displayed; the methods here show and dismiss this field rather than the
     * enclosing PopupWindow instance.
     */
    public PopupWindow popupWindow;
    private ImageView closePop;
    private RelativeLayout rlBuyLayout;
    private Context mContext;
    /**
     * Price inserted into the shop_detail_price format string by initPopView.
     */
    private double shopPrice;
    private TextView payText;
    /**
     * Order identifier passed unchanged to PayService.payOrder.
     */
    private String orderSn;
    /**
     * Host activity whose window alpha is lowered while the popup is open and restored afterwards.
     */
    private Activity mActivity;
    /**
     * Provider codes such as WEIXIN or ALIPAY; the adapter shows this same list, so the adapter's
     * selected index is looked up in it.
     */
    List<String> payProvider;
    boolean isDetailPay;

    /**
     * The context must be a fragmentContainer, or the cast throws ClassCastException before
     * anything is shown. The fields are set before initPopView runs because it reads mContext,
     * shopPrice and payProvider.
     */
    public  void showPopWindow (View view , Context context , List<String> payProvider, double shopPrice, String orderSn, boolean isDetailPay) {
        this.shopPrice = shopPrice;
        this.mContext = context;
        this.orderSn = orderSn;
        this.isDetailPay = isDetailPay;
        this.mActivity = (fragmentContainer)context;
        this.payProvider = payProvider;
        popupWindow = new PopupWindow();
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        View pop = RelativeLayout.inflate(context, R.layout.shop_pay_layout, null);
        initPopView(pop);
        popupWindow.setContentView(pop);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new DismissListener());
    }

    public void initPopView(View view) {
        closePop = (ImageView) view.findViewById(R.id.close_pop);
        TextView price = (TextView) view.findViewById(R.id.price_pop);
        rlBuyLayout = (RelativeLayout) view.findViewById(R.id.rl_buy_pop);
        payText = (TextView) view.findViewById(R.id.buy_text_pop);
        // shopPrice is passed to String.format with the shop_detail_price resource, so that string
        // needs a placeholder that accepts a double.
        price.setText(String.format(mContext.getResources().getString(R.string.shop_detail_price), shopPrice));
        payText.setText(R.string.to_pay);
        rlBuyLayout.setOnClickListener(this);
        closePop.setOnClickListener(this);
        // Dims the host window to 0.7 alpha as soon as the content is built; restoreAlpha brings
        // it back to 1 on dismiss.
        setAlpha();

        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.rc_pay_method);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter field is assigned here, so onClick can only read a selection after
        // showPopWindow has run.
        adapter = new PayMethodAdapter(mContext, payProvider);
        recyclerView.setAdapter(adapter);
    }
    /**
     * Undoes the dimming whenever popupWindow is dismissed, whether from the close icon, the buy
     * row or elsewhere.
     */
    class DismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            restoreAlpha();
        }
    }

    /**
     * Reads, changes and writes back the window attributes, because editing the returned params
     * takes effect only through setAttributes.
     */
    public void setAlpha() {
        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        params.alpha = 0.7f;
        mActivity.getWindow().setAttributes(params);
    }

    public void restoreAlpha() {
        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        params.alpha = 1f;
        mActivity.getWindow().setAttributes(params);
    }

    /**
     * Handles the close icon and the buy row; other ids do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_pop:
                popupWindow.dismiss();
                break;
            case R.id.rl_buy_pop:
                // The selected index starts at 0, so the first provider is used if the user taps
                // no row; an empty payProvider would throw IndexOutOfBoundsException here.
                String provider = payProvider.get(adapter.selectPositon);
                // WEIXIN maps to 0 and ALIPAY to 1; any other code keeps the initial 1 and is sent
                // with the same type as ALIPAY.
                int type = 1;
                if(provider.equals("WEIXIN")){
                    type = 0;
                }else if(provider.equals("ALIPAY")){
                    type = 1; 
                }
                new PayService().payOrder(type, orderSn, mContext, isDetailPay);
                // Dismissing after payment starts also runs restoreAlpha through DismissListener.
                popupWindow.dismiss();
                break;
        }
    }
    PayMethodAdapter adapter;

    /**
     * Single-choice list of provider codes; selectPositon is its only selection state and is read
     * by the enclosing onClick.
     */
    class PayMethodAdapter extends RecyclerView.Adapter<PayMethodAdapter.ViewHolder>{

        Context mContext;

        List<String> mValue;
        /**
         * Index of the highlighted row; it defaults to 0 so one row is selected from the start.
         */
        public int selectPositon = 0;
        public PayMethodAdapter(Context context, List<String> listValuee){
            mContext = context;
            mValue = listValuee;
        }
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView iv_icon;
            public TextView tv_title;
            public NavigButton nb_select;

            public ViewHolder(View itemView) {
                super(itemView);
                iv_icon = (ImageView)itemView.findViewById(R.id.iv_icon);
                tv_title = (TextView)itemView.findViewById(R.id.tv_title);
                nb_select = (NavigButton)itemView.findViewById(R.id.select_wechat);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_pay_method, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        /**
         * The raw code is set as the title first and replaced by a localized name only for WEIXIN
         * and ALIPAY; any other code is shown as-is and gets no icon here. The select marker is
         * chosen by comparing position with selectPositon.
         */
        @Override
        public void onBindViewHolder(final PayMethodAdapter.ViewHolder holder, final int position) {
            final String text = mValue.get(position);
            holder.tv_title.setText(text);
            if(text.equals("WEIXIN")) {
                holder.tv_title.setText(R.string.wechat_pay);
                holder.iv_icon.setImageResource(R.drawable.pay_wechat);
            }else if(text.equals("ALIPAY")) {
                holder.tv_title.setText(R.string.alipay_pay);
                holder.iv_icon.setImageResource(R.drawable.alipay_image);
            }
            if(selectPositon == position){
                holder.nb_select.setBackgroundResource(R.drawable.pay_select);
            }else{
                holder.nb_select.setBackgroundResource(R.drawable.pay_unselect);
            }

            // A click records this row's position and rebinds every row through
            // notifyDataSetChanged, so the old row loses its marker and the new one gains it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPositon = position;
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * The row count follows the provider list given to the constructor.
         */
        @Override
        public int getItemCount() {
            return mValue.size();
        }


    }

}
