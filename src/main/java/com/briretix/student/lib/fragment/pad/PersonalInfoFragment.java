/*
 * Hosts the personal info page in a web view and answers its script calls with native actions. The
 * first onCreateView inflates an empty layout and calls init, which builds the wrapper, a picture
 * processor and a handler, and registers a receiver that toasts log upload results. That receiver
 * is unregistered in onDestroyView. Script calls can hide or show the main navigation, report a
 * token error, log the user out on the UI thread, or open the shop with optional coupon data.
 */
package com.briretix.student.lib.fragment.pad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.briretix.student.lib.R;
import com.briretix.student.lib.view.WebViewWrapper;

import net.soulwolf.image.picturelib.PictureProcess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoFragment extends WebFragment {
    /**
     * Receiver for log upload results; initBroadCast creates and registers it during init.
     */
    BroadcastReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * This init has no guard for an existing wrapper; onCreateView calls it only while view is
     * null.
     */
    @Override
    protected void init() {
        String url = SingleUrlGetter.personalInfo();
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                ((ViewGroup) view).addView(webView.getWebView(), -1, -1);
                webView.setProperty();
                webView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.setJavaScriptEnabled(true);
                webView.addJavascriptInterface(PersonalInfoFragment.this, "upimeNative_");
                webView.addJavascriptInterface(PersonalInfoFragment.this, "p403");
                webView.loadUrl(url);
            }
        });
        webView.init(getActivity());
        mPictureProcess = new PictureProcess(this);
        mPictureProcess.setOrientation(0);
        handler = new WeakHandler(this);
        // The receiver is registered as part of the first view creation and released in
        // onDestroyView.
        initBroadCast();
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
    public void requireFullscreen(String params) {
        // Expects a JSON array whose first item is a boolean: [true] broadcasts main na hide and
        // [false] broadcasts main na show.
        try {
            JSONArray array = new JSONArray(params);
            boolean b = (boolean) array.get(0);
            if (b) {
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
    public void tokenError(String params) {
        getActivity().sendBroadcast(new Intent("token error no tip"));
    }

    @Override
    @JavascriptInterface
    public void upimeBridge_logout(String par) {
        // JavaScript interface methods are called off the main thread, so logout is posted to the
        // UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appLike.loginOut(getActivity());
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the picture processor, whatever its request code.
        mPictureProcess.onProcessResult(requestCode, resultCode, data);
    }



    @JavascriptInterface
    public void goToMarket(String parame){
        // params stays empty unless the first item has couponProType 1. For example,
        // [{"couponProType":1,"couponId":7}] sends {"couponProType":1,"couponId":7}, while type 2
        // or a parse failure sends an empty string.
        String params="";
        try {
            JSONArray array = new JSONArray(parame);
            JSONObject object = (JSONObject) array.get(0);
            int type=object.getInt("couponProType");
            if(type==1){
                JSONObject object1 = new JSONObject();
                try {
                    // If couponId is missing, only couponProType has been put when the inner catch
                    // runs, so {"couponProType":1} is sent.
                    object1.put("couponProType",object.getInt("couponProType"));
                    object1.put("couponId",object.getInt("couponId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params = object1.toString();
            }

        } catch (Exception e) {
            Log.e("xxxx", e.toString());
        }
        // The broadcast goes out in every case, including after an error.
        mContext.sendBroadcast(new Intent("navigate_to_shop").putExtra("params",params));
    }


    @Override
    public void initBroadCast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("upload log succ".equals(action)) {
                    toast(mContext.getResources().getString(R.string.upload_log_success));
                } else if ("upload log error".equals(action)) {
                    toast(mContext.getResources().getString(R.string.upload_log_fail));
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("upload log succ");
        filter.addAction("upload log error");
        // Only senders holding the named permission are delivered; with no scheduler onReceive
        // runs on the main thread, where the toast can be shown.
        mContext.registerReceiver(receiver, filter, "com.briretix.P_tt", null);
    }

    @Override
    public void onDestroyView() {
        if (receiver != null) {
            // The check skips unregistering when init never ran and no receiver was created.
            mContext.unregisterReceiver(receiver);
        }
        super.onDestroyView();
    }


    private void toast(String s) {
        Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
    }

}
