/*
 * Lets a student type an 8-character class code, check it against the server, and then ask to join
 * that class. Each change to the text either starts a code lookup or resets the screen. The lookup
 * result goes through validCode or invalidCode, which set the message text and colour and turn the
 * ok button on or off. Pressing ok hands the join to DataService. The join result comes back as a
 * broadcast, which the receiver created in onCreate handles: it either finishes the activity or
 * reuses invalidCode. The invalid and view fields are shared by the receiver and the Rx callbacks,
 * so both paths need the view to exist.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.briretix.student.lib.R;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.GroupCodeReq;
import com.briretix.student.lib.api.response.ErrorResp;
import com.briretix.student.lib.api.response.GroupCodeResp;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.service.HttpResp;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.apache.log4j.Logger;

public class joinGroupFragment extends BaseFragment implements View.OnClickListener{
    Logger logger = Logger.getLogger(joinGroupFragment.class);
    View view;
    Context context;
    TextView invalid;
    EditText groupCode;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only three actions lead to a branch here: the join result and the two failure
                // actions.
                String action = intent.getAction();
                if ("join group".equals(action)) {
                    // The "data" extra is cast to HttpResp without a null check. A result code of
                    // 0 means the join succeeded and closes the screen; any other code goes to the
                    // same mapping that the lookup errors use.
                    HttpResp resp = (HttpResp)intent.getSerializableExtra("data");
                    if (resp.getCode() == 0) {
                        getActivity().finish();
                    } else {
                        int code = resp.getCode();
                        invalidCode(code);
                    }
                } else if("get group by code fail".equals(action) || "join group fail".equals(action)){
                    // This branch shows the generic invalid message and disables ok. Unlike
                    // invalidCode, it does not change the text colour or make the message visible.
                    invalid.setText(R.string.my_class_join_key_invalid);
                    view.findViewById(R.id.ok).setOnClickListener(null);
                    view.findViewById(R.id.ok).setBackgroundResource(R.drawable.bt_bg_user_info_d);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("get group by code");
        filter.addAction("join group");
        filter.addAction("get group by code fail");
        filter.addAction("join group fail");
        // Only broadcasters that hold the "com.briretix.P_tt" permission can deliver to this
        // receiver. The receiver is registered in onCreate but removed in onDestroyView, so it is
        // not registered again when the view alone is recreated.
        getActivity().registerReceiver(recv,filter,"com.briretix.P_tt",null);
    }
    /**
     * A successful lookup shows green text built from the trimmed teacher and class names, with an
     * empty string for any missing name. It then enables ok by giving it the active background and
     * this fragment as its click listener.
     */
    private void validCode(GroupCodeResp groupCodeResp){
        invalid.setTextColor(Color.rgb(0,124,103));

        String groupName;
        String teacherName;
        if (!TextUtils.isEmpty(groupCodeResp.getGroupName())) {
            groupName = groupCodeResp.getGroupName().trim();
        } else {
            groupName = "";
        }
        if (!TextUtils.isEmpty(groupCodeResp.getTeacherName())) {
            teacherName = groupCodeResp.getTeacherName().trim();
        } else {
            teacherName = "";
        }
        invalid.setText(getString(R.string.group_code_succ, teacherName, groupName));
        invalid.setVisibility(View.VISIBLE);
        view.findViewById(R.id.ok).setBackgroundResource(R.drawable.bt_bg_user_info);
        view.findViewById(R.id.ok).setOnClickListener(this);
    }
    /**
     * Any error code shows red text and disables ok. For example, 2105 shows other_school_code,
     * 2103 shows class_not_support, and the -1 from a non-ErrorResp failure falls to the default
     * invalid-key message.
     */
    private void invalidCode(int code){
        invalid.setTextColor(Color.rgb(245,51,51));
        invalid.setVisibility(View.VISIBLE);
        switch (code){
            case 2105:
                invalid.setText(R.string.other_school_code);
                break;
            case 2103:// class not support
                invalid.setText(R.string.class_not_support);
                break;
            default:
                invalid.setText(R.string.my_class_join_key_invalid);
        }
        // Clearing the listener is what actually blocks the join; the disabled background only
        // changes how the button looks.
        view.findViewById(R.id.ok).setOnClickListener(null);
        view.findViewById(R.id.ok).setBackgroundResource(R.drawable.bt_bg_user_info_d);
    }

    /**
     * The receiver is created and registered in onCreate, so it is non-null whenever onDestroyView
     * runs after a normal create.
     */
    BroadcastReceiver recv;
    @Override
    public void onDestroyView() {
        if(recv!=null)
            getActivity().unregisterReceiver(recv);
        super.onDestroyView();
    }

    @Override
    public String getName() {
        return "加入班级";
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_join_group, container, false);
        view.findViewById(R.id.back).setOnClickListener(this);
        invalid = (TextView)view.findViewById(R.id.invalid);
        groupCode = (EditText)view.findViewById(R.id.group_code);
        // Input is filtered in order: AllCaps upper-cases letters, LengthFilter caps the text at 8
        // characters, and the DigitsKeyListener drops any character that is not an ASCII letter or
        // digit. For example, typing "ab-12" leaves "AB12".
        groupCode.setFilters(new InputFilter[]{new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(8),
                DigitsKeyListener.getInstance("1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM")});
        groupCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Because of the length cap, the ">= 8" test only passes at exactly 8 characters.
                // Every edit that leaves 8 characters sends a new lookup, and any shorter text
                // hides the message and disables ok.
                String code = groupCode.getText().toString().trim();
                if(code.length()>=8){
                    loadGroupCodeInfo(code);
                }else{
                    invalid.setVisibility(View.GONE);
                    view.findViewById(R.id.ok).setBackgroundResource(R.drawable.bt_bg_user_info_d);
                    view.findViewById(R.id.ok).setOnClickListener(null);
                }
            }
        });
        return view;
    }

    private void loadGroupCodeInfo(String groupCode){
        // Empty input is ignored. The caller only passes 8-character strings, so this check guards
        // direct calls.
        if(TextUtils.isEmpty(groupCode)){
            return;
        }
        RetrofitHelper.getService().acquireGroupCode(new GroupCodeReq(groupCode)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new Observer<GroupCodeResp>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull GroupCodeResp groupCodeResp) {
                        validCode(groupCodeResp);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Only ErrorResp carries a server code. Network and other failures use -1,
                        // which invalidCode treats as a generic invalid key.
                        int code = -1;
                        if(e instanceof ErrorResp){
                            code = ((ErrorResp) e).getCode();
                        }
                        invalidCode(code);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            getActivity().finish();
        } else if (id == R.id.ok) {
            // The raw field text is cleaned again by handleString before it is sent with the
            // session token. The outcome arrives later through the "join group" broadcasts, not as
            // a return value.
            String input = handleString(groupCode.getText().toString());
            DataService.getService().joinGroup(appLike.getToken(),input);
        }
    }
    /**
     * Returns "" for "", " ", "null" or "NULL". Otherwise it keeps only the characters A to Z and
     * 0 to 9, the characters a checked code can hold.
     */
    private String handleString(String s) {
        StringBuilder builder = new StringBuilder();
        if (s.equals("") || s.equals(" ") || s.equals("null") || s.equals("NULL")) {
            return "";
        }
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ((chars[i] >= 'A' && chars[i] <= 'Z') || (chars[i] >= '0' && chars[i] <= '9')) {
                builder.append(chars[i]);
            }
        }
        return builder.toString();
    }
}
