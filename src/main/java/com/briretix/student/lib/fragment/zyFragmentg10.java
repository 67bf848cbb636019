/*
 * Loads a test page in a web view once two independent events have both happened: the
 * WebViewWrapper finishes its setup, and a broadcast delivers the test address. onCreate registers
 * a receiver and asks DataService for the address, and onCreateView starts initialising the
 * wrapper. Whichever event arrives second performs the load, using the shared ready flag and
 * testAddr field, so their order does not matter. A failure broadcast only shows a network-error
 * toast.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretix.student.lib.R;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.service.TestAddr;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.WebViewWrapper;

import org.apache.log4j.Logger;

public class zyFragmentg10 extends BaseFragment {

    Context context;

    LinearLayout view;

    WebViewWrapper webViewWrapper;

    Logger logger = Logger.getLogger(zyFragmentg10.class);

    TestAddr testAddr;

    BroadcastReceiver recv;

    /**
     * Becomes true once the wrapper's web view has been added and configured. Until then, an
     * arriving address is only stored.
     */
    boolean ready = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if ("get test addr".equals(action)){
                    // If the address arrives before the view is ready, it is kept in testAddr and
                    // loaded later by onCompleted.
                    testAddr = (TestAddr)intent.getSerializableExtra("data");
                    if (ready) {
                        webViewWrapper.loadUrl(testAddr.getObj());
                    }
                }
                else if ("get test addr fail".equals(action)){
                    ToastUtil.showShort(mContext, R.string.dialog_content_network_err);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("get test addr");
        filter.addAction("get test addr fail");
        // Only senders holding the "com.briretix.P_tt" permission can deliver these broadcasts.
        getActivity().registerReceiver(recv, filter, "com.briretix.P_tt", null);

        // Requested only after the receiver is registered, so the reply broadcast cannot arrive
        // before anything is listening.
        DataService.getService().getTestAddr(appLike.getToken(), appLike.getExternalUserId());
    }

    @Override
    public void onDestroyView() {
        if (recv != null)
            getActivity().unregisterReceiver(recv);

        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = (LinearLayout) inflater.inflate(R.layout.fragment_zy, container, false);

        webViewWrapper = new WebViewWrapper();
        webViewWrapper.setListener(new WebViewWrapper.Listener() {

            @Override
            public void onPageFinished() {
                super.onPageFinished();
            }

            @Override
            public void onPageStart() {
                super.onPageStart();
            }

            @Override
            public void onCompleted() {
                ready = true;
                // The web view joins the layout only after init completes, so this area stays
                // empty until then.
                view.addView(webViewWrapper.getWebView(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Remote debugging of page contents is enabled only when the app's flags include
                // FLAG_DEBUGGABLE.
                webViewWrapper.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webViewWrapper.setJavaScriptEnabled(true);

                // Covers the case where the address broadcast arrived before init completed.
                if (testAddr != null)
                    webViewWrapper.loadUrl(testAddr.getObj());
            }
        });
        webViewWrapper.init(getActivity());

        return view;
    }

    @Override
    public String getName() {
        return "作业";
    }
}
