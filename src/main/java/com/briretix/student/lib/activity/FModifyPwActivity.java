/*
 * Lets the user set a new password twice, checks it locally, then sends only its MD5 hash to the
 * server as an update request. While typing, both fields have characters in the code range
 * 19968–40959 and spaces stripped. Submit runs checkPwd, then updateInfo. On success the hash is
 * stored in appLike, a local broadcast announces the change, and the screen closes. Back presses
 * are ignored, so finish() after a successful update is the only exit shown.
 */
package com.briretix.student.lib.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.briretix.student.lib.R;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.UpdateInfoReq;
import com.briretix.student.lib.api.response.UndateInfoResp;
import com.briretix.student.lib.view.MyToast;
import com.briretix.util.MD5;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class FModifyPwActivity extends BaseActivity implements View.OnClickListener{

    private EditText mEtPw;
    private EditText mEtPwA;

    /**
     * Left empty on purpose so the system back key cannot close this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pads are locked to landscape and other devices to portrait.
        if(appLike.isPad())
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_f_modify_pw);

        initView();
    }

    private void initView() {

        mEtPw = (EditText)findViewById(R.id.et_pw);
        mEtPwA = (EditText)findViewById(R.id.et_pw_a);

        findViewById(R.id.btn_submit).setOnClickListener(this);

        addListener(mEtPw);
        addListener(mEtPwA);
    }

    @Override
    public void onClick(View view) {
        if (checkPwd()) {
            updateInfo();
        }
        Log.i("TAGG","test");
    }

    /**
     * Both checks below return silently without a request or toast. This happens when the trimmed
     * password is empty or MD5.getMD5 yields an empty result.
     */
    private void updateInfo() {
        String pwd = getText(mEtPw);

        if (TextUtils.isEmpty(pwd)) {
            return;
        }

        String tempPwdMd5 = MD5.getMD5(pwd);

        if (TextUtils.isEmpty(tempPwdMd5)) {
            return;
        }


        // Type 5 is the value that saveInfo's switch handles, so the request type and the local
        // save stay paired.
        int type = 5;
        UpdateInfoReq req =  new UpdateInfoReq(tempPwdMd5,type);

        // The request runs on the IO scheduler and its result comes back on the main thread.
        // AutoDispose ties it to this activity's lifecycle, so neither callback runs after the
        // activity is destroyed.
        RetrofitHelper.getService().updateInfo(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(FModifyPwActivity.this)))
                .subscribe((UndateInfoResp resp) -> {

                    MyToast.makeText(this, this.getStringContent(R.string.pwd_updte_succeed),
                            MyToast.InfoType.Success).show();

                    FModifyPwActivity.this.saveInfo(type, tempPwdMd5);

                    Intent it = new Intent("com.briretix.fupdateBroadcast");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(it);
                    finish();
                }, e -> {
                    MyToast.makeText(this, this.getStringContent(R.string.pwd_update_failed), MyToast.InfoType.Error).show();
                });
    }

    /**
     * 判断密码的合法性
     */
    private boolean checkPwd() {

        String pwd = getText(mEtPw);
        String pwdA = getText(mEtPwA);

        // Rules are checked in order and the first failure wins. For example, "abc12" (5 chars
        // after trimming) fails the 6–20 length rule before the other checks run.
        if (TextUtils.isEmpty(pwd)
                || pwd.length() < 6
                || pwd.length() > 20) {

            MyToast.makeText(this, this.getStringContent(R.string.newpwd_length), MyToast.InfoType.Error).show();
            return false;
        } else if (TextUtils.equals(pwd, "888888")) {

            MyToast.makeText(this, this.getStringContent(R.string.newpwd_equals_default), MyToast.InfoType.Error).show();

            return false;
        } else if (!TextUtils.equals(pwdA, pwd)) {

            MyToast.makeText(this, this.getStringContent(R.string.newpwd_not_equals_confirmpwd), MyToast.InfoType.Error).show();

            return false;

        } else {
            return true;
        }

    }

    /**
     * Returns "" for a null view, so callers can treat a missing field as empty input.
     */
    public String getText(final TextView textView) {

        if (textView == null) {
            return "";
        }

        return textView.getText().toString().trim();
    }

    private String getStringContent(int id) {
        return this.mContext.getResources().getString(id);
    }

    //根据不同的类型，保存到内存
    public void saveInfo(int type, String value) {

        // Only type 5 does anything: it keeps the new hash and resets the last login org id to -1.
        // Other types are ignored.
        switch(type) {
            case 5:
                appLike.setPwdMd5(value);
                appLike.setLastLoginOrgid(-1);
                break;

            default:
        }

    }

    private void addListener(EditText et){
        if(et==null){return;}
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                //获取editText中输入的内容
                String str = editable.toString().trim().replace(" ", "");

                // Scans the edited text and deletes, one char at a time, any char in 19968–40959
                // or any space.
                if(editable.length()>0){
                    for(int p=0; p<editable.length();p++){
                        char cc = editable.charAt(p);
                        if(cc >= 19968 && cc <= 40959){
                            editable.delete(p,p+1);
                        } else if( cc == ' ') {
                            editable.delete(p,p+1);
                        }
                    }
                }
            }
        });
    }

}
