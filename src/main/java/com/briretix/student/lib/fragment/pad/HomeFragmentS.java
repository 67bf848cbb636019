/*
 * Shows the home page in a web view and turns its script's link requests into app broadcasts.
 * onCreateView inflates an empty layout once and calls init, which builds the wrapper only if none
 * exists. When the wrapper completes, the web view is attached, JavaScript is enabled, this
 * fragment is exposed under two names and the home URL loads. jumpTolink maps a link type to a
 * broadcast action for other receivers in the app.
 */
package com.briretix.student.lib.fragment.pad;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.briretix.student.lib.R;
import com.briretix.student.lib.view.WebViewWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragmentS extends WebFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        // The guard makes repeated init calls keep the existing wrapper and page.
        if (webView != null) {
            return;
        } else {
            String url = SingleUrlGetter.homeFragmentS();
            webView = new WebViewWrapper();
            webView.setListener(new WebViewWrapper.Listener() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    ((ViewGroup) view).addView(webView.getWebView(), -1, -1);
                    webView.setProperty();
                    // The debug flag is read through view's context, so view must already be
                    // inflated when this callback runs.
                    webView.setWebContentsDebuggingEnabled((view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                    webView.setJavaScriptEnabled(true);
                    webView.addJavascriptInterface(HomeFragmentS.this, "upimeNative_");
                    webView.addJavascriptInterface(HomeFragmentS.this, "p403");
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

    @Override
    @JavascriptInterface
    public void jumpTolink(String params) {
        Log.e("xx", params);
        // Expects a JSON array whose first item is an object with a type; for example
        // [{"type":"newqa"}] broadcasts to_tutor. Unknown types send nothing. An empty array, a
        // non-object first item or bad JSON throws, and the exception is caught and ignored.
        try {
            JSONArray array = new JSONArray(params);
            JSONObject object = (JSONObject) array.get(0);
            String type = object.optString("type");
            if (type.equals("liveclass")) {
                mContext.sendBroadcast(new Intent(new Intent("to_liveclass")));
            } else if (type.equals("newqa")) {
                mContext.sendBroadcast(new Intent(new Intent("to_tutor")));
            } else if (type.equals("nhomework")) {
                mContext.sendBroadcast(new Intent(new Intent("to_homework")));
            } else if (type.equals("messagecontent")) {
                mContext.sendBroadcast(new Intent(new Intent("to_message")));
            }else if (type.equals("market")) {
                mContext.sendBroadcast(new Intent(new Intent("to_shopmarket")));
            }
        } catch (Exception e) {
            e.toString();
        }
    }

}
