/*
 * Hosts the course web page and passes events between it and native code. Broadcasts from other
 * screens become PUNCH_CLOCK, FINISH_EDITOR or SHARE_SUCCESS messages on the WeakHandler inherited
 * from SinglePageFragment. While resumed and visible, the fragment fills the static listener slots
 * of StudyCenterActivity and Main, and it tells the page when it goes to the foreground or
 * background. onCreateView sets mContext and the handler before building the receiver and the
 * WebView, which both depend on them.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.StudyCenterActivity;
import com.briretix.student.lib.fragment.pad.SingleUrlGetter;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.WebViewWrapper;

import net.soulwolf.image.picturelib.PictureProcess;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的课程 (phone): the "mycourse" web page, with the check-in (punch clock) and recording results of
 * the page passed back through the handler.
 */
public class LessFragmentNew extends SinglePageFragment implements StudyCenterActivity.MyListener, Main.MyListener {
    ViewGroup view;
    BroadcastReceiver recv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (ViewGroup) inflater.inflate(R.layout.fragment_empty, container, false);
        // mContext must be set first, because initReceiver registers with it and the WebView
        // callback reads its application info.
        mContext = getActivity();
        mPictureProcess = new PictureProcess(this);
        mPictureProcess.setOrientation(1);
        handler = new WeakHandler(this);
        getKeyBoardHeight();
        initReceiver();
        initWebView();
        requestPermissions();
        return view;
    }

    public void initWebView() {
        // The page URL is built for the signed-in user's role: "t" for a teacher, "s" otherwise.
        final String url = SingleUrlGetter.lessFragmentNew(appLike.isTeacher() ? "t" : "s");
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                view.addView(webView.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.setJavaScriptEnabled(true);
                webView.setProperty();
                webView.loadUrl(url);
                webView.addJavascriptInterface(LessFragmentNew.this, "upimeNative_");
                // The same object is exposed under two bridge names, so the page can reach its
                // methods through either one.
                webView.addJavascriptInterface(LessFragmentNew.this, "p403");
            }
        });
        webView.init(getActivity());
    }

    public void initReceiver() {
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Both upime broadcasts carry a server reply as a JSON string, each in its own
                // extra, and both go through parseUpimeData.
                if ("punch_clock_upime".equals(action)) {
                    parseUpimeData(intent.getStringExtra("punch_clock_data"));
                } else if ("assign_newzy_upime".equals(action)) {
                    parseUpimeData(intent.getStringExtra("zyUpime"));
                } else if ("punch_clock_request_success".equals(action) || "punch_clock_request_fail".equals(action)) {
                    Message msg = new Message();
                    msg.what = FINISH_EDITOR;
                    msg.obj = intent.getStringExtra("punch_clock_request");
                    handler.sendMessage(msg);
                } else if (SHARE_PICTURE_SUCCESS.equals(action)) {
                    handler.sendEmptyMessage(SHARE_SUCCESS);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("punch_clock_upime");
        filter.addAction("assign_newzy_upime");
        filter.addAction("punch_clock_request_success");
        filter.addAction("punch_clock_request_fail");
        filter.addAction(SHARE_PICTURE_SUCCESS);
        // Only senders that hold the com.briretix.P_tt permission can deliver these broadcasts.
        mContext.registerReceiver(recv, filter, "com.briretix.P_tt", null);
    }

    /**
     * Code 0 hands obj to the page as the recorded upime; anything else is a network error.
     */
    public void parseUpimeData(String data) {
        try {
            // Malformed text throws JSONException, which is only logged, so no toast appears in
            // that case.
            JSONObject jsonObject = new JSONObject(data);
            // A missing code reads as -1 and counts as failure. For example, {"obj":{}} shows the
            // network error toast.
            if (jsonObject.optInt("code", -1) == 0) {
                // A reply with code 0 but no obj object sends nothing to the handler.
                if (jsonObject.optJSONObject("obj") != null) {
                    Message msg = new Message();
                    msg.what = PUNCH_CLOCK;
                    msg.obj = jsonObject.optJSONObject("obj").toString();
                    handler.sendMessage(msg);
                }
            } else {
                ToastUtil.showNetErrorShort(mContext);
            }
        } catch (JSONException e) {
            logger.error(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also passed to mPictureProcess, which onCreateView created with
        // this fragment.
        mPictureProcess.onProcessResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        webView.evaluateJavascript("window.applicationEnterForeground();", null);
        // Filling the static slots on resume and clearing them on pause keeps them pointing at
        // this fragment only while it is in front.
        StudyCenterActivity.myListener = this;
        Main.myListener = this;
        super.onResume();
    }

    @Override
    public void onPause() {
        StudyCenterActivity.myListener = null;
        Main.myListener = null;
        super.onPause();
        webView.evaluateJavascript("window.applicationEnterBackground();", null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing or hiding a fragment does not run onResume or onPause, so the slots are updated
        // here as well.
        StudyCenterActivity.myListener = hidden ? null : this;
        Main.myListener = hidden ? null : this;
    }

    @Override
    public boolean onBackPressed() {
        if (webView != null) {
            // The page is told about the back press. The return value depends only on the
            // inherited inmain flag.
            webView.evaluateJavascript("window.nativeCourseBack();", null);
        }
        return !inmain;
    }

    @Override
    public void onDestroyView() {
        if (recv != null) {
            // This unregister matches the registration in onCreateView, so a recreated view
            // registers a fresh receiver and does not leave the old one registered.
            mContext.unregisterReceiver(recv);
        }
        webView.destroy();
        super.onDestroyView();
    }
}
