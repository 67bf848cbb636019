/*
 * Hosts the app's main screen and picks one of four navigation fragments by role (teacher or
 * student) and device (pad or phone). During onCreate it starts a chain of startup prompts driven
 * by a main-thread Handler: clock check, forced password change, phone binding, optional password
 * tip, then account-expiry dialogs. Each step posts the next message code, and some dialogs post
 * it only when dismissed. A permission-guarded broadcast receiver reacts to navigation visibility,
 * unread counts, coupon results and profile updates, and a push handler sets badge flags and posts
 * notifications. Back presses move the task to the background instead of finishing the activity.
 */
package com.briretix.student.lib.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.google.gson.Gson;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.adapter.CouponAdapter;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.TeacherGroupReq;
import com.briretix.student.lib.api.response.LoginResp;
import com.briretix.student.lib.api.response.TeacherGroupInfo;
import com.briretix.student.lib.fragment.Navigation2;
import com.briretix.student.lib.fragment.NavigationPad;
import com.briretix.student.lib.fragment.NavigationPadT;
import com.briretix.student.lib.fragment.SinglePageFragment;
import com.briretix.student.lib.fragment.navigation;
import com.briretix.student.lib.fragment.navigationT;
import com.briretix.student.lib.model.CouponsEntity;
import com.briretix.student.lib.model.QAListEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.CheckUpgradeUtil;
import com.briretix.student.lib.util.ConstDef;
import com.briretix.student.lib.util.FileUtil;
import com.briretix.student.lib.util.ScreenUtil;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.util.Version;
import com.briretix.student.lib.view.ConfirmDialogRound;
import com.briretix.student.lib.view.ModifyPasswordDialog;
import com.briretix.student.lib.view.PhoneModifyDialog;
import com.briretix.student.lib.view.RoundCornerDialog;
import com.briretix.student.lib.view.TimeTipDialog;
import com.briretix.util.BriretixProp;
import com.briretix.util.SoftKeyboardUtil;
import com.briretix.util.TimeUtil;
import com.tencent.tauth.Tencent;
import com.umeng.message.PushAgent;
import com.umeng.message.UHandler;
import com.umeng.message.entity.UMessage;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the account tip bar and phone-input views, and as the listener
 * for coupon rows in the new-coupon popup.
 */
public class Main extends BaseActivity implements View.OnClickListener, CouponAdapter.Listener {
    /**
     * Set once by getFragment. The receiver and click handlers later cast it to the concrete
     * navigation type, so each cast assumes the role and device combination that created it.
     */
    Fragment fragment;
    /**
     * Holds the new-coupon popup while it is shown, so a coupon row click can dismiss it before
     * navigating.
     */
    PopupWindow couponPopWindow;

    @Override
    protected void onDestroy() {
        // recv is assigned only when initBroadCast runs in onCreate, so this check avoids
        // unregistering a receiver that was never registered.
        if (recv != null)
            unregisterReceiver(recv);
        super.onDestroy();

    }

    @Override
    public void myBackPressed() {
        // Sends the whole task to the background, keeping this activity alive rather than
        // finishing it.
        this.moveTaskToBack(true);
    }
    /**
     * Logger
     */
    org.apache.log4j.Logger logger = Logger.getLogger(Main.class);
    FragmentManager fragmentManager;
    ImageView imageClose;
    EditText editNum;
    Button btn_comfirm;
    AlertDialog dialog;
    Context mContext;
    /**
     * Registered in initBroadCast and unregistered in onDestroy.
     */
    BroadcastReceiver recv;
    public static final String DESTROY_MAIN = "destroy_main";
    public static final String JUMP_SHOP = "jump_shop";
    public static final String JSSR = "jssr";
    /**
     * Push message type codes, compared with the "type" extra of incoming push messages. The push
     * handler matches most of them by literal string; only SCORE_NOTICE and PUSH_LOG are used
     * through these constants.
     */
    public static final String TEA_QA = "1";
    public static final String STU_TUTOR = "2";
    public static final String STU_LIVECLSS = "3";
    public static final String STU_AND_TEA_USER = "4";
    public static final String TEA_ZY = "5";
    public static final String STU_REPLAY_OR_TEA_ANSWER = "6";
    public static final String STU_LIVECLASS_BEGIN = "7";
    public static final String STU_LIVECLASS_FIFTY_MINUTIES = "8";
    public static final String STU_ZY = "9";
    public static final String TEA_ZYJ = "10";
    public static final String TEA_SHARE = "11";
    public static final String SCORE_NOTICE = "12";
    public static final String PUSH_LOG = "13";
    ConfirmDialogRound dialogRound;
    RelativeLayout rlAccountTip;
    TextView accountTipText, checkTv;
    /**
     * Holds 0 until initAccountDialogTip reads the "showDialogTip" extra. That happens only in the
     * SHOW_ACCOUNTTIP step, after initAccountTip has already checked this value during onCreate.
     */
    int dialogType;
    ModifyPasswordDialog modifyPasswordDialog;
    /**
     * Set true only when a valid phone is submitted in onClick. It lets exactly one
     * "updata_user_info" or "updata_user_info_fail" broadcast through, and is cleared when either
     * one arrives.
     */
    boolean isCanReceive = false;
    /**
     * Guards the casts of fragment to navigation types. It starts as true and nothing in this
     * class changes it.
     */
    boolean isFullNavig = true;
    /**
     * Message codes for the startup chain. Normal order is SHOW_SERVERTIME (only on clock skew),
     * then SHOW_MODIFY_PASSWORD_FORCE, SHOW_PHONE, SHOW_MODIFY_PASSWORD and SHOW_ACCOUNTTIP.
     */
    private static final int SHOW_MODIFY_PASSWORD = 1;
    private static final int SHOW_MODIFY_PASSWORD_FORCE = 6;
    public static final int REQUEST_MODIFY_PASSWORD_CODE = 17;
    private static final int SHOW_SERVERTIME = 3;
    private static final int SHOW_ACCOUNTTIP = 4;
    private static final int SHOW_PHONE = 5;

    /**
     * Compared with the stored password MD5. A match triggers the forced change screen in
     * checkPassword and the optional tip in showPasswordTip.
     */
    public static final String PASSWORD = "21718d0035367512eb572c2eaa3a9286";

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_MODIFY_PASSWORD:
                    showPasswordTip();
                    break;
                case SHOW_SERVERTIME:
                    setTimeTipDialog();
                    break;
                case SHOW_ACCOUNTTIP:
                    // Account types 10 and 12 get their own expiry dialog or bar, so the short
                    // countdown dialog is skipped for them.
                    if (dialogType != 10 && dialogType != 12)
                        showCountTip();
                    // Teachers never see the account-conversion dialogs.
                    if (!appLike.isTeacher())
                        initAccountDialogTip();
                    break;
                case SHOW_PHONE:
                    String oem = BriretixProp.getOem();
                    // showPhoneDialog branches on this value to decide whether to show its
                    // dedicated phone dialog.
                    showPhoneDialog(oem);
                    break;
                case SHOW_MODIFY_PASSWORD_FORCE:
                    checkPassword();
                    break;
            }
        }
    };

    //检查密码是否仍为默认密码，是则强制修改
    private void checkPassword() {
        // TextUtils.equals tolerates a null hash: a null never matches, so the chain simply moves
        // on.
        String pwdMd5 = appLike.getPwdMd5();
        if (!TextUtils.equals(pwdMd5, PASSWORD)) {
            // The password is not the default one, so the chain continues directly to the
            // phone-binding step.
            handler.sendEmptyMessage(SHOW_PHONE);
        } else {
            Intent intent = new Intent(this, FModifyPwActivity.class);
            // The chain resumes in onActivityResult, which posts SHOW_PHONE whatever result code
            // the change screen returns.
            startActivityForResult(intent, REQUEST_MODIFY_PASSWORD_CODE);
        }
    }

    /**
     * 从服务器获取服务器时间
     * 若与客户端差值大于60秒则弹出一个提示
     */
    private void getServerTime() {
        // Fetched on an IO thread and delivered on the main thread, and the subscription is
        // disposed with this activity's lifecycle. For example, server time 1,000,000 ms against
        // client time 1,070,000 ms gives a difference of 70,000 ms, which is over 60,000, so the
        // clock tip is shown first. A request error skips the clock check and continues the chain,
        // so a network failure never stalls it.
        RetrofitHelper.getService().getServerTime()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(resp -> {
                    long time = System.currentTimeMillis();
                    if (Math.abs(resp.time - time) > 60000) {
                        handler.sendEmptyMessage(SHOW_SERVERTIME);
                    } else {
                        handler.sendEmptyMessage(SHOW_MODIFY_PASSWORD_FORCE);
                    }
                }, e -> handler.sendEmptyMessage(SHOW_MODIFY_PASSWORD_FORCE));
    }

    /**
     * Chooses the fragment installed in onCreate: NavigationPadT or navigationT for teachers,
     * NavigationPad or Navigation2 for students.
     */
    private void getFragment() {
        if (appLike.isTeacher()) {
            if (appLike.isPad()) {
                fragment = new NavigationPadT();
                logger.debug("Teacher,isPad");
            } else {
                fragment = new navigationT();
                logger.debug("Teacher,isPhone");
            }

            // The shadow view is hidden for every teacher layout and left as laid out for
            // students.
            findViewById(R.id.shadow).setVisibility(View.GONE);
        } else {
            //首次登录且未填写邮箱时提示用户信息
            check_userInfo();
            if (appLike.isPad()) {
                fragment = new NavigationPad();
                logger.debug("Student,isPad");
            } else {
                fragment = new Navigation2();
                logger.debug("Student,isPhone");
            }
        }
    }

    /**
     * Ensures the coupon request runs at most once per activity instance, even though onStart runs
     * on every return to the foreground. It is set even when the mall is disabled, so no later
     * request is made.
     */
    Boolean isHasRequestMyNewCoupon = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //平板横屏
        if (appLike.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Window features must be requested before setContentView adds content, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        MotuCrashReporter.getInstance().setUserNick(appLike.getUserLoginName());

        mContext = this;
        // Keeps the screen on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must run before getServerTime, because later chain steps (showPhoneDialog,
        // getExpireClass) write to rlAccountTip, checkTv and accountTipText, which are found here.
        initAccountTip();
        getServerTime();
        umeng_push();
        // A caller that has already run the upgrade check passes true to avoid a second check.
        boolean checkUpgraded = getIntent().getBooleanExtra("checkUpgraded", false);
        if (!checkUpgraded) {
            CheckUpgradeUtil.checkUpgrade(this, this, new CheckUpgradeUtil.CheckUpgradeCallback() {
                @Override
                public void onSuccessAndNeedUpgrade(Version version, boolean forceUpgrade) {
                    // NEW_TASK is added so the upgrade screen starts in its own task.
                    Intent intent = new Intent(Main.this, UpdateActivity.class)
                            .putExtra("version", version)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFail(Throwable e) {
                }
            });
        }

        // The fragment must exist before the transaction below installs it and before the receiver
        // is registered, because the receiver dereferences it.
        getFragment();

        fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.fl_navigation, fragment).commit();

        initBroadCast();

        if (appLike.isTeacher()) {
            // The expire-class bar is shown at most once a day: closing it stores a timestamp in
            // onClick, and if that timestamp is from today the request is skipped.
            boolean isTodayLastShowClassExpirTip = TimeUtil.isToday(AppLike.getAppLike().getShared().getLong(FileUtil.VariableSharedPrefences.lastShowExpireClassBarTimekey, 0));
            if (!isTodayLastShowClassExpirTip)
                getExpireClass();

        }
        appLike.getUpdateNums();

        // Only pads observe the keyboard, so the system navigation bar can be hidden again when
        // the keyboard closes.
        if (appLike.isPad())
            getKeyBoardHeight();

    }

    @Override
    public void onStart() {
        super.onStart();

        //只给学生请求优惠券接口 且未请求过
        if (!appLike.isTeacher() && !isHasRequestMyNewCoupon) {
            if (AppLike.getAppLike().isEnableMall())
                getNewMyCoupons();
            isHasRequestMyNewCoupon = true;
        }
    }

    private void initBroadCast() {
        // Handles app broadcasts on the main thread. Each action is matched in turn, and the first
        // matching branch wins.
        recv = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Shows or hides the navigation container, and also the consumer phone view of the
                // two fragment types that have one. Other fragment types only have the container
                // toggled.
                if ("main na show".equals(action)) {
                    findViewById(R.id.fl_navigation).setVisibility(View.VISIBLE);
                    if (fragment instanceof navigation) {
                        navigation navigation = (navigation) fragment;
                        if (navigation.consumerPhoneView != null)
                            navigation.consumerPhoneView.setVisibility(View.VISIBLE);
                    } else if (fragment instanceof Navigation2) {
                        Navigation2 navigation = (Navigation2) fragment;
                        if (navigation.consumerPhoneView != null)
                            navigation.consumerPhoneView.setVisibility(View.VISIBLE);
                    }
                } else if ("main na hide".equals(action)) {
                    findViewById(R.id.fl_navigation).setVisibility(View.GONE);
                    if (fragment instanceof navigation) {
                        navigation navigation = (navigation) fragment;
                        if (navigation.consumerPhoneView != null)
                            navigation.consumerPhoneView.setVisibility(View.GONE);
                    } else if (fragment instanceof Navigation2) {
                        Navigation2 navigation = (Navigation2) fragment;
                        if (navigation.consumerPhoneView != null)
                            navigation.consumerPhoneView.setVisibility(View.GONE);
                    }
                } else if (action.equals("get_first_qa_status")) {

                    QAListEntity entity = (QAListEntity) intent.getSerializableExtra("data");
                    if (entity != null) {
                        int status = entity.getThread().getStatus();
                        // Sets the tutor badge only when bit 0 of status is set and bit 2 is
                        // clear. For example, status 1 sets it, while status 5 (bits 0 and 2 both
                        // set) does not.
                        if ((status & 1) != 0 && (status & 4) == 0) {
                            appLike.setShowNews("action show news tutor", true);
                        }
                    }

                } else if (DESTROY_MAIN.equals(action)) {

                    // Lets another screen close this one by broadcasting DESTROY_MAIN.
                    finish();

                } else if ("updata_user_info".equals(action) && isCanReceive) {

                    int modifyType = intent.getIntExtra("modifyType", -1);
                    String modifyInfo = intent.getStringExtra("modifyInfo");

                    ToastUtil.showShort(mContext, getString(R.string.update_succ));
                    // Cleared before saving, so a repeated success broadcast is ignored. The chain
                    // then continues to the password tip.
                    isCanReceive = false;
                    saveInfo(modifyType, modifyInfo);
                    handler.sendEmptyMessage(SHOW_MODIFY_PASSWORD);
                } else if ("updata_user_info_fail".equals(action) && isCanReceive) {
                    // A failed update still continues the chain, so the remaining prompts are not
                    // lost.
                    isCanReceive = false;
                    ToastUtil.showShort(mContext, getString(R.string.update_err));
                    handler.sendEmptyMessage(SHOW_MODIFY_PASSWORD);
                } else if ("get_updatenums".equals(action)) {
                    String resp = intent.getStringExtra("updateNums");
                    dealUpdateResp(resp);
                } else if ("get_mycoupon_news".equals(action)) {
                    String myNewCoupons = intent.getStringExtra("get_mycoupon_news");
                    if (myNewCoupons != null) {
                        // A missing extra is ignored. Otherwise the JSON list may open the coupon
                        // popup.
                        responseMyCouponNews(myNewCoupons);
                    }
                } else if ("get_mycoupon_news_fail".equals(action)) {
                    ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
                } else if (JUMP_SHOP.equals(action)) {
                    String productId = intent.getStringExtra("productId");
                    // The cast assumes the student phone fragment Navigation2. Any other fragment
                    // type would throw ClassCastException here.
                    if (isFullNavig) {
                        Navigation2 navigation2 = (Navigation2) fragment;
                        navigation2.checkShop(productId);
                    }
                } else if( "modify_phone_succ".equals(action)) {
                    // A successful phone change hides the bind-phone bar.
                    rlAccountTip.setVisibility(View.GONE);
                } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    // Marks that system dialogs were closed, so the next onResume refreshes the
                    // unread counts.
                    backLabel = true;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("main na show");
        filter.addAction("main na hide");
        filter.addAction("get_first_qa_status");
        filter.addAction(DESTROY_MAIN);
        filter.addAction("updata_user_info");
        filter.addAction("updata_user_info_fail");
        filter.addAction("get_updatenums");
        filter.addAction("get_mycoupon_news");
        filter.addAction("get_mycoupon_news_fail");
        filter.addAction(JUMP_SHOP);
        filter.addAction("modify_phone_succ");
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);//关闭系统窗口
        // Only senders holding the com.briretix.P_tt permission can deliver these actions to this
        // receiver.
        registerReceiver(recv, filter, "com.briretix.P_tt", null);

    }

    /**
     * The dialog cannot be dismissed by touching outside it. Its click continues the chain at the
     * forced password check.
     */
    private void setTimeTipDialog() {
        TimeTipDialog view = new TimeTipDialog(this, R.style.MyDialogStyle);
        view.setContent(R.string.settime_tip);
        view.show();
        view.setCanceledOnTouchOutside(false);
        view.setClickInterface(() -> {
            handler.sendEmptyMessage(SHOW_MODIFY_PASSWORD_FORCE);
        });
    }

    /**
     * Static hook checked first by onBackPressed. Returning true from it consumes the back press.
     */
    public static MyListener myListener;

    public interface MyListener {
        boolean onBackPressed();
    }

    /**
     * Wires the bar's click targets and fills the bar when a student account expires within 30
     * days. Other cases leave the bar as laid out, and later steps may still show it.
     */
    public void initAccountTip() {
        rlAccountTip = findViewById(R.id.account_tip_bar);
        rlAccountTip.setOnClickListener(this);
        findViewById(R.id.close_bar).setOnClickListener(this);
        RelativeLayout rlCheck = findViewById(R.id.rl_check);
        checkTv = findViewById(R.id.check_tv);
        rlCheck.setOnClickListener(this);
        accountTipText = findViewById(R.id.account_tip_text);
        int validDays = getValidDay();
        // Because && binds tighter than ||, dialogType == 12 alone selects this branch, whatever
        // the role or day count. Otherwise a student with 1 to 30 days left and dialogType 10
        // qualifies. For example, 7 days with dialogType 10 shows the full-account text with "7"
        // in red.
        if (!appLike.isTeacher() && validDays <= 30 && validDays > 0 && dialogType == 10 || dialogType == 12) {//足额账号到期
            rlCheck.setVisibility(View.GONE);
            //满30天账户提示
            rlAccountTip.setVisibility(View.VISIBLE);
            // Falls back to an empty service phone when there is no user or the stored value is
            // empty, so the formatted text never contains "null".
            String servicePhone = appLike.getUser() != null ? appLike.getUser().getMyServicePhone() : "";
            if (TextUtils.isEmpty(servicePhone)) {
                servicePhone = "";
            }
            accountTipText.setText(setTextRed(getString(R.string.account_full_tip, validDays, servicePhone), String.valueOf(validDays)));
        } else if (!appLike.isTeacher() && validDays <= 30 && validDays > 0) {//账号到期
            rlCheck.setVisibility(View.GONE);
            rlAccountTip.setVisibility(View.VISIBLE);
            // The limit is stored in hundredths. 1999 becomes "19.99"; a value of 0 or less
            // switches to the text without an amount.
            int formal_limitaccount = appLike.getUser().getMyOrg().getFormal_limitaccount();
            if (formal_limitaccount <= 0) {
                accountTipText.setText(setTextRed(getString(R.string.account_tip_no_consume, validDays), String.valueOf(validDays)));
            } else {
                DecimalFormat df = new DecimalFormat("0.00");
                df.setRoundingMode(RoundingMode.HALF_UP);
                String result = df.format(formal_limitaccount / 100f);
                accountTipText.setText(setTextRed(getString(R.string.account_tip_nophone, validDays, result), String.valueOf(validDays)));
            }

        }
    }

    //显示修改密码弹框
    private void showPasswordTip() {
        // Only students still using the default password are offered the change. Everyone else
        // goes straight to the account tips.
        if (appLike.getPwdMd5().equals(PASSWORD) && !appLike.isTeacher()) {
            String title = getResources().getString(R.string.modify_pwd);
            String modify = getResources().getString(R.string.modify);
            String cancel = getResources().getString(R.string.pwd_ignore);
            String content = getResources().getString(R.string.pwd_safetip);
            modifyPasswordDialog = new ModifyPasswordDialog(mContext, title, content, cancel, modify);
            modifyPasswordDialog.show();

            modifyPasswordDialog.setListener(new ModifyPasswordDialog.DialogListener() {
                @Override
                public void sure(String str) {
                    // Acts only when the label passed back is the "modify" string. After opening
                    // the change screen, this dialog does not continue the chain.
                    if (str.equals(getResources().getString(R.string.modify))) {
                        Intent intent = new Intent(mContext, fragmentContainer.class);
                        intent.putExtra("fragment_content", "modify_pwd");
                        String title = mContext.getResources().getString(R.string.modify_pwd);
                        intent.putExtra("title", title);
                        intent.putExtra("no_title_bar", true);
                        mContext.startActivity(intent);
                        modifyPasswordDialog.dismiss();
                    }
                }

                @Override
                public void cancel() {
                    // Ignoring the tip continues to the account tips.
                    handler.sendEmptyMessage(SHOW_ACCOUNTTIP);
                }
            });
        } else {
            handler.sendEmptyMessage(SHOW_ACCOUNTTIP);
        }
    }

    private void showPhoneDialog(String oem) {
        // Teachers and students have separate stored switches for the phone prompt.
        boolean showPhone = appLike.isTeacher() ? appLike.getShowPhoneT() : appLike.getShowPhone();
        String mobile = null;
        if (appLike.getUser() != null)
            mobile = appLike.getUser().getMobile();
        // Despite its name, this is true when the mobile is null or not exactly 11 characters; a
        // 10-character number, for example, still needs binding.
        boolean isValidMoblie = mobile == null || mobile.length() != 11;
        if (showPhone && isValidMoblie) {
            if (oem.equals(JSSR)) {
                // This branch does not post a further chain message.
                showJSSRDialog();
            } else {
                if (appLike.isTeacher()) {
                    // Teachers with a missing phone are not prompted and move on to the password
                    // tip.
                    handler.sendEmptyMessage(SHOW_MODIFY_PASSWORD);
                } else {

                    // The first time, the bind dialog is shown and a flag is saved. Afterwards
                    // only the bar appears, with bindPhone set so that rl_check opens the binding
                    // screen.
                    boolean isFirstShow = appLike.getShared().getBoolean("bindPhone", false);
                    if (!isFirstShow) {
                        inputPhoneDialog();
                        appLike.getShared().edit().putBoolean("bindPhone", true).apply();
                    } else {
                        bindPhone = true;
                        rlAccountTip.setVisibility(View.VISIBLE);
                        checkTv.setText(R.string.to_bind);
                        accountTipText.setText(R.string.bind_phone_tip);
                        handler.sendEmptyMessage(SHOW_MODIFY_PASSWORD);
                    }
                }
            }
        } else {
            handler.sendEmptyMessage(SHOW_MODIFY_PASSWORD);
        }
    }

    private void showJSSRDialog() {
        PhoneModifyDialog dialogRound = new PhoneModifyDialog(this, R.style.MyDialogStyle);
        dialogRound.show();
    }

    /**
     * 绑定手机号
     */
    private void inputPhoneDialog() {
        // Choosing bind now opens the binding screen without continuing the chain. Cancelling
        // dismisses the dialog and continues to the password tip.
        dialogRound = new ConfirmDialogRound(this, R.style.MyDialogStyle);
        dialogRound.setContent(R.string.bind_phone_tip_first, R.string.bind_phone_tip_second, 0);
        dialogRound.okTv.setText(R.string.binding_now);
        dialogRound.okTv.setTextColor(getResources().getColor(R.color.qa_unanswer));
        dialogRound.setListener(new ConfirmDialogRound.ClickListener() {
            @Override
            public void sure() {
                dialogRound.dismiss();
                navigateToBindPhone();
            }

            @Override
            public void cancle() {
                dialogRound.dismiss();
                handler.sendEmptyMessage(SHOW_MODIFY_PASSWORD);
            }
        });
        dialogRound.show();
    }

    /**
     * Opens the profile editor in fragmentContainer with the phone field title, and without a
     * title bar.
     */
    private void navigateToBindPhone() {
        Intent intent = new Intent(this, fragmentContainer.class);
        intent.putExtra("fragment_param_info", getString(R.string.modify_phone));
        intent.putExtra("fragment_content", "modify_user_info");
        intent.putExtra("no_title_bar", true);
        startActivity(intent);
    }

    /**
     * bindPhone switches the rl_check click from the expiring-class flow to phone binding.
     */
    boolean backLabel = false,bindPhone = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes unread counts once after system dialogs were closed, then clears the flag.
        if (backLabel) {
            backLabel = false;
            appLike.getUpdateNums();
        }
        // Uses static state on SinglePageFragment: share types 0 and 1 with non-empty image data
        // announce a successful share to listeners.
        if ((SinglePageFragment.type == 0 || SinglePageFragment.type == 1) && !SinglePageFragment.imageData.equals("")) {
            sendBroadcast(new Intent("share_picture_success"));
        }

        // Re-hides the pad navigation bar every time the activity returns.
        padHideNavigation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        logger.debug("onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Counts the groups that are student groups and about to expire; a null list counts as 0. For
     * example, 3 groups with 2 expiring show the bar with "2" in red. Errors are only logged.
     */
    private void getExpireClass() {
        RetrofitHelper.getService().mySimpleGroupInfo(new TeacherGroupReq())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(groups -> {
                    int numOfExpireSoon = 0;
                    if (groups != null) {
                        for (TeacherGroupInfo group : groups) {
                            if (group.isStudent() && group.willExpire()) {
                                ++numOfExpireSoon;
                            }
                        }
                    }
                    if (numOfExpireSoon > 0) {
                        rlAccountTip.setVisibility(View.VISIBLE);
                        checkTv.setText(R.string.check);
                        accountTipText.setText(setTextRed(getString(R.string.expire_class_tip, numOfExpireSoon), String.valueOf(numOfExpireSoon)));
                    }
                }, e -> logger.debug("mySimpleGroupInfo " + e));
    }

    /**
     * Parses a response of the form {"code":0,"obj":n} and shows the bar when n is positive. Any
     * other code leaves the view unchanged, and a parse error is printed.
     */
    private void showClassExpirTip(String resp) {
        try {
            JSONObject jsonObject = new JSONObject(resp);
            if (jsonObject.optInt("code", -1) == 0) {
                int num = jsonObject.optInt("obj");
                if (num > 0) {
                    rlAccountTip.setVisibility(View.VISIBLE);
                    checkTv.setText(R.string.check);
                    accountTipText.setText(setTextRed(getString(R.string.expire_class_tip, num), String.valueOf(num)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //设置红色字体
    private SpannableStringBuilder setTextRed(String str, String des) {
        int beginIndex = str.indexOf(des);
        int num = des.length();
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        ssb.setSpan(new ForegroundColorSpan(Color.RED), beginIndex, beginIndex + num, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Reads the launch extra, defaulting to -1. Code 11 shows the conversion dialog; code 10 shows
     * the full-account dialog, adding the service phone when one exists.
     */
    public void initAccountDialogTip() {
        dialogType = getIntent().getIntExtra("showDialogTip", -1);
        if (dialogType == 11) {
            RoundCornerDialog dialogCornser = new RoundCornerDialog(this, R.style.MyDialogStyle);
            dialogCornser.setCanceledOnTouchOutside(true);
            dialogCornser.dismissCnacleBt();
            dialogCornser.setFirstLine(getString(R.string.account_turn_formal_first));
            dialogCornser.setSecondLine(getString(R.string.account_turn_formal_second));
            dialogCornser.show();
        } else if (dialogType == 10) {
            RoundCornerDialog dialogCornser = new RoundCornerDialog(this, R.style.MyDialogStyle);
            dialogCornser.setCanceledOnTouchOutside(true);
            dialogCornser.dismissCnacleBt();
            dialogCornser.setFirstLine(getString(R.string.account_full_tip_first));
            dialogCornser.setSecondLine(getString(R.string.account_full_tip_second));
            if (appLike.getUser() != null && !TextUtils.isEmpty(appLike.getUser().getMyServicePhone()))
                dialogCornser.setThirdLine(appLike.getUser().getMyServicePhone());
            dialogCornser.show();
        }
    }

    /**
     * Only type 3, the phone number, is stored locally and persisted. This assumes a logged-in
     * user is present.
     */
    public void saveInfo(int modifyType, String modifyInfo) {
        if (modifyType == 3) {
            appLike.getUser().setMobile(modifyInfo);
            appLike.saveUserInfo();
            isCanReceive = false;
        }
    }

    /**
     * Binds the push registration id to the account and installs the handler for incoming push
     * messages.
     */
    private void umeng_push() {
        PushAgent mPushAgent = PushAgent.getInstance(mContext);

        bind_device(mPushAgent.getRegistrationId());

        UHandler messageHandler = new UHandler() {
            @Override
            public void handleMessage(Context context, UMessage msg) {
                // 创建PendingIntent对象
                PendingIntent pi = PendingIntent.getActivity(
                        Main.this,
                        0,
                        new Intent(Main.this, BriretixProp.getLaunchClass())
                                .setAction(Intent.ACTION_MAIN)
                                .addCategory(Intent.CATEGORY_LAUNCHER),
                        0
                );
                // 实例化Notification选择器
                Notification.Builder builder;
                // From API 26 a notification builder needs a channel id; older versions use the
                // plain constructor.
                if(Build.VERSION.SDK_INT>=26){//8.0新特性
                    //第二个参数是通知渠道id
                    builder = new Notification.Builder(Main.this, "msg");
                }else {
                    builder = new Notification.Builder(Main.this);
                }

                //设置点中该通知后，跳转的intent
                builder.setContentIntent(pi)
                        //设置状态栏小图标
                        .setSmallIcon(R.mipmap.notify_tt)
                        //设置状态栏下拉后图标
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_tt))
                        //设置收到通知的时间
                        .setWhen(System.currentTimeMillis())
                        //点击后自动取消
                        .setAutoCancel(true)
                        //设置提示声音及震动，震动需要<uses-permission android:name="android.permission.VIBRATE" />权限
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentTitle("通知");
                // Stays null for types 1, 2, 13 and unknown types, so those only update flags or
                // trigger actions and post no notification.
                Notification mNotification = null;
                String messageType = msg.extra.get("type");
                Log.e("类型", messageType);
                // Tutoring messages ask the role's Q&A list to refresh and set the tutor badge.
                if ("2".equals(messageType) || "1".equals(messageType)) {//辅导
                    if (appLike.isTeacher()) {
                        sendBroadcast(new Intent("refresh_teacher_qa"));
                    } else {
                        sendBroadcast(new Intent("refresh"));
                    }
                    appLike.setShowNews("action show news tutor", true);
                } else if ("4".equals(messageType)) {//消息
                    if (!appLike.isTeacher()) {
                        appLike.setShowNews("action_show_news_msg", true);
                        appLike.setShowNews("action show news user", true);
                    } else {
                        appLike.setShowNews("teacher_user", true);
                        appLike.setShowNews("teacher_msg", true);
                    }
                    //将内容设为通知的内容
                    builder.setContentText(msg.text);
                    //将builder对象转换为普通的notification
                    mNotification = builder.build();
                } else if ("9".equals(messageType) || "5".equals(messageType)) {//学生作业->9  老师作业->5
                    if ("9".equals(messageType)) {
                        appLike.setShowNews("action show news ZY", true);
                    } else {
                        appLike.setShowNews("teacher_new_zy", true);
                    }
                    builder.setContentText(msg.text);
                    mNotification = builder.build();

                } else if ("6".equals(messageType)) {//消息回复
                    if (appLike.isTeacher()) {
                        appLike.setShowNews("teacher_new_zy", true);
                    } else {
                        appLike.setShowNews("action show news ZY", true);
                    }
                    builder.setContentText(msg.text);
                    mNotification = builder.build();

                } else if ("3".equals(messageType) || "7".equals(messageType) || "8".equals(messageType)) {//直播课
                    // Only type 3 sets the live-class badge; types 7 and 8 only post a
                    // notification.
                    if ("3".equals(messageType))
                        appLike.setShowNews("action show news liveclass", true);
                    builder.setContentText(msg.text);
                    mNotification = builder.build();

                } else if ("10".equals(messageType)) {//作业讲解

                    appLike.setShowNews("action show news zyj", true);
                    builder.setContentText(msg.text);
                    mNotification = builder.build();

                } else if ("11".equals(messageType)) {//学习荟萃
                    appLike.setShowNews("action show news less", true);
                    builder.setContentText(msg.text);
                    mNotification = builder.build();

                } else if ("11".equals(messageType)) {//学员晒图
                    appLike.setShowNews("action show news zyj", true);
                    builder.setContentText(msg.text);
                    mNotification = builder.build();

                } else if (SCORE_NOTICE.equals(messageType)) {//积分提示
                    //弹出积分提示
                    appLike.setShowNews("action show score", true);

                    builder.setContentText(msg.text);
                    mNotification = builder.build();
                } else if (PUSH_LOG.equals(messageType)) {//上传日志
                    // Type 13 uploads the local log and posts no notification.
                    Log.e("发送日志", "发送");
                    DataService.getService().uploadLog(mContext, appLike.getToken(), false);
                }

                if (mNotification != null) {
                    // A fixed notification id is used, so each new notification replaces the
                    // previous one.
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // 通过通知管理器来发起通知
                    notificationManager.notify(6666666, mNotification);
                }
            }
        };
        mPushAgent.setMessageHandler(messageHandler);
    }

    private void check_userInfo() {
        // First-login users with no email get the user badge.
        if (appLike.isFirstLogin() && TextUtils.isEmpty(appLike.getEmail())) {
            appLike.setShowNews("action show news user", true);
        }
    }

    /**
     * Expects {"code":0,"obj":{"NewZY":..,"NewInBox":..,"NewQa":..}}. A missing key throws and is
     * caught below, leaving the flags unchanged.
     */
    private void dealUpdateResp(String resp) {
        try {
            JSONObject obj = new JSONObject(resp);
            int code = obj.optInt("code", -1);
            if (code == 0) {
                JSONObject jsonObject = obj.getJSONObject("obj");
                int zy = jsonObject.getInt("NewZY");
                int inBox = jsonObject.getInt("NewInBox");
                int qa = jsonObject.getInt("NewQa");
                if (zy > 0)
                    if (appLike.isTeacher()) {
                        appLike.setShowNews("teacher_new_zy", true);
                    } else {
                        appLike.setShowNews("action show news ZY", true);
                    }
                // The tutor badge is cleared as well as set, while the homework and inbox badges
                // are only ever set here.
                if (qa > 0)
                    appLike.setShowNews("action show news tutor", true);
                else
                    appLike.setShowNews("action show news tutor", false);
                if (inBox > 0)
                    if (appLike.isTeacher()) {
                        appLike.setShowNews("teacher_user", true);
                        appLike.setShowNews("teacher_msg", true);
                    } else {
                        appLike.setShowNews("action show news user", true);
                        appLike.setShowNews("action_show_news_msg", true);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void responseMyCouponNews(String myCouponsResponse) {
        try {
            JSONObject response = new JSONObject(myCouponsResponse);
            int code = response.optInt("code", -1);
            // Each element is converted to a CouponsEntity through Gson. An empty array shows
            // nothing, and a non-zero code shows the network error toast.
            if (code == 0) {
                ArrayList<CouponsEntity> coupons = new ArrayList<>();
                JSONArray coupsArray = response.getJSONArray("obj");
                for (int i = 0; i < coupsArray.length(); i++) {
                    JSONObject obj = (JSONObject) coupsArray.get(i);
                    CouponsEntity coupon = new Gson().fromJson(obj.toString(), CouponsEntity.class);
                    coupons.add(coupon);
                }
                if (coupons.size() > 0) {
                    showMyNewCouponAccount(coupons);
                }
            } else {
                ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums the coupon prices and formats the total with ConstDef.converMoneyToString, then shows
     * the list in a full-screen popup over a translucent black background.
     */
    private void showMyNewCouponAccount(List<CouponsEntity> coupons) {
        int totalMoneyNum = 0;
        for (int i = 0; i < coupons.size(); i++) {
            CouponsEntity coupon = coupons.get(i);
            totalMoneyNum += coupon.getPrice();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_mynewcoupon_layout, null);
        TextView tv_total_money = view.findViewById(R.id.tv_total_money);
        String moneyNum = ConstDef.converMoneyToString(totalMoneyNum);
        tv_total_money.setText(mContext.getString(R.string.coupon_receive_total_moneynum,moneyNum));
        RecyclerView recyclerView = view.findViewById(R.id.rv_my_coupon);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        CouponAdapter couponAdapter = new CouponAdapter(mContext,this);
        recyclerView.setAdapter(couponAdapter);
        couponAdapter.setData(coupons,0);
        PopupWindow myPopupWindow = new PopupWindow();
        myPopupWindow.setContentView(view);
        myPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        myPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        myPopupWindow.setBackgroundDrawable(new ColorDrawable(0x50000000));
        myPopupWindow.setFocusable(true);
        // Focusable and outside-touchable, so a back press or a touch outside the content
        // dismisses the popup.
        myPopupWindow.setOutsideTouchable(true);
        //设置消失监听
        myPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        myPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Kept so couponAdapterItemClicked can dismiss this popup.
        couponPopWindow = myPopupWindow;
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPopupWindow.dismiss();
            }
        });

        view.findViewById(R.id.tv_see_my_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user page of the student fragment: NavigationPad on pads, Navigation2
                // on phones.
                myPopupWindow.dismiss();
                if (isFullNavig) {
                    if (appLike.isPad())
                        ((NavigationPad) fragment).toUser();
                    else
                        ((Navigation2) fragment).checkUser();

                }
            }
        });
    }

    private void bind_device(String deviceToken) {
        // A null registration id skips the binding entirely.
        if (deviceToken == null)
            return;
        logger.debug("bind device " + deviceToken);
        DataService.getService().bindDevice(
                appLike.getToken(), deviceToken);
    }

    @Override
    public void onBackPressed() {
        // A listener that returns true consumes the press. Otherwise the task goes to the
        // background.
        if (myListener == null || !myListener.onBackPressed()) {
            this.moveTaskToBack(true);
        }
    }

    @Override
    public void couponAdapterItemClicked(CouponsEntity couponsEntity) {
        if (couponPopWindow != null) {
            couponPopWindow.dismiss();
            couponPopWindow = null;
        }
        String param = "";
        // Only type-1 coupons pass a JSON parameter with the product type and coupon id. Others
        // pass an empty string, which opens the shop without a preset.
        if (couponsEntity.getApplyProductType() == 1) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("couponProType", couponsEntity.getApplyProductType());
                jsonObject.put("couponId", couponsEntity.getCouponId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            param = jsonObject.toString();
        }
        if (isFullNavig) {
            if (appLike.isPad())
                ((NavigationPad) fragment).checkShopWithGotoMarketProducts(param);
            else
                ((Navigation2) fragment).checkShopWithGotoMarketProducts(param);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iamge_close_dialog:
                dialog.dismiss();
                break;
            case R.id.button_confirm:
                String phone = editNum.getText().toString().trim();
                // Only an 11-character number is accepted. isCanReceive is set before the request,
                // so its result broadcast is processed.
                if (phone.length() == 11) {
                    isCanReceive = true;
                    upDataUserInfo(phone);
                    dialog.dismiss();
                } else {
                    ToastUtil.showShort(this, R.string.alert_dialog_tip);
                }
                break;
            case R.id.close_bar://到期账号提示也适用
                // commit writes the timestamp synchronously. onCreate compares it with today to
                // suppress the expire-class request.
                AppLike.getAppLike().getShared().edit().putLong(FileUtil.VariableSharedPrefences.lastShowExpireClassBarTimekey, System.currentTimeMillis()).commit();
                rlAccountTip.setVisibility(View.GONE);
                break;
            case R.id.rl_check:
                if(bindPhone){//绑定手机号
                    navigateToBindPhone();
                }else{//存在过期课程
                    // Hides the bar, broadcasts "teacher_class" and, on a teacher phone layout,
                    // switches to the user tab.
                    rlAccountTip.setVisibility(View.GONE);
                    Intent intent1 = new Intent("teacher_class");
                    sendBroadcast(intent1);
                    if (fragment instanceof navigationT) {
                        navigationT t = (navigationT) fragment;
                        t.showUser(t.nb_user);
                    }
                    break;
                }
        }

    }

    private void upDataUserInfo(String infoSrc) {
        // Type 3 marks the value as a phone number, matching the type that saveInfo stores.
        DataService.getService().updataUserInfo(appLike.getToken(), infoSrc, 3);
    }

    private void getNewMyCoupons() {
        DataService.getService().getMyCouponNews(appLike.getToken());
    }


    public void showCountTip() {
        int validDays = getValidDay();
        // The countdown dialog appears only when 1 to 5 days are left, and shows the limit
        // formatted from hundredths with two decimals.
        if (validDays > 0 && validDays <= 5) {//账号到期
            int formal_limitaccount = appLike.getUser().getMyOrg().getFormal_limitaccount();
            DecimalFormat df = new DecimalFormat("0.00");
            df.setRoundingMode(RoundingMode.HALF_UP);
            String result = df.format(formal_limitaccount / 100f);
            RoundCornerDialog dialogCornse = new RoundCornerDialog(this, R.style.MyDialogStyle);
            dialogCornse.dismissCnacleBt();
            dialogCornse.setCanceledOnTouchOutside(true);
            dialogCornse.setFirstLineNum(validDays);
            dialogCornse.setSecondLine(getString(R.string.account_tip_second, result));
            dialogCornse.setThirdLine(getString(R.string.account_tip_third));
            dialogCornse.show();
        }

    }

    /**
     * Returns 0 when there is no user, no expiry date, a formal flag other than 0 or 2, or an
     * expiry already passed. Otherwise it returns whole days left plus one: 36 hours (129,600,000
     * ms) gives 1 + 1 = 2, and 10 minutes gives 0 + 1 = 1.
     */
    public int getValidDay() {
        LoginResp user = appLike.getUser();
        if (user == null
                || user.getExpire_date() == 0
                || !(user.getFormalFlag() == 0 || user.getFormalFlag() == 2)) {
            return 0;
        }
        long expireDate = user.getExpire_date() - System.currentTimeMillis();
        if (expireDate < 0) return 0;
        return (int) (expireDate / 1000 / 60 / 60 / 24) + 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The forced password screen resumes the startup chain, and the return keeps this result
        // away from the share and Tencent SDK handling below.
        if (requestCode == REQUEST_MODIFY_PASSWORD_CODE) {
            handler.sendEmptyMessage(SHOW_PHONE);
            return;
        }
        // Every other result announces a share success and is passed to the Tencent SDK. Request
        // 10100 with one of the listed result codes is also passed to its result handler.
        sendBroadcast(new Intent("share_picture_success"));
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
        if (requestCode == 10100) {
            if (resultCode == 10103 || resultCode == 10104
                    || resultCode == 11103) {
                Tencent.handleResultData(data, null);
            }
        }
        //理论上qq登陆的回调
    }


    /**
     * Watches keyboard visibility and re-hides the pad navigation bar each time the keyboard
     * closes.
     */
    public void getKeyBoardHeight() {
        SoftKeyboardUtil softKeyboardUtil = new SoftKeyboardUtil();
        softKeyboardUtil.setListener(new SoftKeyboardUtil.OnSoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
                if (!visible) {
                    padHideNavigation();
                }
            }
        });

        softKeyboardUtil.observeSoftKeyboard(this);
    }

    /**
     * Does nothing on phones; on pads it hides the system navigation bar through the decor view.
     */
    private void padHideNavigation() {
        if (appLike.isPad())
            ScreenUtil.padHideNavigation(getWindow().getDecorView());
    }
}
