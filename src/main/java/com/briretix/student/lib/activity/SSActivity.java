/*
 * Loads a web page from the configured server in a full-screen WebView, with JavaScript and DOM
 * storage turned on. The URL is the server base followed by SS_PATH and the user's encoded token.
 * Back steps through the page history before it closes the screen. The WebView is destroyed
 * together with the activity.
 */
package com.briretix.student.lib.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.briretix.student.lib.R;
import com.briretix.util.BriretixProp;

/**
 * The student's quick-calculation (速算) game, a web page of the user's server opened with the
 * login token.
 */
public class SSActivity extends BaseActivity {
    /**
     * The path ends in "token=", so the token must come directly after it with no separator.
     */
    public static final String SS_PATH = "smalltool/susuan/index.html?token=";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_privacy);
        webView = findViewById(R.id.activity_main);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(BriretixProp.getRealoem_server() + SS_PATH + appLike.getEncodeToken());
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page's own history and only finishes when there is nothing left to
        // go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy(), while the activity still exists.
        webView.destroy();
        super.onDestroy();
    }
}
