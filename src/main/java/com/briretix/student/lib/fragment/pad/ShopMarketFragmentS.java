/*
 * Shows the market web page inside a fragment and connects it to native events. onCreateView
 * inflates an empty layout once, then runs init and initReceiver. init builds the URL with
 * SingleUrlGetter.shopMarketFragment and creates a WebViewWrapper; when the wrapper reports
 * completion, the web view is attached, configured and loaded. Lifecycle callbacks call page
 * functions, and this fragment is Main.myListener only while it is resumed and not hidden.
 * Received broadcasts become either direct page calls or numbered messages for the handler.
 */
package com.briretix.student.lib.fragment.pad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.WebViewWrapper;

import net.soulwolf.image.picturelib.PictureProcess;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopMarketFragmentS extends WebFragment implements Main.MyListener{
    BroadcastReceiver recv;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        final String url = SingleUrlGetter.shopMarketFragment();
        webView = new WebViewWrapper();
        // The listener is set before webView.init below, so the completion callback is in place
        // when the wrapper finishes.
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                ((ViewGroup)view).addView(webView.getWebView(), -1, -1);
                webView.setProperty();
                // Remote debugging is enabled only when the FLAG_DEBUGGABLE bit is set in the
                // application flags.
                webView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.setJavaScriptEnabled(true);
                webView.addJavascriptInterface(ShopMarketFragmentS.this, "upimeNative_");
                // The same object is exposed under both names, so a page can reach tokenError
                // through either one.
                webView.addJavascriptInterface(ShopMarketFragmentS.this, "p403");
                webView.loadUrl(url);
            }
        });
        webView.init(getActivity());

        mPictureProcess = new PictureProcess(this);
        // Results from the picture process come back through onActivityResult, which forwards them
        // to it.
        mPictureProcess.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        handler = new WeakHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // An existing view is returned as it is, so init and receiver registration run only when
        // the view is first built.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_empty, container, false);
            init();
            initReceiver();
        }
        return view;
    }

    @Override
    @JavascriptInterface
    public void tokenError(final String s) {
        // The argument is ignored; only the broadcast action carries the signal.
        getActivity().sendBroadcast(new Intent("token error no tip"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPictureProcess.onProcessResult(requestCode, resultCode, data);
    }
    @Override
    public void onResume() {
        // The page is told it is in the foreground before super.onResume runs, and this fragment
        // becomes Main.myListener.
        webView.evaluateJavascript("window.applicationEnterForeground();",null);
        Main.myListener = this;
        super.onResume();
    }

    @Override
    public void onPause() {
        // The listener is cleared before super.onPause, and the page is notified after it.
        Main.myListener = null;
        super.onPause();
        webView.evaluateJavascript("window.applicationEnterBackground();",null);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden fragment gives up the listener, and showing it again takes the listener back.
        Main.myListener = hidden? null: this;
    }

    @Override
    public boolean onBackPressed() {
        if (null!=webView) {
            webView.evaluateJavascript("window.nativeCourseBack();",null);
        }
        // Returns the inverse of inmain, after the page has already been sent its back call.
        if(inmain){
            return false;
        }else{
            return true;
        }
    }

    public void initReceiver() {
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("action show news ZY".equals(action)) {
                    webView.evaluateJavascript("window.updateZY();",null);
                } else if("punch_clock_upime".equals(action)){
                    String data = intent.getStringExtra("punch_clock_data");
                    parseUpimeData(data);
                } else if("punch_clock_request_success".equals(action) || "punch_clock_request_fail".equals(action)){
                    // Success and failure send the same message code 4, so the handler can tell
                    // them apart only by the request string in obj.
                    Message message = new Message();
                    message.what = 4;
                    message.obj = intent.getStringExtra("punch_clock_request");
                    handler.sendMessage(message);
                } else if("share_picture_success".equals(action)){
                    // Code 11 carries no payload.
                    Message message = new Message();
                    message.what = 11;
                    handler.sendMessage(message);
                } else if("go_to_market".equals(action)){
                    String data = intent.getStringExtra("data");
                    goToMarketProducts(data);
                }

            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action show news ZY");
        intentFilter.addAction("punch_clock_upime");
        intentFilter.addAction("punch_clock_request_success");
        intentFilter.addAction("punch_clock_request_fail");
        intentFilter.addAction("share_picture_success");
        intentFilter.addAction("go_to_market");
        // Only senders holding the com.briretix.P_tt permission can deliver these broadcasts.
        mContext.registerReceiver(recv, intentFilter, "com.briretix.P_tt", null);
    }

    /**
     * For example, {"code":0,"obj":{"a":1}} sends message 10 with the text {"a":1}. Code 0 without
     * obj sends nothing. A missing code defaults to -1 and shows the network error toast. Text
     * that is not valid JSON is only logged.
     */
    public void parseUpimeData(String response) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code", -1);
            if (code == 0) {
                JSONObject obj = jsonObject.optJSONObject("obj");
                if (obj != null) {
                    Message message = new Message();
                    message.what = 10;
                    message.obj = obj.toString();
                    handler.sendMessage(message);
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
        // recv stays null if the receiver was never registered, so unregistering is skipped in
        // that case.
        if (recv != null)
            mContext.unregisterReceiver(recv);
        super.onDestroyView();
    }

    public void goToMarketProducts(String productId){
        if(productId != null && productId.length() > 0){
            // productId is placed into the script as given. "42" yields
            // window.goToMarketProducts(42);, so a non-numeric id must already be a valid
            // JavaScript expression.
            webView.evaluateJavascript(String.format("window.goToMarketProducts(%s);", productId), null);
        } else {
            // A null or empty id calls the page function with no argument.
            webView.evaluateJavascript("window.goToMarketProducts();", null);
        }
    }
}
