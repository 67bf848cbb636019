/*
 * Hosts the live class page in a web view and keeps it informed of app state. onCreateView
 * inflates an empty layout once and calls init, which creates the wrapper only if none exists.
 * When the wrapper completes, the web view is attached, JavaScript is enabled, this fragment is
 * exposed under two names and the live page URL loads. Resume and pause report foreground and
 * background to the page, visibility sets or clears Main.myListener, and back presses go to the
 * page's nativeBack function.
 */
package com.briretix.student.lib.fragment.pad;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.StudyCenterActivity;
import com.briretix.student.lib.view.WebViewWrapper;

public class LiveClassFragmentS extends WebFragment implements Main.MyListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_empty, container, false);
            init();
        }
        return view;
    }

    @Override
    protected void init() {
        // The guard keeps an existing wrapper and page when init is called again.
        if (webView != null) {
            return;
        } else {
            String url = SingleUrlGetter.liveFragmentS();
            webView = new WebViewWrapper();
            webView.setListener(new WebViewWrapper.Listener() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    ((ViewGroup) view).addView(webView.getWebView(), -1, -1);
                    webView.setProperty();
                    webView.setWebContentsDebuggingEnabled(
                            (view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                    webView.setJavaScriptEnabled(true);
                    webView.addJavascriptInterface(LiveClassFragmentS.this, "upimeNative_");
                    webView.addJavascriptInterface(LiveClassFragmentS.this, "p403");
                    webView.loadUrl(url);
                }
            });
            webView.init(getActivity());
        }
    }

    @Override
    public void onResume() {
        // webView is created in init during the first onCreateView, which the fragment lifecycle
        // runs before onResume.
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
            webView.evaluateJavascript("window.nativeBack();", null);
        }
        // Returns true only when inmain is false; the page is told about the back press either
        // way.
        return !inmain;
    }

}
