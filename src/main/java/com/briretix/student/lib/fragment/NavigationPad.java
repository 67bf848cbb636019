package com.briretix.student.lib.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.pad.CourseFragment;
import com.briretix.student.lib.fragment.pad.HomeFragmentS;
import com.briretix.student.lib.fragment.pad.LiveClassFragmentS;
import com.briretix.student.lib.fragment.pad.MessageFragment;
import com.briretix.student.lib.fragment.pad.PersonalInfoFragment;
import com.briretix.student.lib.fragment.pad.ShopMarketFragmentS;
import com.briretix.student.lib.fragment.pad.SynClassFragmentPad;
import com.briretix.student.lib.fragment.pad.TutorFragmentS;
import com.briretix.student.lib.util.Custom;
import com.briretix.student.lib.util.ImageUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.view.NavigButton;
import com.briretix.util.BriretixProp;

/**
 * Pad navigation bar for the student side. Every tab swaps its own fragment into R.id.fl_main
 * under the single tag TAG_H, so only one tab's content exists at a time and f_home always points
 * at it.
 */
public class NavigationPad extends BaseFragment implements View.OnClickListener {
    public static final String CHANGE_HEAD = "change_head";
    public static final String TAG_H = "tag_h";
    public static final String TO_HOMEWORK = "to_homework";
    public static final String TO_LIVECLASS = "to_liveclass";
    public static final String TO_MESSAGE = "to_message";
    public static final String TO_SHOPMARKET = "to_shopmarket";
    public static final String TO_TUTOR = "to_tutor";
    /**
     * Fields are filled by initView() from the inflated layout; calling any to* method before
     * onCreateView has run would dereference null buttons.
     */
    NavigButton nb_home, nb_tutor, nb_liveclass, nb_shopmarket, nb_homework, nb_user, nb_course, nb_message;
    Fragment f_home;
    public View consumerPhoneView;

    private BroadcastReceiver receiver;
    View view;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_navigation_pad, container, false);

        // Hidden buttons are still looked up and given listeners in initView(), so a broadcast
        // such as TO_TUTOR can still switch to a tab whose button is GONE.
        if (appLike.isDisableQa()) {
            ((NavigButton) view.findViewById(R.id.nb_tutor)).setVisibility(View.GONE);
        }

        if (appLike.isDisableWk()) {
            ((NavigButton) view.findViewById(R.id.nb_less)).setVisibility(View.GONE);
        }
        if (appLike.isDisableLiveclass()) {
            ((NavigButton) view.findViewById(R.id.nb_lc)).setVisibility(View.GONE);
        }
        if (!appLike.isEnableMall()) {
            ((NavigButton) view.findViewById(R.id.nb_shop)).setVisibility(View.GONE);
        }
        if (!appLike.getShowZY()) {
            ((NavigButton) view.findViewById(R.id.nb_zy)).setVisibility(View.GONE);
        }

        initView();
        // Keeps an existing home fragment across view recreation; any other tab's fragment is
        // replaced by a new home page, matching nb_home being marked checked below.
        if (!(f_home instanceof HomeFragmentS))
            f_home = new HomeFragmentS();
        getFragmentManager().beginTransaction().replace(R.id.fl_main, f_home, TAG_H).commit();
        nb_home.setChecked(true);

        // The hotline button is only added when the user has a non-empty service phone; both the
        // user object and the phone can be absent.
        if(appLike.getUser()!=null && !TextUtils.isEmpty(appLike.getUser().getMyServicePhone())) {
            showConsumerPhoneView(f_home,appLike.getUser().getMyServicePhone());
        }

        BitmapDrawable drawable;
        // The text image made from the name is the placeholder and fallback while the avatar URL
        // loads or if it fails.
        drawable = new BitmapDrawable(mContext.getResources(),
                ImageUtil.createTextImage(appLike.getName()));
        UrlImageViewHelper.setUrlDrawable(nb_user.getImg(), Res.getRealImgUrl(appLike.getAvatarUrl()), drawable);


        // Actions from other screens either switch tabs or set a red-dot badge; badge actions only
        // turn the dot on, and the matching to* method clears it.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TO_TUTOR.equals(action)) {
                    toTutor();
                } else if (TO_LIVECLASS.equals(action)) {
                    toLiveClass();
                } else if (TO_SHOPMARKET.equals(action)) {
                    toShop();
                } else if (TO_HOMEWORK.equals(action)) {
                    toHomework();
                } else if (TO_MESSAGE.equals(action)) {
                    toMessage();
                } else if ("action show news less".equals(action)) {
                    nb_course.showNews(true);
                } else if ("action show news tutor".equals(action)) {
                    nb_tutor.showNews(true);
                } else if ("action show news ZY".equals(action)) {
                    nb_homework.showNews(true);
                } else if ("action show news liveclass".equals(action)) {
                    nb_liveclass.showNews(true);
                } else if ("action_show_news_msg".equals(action)) {
                    nb_message.showNews(true);
                } else if (CHANGE_HEAD.equals(action)) {
                    BitmapDrawable drawable;
                    drawable = new BitmapDrawable(mContext.getResources(),
                            ImageUtil.createTextImage(appLike.getName()));
                    String newHeadUrl = intent.getStringExtra("newHead");
                    UrlImageViewHelper.setUrlDrawable(nb_user.getImg(),
                            Res.getRealImgUrl(newHeadUrl), drawable);
                }else if("navigate_to_shop".equals(action)){
                    String params = intent.getStringExtra("params");
                    checkShopWithGotoMarketProducts(params);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(TO_TUTOR);
        filter.addAction(TO_LIVECLASS);
        filter.addAction(TO_SHOPMARKET);
        filter.addAction(TO_HOMEWORK);
        filter.addAction(TO_MESSAGE);
        filter.addAction("action show news less");// 课程
        filter.addAction("action show news tutor");// 导师
        filter.addAction("action show news ZY");// 作业
        filter.addAction("action show news liveclass");// 直播课
        filter.addAction("action_show_news_msg");// 消息
        filter.addAction(CHANGE_HEAD);
        filter.addAction("navigate_to_shop");
        // Only senders holding the "com.briretix.P_tt" permission can trigger these actions.
        // Registered on the activity, so it must be unregistered in onDestroyView to avoid a
        // leaked receiver.
        getActivity().registerReceiver(receiver, filter, "com.briretix.P_tt", null);

        return view;
    }
    /**
     * Must run after view is inflated. Restores each badge from the stored flags, so a dot set
     * before this view existed still shows.
     */
    private void initView() {
        nb_home = (NavigButton) view.findViewById(R.id.nb_homepage);

        nb_course = (NavigButton) view.findViewById(R.id.nb_less);
        nb_tutor = (NavigButton) view.findViewById(R.id.nb_tutor);
        nb_liveclass = (NavigButton) view.findViewById(R.id.nb_lc);
        nb_shopmarket = (NavigButton) view.findViewById(R.id.nb_shop);
        nb_homework = (NavigButton) view.findViewById(R.id.nb_zy);
        nb_user = (NavigButton) view.findViewById(R.id.nb_user);
        nb_message = (NavigButton) view.findViewById(R.id.nb_msg);

        // For this OEM build the shop tab opens synchronous classes instead, so its label is
        // changed to match toShop().
        if(BriretixProp.getOem().equals("yangguan")){
            nb_shopmarket.setText(getResources().getString(R.string.syn_class));
        }

        nb_home.setOnClickListener(this);
        nb_course.setOnClickListener(this);
        nb_tutor.setOnClickListener(this);
        nb_liveclass.setOnClickListener(this);
        nb_shopmarket.setOnClickListener(this);
        nb_homework.setOnClickListener(this);
        nb_user.setOnClickListener(this);
        nb_message.setOnClickListener(this);
        nb_course.showNews(appLike.getShowNews("action show news less"));// 课程
        nb_tutor.showNews(appLike.getShowNews("action show news tutor"));// 导师
        nb_homework.showNews(appLike.getShowNews("action show news ZY"));// 作业
        nb_liveclass.showNews(appLike.getShowNews("action show news liveclass"));// 直播课
    }

    /**
     * Clears every tab before one is checked, keeping exactly one tab highlighted.
     */
    private void unCheckAll() {
        nb_home.setChecked(false);
        nb_course.setChecked(false);
        nb_tutor.setChecked(false);
        nb_liveclass.setChecked(false);
        nb_shopmarket.setChecked(false);
        nb_homework.setChecked(false);
        nb_user.setChecked(false);
        nb_message.setChecked(false);
    }

    /**
     * Tapping the already-checked tab returns early, so the current fragment is not rebuilt and
     * its state is not lost.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nb_homepage:
                if (nb_home.getChecked()) {
                    return;
                }
                toHome();
                break;
            case R.id.nb_tutor:
                if (nb_tutor.getChecked()) {
                    return;
                }
                toTutor();
                break;
            case R.id.nb_less:
                if (nb_course.getChecked()) {
                    return;
                }
                toCourse();
                break;
            case R.id.nb_lc:
                if (nb_liveclass.getChecked()) {
                    return;
                }
                toLiveClass();
                break;
            case R.id.nb_user:
                if (nb_user.getChecked()) {
                    return;
                }
                toUser();
                break;
            case R.id.nb_zy:
                if (nb_homework.getChecked()) {
                    return;
                }
                toHomework();
                break;
            case R.id.nb_shop:
                if (nb_shopmarket.getChecked()) {
                    return;
                }
                toShop();
                break;

            case R.id.nb_msg:
                if (nb_message.getChecked()) {
                    return;
                }
                toMessage();
                break;
            default:
                break;

        }
    }

    @Override
    public void onDestroyView() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroyView();
    }

    private void toHome() {
        unCheckAll();
        nb_home.setChecked(true);

        // A new HomeFragmentS is always created, unlike onCreateView which reuses f_home.
        f_home = new HomeFragmentS();
        getFragmentManager().beginTransaction().replace(R.id.fl_main, f_home, TAG_H).commit();

        if(appLike.getUser()!=null && !TextUtils.isEmpty(appLike.getUser().getMyServicePhone())) {
            showConsumerPhoneView(f_home,appLike.getUser().getMyServicePhone());
        }
    }

    /**
     * Opening a tab clears both the visible dot and the persisted flag, so the badge stays off
     * after the view is recreated.
     */
    private void toCourse() {
        unCheckAll();
        nb_course.setChecked(true);
        nb_course.showNews(false);
        AppLike.getAppLike().setShowNews("action show news less", false);
        f_home = new CourseFragment();
        getFragmentManager().beginTransaction().replace(R.id.fl_main, f_home, TAG_H).commit();
    }

    private void toTutor() {
        unCheckAll();
        nb_tutor.setChecked(true);
        nb_tutor.showNews(false);
        AppLike.getAppLike().setShowNews("action show news tutor", false);
        f_home = new TutorFragmentS();
        getFragmentManager().beginTransaction().replace(R.id.fl_main, f_home, TAG_H).commitAllowingStateLoss();

    }

    private void toLiveClass() {
        unCheckAll();
        nb_liveclass.setChecked(true);
        nb_liveclass.showNews(false);
        AppLike.getAppLike().setShowNews("action show news liveclass", false);
        f_home = new LiveClassFragmentS();
        getFragmentManager().beginTransaction().replace(R.id.fl_main, f_home, TAG_H).commitAllowingStateLoss();
    }

    /**
     * 如果是定制版本则跳转到同步课程
     */
    public void toShop() {
        unCheckAll();
        nb_shopmarket.setChecked(true);
        if (BriretixProp.getOem().equals("yangguan")) {
            f_home = new SynClassFragmentPad(); // ipad版同步课程
        } else
            f_home = Custom.getCustomShopPad();
        getFragmentManager().beginTransaction().replace(R.id.fl_main, f_home, TAG_H).commitAllowingStateLoss();
    }

    private void toHomework() {
        unCheckAll();
        nb_homework.setChecked(true);
        nb_homework.showNews(false);
        AppLike.getAppLike().setShowNews("action show news ZY", false);
        f_home = Custom.getCustomZyPad();
        getFragmentManager().beginTransaction().replace(R.id.fl_main, f_home, TAG_H).commitAllowingStateLoss();
    }

    public void toUser() {
        unCheckAll();
        nb_user.setChecked(true);
        f_home = new PersonalInfoFragment();
        getFragmentManager().beginTransaction().replace(R.id.fl_main, f_home, TAG_H).commit();
    }

    /**
     * The message badge is cleared only on the button; no persisted flag is written for it.
     */
    private void toMessage() {
        unCheckAll();
        nb_message.showNews(false);
        nb_message.setChecked(true);
        f_home = new MessageFragment();
        getFragmentManager().beginTransaction().replace(R.id.fl_main, f_home, TAG_H).commitAllowingStateLoss();
    }

    /**
     * Adds the hotline button on top of the given fragment's root view. The 300 ms delay on a
     * background thread gives the fragment transaction committed just before time to create the
     * view; if the view is still null or is not a ViewGroup, nothing is added.
     */
    void showConsumerPhoneView(final Fragment finalCurrentFragment, final String phone){
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The fragment may have been detached during the sleep.
                if(getActivity()==null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(finalCurrentFragment.getView() instanceof ViewGroup) {
                            ViewGroup viewGroup = (ViewGroup) finalCurrentFragment.getView();
                            consumerPhoneView = LayoutInflater.from(getActivity()).inflate(R.layout.view_consumer_hotline,viewGroup,false);
                            consumerPhoneView.setOnClickListener(v -> {
                                View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_consumer_hotline,null);
                                TextView tv_consumer_phone = view.findViewById(R.id.tv_consumer_phone);
                                tv_consumer_phone.setText(String.format(getString(R.string.consumer_phone),phone));
                                int[] locations = new int[2];
                                v.getLocationInWindow(locations);
                                // The popup opens to the left of the tapped button and is
                                // vertically centred on it: y = top - 100dp/2 + 40dp/2, so for a
                                // button at y=500 px with 1 dp = 2 px the popup top is 500 - 100 +
                                // 40 = 440.
                                int popupWindowWidth = Res.dp2px(getActivity(),230);
                                int popupWindowHeight = Res.dp2px(getActivity(),100);
                                int phoneViewHeight = Res.dp2px(getActivity(),40);
                                PopupWindow popupWindow = new PopupWindow();
                                popupWindow.setContentView(view);
                                popupWindow.setWidth(popupWindowWidth);
                                popupWindow.setHeight(popupWindowHeight);
                                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                // Focusable plus outside-touchable with a transparent background
                                // lets a tap outside dismiss the popup.
                                popupWindow.setFocusable(true);
                                popupWindow.setOutsideTouchable(true);
                                popupWindow.setOnDismissListener(() -> {
                                });
                                popupWindow.showAtLocation(v, Gravity.TOP|Gravity.LEFT, locations[0] - popupWindowWidth, locations[1] - popupWindowHeight/2 + phoneViewHeight/2);

                            });
                            viewGroup.addView(consumerPhoneView);
                        }
                    }
                });
            }
        }.start();
    }


    /**
     * Same switch as toShop(), then hands params to the shop page. The cast is used only when the
     * shop fragment is a ShopMarketFragmentS.
     */
    public void checkShopWithGotoMarketProducts(String params) {
        unCheckAll();
        nb_shopmarket.setChecked(true);
        if (BriretixProp.getOem().equals("yangguan")) {
            f_home = new SynClassFragmentPad(); // ipad版同步课程
        } else
            f_home = Custom.getCustomShopPad();
        getFragmentManager().beginTransaction().replace(R.id.fl_main, f_home, TAG_H).commitAllowingStateLoss();
        // Right after the commit the fragment usually has no view yet, so webView is null and params
        // are instead rebroadcast as "go_to_market" after 3 s, giving the page time to load and
        // register for it.
        if(f_home instanceof ShopMarketFragmentS && ((ShopMarketFragmentS) f_home).webView!=null) {
            ((ShopMarketFragmentS) f_home).goToMarketProducts(params);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("go_to_market");
                    intent.putExtra("data",params);
                    mContext.sendBroadcast(intent);
                }
            },3000);
        }
    }

}
