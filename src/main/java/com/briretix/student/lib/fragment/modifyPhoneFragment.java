/*
 * Lets the user bind a mobile number to the account, or change it, in two checked steps. First, an
 * image captcha from the server gates a request for an SMS code. Then the SMS code and the number
 * are submitted together. Tapping the send button calls DataService.checkMobile; only a result of
 * 0 leads getRandomCode to post the multipart SMS request and start a 60-second countdown that
 * keeps the send button disabled. Text watchers enable the save and send buttons only while the
 * fields they need hold valid text, and the shared hasFinished flag stops them from touching the
 * send button during the countdown. A successful bind stores the number in the cached user and
 * shows a dialog whose dismissal closes the activity.
 */
package com.briretix.student.lib.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.briretix.student.lib.R;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.BindPhoneReq;
import com.briretix.student.lib.api.response.ErrorResp;
import com.briretix.student.lib.api.response.LoginResp;
import com.briretix.student.lib.api.response.RandomCodeResp;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.PhoneUtil;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.PhoneTipDialog;
import com.briretix.util.BriretixProp;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import org.apache.log4j.Logger;

public class modifyPhoneFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Server result codes. The checkMobile callback uses ALREADY_EXISTS, and the bindPhone error
     * handler maps each of these codes to its own message.
     */
    static final public int WRONG_USER_CODE = 110000;             //错误的用户码
    static final public int WRONG_IMG_CODE = 111000;              //错误的图片验证码
    static final public int WRONG_SMS_CODE = 111001;              //错误的短信验证码
    static final public int EXCEED_MAX_SMS_SEND_TIMES = 111002;   //超过短信发送限制次数
    static final public int DISMATCH = 110001;                    //手机号验证不通过
    static final public int ALREADY_EXISTS = 110002;              //手机号已存在
    /**
     * bindPhone treats this small code exactly like ALREADY_EXISTS, so either value shows the
     * repeat-number message.
     */
    public static final int MOBILE_ALREADY_EXISTS = 6;

    static final public int MOBILE_LOGINNAME_MIS_MATCH = 111003;  //手机号登录名不匹配
    Logger logger = Logger.getLogger(modifyPhoneFragment.class);

    ImageView ivClearPhone;
    EditText phoneEt, securityCodeEt, securityImageEt;
    TextView saveTv, tvTitle;
    Context mContext;
    View view;
    ImageView securityImageIv;
    TextView securityCodetv;

    /**
     * 0 means success both for checkMobile's code and for the SMS request's result field; 3 is
     * checked only against the SMS result.
     */
    private static final int GET_CODE_SUCCEED = 0;
    private static final int GET_CODE_OVER_LIMITED = 3;

    /**
     * True while no countdown runs. Each tick sets it false and onFinish sets it true again, and
     * setEnabled returns early while it is false, so typing cannot re-enable the send button
     * mid-countdown.
     */
    private boolean hasFinished = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_modify_phone, container, false);

        // The host activity, used as the context for toasts and dialogs; it is null if the
        // fragment is not attached.
        mContext = getActivity();

        initView(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh captcha is fetched every time the fragment resumes, so returning to the screen
        // always shows a new image.
        getBitmap();
    }

    private void initView(View view) {

        ImageView backIv = view.findViewById(R.id.back_image);
        phoneEt = view.findViewById(R.id.phone_et);
        saveTv = view.findViewById(R.id.save);
        securityImageEt = view.findViewById(R.id.security_image_code_et);
        securityImageIv = view.findViewById(R.id.security_image_iv);
        securityCodetv = view.findViewById(R.id.security_code_tv);
        securityCodeEt = view.findViewById(R.id.security_code_et);
        ivClearPhone = view.findViewById(R.id.ivClearPhone);
        ivClearPhone.setOnClickListener(this);

        backIv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
        securityImageIv.setOnClickListener(this);
        securityCodetv.setOnClickListener(this);

        tvTitle = view.findViewById(R.id.title_name);
        // The title is chosen by whether the cached user already has a mobile, and bindPhone later
        // compares this title text to pick its success message, so the title also acts as the mode
        // flag.
        LoginResp user = appLike.getUser();
        if (user != null && !TextUtils.isEmpty(user.getMobile())) {
            // modify phone
            tvTitle.setText(getString(R.string.modify_phone));
        } else {
            // bind phone
            tvTitle.setText(getString(R.string.bind_phone));
        }

        // Runs only after every field has been looked up, because the watchers read phoneEt,
        // securityCodeEt, securityImageEt and the buttons.
        addTextWatcher();
    }

    /**
     * Only opt 3 (the mobile number) is handled. It writes into the cached user and persists it;
     * bindPhone calls it with 3 on success.
     */
    public void saveInfo(int opt, String value) {
        if (opt == 3) {
            appLike.getUser().setMobile(value);
            appLike.saveUserInfo();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                getActivity().finish();

                break;
            case R.id.ivClearPhone:
                phoneEt.setText("");

                break;

            case R.id.save:
                // Sends the trimmed number and SMS code. The image code is not part of this
                // request, since it was only needed to obtain the SMS. The button is clickable
                // only when updateSaveColor found all three fields filled.
                bindPhone(phoneEt.getText().toString().trim(), securityCodeEt.getText().toString().trim());
                break;

            case R.id.security_code_tv:
                final String phone = phoneEt.getText().toString().trim();
                // Only the trimmed length is tested here, so a 10-character entry gets the toast;
                // digit validity is left to PhoneUtil.isMobileNum in setEnabled.
                if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                    ToastUtil.showShort(mContext, R.string.please_input_right_phone);
                    break;
                }

                if (TextUtils.isEmpty(securityImageEt.getText().toString().trim())) {
                    ToastUtil.showShort(mContext, R.string.please_input_image_code);
                    break;
                }

                // verify phone number valid
                DataService.getService().checkMobile(phone, appLike.isTeacher() ? 0 : 1, new DataService.CheckUserWithImgCode() {
                    @Override
                    public void success(int code) {
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(() -> {
                            if (code == ALREADY_EXISTS) {
                                // the number was used
                                showTip(R.string.phone_is_bond, false);

                            } else if (code == GET_CODE_SUCCEED) {
                                // can used
                                getRandomCode(phone, appLike.getUser().getMyOrg().getShortName(), securityImageEt.getText().toString().trim());

                            } else {
                                // verify failed
                                showTip(R.string.get_sms_fail, false);
                            }
                        });
                    }

                    @Override
                    public void fail() {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(() -> showTip(R.string.get_sms_fail, false));
                        }
                    }
                });

                break;

            case R.id.security_image_iv:
                getBitmap();
                break;
        }
    }

    public void getBitmap() {
        // The random query suffix makes every request URL distinct, so a new image is fetched each
        // time. On failure the previous image stays.
        DataService.getService().getImageCode(BriretixProp.getRealoem_server() + "briretix/servlet/randomCode?" + Math.random(), new DataService.CallBack() {
            @Override
            public void onSuccess(Object o) {
                Bitmap bitmap = (Bitmap) o;
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        securityImageIv.setImageBitmap(bitmap);
                    }
                });
            }

            @Override
            public void onFail(String s) {

            }
        });
    }

    private void addTextWatcher() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers run the same two updates on every edit: the save state first, then
                // the send-code state.
                updateSaveColor();

                setEnabled();
            }
        };
        securityCodeEt.addTextChangedListener(textWatcher);
        securityImageEt.addTextChangedListener(textWatcher);

        TextWatcher textWatcher2 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveColor();

                setEnabled();
                // The clear button is shown only while the phone field has text.
                if (s.length() == 0) {
                    ivClearPhone.setVisibility(View.GONE);

                } else {
                    if (ivClearPhone.getVisibility() != View.VISIBLE) {
                        ivClearPhone.setVisibility(View.VISIBLE);
                    }

                }
            }
        };
        phoneEt.addTextChangedListener(textWatcher2);
    }

    private void updateSaveColor() {
        // Save is enabled, and shown in the active color, only when the SMS code, phone and image
        // code are all non-empty after trimming.
        boolean isFinished = !TextUtils.isEmpty(securityCodeEt.getText().toString().trim()) && !TextUtils.isEmpty(phoneEt.getText().toString().trim()) && !TextUtils.isEmpty(securityImageEt.getText().toString().trim());

        if (isFinished) {
            saveTv.setTextColor(Color.parseColor("#10BEA0"));
            saveTv.setEnabled(true);

        } else {
            saveTv.setTextColor(Color.parseColor("#CCCCCC"));
            saveTv.setEnabled(false);
        }
    }

    private void getRandomCode(String mobile, String loginName, String imageCode) {
        // Form fields for the SMS request; the type is fixed to "bind", the same value bindPhone
        // sends.
        List<MultipartBody.Part> partList = new ArrayList<>();
        partList.add(MultipartBody.Part.createFormData("mobile", mobile));
        partList.add(MultipartBody.Part.createFormData("orgCode", loginName));
        partList.add(MultipartBody.Part.createFormData("random", imageCode));
        partList.add(MultipartBody.Part.createFormData("type", "bind"));

        RetrofitHelper.getService().getRandomCode(partList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe((RandomCodeResp resp) -> {
                    int code = resp.result;
                    // Result 0 dims and disables the send button and starts the countdown, 3
                    // reports the sending limit, and any other value or a network error shows the
                    // code-error tip.
                    if (code == GET_CODE_SUCCEED) {
                        securityCodetv.setEnabled(false);
                        securityCodetv.setAlpha(0.4f);
                        timer.start();

                    } else if (code == GET_CODE_OVER_LIMITED) {
                        showTip(R.string.security_code_limited, false);

                    } else {
                        showTip(R.string.security_code_error, false);
                    }
                }, (Throwable e) -> {
                    showTip(R.string.security_code_error, false);
                });
    }

    /**
     * One shared timer of 60000 ms with 1000 ms ticks; start() restarts it. The label shows whole
     * seconds by integer division, e.g. 59987 ms left gives "59s".
     */
    private CountDownTimer timer = new CountDownTimer(1000 * 60, 1000) {
        @Override
        public void onTick(long mills) {
            hasFinished = false;
            securityCodetv.setText(mills / 1000 + "s");
        }

        @Override
        public void onFinish() {
            hasFinished = true;
            securityCodetv.setText(R.string.get_security_code);
            securityCodetv.setEnabled(true);
            securityCodetv.setAlpha(1f);
        }
    };

    @Override
    public String getName() {
        return "修改电话";
    }

    private void bindPhone(String mobile, String code) {
        RetrofitHelper.getService().bindPhone(appLike.getToken(), new BindPhoneReq(mobile, code, "bind"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe((response) -> {
                    // success
                    saveInfo(3, phoneEt.getText().toString().trim());

                    // getActivity() must be non-null here. The success message depends on whether
                    // the title is the modify-phone string, and passing true to showTip finishes
                    // the activity once the dialog is dismissed.
                    getActivity().runOnUiThread(() -> {
                        if (TextUtils.equals(tvTitle.getText().toString(), getString(R.string.modify_phone))) {
                            showTip(R.string.modify_phone_succ, true);

                        } else {
                            showTip(R.string.bind_phone_succ, true);
                        }
                    });

                }, (Throwable error) -> {
                    // error handle
                    if (error instanceof ErrorResp) {
                        int code1 = ((ErrorResp) error).getCode();

                        getActivity().runOnUiThread(() -> {
                            if (MOBILE_ALREADY_EXISTS == code1 || ALREADY_EXISTS == code1) {
                                showTip(R.string.modify_phone_fail_repeat, false);

                            } else if (WRONG_SMS_CODE == code1) {
                                showTip(R.string.wrong_sms_code, false);

                            } else if (WRONG_IMG_CODE == code1) {
                                showTip(R.string.security_code_error, false);

                            } else if (EXCEED_MAX_SMS_SEND_TIMES == code1) {
                                showTip(R.string.sms_limit, false);

                            } else if (MOBILE_LOGINNAME_MIS_MATCH == code1) {
                                showTip(R.string.wrong_phone, false);

                            } else if (DISMATCH == code1) {
                                showTip(R.string.wrong_phone, false);

                            } else if (WRONG_USER_CODE == code1) {
                                showTip(R.string.wrong_loginname, false);

                            }
                        });
                    }
                });
    }

    /**
     * Outside a countdown, the send button is enabled only when the phone is non-empty and passes
     * PhoneUtil.isMobileNum and the image code is non-empty. The 0.4 alpha matches the disabled
     * look set in getRandomCode.
     */
    private void setEnabled() {
        if (!hasFinished) {
            return;
        }

        if (TextUtils.isEmpty(phoneEt.getText().toString().trim()) || !PhoneUtil.isMobileNum(phoneEt.getText().toString().trim()) || TextUtils.isEmpty(securityImageEt.getText().toString().trim())) {
            securityCodetv.setEnabled(false);
            securityCodetv.setAlpha(0.4f);

        } else {
            securityCodetv.setEnabled(true);
            securityCodetv.setAlpha(1f);
        }
    }

    /**
     * The dialog closes on an outside touch. When finish is true, dismissing it in any way
     * finishes the host activity.
     */
    private void showTip(int resId, boolean finish) {
        PhoneTipDialog dialog = new PhoneTipDialog(mContext, getString(resId), finish);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        if (finish) {
            dialog.setOnDismissListener((DialogInterface dialogInterface) -> {
                getActivity().finish();
            });
        }
    }
}
