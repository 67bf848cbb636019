/*
 * Dialog for binding a new phone number to the current user. Building it loads an image code into
 * mIvCode. The get-code label checks the phone and image code, asks the server to send an SMS
 * code, and on success starts a 60-second countdown. Submit checks all three fields and sends the
 * phone and SMS code to bindPhone. Replies arrive on OkHttp callback threads, are parsed as
 * BasicResp, and are moved to the UI thread before any view or toast is touched; the countdown
 * timer is state shared by success handling, its own finish callback and window detach.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.api.response.BasicResp;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ThreadUtils;
import com.briretix.util.BriretixProp;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PhoneModifyDialog extends Dialog implements View.OnClickListener {


    /**
     * Result codes of the SMS-code request as matched in dealSmsCode; any other value, including
     * the -1 used for a network failure, shows the generic security-code error toast.
     */
    private static final int GET_CODE_SUCCEED = 0;
    /**已达上限**/
    private static final int GET_CODE_OVER_LIMITED = 111002;

    private TextView mTvSecCode;
    private ImageView mIvCode;
    private EditText mEtImageCode;
    private EditText mEtSecCode;
    private EditText mEtPhone;

    /**
     * Set while a countdown runs; acquireSecCodeSuccess refuses to start a second one while it is
     * set, and onFinish and onDetachedFromWindow reset it to null.
     */
    private CountDownTimer mTimer = null;

    /**
     * Result codes of the bind request, matched in dealBindResponse; any code not listed there
     * falls through to the general failure toast.
     */
    public static final int API_SUCCESS = 0;
    /**绑定手机号已存在**/
    public static final int MOBILE_ALREADY_EXISTS = 110002;
    /**手机号不存在**/
    public static final int MOBILE_NO_EXISTS = 4;
    /**验证码错误**/
    public static final int WRONG_SMS_CODE = 111001;



    public PhoneModifyDialog(@NonNull Context context) {
        this(context, 0);
    }

    /**
     * A themeResId of 0 selects the default dialog theme. Views are bound before initData runs, so
     * the image callback finds mIvCode already set.
     */
    public PhoneModifyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView();
        initData();
    }

    private void initData() {
        // Math.random() appends a new number on each call, so each image-code request uses a
        // distinct URL.
        getBitmap(BriretixProp.getRealoem_server() + "briretix/servlet/randomCode?" + Math.random());
    }

    private void initView() {
        setContentView(R.layout.dialog_modify_phone_shr);
        // Back presses and outside taps cannot close it; within this class it is dismissed only
        // after a successful bind.
        this.setCancelable(false);
        mEtPhone = findViewById(R.id.phone_et);
        mEtImageCode = findViewById(R.id.security_image_code_et);
        mEtSecCode = findViewById(R.id.security_code_et);
        mIvCode = findViewById(R.id.security_image_iv);
        mTvSecCode = findViewById(R.id.security_code_tv);


        findViewById(R.id.security_code_tv).setOnClickListener(this);
        findViewById(R.id.security_image_iv).setOnClickListener(this);

        findViewById(R.id.btn_submita).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Three clickable views: submit, the get-code label, and the image, whose tap loads a new
        // image code.
        int id = view.getId();
        if (id == R.id.btn_submita) {
            submit();
        } else if (id == R.id.security_code_tv) {
            acquirePhoneCode();
        } else if (id == R.id.security_image_iv) {
            getBitmap(BriretixProp.getRealoem_server() + "briretix/servlet/randomCode?" + Math.random());
        }
    }

    private void acquirePhoneCode() {
        String imageCode = getText(mEtImageCode);

        String mobile = getText(mEtPhone);

        // Short-circuit evaluation means an invalid phone stops before the image code is checked,
        // so at most one error toast appears.
        if (checkPhone(mobile) && checkIvCode(imageCode)) {
            getRandomCode(mobile, getOrginName(), imageCode);
        }
    }

    /**
     * Reads the user's organisation short name; an exception anywhere along the chain, such as a
     * missing user, yields an empty string that is still sent with the request.
     */
    private String getOrginName () {
        String name = "";
        try {
          name =  AppLike.getAppLike().getUser().getMyOrg().getShortName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;
    }


    private void getRandomCode(String mobile, String orginName, String imageCode) {

        DataService.getService().getRandomCode(getToken(), mobile, orginName, imageCode, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure maps to -1, which dealSmsCode handles as a generic error.
                dealSmsCode(-1);
            }

            @Override
            public void onResponse(Call call, Response response) {

                try {
                    // A non-200 reply or a parse exception ends here with no toast, and the
                    // countdown does not start.
                    if (response.code() == 200) {
                        String result = response.body().string();
                        Log.i("OkhttpT", "onResponse: " + result);
                        Gson gson = new Gson();
                        BasicResp basicResp = gson.fromJson(result, BasicResp.class);
                        int code = basicResp.getCode();
                        dealSmsCode(code);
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
     * Posts to the UI thread because callers run on OkHttp callback threads and every branch
     * touches views or toasts.
     */
    private void dealSmsCode(int code) {
        ThreadUtils.runOnUiThread(() -> {
            if (code == GET_CODE_SUCCEED) {
                //倒计时
                acquireSecCodeSuccess();
            } else if (code  == GET_CODE_OVER_LIMITED){
                String content = getStringContent(R.string.security_code_limited);
                MyToast.makeText(getContext(), content, MyToast.InfoType.Error).show();
            } else {
                String content = getStringContent(R.string.security_code_error);
                MyToast.makeText(getContext(), content, MyToast.InfoType.Error).show();
            }
        });
    }


    @Override
    public void onDetachedFromWindow() {
        // Cancelling stops onTick from writing to mTvSecCode after the dialog leaves the window;
        // clearing the field lets a later success start a fresh countdown.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDetachedFromWindow();
    }

    private void acquireSecCodeSuccess() {
        // A second success during a running countdown leaves that countdown untouched.
        if(mTimer != null){
            return;
        }

        // The label cannot be tapped during the countdown, so no new SMS request can be sent until
        // onFinish.
        mTvSecCode.setClickable(false);
        mTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the value: 59999 ms remaining shows "59s".
                long second = millisUntilFinished / 1000;
                mTvSecCode.setText(second + "s");
            }

            @Override
            public void onFinish() {
                mTvSecCode.setText(R.string.get_security_code);
                mTvSecCode.setClickable(true);
                mTimer = null;
            }
        }.start();

    }


    /**
     * Checks only emptiness, a leading "1" and a length of 11. "13800000000" passes, and
     * "1380000000" fails on length. Each failure shows one toast and returns false.
     */
    private boolean checkPhone(String phone) {
        if ( TextUtils.isEmpty(phone) ) {
            String toastInfo = getStringContent(R.string.input_phone_null);

            MyToast.makeText(getContext(), toastInfo, MyToast.InfoType.Error).show();
            return false;

        } else if ( !phone.startsWith("1") ) {
            String toastInfo = getStringContent(R.string.please_input_right_phone);
            MyToast.makeText(getContext(), toastInfo, MyToast.InfoType.Error).show();
            return false;

        } else if (phone.length() != 11) {
            String toastInfo = getStringContent(R.string.please_input_right_phone);

            MyToast.makeText(getContext(), toastInfo, MyToast.InfoType.Error).show();
            return false;
        }
        return true;

    }


    /**
     * Only requires a non-empty image code; whether it matches is decided by the server.
     */
    private boolean checkIvCode(String ivCode) {
        if ( TextUtils.isEmpty(ivCode) ) {
            String toastInfo = getStringContent(R.string.please_input_image_code);
            MyToast.makeText(getContext(), toastInfo, MyToast.InfoType.Error).show();
            return false;

        }

        return true;
    }

    private boolean checkSmsCode(String smsCode) {

        if ( TextUtils.isEmpty(smsCode) ) {
            String content = getStringContent(R.string.sms_code_none);

            MyToast.makeText(getContext(), content, MyToast.InfoType.Error).show();

            return false;
        }
        return true;
    }

    private String getStringContent(int id) {
        return getContext().getResources().getString(id);
    }


    /**
     * A null view gives an empty string. Otherwise the text is trimmed, so a field holding only
     * spaces counts as empty in the checks.
     */
    public String getText(TextView view) {
        if (view == null) {
            return "";
        }
        return view.getText().toString().trim();
    }

    /**
     * 获取图片验证码
     */
    public void getBitmap(String url) {

        if (TextUtils.isEmpty(url)) {
            return;
        }

        DataService.getService().getImageCode(url, new DataService.CallBack() {
            @Override
            public void onSuccess(Object o) {

                // The service hands the image over as Object; the cast assumes a Bitmap.
                Bitmap bitmap = (Bitmap) o;
                if (mIvCode != null && bitmap != null) {
                    // post runs the update on the UI thread, since this callback is not guaranteed
                    // to arrive there.
                    mIvCode.post(new Runnable() {
                        @Override
                        public void run() {
                            mIvCode.setImageBitmap(bitmap);
                        }
                    });
                }
            }

            // A failure is ignored, which leaves the previous image showing with no message.
            @Override
            public void onFail(String s) {

            }
        });


    }


    /**
     * 提交
     */
    private void submit() {
        String ivCode = getText(mEtImageCode);
        String phone = getText(mEtPhone);
        String smsCode = getText(mEtSecCode);

        // The image code must be non-empty here as well, but it is not passed to bindPhone.
        if (checkPhone(phone) && checkIvCode(ivCode) && checkSmsCode(smsCode)) {
            bindPhone(phone, smsCode);
        }
    }


    /**
     * 绑定手机号提交
     */
    private void bindPhone(String mobile, String token) {
        // The token parameter receives the SMS code from submit, while the session token comes
        // from getToken.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(token)) {
            return;
        }
        DataService.getService().bindPhone(getToken(), mobile, token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                ThreadUtils.runOnUiThread(() -> {
                    String content = getStringContent(R.string.modify_phone_fail);
                    MyToast.makeText(getContext(), content, MyToast.InfoType.Error).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) {

                try {
                    // As in getRandomCode, a non-200 reply or an exception produces no toast.
                    if (response.code() == 200) {
                        String result = response.body().string();
                        Log.i("OkhttpT", "onResponse: " + result);
                        Gson gson = new Gson();
                        BasicResp basicResp = gson.fromJson(result, BasicResp.class);
                        dealBindResponse(basicResp, mobile);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    private void dealBindResponse(BasicResp basicResp, String mobile) {
        // Gson returns null for an empty body, and in that case nothing is shown.
        if (basicResp == null) {
            return;
        }
        int code = basicResp.getCode();
        ThreadUtils.runOnUiThread(() -> {
            // On success the new number is cached and persisted before the dialog closes.
            if (code == API_SUCCESS) {
                saveInfo(mobile);
                String toastInfo = getStringContent(R.string.bind_phone_succ);
                MyToast.makeText(getContext(), toastInfo, MyToast.InfoType.Success).show();
                PhoneModifyDialog.this.dismiss();
            } else if (code == MOBILE_ALREADY_EXISTS){
                String toastInfo = getStringContent(R.string.modify_phone_fail_repeat);
                MyToast.makeText(getContext(), toastInfo, MyToast.InfoType.Error).show();
            } else if (code == WRONG_SMS_CODE) {
                String toastInfo = getStringContent(R.string.wrong_sms_code);
                MyToast.makeText(getContext(), toastInfo, MyToast.InfoType.Error).show();
            } else {
                String toastInfo = getStringContent(R.string.modify_phone_fail);
                MyToast.makeText(getContext(), toastInfo, MyToast.InfoType.Error).show();
            }
        });
    }

    /**
     * Any exception yields an empty token, which is still sent.
     */
    private String getToken () {
        String token = "";
        try {
            token = AppLike.getAppLike().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }


    /**缓存用户信息**/
    public void saveInfo(String phone) {
        try {
            // Updates the cached user first and then persists it; a failure in either step is only
            // logged.
            AppLike.getAppLike().getUser().setMobile(phone);
            AppLike.getAppLike().saveUserInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
