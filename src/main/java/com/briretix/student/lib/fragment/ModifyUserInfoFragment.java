/*
 * Edits one field of the logged-in user's profile (name, email, school, city or phone), picking
 * the field by matching the fragment's string argument against the title strings. onCreateView
 * reads that argument, sort() turns it into a mode flag, and initView configures the single edit
 * box and, in phone mode, the image-captcha and SMS-code rows. Text fields are saved through
 * RetrofitHelper's updateInfo with a numeric type. A phone change runs as a chain: enter the
 * captcha, checkMobile, request the SMS code, a 60-second countdown, then bindPhone. On success
 * saveInfo writes the value into the cached LoginResp, persists it and closes the host activity.
 */
package com.briretix.student.lib.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.google.gson.Gson;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.UpdateInfoReq;
import com.briretix.student.lib.api.response.BasicResp;
import com.briretix.student.lib.api.response.LoginResp;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.PhoneUtil;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.MyToast;
import com.briretix.student.lib.view.PhoneTipDialog;
import com.briretix.util.InputCheck;
import com.briretix.util.BriretixProp;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Receives clicks from the back, save, clear, SMS-code row and captcha image views, and branches
 * on the view id.
 */
public class ModifyUserInfoFragment extends BaseFragment implements View.OnClickListener{

    Context mContext;
    /**
     * Set only by sort(). Each flag is tested on its own, so a mode follows from whichever title
     * strings equal the argument; if none match, no flag is set and Save does nothing.
     */
    private boolean isModifyName, isModifyPhone, isModifyEmail,isModifySchoool,isModifyAddress;
    TextView title,saveTv,securityTv;
    /**
     * Read from the "fragment_param_info" argument (empty by default) and used both as the mode
     * key and as the initial title.
     */
    String fragmentInfo;
    EditText modifyEt,securityEt,securityImageEt;
    ImageView ivClearPhone,codeImage;
    public static final String MODIFY_PHONE_SUCC = "modify_phone_succ";
    /** 获取短信验证码成功 */
    private static final int GET_CODE_SUCCEED = 0;
    /** 获取验证码频率超限 */
    public static final int GET_CODE_OVER_LIMITED = 111002;
    /** 手机已绑定 */
    public static final int MOBILE_ALREADY_EXISTS = 110002;
    /** 用户手机号或密码错误 */
    public static final int WRONG_USER_CODE = 110000;
    /** 手机号和用户不匹配 */
    public static final int MOBILE_LOGINNAME_MIS_MATCH = 111003;
    /** 图片验证码错误 */
    public static final int WRONG_IMG_CODE = 111000;
    /** 短信验证码错误 */
    public static final int WRONG_SMS_CODE = 111001;
    /**
     * Handled the same way as MOBILE_LOGINNAME_MIS_MATCH in dealBindResponse: both show the
     * wrong-phone tip.
     */
    public static final int DISMATCH = 110001;
    RelativeLayout rlGetCode,rlGetImageCode;
    /**
     * The timer sets this to false on each tick and back to true in onFinish, so setEnabled cannot
     * re-enable the SMS button while a countdown is running.
     */
    private boolean hasFinished = true;
    /**
     * Counts down 60 s in 1 s steps. The label uses integer seconds, so 42,300 ms left shows
     * "42s". onFinish restores the label and makes the row clickable again without re-running
     * setEnabled's input checks.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            hasFinished = false;
            securityTv.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            hasFinished = true;
            securityTv.setText(R.string.get_security_code);
            rlGetCode.setClickable(true);
            securityTv.setEnabled(true);
            securityTv.setAlpha(1f);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.modify_userinfo_layout,container,false);
        mContext = getActivity();
        // getArguments() must be non-null, so the fragment has to be created with an arguments
        // bundle.
        fragmentInfo = getArguments().getString("fragment_param_info","");
        // Must run before initView, which reads the mode flags this sets.
        sort();
        initView(rootView);
        return rootView;
    }

    private void sort(){
        if (fragmentInfo.equals(getString(R.string.modify_username)))
            isModifyName = true;
        if (fragmentInfo.equals(getString(R.string.modify_phone)))
            isModifyPhone = true;
        if (fragmentInfo.equals(getString(R.string.modify_email)))
            isModifyEmail = true;
        if (fragmentInfo.equals(getString(R.string.modify_school)))
            isModifySchoool = true;
        if (fragmentInfo.equals(getString(R.string.modify_address)))
            isModifyAddress = true;

    }

    /**
     * Looks up the views, wires the click listeners, then configures the edit box for the active
     * mode, pre-filling it from the cached user in every mode except phone.
     */
    private void initView(View view){
        title = view.findViewById(R.id.title_name);
        modifyEt = view.findViewById(R.id.info_et);
        saveTv = view.findViewById(R.id.save);
        saveTv.setOnClickListener(this);
        ivClearPhone = view.findViewById(R.id.ivClearPhone);
        ivClearPhone.setOnClickListener(this);
        View backImage = view.findViewById(R.id.back_image);
        backImage.setOnClickListener(this);
        rlGetCode = view.findViewById(R.id.rl_get_security_code);
        securityEt = view.findViewById(R.id.security_code_et);
        securityTv = view.findViewById(R.id.security_code_tv);
        rlGetImageCode = view.findViewById(R.id.rl_security_image_code);
        codeImage = view.findViewById(R.id.security_image_iv);
        securityImageEt = view.findViewById(R.id.security_image_code_et);
        rlGetCode.setOnClickListener(this);
        codeImage.setOnClickListener(this);
        if(!TextUtils.isEmpty(fragmentInfo)){
            title.setText(fragmentInfo);
        }
        LoginResp uInfo = appLike.getUser();
        if (isModifyName){
            modifyEt.setHint(R.string.input_name_hint_info);
            modifyEt.setText(uInfo.getName());
        }
        if (isModifyPhone){
            addTextWatcher();
            saveTv.setText(R.string.save);
            saveTv.setTextColor(mContext.getResources().getColor(R.color.deep_grey));
            rlGetCode.setVisibility(View.VISIBLE);
            rlGetImageCode.setVisibility(View.VISIBLE);
            modifyEt.setHint(R.string.input_phone_hint_info);
            modifyEt.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Caps input at 11 characters, which matches the exact-length check before an SMS code
            // is requested.
            modifyEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            // The random number appended to the query makes each captcha request URL different.
            getBitmap(BriretixProp.getRealoem_server() + "briretix/servlet/randomCode?" + Math.random());

            LoginResp loginResp = appLike.getUser();
            // Overrides the title set from fragmentInfo: users who already have a mobile see
            // "modify", others see "bind". dealBindResponse later reads this title to choose its
            // success message.
            if (loginResp != null && !TextUtils.isEmpty(loginResp.getMobile())) {
                title.setText(getString(R.string.modify_phone));
            } else {
                title.setText(getString(R.string.bind_phone));
            }
        }
        if (isModifyEmail){
            modifyEt.setHint(R.string.input_email_hint_info);
            modifyEt.setText(uInfo.getEmail());
        }
        if (isModifySchoool){
            modifyEt.setHint(R.string.input_school_hint_info);
            modifyEt.setText(uInfo.getSchool());
        }

        if (isModifyAddress){
            modifyEt.setHint(R.string.input_address_hint_info);
            modifyEt.setText(uInfo.getCity());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_image:
                if (getActivity() != null){
                    getActivity().finish();
                }
                break;
            // Phone and email modes go through their own validators. The chain below then handles
            // the remaining modes, sending types 2, 0 and 6. In phone or email mode the final else
            // is still reached, but none of its toasts fire because those flags are false.
            case R.id.save:
                if (isModifyPhone)
                    updataPhone();
                if (isModifyEmail)
                    updataEmail();
                if (!TextUtils.isEmpty(modifyEt.getText().toString()) && isModifySchoool)
                    updateInfo(modifyEt.getText().toString().trim(),2);
                else if (!TextUtils.isEmpty(modifyEt.getText().toString()) && isModifyName)
                    updateInfo(modifyEt.getText().toString().trim(),0);
                else if (!TextUtils.isEmpty(modifyEt.getText().toString()) && isModifyAddress)
                    updateInfo(modifyEt.getText().toString().trim(),6);
                else {
                    if (isModifyName)
                        ToastUtil.showShort(mContext, getString(R.string.input_real_name_null));
                    if (isModifySchoool)
                        ToastUtil.showShort(mContext, getString(R.string.input_school_null));
                    if (isModifyAddress)
                        ToastUtil.showShort(mContext, getString(R.string.input_address_null));
                }
                break;
            // Needs an 11-character number and a non-empty captcha. It first asks checkMobile
            // whether the number is free, passing 0 for teachers and 1 otherwise. Only a result of
            // 0 leads on to the SMS request.
            case R.id.rl_get_security_code:
                String phone = modifyEt.getText().toString().trim();
                if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                    if (TextUtils.isEmpty(securityImageEt.getText().toString().trim())) {
                        ToastUtil.showShort(mContext, R.string.please_input_image_code);
                    } else {
                        DataService.getService().checkMobile(phone, appLike.isTeacher() ? 0 : 1, new DataService.CheckUserWithImgCode() {
                            @Override
                            public void success(int code) {
                                // The callback can arrive after the fragment has detached; without
                                // an activity there is nowhere to show a tip.
                                Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                if(code == MOBILE_ALREADY_EXISTS) {
                                    activity.runOnUiThread(() -> showTip(R.string.phone_is_bond, false));
                                } else if (code == 0) {
                                    // Passes the short name of the user's organisation as the
                                    // ename argument, together with the captcha text currently
                                    // typed.
                                    getRandomCode(phone, appLike.getUser().getMyOrg().getShortName(), securityImageEt.getText().toString().trim());
                                } else {
                                    activity.runOnUiThread(() -> showTip(R.string.get_sms_fail, false));
                                }
                            }

                            @Override
                            public void fail() {
                                Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(() -> {
                                    showTip(R.string.get_sms_fail, false);
                                });
                            }
                        });
                    }
                } else
                    ToastUtil.showShort(mContext, R.string.please_input_right_phone);
                break;
            case R.id.ivClearPhone:
                modifyEt.setText("");
                break;
            case R.id.security_image_iv:
                // Tapping the image fetches a new captcha.
                getBitmap(BriretixProp.getRealoem_server() + "briretix/servlet/randomCode?" + Math.random());
                break;
        }
    }

    /**
     * Requests the SMS code with the session token. A network failure is reported as -1, which
     * dealSmsCode treats as a generic error. A non-200 response or a parse exception produces no
     * UI change.
     */
    private void getRandomCode(String mobile, String ename, String imgCode) {
        DataService.getService().getRandomCode(getToken(), mobile, ename, imgCode, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dealSmsCode(-1);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.code() == 200) {
                        String value = response.body().string();
                        Log.i("OkhttpT", "onResponse: " + value);
                        BasicResp resp = new Gson().fromJson(value, BasicResp.class);
                        dealSmsCode(resp.getCode());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Code 0 disables the SMS row and starts the countdown. 111002 shows the rate-limit tip. Any
     * other value, including -1, shows the generic code error.
     */
    private void dealSmsCode(int code) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (code == GET_CODE_SUCCEED) {
                rlGetCode.setClickable(false);
                securityTv.setEnabled(false);
                securityTv.setAlpha(0.4f);
                timer.start();
            } else if (code == GET_CODE_OVER_LIMITED) {
                showTip(R.string.security_code_limited, false);
            } else {
                showTip(R.string.security_code_error, false);
            }
        });
    }
    /**
     * 获取token
     */
    private String getToken() {
        // Falls back to the empty string when reading the token from AppLike throws, so callers
        // always receive a non-null value.
        String token = "";
        try {
            AppLike app = AppLike.getAppLike();
            token = app.getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }
    /**
     * 绑定手机
     * @param phone
     * @param code
     */
    private void bindPhone(final String phone, String code){
        // phone is final so the callback can pass it to dealBindResponse, which stores exactly the
        // number that was submitted. Only HTTP 200 bodies are parsed; other statuses produce no
        // tip.
        DataService.getService().bindPhone(getToken(), phone, code, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> showTip(R.string.modify_phone_fail, false));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.code() == 200) {
                        String value = response.body().string();
                        Log.i("OkhttpT", "onResponse: " + value);
                        BasicResp resp = new Gson().fromJson(value, BasicResp.class);
                        dealBindResponse(resp, phone);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private String getStringContent(int id) {
        return mContext.getResources().getString(id);
    }

    /**
     * A null resp, for example when Gson parses an empty body, returns without feedback. The code
     * is copied into a local before switching to the UI thread.
     */
    private void dealBindResponse(BasicResp resp, String phone) {
        if (resp == null) {
            return;
        }
        int code = resp.getCode();
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            switch (code) {
                case 0:
                    // Stores the number as type 3 and persists the user before the success message
                    // is shown.
                    saveInfo(3,phone);
                    if(TextUtils.equals(title.getText().toString(), getString(R.string.modify_phone))) {
                        MyToast.makeText(mContext, getStringContent(R.string.modify_phone_succ), MyToast.InfoType.Success).show();
                    } else {
                        MyToast.makeText(mContext, getStringContent(R.string.bind_phone_succ), MyToast.InfoType.Success).show();
                    }
                    if (getActivity() != null){
                        getActivity().finish();
                    }
                    break;
                case MOBILE_LOGINNAME_MIS_MATCH:
                case DISMATCH:
                    showTip(R.string.wrong_phone, false);
                    break;
                case WRONG_USER_CODE:
                    showTip(R.string.wrong_loginname, false);
                    break;
                case MOBILE_ALREADY_EXISTS:
                    showTip(R.string.modify_phone_fail_repeat, false);
                    break;
                case WRONG_SMS_CODE:
                    showTip(R.string.wrong_sms_code, false);
                    break;
                default:
                    showTip(R.string.modify_phone_fail, false);
                    break;
            }
        });
    }

    /**
     * Loads the image through DataService and casts the result to Bitmap. On failure the previous
     * image stays in place.
     */
    public void getBitmap(String url){
        DataService.getService().getImageCode(url, new DataService.CallBack() {
            @Override
            public void onSuccess(Object result){
                if (getActivity() != null){
                    Bitmap bitmap = (Bitmap)result;
                    getActivity().runOnUiThread(() -> codeImage.setImageBitmap(bitmap));
                }

            }
            @Override
            public void onFail(String message){
            }
        });
    }

    /**
     * 更新手机号
     */
    private void updataPhone(){
        // Which check applies depends on whether the cached user has an email. Without one, empty
        // and malformed numbers both get a toast.
        if (TextUtils.isEmpty(appLike.getUser().getEmail())){
            if (TextUtils.isEmpty(modifyEt.getText().toString().trim()))
                ToastUtil.showShort(mContext,getString(R.string.input_phone_null));
            else if(!InputCheck.isPhone(modifyEt.getText().toString().trim()))
                ToastUtil.showShort(mContext,mContext.getString(R.string.input_phone_hint_info));
            else
                bindPhone(modifyEt.getText().toString().trim(),securityEt.getText().toString().trim());
        }else {
            // With an email on file, only a non-empty number that fails InputCheck.isPhone is
            // rejected here; every other input goes on to bindPhone with the typed SMS code.
            if (!TextUtils.isEmpty(modifyEt.getText().toString().trim()) && !InputCheck.isPhone(modifyEt.getText().toString().trim())){
                if (!InputCheck.isPhone(modifyEt.getText().toString().trim())) {
                    ToastUtil.showShort(mContext, mContext.getString(R.string.input_phone_hint_info));
                }
            }else {
                bindPhone(modifyEt.getText().toString().trim(),securityEt.getText().toString().trim());
            }
        }
    }

    /**
     * 更新邮件
     */
    private void updataEmail(){
        // Mirrors updataPhone: the strict branch applies only when the cached user has no mobile.
        // Otherwise only a non-empty malformed address is rejected before updateInfo is called
        // with type 1.
        if (TextUtils.isEmpty(appLike.getUser().getMobile())){
            if (TextUtils.isEmpty(modifyEt.getText().toString().trim()))
                ToastUtil.showShort(mContext,getString(R.string.input_email_null));
            else if (!InputCheck.isEmail(modifyEt.getText().toString().trim()))
                ToastUtil.showShort(mContext,mContext.getString(R.string.input_email_hint_info));
            else
                updateInfo(modifyEt.getText().toString().trim(), 1);
        }else{
            if (!TextUtils.isEmpty(modifyEt.getText().toString().trim()) && !InputCheck.isEmail(modifyEt.getText().toString().trim())){
                if (!InputCheck.isEmail(modifyEt.getText().toString().trim()))
                    ToastUtil.showShort(mContext,mContext.getString(R.string.input_email_hint_info));
            }else {
                updateInfo(modifyEt.getText().toString().trim(), 1);
            }
        }
    }

    /**
     *
     * @param info  更改的信息
     * @param type  更改的类型 0是姓名，1为邮箱，2是学校，3是手机，6是城市
     */
    public void saveInfo(int type,String info){
        // Mutates the shared cached user in place, then persists it with saveUserInfo. For
        // example, updateInfo("Paris", 6) leads to setCity("Paris"). An unmatched type changes no
        // field but still saves and finishes the activity.
        LoginResp uInfo = appLike.getUser();
        if (type == 1)
            uInfo.setEmail(info);
        else if (type == 3)
            uInfo.setMobile(info);
        else if (type == 0)
            uInfo.setName(info);
        else if(type == 2)
            uInfo.setSchool(info);
        else if (type == 6)
            uInfo.setCity(info);
        appLike.saveUserInfo();
        if (getActivity() != null){
            getActivity().finish();
        }
    }

    /**
     * The request runs on the io scheduler and the result is delivered on the main thread.
     * AutoDispose ties the subscription to this fragment's lifecycle, so neither lambda runs after
     * the matching teardown event. Any emitted response is treated as success without checking its
     * content. Errors only show a toast.
     */
    private void updateInfo(String info, int type) {
        RetrofitHelper.getService().updateInfo(new UpdateInfoReq(info, type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(resp -> {
                    ToastUtil.showShort(mContext, getString(R.string.update_succ));
                    saveInfo(type, info);
                }, throwable -> {
                    ToastUtil.showShort(mContext, getString(R.string.update_err));
                });
    }


    //设置 验证码和 modifyEt 监听事件
    private void addTextWatcher() {
        // Only installed in phone mode. One watcher serves both code fields, because any edit
        // there must re-evaluate Save and the SMS button.
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSaveColor();
                setEnabled();
            }
        };
        securityEt.addTextChangedListener(tw);
        securityImageEt.addTextChangedListener(tw);
        // The phone box gets its own watcher because it also toggles the clear icon.
        modifyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSaveColor();
                setEnabled();
                // Hides the clear icon while the box is empty. The visibility check avoids setting
                // VISIBLE again on every keystroke.
                if (editable.length() == 0) {
                    ivClearPhone.setVisibility(View.GONE);
                } else {
                    if (ivClearPhone.getVisibility() != View.VISIBLE) {
                        ivClearPhone.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
    }

    /**
     * Save is enabled only when the phone, SMS code and captcha fields are all non-empty after
     * trimming. Otherwise it is dimmed and disabled.
     */
    private void updateSaveColor() {
        if (TextUtils.isEmpty(modifyEt.getText().toString().trim()) || TextUtils.isEmpty(securityEt.getText().toString().trim()) || TextUtils.isEmpty(securityImageEt.getText().toString().trim())) {
            saveTv.setTextColor(Color.parseColor("#CCCCCC"));
            saveTv.setEnabled(false);
        } else {
            saveTv.setTextColor(Color.parseColor("#10BEA0"));
            saveTv.setEnabled(true);
        }
    }

    /**
     * Outside a countdown, the SMS row is usable only when the phone passes PhoneUtil.isMobileNum
     * and a captcha has been typed. onClick still applies its own 11-character check.
     */
    private void setEnabled() {
        if (!hasFinished) {
            return;
        }
        if (TextUtils.isEmpty(modifyEt.getText().toString().trim()) || !PhoneUtil.isMobileNum(modifyEt.getText().toString().trim())
                 || TextUtils.isEmpty(securityImageEt.getText().toString().trim())) {
            securityTv.setEnabled(false);
            securityTv.setAlpha(0.4f);
            rlGetCode.setClickable(false);
        } else {
            securityTv.setEnabled(true);
            securityTv.setAlpha(1f);
            rlGetCode.setClickable(true);
        }
    }

    /**
     * Shows the message in a PhoneTipDialog that closes when touched outside. With needFinish
     * true, dismissing it finishes the activity; every call in this class passes false.
     */
    private void showTip(int str, boolean needFinish) {
        PhoneTipDialog dialog = new PhoneTipDialog(getActivity(), getString(str), needFinish);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        if (needFinish) {
            dialog.setOnDismissListener(dialog1 -> getActivity().finish());
        }
    }
}
