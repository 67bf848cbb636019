/*
 * Lists the user's coupons under an enable tab and an expire tab, chosen with a segmented control.
 * A tab change asks DataService for tab 1 or 2 and records currentTab as 0 or 1. The reply arrives
 * as a "get_mycoupons" broadcast, is parsed into CouponsEntity objects and is handed to the
 * CouponAdapter together with currentTab. Tapping a coupon broadcasts NAVIGATE_SHOP with shop
 * parameters and closes the activity; the receiver lives from onCreateView to onDestroyView.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.adapter.CouponAdapter;
import com.briretix.student.lib.model.CouponsEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.CouponRuleDialog;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponFragment extends BaseFragment implements CouponAdapter.Listener {

    /**
     * Action broadcast when a coupon is tapped. Its "params" extra holds a JSON string or is
     * empty.
     */
    public static final String NAVIGATE_SHOP = "navigate_to_shop";
    RecyclerView recyclerView;
    ViewGroup ll_empty;

    BroadcastReceiver receiver;
    Context mContext;
    Logger logger = Logger.getLogger(CouponFragment.class);

    /**
     * Index passed to the adapter: 0 for the enable tab and 1 for expire, while the request uses 1
     * and 2 for the same tabs.
     */
    int currentTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon, container, false);
        mContext = getActivity();
        initView(view);
        initBroadCast();
        // The enable tab is loaded on creation, matching the starting currentTab of 0.
        requestData(1);
        return view;
    }

    void initView(View view){
        SegmentedGroup segmentedGroup=(SegmentedGroup) view.findViewById(R.id.segmented);
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.radio_button_enable:
                        requestData(1);
                        currentTab = 0;
                        break;
                    case R.id.radio_button_expire:
                        requestData(2);
                        currentTab = 1;
                        break;
                }
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);


        recyclerView.setAdapter(new CouponAdapter(mContext,this));

        ll_empty = (ViewGroup) view.findViewById(R.id.ll_empty);
        // Kept hidden until the first reply, so the empty message is not shown while loading.
        ll_empty.setVisibility(View.INVISIBLE);
    }

    private void initBroadCast(){
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                String action = intent.getAction();
                if ("get_mycoupons".equals(action)) {
                    String jStr = intent.getStringExtra("get_mycoupons");
                    responseData(jStr);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("get_mycoupons");
        // Only senders holding this permission reach the receiver.
        mContext.registerReceiver(receiver, intentFilter, "com.briretix.P_tt", null);
    }

    void requestData(int tab){
        DataService.getService().getMyCoupons(AppLike.getAppLike().getToken(), tab);
    }

    /**
     * The empty view is shown first and hidden only when a successful reply has at least one
     * coupon, so a failed code, a JSON error or an empty list all leave it visible. A missing code
     * reads as -1 and counts as a failure.
     */
    void responseData(String jStr){
        ll_empty.setVisibility(View.VISIBLE);
        try {
            JSONObject jo = new JSONObject(jStr);
            if(jo.optInt("code",-1) == 0){
                List<CouponsEntity> list = new ArrayList<>();
                JSONArray array = jo.getJSONArray("obj");
                for(int i=0;i<array.length();i++){
                    JSONObject obj = (JSONObject) array.get(i);
                    CouponsEntity entity = new Gson().fromJson(obj.toString(), CouponsEntity.class);
                    list.add(entity);
                }
                setData(list);
                if(list.size()>0)
                    ll_empty.setVisibility(View.INVISIBLE);
            }else {
                ToastUtil.showShort(mContext,getString(R.string.dialog_content_network_err));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    void setData(List<CouponsEntity> list){
        CouponAdapter adapter = (CouponAdapter) recyclerView.getAdapter();
        // The adapter receives currentTab as it stands when the reply is handled.
        adapter.setData(list, currentTab);
    }

    @Override
    public void onDestroyView() {

        // Registered in onCreateView, so the receiver is removed here rather than in onPause.
        if(receiver != null)
            mContext.unregisterReceiver(receiver);

        super.onDestroyView();
    }

    @Override
    public void couponAdapterItemClicked(CouponsEntity entity) {
        // Params stay empty unless the coupon applies to product type 1, in which case they are a
        // JSON object with couponProType and couponId. A failing put is logged, and the object is
        // sent as far as it was filled.
        String params = "";
        if(entity.getApplyProductType() == 1) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("couponProType", entity.getApplyProductType());
                jo.put("couponId", entity.getCouponId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params = jo.toString();
        }
        mContext.sendBroadcast(new Intent(NAVIGATE_SHOP).putExtra("params",params));
        getActivity().finish();
    }

    /**
     * Sets the dialog width to the screen width minus the pixel value Res.dp2px gives for 56. For
     * example, a 1080-pixel screen with 168 pixels from the conversion gives a 912-pixel-wide
     * dialog; the height keeps its default.
     */
    public void showRuleDialog(){
        CouponRuleDialog couponRuleDialog = new CouponRuleDialog(mContext);
        couponRuleDialog.show();

        Display d = couponRuleDialog.getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = couponRuleDialog.getWindow().getAttributes();
        lp.width = d.getWidth() - Res.dp2px(mContext, 56.f);
        couponRuleDialog.getWindow().setAttributes(lp);
    }
}
