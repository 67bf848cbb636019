/*
 * Edits the user's e-mail address. The field is pre-filled from the stored user, and save checks
 * the format, then sends an update request with field id 1. After the server accepts it, the same
 * value is written to the local user and saved, so local data changes only after a successful
 * request. A failed request shows an error toast and leaves the local data as it was.
 */
package com.briretix.student.lib.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.briretix.student.lib.R;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.UpdateInfoReq;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.MyToast;
import com.briretix.util.InputCheck;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.apache.log4j.Logger;

public class modifyEmailFragment extends BaseFragment implements View.OnClickListener{
    Logger logger = Logger.getLogger(modifyEmailFragment.class);
    View view;
    EditText email;
    Context mContext;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is taken here because the toast callbacks use it later.
        view = inflater.inflate(R.layout.fragment_modify_email, container, false);
        mContext = getActivity();
        email = (EditText)view.findViewById(R.id.email);
        email.setText(appLike.getEmail());
        view.findViewById(R.id.save).setOnClickListener(this);
        return view;
    }

    @Override
    public String getName() {
        return "修改邮箱";
    }

    /**
     * Any field id other than 1 is ignored, so other fields are never written locally through this
     * method.
     */
    private void saveInfo(int field ,String value){
        // field 1 is the e-mail address
        if (field == 1) {
            appLike.getUser().setEmail(value);
            appLike.saveUserInfo();
        }
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.save) {
            // The check runs on the untrimmed text, while the value sent is trimmed. Text with
            // spaces around it is therefore accepted or rejected by InputCheck as typed.
            if (!InputCheck.isEmail(email.getText().toString())){
                MyToast.makeText(getActivity(),R.string.input_email_err,Toast.LENGTH_LONG).show();
            } else {
                updateInfo(email.getText().toString().trim(),1);
            }
        }
    }


    private void updateInfo(String value, final int field){
        // The work is done on the io scheduler and the result is handled on the main thread. The
        // subscription is disposed with the lifecycle, so no toast or local save runs after the
        // fragment is gone.
        RetrofitHelper.getService().updateInfo(new UpdateInfoReq(value,field)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(undateInfoResp -> {
                            ToastUtil.showShort(mContext,getString(R.string.update_succ));
                            saveInfo(field,value);
                        }, throwable -> {
                            // Every failure gets the same short update_err toast, whatever the
                            // cause.
                            ToastUtil.showShort(mContext,getString(R.string.update_err));
                        }
                );
    }
}
