/*
 * Bottom tab bar that keeps one content fragment per tab inside the container fl_main, adding each
 * fragment the first time its tab is picked and switching tabs by hiding the visible fragment and
 * showing the chosen one. onCreateView hides tabs turned off by appLike flags, makes the first
 * enabled tab the starting page, restores badge dots and registers a receiver. The receiver lights
 * badges or jumps to the user or shop tab. Which NavigButton is checked is the only record of
 * which fragment is visible, and unCheckAll depends on it. Badge flags are stored through appLike,
 * keyed by the ACTION_SHOW_NEWS_* strings.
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
import android.widget.RelativeLayout;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.ConsultingPhoneActivity;
import com.briretix.student.lib.util.Custom;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.view.NavigButton;

public class NavigationNormal extends BaseFragment implements View.OnClickListener {

    public final static String TAG_LESS = "tag_less";
    public final static String TAG_SHOP = "tag_shop";
    public final static String TAG_TUTOR = "tag_tutor";
    public final static String TAG_USER = "tag_user";
    /**
     * Each of these strings serves two roles: it is a broadcast action that the receiver below
     * listens for, and it is the key under which appLike stores whether that tab's badge dot is
     * on.
     */
    public static final String ACTION_SHOW_NEWS_LESS = "action show news less";
    public static final String ACTION_SHOW_NEWS_USER = "action show news user";
    public static final String ACTION_SHOW_NEWS_TUTOR = "action show news tutor";
    public static final String ACTION_SHOW_NEWS_ZY = "action show news ZY";
    public static final String ACTION_SHOW_NEWS_LIVECLASS = "action show news liveclass";

    /**
     * Registered with a null scheduler, so onReceive runs on the main thread and can touch the
     * buttons directly; the two navigate actions switch tabs instead of lighting a badge.
     */
    BroadcastReceiver recv = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_SHOW_NEWS_LESS.equals(action)) {
                nb_less.showNews(true);
            } else if (ACTION_SHOW_NEWS_TUTOR.equals(action)) {
                nb_tutor.showNews(true);
            } else if (ACTION_SHOW_NEWS_USER.equals(action)) {
                nb_user.showNews(true);
            } else if (ACTION_SHOW_NEWS_ZY.equals(action)) {
                nb_zy.showNews(true);
            } else if (ACTION_SHOW_NEWS_LIVECLASS.equals(action)) {
                nb_liveclass.showNews(true);
            } else if ("navigate_to_user_fragment".equals(action)) {
                checkUser();
            } else if ("navigate_to_shop".equals(action)) {
                // If the sender put no "params" extra, this is null and is passed on unchanged to
                // the shop fragment.
                String params = intent.getStringExtra("params");
                checkShopWithGotoMarketProducts(params);
            }
        }
    };
    View view;
    /**
     * At most one of these buttons is checked at a time, and the checked one marks the fragment
     * currently shown.
     */
    NavigButton nb_less, nb_tutor, nb_user, nb_shop, nb_zy, nb_liveclass;
    /**
     * Each stays null until its tab is first shown, then is kept so the tab's page and its state
     * survive switching away and back.
     */
    Fragment f_shop, f_less, f_tutor, f_user, f_zy, f_liveclass;

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
    }

    @Override
    public void onDestroyView() {

        // Pairs with the registerReceiver call in onCreateView, so each created view registers
        // once and unregisters once.
        if (recv != null) {
            getActivity().unregisterReceiver(recv);
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_navigation, container, false);
        nb_shop = view.findViewById(R.id.nb_shop);
        nb_less = view.findViewById(R.id.nb_less);
        nb_tutor = view.findViewById(R.id.nb_tutor);
        nb_user = view.findViewById(R.id.nb_user);
        nb_zy = view.findViewById(R.id.nb_zy);
        nb_liveclass = view.findViewById(R.id.nb_liveclass_nv);

        if (!appLike.isEnableMall()) {
            nb_shop.setVisibility(View.GONE);
        }

        if (appLike.isDisableWk()) {
            // 如果关闭维课
            nb_less.setVisibility(View.GONE);
        }

        if (appLike.isDisableQa()) {
            // 如果关闭答疑
            nb_tutor.setVisibility(View.GONE);
        }

        if (appLike.isDisableLiveclass()) {
            // 如果关闭直播课
            nb_liveclass.setVisibility(View.GONE);
        }

        if (!appLike.getShowZY())
            nb_zy.setVisibility(View.GONE);
        // Set by exactly one branch of the chain below, so the final else is needed for it to be
        // definitely assigned; e.g. mall disabled, Wk disabled, Qa enabled picks the tutor page.
        Fragment finalCurrentFragment;

        if (appLike.isEnableMall()) {
            f_shop = Custom.getCustomShop();
            finalCurrentFragment = f_shop;
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_shop, TAG_SHOP).commit();
            nb_shop.setChecked(true);
        } else if (!appLike.isDisableWk()) {
            // 如果开启维课
            f_less = Custom.getCustomLess();
            finalCurrentFragment = f_less;
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_less, TAG_LESS).commit();
            nb_less.setChecked(true);
        } else if (!appLike.isDisableQa()) {
            // 如果开启答疑
            f_tutor = new tutorFragment();
            finalCurrentFragment = f_tutor;
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_tutor, TAG_TUTOR).commit();
            nb_tutor.setChecked(true);
        } else if (appLike.getShowZY()) {
            f_zy = Custom.getCustomZy();
            finalCurrentFragment = f_zy;
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_zy).commit();
            nb_zy.setChecked(true);
        } else if (!appLike.isDisableLiveclass()) {
            f_liveclass = new LiveAndRecordFragment();
            finalCurrentFragment = f_liveclass;
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_liveclass).commit();
            nb_liveclass.setChecked(true);
        } else {
            f_user = new userFragment();
            finalCurrentFragment = f_user;
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_user).commit();
            nb_user.setChecked(true);
        }

        // The hotline button is attached only to the starting page, and only when the logged-in
        // user has a non-empty service phone.
        if (appLike.getUser() != null && !TextUtils.isEmpty(appLike.getUser().getMyServicePhone()))
            showConsumerPhoneView(finalCurrentFragment, appLike.getUser().getMyServicePhone());

        nb_shop.setOnClickListener(this);
        nb_less.setOnClickListener(this);
        nb_zy.setOnClickListener(this);
        nb_tutor.setOnClickListener(this);
        nb_liveclass.setOnClickListener(this);
        nb_user.setOnClickListener(this);

        nb_less.showNews(appLike.getShowNews(ACTION_SHOW_NEWS_LESS));
        nb_tutor.showNews(appLike.getShowNews(ACTION_SHOW_NEWS_TUTOR));
        nb_user.showNews(appLike.getShowNews(ACTION_SHOW_NEWS_USER));
        nb_zy.showNews(appLike.getShowNews(ACTION_SHOW_NEWS_ZY));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SHOW_NEWS_LESS);
        intentFilter.addAction(ACTION_SHOW_NEWS_TUTOR);
        intentFilter.addAction(ACTION_SHOW_NEWS_USER);
        intentFilter.addAction(ACTION_SHOW_NEWS_ZY);
        intentFilter.addAction(ACTION_SHOW_NEWS_LIVECLASS);
        intentFilter.addAction("navigate_to_user_fragment");
        intentFilter.addAction("navigate_to_shop");
        // Only senders holding the permission "com.briretix.P_tt" can deliver these broadcasts to
        // the receiver.
        getActivity().registerReceiver(recv, intentFilter, "com.briretix.P_tt", null);

        return view;
    }


    /**
     * Hides the fragment of every checked button, then checks only the button whose id equals
     * exceptId. It relies on a checked button's fragment field being non-null. Example: on shop,
     * tapping tutor hides f_shop and then checks nb_tutor. If exceptId is already the checked tab,
     * its fragment is hidden too, so the caller must show it again.
     */
    private void unCheckAll(int exceptId) {
        if (nb_shop.getChecked()) {
            getFragmentManager().beginTransaction().hide(f_shop).commit();
        }
        if (nb_less.getChecked()) {
            getFragmentManager().beginTransaction().hide(f_less).commit();
        }
        if (nb_zy.getChecked()) {
            getFragmentManager().beginTransaction().hide(f_zy).commit();
        }
        if (nb_tutor.getChecked()) {
            getFragmentManager().beginTransaction().hide(f_tutor).commit();
        }
        if (nb_user.getChecked()) {
            getFragmentManager().beginTransaction().hide(f_user).commit();
        }

        if (nb_liveclass.getChecked()) {
            getFragmentManager().beginTransaction().hide(f_liveclass).commit();
        }


        // An exceptId matching none of these six ids leaves every button unchecked.
        nb_shop.setChecked(exceptId == R.id.nb_shop);
        nb_less.setChecked(exceptId == R.id.nb_less);
        nb_zy.setChecked(exceptId == R.id.nb_zy);
        nb_tutor.setChecked(exceptId == R.id.nb_tutor);
        nb_user.setChecked(exceptId == R.id.nb_user);
        nb_liveclass.setChecked(exceptId == R.id.nb_liveclass_nv);
    }


    /**
     * Holds the most recently inflated hotline button, or null until one has been added.
     */
    public View consumerPhoneView;

    // 延迟300ms后在当前页面右下角添加客服电话入口
    void showConsumerPhoneView(final Fragment finalCurrentFragment, final String phone) {
        // The add committed in onCreateView runs asynchronously, so the starting fragment has no
        // view yet. The thread waits 300 ms first; if the fragment's view is still missing or is
        // not a ViewGroup, no button is added.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The fragment may have been detached during the wait, in which case there is no
                // activity to post to.
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalCurrentFragment.getView() instanceof ViewGroup) {
                            final ViewGroup view = (ViewGroup) finalCurrentFragment.getView();

                            consumerPhoneView = LayoutInflater.from(getActivity()).inflate(R.layout.view_consumer_hotline, view, false);
                            // Tapping opens ConsultingPhoneActivity, passing the phone under the
                            // extra "phone_number".
                            consumerPhoneView.setOnClickListener(v -> {
                                Intent intent = new Intent(getActivity(), ConsultingPhoneActivity.class);
                                intent.putExtra("phone_number", phone);
                                getActivity().startActivity(intent);
                            });
                            // Gives a 40 dp square, 10 dp from the right and 11 dp from the
                            // bottom. The alignment rules take effect only when the fragment's
                            // root is a RelativeLayout; other parents ignore them.
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Res.dp2px(getActivity(), 40), Res.dp2px(getActivity(), 40));
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            layoutParams.rightMargin = Res.dp2px(getActivity(), 10);
                            layoutParams.bottomMargin = Res.dp2px(getActivity(), 11);
                            view.addView(consumerPhoneView, layoutParams);
                        }
                    }
                });

            }
        }.start();

    }

    @Override
    public void onClick(View view) {

        // The user, ZY and live class cases clear the badge before returning on an already checked
        // tab, so tapping the current tab only clears its dot. Tutor and less have no such check
        // and hide and reshow their page.
        switch (view.getId()) {

            case R.id.nb_user:
                nb_user.showNews(false);
                if (nb_user.getChecked()) {
                    return;
                }
                unCheckAll(R.id.nb_user);
                appLike.setShowNews(ACTION_SHOW_NEWS_USER, false);
                if (f_user == null) {
                    f_user = new userFragment();

                    // The add and the show are separate transactions, queued in order, so the
                    // fragment is added before it is shown.
                    getFragmentManager().beginTransaction()
                            .add(R.id.fl_main, f_user, TAG_USER)
                            .commit();
                }
                getFragmentManager().beginTransaction().show(f_user).commit();

                break;

            case R.id.nb_tutor:
                unCheckAll(R.id.nb_tutor);
                nb_tutor.showNews(false);
                appLike.setShowNews(ACTION_SHOW_NEWS_TUTOR, false);
                if (f_tutor == null) {
                    f_tutor = new tutorFragment();

                    getFragmentManager().beginTransaction()
                            .add(R.id.fl_main, f_tutor, TAG_TUTOR)
                            .commit();
                }
                getFragmentManager().beginTransaction().show(f_tutor).commit();

                break;

            case R.id.nb_less:
                checkLess();
                break;
            case R.id.nb_zy:
                nb_zy.showNews(false);
                appLike.setShowNews(ACTION_SHOW_NEWS_ZY, false);
                // Records the tap time in milliseconds under "zyStamp" plus the login name, on
                // every tap, even when the tab is already selected.
                appLike.getShared().edit().putLong("zyStamp" + appLike.getLoginName(), System.currentTimeMillis()).apply();
                if (nb_zy.getChecked()) {
                    return;
                }
                unCheckAll(R.id.nb_zy);
                if (f_zy == null) {
                    f_zy = Custom.getCustomZy();
                    getFragmentManager().beginTransaction()
                            .add(R.id.fl_main, f_zy)
                            .commit();
                }
                getFragmentManager().beginTransaction().show(f_zy).commit();
                break;
            case R.id.nb_shop:
                // An empty string makes checkShop skip opening a product detail.
                checkShop("");
                break;
            case R.id.nb_liveclass_nv:
                nb_liveclass.showNews(false);
                appLike.setShowNews(ACTION_SHOW_NEWS_LIVECLASS, false);
                if (nb_liveclass.getChecked()) {
                    return;
                } else {
                    unCheckAll(R.id.nb_liveclass_nv);
                    if (f_liveclass == null) {
                        f_liveclass = new LiveAndRecordFragment();
                        getFragmentManager().beginTransaction().add(R.id.fl_main, f_liveclass).commit();
                    }
                    getFragmentManager().beginTransaction().show(f_liveclass).commit();
                }
                break;
        }
    }

    /**
     * Called from the receiver; with no already-checked check, it reaches the user page from any
     * tab and clears its badge.
     */
    public void checkUser() {
        unCheckAll(R.id.nb_user);
        nb_user.showNews(false);
        appLike.setShowNews(ACTION_SHOW_NEWS_USER, false);
        if (f_user == null) {
            f_user = new userFragment();

            getFragmentManager().beginTransaction()
                    .add(R.id.fl_main, f_user, TAG_USER)
                    .commit();
        }
        getFragmentManager().beginTransaction().show(f_user).commit();
    }


    /**
     * Returns early when shop is already checked, so params are dropped in that case. A non-empty
     * params needs f_shop to really be a ShopFragmentNew, or the cast throws ClassCastException.
     */
    public void checkShop(String params) {
        if (nb_shop.getChecked()) {
            return;
        }
        unCheckAll(R.id.nb_shop);
        if (f_shop == null) {
            f_shop = Custom.getCustomShop();
            getFragmentManager().beginTransaction()
                    .add(R.id.fl_main, f_shop, TAG_SHOP)
                    .commit();
        }
        getFragmentManager().beginTransaction().show(f_shop).commit();
        if (!TextUtils.isEmpty(params)) {
            ((ShopFragmentNew) f_shop).loadProductDetail(params);
        }
    }

    /**
     * Unlike checkShop, this always forwards params, even when shop is already showing.
     */
    public void checkShopWithGotoMarketProducts(String params) {
        if (!nb_shop.getChecked()) {
            unCheckAll(R.id.nb_shop);
            if (f_shop == null) {
                f_shop = Custom.getCustomShop();
                getFragmentManager().beginTransaction()
                        .add(R.id.fl_main, f_shop, TAG_SHOP)
                        .commit();
            }
            // commitAllowingStateLoss lets this show go through when the broadcast arrives after
            // the activity has saved its state, where commit would throw.
            getFragmentManager().beginTransaction().show(f_shop).commitAllowingStateLoss();
        }
        ((ShopFragmentNew) f_shop).goToMarketProducts(params);
    }

    /**
     * Used both by the less tab's click and as a public entry point; it has no already-checked
     * check, so it always hides and reshows f_less.
     */
    public void checkLess() {
        unCheckAll(R.id.nb_less);
        nb_less.showNews(false);
        appLike.setShowNews(ACTION_SHOW_NEWS_LESS, false);
        if (f_less == null) {
            f_less = Custom.getCustomLess();

            getFragmentManager().beginTransaction()
                    .add(R.id.fl_main, f_less, TAG_LESS)
                    .commit();
        }
        getFragmentManager().beginTransaction().show(f_less).commit();
    }


    @Override
    public void onAttach(@androidx.annotation.NonNull Context context) {
        super.onAttach(context);

    }


    @Override
    public void onDetach() {
        super.onDetach();
    }
}
