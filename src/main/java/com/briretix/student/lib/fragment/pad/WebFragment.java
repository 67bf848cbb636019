/*
 * Shows a web page in the pad and lets the page call back into the app. The root view and the
 * WebViewWrapper are built once and kept, so a recreated view shows the same page; the web view is
 * added, configured and loaded only when the wrapper reports completion. After each page load the
 * document title goes to a host activity implementing WebInteract. The share receiver is
 * registered on every onCreateView and removed in onDestroyView, and the JavaScript methods either
 * broadcast a tab jump or log out on the UI thread.
 */
package com.briretix.student.lib.fragment.pad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.NavigationPadT;
import com.briretix.student.lib.fragment.SinglePageFragment;
import com.briretix.student.lib.view.WebViewWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web page of the pad: loads the "url" argument (FragmentFactory.EXTRA_URL) into a WebViewWrapper
 * added to the cached root view, and exposes itself to the page as "upimeNative_" and "p403".
 * Subclasses override init() to load their own page.
 */
public class WebFragment extends SinglePageFragment {

    /**
     * Implemented by a host activity that shows the page title.
     */
    public interface WebInteract {
        void showTitle(String title);
    }

    /**
     * Kept after onDestroyView, so a returning fragment reuses the same view and web page instead
     * of reloading.
     */
    public View view;
    private BroadcastReceiver webReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_empty, container, false);
            init();
        }
        // Runs on every onCreateView, even with a cached view, because onDestroyView unregisters
        // the receiver each time.
        initBroadCast();
        return view;
    }

    protected void init() {
        if (webView != null) {
            return;
        }
        // With no arguments or no url the web view is still set up but nothing is loaded.
        final String url = getArguments() == null ? null : getArguments().getString(FragmentFactory.EXTRA_URL);
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                ((ViewGroup) view).addView(webView.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setProperty();
                // Remote debugging follows the app's own FLAG_DEBUGGABLE bit, on for debuggable
                // builds only.
                webView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.setJavaScriptEnabled(true);
                webView.addJavascriptInterface(WebFragment.this, "upimeNative_");
                webView.addJavascriptInterface(WebFragment.this, "p403");
                if (!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                }
            }

            @Override
            public void onPageFinished() {
                super.onPageFinished();
                // The title is read only when the host can show it, saving the script call
                // otherwise.
                if (getActivity() instanceof WebInteract) {
                    webView.evaluateJavascript("document.title", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            showTitle(value);
                        }
                    });
                }
            }
        });
        // The wrapper is started only after the listener is set, so its onCompleted reaches the
        // code above.
        webView.init(getActivity());
        // init runs before initBroadCast in onCreateView, so the handler exists by the time a
        // share broadcast arrives.
        handler = new WeakHandler(this);
    }

    /**
     * The value comes JSON-encoded from evaluateJavascript, e.g. "\"Title\"".
     */
    private void showTitle(String value) {
        try {
            // Wrapping the JSON string literal in brackets makes a one-element array whose first
            // entry is the plain title text.
            String title = new JSONArray("[" + value + "]").optString(0);
            if (getActivity() instanceof WebInteract) {
                ((WebInteract) getActivity()).showTitle(title);
            }
        } catch (JSONException e) {
            logger.error(e);
        }
    }

    /**
     * Registers for the share result, so the page's share() callback is answered.
     */
    public void initBroadCast() {
        webReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (SHARE_PICTURE_SUCCESS.equals(intent.getAction())) {
                    // The broadcast only hands SHARE_SUCCESS to the handler, which answers the
                    // page.
                    handler.sendEmptyMessage(SHARE_SUCCESS);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(SHARE_PICTURE_SUCCESS);
        mContext.registerReceiver(webReceiver, filter, "com.briretix.P_tt", null);
    }

    @Override
    public void onDestroyView() {
        if (webReceiver != null) {
            mContext.unregisterReceiver(webReceiver);
            // Nulled so a second onDestroyView does not unregister the same receiver again.
            webReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * The page asks to open another tab, e.g. [{"type":"nhomework"}]; the type is the appType of
     * the tab's page and is sent to NavigationPadT as an ACT_JUMP. Unknown types do nothing.
     */
    @JavascriptInterface
    public void jumpTolink(String params) {
        try {
            // Only the first element is read; input that is not an array of objects throws and is
            // just logged.
            JSONObject object = new JSONArray(params).getJSONObject(0);
            // A missing type gives "" from optString, which maps to 0 and sends nothing.
            int id = getTabId(object.optString("type"));
            if (id != 0) {
                mContext.sendBroadcast(new Intent(NavigationPadT.ACT_JUMP).putExtra(NavigationPadT.ACT_JUMP_ID, id));
            }
        } catch (JSONException e) {
            logger.error(e);
        }
    }

    private int getTabId(String type) {
        switch (type) {
            case "home":
                return R.id.nb_homepage;
            case "miniLesson":
                return R.id.nb_mini;
            case "newqa":
                return R.id.nb_tutor;
            case "liveclass":
                return R.id.nb_lc;
            case "nhomework":
                return R.id.nb_zy;
            case "teachingresearch":
                return R.id.nb_data;
            case "resources":
                return R.id.nb_ziliao;
            case "userinfo":
                return R.id.nb_user;
            case "messagecontent":
                return R.id.nb_msg;
            default:
                return 0;
        }
    }

    @JavascriptInterface
    public void upimeBridge_logout(String params) {
        // JavaScript interface methods are called on a WebView background thread, so the logout is
        // posted to the UI thread; params is not used.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appLike.loginOut(getActivity());
            }
        });
    }
}
