/*
 * Shows a web page in a WebView built by WebViewWrapper and lets the page close the hosting
 * activity through a JavaScript bridge. The WebView is added to the empty layout and set up only
 * after the wrapper reports onCompleted, so the returned view stays empty until then. The wrapper
 * is destroyed together with the view.
 */
package com.briretix.student.lib.fragment;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.pad.SingleUrlGetter;
import com.briretix.student.lib.view.WebViewWrapper;

/**
 * 忘记密码: the "resetpassword" web page, opened from the login screen without a title bar. The
 * page closes the screen through navigationBack.
 */
public class ForgetPasswordFragment extends BaseFragment {

    WebViewWrapper webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_empty, container, false);
        final String url = SingleUrlGetter.forgetPassword();
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                view.addView(webView.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Remote debugging of the page follows the app's debuggable flag, so it is on only
                // in debuggable builds.
                webView.setWebContentsDebuggingEnabled((view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.setJavaScriptEnabled(true);
                webView.setProperty();
                webView.loadUrl(url);
                // The page calls into this fragment under the bridge name "upimeNative_", so
                // renaming it breaks the page's calls.
                webView.addJavascriptInterface(ForgetPasswordFragment.this, "upimeNative_");
            }
        });
        webView.init(getActivity());
        return view;
    }

    @JavascriptInterface
    public void navigationBack(String result) {
        // The string the page passes is not read: any call ends the screen.
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        webView.destroy();
        super.onDestroyView();
    }

    @Override
    public String getName() {
        return "忘记密码";
    }
}
