/*
 * Shows the student's orders in a paged list with pull-to-refresh, and lets the user open, pay
 * for, cancel or delete an order. Every request goes out through DataService. Each result comes
 * back as a broadcast, which the receiver registered in onCreateView routes to parseData,
 * dealDeleteOrder, dealCancleOrder or the payment handlers. pageStart is the page to ask for when
 * the list is scrolled to its end. mCurPage holds the page of the latest request, so a failure can
 * tell a full reload from a later page. onCreateView registers the receiver before onResume sends
 * the first request, and onDestroyView unregisters it.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.adapter.MyOrderAdapter;
import com.briretix.student.lib.model.MyOrderEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.PayPopWindowNew;
import com.briretix.student.lib.view.alertDialog;
import com.briretix.student.lib.view.state.StateLayout;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderFragment extends BaseFragment{

    Context mContext;
    SwipeRefreshLayout refreshLayout;
    RecyclerView recycleView;
    MyOrderAdapter myOrderAdapter;

    View view;                     //布局View
    BroadcastReceiver receiver;    //广播，接收到通知后回调
    StateLayout mSlLayout;     //加载状态布局
    TextView noDataTv;

    /**
     * Adapter position of the order chosen for deletion. The delete click sets it just before
     * deleteOrder reads it; it is -1 until then.
     */
    private int clickPosition = -1;
    /**
     * Page passed to getData on the next scroll-to-end load. Refresh and onResume reset it to 1,
     * each such load increments it, and a failed load steps it back.
     */
    int pageStart = 1;
    /**
     * Page of the most recent request. 0 marks a full reload, and that decides whether a failure
     * shows the error layout or only a toast.
     */
    int mCurPage;
    List<MyOrderEntity.ObjBean.ListBean> list;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_order_layout, container, false);

        mContext = getActivity();

        initView(view);

        initBroadCast();

        return view;
    }


    //初始化布局
    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        noDataTv = view.findViewById(R.id.no_data_tv);
        recycleView = (RecyclerView) view.findViewById(R.id.recycleView);

        // Declared final so the scroll listener below can ask it for the last visible position.
        final LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(RecyclerView.VERTICAL);
        recycleView.setLayoutManager(manager);

        myOrderAdapter = new MyOrderAdapter(mContext);
        recycleView.setAdapter(myOrderAdapter);
        mSlLayout = view.findViewById(R.id.sl_error);
        //网络异常,点击后再次发起网络请求
        mSlLayout.setErrorClickListener(view1 -> getData(0));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Installs a touch listener that swallows touches while the spinner is showing.
                forbiddenScroll();
                // Paging is reset and the adapter emptied before the page-0 request, so the reply
                // replaces the rows instead of adding to stale ones.
                pageStart = 1;
                myOrderAdapter.clearData();
                getData(0);
            }
        });

        recycleView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A further page loads only when scrolling stops with the last row visible. For
                // example, with 10 rows the last visible index is 9, and 9 + 1 == 10, so page
                // pageStart is requested. pageStart is incremented as soon as the request is sent,
                // not when the reply arrives.
                int lastVisibleItem = manager.findLastVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (lastVisibleItem + 1 == myOrderAdapter.getItemCount()) {
                        getData(pageStart);
                        pageStart++;
                    }
                }

            }
        });

        myOrderAdapter.setListener(new MyOrderAdapter.ClickListener() {
            @Override
            public void onClick(int position, int id) {
                if (refreshLayout.isRefreshing()){
                    //刷新时不允许点击
                    return;
                }
                if (position >= myOrderAdapter.getData().size()){
                    //避免数组越界
                    return;
                }
                MyOrderEntity.ObjBean.ListBean item = myOrderAdapter.getData().get(position);
                switch (id) {
                    case R.id.item_rl:
                        Intent detailIntent = new Intent(getActivity(), fragmentContainer.class);
                        detailIntent.putExtra("title", getString(R.string.order_detail));
                        detailIntent.putExtra("fragment_content","order_detail");
                        Gson gson = new Gson();
                        // The whole order is serialized with Gson and handed to the detail screen
                        // as a JSON string extra.
                        String strDetail = myOrderAdapter.getData().size() >= position ? gson.toJson(item) : "";
                        detailIntent.putExtra("fragment_param_info",strDetail);
                        startActivity(detailIntent);
                        break;
                    case R.id.instanly_pay:
                        String order_sn = item.getOrder_sn();
                        // The amount is in cents here; payOrder converts it to the main unit.
                        double order_amount = item.getOrder_amount();
                        payOrder(order_sn,order_amount);
                        break;
                    case R.id.cancle_order_tv:
                        String order_sn1 =item.getOrder_sn();
                        // Cancels without a refund. The server's answer arrives as a
                        // "cancle_stu_order" or "cancle_stu_order_fail" broadcast.
                        boolean hasRefund = false;
                        DataService.getService().cancleOrder(appLike.getToken(),order_sn1,hasRefund);
                        break;
                    case R.id.delete_order_tv:
                        // The position is kept in a field because deleteOrder reads it from there
                        // rather than taking a parameter.
                        clickPosition = position;
                        deleteOrder();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    //注册广播，接收订单数据及支付结果
    private void initBroadCast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("get_my_order")){
                    String myOrderData = intent.getStringExtra("myOrderData");
                    parseData(myOrderData);
                }else if (action.equals("get_my_order_fail")){
                    // Undoes the increment made by the scroll listener, so the next scroll asks
                    // for the same page again. For example, pageStart is 3 after requesting page
                    // 2, and a failure puts it back to 2. 1 is the floor.
                    if (MyOrderFragment.this.pageStart != 1){
                        pageStart --;
                    }
                    if (refreshLayout.isRefreshing()){
                        refreshLayout.setRefreshing(false);
                    }
                    // When a full reload (page 0) fails, the list is replaced by the error layout,
                    // whose click retries getData(0). When a later page fails, the rows stay and
                    // only a toast is shown.
                    if (mCurPage == 0){
                        mSlLayout.showError();
                    }else {
                        ToastUtil.showNetErrorShort(mContext);
                    }
                }else if ("delete_stu_order".equals(action)){
                    String deleteOrder = intent.getStringExtra("deleteOrder");
                    dealDeleteOrder(deleteOrder);
                }else if ("cancle_stu_order".equals(action)){
                    String cancleOrder = intent.getStringExtra("cancleOrder");
                    dealCancleOrder(cancleOrder);
                }else if ("cancle_stu_order_fail".equals(action) || "delete_stu_order_fail".equals(action)){
                    ToastUtil.showNetErrorShort(mContext);
                }else if ("pay succ".equals(action)) {
                    buySucc();
                } else if ("pay_fail".equals(action)) {
                    ToastUtil.showShort(mContext, R.string.pay_fail);
                }
            }
        };
        // Every action handled in onReceive must be added here, or its broadcast never reaches the
        // receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_my_order");
        filter.addAction("get_my_order_fail");
        filter.addAction("delete_stu_order");
        filter.addAction("delete_stu_order_fail");
        filter.addAction("cancle_stu_order");
        filter.addAction("cancle_stu_order_fail");
        filter.addAction("pay succ");
        filter.addAction("pay_fail");
        // Only senders holding the "com.briretix.P_tt" permission can reach this receiver. It is
        // unregistered in onDestroyView, so the view fields it touches stay valid while it is
        // registered.
        mContext.registerReceiver(receiver,filter,"com.briretix.P_tt",null);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume empties the list and reloads it from page 0, and resets paging so the first
        // scroll-to-end asks for page 1.
        myOrderAdapter.clearData();
        getData(0);
        pageStart = 1;

    }


    //处理获取到的我的订单数据
    private void parseData(String myOrderData) {
        Gson gson = new Gson();
        MyOrderEntity myOrderEntity = gson.fromJson(myOrderData, MyOrderEntity.class);
        // The spinner is stopped whether the reply reports success or an error.
        if (refreshLayout.isRefreshing()){
            refreshLayout.setRefreshing(false);
        }
        // A code of 0 is treated as success. Any other code only shows the network-error toast and
        // leaves the list as it was.
        if (myOrderEntity.getCode() == 0){
            list = myOrderEntity.getObj().getList();
            // The empty-state message appears only when the new page is empty and the adapter
            // holds no rows as well. An empty later page leaves the rows already shown.
            if (list.size() == 0 && myOrderAdapter.dataList.size() == 0){
                myOrderAdapter.notifyDataSetChanged();
                mSlLayout.showEmpty(mContext.getResources().getString(R.string.no_order_info));
            }else {
                mSlLayout.showContent();
                myOrderAdapter.setData(list);
            }
        }else {
            ToastUtil.showNetErrorShort(mContext);
        }
    }

    /**
     * Reads "code" from the delete reply. On 0 it empties the list and reloads page 0 without
     * resetting pageStart. If the JSON cannot be parsed, the error is only logged and no toast is
     * shown.
     */
    private void dealDeleteOrder(String deleteOrder) {
        try {
            JSONObject jb = new JSONObject(deleteOrder);
            int code = jb.getInt("code");
            if (code == 0){
                myOrderAdapter.clearData();
                getData(0);
                ToastUtil.showShort(mContext,R.string.delete_order_success);
            }else {
                ToastUtil.showShort(mContext,R.string.delete_order_fail);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as delete, but it also turns the spinner on, and parseData turns it off when the
     * reloaded page arrives.
     */
    private void dealCancleOrder(String cancleOrder) {
        try {
            JSONObject jb = new JSONObject(cancleOrder);
            int code = jb.getInt("code");
            if (code == 0){
                ToastUtil.showShort(mContext,R.string.cancle_order_success);
                refreshLayout.setRefreshing(true);
                myOrderAdapter.clearData();
                getData(0);
            }else {
                ToastUtil.showShort(mContext,R.string.cancle_order_fail);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //点击删除订单
    private void deleteOrder(){
        // clickPosition was set by the click handler, which checked it against this same adapter
        // data.
        String order_sn = myOrderAdapter.getData().get(clickPosition).getOrder_sn();
        boolean hasRefund = false;//是否退款
        DataService.getService().deleteOrder(appLike.getToken(),order_sn,hasRefund);
    }

    //点击立即支付
    private void payOrder(String order_sn,double order_amount) {
        List<String> pays = appLike.getPayProvider();
        // Example: 1999 cents becomes 19.99. The value is formatted to two decimals and parsed
        // back, so the pop-up gets at most two decimal places.
        double amount = order_amount/100; // order_amount 的单位是分
        // String.format uses Locale.US, so the decimal separator is always a point and
        // Double.parseDouble can read the result.
        String format = String.format(Locale.US, "%.2f", amount);
        double pri = Double.parseDouble(format);
        // The pop-up is anchored to the fragment's root view. The "pay succ" and "pay_fail"
        // broadcasts are handled by the receiver above.
        new PayPopWindowNew().showPopWindow(view, mContext, pays, pri, order_sn,false);
    }

    private void buySucc() {
        final alertDialog ad = new alertDialog(mContext, R.string.dialog_default_title, R.string.buy_succ_less, R.string.ok);
        ad.show();
    }

    /**
     * The parameter hides the pageStart field. It is stored in mCurPage, and 10 orders are
     * requested per page. The reply arrives later as a "get_my_order" or "get_my_order_fail"
     * broadcast.
     */
    private void getData(int pageStart){
        mCurPage = pageStart;
       DataService.getService().getMyOrder(appLike.getToken(),pageStart,10);
    }
    @Override
    public void onDestroyView() {
        if (receiver != null) {
            this.mContext.unregisterReceiver(receiver);
        }
        super.onDestroyView();
    }

    //页面刷新时禁止滚动
    private void forbiddenScroll(){
        // Each refresh installs a new listener. It stays in place after the refresh ends, but it
        // then returns false, so touches pass through to the list again.
        recycleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (refreshLayout.isRefreshing()){
                    return true;
                }else {
                    return false;
                }
            }
        });
    }

}
