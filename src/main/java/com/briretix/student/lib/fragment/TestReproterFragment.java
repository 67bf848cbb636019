/*
 * Shows a web page with a test report inside a WebViewWrapper and connects it to the native app.
 * onCreateView reads the record name, id, creation time and duration from the fragment arguments.
 * initWebView passes these, with a teacher or student role, to SingleUrlGetter to build the page
 * URL. The web view is attached and loaded only after its wrapper reports completion. While shown,
 * the fragment registers itself as fragmentContainer's back listener, so back presses go to the
 * page first, and it tells the page when the app enters foreground or background.
 */
package com.briretix.student.lib.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.fragment.pad.SingleUrlGetter;
import com.briretix.student.lib.view.WebViewWrapper;

public class TestReproterFragment extends BaseFragment implements fragmentContainer.BackListener {
    WebViewWrapper webView;
    Context mContext;
    String name;
    String recordId;
    Long createTime;
    int duration;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.test_reporter_paper, container, false);
        mContext = getActivity();
        // Arguments are read without a null check, so the caller must supply them; missing keys
        // give null for the strings and 0 for the numbers.
        Bundle match = getArguments();
        name = match.getString("recordName");
        recordId = match.getString("recordId");
        createTime = match.getLong("createTime");
        duration = match.getInt("duration");
        initWebView(view);
        return view;
    }

    public void initWebView(View view) {
        String role;
        if (appLike.isTeacher())
            role = "t";
        else
            role = "s";
        String url = SingleUrlGetter.testReporter(createTime, role, name, recordId, duration);
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                RelativeLayout layout = view.findViewById(R.id.reporter);
                layout.addView(webView.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // Remote debugging of the page is on only when the FLAG_DEBUGGABLE bit is set in
                // the app's info.
                webView.setWebContentsDebuggingEnabled(
                        (view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.setJavaScriptEnabled(true);
                webView.setProperty();
                webView.loadUrl(url);
                // Lets page script call tokenError and navigationBack through the name
                // upimeNative_.
                webView.addJavascriptInterface(TestReproterFragment.this, "upimeNative_");
            }

            @Override
            public void onPageFinished() {
                super.onPageFinished();
            }
        });
        webView.init(getActivity());
    }

    @JavascriptInterface
    public void tokenError(String ignored) {
        // Called from page script. It passes the token problem to the rest of the app as a
        // broadcast with this action; the argument is not used.
        mContext.sendBroadcast(new Intent("token error no tip"));
    }

    @JavascriptInterface
    public void navigationBack(String message) {
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        webView.destroy();
        super.onDestroyView();
    }

    boolean backHandled = false;

    @Override
    public boolean onBackPressed() {
        if (webView != null) {
            // Asks the page whether it used the back press. A "true" result keeps the screen open,
            // "false" finishes the activity, and any other result changes nothing.
            webView.evaluateJavascript("window.nativeBack();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (value.equals("true")) {
                        backHandled = true;
                        Log.e("xx", "true");
                    } else if (value.equals("false")) {
                        backHandled = false;
                        getActivity().finish();
                        Log.e("xx", "false");
                    }
                }
            }); //退出网页逻辑处理
        }
        return backHandled;
    }

    @Override
    public void onResume() {
        webView.evaluateJavascript("window.applicationEnterForeground();", null);
        // The fragment is registered here and cleared in onPause, so it handles back presses only
        // while resumed. onHiddenChanged below does the same when the fragment is hidden or shown.
        fragmentContainer.myListener = this;
        super.onResume();
    }

    @Override
    public void onPause() {
        fragmentContainer.myListener = null;
        super.onPause();
        webView.evaluateJavascript("window.applicationEnterBackground();", null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {//hidden为ture时，是不可见
            fragmentContainer.myListener = null;
        } else { //可见
            fragmentContainer.myListener = this;
        }
    }
}
