/*
 * Hosts a shop web page in a WebView wrapper and bridges it to the rest of the app in both
 * directions. onCreateView sets up the picture processor, handler and broadcast receiver before
 * building the web view, because the receiver forwards work to the handler and to the page.
 * Broadcasts from elsewhere become JavaScript calls, URL loads or handler messages, while the page
 * calls back through jumpTo, jumpToMini and jumpLink. funcName is the state these paths share:
 * jumpToMini stores it and the order-result broadcast sends it back with the order number.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.fragment.pad.SingleUrlGetter;
import com.briretix.student.lib.util.JumpToMini;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.WebViewWrapper;

import net.soulwolf.image.picturelib.PictureProcess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragmentNew extends SinglePageFragment implements Main.MyListener {
    private static final String TAG = "ShopFragmentNew";
    public static final String PRODUCT_ID = "product_id";
    public static final String GOTOMARKET = "go_to_market";
    public static final String NAVIGATE_USER = "navigate_to_user_fragment";
    /**
     * Registered in initReceiver and unregistered in onDestroyView.
     */
    BroadcastReceiver recv;
    RelativeLayout view;
    /**
     * "t" for a teacher, "s" otherwise; set in initWebView and reused by loadProductDetail so
     * detail URLs carry the same user type as the shop URL.
     */
    String userType = "";
    /**
     * Second element of the last jumpToMini argument array; null until the page supplies one.
     */
    private String funcName;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_fragment_new_layout, container, false);
        // mContext must be set before initReceiver and initWebView, which both use it.
        mContext = getActivity();
        mPictureProcess =new PictureProcess(this);
        mPictureProcess.setOrientation(1);
        // Created before initReceiver because the receiver posts messages to it.
        handler = new WeakHandler(this);
        getKeyBoardHeight();
        initReceiver();
        requestPermissions();
        initWebView(view);
        return view;
    }

    public void initWebView(final View view) {
        if (appLike.isTeacher()) {
            userType = "t";
        } else {
            userType = "s";
        }
        final String url = SingleUrlGetter.shopFragmentNew(userType);
        Log.d("zh","商城: "+url);
        webView = new WebViewWrapper();
        // The wrapper calls onCompleted once its WebView is ready, and only then is the WebView
        // attached to shop_layout and loaded.
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                RelativeLayout webLayout = (RelativeLayout)view.findViewById(R.id.shop_layout);
                webLayout.addView(webView.getWebView(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // Remote debugging follows the app's debuggable flag, so it is on only in
                // debuggable builds.
                webView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.setJavaScriptEnabled(true);
                webView.setProperty();
                webView.loadUrl(url);
                // Both names expose the same object, so the page can reach jumpTo, jumpToMini and
                // jumpLink through either name.
                webView.addJavascriptInterface(ShopFragmentNew.this, "upimeNative_");
                webView.addJavascriptInterface(ShopFragmentNew.this, "p403");
            }

            @Override
            public void onPageFinished() {
                super.onPageFinished();
            }
        });
        webView.init(getActivity());
    }

    @Override
    public void onResume() {
        webView.evaluateJavascript("window.applicationEnterForeground();", null);
        // Setting this on resume and clearing it on pause and on hide keeps Main.myListener
        // pointing at this fragment only while it is on screen.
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

    public void loadProductDetail(String productId) {
        String url = SingleUrlGetter.shopFragmentNewDetail(userType, productId);
        webView.loadUrl(url);
    }

    /**
     * Non-empty data is inserted verbatim as the JavaScript argument, so it must already be a
     * valid expression; for example {"id":3} yields window.goToMarketProducts({"id":3});. Null or
     * empty data calls the function with no argument.
     */
    public void goToMarketProducts(String data) {
        if (data != null && data.length() > 0) {
            webView.evaluateJavascript(String.format("window.goToMarketProducts(%s);", data), null);
        } else {
            webView.evaluateJavascript("window.goToMarketProducts();", null);
        }
    }

    @JavascriptInterface
    public void jumpTo(String pageName) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContext.sendBroadcast(new Intent(NAVIGATE_USER));
            }
        });
    }

    @Override
    public boolean onBackPressed() {

        if (webView != null) {
            // The page gets the first chance to handle back; when its handler returns the string
            // "null", the wrapper's own history is used instead.
            webView.evaluateJavascript("window.nativeBack();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (value.equals("null")) {
                        webView.goBack();
                    }
                }
            });
        }
        // The result does not wait for the script; it depends only on the inherited inmain flag.
        return !inmain;

    }

    public void initReceiver() {
        recv = new BroadcastReceiver() {
            public void onReceive(Context paramAnonymousContext,Intent intent) {
                String action = intent.getAction();
                // Each action maps to one reaction: a page refresh call, JSON parsing, a handler
                // message (what 4, 11 or 12), or a market or product-detail navigation.
                if ("action show news ZY".equals(action)) {
                    webView.evaluateJavascript("window.updateZY();", null);
                } else if ("punch_clock_upime".equals(action)) {
                    String upimeData = intent.getStringExtra("punch_clock_data");
                    parseUpimeData(upimeData);
                } else if ("punch_clock_request_success".equals(action) || "punch_clock_request_fail".equals(action)) {
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = intent.getStringExtra("punch_clock_request");
                    handler.sendMessage(msg);
                } else if ("share_picture_success".equals(action)) {
                    Message msg = new Message();
                    msg.what = 11;
                    handler.sendMessage(msg);
                } else if (GOTOMARKET.equals(action)) {
                    String extraData = intent.getStringExtra("data");
                    goToMarketProducts(extraData);
                } else if (PRODUCT_ID.equals(action)) {
                    String extraData = intent.getStringExtra("data");
                    loadProductDetail(extraData);
                } else if ("cancle_stu_order_detail".equals(action) || "pay succ detail".equals(action)) {
                    String orderSn = intent.getStringExtra("extraData");
                    // Message 12 carries the order number together with the funcName saved by the
                    // last jumpToMini call.
                    handler.sendMessage(handler.obtainMessage(12, new String[]{orderSn,funcName}));
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action show news ZY");
        filter.addAction("punch_clock_upime");
        filter.addAction("punch_clock_request_success");
        filter.addAction("punch_clock_request_fail");
        filter.addAction("share_picture_success");
        filter.addAction(GOTOMARKET);
        filter.addAction(PRODUCT_ID);
        filter.addAction("pay succ detail");
        filter.addAction("cancle_stu_order_detail");

        mContext.registerReceiver(recv, filter, "com.briretix.P_tt", null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPictureProcess.onProcessResult(requestCode, resultCode, data);
    }

    public void parseUpimeData(String stuUsage) {
        try {
            JSONObject jsonobj = new JSONObject(stuUsage);
            // A missing code reads as -1 and counts as failure, which shows the network error
            // toast.
            int code = jsonobj.optInt("code", -1);
            if (code == 0) {
                JSONObject jsonObject = jsonobj.optJSONObject("obj");
                // With code 0 but no "obj" object, nothing is sent.
                if (jsonObject != null) {
                    Message msg = new Message();
                    msg.what = 10;
                    msg.obj = jsonObject.toString();
                    handler.sendMessage(msg);
                }
            } else {
                ToastUtil.showNetErrorShort(mContext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        if (recv != null) {
            mContext.unregisterReceiver(recv);
        }
        super.onDestroyView();
    }

    @JavascriptInterface
    public void jumpToMini(String data){
        Log.d(TAG,"jumpToMini "+data);
        try {
            // Expects an array whose first element is an object with "orderSn", plus an optional
            // second string. For example, [{"orderSn":"A7"},"done"] gives orderId "A7" and
            // funcName "done". A malformed array, or a first element that is not an object, is
            // caught and logged, and nothing is opened.
            JSONArray param = new JSONArray(data);
            JSONObject jsonObject = (JSONObject) param.get(0);
            String orderId = jsonObject.optString("orderSn","");
            // With only one element, funcName keeps its previous value.
            if (param.length() > 1) {
                funcName = (String) param.get(1);
            }
            JumpToMini.toMini(mContext, orderId);
        }catch (Exception e) {
            logger.error(e.getMessage());
        }

    }

    @JavascriptInterface
    public void jumpLink(String data) {
        try {
            logger.debug("jumpLink--" + data);
            // Expects an array whose first element is an object with a "url" field, which opens in
            // whichever app handles ACTION_VIEW for it. A missing url becomes an empty string.
            JSONArray param = new JSONArray(data);
            JSONObject jsonObject = param.getJSONObject(0);
            String url = jsonObject.optString("url", "");

            Intent intent = new Intent();
            intent.setData(Uri.parse(url));//Url 就是你要打开的网址
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        } catch (Exception e) {
            // Parse errors and a failed startActivity, such as when no app handles the URL, are
            // only logged.
            logger.debug(e.toString());
        }
    }
}
