/*
 * Hosts a web page given by the intent in a WebViewWrapper, locking orientation from the pad
 * extra. The wrapper starts asynchronously: init(this) begins it, and its onCompleted callback
 * sets the content view, loads the URL and installs the JavaScript bridge. The page then calls the
 * @JavascriptInterface methods, which each read an intent extra at call time or close the screen.
 */
package com.briretix.student.lib.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.briretix.student.lib.view.WebViewWrapper;

/**
 * The live class of the old protocol (before 7.0): the class's web page "extra_url" in a web view.
 * The page reads the other extras through the "upimeNative_" bridge and closes the screen with
 * close().
 */
public class upimeActivity extends BaseActivity {
    /**
     * The page URL. It is only logged and loaded, never checked.
     */
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_SUPPORT_CAST = "extra_support_cast";
    public static final String EXTRA_ENABLE_CLASS_ICON_TAG = "extra_enable_class_icon_tag";
    public static final String EXTRA_IS_NATIVE_TOOL = "extra_is_native_tool";
    public static final String EXTRA_IS_PAD = "extra_is_pad";

    WebViewWrapper mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate(), using the intent flag rather than the
        // app's device check.
        if (getIntent().getBooleanExtra(EXTRA_IS_PAD, false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        final String url = getIntent().getStringExtra(EXTRA_URL);
        logger.debug(url);

        // No content view is set in onCreate. The screen stays empty until the wrapper reports
        // completion.
        mWebView = new WebViewWrapper();
        mWebView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                setContentView(mWebView.getWebView());
                mWebView.setProperty();
                mWebView.setJavaScriptEnabled(true);
                mWebView.loadUrl(url);
                // The page reaches this activity's @JavascriptInterface methods under the name
                // upimeNative_.
                mWebView.addJavascriptInterface(upimeActivity.this, "upimeNative_");
            }
        });
        // init must come after setListener, or the completion callback would have no listener to
        // reach.
        mWebView.init(this);
    }

    @Override
    protected void onDestroy() {
        // Destroys the wrapper before the activity itself goes away.
        mWebView.destroy();
        super.onDestroy();
    }

    @JavascriptInterface
    public void close() {
        this.finish();
    }

    @JavascriptInterface
    public boolean isSupportCast() {
        // Each getter reads the intent at call time and returns false when the extra is missing.
        return getIntent().getBooleanExtra(EXTRA_SUPPORT_CAST, false);
    }

    @JavascriptInterface
    public boolean isEnableClassIconTag() {
        return getIntent().getBooleanExtra(EXTRA_ENABLE_CLASS_ICON_TAG, false);
    }

    @JavascriptInterface
    public boolean isNativeTool() {
        return getIntent().getBooleanExtra(EXTRA_IS_NATIVE_TOOL, false);
    }

    @JavascriptInterface
    public boolean isPad() {
        return getIntent().getBooleanExtra(EXTRA_IS_PAD, false);
    }
}
