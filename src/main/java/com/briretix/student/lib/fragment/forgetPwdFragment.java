/*
 * Sends the reset-password mail to the account's email and closes the screen when the server
 * accepts it. onCreateView reads the arguments and shows the address; the send button disables
 * itself and calls resetPwdByEmail, and the receiver turns it back on when either the result or
 * the failure broadcast arrives. A result whose code is 0 shows the sent message and finishes the
 * activity; anything else shows a send error.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码 for an account with an email but no phone: sends the reset-password mail to the
 * account's email. Arguments: "username", "user_email", "user_type".
 */
public class forgetPwdFragment extends BaseFragment implements View.OnClickListener {
    String username;
    String email;
    int userType;
    View sendBt;
    BroadcastReceiver recv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_pwd, container, false);
        Bundle bundle = getArguments();
        username = bundle.getString("username");
        email = bundle.getString("user_email");
        // -1 when the argument is missing; it is passed on to the service as given.
        userType = bundle.getInt("user_type", -1);
        ((TextView) view.findViewById(R.id.tv_email)).setText(email);
        sendBt = view.findViewById(R.id.bt_send);
        sendBt.setOnClickListener(this);
        initReceiver();
        return view;
    }

    private void initReceiver() {
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Re-enabled on every answer, success or failure, since onClick disabled it to
                // stop duplicate sends.
                sendBt.setEnabled(true);
                if (DataService.ACTION_RESET_PWD_BY_EMAIL.equals(intent.getAction())) {
                    dealResetResult(intent.getStringExtra("resetResult"));
                } else {
                    // The only other action in the filter is the failure broadcast.
                    ToastUtil.showNetErrorShort(mContext);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(DataService.ACTION_RESET_PWD_BY_EMAIL);
        filter.addAction(DataService.ACTION_RESET_PWD_BY_EMAIL_FAIL);
        mContext.registerReceiver(recv, filter, "com.briretix.P_tt", null);
    }

    private void dealResetResult(String result) {
        try {
            // Code 0 means sent; a missing code defaults to -1 and counts as failure.
            if (new JSONObject(result).optInt("code", -1) == 0) {
                ToastUtil.showShort(mContext, R.string.reset_pwd_email_sent);
                getActivity().finish();
            } else {
                ToastUtil.showShort(mContext, R.string.send_error);
            }
        } catch (JSONException e) {
            // Unparsable results show the same message as a refused request.
            logger.error(e);
            ToastUtil.showShort(mContext, R.string.send_error);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_send) {
            sendBt.setEnabled(false);
            DataService.getService().resetPwdByEmail(username, userType, email);
        }
    }

    @Override
    public void onDestroyView() {
        if (recv != null) {
            mContext.unregisterReceiver(recv);
        }
        super.onDestroyView();
    }

    @Override
    public String getName() {
        return "找回密码";
    }
}
