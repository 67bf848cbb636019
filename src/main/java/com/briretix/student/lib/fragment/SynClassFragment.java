/*
 * Shows a fixed external course page in a WebView wrapper and exposes this fragment to the page
 * under the same two interface names as the shop page. The root view is inflated once and cached,
 * so init builds the web view only on the first onCreateView call for this instance. Lifecycle
 * callbacks notify the page of foreground and background changes and hold Main.myListener only
 * while the fragment is resumed and visible.
 */
package com.briretix.student.lib.fragment;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.fragment.pad.WebFragment;
import com.briretix.student.lib.view.WebViewWrapper;

public class SynClassFragment extends WebFragment implements Main.MyListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void init() {
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                // The cached empty layout is the container; the WebView fills it once the wrapper
                // reports it is ready.
                ViewGroup v = (ViewGroup)view;
                v.addView(webView.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setProperty();
                webView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.setJavaScriptEnabled(true);
                webView.addJavascriptInterface(SynClassFragment.this, "upimeNative_");
                webView.addJavascriptInterface(SynClassFragment.this, "p403");
                webView.loadUrl(" https://tongbu.eduyun.cn");
            }
        });
        webView.init(getActivity());
        Log.e("zzzzzz","学生同步课堂页面");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the same view and WebView instead of inflating again.
        if (view == null) {

            view = inflater.inflate(R.layout.fragment_empty, container, false);
            init();

        }
        return view;
    }

    @Override
    @JavascriptInterface
    public void tokenError(String str) {
        // Turns the page's token error into a "token error no tip" broadcast; str is not used.
        getActivity().sendBroadcast(new Intent("token error no tip"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results reach the inherited picture processor after the superclass handles them.
        mPictureProcess.onProcessResult(requestCode, resultCode, intent);
    }

    @Override
    public void onResume() {
        webView.evaluateJavascript("window.applicationEnterForeground();", null);
        // Set while resumed and cleared on pause or hide, as in the shop fragment.
        Main.myListener = this;
        super.onResume();
    }

    @Override
    public void onPause() {
        Main.myListener = null;
        super.onPause();
        webView.evaluateJavascript("window.applicationEnterBackground();", null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Main.myListener = hidden ? null : this;
    }

    @Override
    public boolean onBackPressed() {
        if (webView != null) {
            // The page handles back itself; no result is checked and there is no fallback to
            // WebView history.
            webView.evaluateJavascript("window.nativeCourseBack();", null);
        }

        return !inmain;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
