/*
 * Shows the signed-in user's profile rows and a logout action. onCreateView inflates the layout,
 * binds click handling and keeps references to the text fields. onResume then fills those fields
 * from appLike.getUser() each time the fragment becomes visible, so edits made on other screens
 * appear on return. onClick opens most rows in fragmentContainer keyed by "fragment_content".
 * Logout instead runs a confirm dialog, then local file cleanup, then a server unbind call, and on
 * success returns to the Login screen.
 */
package com.briretix.student.lib.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.Login;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.BasicReq;
import com.briretix.student.lib.api.response.LoginResp;
import com.briretix.student.lib.util.DataCleanManager;
import com.briretix.student.lib.view.confirmDialog;
import com.briretix.util.Version;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.apache.log4j.Logger;

/**
 * 用户信息
 */
public class userFragmentT extends BaseFragment implements View.OnClickListener {

    View view;
    /**
     * Assigned in onCreateView and read in onResume, which the fragment lifecycle always runs
     * after the view exists.
     */
    TextView version, phone, email, school,tvBindPhone;

    Logger logger = Logger.getLogger(userFragmentT.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no stored user, the fields keep whatever text the layout or an earlier resume left
        // in them.
        LoginResp user = appLike.getUser();
        if(user == null){
            return;
        }

        phone.setText(user.getMobile());
        email.setText(user.getEmail());
        school.setText(user.getSchool());
        // TextUtils.isEmpty treats null as empty too. A null or empty mobile shows the "bind"
        // label, and any number shows "updatePhone".
        tvBindPhone.setText(TextUtils.isEmpty(user.getMobile()) ? R.string.bind : R.string.updatePhone);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user_t, container, false);
        view.findViewById(R.id.ll_modify_pwd).setOnClickListener(this);
        view.findViewById(R.id.ll_email).setOnClickListener(this);
        view.findViewById(R.id.ll_user_about).setOnClickListener(this);
        view.findViewById(R.id.ll_privacy).setOnClickListener(this);
        view.findViewById(R.id.ll_my_week).setOnClickListener(this);
        view.findViewById(R.id.ll_class).setOnClickListener(this);
        view.findViewById(R.id.llWorkSet).setOnClickListener(this);
        view.findViewById(R.id.tv_logout).setOnClickListener(this);

        // When getShowPhoneT() is false, the phone row is hidden and gets no listener, so the
        // ll_phone case in onClick is not reached.
        LinearLayout llPhone = view.findViewById(R.id.ll_phone);
        if(appLike.getShowPhoneT()) {
            llPhone.setOnClickListener(this);
        }else{
            llPhone.setVisibility(View.GONE);
        }
        view.findViewById(R.id.ll_school).setOnClickListener(this);
        version = view.findViewById(R.id.tv_version);
        phone = view.findViewById(R.id.tv_phone);
        tvBindPhone = view.findViewById(R.id.tvBindPhone);
        email = view.findViewById(R.id.tv_email);
        school = view.findViewById(R.id.tv_school);
        // Set once at view creation, unlike the user fields, which are refreshed on every resume.
        version.setText(Version.getVersion(getActivity()));

        // A non-empty remote login value disables password changes. The arrow is swapped for a
        // notice, and the listener set above is removed, so taps on that row do nothing.
        if (!TextUtils.isEmpty(appLike.getRemoteLogin())) {
            view.findViewById(R.id.pwd_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.pwd_no_modify).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_modify_pwd).setOnClickListener(null);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Shared Intent: each case adds its screen key and either a title or "no_title_bar". The
        // logout case never starts it.
        Intent i = new Intent(getActivity(), fragmentContainer.class);
        switch (v.getId()) {
            case R.id.ll_modify_pwd:
                i.putExtra("fragment_content", "modify_pwd");
                i.putExtra("title", getString(R.string.modify_pwd));
                i.putExtra("no_title_bar", true);
                startActivity(i);
                break;
            case R.id.ll_email:
                i.putExtra("fragment_content", "modify_email");
                i.putExtra("title", getString(R.string.user_complete));
                startActivity(i);
                break;
            case R.id.ll_user_about:
                i.putExtra("title", getString(R.string.about));
                i.putExtra("fragment_content", "about");
                startActivity(i);
                break;
            case R.id.ll_privacy:
                i.putExtra("title", getString(R.string.privacy));
                i.putExtra("fragment_content", "privacy");
                startActivity(i);
                break;
            case R.id.ll_phone:
                i.putExtra("fragment_content", "modify_phone");
                i.putExtra("no_title_bar", true);
                startActivity(i);
                break;
            case R.id.ll_my_week:
                i.putExtra("no_title_bar", true);
                i.putExtra("fragment_content", "my_week_paper");
                startActivity(i);
                break;
            case R.id.ll_class:
                i.putExtra("fragment_content", "my_class");
                i.putExtra("title", getString(R.string.nb_student_new));
                startActivity(i);
                break;
            case R.id.ll_school:
                i.putExtra("fragment_content", "modify_school");
                i.putExtra("title", getString(R.string.school_info));
                startActivity(i);
                break;
            case R.id.llWorkSet:
                i.putExtra("fragment_content", "work_set");
                i.putExtra("no_title_bar", true);
                startActivity(i);
                break;
            case R.id.tv_logout:
                showLogoutDialog();
                break;
            default:
                break;

        }
    }

    /**
     * 退出登录的弹窗
     */
    private void showLogoutDialog() {
        confirmDialog dialog;
        // The dialog is built from string resource ids, in this order: title, message, positive
        // button label, negative button label.
        dialog = new confirmDialog(getActivity(), R.string.exit_dialog_title, R.string.exit_dialog_content, R.string.ok, R.string.cancel);
        dialog.show();

        dialog.setOnClickListener(new confirmDialog.OnClickListener() {
            @Override
            public void onOk(confirmDialog dialog) {
                dialog.dismiss();
                //清理文件后解绑设备并注销
                DataCleanManager.cleanFiles2(mContext);
                unBindDevice();
            }

            @Override
            public void onCancel(confirmDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    private void unBindDevice() {
        // The unbind request runs on an io thread and its result is delivered on the main thread.
        // AutoDispose ties the subscription to this fragment's lifecycle, so the callbacks are
        // dropped if the fragment ends first.
        RetrofitHelper.getService().unBindDevice(new BasicReq()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(resp->{
                    // Local login state is cleared only after the server accepts the unbind: the
                    // stored password hash is emptied, the last org id is set to -1, and the rest
                    // of the login data is cleared. The error callback does nothing, so on failure
                    // the user stays on this screen, with files already cleaned.
                    appLike.setPwdMd5("");
                    appLike.setLastLoginOrgid(-1);
                    appLike.clearLoginData();
                    Intent intent = new Intent(getActivity(), Login.class);
                    startActivity(intent);
                    // Finishing the hosting activity keeps Back on the Login screen from returning
                    // to it.
                    getActivity().finish();
                }, e->{
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
