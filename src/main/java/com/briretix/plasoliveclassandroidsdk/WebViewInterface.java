package com.briretix.plasoliveclassandroidsdk;

import android.view.View;
import android.webkit.ValueCallback;

/**
 * A web view of either web engine, as the pages of the app use it.
 */
public interface WebViewInterface {
    View getView();

    void loadUrl(String url);

    void addJavascriptInterface(Object object, String name);

    /**
     * The callback receives the script's result as a string.
     */
    void evaluateJavascript(String script, ValueCallback<String> callback);

    void destroy();
}
