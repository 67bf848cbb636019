/*
 * Hosts a web page in the fragment. A WebViewWrapper is initialized with the activity, and only
 * when it reports completion is its WebView added to the layout, configured and loaded. The URL
 * depends on whether the user is a teacher. The page can call back through the upimeNative_
 * JavaScript object to close the activity or broadcast a token error, and the WebView is destroyed
 * with the fragment's view.
 */
package com.briretix.student.lib.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.pad.SingleUrlGetter;
import com.briretix.student.lib.view.WebViewWrapper;

import org.apache.log4j.Logger;

public class WeekPaperFragment extends BaseFragment {

    Logger logger=Logger.getLogger(WeekPaperFragment.class);

    WebViewWrapper webView;
    Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.week_paper_layout, container,false);
        mContext=getActivity();
        initWebView(view);
        return view;
    }

    public void initWebView(View view){
        // The role flag is "t" for a teacher and "s" otherwise.
        final String indexUrl = SingleUrlGetter.weekPaper(appLike.isTeacher()?"t":"s");
        webView=new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {
              @Override
            public void onCompleted() {
                super.onCompleted();
                RelativeLayout relativeLayout=view.findViewById(R.id.week_paper);
                relativeLayout.addView(webView.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                // Remote debugging of web contents is on only when the app is debuggable.
                webView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.setJavaScriptEnabled(true);
                webView.setProperty();
                webView.loadUrl(indexUrl);
                webView.addJavascriptInterface(WeekPaperFragment.this,"upimeNative_");
            }

            @Override
            public void onPageFinished() {
                super.onPageFinished();
            }
        });
        webView.init(getActivity());
    }

    @JavascriptInterface
    public void navigationBack(String result){
        getActivity().finish();
    }

    @JavascriptInterface
    public void tokenError(String result){
        //发送广播
        mContext.sendBroadcast(new Intent("token error no tip"));
    }

    @Override
    public void onDestroyView() {
        // Releases the wrapper's WebView before the view is torn down.
        webView.destroy();
        super.onDestroyView();
    }
}
