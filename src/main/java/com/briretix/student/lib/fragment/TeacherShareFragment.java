/*
 * Hosts the web page from SingleUrlGetter.teacherShare() in a WebViewWrapper and links it to the
 * surrounding fragmentContainer activity. The web view is added to the layout and loaded only
 * after the wrapper reports onCompleted. The page can call back through the upimeNative_ interface
 * to close the screen or report a token error. While the fragment is resumed and shown, it is
 * fragmentContainer's back listener, and each back press is first offered to the page's
 * window.nativeBack().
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

public class TeacherShareFragment extends BaseFragment implements fragmentContainer.BackListener {
    Context mContext;

    WebViewWrapper webView;
    boolean canExit = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.test_reporter_paper, container, false);

        mContext = getActivity();

        initWebView(view);

        return view;
    }

    public void initWebView(final View view) {
        final String url = SingleUrlGetter.teacherShare();
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                super.onCompleted();

                RelativeLayout rl = view.findViewById(R.id.reporter);
                // -1 for both sizes is MATCH_PARENT, so the web view fills the reporter layout.
                rl.addView(webView.getWebView(), -1, -1);
                // Remote debugging of the page is turned on only when the app is built debuggable.
                webView.setWebContentsDebuggingEnabled(isDebuggable());
                webView.setJavaScriptEnabled(true);
                webView.setProperty();
                webView.loadUrl(url);
                webView.addJavascriptInterface(TeacherShareFragment.this, "upimeNative_");
            }

            @Override
            public void onPageFinished() {
                super.onPageFinished();
            }
        });
        webView.init(getActivity());
    }

    private boolean isDebuggable() {
        // Tests the FLAG_DEBUGGABLE bit of the application flags; a null context counts as not
        // debuggable.
        return mContext != null
                && (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @JavascriptInterface
    public void navigationBack(String unused) {
        getActivity().finish();
    }

    @JavascriptInterface
    public void tokenError(String errorMessage) {
        // The page's error text is ignored; only a broadcast with this fixed action is sent.
        mContext.sendBroadcast(new Intent("token error no tip"));
    }

    @Override
    public void onDestroyView() {
        webView.destroy();
        super.onDestroyView();
    }

    //fragment回退键事件
    @Override
    public boolean onBackPressed() {
        if (webView != null) {
            // The page's answer arrives in the callback. A true answer sets canExit, which the
            // return below reports; false clears it and finishes the activity; any other answer
            // leaves canExit unchanged.
            webView.evaluateJavascript("window.nativeBack();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (value.equals("true")) {
                        canExit = true;
                        Log.e("xx", "true");
                    } else if (value.equals("false")) {
                        canExit = false;
                        getActivity().finish();
                        Log.e("xx", "false");

                    }
                }
            });
        }
        return canExit;
    }

    @Override
    public void onResume() {
        webView.evaluateJavascript("window.applicationEnterForeground();", null);
        // The static listener is set on resume and cleared on pause and while hidden, so back
        // presses go to this fragment only while it is shown.
        fragmentContainer.myListener=this;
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
        fragmentContainer.myListener = hidden ? null : this;
    }
}
