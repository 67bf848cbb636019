/*
 * Hosts the message page in a web view. onCreateView inflates an empty layout once and calls init,
 * which builds the wrapper only when none exists. Once the wrapper completes, the web view is
 * attached at full size, JavaScript is enabled, this fragment is exposed to the page under two
 * names and the message URL loads. A token error reported by the page is rebroadcast to the app.
 */
package com.briretix.student.lib.fragment.pad;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.briretix.student.lib.R;
import com.briretix.student.lib.view.WebViewWrapper;

public class MessageFragment extends WebFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        // The guard keeps an existing wrapper when init is called again.
        if (webView != null) {
            return;
        } else {
            String url = SingleUrlGetter.messageFragment();
            webView = new WebViewWrapper();
            webView.setListener(new WebViewWrapper.Listener() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    ((ViewGroup) view).addView(webView.getWebView(), -1, -1);
                    webView.setProperty();
                    // Debugging of page contents is on only for debuggable builds.
                    webView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                    webView.setJavaScriptEnabled(true);
                    webView.addJavascriptInterface(MessageFragment.this, "upimeNative_");
                    webView.addJavascriptInterface(MessageFragment.this, "p403");
                    webView.loadUrl(url);
                }
            });
            webView.init(getActivity());
        }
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
    @JavascriptInterface
    public void tokenError(String params) {
        getActivity().sendBroadcast(new Intent("token error no tip"));
    }

}
