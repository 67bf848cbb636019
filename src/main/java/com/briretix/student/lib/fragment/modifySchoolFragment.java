/*
 * Edits the user's school name. The field is prefilled from appLike.getSchool(). Save sends the
 * trimmed text with opt 2 through updateInfo, and only on success stores it in the cached user and
 * persists it. Empty input shows a toast and sends nothing.
 */
package com.briretix.student.lib.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.briretix.student.lib.R;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.UpdateInfoReq;
import com.briretix.student.lib.api.response.UndateInfoResp;
import com.briretix.student.lib.util.ToastUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class modifySchoolFragment extends BaseFragment implements View.OnClickListener {
    View view;
    EditText school;
    Context mContext;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_modify_school, container, false);

        mContext = getActivity();
        school = view.findViewById(R.id.tv_school);
        school.setText(appLike.getSchool());
        view.findViewById(R.id.save).setOnClickListener(this);
        return view;
    }

    /**
     * Only opt 2 is handled: the school is written into the cached user, which is then saved.
     */
    public void saveInfo(int opt, String value) {
        if (opt == 2) {
            appLike.getUser().setSchool(value);
            appLike.saveUserInfo();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                String value = school.getText().toString().trim();
                // The text is trimmed before the length test, so input of only spaces also counts
                // as empty.
                if (value.length() == 0) {
                    ToastUtil.showShort(mContext, getString(R.string.input_school_null));
                } else {
                    updateInfo(value, 2);
                }
                break;
        }
    }

    /**
     * Each result is reported only by a toast; the subscription is bound to the fragment lifecycle
     * through AutoDispose, and saveInfo runs only on success.
     */
    private void updateInfo(String filed, int opt) {
        RetrofitHelper.getService().updateInfo(new UpdateInfoReq(filed, opt))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe((UndateInfoResp response) -> {
                    ToastUtil.showShort(mContext, getString(R.string.update_succ));
                    saveInfo(opt, filed);
                }, (Throwable e) ->
                        ToastUtil.showShort(mContext, getString(R.string.update_err)));
    }

    @Override
    public String getName() {
        // Returns a fixed label for this screen.
        return "修改学校";
    }
}
