/*
 * Hosts a web page in a `WebViewWrapper` and bridges it to the native activity. Page calls can
 * hide or show the main navigation, report token errors or answer back presses. The WebView is
 * created once, guarded in `init`, and attached and loaded only after the wrapper's completion
 * callback. On resume the page is asked to refresh and told about the foreground, and on pause it
 * is told about the background.
 */
package com.briretix.student.lib.fragment.pad;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.StudyCenterActivity;
import com.briretix.student.lib.view.WebViewWrapper;

import org.json.JSONArray;
import org.json.JSONException;

public class TutorFragmentS extends WebFragment implements Main.MyListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        // Calling `init` a second time does nothing, so the wrapper and its listener are built
        // only once.
        if(webView != null) {
            return;
        }
        final  String url = SingleUrlGetter.tutorFragment();
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                ((ViewGroup) view).addView(webView.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setProperty();
                // The application info is taken from the view's context, so this relies on `view`
                // having been inflated before the callback fires.
                webView.setWebContentsDebuggingEnabled((view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.setJavaScriptEnabled(true);
                // The same object is registered under two JavaScript names, making its bridge
                // methods reachable through either.
                webView.addJavascriptInterface(TutorFragmentS.this, "upimeNative_");
                webView.addJavascriptInterface(TutorFragmentS.this, "p403");
                webView.loadUrl(url);
            }
        });
        webView.init(getActivity());
    }



    @Override
    public void onResume() {
        // Here the superclass resumes first, and only then is the listener set and the page
        // notified.
        super.onResume();
        Main.myListener = this;

        //刷新问答部分
        webView.evaluateJavascript("javascript:__record_callback('refreshQA');",null);
        webView.evaluateJavascript("window.applicationEnterForeground();",null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflation and `init` happen only on the first call; the same view is returned
        // afterwards.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_empty, container, false);
            init();
        }
        return view;
    }

    @Override
    @JavascriptInterface
    public void requireFullscreen(String callback) {
        try {
            // For "[true]" the main navigation is hidden and for "[false]" it is shown; "[]" makes
            // `get(0)` throw a `JSONException`, which is printed, and nothing is sent.
            JSONArray param = new JSONArray(callback);
            if((Boolean) param.get(0)) {
                getActivity().sendBroadcast(new Intent("main na hide"));
            } else {
                getActivity().sendBroadcast(new Intent("main na show"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    @JavascriptInterface
    public void tokenError(String callback) {
        // The argument is not used; the page only triggers a broadcast that other receivers
        // handle.
        getActivity().sendBroadcast(new Intent("token error no tip"));
    }

    @Override
    public void onPause() {
        StudyCenterActivity.myListener = null;
        super.onPause();
        webView.evaluateJavascript("window.applicationEnterBackground();",null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While hidden, the fragment stops being `Main`'s listener; it is set again when shown.
        Main.myListener = hidden?null:this;
    }

    @Override
    public boolean onBackPressed() {
        if(webView != null) {
            // The page decides: a reply of "true" means it handled the back press itself, and any
            // other reply moves the task to the background on the UI thread.
            webView.evaluateJavascript("window.nativeBack();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    if(!s.equals("true")) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getActivity().moveTaskToBack(true);
                            }
                        });
                    }
                }
            });
            // The press is reported as consumed at once, before the asynchronous reply arrives.
            return true;
        } else {
            return false;
        }
    }
}
