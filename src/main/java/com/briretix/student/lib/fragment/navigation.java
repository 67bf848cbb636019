/*
 * Runs the student app's bottom navigation: a shop button, a user button and an add button whose
 * popup menu leads to lesson, homework, tutor and live-class pages, each a child fragment placed
 * in R.id.fl_main. Pages are created on first use and added once. After that they are switched by
 * unCheckAll hiding every shown page, then the chosen page being shown. Four Boolean flags plus
 * the checked state of the two buttons record which page is visible. A broadcast receiver
 * registered in onCreate sets badges, stores a pending route for onResume, or switches to the user
 * or shop page.
 */
package com.briretix.student.lib.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.ConsultingPhoneActivity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.Custom;
import com.briretix.student.lib.util.PopupMenuUtil;
import com.briretix.student.lib.view.NavigButton;
import com.briretix.util.BriretixProp;

public class navigation extends BaseFragment implements View.OnClickListener {

    public final static String TAG_SHOP = "tag_shop";

    public final static String TAG_TUTOR = "tag_tutor";

    public final static String TAG_ZY = "tag_zy";
    public final static String TAG_LESS = "tag_less";
    public final static String TAG_USER = "tag_user";

    public final static String ACTION_SHOW_NEWS_LESS = "action show news less";
    public final static String ACTION_SHOW_NEWS_LIVECLASS = "action show news liveclass";

    public final static String ACTION_SHOW_NEWS_TUTOR = "action show news tutor";

    public final static String ACTION_SHOW_NEWS_ZY = "action show news ZY";
    public final static String ACTION_SHOW_NEWS_ZYJ = "action show news zyj";

    public final static String ACTION_SHOW_SCORE = "action show score";
    public final static String ACTION_SHOW_NEWS_USER = "action show news user"; //用户HOME图标

    public final static String ACTION_ROUTE_LESS = "action route less";
    public final static String ACTION_ROUTE_SHOP = "action route shop";

    /**
     * Pending page to open on the next onResume; it is set by the receiver and reset to empty
     * after every onResume, so a stored route is acted on once.
     */
    public static String route = "";

    View view;

    NavigButton nb_shop, nb_user, imageAdd;

    /**
     * Each page stays null until first opened; the check methods then create and add it, and later
     * only hide or show it.
     */
    Fragment f_less, f_tutor, f_shop, f_user, f_zy, f_nowClassroom;

    /**
     * Record which popup-menu page is shown, since those pages have no button of their own;
     * unCheckAll reads them to know what to hide, then sets at most one true. Shop and user pages
     * use their buttons' checked state instead.
     */
    private Boolean lessChecked = false;
    private Boolean toturChecked = false;
    private Boolean homeworkChecked = false; // 作业
    private Boolean nowClassroomChecked = false;

    public View consumerPhoneView;//显示全平台客服电话

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SHOW_NEWS_LESS);
        filter.addAction(ACTION_SHOW_NEWS_TUTOR);
        filter.addAction(ACTION_SHOW_NEWS_USER);
        filter.addAction(ACTION_SHOW_NEWS_ZY);
        filter.addAction(ACTION_ROUTE_LESS);
        filter.addAction(ACTION_SHOW_NEWS_LIVECLASS);
        filter.addAction("navigate_to_user_fragment");
        filter.addAction("navigate_to_shop");
        // Only broadcasts from holders of the com.briretix.P_tt permission are delivered; the two
        // navigate_* actions have no constants and must match the senders' strings exactly.
        getActivity().registerReceiver(recv, filter, "com.briretix.P_tt", null);
    }

    @Override
    public void onDestroyView() {
        if (recv != null) {
            getActivity().unregisterReceiver(recv);
        }
        super.onDestroyView();
    }

    /**
     * 处理角标提示、路由和页面跳转的广播
     */
    BroadcastReceiver recv = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Lesson, tutor, homework and live-class badges all land on the single add button,
            // which is where those pages are reached.
            if (ACTION_SHOW_NEWS_LESS.equals(action)) {
                imageAdd.showNews(true);
            } else if (ACTION_SHOW_NEWS_TUTOR.equals(action)) {
                imageAdd.showNews(true);
            } else if (ACTION_SHOW_NEWS_USER.equals(action)) {
                nb_user.showNews(true);
            } else if (ACTION_SHOW_NEWS_ZY.equals(action)) {
                imageAdd.showNews(true);
            } else if (ACTION_SHOW_NEWS_LIVECLASS.equals(action)) {
                imageAdd.showNews(true);
            } else if (ACTION_ROUTE_LESS.equals(action)) {
                // Routing to lessons is deferred: only the route is stored here, and onResume
                // performs the switch.
                route = ACTION_ROUTE_LESS;
            } else if ("navigate_to_user_fragment".equals(action)) {
                checkUser();
            } else if ("navigate_to_shop".equals(action)) {
                // Null or empty params are passed to the shop unchanged.
                String params = intent.getStringExtra("params");
                checkShopWithGotoMarketProducts(params);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_navigation_popwindow, container, false);

        nb_shop = view.findViewById(R.id.nb_shop_pop);
        imageAdd = view.findViewById(R.id.image_add);
        nb_user = view.findViewById(R.id.nb_user_pop);
        nb_shop.setOnClickListener(this);
        nb_user.setOnClickListener(this);
        imageAdd.setOnClickListener(this);

        if (BriretixProp.getOem().equals("yangguan")) {
            nb_shop.setText(getResources().getString(R.string.syn_class));
            imageAdd.setText(getResources().getString(R.string.cloud_class));
        }

        // The add badge is set if any of its four page flags is stored as true in appLike.
        if (appLike.getShowNews(ACTION_SHOW_NEWS_LESS) || appLike.getShowNews(ACTION_SHOW_NEWS_TUTOR) || appLike.getShowNews(ACTION_SHOW_NEWS_ZY) || appLike.getShowNews(ACTION_SHOW_NEWS_LIVECLASS))
            imageAdd.showNews(true);

        nb_user.showNews(appLike.getShowNews(ACTION_SHOW_NEWS_USER));

        Fragment finalCurrentFragment;

        // Picks the first page by priority: shop if the mall is on, else lessons unless disabled,
        // else tutor Q&A unless disabled, else the user page. For example, mall off, lessons
        // disabled and Q&A on gives the tutor page with toturChecked true. The chosen page is
        // marked checked so that unCheckAll hides it on the first switch.
        if (appLike.isEnableMall()) {
            f_shop = Custom.getCustomShop();
            finalCurrentFragment = f_shop;
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_shop, TAG_SHOP).commit();
            nb_shop.setChecked(true);
        } else if (!appLike.isDisableWk()) {
            f_less = Custom.getCustomLess();
            finalCurrentFragment = f_less;
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_less, TAG_LESS).commit();
            lessChecked = true;

        } else if (!appLike.isDisableQa()) {
            f_tutor = new tutorFragment();
            finalCurrentFragment = f_tutor;
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_tutor, TAG_TUTOR).commit();
            toturChecked = true;

        } else {
            f_user = new userFragment();
            finalCurrentFragment = f_user;
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_user, TAG_USER).commit();
            nb_user.setChecked(true);
        }

        //根据设置显示学生端全平台客服电话
        if (appLike.getUser() != null) {
            String phone = appLike.getUser().getMyServicePhone();
            if (!TextUtils.isEmpty(phone)) {
                showConsumerPhoneView(finalCurrentFragment, phone);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("route:" + route);
        // Compares by reference, which matches when route holds the same constant the receiver
        // assigns.
        if (route == ACTION_ROUTE_LESS) {
            checkLess();
        } else if (route == ACTION_ROUTE_SHOP) {
            checkShop("");
        }
        route = "";
    }

    /**
     * Hides each page currently marked shown, each in its own commitAllowingStateLoss transaction,
     * then marks only the page for activeId as shown. The hides must run before the flags are
     * reset, because the flags are what identify the visible page. For example, activeId
     * R.id.nb_shop_pop leaves all four flags false, checks nb_shop and unchecks the add button.
     */
    private void unCheckAll(int activeId) {
        if (nb_shop.getChecked()) {
            getFragmentManager().beginTransaction().hide(f_shop).commitAllowingStateLoss();
        }
        if (nb_user.getChecked()) {
            // Uses commitAllowingStateLoss, like the other hides, so hiding the user page does
            // not throw after the activity has saved state.
            getFragmentManager().beginTransaction().hide(f_user).commitAllowingStateLoss();
        }
        if (lessChecked) {
            getFragmentManager().beginTransaction().hide(f_less).commitAllowingStateLoss();
        }
        if (homeworkChecked) {
            getFragmentManager().beginTransaction().hide(f_zy).commitAllowingStateLoss();
        }
        if (toturChecked) {
            getFragmentManager().beginTransaction().hide(f_tutor).commitAllowingStateLoss();
        }
        if (nowClassroomChecked) {
            getFragmentManager().beginTransaction().hide(f_nowClassroom).commitAllowingStateLoss();
        }

        setCheckedSign("lessChecked", activeId == R.id.nb_less_menu);
        setCheckedSign("homeworkChecked", activeId == R.id.nb_homework_menu);
        setCheckedSign("tutorChecked", activeId == R.id.nb_tutor_menu);
        setCheckedSign("nowClassroomChecked", activeId == R.id.nb_nowclass_mune);

        nb_shop.setChecked(activeId == R.id.nb_shop_pop);
        nb_user.setChecked(activeId == R.id.nb_user_pop);
        // The add button looks selected whenever any of its popup pages is shown.
        imageAdd.setChecked(lessChecked || homeworkChecked || toturChecked || nowClassroomChecked);
    }

    //用于标记fragment是否正在展示，隐藏和显示都是由同一个点击控制
    //所以fragment会维护一个数据用于存放，true或者false
    public void setCheckedSign(String string, Boolean fragmentSign) {
        // Keys are matched exactly; "tutorChecked" sets the toturChecked field, and an unknown key
        // changes nothing.
        if (string.equals("lessChecked")) {
            lessChecked = fragmentSign;
        } else if (string.equals("homeworkChecked")) {
            homeworkChecked = fragmentSign;
        } else if (string.equals("tutorChecked")) {
            toturChecked = fragmentSign;
        } else if (string.equals("nowClassroomChecked")) {
            nowClassroomChecked = fragmentSign;
        }
    }

    public void checkLess() {
        // Clears the stored lesson badge and broadcasts "refresh less" before the switch; the add
        // badge is then recomputed from the remaining flags.
        appLike.setShowNews(ACTION_SHOW_NEWS_LESS, false);
        appLike.sendBroadcast(new Intent("refresh less"));
        imageAdd.showNews(imageAddShow());
        unCheckAll(R.id.nb_less_menu);
        // Add and show are separate transactions committed in order, so a page opened for the
        // first time is added and then shown.
        if (f_less == null) {
            f_less = Custom.getCustomLess();
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_less, TAG_LESS).commit();
        }
        getFragmentManager().beginTransaction().show(f_less).commit();
    }

    public void checkShop(String productId) {
        // Does nothing when the shop is already shown, and productId is not used in that case.
        if (nb_shop.getChecked())
            return;
        unCheckAll(R.id.nb_shop_pop);
        if (f_shop == null) {
            f_shop = Custom.getCustomShop();
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_shop, TAG_SHOP).commit();
        }
        getFragmentManager().beginTransaction().show(f_shop).commitAllowingStateLoss();
        // A non-empty productId opens that product's detail; the cast throws ClassCastException if
        // the shop page is not a ShopFragmentNew.
        if (!TextUtils.isEmpty(productId)) {
            ((ShopFragmentNew) f_shop).loadProductDetail(productId);
        }
    }

    public void checkShopWithGotoMarketProducts(String params) {
        // The page switch is skipped when the shop is already shown, but goToMarketProducts runs
        // in both cases, so params are always applied.
        if (!nb_shop.getChecked()) {
            unCheckAll(R.id.nb_shop_pop);
            if (f_shop == null) {
                f_shop = Custom.getCustomShop();
                getFragmentManager().beginTransaction().add(R.id.fl_main, f_shop, TAG_SHOP).commitAllowingStateLoss();
            }
            getFragmentManager().beginTransaction().show(f_shop).commitAllowingStateLoss();
        }
        ((ShopFragmentNew) f_shop).goToMarketProducts(params);
    }

    public void checkHomework() {
        appLike.setShowNews(ACTION_SHOW_NEWS_ZY, false);
        // Stores the time homework was last opened under a per-login key, e.g. login s1001 gives
        // key "zyStamps1001".
        appLike.getShared().edit().putLong("zyStamp" + appLike.getLoginName(), System.currentTimeMillis()).apply();
        imageAdd.showNews(imageAddShow());
        unCheckAll(R.id.nb_homework_menu);
        if (f_zy == null) {
            f_zy = Custom.getCustomZy();
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_zy, TAG_ZY).commit();
        }
        getFragmentManager().beginTransaction().show(f_zy).commit();
    }

    public void checkTutor() {
        appLike.setShowNews(ACTION_SHOW_NEWS_TUTOR, false);
        unCheckAll(R.id.nb_tutor_menu);
        imageAdd.showNews(imageAddShow());
        if (f_tutor == null) {
            f_tutor = new tutorFragment();
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_tutor, TAG_TUTOR).commit();
        }
        getFragmentManager().beginTransaction().show(f_tutor).commit();
    }

    public void checkNowClassroom() {
        appLike.setShowNews(ACTION_SHOW_NEWS_LIVECLASS, false);
        imageAdd.showNews(imageAddShow());
        unCheckAll(R.id.nb_nowclass_mune);
        if (f_nowClassroom == null) {
            f_nowClassroom = new LiveAndRecordFragment();
            // Added without a tag, unlike the other pages, so this page cannot be found with
            // findFragmentByTag.
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_nowClassroom).commit();
        }
        getFragmentManager().beginTransaction().show(f_nowClassroom).commit();
    }

    public void checkUser() {
        // The user badge on the button is cleared even when the page is already shown; the stored
        // flag is cleared only when the page is actually switched to.
        nb_user.showNews(false);
        if (nb_user.getChecked())
            return;
        unCheckAll(R.id.nb_user_pop);
        appLike.setShowNews(ACTION_SHOW_NEWS_USER, false);
        if (f_user == null) {
            f_user = new userFragment();
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_user, TAG_USER).commitAllowingStateLoss();
        }
        getFragmentManager().beginTransaction().show(f_user).commitAllowingStateLoss();
        // Every switch to the user page requests fresh user info.
        requestData();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 显示全平台客服电话
     */
    void showConsumerPhoneView(final Fragment fragment, final String phone) {
        // commit() applies a transaction later, so the page's view may not exist yet; this thread
        // waits 300 ms and then does the view work on the UI thread. If the activity is gone by
        // then, it returns without doing anything.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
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
                        // getView() is null until the page's view is created, which fails this
                        // check and skips the hotline; otherwise the hotline is added as the last
                        // child of the page's root.
                        if (fragment.getView() instanceof ViewGroup) {
                            ViewGroup vgRoot = (ViewGroup) fragment.getView();
                            consumerPhoneView = LayoutInflater.from(getActivity()).inflate(R.layout.view_consumer_hotline, vgRoot, false);
                            // Tapping the hotline opens ConsultingPhoneActivity with the number in
                            // the "phone_number" extra.
                            consumerPhoneView.setOnClickListener(view1 -> {
                                Intent intent = new Intent(getActivity(), ConsultingPhoneActivity.class);
                                intent.putExtra("phone_number", phone);
                                getActivity().startActivity(intent);
                            });
                            vgRoot.addView(consumerPhoneView);
                        }
                    }
                });
            }
        }.start();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_add) {
            // The add button does not switch pages itself; it opens the popup menu anchored to
            // itself and passes this fragment to it.
            PopupMenuUtil.getInstance().show(getActivity(), imageAdd, this);
        } else if (id == R.id.nb_shop_pop) {
            checkShop("");
        } else if (id == R.id.nb_user_pop) {
            checkUser();
        }
    }

    public boolean imageAddShow() {
        // Recomputes the add badge from the homework, tutor and lesson flags stored in appLike.
        return appLike.getShowNews(ACTION_SHOW_NEWS_ZY) || appLike.getShowNews(ACTION_SHOW_NEWS_TUTOR) || appLike.getShowNews(ACTION_SHOW_NEWS_LESS);
    }

    public void requestData() {
        // Sends the session token, the numeric user id and the fixed role "student" to
        // DataService; this method reads no result.
        String cookie = AppLike.getAppLike().getToken();
        int userName = appLike.getBriretixUserId();
        String rawRole = "student";
        DataService.getService().getUserInfo(cookie, userName, rawRole);
    }
}
