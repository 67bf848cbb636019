/*
 * Changes the account password after validating it locally, then sends only the MD5 digest to the
 * server. onClick first makes save unclickable and then checks, in order: the old password's MD5
 * matches the cached digest, the new one has at least 6 characters, differs from the old one, does
 * not hash to a fixed digest, and equals the confirmation. The first failed check shows a
 * ModifyPasswordDialog whose shared listener re-enables save. On success updateInfo sends opt 5,
 * caches the new digest, resets the last login org id, and shows a dialog that finishes the
 * activity when confirmed. Each of the three fields has a text watcher that strips spaces and CJK
 * ideographs as the user types.
 */
package com.briretix.student.lib.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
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
import com.briretix.student.lib.api.request.UpdateInfoReq;
import com.briretix.student.lib.api.response.UndateInfoResp;
import com.briretix.student.lib.view.ModifyPasswordDialog;
import com.briretix.util.MD5;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.apache.log4j.Logger;

public class modifyPwdFragment extends BaseFragment implements View.OnClickListener {
    Logger logger = Logger.getLogger(modifyPwdFragment.class);
    /**
     * Holds the most recently shown dialog, so the shared listener's sure() dismisses the right
     * one.
     */
    ModifyPasswordDialog dialog;
    ModifyPasswordDialog.DialogListener listener;
    EditText et_origin, et_new, et_confirm;
    ImageView back;
    TextView tv_save;

    View view;
    Context mContext;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_modify_pwd, container, false);
        mContext = getActivity();
        et_origin = view.findViewById(R.id.et_originpwd);
        addListener(et_origin);

        et_new = view.findViewById(R.id.et_newpwd);
        addListener(et_new);

        et_confirm = view.findViewById(R.id.et_confirmpwd);
        addListener(et_confirm);

        tv_save = view.findViewById(R.id.tv_save);
        back = view.findViewById(R.id.iv_back);

        back.setOnClickListener(this);
        tv_save.setOnClickListener(this);

        // The shared listener for every validation and server-failure dialog. Confirming dismisses
        // the dialog and makes save clickable again, while cancel changes nothing.
        listener = new ModifyPasswordDialog.DialogListener() {
            @Override
            public void sure(String s) {
                dialog.dismiss();
                tv_save.setClickable(true);
            }

            @Override
            public void cancel() {
            }
        };
        return view;
    }

    /**
     * Only opt 5 is handled. It caches the new digest as the password MD5 and sets the last login
     * org id to -1.
     */
    public void saveInfo(int opt, String pwd) {
        if (opt == 5) {
            appLike.setPwdMd5(pwd);
            appLike.setLastLoginOrgid(-1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().finish();
                break;
            case R.id.tv_save:
                // Save stays unclickable after a failed check until that error dialog's sure()
                // restores it.
                tv_save.setClickable(false);  //设置成不可点击
                String originPwd = et_origin.getText().toString();
                String newPwd = et_new.getText().toString();
                String confirmPwd = et_confirm.getText().toString();

                // Hashes the raw, untrimmed field text and compares it with the cached digest.
                if (!appLike.getPwdMd5().equals(MD5.getMD5(originPwd))) {
                    dialog = new ModifyPasswordDialog(mContext, getStringContent(R.string.error_tip), getStringContent(R.string.originpwd_wrong), "", getStringContent(R.string.ok));
                    dialog.show();
                    dialog.setListener(listener);
                    return;
                } else if (newPwd.length() < 6) {
                    dialog = new ModifyPasswordDialog(mContext, getStringContent(R.string.error_tip), getStringContent(R.string.newpwd_length), "", getStringContent(R.string.ok));
                    dialog.show();
                    dialog.setListener(listener);
                    return;
                } else if (newPwd.equals(originPwd)) {
                    dialog = new ModifyPasswordDialog(mContext, getStringContent(R.string.error_tip), getStringContent(R.string.newpwd_equals_originpwd), "", getStringContent(R.string.ok));
                    dialog.show();
                    dialog.setListener(listener);
                    return;
                } else if (MD5.getMD5(newPwd).equals("21218cca77804d2ba1922c33e0151105")) {
                    dialog = new ModifyPasswordDialog(mContext, getStringContent(R.string.error_tip), getStringContent(R.string.newpwd_equals_default), "", getStringContent(R.string.ok));
                    dialog.show();
                    dialog.setListener(listener);
                    return;
                } else if (!newPwd.equals(confirmPwd)) {
                    dialog = new ModifyPasswordDialog(mContext, getStringContent(R.string.error_tip), getStringContent(R.string.newpwd_not_equals_confirmpwd), "", getStringContent(R.string.ok));
                    dialog.show();
                    dialog.setListener(listener);
                    return;
                } else {
                    // The digest of the new password, not its text, is sent with opt 5, and
                    // saveInfo later caches that same digest.
                    updateInfo(MD5.getMD5(newPwd), 5);
                }
                break;
        }
    }

    private String getStringContent(int contentResId) {
        return mContext.getResources().getString(contentResId);
    }

    private void addListener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString().trim().replace(" ", "");
                if (s.length() > 0) {
                    // Each delete fires afterTextChanged again for the shorter text, so the scan
                    // repeats on the edited content; 0x4e00–0x9fff is the CJK Unified Ideographs
                    // block and 32 is a space.
                    for (int i = 0; i < s.length(); i++) {
                        char charAt = s.charAt(i);
                        //判断是否是中文的unicode
                        if (charAt >= 0x4e00 && charAt <= 0x9fff) {
                            s.delete(i, i + 1);
                        } else if (charAt == 32) {
                            s.delete(i, i + 1);
                        }
                    }
                }
            }
        });
    }

    /**
     * The success dialog gets its own listener that finishes the activity, and saveInfo runs right
     * after that dialog is shown. On failure save becomes clickable again and the shared listener
     * is used.
     */
    private void updateInfo(String filed, final int opt) {
        RetrofitHelper.getService().updateInfo(new UpdateInfoReq(filed, opt))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe((UndateInfoResp response) -> {
                    dialog = new ModifyPasswordDialog(mContext, getStringContent(R.string.tip), getStringContent(R.string.pwd_updte_succeed), "", getStringContent(R.string.ok));
                    dialog.show();
                    dialog.setListener(new ModifyPasswordDialog.DialogListener() {
                        @Override
                        public void sure(String s) {
                            getActivity().finish();
                        }

                        @Override
                        public void cancel() {
                        }
                    });

                    saveInfo(opt, filed);
                }, (Throwable e) -> {
                    tv_save.setClickable(true);  //设置成可点击
                    dialog = new ModifyPasswordDialog(mContext, getStringContent(R.string.error_tip), getStringContent(R.string.pwd_update_failed), "", getStringContent(R.string.ok));
                    dialog.show();
                    dialog.setListener(listener);
                });
    }

    @Override
    public String getName() {
        // Returns a fixed label for this screen.
        return "修改密码";
    }
}
