/*
 * Shows an about screen with the app version, an OEM-specific title line, and a button that
 * uploads logs. A receiver registered with the "com.briretix.P_tt" permission turns the upload's
 * success or failure broadcast into a toast until onDestroyView unregisters it.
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briretix.student.lib.R;
import com.briretix.student.lib.service.DataService;
import com.briretix.util.BriretixProp;

import org.apache.log4j.Logger;

/**
 * 关于界面
 */
public class aboutFragment extends BaseFragment {
    Logger logger = Logger.getLogger(aboutFragment.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        TextView t1 = (TextView) view.findViewById(R.id.t1);
        // Only the OEM value "yangguan" replaces t1's text. Every other value keeps the text from
        // the layout.
        if (BriretixProp.getOem().equals("yangguan"))
            t1.setText(mContext.getString(R.string.yangguan_study_easy));
        tv_version = (TextView) view.findViewById(R.id.t2);
        // The version line is the localized label, then a space, then the app version string.
        tv_version.setText(mContext.getResources().getString(R.string.version_code) + " " + BriretixProp.getApp_ver());
        btn_uploadLog = (Button) view.findViewById(R.id.upload_log);
        btn_uploadLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result is not returned here. It arrives as one of the two broadcasts handled
                // in initBroadCast.
                DataService.getService().uploadLog(getActivity(), appLike.getToken(), true);
            }
        });
        initBroadCast();
        return view;
    }

    private TextView tv_version;
    private Button btn_uploadLog;

    BroadcastReceiver receiver;

    public void initBroadCast() {
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("upload log succ".equals(action)) {
                    toast(mContext.getResources().getString(R.string.upload_log_success));
                } else if ("upload log error".equals(action)) {
                    toast(mContext.getResources().getString(R.string.upload_log_fail));
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("upload log succ");
        filter.addAction("upload log error");
        // Senders must hold the permission for these broadcasts to be delivered. The receiver must
        // be registered before an upload finishes, or its result broadcast is missed.
        mContext.registerReceiver(receiver, filter, "com.briretix.P_tt", null);
    }

    @Override
    public void onDestroyView() {
        if (receiver != null)
            mContext.unregisterReceiver(receiver);
        super.onDestroyView();
    }

    private void toast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getName() {
        return "关于";
    }


}
