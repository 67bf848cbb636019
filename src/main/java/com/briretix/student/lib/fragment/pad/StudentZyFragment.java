/*
 * Hosts a web page inside the fragment and lets that page talk to the native app. `init` builds a
 * `WebViewWrapper`, and once the wrapper reports completion, the WebView is attached, configured
 * and loaded with this fragment exposed to JavaScript. `initReceiver` registers a broadcast
 * receiver whose actions are either turned into `Message`s for the inherited `handler` or pushed
 * straight into the page. That receiver also drives a video upload, with a token step followed by
 * a send step. Lifecycle callbacks tell the page about foreground, background and back presses,
 * and the receiver is unregistered in `onDestroyView`.
 */
package com.briretix.student.lib.fragment.pad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.StudyCenterActivity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.WebViewWrapper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.soulwolf.image.picturelib.PictureProcess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentZyFragment extends WebFragment implements Main.MyListener {

    /**
     * Created in `initReceiver` and registered on `mContext`; it stays null until then, which is
     * why `onDestroyView` checks it before unregistering.
     */
    BroadcastReceiver recv;
    /**
     * Holds the last answer from the page's `window.nativeBack()`: true when the page reported it
     * handled the back press.
     */
    boolean b = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init(){
        // Declared final so the anonymous listener below can capture it.
        final String url = SingleUrlGetter.studentZyFragment();
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                // The WebView is only attached, configured and loaded after the wrapper reports
                // completion, so the page never loads into a view that is not yet in the layout.
                super.onCompleted();
                ((ViewGroup) view).addView(webView.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setProperty();
                // Remote WebView debugging is turned on only when the app's `ApplicationInfo`
                // carries `FLAG_DEBUGGABLE`.
                webView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.setJavaScriptEnabled(true);
                // The same fragment is exposed under two JavaScript names, so the page can call
                // any `@JavascriptInterface` method, such as `tokenError`, through either one.
                webView.addJavascriptInterface(StudentZyFragment.this, "upimeNative_");
                webView.addJavascriptInterface(StudentZyFragment.this, "p403");
                webView.loadUrl(url);
            }
        });
        webView.init(getActivity());
        // The picture processor and `handler` must exist before any broadcast or activity result
        // arrives, because both paths post to `handler` or call `mPictureProcess`.
        mPictureProcess = new PictureProcess(this);
        mPictureProcess.setOrientation(0);
        handler = new WeakHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused, so `init` and `initReceiver` run only on the first
        // call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_empty, container, false);
            init();
            initReceiver();
        }

        return view;
    }

    @Override
    @JavascriptInterface
    public void tokenError(String callback) {
        // Reached from page JavaScript; the `callback` argument is ignored and only a broadcast is
        // sent.
        getActivity().sendBroadcast(new Intent("token error no tip"));
    }

    public void initReceiver() {
        recv = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Most branches copy one intent extra into `msg.obj` under a numeric `what` and
                // leave its handling to `handler`; the branch bodies for `close_check_homework`
                // and `checked_collection` are empty.
                String action = intent.getAction();
                if("action show news ZY".equals(action)) {
                    webView.evaluateJavascript("window.updateZY();",null);
                } else if("zy_submit_succ".equals(action) || "zy_submit_fail".equals(action)) {
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = intent.getStringExtra("finish_editor");
                    handler.sendMessage(msg);
                } else if("publish_answer_succ".equals(action)) {
                    Message msg = new Message();
                    msg.what = 7;
                    msg.obj = intent.getStringExtra("answer");
                    handler.sendMessage(msg);
                } else if("pizhu_succ".equals(action)){
                    String data = intent.getStringExtra("data");
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = data;
                    handler.sendMessage(msg);
                } else if("close_check_homework".equals(action)) {

                } else if("assign_newzy_upime".equals(action)) {
                    String zyUpime = intent.getStringExtra("zyUpime");
                    parseUpimeData(zyUpime);
                } else if("share_picture_success".equals(action)) {
                    Message msg = new Message();
                    msg.what = 11;
                    handler.sendMessage(msg);
                }else if("checked_collection".equals(action)) {

                } else if("picture_choose_list".equals(action)) {
                    Message msg = new Message();
                    msg.what = 4112;
                    msg.obj = intent.getStringExtra("picture_choose_list");
                    handler.sendMessage(msg);
                }else if ("get_token_success".equals(action)){
                    // Second step of the video upload: the token and sign are stored in static
                    // `AppLike` fields and then used to send the file whose path was saved earlier
                    // in `uploadVideoParams`.
                    AppLike.writetoken = intent.getStringExtra("token");
                    AppLike.sign = intent.getStringExtra("sign");
                    try {
                        // uploadVideoParams: [videoPath, callback]
                        JSONArray jsonArray = new JSONArray(uploadVideoParams);

                        String vPath = jsonArray.optString(0);
                        uploadVideo_cb = jsonArray.optString(1);

                        File folder = new File(vPath);

                        JSONObject videoInfo = new JSONObject();
                        videoInfo.put("title", "");
                        videoInfo.put("tag", "");
                        videoInfo.put("desc", "");
                        // The metadata fields title, tag and desc are always sent as empty
                        // strings.
                        DataService.getService().sendVideoToPolyv(appLike.getToken(), AppLike.writetoken, videoInfo.toString(), folder, AppLike.sign);
                    } catch (Exception e){
                        Log.e("xxxxx", e.toString());
                    }
                } else if ("send_video_success".equals(action)){
                    String sendSuccess = intent.getStringExtra("sendSuccess");
                    Log.e("xxxxxxx", uploadVideo_cb+"---"+sendSuccess);
                    // `sendSuccess` is inserted as-is, unquoted, so it must already be a
                    // JavaScript literal; the stored callback id is quoted.
                    webView.evaluateJavascript("javascript:window.__record_callback(\""+uploadVideo_cb+"\"," + sendSuccess + ");",null);
                } else if ("get_ali_success".equals(action)){
                    String uploadAddress = intent.getStringExtra("uploadAddress");
                    String uploadAuth = intent.getStringExtra("uploadAuth");
                    String videoId = intent.getStringExtra("videoId");
                    // The upload address, auth and video id come from the broadcast and are passed
                    // unchanged to the inherited `aliUpload`.
                    aliUpload(uploadAddress, uploadAuth, videoId);
                }
            }
        };
        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction("action show news ZY");
        intentToReceiveFilter.addAction("zy_submit_succ");
        intentToReceiveFilter.addAction("zy_submit_fail");
        intentToReceiveFilter.addAction("publish_answer_succ");
        intentToReceiveFilter.addAction("close_check_homework");
        intentToReceiveFilter.addAction("pizhu_succ");
        intentToReceiveFilter.addAction("assign_newzy_upime");
        intentToReceiveFilter.addAction("share_picture_success");
        intentToReceiveFilter.addAction("checked_collection");
        intentToReceiveFilter.addAction("picture_choose_list");
        intentToReceiveFilter.addAction("send_video_success");
        intentToReceiveFilter.addAction("get_token_success");
        intentToReceiveFilter.addAction("get_ali_success");
        // The permission argument means only senders holding `com.briretix.P_tt` can deliver these
        // actions; a null scheduler runs `onReceive` on the main thread.
        mContext.registerReceiver(recv, intentToReceiveFilter, "com.briretix.P_tt", null);
    }



    public void parseUpimeData(String jsonString) {
        try {
            JSONObject obj = new JSONObject(jsonString);
            // A reply without a `code` defaults to -1 and is treated as a failure, showing the
            // network-error toast.
            if (obj.optInt("code", -1) == 0) {
                JSONObject dataObj = obj.optJSONObject("obj");
                Message msg = new Message();
                msg.what = 8;
                msg.obj = dataObj.toString();
                handler.sendMessage(msg);
            } else {
                ToastUtil.showNetErrorShort(mContext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // choose video
        if (requestCode == 4112){
            Message m = new Message();
            m.what = 4112;
            m.obj = getLocalVideoDuration(videoPath);
            handler.sendMessage(m);
        } else {
            // Every other request code is handed to the picture processor.
            mPictureProcess.onProcessResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected String getLocalVideoDuration(String videoPath) {
        String duration = "";
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // A duration of "65432" ms becomes 65 by integer division, giving
            // `[{"path":…,"type":"video","duration":65}]`; key order follows the `HashMap`.
            retriever.setDataSource(videoPath);
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            int d = Integer.parseInt(duration);

            Map<String, Object> m = new HashMap<String, Object>();
            m.put("path", videoPath);
            m.put("type", "video");
            m.put("duration", d/1000);
            JSONObject o = new JSONObject(m);

            JSONArray ay = new JSONArray();
            ay.put(o);

            return ay.toString();
        } catch (Exception e){
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public void onResume() {
        // The page is told about the foreground before the superclass resumes.
        webView.evaluateJavascript("window.applicationEnterForeground();",null);
        Main.myListener = this;
        super.onResume();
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
        // While hidden, the fragment stops being `Main`'s listener; it registers again when shown.
        Main.myListener = hidden?null:this;
    }

    @Override
    public boolean onBackPressed() {
        if(webView != null) {
            // The page answers asynchronously; any reply other than "true" sends the whole task to
            // the background on the UI thread.
            webView.evaluateJavascript("window.nativeBack();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    if(s.equals("true")) {
                        b = true;
                    } else {
                        b = false;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getActivity().moveTaskToBack(true);
                            }
                        });
                    }
                }
            });
            // Returns true before the page has answered, so the back press is always consumed
            // while a WebView exists.
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        if(recv != null) {
            // Paired with the registration made in `initReceiver`.
            mContext.unregisterReceiver(recv);
        }
        super.onDestroyView();
    }
}
