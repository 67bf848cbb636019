/*
 * Shows the teaching web page in a WebViewWrapper, choosing the URL by whether the user is a
 * teacher or a student, and exposes native actions to the page under two JavaScript interface
 * names. Through them the page can start a player, open a class by id, report a token error,
 * download a file, and switch the main screen between normal and fullscreen. The fullscreen flag
 * inmain also decides whether back presses are consumed. The fragment is Main's static back
 * listener only while visible and resumed, and it asks for storage read and write permission when
 * its view is created.
 */
package com.briretix.student.lib.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.WebWrapper;
import com.briretix.student.lib.fragment.pad.SingleUrlGetter;
import com.briretix.student.lib.model.ClassInfo;
import com.briretix.student.lib.util.DownloadDataUtil;
import com.briretix.student.lib.util.UpimeUtils;
import com.briretix.student.lib.view.WebViewWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

public class TeachingFragment extends BaseFragment implements Main.MyListener {

    Context mContext;
    WebViewWrapper webView;
    boolean inmain = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_teaching, container, false);

        mContext = getActivity();

        initWebView(view);

        permissionRW(getActivity());

        return view;
    }

    public void initWebView(final View view) {
        // The URL variant is t for teachers and s for everyone else.
        final String url = SingleUrlGetter.teachingFragment(AppLike.getAppLike().isTeacher() ? "t" : "s");
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                super.onCompleted();

                RelativeLayout rl = view.findViewById(R.id.teaching_layout_new);
                rl.addView(webView.getWebView(), -1, -1);
                webView.setWebContentsDebuggingEnabled(isDebuggable());
                webView.setJavaScriptEnabled(true);
                webView.setProperty();
                webView.loadUrl(url);
                // The same object is exposed under both names, so the page can call these methods
                // through either one.
                webView.addJavascriptInterface(TeachingFragment.this, "upimeNative_");
                webView.addJavascriptInterface(TeachingFragment.this, "BriretixJSBridge");
            }

            @Override
            public void onPageFinished() {
                super.onPageFinished();
            }
        });
        webView.init(getActivity());
    }

    private boolean isDebuggable() {
        return mContext != null
                && (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void onResume() {
        webView.evaluateJavascript("window.applicationEnterForeground();", null);
        // Registration waits until the fragment is visible; onHiddenChanged covers showing and
        // hiding that happen without a resume.
        if(isVisible())
            Main.myListener=this;
        super.onResume();
    }

    @Override
    public void onPause() {
        Main.myListener=null;
        super.onPause();
        webView.evaluateJavascript("window.applicationEnterBackground();", null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Main.myListener= hidden? null : this;
    }

    @JavascriptInterface
    public void upimeBridge_player(int version, String data) {
        // Only version 5 is handled and other versions are ignored. The raw data is URL-encoded as
        // UTF-8 and passed as the P403_list extra; UTF-8 is a required charset, so url is not left
        // null in practice.
        if (version == 5) {
            Intent intent = new Intent();
            String url = null;

            try {
                url = URLEncoder.encode(data, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            intent.putExtra("P403_list", url);
            WebWrapper.startP403Player(mContext, intent);
        }
    }

    @JavascriptInterface
    public void upimeBridge_launch(String classInfo) {
        Gson gson = new Gson();
        // Gson returns null for empty input, and myid may be absent from the JSON, so both are
        // checked before launching.
        ClassInfo info = gson.fromJson(classInfo, ClassInfo.class);
        if (info != null && info.myid != null) {
            UpimeUtils.startUpimeById(getActivity(), info.myid);
        }
    }

    @JavascriptInterface
    public void tokenError(String errorMessage) {
        mContext.sendBroadcast(new Intent("token error no tip"));
    }

    @JavascriptInterface
    public void requireFullscreen(String data) {
        boolean require = false;

        // Accepts either a JSON array whose first element is a boolean, such as [true], or a bare
        // string. [true] and true turn fullscreen on, while [false], false, any other text or a
        // parse error turn it off.
        if(data.startsWith("[")) {
            try {
                require = (Boolean)new JSONArray(data).get(0);
            } catch (JSONException e) {
                e.printStackTrace();
                require = false;
            }
        } else {
            require = data.equals("true");
        }

        // inmain false means the page is fullscreen, which makes onBackPressed report the press as
        // handled.
        if (require == true) {
            inmain = false;
            //hide tab&title
            getActivity().sendBroadcast(new Intent("main na hide"));
        } else {
            inmain = true;
            //resume tab&title
            getActivity().sendBroadcast(new Intent("main na show"));
        }
    }

    @Override
    public boolean onBackPressed() {
        if (webView != null) {
            webView.evaluateJavascript("window.nativeBack();", null);
        }
        // Returns true only in fullscreen. The result of nativeBack is not awaited, so in normal
        // mode false is returned whatever the page does with the back call.
        return inmain ? false : true;
    }

    @JavascriptInterface
    public void downloadFile(String filename){
        Log.e("xxxx","下载信息"+filename);
        // The name given by the page is passed unchanged to DownloadDataUtil together with the
        // activity.
        new DownloadDataUtil().download(filename,getActivity());
    }

    private void permissionRW(Activity activity) {
        // Requests both storage permissions together when either is missing; 666 is the request
        // code that any result callback will receive.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    666);
        }
    }
}
