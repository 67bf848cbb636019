/*
 * Runs the phone-number login screen. The user types a phone number and the text from a
 * server-fetched image, requests an SMS code, then logs in with that code. Text watchers keep the
 * get-code and login controls enabled only when their inputs are filled, and a 60-second
 * CountDownTimer with the hasFinished flag keeps the code request disabled during a countdown.
 * Both the code request and the login first call getDomain, which stores the server base for the
 * phone number and only then runs the DataService check. Non-success result codes go to
 * processWrongCode, which shows a tip dialog.
 */
package com.briretix.student.lib.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import butterknife.BindView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.Login;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.QueryNameDomainReq;
import com.briretix.student.lib.api.response.LoginResp;
import com.briretix.student.lib.model.VerificationCodeValue;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.EventName;
import com.briretix.student.lib.util.PhoneUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.PhoneTipDialog;
import com.briretix.student.lib.view.SelectAccountDialog;
import com.briretix.util.BriretixProp;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.apache.log4j.Logger;

public class VeritificationCodeLogin extends BaseFragment implements View.OnClickListener{

    /**
     * Set only when the hosting context is a Login activity, and null otherwise; the click
     * handlers cast getActivity() themselves rather than reading this field.
     */
    Login mLogin;
    /**
     * These fields are assigned again with findViewById in init, from the view inflated in
     * onCreateView.
     */
    @BindView(R.id.et_phone) EditText et_phone;
    @BindView(R.id.clear_name_tv) ImageView image_clear_phone;
    @BindView(R.id.security_image_iv) ImageView image_security;
    @BindView(R.id.security_image_code_et) EditText et_security_image_code;
    @BindView(R.id.security_code_tv) TextView tv_security_code;
    @BindView(R.id.security_code_et) EditText et_security_code;
    @BindView(R.id.bt_login) Button bt_login;

    @BindView(R.id.tvUserNameLogin)
    TextView tvUserNameLogin;//用户名登录

    private View view;

    Logger logger = Logger.getLogger(VeritificationCodeLogin.class);

    /**
     * Result codes from the DataService checks. 0 is success for both the SMS request and the SMS
     * check. 3 is handled only in the SMS-request callback, and the 1xx codes plus 155 are mapped
     * to tips in processWrongCode.
     */
    private static final  int GET_CODE_SUCCEED=0;
    private static final int WRONG_IMG_CODE=101;
    private static final int WRONG_SMS_CODE=102;
    private static final int EXCEED_MAX_SMS_SEND_TIMES=103;
    private static final int GET_CODE_OVER_LIMITED =3;
    private static final int WRONG_LOGIN_NAME=104;
    private static final int WRONG_NOT_MATCH=105;
    private static final int WRONG_MOBILE=155;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Login){
            mLogin=(Login) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.layout_verification_code_login,container,false);
        init(view);
        // Sends a VerificationCodeValue naming this class with the View event each time the view
        // is created.
        new VerificationCodeValue(this.getClass().getSimpleName(), EventName.View.value(),"Login").send();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches a fresh image code on every resume, so the image is renewed after returning from
        // another screen.
        getBitmap();
    }

    /**
     * Routes all five clickable views to this fragment's onClick, then installs the watchers and
     * sets the login label. Neither setLoginButton nor setEnabled is called here, so until the
     * first text change both buttons keep the enabled state declared in the layout.
     */
    private void init(View view){
        et_phone=view.findViewById(R.id.et_phone);
        image_clear_phone=view.findViewById(R.id.clear_name_tv);
        image_security=view.findViewById(R.id.security_image_iv);
        et_security_image_code=view.findViewById(R.id.security_image_code_et);
        tv_security_code=view.findViewById(R.id.security_code_tv);
        et_security_code=view.findViewById(R.id.security_code_et);
        bt_login=view.findViewById(R.id.bt_login);
        tvUserNameLogin = view.findViewById(R.id.tvUserNameLogin);

        image_clear_phone.setOnClickListener(this);
        image_security.setOnClickListener(this);
        tv_security_code.setOnClickListener(this);
        tvUserNameLogin.setOnClickListener(this);
        bt_login.setOnClickListener(this);

        addTextWatcher();
        initLoginBtn();
    }

    /**
     * Each of the three watchers re-evaluates both buttons after every edit, because the login
     * button depends on all three fields and the code button depends on the phone and image
     * fields.
     */
    private void addTextWatcher(){
        et_security_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setLoginButton();
                setEnabled();
            }
        });

        et_security_image_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setLoginButton();
                setEnabled();
            }
        });

        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setLoginButton();
                setEnabled();
                // The clear icon is hidden while the phone field is empty and shown once a
                // character is typed. Tapping it sets empty text, which re-enters this watcher and
                // hides the icon again.
                if (s.length()==0){
                    image_clear_phone.setVisibility(View.GONE);
                }else{
                    if (image_clear_phone.getVisibility()!=View.VISIBLE){
                        image_clear_phone.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    /**
     * Enables login only when phone, image code and SMS code are all non-empty after trimming; the
     * phone format is not checked here. The disabled state is drawn at 40% opacity.
     */
    private void setLoginButton(){
        if (!TextUtils.isEmpty(et_phone.getText().toString().trim()) && !TextUtils.isEmpty(et_security_image_code.getText().toString().trim())
        && !TextUtils.isEmpty(et_security_code.getText().toString().trim())){
            bt_login.setEnabled(true);
            bt_login.setAlpha(1.0f);
        }else{
            bt_login.setEnabled(false);
            bt_login.setAlpha(0.4f);
        }
    }

    /**
     * Loads the image code. A missing device UUID is created and stored on appLike first, and its
     * lowercased form is put in the URL; the same lowercased id is sent later to
     * checkUserWithImgCode and checkSms. The random r value makes each request URL different, and
     * the base is whatever server getDomain last stored.
     */
    public void getBitmap(){
        if (TextUtils.isEmpty(appLike.getDeviceUUID())) {
            appLike.setDeviceUUID(Res.getDeviceUUID());
        }
        String deviceUUID=appLike.getDeviceUUID().toLowerCase();
        DataService.getService().getImageCode(BriretixProp.getRealoem_server() + "briretix/servlet/randomCode?r=" + Math.random()
                + "&briretix-requestid="
                + deviceUUID, new DataService.CallBack() {
            @Override
            public void onSuccess(Object object) {
                final Bitmap bitmap =(Bitmap) object;
                // Stops if the fragment has no activity by the time the image arrives. Otherwise
                // it posts the bitmap to the UI thread before touching the ImageView.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        image_security.setImageBitmap(bitmap);
                    }
                });
            }

            // Failures are ignored, so the previous image stays; tapping the image calls getBitmap
            // again.
            @Override
            public void onFail(String msg) {
            }
        });

    }

    /**
     * False while the SMS countdown runs; only the timer's onTick and onFinish change it.
     */
    private boolean hasFinished=true;
    /**
     * Returns early during a countdown, so typing cannot re-enable the get-code button before the
     * 60 seconds pass. Otherwise the button is enabled only when PhoneUtil.isMobileNum accepts the
     * phone and the image code is non-empty.
     */
    private void setEnabled(){
        if (!hasFinished){
            return;
        }
        if (!TextUtils.isEmpty(et_phone.getText().toString().trim())
                && PhoneUtil.isMobileNum(et_phone.getText().toString().trim())
                && !TextUtils.isEmpty(et_security_image_code.getText().toString().trim())){
            tv_security_code.setEnabled(true);
            tv_security_code.setAlpha(1.0f);
        }else{
            tv_security_code.setEnabled(false);
            tv_security_code.setAlpha(0.4f);
        }
    }

    /**
     * Builds the dialog on the UI thread, so network callbacks can call this. A touch outside the
     * dialog closes it.
     */
    final void showTip(final int resId, final boolean success){
        getActivity().runOnUiThread(()->{
            PhoneTipDialog tipDialog=new PhoneTipDialog(mContext, getString(resId), success);
            tipDialog.setCanceledOnTouchOutside(true);
            tipDialog.show();
        });
    }

    /**
     * Counts down 60 seconds in 1-second ticks, and the label shows whole seconds by integer
     * division, so 45,500 ms remaining shows "45s". onFinish restores the label and re-enables the
     * button directly, without re-checking the inputs.
     */
    CountDownTimer timer=new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            hasFinished=false;
            tv_security_code.setText(millisUntilFinished/1000+"s");
        }

        @Override
        public void onFinish() {
            hasFinished=true;
            tv_security_code.setText(R.string.get_security_code);
            tv_security_code.setEnabled(true);
            tv_security_code.setAlpha(1.0f);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.clear_name_tv:
                et_phone.setText("");
                break;
            case R.id.security_image_iv:
                getBitmap();
                break;
            case R.id.security_code_tv:
                String phone=et_phone.getText().toString().trim();
                // Only the length is checked here, so any 11-character input passes this step.
                if (TextUtils.isEmpty(phone) || phone.length()!=11){
                    ToastUtil.showShort(mContext,R.string.please_input_right_phone);
                    break;
                }
                if (TextUtils.isEmpty(et_security_image_code.getText().toString().trim())){
                    ToastUtil.showShort(mContext,R.string.please_input_image_code);
                    break;
                }
                // Records the Getsms event before any network call, so it is sent even when the
                // domain lookup fails.
                new VerificationCodeValue(this.getClass().getSimpleName(), EventName.Getsms.value(),"").send();
                // The image-code check runs only after getDomain has stored a non-empty domain;
                // otherwise only a network-error toast appears. The image code text is read when
                // the lookup returns, not at the moment of the tap.
                getDomain(phone,()->{
                    DataService.getService().checkUserWithImgCode(phone,
                            et_security_image_code.getText().toString().trim(),
                            appLike.getDeviceUUID().toLowerCase(), new DataService.CheckUserWithImgCode() {
                                @Override
                                public void success(int code) {
                                    Activity activity = getActivity();
                                    if (activity == null) {
                                        return;
                                    }
                                    activity.runOnUiThread(() -> {
                                        // Code 0 disables the button and starts the countdown,
                                        // code 3 shows the limit tip, and every other code (for
                                        // example 101 for a wrong image code) goes to
                                        // processWrongCode.
                                        if (code == GET_CODE_SUCCEED) {
                                            tv_security_code.setEnabled(false);
                                            tv_security_code.setAlpha(0.4f);
                                            timer.start();
                                        } else if (code == GET_CODE_OVER_LIMITED) {
                                            showTip(R.string.security_code_limited, false);
                                        } else {
                                            processWrongCode(code);
                                        }

                                    });
                                }

                                @Override
                                public void fail() {
                                    Activity activity = getActivity();
                                    if (activity == null) {
                                        return;
                                    }
                                    activity.runOnUiThread(()->{
                                        logger.debug("校验失败");
                                        // A failed request is reported as -1, which falls to the
                                        // default check_fail tip.
                                        processWrongCode(-1);
                                    });
                                }
                            });
                });

                break;
            case R.id.bt_login:
                // Sends the Login event, resolves the domain for the phone number, then checks the
                // SMS code with the same lowercased device id.
                new VerificationCodeValue(this.getClass().getSimpleName(), EventName.Login.value(),"").send();
                getDomain(et_phone.getText().toString().trim(),()->{
                    DataService.getService().checkSms(et_phone.getText().toString().trim(),
                            et_security_code.getText().toString().trim(),
                            appLike.getDeviceUUID().toLowerCase(),
                            new DataService.CheckUserWithImgCode() {
                                @Override
                                public void success(int code) {
                                    Activity activity = getActivity();
                                    if (activity == null) {
                                        return;
                                    }
                                    activity.runOnUiThread(()->{
                                        // Only code 0 logs in. The phone number is read from the
                                        // field again at this point and passed with the device id
                                        // to the host Login activity.
                                        if (code==0){
                                            logger.debug("开始登录");
                                            ((Login)getActivity()).loginPhone(et_phone.getText().toString().trim(),appLike.getDeviceUUID().toLowerCase());
                                        }else{
                                            logger.debug("未验证通过，无法登录。code="+code);
                                            processWrongCode(code);
                                        }
                                    });
                                }

                                @Override
                                public void fail() {
                                    logger.debug("无法登录，验证失败");
                                    Activity activity = getActivity();
                                    if (activity != null) {
                                        activity.runOnUiThread(()-> processWrongCode(-1));
                                    }
                                }
                            });
                });

                break;
            case R.id.tvUserNameLogin://用户名登录按钮
                ((Login)getActivity()).initData();
                break;
        }
    }

    /**
     * Chooses the login button label from the server environment setting. An empty value and "p!"
     * use the plain login label, five other values each select their own label, and any other
     * value keeps the label from the layout.
     */
    private void initLoginBtn() {
        String serverEnv = BriretixProp.getServer_env();
        if (serverEnv.equals("p!") || TextUtils.isEmpty(serverEnv)) {
            bt_login.setText(R.string.login);
        } else if (serverEnv.equals("d!")) {
            bt_login.setText(R.string.login_dev);
        } else if (serverEnv.equals("t!")) {
            bt_login.setText(R.string.login_test);
        }else if (serverEnv.equals("u!")){
            bt_login.setText(R.string.login_usa);
        }else if (serverEnv.equals("b!")){
            bt_login.setText(R.string.login_gray);
        }else if (serverEnv.equals("y!")){
            bt_login.setText(R.string.login_yangguan);
        }
    }

    /**
     * Shows the account picker for a login response. The chosen org id, identity type and account
     * name are passed with the login name and the lowercased device UUID to Login.loginPhoneMutli.
     */
    public void showMutiOrg(String loginName,LoginResp loginResp,String pass) {

        SelectAccountDialog dialog = new SelectAccountDialog(getContext(), loginResp, (orgId, identityType, accountName) -> {
            logger.debug("登录传参  " + loginName + "  " + orgId + "  " + identityType + "   " + accountName);
            ((Login)getActivity()).loginPhoneMutli(loginName,accountName,orgId,identityType,appLike.getDeviceUUID().toLowerCase());
        });
        dialog.show();
    }

    /**
     * 101 shows the wrong image code tip, 102 the wrong SMS code tip, 103 the SMS limit tip and
     * 104 the wrong login name tip. Both 105 and 155 show the wrong-phone tip. Any other code,
     * including -1 from a failed request, shows check_fail.
     */
    final void processWrongCode(int code){
        switch (code){
            case WRONG_IMG_CODE:
                showTip(R.string.security_code_error, false);
                break;
            case WRONG_NOT_MATCH:
                showTip(R.string.wrong_phone, false);
                break;
            case WRONG_LOGIN_NAME:
                showTip(R.string.wrong_loginname, false);
                break;
            case WRONG_MOBILE:
                showTip(R.string.wrong_phone, false);
                break;
            case EXCEED_MAX_SMS_SEND_TIMES:
                showTip(R.string.sms_limit, false);
                break;
            case WRONG_SMS_CODE:
                showTip(R.string.wrong_sms_code,false);
                break;
            default:
                showTip(R.string.check_fail, false);
                break;
        }
    }

    /**
     * Asks the server which domain serves loginName, running on the io scheduler and delivering
     * results on the main thread. AutoDispose disposes the subscription at the matching fragment
     * lifecycle event, so later results are dropped. A non-empty domain replaces the server base
     * in BriretixProp and then runs domainCallback; an empty domain or any error shows a
     * network-error toast and skips the callback.
     */
    private void getDomain(String loginName, DomainInterface domainCallback){
        RetrofitHelper.getService().queryNameDomain(new QueryNameDomainReq().setLoginName(loginName))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(this)))
                .subscribe(resp-> {
                    if (!TextUtils.isEmpty(resp.getDomain())){
                        logger.debug("domain----"+resp.getDomain());
                        BriretixProp.setRealoem_server(resp.getDomain());
                        domainCallback.next();
                    }else{
                        logger.debug("获取domain--未响应");
                        ToastUtil.showNetErrorShort(mContext);
                    }
                },e-> {
                    logger.debug("获取domain失败");
                    ToastUtil.showNetErrorShort(mContext);
                });
    }

    /**
     * One-step continuation that getDomain runs after it has stored a domain.
     */
    interface DomainInterface{
        void next();
    }

}
