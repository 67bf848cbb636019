/*
 * Hosts a homework web page in a WebView and connects it to native screens and services. The page
 * calls the @JavascriptInterface methods, which are exposed under two names. These methods store
 * callback ids in fields and then start activities, or download grading files one at a time on
 * background threads before opening the checking screen. A broadcast receiver registered in
 * onCreateView sends results back, either as coded messages to the weak handler or straight into
 * the page through window.__record_callback with the saved callback id. Lifecycle methods tell the
 * page about foreground and background changes, hold the activity listener slots while visible,
 * and release the receiver and WebView.
 */
package com.briretix.student.lib.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.BaseActivity;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.QuoteCollectionAcvity;
import com.briretix.student.lib.activity.StudyCenterActivity;
import com.briretix.student.lib.activity.p403recorder_n;
import com.briretix.student.lib.fragment.pad.SingleUrlGetter;
import com.briretix.student.lib.model.CommonFileEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ImageUtil;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.student.lib.view.progressDialog;
import com.briretix.util.Http;
import com.briretix.util.ZIP;

import java.io.File;
import java.io.IOException;

import net.soulwolf.image.picturelib.PictureProcess;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//有新的正规作业
public class ZyFragmentNew extends SinglePageFragment implements StudyCenterActivity.MyListener, Main.MyListener {

    /**
     * Static, so it is shared by every instance. quoteResource sets it to true before opening the
     * collection picker, and it is reset to false when a chosen collection comes back by
     * broadcast.
     */
    public static boolean quote;

    Logger logger = Logger.getLogger(ZyFragmentNew.class);
    String url;
    /**
     * Holds the ossPath values of attachments whose type is "img", taken from the latest
     * downloadThreadFile call. It is null when there are none, and goToCheckHomeWork then leaves
     * out the image_path_list extra.
     */
    public JSONArray image_array;
    private int studentId;
    /**
     * Only assigned when the page passes at least 15 arguments. Otherwise it keeps whatever an
     * earlier call set, and it is forwarded only when non-empty.
     */
    private String videoStatus;
    RelativeLayout view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//添加常亮
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Kept as a field because onCompleted later adds the WebView into this layout at full
        // size.
        view = (RelativeLayout) inflater.inflate(R.layout.zy_new_layout, container, false);
        mContext = getActivity();
        Bundle b = getArguments();
        if (b != null) {
            // When true, the page URL gets "&iszuoyeji=true" and the checking screen receives
            // is_zyj.
            isZYJ = b.getBoolean("supportZyj", false);
        }
        mPictureProcess = new PictureProcess(this);
        mPictureProcess.setOrientation(1);
        // Created before initReceiver because most broadcast branches post messages to this
        // handler.
        handler = new WeakHandler(this);
        getKeyBoardHeight();
        initReceiver();
        initWebWrapper();
        //申请读写权限
        requestPermissions();
        return view;
    }

    BroadcastReceiver recv;

    /**
     * Dispatches on exact action strings. Some actions post coded messages to the handler (0x04,
     * 0x05, 0x07, 0x0b). Others call into the page directly or start native work.
     */
    public void initReceiver() {
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("action show news ZY".equals(action)) {//显示新作业
                    // Asks the page to refresh its homework list.
                    webView.evaluateJavascript("window.updateZY();", null);
                } else if ("zy_submit_succ".equals(action) ||
                        "zy_submit_fail".equals(action)) {//完成编辑,跳回作业列表
                    Message message = new Message();
                    message.what = 0x04;
                    message.obj = intent.getStringExtra("finish_editor");
                    // Success and failure share code 0x04. Only the "finish_editor" extra travels
                    // with it.
                    handler.sendMessage(message);
                } else if ("publish_answer_succ".equals(action)) {
                    Message message = new Message();
                    message.what = 0x07;
                    message.obj = intent.getStringExtra("answer");
                    handler.sendMessage(message);
                } else if ("pizhu_succ".equals(action)) {
                    String data = intent.getStringExtra("data");
                    Message message = new Message();
                    message.what = 0x05;
                    message.obj = data;
                    handler.sendMessage(message);
                } else if ("close_check_homework".equals(action)) {

                    closeCheck();
                } else if ("assign_newzy_upime".equals(action)) {

                    String zyUpime = intent.getStringExtra("zyUpime");
                    parseUpimeData(zyUpime);
                } else if ("share_picture_success".equals(action)) {
                    Message message = new Message();
                    message.what = 0x0b;
                    handler.sendMessage(message);
                } else if ("checked_collection".equals(action)) {//供资源模块返回选择的收藏
                    quote = false;
                    // The chosen entity is turned back into JSON with Gson and passed to the page
                    // under quote_cb. For example, with quote_cb "c1" the script becomes
                    // javascript:window.__record_callback("c1",{...});
                    CommonFileEntity collection = (CommonFileEntity) intent.
                            getSerializableExtra("collection");

                    Gson gson = new Gson();
                    String json = gson.toJson(collection);

                    String sc = "javascript:window.__record_callback(\"" + quote_cb + "\"," + json + ");";
                    webView.evaluateJavascript(sc, null);
                } else if ("get_token_success".equals(action)) {
                    // Token and sign are stored on AppLike statics first, then used for the upload
                    // below.
                    AppLike.writetoken = intent.getStringExtra("token");
                    AppLike.sign = intent.getStringExtra("sign");
                    try {
                        // uploadVideoParams is a JSON array of [filePath, callbackId]. An empty
                        // string means no upload is pending, so only the token is stored. A null
                        // value throws here and lands in the catch, which only logs.
                        if (uploadVideoParams.equals("")) {
                            return;
                        }
                        JSONArray params = new JSONArray(uploadVideoParams);
                        String filePath = params.optString(0);
                        uploadVideo_cb = params.optString(1);
                        File file = new File(filePath);
                        // The upload goes out with empty title, tag and desc metadata.
                        JSONObject object = new JSONObject();
                        object.put("title", "");
                        object.put("tag", "");
                        object.put("desc", "");
                        DataService.getService().sendVideoToPolyv(appLike.getToken(), AppLike.writetoken, object.toString(), file, AppLike.sign);
                    } catch (Exception e) {
                        Log.e("xxxxx", e.toString());
                    }
                } else if ("send_video_success".equals(action)) {
                    String sendSuccessParams = intent.getStringExtra("sendSuccess");
                    Log.e("xxxxxxx", uploadVideo_cb + "---" + sendSuccessParams);
                    // The "sendSuccess" extra is inserted without quotes, so it must already be a
                    // JSON literal for this script to parse.
                    String sc = "javascript:window.__record_callback(\"" + uploadVideo_cb + "\"," + sendSuccessParams + ");";
                    webView.evaluateJavascript(sc, null);
                }else if ("get_ali_success".equals(action)){
                    String uploadAddress , uploadAuth ,videoId;
                    uploadAddress = intent.getStringExtra("uploadAddress");
                    uploadAuth = intent.getStringExtra("uploadAuth");
                    videoId = intent.getStringExtra("videoId");
                    aliUpload(uploadAddress,uploadAuth,videoId);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action show news ZY");
        filter.addAction("zy_submit_succ");
        filter.addAction("zy_submit_fail");
        filter.addAction("publish_answer_succ");
        filter.addAction("close_check_homework");
        filter.addAction("pizhu_succ");
        filter.addAction("assign_newzy_upime");
        filter.addAction("share_picture_success");
        filter.addAction("checked_collection");
        filter.addAction("get_token_success");
        filter.addAction("send_video_success");
        filter.addAction("get_ali_success");
        // Only senders holding the "com.briretix.P_tt" permission are delivered to this receiver.
        // onDestroyView unregisters it.
        mContext.registerReceiver(recv, filter, "com.briretix.P_tt", null);
    }

    /**
     * A reply whose "code" is 0 posts its "obj" object as a string under code 0x08. Any other
     * code, including a missing one (default -1), shows a network error toast. Malformed JSON is
     * only printed.
     */
    public void parseUpimeData(String json) {
        try {
            JSONObject object = new JSONObject(json);
            if (object.optInt("code", -1) == 0) {
                JSONObject sub = object.optJSONObject("obj");
                Message msg = new Message();
                msg.what = 0x08;
                msg.obj = sub.toString();
                handler.sendMessage(msg);
            } else {
                ToastUtil.showNetErrorShort(mContext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void initWebWrapper() {
        // The role letter "t" or "s" is chosen by isTeacher.
        url = SingleUrlGetter.zyFragmentNew(appLike.isTeacher() ? "t" : "s");
        if (appLike.isPad())//平板的业务逻辑
            url += "&isAndroidPad=true";
        logger.debug(url);
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {

            @Override
            public void onPageFinished() {
                super.onPageFinished();
            }

            @Override
            public void onPageStart() {
                super.onPageStart();
            }

            @Override
            public void onCompleted() {
                // This local View shadows the field. ZyFragmentNew.this.webView is the wrapper,
                // and getWebView() returns the actual view that is attached.
                final View webView = ZyFragmentNew.this.webView.getWebView();
                view.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // Remote debugging of web contents is turned on only when the app is built
                // debuggable.
                ZyFragmentNew.this.webView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                ZyFragmentNew.this.webView.setProperty();
                ZyFragmentNew.this.webView.setJavaScriptEnabled(true);
                if (isZYJ)
                    ZyFragmentNew.this.webView.loadUrl(url + "&iszuoyeji=true");
                else
                    ZyFragmentNew.this.webView.loadUrl(url);
                // The same fragment object is exposed under two JavaScript names, so the page can
                // reach these methods through either one.
                ZyFragmentNew.this.webView.addJavascriptInterface(ZyFragmentNew.this, "p403");
                ZyFragmentNew.this.webView.addJavascriptInterface(ZyFragmentNew.this, "upimeNative_");

                ImageUtil.getInsatnce().saveWebviewImageToGallery(getActivity(),webView,ZyFragmentNew.this.webView.isSystemCore);


            }
        });
        webView.init(getActivity());
    }

    /**
     * params is a JSON array of [zyId, callbackId]. The callback id is kept in publishAnswerCb,
     * and the id is passed to the recorder screen. Malformed input is printed, and no screen
     * opens.
     */
    @JavascriptInterface
    public void publishAnswer(String params) {
        try {
            JSONArray array = new JSONArray(params);
            Intent intent = new Intent();
            intent.setClass(getActivity(), p403recorder_n.class);
            intent.putExtra("zyId", array.get(0).toString());
            //回调
            publishAnswerCb = array.get(1).toString();
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a positional JSON array from the page: 0 attachment list, 1 grading URL, 2 type, 4
     * zyId, 5 file id, 6 callback, 7 duration, 8 label, 9 score, 10 comment, 12 status, 13 student
     * id, 14 video status. Index 3 and index 11 are not read. It then starts the sequential
     * download at index 0 behind a loading dialog. Any exception is logged and stops before the
     * dialog appears.
     */
    @JavascriptInterface
    public void downloadThreadFile(String data) {
        Log.d("xx", "downloadThreadFile:" + data);
        // Reset on every call so indexes and images from a previous thread do not carry over.
        downIndex = 0;
        image_array = null;//图片数组
        try {
            JSONArray array = new JSONArray(data);
            //可以批阅的文件列表
            JSONArray downloadArray = new JSONArray(array.get(0).toString());// 线程的附件列表
            int len = downloadArray.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject obj = (JSONObject) downloadArray.get(i);
                    if (obj.optString("type").toString().equals("img")) {
                        if (image_array == null) {
                            image_array = new JSONArray();
                        }
                        image_array.put(obj.opt("ossPath"));
                    }
                }
            }
            // The same list is parsed once more and kept for contralDownLoad to walk through.
            downLoadInfoArray = new JSONArray(array.get(0).toString());

            pigaiUrl = array.get(1).toString();//批阅文件路径
            pigaiType = array.get(2).toString();//zuoye or pizhu

            zyId = array.get(4).toString();
            pigaiFileId = array.get(5).toString();
            pigaiCb = array.get(6).toString();
            // A missing label gives "0", which becomes 0. A non-numeric value throws
            // NumberFormatException into the outer catch.
            evaluate_label = Integer.parseInt(array.optString(8, "0"));
            String scoreStr = array.optString(9, "");
            // A missing or empty score becomes 200.
            if (TextUtils.isEmpty(scoreStr)) {
                evaluate_score = 200;
            } else {
                evaluate_score = Integer.parseInt(scoreStr);
            }
            evaluate_comment = array.optString(10, "");
            // When index 12 is absent, the status defaults to 12.
            zyStatus = array.optInt(12, 12);//新作业老师批阅,状态码需传入
            studentId = array.optInt(13);//学生ID
            if (array.length() >= 15) {
                videoStatus = array.optString(14);
            }
            // The duration is read only when index 7 exists. getLong throws if that value is not
            // numeric.
            if (array.length() > 7)
                pgDuration = array.getLong(7);
            myDialog = progressDialog.getMyDialog(mContext, R.string.loading, true);
            myDialog.show();
            contralDownLoad(downIndex);
        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
        }
    }

    /**
     * Callback id saved by quoteResource and used when the "checked_collection" broadcast arrives.
     */
    public String quote_cb = "";

    /**
     * If data cannot be parsed, quote_cb keeps its previous value, but the collection picker still
     * opens.
     */
    @JavascriptInterface
    public void quoteResource(String data) {
        try {
            JSONArray array = new JSONArray(data);
            quote_cb = array.get(0).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        quote = true;
        Intent collectionIntent = new Intent(mContext, QuoteCollectionAcvity.class);
        startActivity(collectionIntent);
    }

    /**
     * 批阅模块
     *
     * @param i 需要下载文件的索引
     */
    public void contralDownLoad(int i) {
        // With an empty list this returns before dismissing the dialog and before any checking
        // step.
        if (downLoadInfoArray.length() == 0) {
            return;
        }
        // Example: with 3 attachments, indexes 0, 1 and 2 are downloaded, and the call with 3
        // lands here. Type "pizhu" opens the checking screen directly. Every other type posts 0x06
        // to the handler.
        if (i == downLoadInfoArray.length()) {//已经下载完
            myDialog.dismiss();
            //至此完成了下载全部文件的动作
            if (!pigaiType.equals("pizhu")) {
                //下载完成了,批阅
                handler.sendEmptyMessage(0x06);
            }
            if (pigaiType.equals("pizhu")) {
                goToCheckHomeWork();
            }
        } else {
            try {
                JSONObject obj = new JSONObject(downLoadInfoArray.get(i).toString());
                String suffix = obj.optString("name");
                // The attachment name is appended to the download folder path. isInsideFolder
                // rejects names such as "../x" that would resolve outside that folder, and the
                // chain then stops.
                String target = pathList.get(0) + suffix;
                if (!isInsideFolder(pathList.get(0), target)) {
                    logger.error("invalid file name: " + suffix);
                    return;
                }
                downLoadZy(obj.optString("url"), target);
            } catch (JSONException e) {
                logger.error(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * When folder ends with a separator, it is used as the base. Otherwise its parent directory is
     * the base. Canonical paths resolve ".." and links. The prefix test adds a trailing separator
     * so "/d/zy2/a" does not count as inside "/d/zy". Example: folder "/d/zy/" and path
     * "/d/zy/../x" give "/d/x", so the result is false. An IOException also gives false.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            File dir = folder.endsWith("/") || folder.endsWith(File.separator)
                    ? new File(folder) : new File(folder).getAbsoluteFile().getParentFile();
            if (dir == null) {
                return false;
            }
            String base = dir.getAbsoluteFile().getCanonicalPath();
            String target = new File(path).getAbsoluteFile().getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each file gets its own thread. On success the index is advanced and contralDownLoad fetches
     * the next file from that thread, so files download one after another in list order. On error
     * the dialog is closed on the UI thread, a toast is shown, and the chain ends.
     */
    public void downLoadZy(final String url, final String path) {
        Log.i("xx", String.format("download zy %s %s", url, path));

        new Thread(new Runnable() {
            @Override
            public void run() {
                Http.downloadWithProgress(url, path, new Http.DownloadProgress() {
                    @Override
                    public void progress(int progress) {
                    }

                    @Override
                    public void success() {
                        downIndex++;
                        contralDownLoad(downIndex);
                    }

                    @Override
                    public void error() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myDialog.dismiss();
                                ToastUtil.showNetErrorShort(mContext);
                            }
                        });
                    }
                });
            }
        }).start();

    }


    /**
     * 可以开始批阅啦
     */
    public void goToCheckHomeWork() {
        // Packs everything downloadThreadFile stored into extras. plist_path is the download
        // folder that contralDownLoad wrote into.
        Intent intent = new Intent();
        intent.putExtra("plist_path", pathList.get(0));
        if (image_array != null) {
            intent.putExtra("image_path_list", image_array.toString());
        }
        intent.putExtra("zyId", zyId);
        intent.putExtra("pigai_cb", pigaiCb);
        intent.putExtra("pizhu_file_id", pigaiFileId);
        intent.putExtra("pizhu_url", pigaiUrl);
        intent.putExtra("is_zyj", isZYJ);
        intent.putExtra("pg_duration", pgDuration);
        intent.putExtra("evaluate_label", evaluate_label);
        intent.putExtra("evaluate_score", evaluate_score);
        intent.putExtra("evaluate_comment", evaluate_comment);
        intent.putExtra("zy_status", zyStatus);
        intent.putExtra("student_id", studentId);
        if (!TextUtils.isEmpty(videoStatus)) {
            intent.putExtra("video_status", videoStatus);
        }
        intent.setClass(getActivity(), CheckHomeWorkActivity.class);
        startActivity(intent);
    }

    /**
     * Sends the string "back" under the saved grading callback. For example, pigaiCb "p9" gives
     * window.__record_callback("p9","back");
     */
    public void closeCheck() {
        //通知网页批阅已关闭
        String sc = "javascript:window.__record_callback(\"" + pigaiCb + "\",\"back" +
                "\");";
        webView.evaluateJavascript(sc, null);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 257 posts the duration of videoPath under code 257 whatever the resultCode is.
        // Every other request code goes to the picture processor.
        if (requestCode == 257) {
            Message msg = new Message();
            msg.what = 257;
            msg.obj = getLocalVideoDuration(videoPath);
            handler.sendMessage(msg);
        } else {
            mPictureProcess.onProcessResult(requestCode, resultCode, data);
        }
    }

    /**
     * 点击物理返回键首先调用js端方法判断网页能否处理返回，
     * 网页不处理时交给当前Activity返回
     */
    @Override
    public boolean onBackPressed() {
        // evaluateJavascript answers asynchronously, so this always returns true and the activity
        // does not act on its own. A null webView means the press is consumed with no effect.
        if (webView != null) {
            webView.evaluateJavascript("nativeBack();", new ValueCallback() {
                @Override
                public void onReceiveValue(Object o) {
                    // The result arrives JSON-encoded, so a boolean false from nativeBack() is the
                    // string "false". Any other value means the page handled the press.
                    if ("false".equals(o)) {
                        Activity activity = getActivity();
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).myBackPressed();
                        }
                    }
                }
            });

        }

        return true;
    }

    @Override
    public void onResume() {
        webView.evaluateJavascript("window.applicationEnterForeground();", null);
        // Holding both static listener slots only while resumed and not hidden lets the visible
        // fragment alone receive activity callbacks. onPause and onHiddenChanged clear them again.
        StudyCenterActivity.myListener = this;
        Main.myListener = this;
        super.onResume();
    }

    @Override
    public void onPause() {

        StudyCenterActivity.myListener = null;
        Main.myListener = null;
        super.onPause();

        webView.evaluateJavascript("window.applicationEnterBackground();", null);

        // A recorder that is still running is stopped when the fragment pauses. A paused recorder
        // is left as it is.
        needPause = true;
        if (mp3Recorder != null) {
            if (!mp3Recorder.isPausing()) {
                mp3Recorder.stop();
            }
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        StudyCenterActivity.myListener = hidden ? null : this;
        Main.myListener = hidden ? null : this;
    }

    @Override
    public void onDestroyView() {
        if (recv != null) {
            mContext.unregisterReceiver(recv);
        }
        // Loads a blank page before destroy so the page stops running first.
        webView.loadUrl("about:blank");
        webView.destroy();
        super.onDestroyView();
    }


    @Override
    public void ZipFile(String folder, String zipPath, String suffix) {
        // Submits only when the zip file was actually created. Otherwise a send error toast is
        // shown. Submission exceptions are only logged.
        ZIP.ZipFolder(folder, zipPath);
        if (new File(zipPath).exists()) {
            try {
                DataService.getService().submitHomeWork(appLike.getToken(), zipPath, suffix);
            } catch (Exception e) {
                logger.error(e);
                e.printStackTrace();
            }
        } else {
            ToastUtil.showShort(mContext, R.string.send_error);
        }
    }
}
