/*
 * Runs the sign-in screen. It checks privacy acceptance, restores remembered accounts and drives
 * password, phone-code and stored-token logins through a shared chain. Password logins wait for
 * doCheckUpgrade, resolve the server with getDomain and call the login service. loginSuccess then
 * either opens the organization chooser, which returns through onActivityResult with
 * ORG_INTENT_CODE, or stores the session, loads organization settings, may count teacher groups
 * and opens Main in goToMain. State shared across these steps sits in fields such as orgId,
 * joinCode, checkUpgraded, dialogType and myDialog, and in appLike's shared preferences. A
 * broadcast receiver, registered in onCreate and removed in onDestroy, updates the form when
 * outside events arrive.
 */
package com.briretix.student.lib.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.Globals;

import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.adapter.LoginAccountRecordAdapter;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.CheckAndrodDeviceReq;
import com.briretix.student.lib.api.request.LoginReq;
import com.briretix.student.lib.api.request.OrgSettingReq;
import com.briretix.student.lib.api.request.QueryNameDomainReq;
import com.briretix.student.lib.api.request.TeacherGroupReq;
import com.briretix.student.lib.api.response.ErrorResp;
import com.briretix.student.lib.api.response.LoginResp;
import com.briretix.student.lib.api.response.QueryNameDomainResp;
import com.briretix.student.lib.api.response.TeacherGroupInfo;
import com.briretix.student.lib.fragment.VeritificationCodeLogin;
import com.briretix.student.lib.fragment.regFragment;
import com.briretix.student.lib.fragment.webFragment;
import com.briretix.student.lib.model.TErrorCode;
import com.briretix.student.lib.model.VerificationCodeValue;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.CheckUpgradeUtil;
import com.briretix.student.lib.util.EventName;
import com.briretix.student.lib.util.FileUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.JoinExperiencedClassDialog;
import com.briretix.student.lib.view.LoadingDialog;
import com.briretix.student.lib.view.MyToast;
import com.briretix.student.lib.view.RoundCornerDialog;
import com.briretix.student.lib.view.alertDialog;
import com.briretix.student.lib.view.confirmDialog;
import com.briretix.student.lib.view.progressDialog;
import com.briretix.util.MD5;
import com.briretix.util.BriretixProp;
import com.briretix.util.Version;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, for focus changes on the two input fields and for
 * the remembered-account popup, whose adapter calls removeItem and clickedItem.
 */
public class Login extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, LoginAccountRecordAdapter.Listener {
    Logger logger = Logger.getLogger(Login.class);
    EditText etPreName;
    EditText et_username, et_pwd;
    Button btLogin;
    TextView verfiCode;
    TextView tv_version;
    LoadingDialog myDialog;
    String savePwd;
    Context context;
    ImageView iv_logo;
    View main_view;
    /**
     * Remembered login names read from FileUtil in init. Entry 0 fills the username field, and the
     * same list is handed to the popup adapter in showMoreAccount.
     */
    ArrayList<String> loginRecordList;
    ImageView clearNameIv, clearPwIv;
    ImageView showMoreAccountIV;
    PopupWindow popupWindow;
    View contentView;
    private BroadcastReceiver recv;
    public static final int FORMAL_USER = 1;
    public static final int TEMPORARY_USER = 0;
    public static final int ACCOUNT_FULL = 2;
    /**
     * Holds -1 until judegFormalUser picks one of the DIALOG_* values. goToMain passes it to Main
     * as "showDialogTip".
     */
    public int dialogType = -1;

    public static final int DIALOG_ACCOUNT_FULL = 10;
    public static final int DIALOG_TURN_FORMAL = 11;
    public static final int DIALOG_ACCOUNT_FULL_TOP = 12;

    /**
     * Request code for ChooseOrgActivity. onActivityResult uses it to read the "select_org" extra
     * and log in again.
     */
    public static final int ORG_INTENT_CODE = 1000;

    JoinExperiencedClassDialog joinExperiencedClassDialog;

    /**
     * Values compared with resp.device in checkAndrodDevice. UNKNOWN leaves the stored pad flag as
     * it is, and PAD_LABEL marks the device as a pad.
     */
    public static final int UNKNOWN = 0;
    public static final int PAD_LABEL = 1;
    public static final int PHONE_LABEL = 2;

    /**
     * Used to work out the remaining attempts shown after a failed login. For example, 3 recorded
     * failures give 5 - 3 = 2.
     */
    private static final int MAX_LOGINERROR_TIMES = 5;

    /**
     * Compared with the check_old string resource. When they match and Version.isOldAppInstalled
     * is true, onCreate starts removeOJActivity.
     */
    public static final String CHECK_OLD = "check";

    /**
     * Shared-preference keys for the stored phone login. savephoneReqest writes the number, the
     * verification code (under the REQUESTID key) and the auto token, and doPhoneLogin needs all
     * three to be non-empty.
     */
    public static final String PHONE_LOGIN_REQEST_NUM = "PHONE_LOGIN_REQEST_NUM";
    public static final String PHONE_LOGIN_REQUESTID = "PHONE_LOGIN_REQUESTID";
    public static final String PHONE_LOGIN_REQEST_TOKEN = "PHONE_LOGIN_REQEST_TOKEN";
    /**
     * -1 means no organization has been chosen, and every login request sends this value. It is
     * set from ChooseOrgActivity's result, reset to -1 when the expired-account dialog is
     * confirmed, and saved as the last login org in goToMain when positive.
     */
    private int orgId = -1;
    /**
     * True once an upgrade check passes without a forced upgrade, so later doCheckUpgrade calls
     * skip the network check. onNewIntent resets it, and goToMain passes it on to Main.
     */
    boolean checkUpgraded = false;

    private final static int ANDROID_MALL_LABEL = 2;
    /**
     * Read from EXTRA_QRCODE_LOGIN. When true, the auto-login in onResume is skipped.
     */
    private boolean mIsScanLogin = false;

    public static final String EXTRA_QRCODE_LOGIN = "EXTRA_QRCODE_LOGIN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The device check runs before the privacy gate, so it still happens on a launch that is
        // redirected to AcceptPrivacyActivity.
        super.onCreate(savedInstanceState);
        boolean isTab = getResources().getBoolean(R.bool.isTab);
        checkAndrodDevice(isTab);
        // Returning before setContentView leaves the views and recv unset, so onDestroy then skips
        // unregisterReceiver.
        if(!appLike.acceptPrivacy()){
            startActivity(new Intent(this,AcceptPrivacyActivity.class));
            finish();
            return;
        }

        // 使用action判断
        if (!isTaskRoot() && getIntent() != null) { // 判断当前activity是不是task根activity
            String action = getIntent().getAction();
            // A launcher start while the app already has a task simply finishes, which leaves the
            // user on the existing task.
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }

            // Any other start (for example a link carrying a code) stores the join code in
            // AppLike.expericent_code before finishing, because the static field outlives this
            // instance.
            getJoinCode();
            finish();
            return;
        }

        setContentView(R.layout.activity_login);
        init();
        initReceiver();
        contentView = findViewById(android.R.id.content);
        // The join code is read before onResume, which uses joinCode to choose between auto-login
        // and the join dialog.
        getJoinCode();
        // Turns the starting offset of 80 into pixels. The layout listener overwrites it on each
        // pass.
        offset = Res.dp2px(this, offset);
        // The original top padding, restored once the whole form fits above the keyboard again.
        paddingtop = main_view.getPaddingTop();
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The visible frame shrinks while the soft keyboard is open. Padding is reduced so
                // the login button stays visible.
                Rect rect = new Rect();
                contentView.getWindowVisibleDisplayFrame(rect);
                int screenHeight = (rect.bottom - rect.top);
                int bottom = findViewById(R.id.bt_login).getBottom();
                int bottomHeight = main_view.getHeight() - bottom;
                // 计算偏移量，用于键盘弹起时移动视图
                offset = main_view.getHeight() - screenHeight - bottomHeight;
                if (main_view.getHeight() <= screenHeight && main_view.getPaddingTop() != paddingtop) {
                    main_view.setPadding(main_view.getPaddingLeft(), paddingtop, main_view.getPaddingRight(), main_view.getPaddingBottom());
                } else if (main_view.getHeight() > screenHeight && offset > 0) {
                    main_view.setPadding(main_view.getPaddingLeft(), main_view.getPaddingTop() - offset, main_view.getPaddingRight(), main_view.getPaddingBottom());
                }
            }
        });
        // When the old-app screen is started, mIsScanLogin stays false and the eye-protection
        // alert is left unchanged.
        if (getResources().getString(R.string.check_old).equals(CHECK_OLD) && Version.isOldAppInstalled(this)) {
            startActivity(new Intent(this, removeOJActivity.class));
        } else {
            AppLike.EyeProtect.closeAlertTime();
            mIsScanLogin = getIntent().getBooleanExtra(EXTRA_QRCODE_LOGIN, false);
        }

    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Clearing checkUpgraded makes the next onResume run the upgrade check again. getJoinCode2
        // also resets joinCode to "" when the new intent has no data, so auto-login can run again.
        super.onNewIntent(intent);
        checkUpgraded = false;
        getJoinCode2(intent);

        // A code shows the join dialog at once. onResume will call joinClass again, which replaces
        // the open dialog instead of stacking a second one.
        if (!TextUtils.isEmpty(joinCode)) {
            joinClass();
        }
    }

    private void initReceiver() {
        // The actions are handled in order. Only the first matching branch runs, and actions not
        // listed are ignored.
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("show_pre_name".equals(action)) {
                    refreshPreName();
                } else if ("action refresh remote login".equals(action)) {
                    remoteLogin();
                } else if ("action refresh registerAble".equals(action)) {
                    registerAble();
                } else if (iv_logo != null && "img_url_update".equals(intent.getAction())) {
                    Log.d("xx", appLike.getImgUrlPre() + "/login_logo.png");
                } else if ("get mobile".equals(action)) {
                    // The extra carries the JSON reply to the DataService.getMobile request
                    // started in checkIsEmptyName.
                    String msg = intent.getStringExtra("mobileInfo");
                    dealMobileResp(msg);
                } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    Log.e("HOME", "HOME");
                }else if("accept_privacy_policy".equals(action)){
                    goToMain();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("img_url_update");
        filter.addAction("show_pre_name");
        filter.addAction("get mobile");
        filter.addAction("action refresh remote login");
        filter.addAction("action refresh registerAble");
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction("accept_privacy_policy");

        // Registered with the broadcaster permission "com.briretix.P_tt", so only senders holding
        // that permission reach this receiver.
        registerReceiver(recv, filter, "com.briretix.P_tt", null);
    }

    int paddingtop = 0;
    /**
     * Starts as a dp value and becomes a pixel count in onCreate.
     */
    int offset = 80;


    @Override
    protected void onResume() {
        super.onResume();
        // The orientation is set again on each resume because the pad flag can change after
        // checkAndrodDevice answers.
        if (appLike.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Auto-login runs inside the upgrade callback, so it happens only after the check passes
        // or was already done. A required or failed upgrade stops it.
        doCheckUpgrade(new Runnable() {
            @Override
            public void run() {
                //二维码扫码判断
                if (mIsScanLogin) return;
                // joinCode is null when the launching link has no "code" parameter, and then no
                // auto-login or join dialog happens. An empty string means a normal start.
                if (joinCode != null) {
                    if (joinCode.equals("")) {
                        //获取用户 如果有用户信息
                        if (doPhoneLogin()) {
                            return;
                        }
                        // Needs a stored name, password hash and orgId. Clearing the user info
                        // first drops the previous session before the new login.
                        if (!TextUtils.isEmpty(appLike.getLoginName()) && !TextUtils.isEmpty(appLike.getPwdMd5()) && !TextUtils.isEmpty(appLike.getOrgId())) {
                            appLike.setUserInfo(null);
                            login(appLike.getLoginName(), appLike.getPwdMd5());
                        }
                    } else {
                        joinClass();
                    }
                }
            }
        });
    }

    /**
     * The stored verification code comes back from the REQUESTID key and is passed as the code
     * argument of loginPhoneToken.
     */
    private boolean doPhoneLogin() {
        String phoneNum = appLike.getShared().getString(PHONE_LOGIN_REQEST_NUM, "");
        String loginId = appLike.getShared().getString(PHONE_LOGIN_REQUESTID, "");
        String loginToken = appLike.getShared().getString(PHONE_LOGIN_REQEST_TOKEN, "");

        if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(loginId) && !TextUtils.isEmpty(loginToken)) {
            loginPhoneToken(phoneNum, loginToken, loginId);
            return true;
        }
        return false;
    }

    /**
     * Picks a password-recovery route from the "obj" object's mobile and email and the top-level
     * "userType".
     */
    private void dealMobileResp(String msg) {

        try {
            JSONObject json = new JSONObject(msg);
            JSONObject jsonObj = json.optJSONObject("obj");
            String mobile = jsonObj.optString("mobile");
            String email = jsonObj.optString("email");
            if (BriretixProp.getServer_env().equals("u!")) {
                //美国环境忘记密码只发邮件
                if (TextUtils.isEmpty(email)) {
                    ToastUtil.showShort(this, R.string.account_error);
                } else {
                    Intent intent = new Intent(context, fragmentContainer.class);
                    intent.putExtra("fragment_content", "forget");
                    intent.putExtra("username", et_username.getText().toString());
                    intent.putExtra("user_email", email);
                    intent.putExtra("user_type", json.optInt("userType", -1));
                    startActivity(intent);
                }

            } else {
                // Outside the "u!" environment, an account with neither contact gets an error
                // toast. Email only opens the forget form, and a mobile number opens the web reset
                // page.
                if (TextUtils.isEmpty(mobile) && TextUtils.isEmpty(email)) {
                    ToastUtil.showShort(this, R.string.account_error);
                } else if (TextUtils.isEmpty(mobile)) {
                    Intent intent = new Intent(context, fragmentContainer.class);
                    intent.putExtra("fragment_content", "forget");
                    intent.putExtra("username", et_username.getText().toString());
                    intent.putExtra("user_email", email);
                    intent.putExtra("user_type", json.optInt("userType", -1));
                    startActivity(intent);
                } else {
                    // The reset URL is built from the OEM server, the OEM name, the normalized
                    // login name and the mobile number.
                    fragmentContainer.build(Login.this)
                            .putExtra("no_title_bar", true)
                            .putExtra("fragment_content_class", webFragment.class)
                            .putExtra("title", getString(R.string.forget_pwd))
                            .putExtra(webFragment.EXTRA_URL, BriretixProp.getOem_server() + "static/resetpwd/?oemName=" + BriretixProp.getOem() + "&realLoginName=" + getLoginName() + "&os=" + "android" + "&username=" + mobile)
                            .start();
                }
            }

        } catch (JSONException e) {
            // A malformed reply is only logged, and the user sees no message.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Closing the loading dialog here keeps it from outliving the activity's window.
        if (myDialog != null) {
            myDialog.dismiss();
            myDialog = null;
        }
        if (this.recv != null) this.unregisterReceiver(recv);
        super.onDestroy();
    }

    /**
     * Any non-empty remote-login value hides the forget-password link. Nothing here shows it
     * again.
     */
    private void remoteLogin() {
        String s = appLike.getRemoteLogin();
        if (!TextUtils.isEmpty(s) && findViewById(R.id.forget) != null) {
            findViewById(R.id.forget).setVisibility(View.GONE);
        }
    }

    /**
     * Only hides the register button. When the flag is true, the show_reg resource set in init
     * decides its visibility.
     */
    private void registerAble() {
        boolean b = appLike.getRegisterAble();
        if (!b && findViewById(R.id.bt_regist) != null) {
            findViewById(R.id.bt_regist).setVisibility(View.GONE);
        }
    }

    /**
     * 是否显示prename
     */
    public void refreshPreName() {
        // 1 shows the prefix field filled with the OEM name and clears the username hint. Any
        // other value, including the default -1, hides it. The login button state is then
        // recomputed.
        int i = appLike.getShared().getInt("showPreName", -1);
        if (i == 1) {
            et_username.setHint("");
            etPreName.setVisibility(View.VISIBLE);
            etPreName.setText(BriretixProp.getOem());
        } else {
            etPreName.setVisibility(View.GONE);
        }
        resetLoginBtnStatus();
    }

    /**
     * Binds the views, wires the listeners, applies the stored flags and fills the username and
     * password fields. onCreate must call it before using main_view or the receiver.
     */
    private void init() {
        context = this;
        et_username = findViewById(R.id.et_username);
        tv_version = findViewById(R.id.tv_info_version);
        et_pwd = findViewById(R.id.et_pwd);
        iv_logo = findViewById(R.id.logo);
        main_view = findViewById(R.id.main);
        etPreName = findViewById(R.id.pre_name);
        clearNameIv = findViewById(R.id.clear_name_tv);
        clearPwIv = findViewById(R.id.clear_pw_tv);
        showMoreAccountIV = findViewById(R.id.show_more_account);

        et_username.setOnFocusChangeListener(this);
        et_pwd.setOnFocusChangeListener(this);

        clearNameIv.setOnClickListener(this);
        clearPwIv.setOnClickListener(this);
        showMoreAccountIV.setOnClickListener(this);

        et_pwd.setTypeface(Typeface.DEFAULT);
        et_pwd.setTransformationMethod(new PasswordTransformationMethod());
        btLogin = findViewById(R.id.bt_login);
        btLogin.setOnClickListener(this);
        verfiCode = findViewById(R.id.verfiCode);
        verfiCode.setOnClickListener(this);

        findViewById(R.id.forget).setOnClickListener(this);
        findViewById(R.id.bt_regist).setOnClickListener(this);
        // Visibility comes from the show_reg resource. registerAble may hide the button afterwards
        // but never shows it.
        findViewById(R.id.bt_regist).setVisibility(getResources().getBoolean(R.bool.show_reg) ? View.VISIBLE : View.GONE);

        // Applies the current stored flags now. The receiver applies them again when the matching
        // broadcasts arrive.
        refreshPreName();
        remoteLogin();
        registerAble();
        // Sets the button label for the environment code. An unknown code keeps the label from the
        // layout.
        String serverenv = BriretixProp.getServer_env();
        if (serverenv.equals("p!") || TextUtils.isEmpty(serverenv)) {
            btLogin.setText(R.string.login);
        } else if (serverenv.equals("d!")) {
            btLogin.setText(R.string.login_dev);
        } else if (serverenv.equals("t!")) {
            btLogin.setText(R.string.login_test);
        } else if (serverenv.equals("u!")) {
            btLogin.setText(R.string.login_usa);
        } else if (serverenv.equals("b!")) {
            btLogin.setText(R.string.login_gray);
        } else if (serverenv.equals("y!")) {
            btLogin.setText(R.string.login_yangguan);
        }

        // The checkbox starts checked when the feature is on and a name was saved. getOrgSetting
        // reads it to decide whether to keep the name.
        CheckBox cb = findViewById(R.id.save_loginname);
        if (getResources().getBoolean(R.bool.show_save_login) && !TextUtils.isEmpty(appLike.getLoginName())) {
            cb.setChecked(true);
        }

        loginRecordList = FileUtil.LoginAccountRecord.readLoginAccountRecord(this);
        if (loginRecordList.size() > 0) {
            showMoreAccountIV.setVisibility(View.VISIBLE);
            //获取到的最后一个用户
            String loginName = loginRecordList.get(0);
            et_username.setText(loginName);
            // The remembered account also gets the stored password hash, which the login paths
            // detect and send without hashing it again.
            setPassword();
        } else {
            showMoreAccountIV.setVisibility(View.GONE);
            if (appLike.getLoginName() != null) {
                et_username.setText(appLike.getLoginName());
            } else {
                et_username.setText("");
            }
        }
        // The clear icon starts visible when the prefilled name is non-empty.
        if (!TextUtils.isEmpty(et_username.getText().toString().trim())) {
            clearNameIv.setVisibility(View.VISIBLE);
        }
        // After each edit, the watcher shows the clear icon only while the field has text and
        // re-enables the login button only when both fields are filled.
        et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(et_username.getText().toString())) {
                    clearNameIv.setVisibility(View.VISIBLE);
                } else {
                    clearNameIv.setVisibility(View.GONE);
                }
                resetLoginBtnStatus();
            }
        });

        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(et_pwd.getText().toString())) {
                    clearPwIv.setVisibility(View.VISIBLE);
                } else {
                    clearPwIv.setVisibility(View.GONE);
                }
                resetLoginBtnStatus();
            }
        });

        // Enter in the password field logs in directly. The name is normalized like getLoginName,
        // except newlines are kept, and the password uses the same stored-hash rule as the login
        // button.
        et_pwd.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    login(et_username.getText().toString()
                            .replaceAll("-", "_")
                            .replaceAll(" ", "")
                            .replaceAll("－", "_")
                            .replaceAll("＿", "_"), TextUtils.equals(et_pwd.getText().toString().trim(), appLike.getPwdMd5()) ? et_pwd.getText().toString().trim() : MD5.getMD5(et_pwd.getText().toString()));
                }
                // Returning false lets the key event continue to the default handling.
                return false;
            }
        });
        tv_version.setText(tv_version.getText().toString() + Version.getVersion(this));
        TextView tv_visitor = findViewById(R.id.tv_visitor);

        // The visitor entry opens the join dialog with whatever joinCode currently holds.
        tv_visitor.setOnClickListener(view -> {
            joinClass();
        });

        // INVISIBLE hides the visitor link for this OEM but keeps its space in the layout.
        if (BriretixProp.getOem().equals("yangguan")) {
            tv_visitor.setVisibility(View.INVISIBLE);
        }
        loadImage();
    }

    /**
     * Puts the stored hash into the password field. The login paths then send it unchanged because
     * it equals appLike.getPwdMd5().
     */
    private void setPassword() {
        String pwdMd5 = appLike.getPwdMd5();
        if (!TextUtils.isEmpty(pwdMd5)) {
            et_pwd.setText(pwdMd5);
        }
    }

    /**
     * The production code or an empty environment uses the single-page path as the base, and any
     * other environment uses the OEM server. The logo URL is base +
     * "static/oeminfo/<oem>/yxtapk/login_logo.png".
     */
    private void loadImage() {
        String serverenv = BriretixProp.getServer_env();
        String currentOemName = BriretixProp.getOem_server();

        String baseUrl;

        if (serverenv.equals("p!") || TextUtils.isEmpty(serverenv)) {
            baseUrl = BriretixProp.getSinglePagePath();
        } else {
            baseUrl = currentOemName;
        }
        String format = String.format(baseUrl + "static/oeminfo/%s/yxtapk/login_logo.png", BriretixProp.getOem());
        if (iv_logo == null) return;
        UrlImageViewHelper.setUrlDrawable(iv_logo, format);
    }

    /**
     * Changes joinCode only when the intent has data. If the data lacks a "code" parameter,
     * joinCode becomes null.
     */
    private void getJoinCode() {
        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                joinCode = data.getQueryParameter("code");
                AppLike.expericent_code = joinCode;
            }
        }
    }

    /**
     * Unlike getJoinCode, an intent without data resets joinCode and the static copy to "", so
     * onResume goes back to the auto-login branch.
     */
    private void getJoinCode2(Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                joinCode = data.getQueryParameter("code");
                AppLike.expericent_code = joinCode;
            } else {
                joinCode = "";
                AppLike.expericent_code = "";
            }
        }
    }

    /**
     * Both trimmed fields must be non-empty. Otherwise the button is disabled and shown at 0.4
     * alpha. The prefix field is not taken into account.
     */
    private void resetLoginBtnStatus() {
        if (!TextUtils.isEmpty(et_username.getText().toString().trim()) && !TextUtils.isEmpty(et_pwd.getText().toString().trim())) {
            btLogin.setAlpha(1);
            btLogin.setEnabled(true);
        } else {
            btLogin.setAlpha((float) 0.4);
            btLogin.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        String pwdStr;
        switch (v.getId()) {
            case R.id.bt_login:
                //切换环境
                String sw_env = et_username.getText().toString();
                if (switchDev(sw_env)) {
                    return;
                }
                // A trimmed password equal to the stored hash is the prefilled hash and is sent as
                // is. Anything else is treated as typed text and hashed without trimming.
                pwdStr = et_pwd.getText().toString().trim();
                if (TextUtils.equals(pwdStr, appLike.getPwdMd5())) {
                    login(getLoginName(), pwdStr);
                } else {
                    login(getLoginName(), MD5.getMD5(et_pwd.getText().toString()));
                }
                break;
            case R.id.clear_name_tv:
                et_username.setText("");
                break;
            case R.id.clear_pw_tv:
                et_pwd.setText("");
                break;
            case R.id.show_more_account:
                //切换账户
                showMoreAccount();
                // The arrow turns 180 degrees while the popup is open. The popup's dismiss
                // listener sets it back to 0.
                showMoreAccountIV.setRotation(180);
                break;
            case R.id.bt_regist:
                // Request code 0 brings the registered mobile number back through onActivityResult
                // to fill the username field.
                fragmentContainer.build(this)
                        .putExtra("no_title_bar", true)
                        .putExtra("title", getString(R.string.regist))
                        .putExtra("fragment_content_class", regFragment.class)
                        .startForResult(0);
                break;
            case R.id.forget: {
                Intent intent = new Intent(this, fragmentContainer.class);
                intent.putExtra("no_title_bar", true);
                intent.putExtra("fragment_content", "forget_pwd");
                startActivity(intent);
                break;
            }
            // Hides the password form and shows the code-login container. The fragment is added
            // once under the tag "verifiTag" and then shown. initData reverses this.
            case R.id.verfiCode:
                new VerificationCodeValue(this.getClass().getSimpleName(), EventName.Smsverifypevt.value(), "").send();
                findViewById(R.id.llNormalLogin).setVisibility(View.GONE);
                findViewById(R.id.rlVeritifiCodeLogin).setVisibility(View.VISIBLE);

                if (veritificationCodeLogin == null) {
                    veritificationCodeLogin = new VeritificationCodeLogin();
                    getFragmentManager().beginTransaction().add(R.id.rlVeritifiCodeLogin, veritificationCodeLogin, "verifiTag").commit();
                }
                getFragmentManager().beginTransaction().show(veritificationCodeLogin).commit();
                break;
        }
    }

    /**
     * Builds a popup list of remembered accounts placed at the username underline.
     */
    private void showMoreAccount() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.login_account_record_layout, null);
        RecyclerView rv = contentView.findViewById(R.id.recycler_view);
        rv.setLayoutManager(new LinearLayoutManager(context));
        LoginAccountRecordAdapter adapter = new LoginAccountRecordAdapter(loginRecordList, this);
        rv.setAdapter(adapter);

        View anchor = findViewById(R.id.line_usernmae);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);

        popupWindow = new PopupWindow();
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background together with focusable and outside-touchable settings lets a
        // tap outside close the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showMoreAccountIV.setRotation(0);
            }
        });
        // More than three records fix the height at three 64 dp rows, and the list scrolls. For
        // example, 5 records give 192 dp.
        if (loginRecordList.size() > 3) {
            popupWindow.setHeight(Res.dp2px(context, 64) * 3);
        } else {
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // TOP gravity with the anchor's window y places the popup's top edge at the underline.
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1]);


    }

    /**
     * An empty name shows an alert. Otherwise the mobile lookup starts, and its answer arrives
     * through the "get mobile" broadcast in dealMobileResp.
     */
    private void checkIsEmptyName() {
        String loginName = getLoginName();

        if (!TextUtils.isEmpty(loginName)) {
            DataService.getService().getMobile(loginName);
        } else {
            new alertDialog(this,
                    R.string.dialog_default_title,
                    R.string.dialog_content_input_user, R.string.ok).show();
        }
    }

    /**
     * The parameter holds the raw username text. For each known environment code the choice is
     * written with commit, which finishes before System.exit ends the process. Any other text
     * returns false so the login goes ahead.
     */
    @SuppressLint("ApplySharedPref")
    public boolean switchDev(String orgId) {
        if(orgId.equals("p!")) {
            appLike.getShared().edit().putString("login_switch_env", "p!").commit();
            System.exit(0);
            return true;
        }

        if (orgId.equals("d!")) {
            appLike.getShared().edit().putString("login_switch_env", "d!").commit();
            System.exit(0);
            return true;
        }

        if (orgId.equals("t!")) {
            appLike.getShared().edit().putString("login_switch_env", "t!").commit();
            System.exit(0);
            return true;
        }

        if (orgId.equals("u!")) {
            appLike.getShared().edit().putString("login_switch_env", "u!").commit();
            System.exit(0);
            return true;
        }

        if (orgId.equals("b!")) {
            appLike.getShared().edit().putString("login_switch_env", "b!").commit();
            System.exit(0);
            return true;
        }

        if (orgId.equals("y!")) {
            appLike.getShared().edit().putString("login_switch_env", "y!").commit();
            System.exit(0);
            return true;
        }

        return false;
    }

    /**
     * Normalizes the typed name: ASCII and full-width hyphens or underscores become "_", and
     * spaces and newlines are removed. For example "ab-c d" becomes "ab_cd".
     */
    private String getLoginName() {
        String loginName = et_username.getText().toString()
                .replaceAll("-", "_")
                .replaceAll(" ", "")
                .replaceAll("－", "_")
                .replaceAll("＿", "_")
                .replaceAll("\n", "");
        return loginName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the register screen. A returned "mobile" fills the username field.
        if (requestCode == 0) {
            if (data != null) {
                String phone = data.getStringExtra("mobile");
                if (!TextUtils.isEmpty(phone)) {
                    et_username.setText(phone);
                }
            }
        } else if (requestCode == Login.ORG_INTENT_CODE) {
            // After an organization is chosen, the login runs again with orgId set, so
            // loginSuccess no longer asks for a choice. A missing extra leaves -1.
            if (data != null) {
                orgId = data.getIntExtra("select_org", -1);
                // A filled field is hashed unless it already equals the stored hash. An empty
                // field falls back to the stored hash.
                String loginPwd = "";
                if (!TextUtils.isEmpty(et_pwd.getText().toString().trim())) {
                    loginPwd = et_pwd.getText().toString().trim();
                    if (!TextUtils.equals(loginPwd, appLike.getPwdMd5())) {
                        loginPwd = MD5.getMD5(loginPwd);
                    }
                } else {
                    loginPwd = appLike.getPwdMd5();
                }
                login(getLoginName(), loginPwd);
            }
        }
    }

    /**
     * Closes the loading dialog and shows a message for the error code on the UI thread. Unmatched
     * codes show the generic network message.
     */
    private void loginErr(final int code, String serivePhone, LoginResp loiginResp) {
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }

        runOnUiThread(new Runnable() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void run() {
                String msg = "";
                int content = R.string.dialog_content_network_err;
                // After more than one failure, the freeze warning shows the attempts left. For
                // example, getErrLoginTimes of 3 gives 5 - 3 = 2. The password field is cleared.
                if (code == TErrorCode.TUSERSERVICE_NO_SUCH_USER.getValue()) {
                    content = R.string.dialog_content_no_user;
                    String freeze = mContext.getString(R.string.dialog_content_no_user_freeze);
                    int nmad = 0;
                    if (loiginResp != null) {
                        nmad = loiginResp.getErrLoginTimes();
                        if (nmad > 1) {
                            msg = String.format(freeze, MAX_LOGINERROR_TIMES - nmad);
                        }
                    } else {
                        msg = "";
                    }
                    et_pwd.setText("");
                } else if (code == TErrorCode.TUSERSERVICE_ORG_MISMATCH.getValue()) {
                    content = R.string.dialog_content_org_mismatch;
                } else if (code == TErrorCode.LOGIN_ERROR_TIMES_OUT.getValue()) {
                    int mins = 0;
                    if (loiginResp != null) {
                        float leftFreezeTimeMins = (float) loiginResp.getLeftFreezeTime() / (60 * 1000);
                        if (leftFreezeTimeMins > 1 || leftFreezeTimeMins == 0) {
                            mins = (int) leftFreezeTimeMins;
                        } else {
                            mins = 1;
                        }
                    }
                    msg = String.format(mContext.getString(R.string.dialog_content_no_user_times), mins);
                    et_pwd.setText("");
                }

                // Expired accounts get a dialog instead of a toast. The service phone comes from
                // the response, or else from the current user when that user's org_id equals
                // orgId.
                if (code == TErrorCode.TUSERSERVICE_USER_EXPIRED.getValue()) {
                    RoundCornerDialog dialog = new RoundCornerDialog(Login.this, R.style.MyDialogStyle);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.dismissCnacleBt();
                    dialog.setFirstLine(getString(R.string.account_login_first));
                    dialog.setSecondLine(getString(R.string.account_login_second));
                    if (!TextUtils.isEmpty(serivePhone)) {
                        dialog.setThirdLine(serivePhone);
                    } else if (appLike.getUser() != null && !TextUtils.isEmpty(appLike.getUser().getMyServicePhone()) && appLike.getUser().getOrg_id() == orgId) {
                        dialog.setThirdLine(appLike.getUser().getMyServicePhone());
                    }
                    dialog.show();

                    dialog.setListener(new RoundCornerDialog.DialogClickListener() {
                        @Override
                        public void clickCancle() {

                        }

                        @Override
                        public void clickOk() {
                            dialog.dismiss();
                            myDialog.dismiss();
                            // Confirming resets orgId, so the next login starts without an
                            // organization choice.
                            orgId = -1;
                        }
                    });
                } else {
                    // A formatted message takes precedence over the content resource.
                    if (!TextUtils.isEmpty(msg)) {
                        MyToast.makeText(mContext, msg, MyToast.InfoType.Error).show();
                    } else {
                        MyToast.makeText(mContext, mContext.getString(content), MyToast.InfoType.Error).show();
                    }
                }
            }
        });
    }

    /**
     * Always emits exactly one response and then completes. Errors from the inner chain become an
     * empty QueryNameDomainResp, which callers then store as the real server.
     */
    @SuppressLint("AutoDispose")
    public Observable<QueryNameDomainResp> getDomain(String loginName) {
        return Observable.create(emitter ->
                Observable.fromCallable(() -> {
                            //首先获取本地的oem 如果获取不到 就查询网络
                            String domain = "";
                            // Any OEM other than "briretix" uses the host of its own server.
                            // Otherwise the domain appLike has for this login name is used.
                            if (!BriretixProp.getOem().equalsIgnoreCase("briretix")) {
                                domain = (Uri.parse(BriretixProp.getOem_server())).getHost();
                            } else {
                                domain = appLike.getDomain(loginName);
                            }
                            return domain;
                        }
                ).flatMap(s -> {
                    if (!TextUtils.isEmpty(s)) {
                        return Observable.just(new QueryNameDomainResp().setDomain(s));
                    }
                    // With no domain known, the resolved server is cleared before the name-domain
                    // query is sent.
                    BriretixProp.setRealoem_server(null);
                    return RetrofitHelper.getService().queryNameDomain(new QueryNameDomainReq().setLoginName(loginName));
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(queryNameDomainResp -> {
                            emitter.onNext(queryNameDomainResp);
                            emitter.onComplete();
                        }, throwable -> {
                            emitter.onNext(new QueryNameDomainResp());
                            emitter.onComplete();
                        })
        );
    }

    /**
     * Password login. It runs only after doCheckUpgrade lets it through. The osInfo sent has the
     * form "Android,<maker>,<product>,<sdk>,<release>", for example
     * "Android,<maker>,<product>,33,13".
     */
    private void login(String loginName, String pwdMd5) {

        doCheckUpgrade(() -> {
            String osInfo = "Android," + Build.MANUFACTURER + "," + Build.PRODUCT + ","
                    + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;

            this.savePwd = pwdMd5;
            showLoading();
            int lastLoginOrgId = AppLike.getAppLike().getLastLoginOrgid();
            getDomain(loginName)
                    .flatMap(queryNameDomainResp -> {
                        logger.debug("real domain " + queryNameDomainResp.getDomain());
                        // The resolved domain is stored in BriretixProp. loginSuccess later saves
                        // it per login name and passes it to Globals.
                        BriretixProp.setRealoem_server(queryNameDomainResp.getDomain());
                        return RetrofitHelper.getService()
                                .doLogin(new LoginReq()
                                        .setName(loginName)
                                        .setVersion(BriretixProp.getApp_ver())
                                        .setPasswd(pwdMd5)
                                        .setRole(appLike.getRole())
                                        .setOemId(appLike.getOrgId())
                                        .setOstype("android")
                                        .setOsInfo(osInfo)
                                        .setOrgId(orgId)
                                        .setLastOrgId(lastLoginOrgId));
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(Login.this)))
                    .subscribe(resp -> {
                        // After the session is set up, the hash is stored for the auto-login in
                        // onResume, and clearLoginData is called on appLike.
                        loginSuccess(loginName, resp);
                        appLike.setPwdMd5(pwdMd5);
                        clearPhoneInfo();
                    }, e -> {
                        // loginError clears the domain cache and shows the message. The loading
                        // dialog is then closed.
                        loginError(e);
                        dismissLoading();
                    });
        });

    }

    /**
     * Logs in with a phone number and SMS code (captcha flag 1). Unlike login, it skips the
     * upgrade check.
     */
    public void loginPhone(String phoneNum, String code) {
        showLoading();
        String osInfo = "Android," + Build.MANUFACTURER + "," + Build.PRODUCT + ","
                + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;
        int lastLoginOrgId = AppLike.getAppLike().getLastLoginOrgid();
        getDomain(phoneNum)
                .flatMap(queryNameDomainResp -> {
                    BriretixProp.setRealoem_server(queryNameDomainResp.getDomain());
                    return RetrofitHelper.getService()
                            .doLoginPhone(new LoginReq()
                                            .setName(phoneNum)
                                            .setVersion(BriretixProp.getApp_ver())
                                            .setCaptcha(1)
                                            .setRole(appLike.getRole())
                                            .setOemId(appLike.getOrgId())
                                            .setOstype("android")
                                            .setOsInfo(osInfo)
                                            .setOrgId(orgId)
                                            .setLastOrgId(lastLoginOrgId),
                                    code);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(Login.this)))
                .subscribe(resp -> {
                    // A response matching several organizations is handed to the verification
                    // fragment's showMutiOrg instead of finishing the login.
                    if (checkSingleUser(resp)) {
                        loginSuccess(resp.getLoginname(), resp);
                        // Stores the number, token and code for doPhoneLogin and empties the
                        // stored hash, so the phone-token path is used for the next auto-login.
                        savephoneReqest(phoneNum, resp.getAutoToken(), code);
                        clearPwdInfo();
                    } else {
                        if (myDialog != null) {
                            myDialog.dismiss();
                        }
                        if (veritificationCodeLogin != null) {
                            veritificationCodeLogin.showMutiOrg(phoneNum, resp, code);
                        }
                    }

                }, e -> {
                    dismissLoading();
                    loginError(e);
                    clearPhoneInfo();
                });
    }

    /**
     * Same flow as loginPhone, but the request also names the chosen account through loginId,
     * loginName and loginType.
     */
    public void loginPhoneMutli(String phoneNum, String loginName, long loginId, int loginType, String code) {
        String osInfo = "Android," + Build.MANUFACTURER + "," + Build.PRODUCT + ","
                + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;
        int lastLoginOrgId = AppLike.getAppLike().getLastLoginOrgid();
        showLoading();
        getDomain(phoneNum)
                .flatMap(queryNameDomainResp -> {
                    BriretixProp.setRealoem_server(queryNameDomainResp.getDomain());
                    return RetrofitHelper.getService()
                            .doLoginPhone(new LoginReq()
                                            .setName(phoneNum)
                                            .setVersion(BriretixProp.getApp_ver())
                                            .setRole(appLike.getRole())
                                            .setCaptcha(1)
                                            .setOemId(appLike.getOrgId())
                                            .setLoginId(loginId)
                                            .setLoginName(loginName)
                                            .setOstype("android")
                                            .setOsInfo(osInfo)
                                            .setOrgId(orgId)
                                            .setLoginType(loginType)
                                            .setLastOrgId(lastLoginOrgId),
                                    code);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(Login.this)))
                .subscribe(resp -> {
                    if (checkSingleUser(resp)) {
                        loginSuccess(resp.getLoginname(), resp);
                        savephoneReqest(phoneNum, resp.getAutoToken(), code);
                        clearPwdInfo();
                    } else {
                        if (myDialog != null) {
                            myDialog.dismiss();
                        }
                        if (veritificationCodeLogin != null) {
                            veritificationCodeLogin.showMutiOrg(phoneNum, resp, code);
                        }
                    }
                }, e -> {
                    dismissLoading();
                    loginError(e);
                    clearPhoneInfo();
                });
    }

    /**
     * Logs in again with a stored auto token. The code argument is the value kept under
     * PHONE_LOGIN_REQUESTID, and on success nothing is stored again.
     */
    public void loginPhoneToken(String phoneNum, String autoToken, String code) {
        showLoading();
        String osInfo = "Android," + Build.MANUFACTURER + "," + Build.PRODUCT + ","
                + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;
        int lastLoginOrgId = AppLike.getAppLike().getLastLoginOrgid();
        getDomain(phoneNum)
                .flatMap(queryNameDomainResp -> {
                    BriretixProp.setRealoem_server(queryNameDomainResp.getDomain());
                    return RetrofitHelper.getService()
                            .doLoginPhone(new LoginReq()
                                            .setName(phoneNum)
                                            .setVersion(BriretixProp.getApp_ver())
                                            .setRole(appLike.getRole())
                                            .setOemId(appLike.getOrgId())
                                            .setOstype("android")
                                            .setCaptcha(1)
                                            .setOsInfo(osInfo)
                                            .setOrgId(orgId)
                                            .setAutoToken(autoToken)
                                            .setLastOrgId(lastLoginOrgId),
                                    code);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(Login.this)))
                .subscribe(resp -> {
                    if (checkSingleUser(resp)) {
                        loginSuccess(resp.getLoginname(), resp);
                        clearPwdInfo();
                    } else {
                        // With several organizations, the loading dialog is closed before the
                        // fragment shows the choice. Nothing happens if the fragment was never
                        // created.
                        dismissLoading();
                        if (veritificationCodeLogin != null) {
                            veritificationCodeLogin.showMutiOrg(phoneNum, resp, code);
                        }
                    }

                }, e -> {
                    dismissLoading();
                    loginError(e);
                    clearPhoneInfo();
                });
    }

    /**
     * Each call creates a new dialog and replaces the field, so dismissLoading only reaches the
     * latest one.
     */
    private void showLoading() {
        myDialog = progressDialog.getMyDialog(this, R.string.loading_login, true);
        myDialog.show();
    }

    private void clearPwdInfo() {
        appLike.setPwdMd5("");
    }

    private void clearPhoneInfo() {
        appLike.clearLoginData();
    }

    private void dismissLoading() {
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
    }

    /**
     * Each value is committed on its own. Callers pass the verification code as loginId.
     */
    private void savephoneReqest(String number, String autoToken, String loginId) {
        appLike.getShared().edit().putString(PHONE_LOGIN_REQEST_NUM, number).commit();
        appLike.getShared().edit().putString(PHONE_LOGIN_REQUESTID, loginId).commit();
        appLike.getShared().edit().putString(PHONE_LOGIN_REQEST_TOKEN, autoToken).commit();
    }

    /**
     * A null list or one with at most one organization counts as a single account.
     */
    private boolean checkSingleUser(LoginResp resp) {
        List<LoginResp.MatchedOrgsBean> matchedOrgs = resp.getMatchedOrgs();
        if (matchedOrgs == null || matchedOrgs.size() <= 1) {
            return true;
        } else {
            return false;
        }
    }

    public void savephoneReqest(LoginResp resp, String respid) {
        appLike.getShared().edit().putString(PHONE_LOGIN_REQEST_NUM, new Gson().toJson(resp));
        appLike.getShared().edit().putString(PHONE_LOGIN_REQUESTID, respid);
    }

    /**
     * Clears the domain cache, then reads the server's code and attached LoginResp from an
     * ErrorResp. Any other failure is reported with code -1 and no response.
     */
    public void loginError(Throwable e) {
        appLike.clearDomainCache();

        LoginResp resp = null;
        int error = -1;

        if (e instanceof ErrorResp) {
            error = ((ErrorResp) e).getCode();
            resp = ((LoginResp) ((ErrorResp) e).getObj());
            String serivePhone = "";
            if (resp != null) {
                serivePhone = resp.getService_phone();

            }

            logger.error("LoginError:" + error);
            loginErr(error, serivePhone, resp);
        } else {
            logger.error("LoginError:" + e.getMessage());
            loginErr(error, "", resp);
        }
    }

    /**
     * The domain and account record are saved first, even when an organization choice is still
     * pending.
     */
    public void loginSuccess(String loginname, LoginResp resp) {
        appLike.setDomain(loginname, BriretixProp.getRealoem_server());
        FileUtil.LoginAccountRecord.saveLoginAccountRecord(context, loginname);

        // Without a chosen orgId, a response that needs a choice opens the chooser. The login then
        // finishes through onActivityResult.
        if (needChooseOrg(resp) && orgId == -1) {//需要选择机构
            myDialog.dismiss();
            chooseOrg(resp.getMatchedOrgs());
        } else {

            // Stores the role, user, token and host, then the formal flags and organization
            // settings.
            int mytype = resp.getMytype();
            appLike.setRole(mytype);
            appLike.setUserInfo(resp);
            Globals globals = Globals.INSTANCE;
            globals.setToken(AppLike.getAppLike().getToken());
            if (AppLike.getAppLike().getUser() != null) {
                globals.setHost(BriretixProp.getRealoem_server());
            }
            appLike.saveCataId(resp.getMyOrgCode());
            // judegFormalUser must run before saveFormalFlag because it compares the response with
            // the flag stored by the previous login.
            judegFormalUser(resp);
            saveFormalFlag(resp);
            getOrgSetting(loginname);
        }
    }

    /**
     * Runs the action at once when the check has already passed. Otherwise it runs only when the
     * network check finds no upgrade.
     */
    private void doCheckUpgrade(Runnable noChangeToUpdate) {
        if (!checkUpgraded) {
            CheckUpgradeUtil.checkUpgrade(this, this, new CheckUpgradeUtil.CheckUpgradeCallback() {
                @Override
                public void onSuccessAndNeedUpgrade(final com.briretix.student.lib.util.Version v, boolean isForce) {
                    startActivity(new Intent(Login.this, UpdateActivity.class)
                            .putExtra("version", v)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    // A forced upgrade leaves checkUpgraded false, so the next call checks again.
                    // In both upgrade cases the action is not run.
                    checkUpgraded = isForce ? false : true;
                }

                @Override
                public void onSuccess() {
                    checkUpgraded = true;
                    if (noChangeToUpdate != null) {
                        noChangeToUpdate.run();
                    }
                }

                @Override
                public void onFail(Throwable e) {
                    // On failure the action is dropped and the next call checks again.
                    checkUpgraded = false;
                }
            });
        } else {
            if (noChangeToUpdate != null) {
                noChangeToUpdate.run();
            }
        }
    }

    /**
     * Several matching organizations need a choice unless the positive last-login org id equals
     * the response's org. For example, a last org of 12 and a response org of 12 give false.
     */
    private boolean needChooseOrg(LoginResp resp) {
        int lastLoginOrgid = AppLike.getAppLike().getLastLoginOrgid();
        List<LoginResp.MatchedOrgsBean> matchedOrgs = resp.getMatchedOrgs();
        if (matchedOrgs != null && matchedOrgs.size() > 1) {
            if (lastLoginOrgid > 0 && lastLoginOrgid == resp.getOrg_id()) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    private void chooseOrg(List<LoginResp.MatchedOrgsBean> orgs) {
        Intent intent = new Intent(this, ChooseOrgActivity.class);
        // The cast needs the list returned by getMatchedOrgs to be Serializable at runtime.
        intent.putExtra("orgInfo", (Serializable) orgs);
        startActivityForResult(intent, Login.ORG_INTENT_CODE);
    }

    /**
     * Stores the organization settings and keeps the login name only when the checkbox is checked
     * or the feature is off. Teachers count their groups before goToMain.
     */
    private void getOrgSetting(String loginname) {

        RetrofitHelper.getService()
                .getOrgSetting(new OrgSettingReq(appLike.getUserOrgId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(resp -> {

                    appLike.setOrgSettingBean(resp);

                    CheckBox cb = findViewById(R.id.save_loginname);
                    if (getResources().getBoolean(R.bool.show_save_login) && !cb.isChecked()) {
                        appLike.setLoginName("");
                    } else {
                        appLike.setLoginName(loginname);
                    }
                    if (appLike.isTeacher()) {
                        getTeacherGroupNum();
                    } else {
                        goToMain();
                    }
                }, e -> {

                    // On failure loginErr closes the loading dialog and shows a message, and
                    // navigation stops.
                    loginErr(R.string.dialog_content_network_err, "", null);
                });
    }

    /**
     * Counts the groups where the user is a teacher (null data gives 0), stores the count and
     * opens Main. On failure only a toast is shown.
     */
    public void getTeacherGroupNum() {
        RetrofitHelper.getService()
                .mySimpleGroupInfo(new TeacherGroupReq())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(data -> {
                    int teacherGroupNum = 0;
                    if (data != null) {
                        //统计身为老师的群组数
                        for (TeacherGroupInfo info : data) {
                            if (info.isTeacher()) {
                                teacherGroupNum += 1;
                            }
                        }
                    }
                    appLike.setTeacherGroupNum(teacherGroupNum);
                    goToMain();
                }, e -> {
                    logger.debug("mySimpleGroupInfo error" + e);
                    ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
                });
    }

    /**
     * Without privacy acceptance, AcceptPrivacyActivity opens and this screen stays. The
     * "accept_privacy_policy" broadcast later calls goToMain again.
     */
    void goToMain() {
        if (myDialog != null) {
            myDialog.dismiss();
        }
        if(appLike.acceptPrivacy()) {
            // Teachers get no eye-protection alert. Students restart its timer from now.
            if (appLike.isTeacher()) AppLike.EyeProtect.closeAlertTime();
            else {
                AppLike.EyeProtect.startDate = new Date();
                AppLike.EyeProtect.updateAlertTime();
            }

            if (!appLike.isTeacher()) {
                String loginName = appLike.getLoginName();
                if (loginName != null) {
                    compareLoginName(loginName);
                    AppLike.NineClockRemind.getServerTime();
                }
            }

            // Only a positive orgId is remembered for needChooseOrg on the next login.
            if (orgId > 0) {
                appLike.setLastLoginOrgid(orgId);
            }

            getTimeZone();
            AppLike.writetoken = null;

            Intent intent = new Intent(Login.this, Main.class);
            intent.putExtra("checkUpgraded", checkUpgraded);
            intent.putExtra("showDialogTip", dialogType);

            // Passing on the launch data lets Main see the link this screen was started with.
            intent.setData(getIntent().getData());
            startActivity(intent);
            finish();
        }else{
            startActivity(new Intent(this,AcceptPrivacyActivity.class));
        }

    }

    /**
     * 检查时区信息，是否需要同步服务器，本地时间
     */
    private void getTimeZone() {
        // Subtracting ZONE_OFFSET from now and dividing the difference by 3600000 gives whole
        // hours. For example UTC+8 gives 8 and UTC-5 gives -5. DST is ignored, and +5:30 truncates
        // to 5.
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.add(Calendar.MILLISECOND, -localCalendar.get(Calendar.ZONE_OFFSET));
        Long utcTime = localCalendar.getTimeInMillis();
        //时区偏移小时数
        Long h = (Long.valueOf(System.currentTimeMillis()) - utcTime) / (1000 * 60 * 60);
        Log.e("xxxx", "当前时区" + h);
        // Any offset other than 8 hours sends an IP request with the current token.
        if (h != 8) {

            DataService.getService().getIp(appLike.getToken());

        }
    }

    /**
     * 比较上次登录的和这次登录的名字是否一样，不一样清除标记
     */
    private void compareLoginName(String s) {
        // A different name from the last login stores the new name and clears the reminder data.
        String name = AppLike.NineClockRemind.getLoginName();
        Log.e("时间", name + "--" + s);
        if (!name.equals(s)) {
            AppLike.NineClockRemind.saveLoginName(s);
            AppLike.NineClockRemind.clearData();
        }
    }

    /**
     * 登陆标记
     */
    public void judegFormalUser(LoginResp loiginResp) {
        // Picks the dialog Main shows from the stored flag and the new one, and only when the
        // stored name matches. 0→1 and 2→1 turn formal, 0→2 is account full, and any other case
        // ending in 2 (for example -1→2 or 2→2) is full-top. Otherwise dialogType is left
        // unchanged.
        int localFlag = appLike.getShared().getInt("formalFlag", -1);
        int mFormalFlag = loiginResp.getFormalFlag();
        String localLoginName = appLike.getShared().getString("loginNameFlag", "");
        String mLoginName = loiginResp.getLoginName();

        if ((localFlag == 0) && (mFormalFlag == 1) && (localLoginName.equals(mLoginName))) {
            dialogType = DIALOG_TURN_FORMAL;
        } else if ((localFlag == 0) && (mFormalFlag == 2) && (localLoginName.equals(mLoginName))) {
            dialogType = DIALOG_ACCOUNT_FULL;
        } else if ((localFlag == 2) && (mFormalFlag == 1) && (localLoginName.equals(mLoginName))) {
            dialogType = DIALOG_TURN_FORMAL;
        } else if ((mFormalFlag == 2) && (localLoginName.equals(mLoginName))) {
            dialogType = DIALOG_ACCOUNT_FULL_TOP;
        }
    }

    /**
     * 存储是否正式用户标记
     *
     * @param loiginResp
     */
    public void saveFormalFlag(LoginResp loiginResp) {
        // Written with apply, so the values are saved asynchronously after this login.
        int mFormalFlag = loiginResp.getFormalFlag();
        String mLoginName = loiginResp.getLoginName();
        appLike.getShared().edit().putInt("formalFlag", mFormalFlag).apply();
        appLike.getShared().edit().putString("loginNameFlag", mLoginName).apply();
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Colors the focused field's underline. The field's clear icon shows if it has text, and
        // the other field's icon is hidden with INVISIBLE so the layout does not shift. This logic
        // also runs when focus is lost.
        switch (view.getId()) {
            case R.id.et_pwd:
                findViewById(R.id.line_pwd).setBackgroundColor(b ? ContextCompat.getColor(this, R.color.login_line_focus) : ContextCompat.getColor(this, R.color.login_line));
                if (!TextUtils.isEmpty(et_pwd.getText().toString().trim())) {
                    clearPwIv.setVisibility(View.VISIBLE);
                }
                clearNameIv.setVisibility(View.INVISIBLE);
                break;
            case R.id.et_username:
                findViewById(R.id.line_usernmae).setBackgroundColor(b ? ContextCompat.getColor(this, R.color.login_line_focus) : ContextCompat.getColor(this, R.color.login_line));
                if (!TextUtils.isEmpty(et_username.getText().toString().trim())) {
                    clearNameIv.setVisibility(View.VISIBLE);
                }
                clearPwIv.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void removeItem(String item) {
        confirmDialog dialog = new confirmDialog(mContext, mContext.getString(R.string.tip),
                mContext.getString(R.string.warn_confirm_to_delete_account, item),
                mContext.getString(R.string.warn_clear),
                mContext.getString(R.string.cancel));
        dialog.setOnClickListener(new confirmDialog.OnClickListener() {
            @Override
            public void onOk(confirmDialog dialog) {
                dialog.dismiss();


                FileUtil.LoginAccountRecord.deleteLoginAccountRecord(mContext, item);
                if (popupWindow != null) {
                    View contentView = popupWindow.getContentView();
                    RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
                    LoginAccountRecordAdapter adapter = (LoginAccountRecordAdapter) recyclerView.getAdapter();
                    adapter.removeItem(item);

                    if (item.contentEquals(et_username.getText())) {
                        et_username.setText("");
                    }

                    // With no records left, the popup closes and the arrow is hidden. Because it
                    // was just made invisible, its width becomes 0 and it takes no space.
                    if (loginRecordList.size() <= 0) {
                        showMoreAccountIV.setRotation(0);
                        popupWindow.dismiss();
                        popupWindow = null;
                        showMoreAccountIV.setVisibility(View.INVISIBLE);
                        ViewGroup.LayoutParams layoutParams = showMoreAccountIV.getLayoutParams();
                        if (showMoreAccountIV.getVisibility() == View.VISIBLE) {
                            layoutParams.width = layoutParams.height;
                        } else {
                            layoutParams.width = 0;
                        }
                        showMoreAccountIV.setLayoutParams(layoutParams);
                    }
                }
            }

            @Override
            public void onCancel(confirmDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void clickedItem(String item) {
        et_username.setText(item);
        popupWindow.dismiss();
    }

    /**
     * "" means a normal start, and null means the link had no code. See onResume.
     */
    private String joinCode = "";

    /**
     * Any open join dialog is closed first, so only one is ever showing.
     */
    private void joinClass() {
        if (joinExperiencedClassDialog != null && joinExperiencedClassDialog.isShowing()) {
            joinExperiencedClassDialog.dismiss();
        }
        joinExperiencedClassDialog = new JoinExperiencedClassDialog(this);
        joinExperiencedClassDialog.setCode(joinCode);
        joinExperiencedClassDialog.show();
    }

    /**
     * Created lazily by the code-login button and cleared by initData. The phone login paths check
     * it for null before calling showMutiOrg.
     */
    VeritificationCodeLogin veritificationCodeLogin = null;

    /**
     * Returns to the password form, removes the code fragment and clears both fields. The
     * code-login button then creates a new fragment.
     */
    public void initData() {
        findViewById(R.id.llNormalLogin).setVisibility(View.VISIBLE);
        findViewById(R.id.rlVeritifiCodeLogin).setVisibility(View.GONE);
        getFragmentManager().beginTransaction().remove(veritificationCodeLogin).commit();
        veritificationCodeLogin = null;
        et_username.setText("");
        et_pwd.setText("");
    }

    @Override
    public String getName() {
        return "登录";
    }

    /**
     * Sets the pad flag from the resource once, then asks the server. A known answer overwrites
     * the stored "isPad". A failure leaves the check undone, so the next onCreate tries again.
     */
    private void checkAndrodDevice(boolean isTab) {
        if (!appLike.getHasCheckDevice()) {
            appLike.setIsPad(isTab);

            String device = Build.MODEL;
            RetrofitHelper.getService().checkAndrodDevice(new CheckAndrodDeviceReq(device))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(resp -> {
                        appLike.setHasCheckDevice(true);
                        if (resp.device != UNKNOWN) {
                            logger.debug("请求接口后，是否是平板:" + (resp.device == PAD_LABEL));
                            appLike.getShared().edit().putBoolean("isPad", resp.device == PAD_LABEL).commit();
                        } else {
                            logger.debug("设备未知，是否是平板:" + appLike.isPad());
                        }
                    }, e -> {
                        logger.debug("请求接口失败");
                        appLike.setHasCheckDevice(false);
                    });
        }
    }
}
