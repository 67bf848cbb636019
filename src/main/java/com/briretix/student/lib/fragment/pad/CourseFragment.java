/*
 * Hosts the course page in a web view and connects it to native app events. The first onCreateView
 * inflates an empty layout and calls init, which builds a WebViewWrapper whose completion callback
 * attaches the web view, enables JavaScript, exposes this fragment to the page under two names and
 * loads the course URL. A broadcast receiver turns app broadcasts into page script calls or
 * handler messages. It is registered whenever a view is created without one and unregistered in
 * onDestroyView. Resume and pause tell the page about foreground and background, and visibility
 * decides whether Main.myListener points here.
 */
package com.briretix.student.lib.fragment.pad;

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
import android.webkit.JavascriptInterface;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.StudyCenterActivity;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.WebViewWrapper;

import net.soulwolf.image.picturelib.PictureProcess;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseFragment extends WebFragment implements Main.MyListener {
    /**
     * Receiver for homework news, punch clock and picture share broadcasts; it is null whenever it
     * is not registered, and onCreateView uses that to decide whether to register it again.
     */
    BroadcastReceiver recv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        String url = SingleUrlGetter.courseFragment();
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                // Everything below runs only after the wrapper reports completion: the web view is
                // added at full size (-1 is MATCH_PARENT for width and height), then properties
                // are set and the URL is loaded last.
                super.onCompleted();
                ((ViewGroup) view).addView(webView.getWebView(), -1, -1);
                webView.setProperty();
                // Remote debugging of page contents is turned on only when the FLAG_DEBUGGABLE bit
                // is set in the application flags.
                webView.setWebContentsDebuggingEnabled(
                        (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.setJavaScriptEnabled(true);
                // The same object is exposed under two names, so the page can reach any
                // @JavascriptInterface method here, such as tokenError, through either one.
                webView.addJavascriptInterface(CourseFragment.this, "upimeNative_");
                webView.addJavascriptInterface(CourseFragment.this, "p403");
                webView.loadUrl(url);
            }
        });
        // The listener is set before init is called on the wrapper, so the completion callback is
        // already in place.
        webView.init(getActivity());
        // onActivityResult forwards to mPictureProcess and the receiver posts to handler, so both
        // must be created here before those paths run.
        mPictureProcess = new PictureProcess(this);
        mPictureProcess.setOrientation(0);
        handler = new WeakHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only on the first call; later calls return the cached view and
        // register the receiver again if it was released.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_empty, container, false);
            init();
            initReceiver();
        } else if (recv == null) {
            initReceiver();
        }
        return view;
    }

    @Override
    @JavascriptInterface
    public void tokenError(String params) {
        // Called from page script; the params are ignored and a fixed action is broadcast for
        // whichever receiver in the app handles token failures.
        getActivity().sendBroadcast(new Intent("token error no tip"));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the picture processor, whatever its request code.
        mPictureProcess.onProcessResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        // The page is told it is in the foreground, and Main.myListener points here so Main's
        // callbacks reach this fragment.
        webView.evaluateJavascript("window.applicationEnterForeground();", null);
        Main.myListener = this;
        super.onResume();
    }

    @Override
    public void onPause() {
        StudyCenterActivity.myListener = null;
        super.onPause();
        webView.evaluateJavascript("window.applicationEnterBackground();", null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding clears the listener and showing restores it, so Main's callbacks stop while the
        // fragment is hidden.
        Main.myListener = hidden ? null : this;
    }

    @Override
    public boolean onBackPressed() {
        if (webView != null) {
            webView.evaluateJavascript("window.nativeCourseBack();", null);
        }
        // The page always hears about the back press; the return value is true only when inmain is
        // false.
        return !inmain;
    }

    public void initReceiver() {
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Comparisons are written constant-first, so a null action matches no branch
                // instead of throwing.
                if ("action show news ZY".equals(action)) {
                    webView.evaluateJavascript("window.updateZY();", null);
                } else if ("punch_clock_upime".equals(action)) {
                    String up_param = intent.getStringExtra("punch_clock_data");
                    parseUpimeData(up_param);
                } else if ("punch_clock_request_success".equals(action)
                        || "punch_clock_request_fail".equals(action)) {
                    Message msg = new Message();
                    // Success and failure both reach the handler as what 4 with the raw request
                    // string as obj; the outcome is not told apart here.
                    msg.what = 4;
                    msg.obj = intent.getStringExtra("punch_clock_request");
                    handler.sendMessage(msg);
                } else if ("share_picture_success".equals(action)) {
                    Message msg = new Message();
                    msg.what = 11;
                    handler.sendMessage(msg);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action show news ZY");
        filter.addAction("punch_clock_upime");
        filter.addAction("punch_clock_request_success");
        filter.addAction("punch_clock_request_fail");
        filter.addAction("share_picture_success");

        // Only senders that hold the named permission are delivered; with a null scheduler
        // onReceive runs on the main thread.
        mContext.registerReceiver(recv, filter, "com.briretix.P_tt", null);
    }

    @Override
    public void onDestroyView() {
        if (recv != null) {
            // Clearing recv lets onCreateView register a fresh receiver when the cached view is
            // returned again.
            mContext.unregisterReceiver(recv);
            recv = null;
        }
        super.onDestroyView();
    }

    /**
     * Expects JSON like {"code":0,"obj":{...}}. A missing code reads as -1, and any nonzero code
     * shows a network error toast. Code 0 with an obj re-serialises it and posts it as what 10,
     * while code 0 without an obj is dropped silently. Malformed JSON is only logged.
     */
    public void parseUpimeData(String up_param) {
        try {
            JSONObject resultObject = new JSONObject(up_param);
            int code = resultObject.optInt("code", -1);
            if (code == 0) {
                JSONObject obj = resultObject.optJSONObject("obj");
                if (obj != null) {
                    Message msg = new Message();
                    msg.what = 10;
                    msg.obj = obj.toString();
                    handler.sendMessage(msg);
                }
            } else {
                ToastUtil.showNetErrorShort(mContext);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
