/*
 * Wraps one web view that runs on either the system WebView or the X5 (TBS) WebView, and sends
 * every call to whichever engine was chosen. The expected order is init, which picks the engine,
 * then getView, which inflates the matching layout, then setProperty and the settings methods,
 * then loadUrl, which installs the clients and starts loading. Both clients do the same work: they
 * serve the app's own files from disk, hand non-web schemes to other apps as intents, and add a
 * Referer header to web loads. Page start and finish are passed on to an optional Listener.
 */
package com.briretix.student.lib.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import androidx.annotation.Nullable;

import com.briretix.plasoliveclassandroidsdk.WebViewInterface;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.QrCodeActivity;
import com.briretix.student.lib.fragment.pad.SingleUrlGetter;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.util.BriretixProp;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class WebViewWrapper implements WebViewInterface {

    /**
     * The single inflated root, cached after the first getWebView call; it is the same object as
     * whichever typed engine field below is set.
     */
    View view;

    WebView tbsWebview;

    android.webkit.WebView webView;

    /**
     * Set by init and used to inflate the X5 layout, start intents, show toasts and read the files
     * directory.
     */
    Activity mActivity;

    /**
     * Inflates the layout only on the first call and returns the cached view after that, so the
     * engine is fixed by the isSystemCore value at that first call; init must run before it.
     */
    public View getWebView(){
        if (view != null) {
            return view;
        }
            // The system layout is inflated with the application context, while the X5 layout gets
            // the Activity.
            if (isSystemCore) {
                view = View.inflate(AppLike.getAppLike().getApplicationContext(), R.layout.view_webview, null);
                webView = (android.webkit.WebView) view;
            } else {
                view = View.inflate(mActivity
                        , R.layout.tbs_webview, null);
                tbsWebview = (WebView) view;
            }

        return view;
    }


    /**
     * Set to true by either client's onPageFinished.
     */
    public boolean isLoadFinish = false;
    /**
     * Stays true (system engine) until init stores the result of isSystemCore().
     */
    public boolean isSystemCore = true;


    Logger logger = Logger.getLogger(WebViewWrapper.class);


    //true 系统内核,False X5内核
    public boolean isSystemCore(){
        // If X5 failed to initialise, only the system engine can be used.
        if (!AppLike.getAppLike().isInitX5Succ){
            return true;
        }
        // A temporary system WebView is built only to read its default user agent.
        android.webkit.WebView systemWebView = new android.webkit.WebView(mActivity);
        String userAgentString = systemWebView.getSettings().getUserAgentString();
        logger.debug("内核信息："+userAgentString);
        try {
            // Takes the major Chrome version from the user agent: for "…Chrome/74.0.3729.136
            // Mobile…", the text after "Chrome/" cut at the first whitespace is "74.0.3729.136",
            // and its first dot part gives 74. Since 74 > 42, the system engine is kept.
            if (userAgentString.contains("Chrome/") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String s = userAgentString.split("Chrome/")[1].split("\\s")[0];
                int nowVersion = Integer.parseInt(s.split("\\.")[0]);

                return nowVersion > 42;
            }

            // With no Chrome token, or on API levels below 19, X5 is chosen.
            return false;
        } catch (Exception x){
            logger.error(x);
            return true;
        }



    }

    /**
     * Needs getWebView to have run first: a null system field is taken to mean the X5 view exists.
     */
    public void setProperty(){
        if (webView != null) {
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAllowContentAccess(true);
            // File URLs may read local files, but their scripts may not reach other file URLs or
            // any other origin.
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            // A fixed 100% text zoom keeps the device font size setting from rescaling pages.
            webView.getSettings().setTextZoom(100);
            // Compatibility mode lets an HTTPS page load some insecure subresources, such as
            // images, instead of blocking all of them.
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            //设置html5自适应屏幕
            webView.getSettings().setUseWideViewPort(true);// 打开页面时， 自适应屏幕
            // Appends a tab and "/briretix" to the default user agent, so pages can tell they run
            // inside this app.
            String userAgentString = webView.getSettings().getUserAgentString()+"\t/briretix";
            webView.getSettings().setUserAgentString(userAgentString);

            // Removes bridge objects that some older WebView builds expose to page script by
            // default.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        } else {
            tbsWebview.getSettings().setAllowFileAccess(true);
            tbsWebview.getSettings().setAllowContentAccess(true);
            tbsWebview.getSettings().setAllowFileAccessFromFileURLs(false);
            tbsWebview.getSettings().setAllowUniversalAccessFromFileURLs(false);
            tbsWebview.getSettings().setTextZoom(100);
            // Only the X5 settings turn off saving passwords.
            tbsWebview.getSettings().setSavePassword(false);
            tbsWebview.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            tbsWebview.getSettings().setMediaPlaybackRequiresUserGesture(false);
            //设置html5自适应屏幕
            tbsWebview.getSettings().setUseWideViewPort(true);// 打开页面时， 自适应屏幕
            String userAgentString = tbsWebview.getSettings().getUserAgentString()+"\t/briretix";
            tbsWebview.getSettings().setUserAgentString(userAgentString);

            tbsWebview.removeJavascriptInterface("searchBoxJavaBridge_");
            tbsWebview.removeJavascriptInterface("accessibility");
            tbsWebview.removeJavascriptInterface("accessibilityTraversal");
        }
    }

    @Override
    public void destroy(){
        // Each engine is destroyed and its field set to null, so the null checks in
        // evaluateJavascript and goBack skip later calls.
        if (tbsWebview != null) {
            tbsWebview.destroy();
            tbsWebview = null;
        }
        if (webView!=null){
            // Clears the system view's history, blanks and pauses the page, and drops its child
            // views and drawing cache before destroy releases it.
            webView.clearHistory();
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.removeAllViews();
            webView.destroyDrawingCache();

            webView.destroy();
            webView = null;
        }



    }

    Listener listener;

    /**
     * A base class with empty methods, so callers override only the events they need.
     */
    public static class Listener{
        public void onCompleted(){

        }
        public void onPageFinished(){}
        public void onPageStart(){}
    }

    /**
     * Must be set before init, or the onCompleted callback from init is missed.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Turns the path into its canonical form, resolving "..", "." and symbolic links, and returns
     * it only if that form still contains the package name. If the path can't be resolved, it
     * returns null.
     */
    private File resolveAppFile(String path) {
        try {
            File file = new File(path).getCanonicalFile();
            return file.getPath().contains(AppLike.getAppLike().getPackageName()) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Chooses the engine before anything is inflated, then reports completion to the listener.
     */
    public void init(Activity mActivity){
        this.mActivity = mActivity;
        isSystemCore = isSystemCore();
        if (listener != null){
            listener.onCompleted();
        }
    }

    /**
     * This is a static switch, so it affects every WebView of the chosen engine in the process;
     * the system one needs API level 19.
     */
    public void setWebContentsDebuggingEnabled(boolean enable){
        if (isSystemCore) {
            if ( Build.VERSION.SDK_INT >= 19){
                android.webkit.WebView.setWebContentsDebuggingEnabled(enable);
            }
        } else {
            WebView.setWebContentsDebuggingEnabled(enable);
        }
    }

    /**
     * Like the other settings methods, this dereferences the engine field without a null check, so
     * getView must have run first.
     */
    public void setDomStorageEnabled(boolean enable){
        if (isSystemCore) {
            webView.getSettings().setDomStorageEnabled(enable);
        } else {
            tbsWebview.getSettings().setDomStorageEnabled(enable);
        }
    }

    /**
     * DOM storage is turned on as well in both branches, whatever value is passed.
     */
    public void setJavaScriptEnabled(boolean enable){
        if (isSystemCore) {

            webView.getSettings().setJavaScriptEnabled(enable);
            webView.getSettings().setDomStorageEnabled(true);
        } else {
            tbsWebview.getSettings().setDomStorageEnabled(true);
            tbsWebview.getSettings().setJavaScriptEnabled(true);
        }
    }



    @Override
    public void loadUrl(final String url) {
        if (isSystemCore) {
            // Camera and microphone requests are granted in full only when
            // QrCodeActivity.isTrustedHost accepts the origin; all others are denied.
            webView.setWebChromeClient(new WebChromeClient() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onPermissionRequest(PermissionRequest request) {
                    // Camera and microphone go only to the app's own pages.
                    if (QrCodeActivity.isTrustedHost(request.getOrigin())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    logger.debug(consoleMessage.message());
                    // Each page console line goes to the debug log before the default handling.
                    return super.onConsoleMessage(consoleMessage);
                }
            });
            webView.setWebViewClient(new android.webkit.WebViewClient() {
                @Nullable
                @Override
                public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, WebResourceRequest request) {
                    String fileUrl = request.getUrl().getPath();

                    // Only requests whose path contains the package name and whose URL passes
                    // isTrustedHost are served from disk; every other request takes the default
                    // network path.
                    if (fileUrl!=null&&fileUrl.contains(AppLike.getAppLike().getPackageName())
                            && QrCodeActivity.isTrustedHost(request.getUrl())) { //本应用页面的文件请求
                        // The canonical path is checked again for the package name, so a path that
                        // escapes the app directory through ".." resolves to null and is not
                        // served.
                        File file = resolveAppFile(fileUrl);
                        FileInputStream input;
                        // The MIME type is guessed from the file name extension, for example
                        // "text/html" for "index.html"; an unknown extension gives null.
                        String mimeType =  URLConnection.getFileNameMap().getContentTypeFor(fileUrl);

                        logger.debug("shouldInterceptRequest: "+fileUrl+", "+mimeType);

                        if (file != null && file.exists()) {
                            try {
                                input = new FileInputStream(file);
                                // The WebView reads the open stream as the response body, with
                                // UTF-8 as the encoding.
                                WebResourceResponse resourceResponse = new WebResourceResponse(mimeType,"UTF-8",input);
                                return resourceResponse;
                            } catch (FileNotFoundException e) {
                                // If the file can't be opened, the request falls through to the
                                // default loading below.
                                e.printStackTrace();
                            }
                        }
                    }


                    return super.shouldInterceptRequest(view, request);
                }

                @Override
                public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                    //拦截 url 运行相应操作
                    logger.debug(url);
                    // URLs with this sequence are left for the WebView to load itself, with no
                    // intent or header handling.
                    if (url.contains("../../")){
                        return false;
                    }

                    if (url.contains("/data/user/0/")){
                        // Takes the fourth "/" part of the app's files directory path and returns
                        // false when the URL lacks it.
                        String s = mActivity.getFilesDir().getAbsolutePath().split("/")[3];
                        if (!url.contains(s)) {
                            return false;
                        }
                    }

                    if (!(url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file://")) ) {
                        try {
                            // 以下固定写法
                            final Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            // The BROWSABLE category, with component and selector cleared, limits
                            // the target to activities that declare themselves openable from
                            // links, so the URI can't name a specific component.
                            intent.addCategory("android.intent.category.BROWSABLE");
                            intent.setComponent(null);
                            intent.setSelector(null);
                            mActivity.startActivityIfNeeded(intent, -1);
                            return true;
                        } catch (Exception e) {
                            logger.error(e);
                            // Both success and failure return true, so the WebView never tries to
                            // load the non-web scheme itself.
                            ToastUtil.showShort(mActivity, mActivity.getString(R.string.web_pay_error));
                            e.printStackTrace();
                            return true;
                        }
                    }

                    final Map<String, String> map = new HashMap<>();
                    // Web loads carry the configured server address as the Referer header.
                    map.put("Referer", BriretixProp.getOem_server());

                    // URLs containing this marker are rewritten by SingleUrlGetter.replaceUrl
                    // before loading.
                    if (url.contains("https://loadlocalurl/")){
                        view.loadUrl(SingleUrlGetter.replaceUrl(url),map);
                    } else {
                        view.loadUrl(url,map);
                    }
                    return false;
                }


                @SuppressLint("NewApi")
                @Override
                public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
                    // Defers to the default handling of certificate errors.
                    super.onReceivedSslError(view, handler, error);
                }



                @TargetApi(Build.VERSION_CODES.KITKAT)
                @Override
                public void onPageFinished(android.webkit.WebView view, String url) {
                    // The order is: flag, listener callback, then the default handling; the
                    // console lines before and after only log that order.
                    isLoadFinish = true;
                    view.evaluateJavascript("console.log('onPageFinished')", null);
                    if (listener != null){
                        listener.onPageFinished();
                    }
                    super.onPageFinished(view, url);
                    view.evaluateJavascript("console.log('onPageFinished2')", null);
                }

                @TargetApi(Build.VERSION_CODES.KITKAT)
                @Override
                public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                    // A colour of 0 is fully transparent, so the layout behind shows through while
                    // the page loads.
                    view.setBackgroundColor(0);
                    view.evaluateJavascript("console.log('onPageStarted')", null);
                    super.onPageStarted(view, url, favicon);
                    view.evaluateJavascript("console.log('onPageStarted2')", null);
                    if (listener != null){
                        listener.onPageStart();
                    }
                }
            });
            // The clients above are installed again on each loadUrl call, replacing the previous
            // ones.
            webView.loadUrl(url);
        }else {

            tbsWebview.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {
                @Override
                public com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptRequest(WebView view, com.tencent.smtt.export.external.interfaces.WebResourceRequest webResourceRequest) {
                    // Same file serving as the system branch, built with the X5 request and
                    // response types.
                    String fileUrl = webResourceRequest.getUrl().getPath();

                    if (fileUrl!=null&&fileUrl.contains(AppLike.getAppLike().getPackageName())
                            && QrCodeActivity.isTrustedHost(webResourceRequest.getUrl())) { //本应用页面的文件请求
                        File file = resolveAppFile(fileUrl);
                        FileInputStream input;
                        String mimeType = URLConnection.getFileNameMap().getContentTypeFor(fileUrl);

                        logger.debug("shouldInterceptRequest: "+fileUrl+", "+mimeType);

                        if (file != null && file.exists()) {
                            try {
                                input = new FileInputStream(file);
                                com.tencent.smtt.export.external.interfaces.WebResourceResponse resourceResponse = new com.tencent.smtt.export.external.interfaces.WebResourceResponse(mimeType,"UTF-8",input);
                                return resourceResponse;
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    return super.shouldInterceptRequest(view, webResourceRequest);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    //拦截 url 运行相应操作
                    logger.debug(url);
                    if (url.contains("../../")){
                        return false;
                    }

                    if (url.contains("/data/user/0/")){
                        // Same check as the system client: returns false when the URL lacks the
                        // fourth path part of the files directory.
                        String s = mActivity.getFilesDir().getAbsolutePath().split("/")[3];
                        if (!url.contains(s)) {
                            return false;
                        }
                    }

                    if (!(url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file://")) ) {
                        try {
                            // 以下固定写法
                            final Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory("android.intent.category.BROWSABLE");
                            intent.setComponent(null);
                            intent.setSelector(null);
                            mActivity.startActivityIfNeeded(intent, -1);
                            return true;
                        } catch (Exception e) {
                            logger.error(e);
                            ToastUtil.showShort(mActivity, mActivity.getString(R.string.web_pay_error));
                            e.printStackTrace();
                            return true;
                        }
                    }

                    final Map<String, String> map = new HashMap<>();
                    map.put("Referer", BriretixProp.getOem_server());
                    // Web loads get the Referer header here as well.
                    webView.loadUrl(url, map);

                    return false;
                }


                @Override
                public void onPageFinished(WebView view, String url) {
                    isLoadFinish = true;
                    view.evaluateJavascript("console.log('onPageFinished')", null);
                    if (listener != null){
                        listener.onPageFinished();
                    }
                    super.onPageFinished(view, url);
                    view.evaluateJavascript("console.log('onPageFinished2')", null);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    view.evaluateJavascript("console.log('onPageStarted')", null);
                    super.onPageStarted(view, url, favicon);
                    view.evaluateJavascript("console.log('onPageStarted2')", null);
                    if (listener != null){
                        listener.onPageStart();
                    }
                }

            });

            Log.d("zh", "tbsLoad");
            tbsWebview.loadUrl(url);
        }
    }

    /**
     * The object is exposed to page script under the given name on whichever engine is active.
     */
    @Override
    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name){
        if (isSystemCore){
            webView.addJavascriptInterface(object, name);
        }else {
            tbsWebview.addJavascriptInterface(object, name);
        }
    }


    @Override
    public View getView(){
        return getWebView();
    }

    public void setAllowUniversalAccessFromFileURLs(boolean enable){
        if (isSystemCore){
            webView.getSettings().setAllowUniversalAccessFromFileURLs(enable);
        } else {
            tbsWebview.getSettings().setAllowUniversalAccessFromFileURLs(enable);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void evaluateJavascript(String script, final ValueCallback<String> callback){
        if (isSystemCore){
            if (webView != null) {
                webView.evaluateJavascript(script, callback);
            }
        } else {
            if (tbsWebview!=null) {
                tbsWebview.evaluateJavascript(script, new com.tencent.smtt.sdk.ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        if (callback!=null) {
                            callback.onReceiveValue(s);
                        }
                    }
                });
            }
        }
    }

    @SuppressLint("NewApi")
    public void goBack(){
        if (isSystemCore){
            if (webView!=null) {
                webView.goBack();
            }
        }else {
            if (tbsWebview!=null) {
                tbsWebview.goBack();
            }
        }
    }
}
