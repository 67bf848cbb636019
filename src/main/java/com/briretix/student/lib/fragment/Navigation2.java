/*
 * Hosts a bottom bar with three buttons: shop, study center and user. Choosing a button hides the
 * visible child in fl_main and shows or adds the chosen one, looking it up again by tag so an
 * existing instance is reused. Feature flags on appLike decide which tab starts selected and which
 * buttons are hidden. A receiver registered in onCreate lets other screens switch tabs, open the
 * shop with given parameters, or set the user badge. The static route field holds a requested tab
 * switch until onResume consumes it. A customer-service phone overlay is added to the visible tab
 * when the user has a service number.
 */
package com.briretix.student.lib.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.ConsultingPhoneActivity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.Custom;
import com.briretix.student.lib.view.NavigButton;
import com.briretix.util.BriretixProp;

public class Navigation2 extends BaseFragment implements View.OnClickListener {

    View view;
    /**
     * Static, so the value outlives this instance. The receiver sets it, and onResume reads it and
     * clears it.
     */
    public static String route = "";

    /**
     * These tags are used with findFragmentByTag, so a child already in the fragment manager is
     * shown again instead of being added a second time.
     */
    public final static String TAG_SHOP = "tag_shop";
    public final static String TAG_STUDYCENTER = "tag_studycenter";
    public final static String TAG_USER = "tag_user";

    /**
     * The checked state of these buttons records which child is visible, and unCheckAll depends on
     * that to know what to hide.
     */
    NavigButton nb_shop;
    NavigButton imageAdd;
    NavigButton nb_user;


    /**
     * Each field stays null until its tab has been opened or found by tag.
     */
    Fragment f_shop;
    Fragment f_user;
    Fragment f_studycenter;

    /**
     * Holds the most recently inflated hotline overlay. Each call to showConsumerPhoneView
     * replaces it.
     */
    public View consumerPhoneView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action show news less");
        filter.addAction("action show news tutor");
        filter.addAction("action show news user");
        filter.addAction("action show news ZY");
        filter.addAction("action route less");
        filter.addAction("action show news liveclass");
        filter.addAction("navigate_to_user_fragment");
        filter.addAction("navigate_to_shop");
        filter.addAction("action_show_news_msg");

        // Only senders holding the "com.briretix.P_tt" permission can reach recv. onDestroyView
        // unregisters it.
        getActivity().registerReceiver(recv, filter, "com.briretix.P_tt", null);
    }

    @Override
    public void onDestroyView() {
        if (recv != null) {
            this.getActivity().unregisterReceiver(recv);
        }
        super.onDestroyView();
    }

    BroadcastReceiver recv = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action route less".equals(action)) {
                // The route is recorded rather than acted on, and the study-center switch happens
                // at the next onResume.
                route = "action route less";
            }else if ("navigate_to_user_fragment".equals(action)){
                checkUser();
            }else if ("navigate_to_shop".equals(action)){
                String params = intent.getStringExtra("params");
                // The "params" extra is passed unchanged to the shop for its market-products page.
                checkShopWithGotoMarketProducts(params);
            }else if ("action_show_news_msg".equals(action)) {
                nb_user.showNews(true);
            }

        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_navigation_popwindow, container, false);

        nb_shop = (NavigButton) view.findViewById(R.id.nb_shop_pop);
        imageAdd = (NavigButton) view.findViewById(R.id.image_add);
        nb_user = (NavigButton) view.findViewById(R.id.nb_user_pop);

        nb_shop.setOnClickListener(this);
        nb_user.setOnClickListener(this);
        imageAdd.setOnClickListener(this);

        // For this one OEM value, the shop and study-center buttons get different labels.
        if(BriretixProp.getOem().equals("yangguan")){
            nb_shop.setText(getResources().getString(R.string.syn_class));
            imageAdd.setText(getResources().getString(R.string.cloud_class));
        }

        if(appLike.getShowNews("action show news less") || appLike.getShowNews("action show news tutor") || appLike.getShowNews("action show news ZY")   ||  appLike.getShowNews("action show news liveclass")){
            imageAdd.showNews(false);
        }

        nb_user.showNews(appLike.getShowNews("action show news user"));


        Fragment currentFragment;
        // The starting tab is study center if any of wk, qa or liveclass is enabled or ZY is
        // shown. Otherwise it is shop if the mall is enabled. Otherwise it is user, and the other
        // two buttons are hidden.
        if (!appLike.isDisableWk() || !appLike.isDisableQa() || !appLike.isDisableLiveclass() || appLike.getShowZY()) {
            f_studycenter = getFragmentManager().findFragmentByTag(TAG_STUDYCENTER);
            if (f_studycenter == null) {
                f_studycenter = new StudyCenterFragment();
                getFragmentManager().beginTransaction().add(R.id.fl_main, f_studycenter, TAG_STUDYCENTER).commit();
            } else {
                getFragmentManager().beginTransaction().show(f_studycenter).commit();
            }
            currentFragment = f_studycenter;
            imageAdd.setChecked(true);
            if (!appLike.isEnableMall()){
                nb_shop.setVisibility(View.GONE);
            }
        } else if (appLike.isEnableMall()) {
            f_shop = getFragmentManager().findFragmentByTag(TAG_SHOP);

            if (f_shop == null) {
                if (BriretixProp.getOem().equals("yangguan")){
                    f_shop = new SynClassFragment();
                }else {
                    // When a non-OEM build starts on the shop tab, the study-center button is
                    // hidden.
                    imageAdd.setVisibility(View.GONE);
                    f_shop = Custom.getCustomShop();
                }
                getFragmentManager().beginTransaction().add(R.id.fl_main, f_shop, TAG_SHOP).commit();
            } else {
                getFragmentManager().beginTransaction().show(f_shop).commit();
            }
            currentFragment = f_shop;
            nb_shop.setChecked(true);
        } else {
            nb_shop.setVisibility(View.GONE);
            imageAdd.setVisibility(View.GONE);
            f_user = getFragmentManager().findFragmentByTag(TAG_USER);
            if (f_user == null) {
                f_user = new userFragment();
                getFragmentManager().beginTransaction().add(R.id.fl_main, f_user, TAG_USER).commit();
            } else {
                getFragmentManager().beginTransaction().show(f_user).commit();
            }
            currentFragment = f_user;
            nb_user.setChecked(true);
        }

        // The hotline overlay is added to the starting tab only if the user has a service phone
        // number.
        if (appLike.getUser() != null){
            if (!TextUtils.isEmpty(appLike.getUser().getMyServicePhone())){
                showConsumerPhoneView(currentFragment, appLike.getUser().getMyServicePhone());
            }
        }

        return view;
    }



    @Override
    public void onResume() {
        super.onResume();
        System.out.println("route:" + route);
        // A pending route is consumed once and then cleared, so later resumes do not switch tabs
        // again.
        if (route == "action route less"){
            checkStudyCenter();
        }else if (route == "action route shop"){
            checkShop();
        }
        route = "";
    }

    /**
     * Hides the child of every checked button, then sets the check states so only the button
     * matching id is checked. For example, id == R.id.image_add leaves only imageAdd checked.
     * Callers run it before showing the new child, and it relies on the field for each checked
     * button being non-null.
     */
    private void unCheckAll(int id) {
        if (nb_shop.getChecked()) {
            getFragmentManager().beginTransaction().hide(f_shop).commitAllowingStateLoss();
        }

        if (nb_user.getChecked()) {
            getFragmentManager().beginTransaction().hide(f_user).commitAllowingStateLoss();
        }
        if (imageAdd.getChecked()) {
            getFragmentManager().beginTransaction().hide(f_studycenter).commitAllowingStateLoss();
        }


        nb_shop.setChecked((id == R.id.nb_shop_pop));
        nb_user.setChecked((id == R.id.nb_user_pop));
        imageAdd.setChecked((id == R.id.image_add));
        
    }

    /**
     * The badge is cleared even when study center is already selected, and in that case nothing
     * else happens.
     */
    public void checkStudyCenter() {
        imageAdd.showNews(false);
        if (imageAdd.getChecked()) {
            return;
        }
        unCheckAll(R.id.image_add);

        f_studycenter = getFragmentManager().findFragmentByTag(TAG_STUDYCENTER);
        if (f_studycenter == null) {
            f_studycenter = new StudyCenterFragment();
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_studycenter, TAG_STUDYCENTER).commit();
        }

        // The show is committed in its own transaction, after any add.
        getFragmentManager().beginTransaction().show(f_studycenter).commit();
    }

    public void checkShop() {
        if (nb_shop.getChecked()) {
            return;
        }

        unCheckAll(R.id.nb_shop_pop);

        f_shop = getFragmentManager().findFragmentByTag(TAG_SHOP);
        if (f_shop == null) {
            if (BriretixProp.getOem().equals("yangguan")){
                f_shop = new SynClassFragment();
            }else {
                f_shop = Custom.getCustomShop();
            }
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_shop, TAG_SHOP).commitAllowingStateLoss();
        }
        getFragmentManager().beginTransaction().show(f_shop).commitAllowingStateLoss();
        // isFirst limits the overlay to the first time the shop is opened through one of the three
        // shop methods.
        if (isFirst){
            if (appLike.getUser() != null){
                if (!TextUtils.isEmpty(appLike.getUser().getMyServicePhone())){
                    showConsumerPhoneView(f_shop, appLike.getUser().getMyServicePhone());
                }
            }
            isFirst = false;
        }

    }


    /**
     * Opens the shop like checkShop() and then asks it to load one product. If the shop tab is
     * already selected, it returns before the product is loaded.
     */
    public void checkShop(final String productId) {
        if (nb_shop.getChecked()) {
            return;
        }

        unCheckAll(R.id.nb_shop_pop);

        f_shop = getFragmentManager().findFragmentByTag(TAG_SHOP);
        if (f_shop == null) {
            if (BriretixProp.getOem().equals("yangguan")) {
                f_shop = new SynClassFragment();
            } else {
                f_shop = Custom.getCustomShop();
            }
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_shop, TAG_SHOP).commitAllowingStateLoss();
        }
        getFragmentManager().beginTransaction().show(f_shop).commitAllowingStateLoss();
        if (isFirst) {
            if (appLike.getUser() != null) {
                if (!TextUtils.isEmpty(appLike.getUser().getMyServicePhone())) {
                    showConsumerPhoneView(f_shop, appLike.getUser().getMyServicePhone());
                }
            }
            isFirst = false;
        }
        // If the shop's webView already exists, the product is loaded directly. Otherwise a
        // "product_id" broadcast carrying the id is sent after 3000 ms.
        if (((ShopFragmentNew) f_shop).webView != null) {
            ((ShopFragmentNew) f_shop).loadProductDetail(productId);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("product_id");
                    intent.putExtra("data", productId);
                    mContext.sendBroadcast(intent);
                }
            }, 3000);
        }
    }


    /**
     * Shared by the three shop methods, so the hotline overlay is added at most once for the shop.
     */
    private boolean isFirst = true;

    /**
     * Unlike checkShop(productId), this switches tabs only when shop is not selected, but it
     * always forwards params. It calls goToMarketProducts directly, or, if the webView is not
     * ready, sends a "go_to_market" broadcast after 3000 ms.
     */
    public void checkShopWithGotoMarketProducts(final String params) {
        if (!nb_shop.getChecked()) {
            unCheckAll(R.id.nb_shop_pop);

            f_shop = getFragmentManager().findFragmentByTag(TAG_SHOP);
            if (f_shop == null) {
                if (BriretixProp.getOem().equals("yangguan")) {
                    f_shop = new SynClassFragment();
                } else {
                    f_shop = Custom.getCustomShop();
                }
                getFragmentManager().beginTransaction().add(R.id.fl_main, f_shop, TAG_SHOP).commitAllowingStateLoss();
            }
            getFragmentManager().beginTransaction().show(f_shop).commitAllowingStateLoss();
            if (isFirst) {
                if (appLike.getUser() != null) {
                    if (!TextUtils.isEmpty(appLike.getUser().getMyServicePhone())) {
                        showConsumerPhoneView(f_shop, appLike.getUser().getMyServicePhone());
                    }
                }
                isFirst = false;
            }
        }
        if (((ShopFragmentNew) f_shop).webView != null) {
            ((ShopFragmentNew) f_shop).goToMarketProducts(params);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("go_to_market");
                    intent.putExtra("data", params);
                    mContext.sendBroadcast(intent);
                }
            }, 3000);
        }

    }

    /**
     * Clears the user badge and its stored flag, switches to the user tab if needed, and then
     * calls requestData to fetch fresh user info.
     */
    public void checkUser() {
        nb_user.showNews(false);
        if (nb_user.getChecked()) {
            return;
        }

        unCheckAll(R.id.nb_user_pop);

        appLike.setShowNews("action show news user",false);
        f_user = getFragmentManager().findFragmentByTag(TAG_USER);
        if (f_user == null) {
            f_user = new userFragment();
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_user, TAG_USER).commitAllowingStateLoss();
        }
        getFragmentManager().beginTransaction().show(f_user).commitAllowingStateLoss();

        requestData();

    }

    /**
     * A background thread waits 300 ms and then, on the UI thread, inflates the hotline view and
     * adds it to the fragment's root view. Nothing is added if the activity is gone or the root is
     * not a ViewGroup. Each call adds another view, and clicking it opens ConsultingPhoneActivity
     * with the phone number.
     */
    void showConsumerPhoneView(Fragment finalCurrentFragment, String telPhone) {

        final String phone = telPhone;
        final Fragment currentFragment = finalCurrentFragment;
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    //稍作延迟后再添加视图
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentFragment.getView() instanceof ViewGroup) {
                            ViewGroup finalRootView = ((ViewGroup)currentFragment.getView());
                            consumerPhoneView = LayoutInflater.from(mContext).inflate(R.layout.view_consumer_hotline, finalRootView, false);
                            consumerPhoneView.setOnClickListener(v -> {
                                Intent argrmentsIntent = new Intent(Navigation2.this.getActivity(), ConsultingPhoneActivity.class);
                                argrmentsIntent.putExtra("phone_number", phone);
                                Navigation2.this.getActivity().startActivity(argrmentsIntent);
                            });
                            finalRootView.addView(consumerPhoneView);
                        }
                    }
                });
            }
        }.start();
    }


    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.image_add:
                checkStudyCenter();
                break;
            case R.id.nb_shop_pop:
                checkShop();
                break;
            case R.id.nb_user_pop:
                checkUser();
                break;

            default:
                break;
        }
    }

    /**
     * Returns true if any of the ZY, tutor or lesson news flags is set.
     */
    public boolean imageAddShow(){
        return appLike.getShowNews("action show news ZY") || appLike.getShowNews("action show news tutor") ||appLike.getShowNews("action show news less" );
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    /**
     * Requests user info for the current token and user id with the "student" role.
     */
    public void requestData(){

        DataService.getService().getUserInfo(AppLike.getAppLike().getToken(), appLike.getBriretixUserId(), "student");
    }

}
