/*
 * Hosts a WebView page and answers the page's @JavascriptInterface calls with native work:
 * creating working folders, picking or shooting photos and videos, recording MP3 audio, writing
 * info.plist, zipping and submitting work, uploading video and saving images to the gallery.
 * Bridge methods run on the WebView's bridge thread, keep callback ids in fields and post Messages
 * to WeakHandler, which calls window.__record_callback(id, payload) in the page. The fields
 * pathList, rootFolderName, cb, videoCb and insertImageJson are shared between calls, so
 * startEditor must run before the methods that index pathList or use rootFolderName. A non-empty
 * cb selects a clock-in flow over the homework flow in several methods.
 */
package com.briretix.student.lib.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.czt.mp3recorder.MP3Recorder;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.WebWrapper;
import com.briretix.student.lib.record.RecordVideo;
import com.briretix.student.lib.record.VideoFile;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.CmdsUtils;
import com.briretix.student.lib.util.CompressImageUtil;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.util.UpimeUtils;
import com.briretix.student.lib.view.LoadingDialog;
import com.briretix.student.lib.view.MyToast;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.student.lib.view.progressDialog;
import com.briretix.util.Image;
import com.briretix.util.Permission;
import com.briretix.util.SoftKeyboardUtil;
import com.briretix.util.ZIP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.soulwolf.image.picturelib.PictureFrom;
import net.soulwolf.image.picturelib.PictureProcess;
import net.soulwolf.image.picturelib.exception.CameraOpenException;
import net.soulwolf.image.picturelib.listener.OnPicturePickListener;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mContext, appLike, logger and the static type, imageData and shareCallBack are used here but not
 * declared here, so they come from BaseFragment.
 */
@SuppressLint("ValidFragment")
public class SinglePageFragment extends BaseFragment {

    /**
     * Message codes 0 to 8 and 10 to 12, plus 257, all go through one switch in WeakHandler, so
     * any new code must not reuse an existing value.
     */
    public static final int TAKE_PHOTO_SUCCESS = 3;
    /**
     * Compared with the first element of the insertImages arguments to choose the camera over the
     * gallery.
     */
    public static final String CAMERA = "cam";

    /**
     * Rebuilt by startEditor in homework mode with one folder per name the page sends, in the
     * page's order; index 0 receives info.plist and is zipped, index 1 serves the "cmds" key and
     * index 2 the others, so at least three entries are needed before photo or audio calls.
     */
    public ArrayList<String> pathList = new ArrayList<>();
    public static final int START_RECORD_SUCC = 0;
    public static final int START_RECORD_FAIL = 1;
    public static final int STOP_RECORD = 2;
    public String imagePath;
    public String zyId;
    public boolean isZYJ;
    /**
     * Arguments of the last insertImages call, with the callback id at index 2; insertMultimedia
     * sets it to null so that a photo result is answered through videoCb instead.
     */
    public JSONArray insertImageJson;
    private String cb2 = "";
    public static final String PI_ZHU = "pizhu";
    public static final String RCMDS = "rcmds";
    public static final String CMDS = "cmds";
    public PictureProcess mPictureProcess;
    public WebViewWrapper webView;
    /**
     * Set only when startEditor gets a second element, so an earlier value carries over otherwise;
     * a non-empty value selects the clock-in flow in finishEditor and upimeRecorder and in the
     * FINISH_EDITOR and TAKE_PHOTO_SUCCESS cases.
     */
    public String cb = "";
    public String finishEditorCb;// 编辑器结束回调
    public String startRecordCb;// 开始录音回调
    public String stopRecordCb;// 结束录音回调
    public String publishAnswerCb;// 发布作业回调
    public String pigaiCb;// 批注回调
    /**
     * Shown by finishEditor in the clock-in flow and dismissed when the FINISH_EDITOR message is
     * handled.
     */
    public LoadingDialog loadingDialog;
    public LoadingDialog myDialog;
    /**
     * Switched by requireFullscreen: false after the page asks for fullscreen, true after it
     * leaves it.
     */
    public boolean inmain = true;
    /**
     * Read by the keyboard listener; when false, every keyboard change reports a height of 0.
     */
    public boolean inFirstPage = true;
    public JSONArray downLoadInfoArray;
    public String mp3Name;
    public String rootFolderName;
    public String rootFolderName2;
    /**
     * Created by record and stopped and cleared by the STOP_RECORD case, so each recording gets a
     * new recorder.
     */
    public MP3Recorder mp3Recorder;
    public String pigaiType;
    public static final int DOWNLOAD_SUCC = 6;
    public int downIndex = 0;
    public static final int FINISH_EDITOR = 4;
    public static final int PIGAI_SUCC = 5;
    public static final int PUBLISH_ANSWER_SUCC = 7;
    public static final String IMAGE_PATH_LIST = "image_path_list";
    public static final String HOEEWORK_ID = "zyId";
    public static final String PGDURATION = "pg_duration";
    public static final String IMAGE_PATH = "image_path";
    public static final String IS_ZYJ = "is_zyj";
    public static final String STUDENT_ID = "student_id";
    public static final int ASSIGN_UPIME = 8;
    public static final int PUNCH_CLOCK = 10;
    public String recordUpimeCb;
    public long pgDuration = 0l;
    public static final String PIZHU_URL = "pizhu_url";
    public static final String PIZHU_FILE_ID = "pizhu_file_id";
    public String pigaiUrl;
    public boolean needPause = false;

    public static final String PIZHU_SUCC = "pizhu_succ";
    public static final int MSG_MINI_PROGRAM_RESULT = 12;
    public static final String PIGAI_CB = "pigai_cb";
    public static final String EVALUATE_COMMENT = "evaluate_comment";
    public static final String EVALUATE_SCORE = "evaluate_score";
    public static final String EVALUATE_LABEL = "evaluate_label";
    public static final String CLOSE_CHECK_HOMEWORK = "close_check_homework";
    public static final String PLIST_PATH = "plist_path";
    public static final String ZY_STATUS = "zy_status";
    public String pigaiFileId;
    public String evaluate_comment;
    public int evaluate_score;
    public int evaluate_label;
    public int zyStatus;
    /**
     * Has no initializer here, so it must be assigned before any bridge method that posts to it
     * runs.
     */
    public WeakHandler handler;

    public static final String SHARE_PICTURE_SUCCESS = "share_picture_success";
    public static final int SHARE_SUCCESS = 11;
    /**
     * Used both as a Message code and as the request code in takeVideo.
     */
    public static final int VIDEO_PATH = 257;

    /**
     * Runs handleMessage on the looper of the thread that created it and turns each message into a
     * JavaScript call; callback ids are quoted where the sender did not quote them, and the
     * payloads in msg.obj are spliced in raw as JSON literals.
     */
    @SuppressLint("HandlerLeak")
    public class WeakHandler extends Handler {

        WeakReference<SinglePageFragment> weakReference;

        public WeakHandler(SinglePageFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the fragment has been collected the message is dropped and the page gets no
            // callback.
            SinglePageFragment fragment = weakReference.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case START_RECORD_FAIL:
                    // startRecordCb already carries its own quotes from record, so it goes in
                    // unquoted; the second argument is 1 for failure and 0 for success.
                    webView.evaluateJavascript("javascript:__record_callback(" + startRecordCb + "," + 1 + ");", null);
                    break;
                case START_RECORD_SUCC:
                    webView.evaluateJavascript("javascript:__record_callback(" + startRecordCb + "," + 0 + ");", null);
                    break;
                case STOP_RECORD:
                    // Stops the recorder before the page is told the file path, so the MP3 is
                    // complete when the page reads it.
                    if (mp3Recorder != null) {
                        mp3Recorder.stop();
                        mp3Recorder = null;
                    }
                    String mp3Path = (String) msg.obj;
                    webView.evaluateJavascript("javascript:window.__record_callback(\"" + stopRecordCb + "\",\"" + mp3Path + "\");", null);
                    break;
                case TAKE_PHOTO_SUCCESS:
                    String imgPath = (String) msg.obj;
                    Log.e("路径", imgPath);
                    try {
                        // More than two elements means the request came from insertImages; in the
                        // clock-in flow the callback also gets CompressImageUtil.list_size joined
                        // into an array, so a list of two entries x and y yields [x,y].
                        if (insertImageJson != null && insertImageJson.length() > 2) {
                            if (!cb.equals("")) {
                                String cb_img2 = insertImageJson.get(2).toString();
                                int len = CompressImageUtil.list_size.size();
                                StringBuilder models = new StringBuilder();
                                models.append("[");
                                for (int i = 0; i < len; i++) {
                                    models.append(CompressImageUtil.list_size.get(i));
                                    if (i != len - 1) {
                                        models.append(",");
                                    }
                                }
                                models.append("]");
                                webView.evaluateJavascript("javascript:window.__record_callback(\"" + cb_img2 + "\"," + imgPath + "," + models.toString() + ");", null);
                            } else {
                                Log.e("路径", "进入新的作业页面");
                                webView.evaluateJavascript("javascript:window.__record_callback(\"" + insertImageJson.get(2).toString() + "\"," + imgPath + ");", null);
                                // Cleared so a later picker result is not sent to an old callback.
                                videoCb = "";
                            }
                        } else {
                            // insertMultimedia nulled insertImageJson, so the callback id sent
                            // here is the one it stored in videoCb.
                            webView.evaluateJavascript("javascript:window.__record_callback(\"" + videoCb + "\"," + imgPath + ");", null);
                            videoCb = "";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case FINISH_EDITOR:
                    String from = (String) msg.obj;
                    // The dialog exists only in the clock-in flow, where finishEditor showed it.
                    if (!cb.equals("") && loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    webView.evaluateJavascript("javascript:window.__record_callback(\"" + finishEditorCb + "\"," + from + ");", null);
                    break;
                case PIGAI_SUCC:
                    String pigaiString = (String) msg.obj;
                    webView.evaluateJavascript("javascript:window.__record_callback(\"" + pigaiCb + "\"," + pigaiString + ");", null);
                    break;
                case DOWNLOAD_SUCC:
                    // Answers under pigaiCb with the first entry of pathList wrapped as a
                    // single-item string array.
                    webView.evaluateJavascript("javascript:window.__record_callback(\"" + pigaiCb + "\",[\"" + pathList.get(0) + "\"]);", null);
                    break;
                case PUBLISH_ANSWER_SUCC:
                    String publish_answer = (String) msg.obj;
                    webView.evaluateJavascript("javascript:window.__record_callback(\"" + publishAnswerCb + "\"," + publish_answer + ");", null);
                    break;
                case ASSIGN_UPIME:
                    String upime = (String) msg.obj;
                    webView.evaluateJavascript("javascript:window.__record_callback(\"" + recordUpimeCb + "\"," + upime + ");", null);
                    break;
                case PUNCH_CLOCK:
                    String punch_clock = (String) msg.obj;
                    // Punch-clock results reuse the callback id that upimeRecorder stored.
                    webView.evaluateJavascript("javascript:window.__record_callback(\"" + recordUpimeCb + "\"," + punch_clock + ");", null);
                    break;
                case MSG_MINI_PROGRAM_RESULT:
                    String[] values = (String[]) msg.obj;
                    Log.d("SinglePageFragment", Arrays.toString(values));
                    // values[0] is the payload and values[1] the callback id, which goes in single
                    // quotes.
                    webView.evaluateJavascript(String.format("window.__record_callback('%s',%s);", values[1], values[0]), null);
                    break;
                case SHARE_SUCCESS:
                    // Resets the share state in BaseFragment before telling the page.
                    BaseFragment.type = -1;
                    BaseFragment.imageData = "";
                    webView.evaluateJavascript(String.format("window.__record_callback(\"%s\");", shareCallBack), null);
                    break;
                case VIDEO_PATH:
                    String videoString = (String) msg.obj;
                    // The payload is the JSON array string built by getLocalVideoDuration(List).
                    webView.evaluateJavascript(String.format("window.__record_callback('%s',%s);", videoCb, videoString), null);
                    break;
            }
        }
    }

    /**
     * Passes the request code and data of every result to RecordVideo; resultCode is not passed
     * on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mRecordVideo.onActivtyResult(requestCode, data);
    }

    /**
     * Reads the duration in milliseconds and reports whole seconds by integer division, so 5999 ms
     * gives 5; the result is a one-item JSON array string, and any failure, such as an unreadable
     * file or a null duration, returns "".
     */
    protected String getLocalVideoDuration(String path) {
        String zip = "";
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(path);
            String sec = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); // 播放时长单位为毫秒
            int length = Integer.parseInt(sec);
            Map<String, Object> map = new HashMap<>();
            map.put("path", path);
            map.put("type", "video");
            map.put("duration", length / 1000);
            JSONObject jsonObject = new JSONObject(map);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
            zip = jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return zip;
    }

    private RecordVideo mRecordVideo;

    /**
     * Sets up the recorder with compression, a maxLength of 5 and mCallback; this must happen
     * before insertMultimedia or onActivityResult reach mRecordVideo.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecordVideo = new RecordVideo();
        mRecordVideo.needCompress()//需要压缩
                .maxLength(5)
                .addCallback(mCallback)
                .setMActivity(getActivity());

    }

    /**
     * Reports recorded or chosen videos to the page: first when they are created, then again when
     * compression ends.
     */
    private RecordVideo.Callback mCallback = new RecordVideo.Callback() {
        @Override
        public void onCompress(@NotNull VideoFile videoFile) {
            // Only the final states pass: 100 means compression finished and -1 means it failed;
            // progress values in between are ignored.
            if (videoFile.getProgress() == 100 || videoFile.getProgress() == -1) {
                handlerCompressRsult(videoFile);
            }
        }

        @Override
        public void onCompressMultiSucess(@NotNull List<VideoFile> videoFiles) {
            //可以不关心
        }

        @Override
        public void onSuccess(@NotNull VideoFile videoFile) {
            logger.info("info:" + videoFile);
            List<VideoFile> videoFiles = new ArrayList<>();
            videoFiles.add(videoFile);
            if (videoFile.getProgress() == 0) {
                handlerMultiVides(videoFiles);
            }
        }
    };

    /**
     * Copies the bytes in 1 KB chunks and swallows every exception; the result is the target's
     * absolute path when the target ends up non-empty and "" otherwise, so a zero-byte source
     * gives "".
     */
    public static String copyFile(File sourceFile, File targetPath) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(sourceFile);
            os = new FileOutputStream(targetPath);
            byte[] buff = new byte[1024];//指定缓冲区大小
            int byt = 0;//实际的字节数
            // 从流里读取一定数量的字节数，放入缓冲区，返回实际读到的字节数
            while ((byt = is.read(buff)) > 0) {
                os.write(buff, 0, byt);
            }
        } catch (Exception ignore) {
        } finally {
            // 关闭流
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception ignore) {
            }
        }
        return targetPath.length() != 0 ? targetPath.getAbsolutePath() : "";
    }


    /**
     * Expects [[folderNames...], callbackId?]. With no callback id it builds pathList under
     * filesDir/12138; with one it makes filesDir/first as the root and creates every name inside
     * it, so ["abc","cmds"] gives files/abc, files/abc/abc and files/abc/cmds, then returns the
     * root path to the page.
     */
    @JavascriptInterface
    public void startEditor(String info) {
        Log.e("参数", info);
        try {
            JSONArray jsonArray = new JSONArray(info);
            if (jsonArray.length() > 1) {
                cb = (String) jsonArray.get(1);
            }
            JSONArray array = (JSONArray) jsonArray.get(0);
            if (cb.equals("")) {
                rootFolderName2 = mContext.getFilesDir().getAbsolutePath() + "/12138";
                File rootFile = new File(rootFolderName2);
                if (!rootFile.exists()) {
                    rootFile.mkdir();
                }
                // Cleared so that indexes 0, 1 and 2 refer to this call's folders only.
                pathList.clear();
                for (int i = 0; i < array.length(); i++) {
                    String path = rootFolderName2 + "/" + array.get(i);
                    File cmdsFile = new File(path);
                    // mkdir returns false for a folder that already exists, so isDirectory keeps
                    // it; a name that cannot be created is skipped and the later indexes shift
                    // down.
                    if (cmdsFile.mkdir() || cmdsFile.isDirectory()) {
                        pathList.add(path);
                    }
                }
            } else {
                for (int i = 0; i < array.length(); i++) {
                    if (i == 0) {
                        rootFolderName = mContext.getFilesDir().getAbsolutePath() + "/" + array.get(0).toString();
                        File folder = new File(rootFolderName);
                        folder.mkdirs();
                    }
                    String path = rootFolderName + "/" + array.get(i);
                    File cmdsFile = new File(path);
                    cmdsFile.mkdirs();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the clock-in flow gets a callback; evaluateJavascript is posted to the UI thread
        // because WebView calls must run on it.
        if (!cb.equals("")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("javascript:window.__record_callback(\"" + cb + "\",\"" + rootFolderName + "\");", null);
                }
            });
        }
    }

    /**
     * Expects [source, folderKey, callbackId, maxCount?]; the folder key picks where picked images
     * are written, and the pick result comes back through mPicturePickListener and the
     * TAKE_PHOTO_SUCCESS case.
     */
    @JavascriptInterface
    public void insertImages(String insertPictures) {
        Log.e("商城图片", insertPictures);
        try {
            insertImageJson = new JSONArray(insertPictures);
            if (insertImageJson.get(1).toString().equals("")) {
                // An empty key selects the clock-in root, and the path ends in a trailing slash.
                imagePath = rootFolderName + "/" + insertImageJson.get(1).toString();
            } else if (insertImageJson.get(1).toString().equals("cmds")) {
                imagePath = pathList.get(1);
            } else {
                imagePath = pathList.get(2);
            }
            Log.e("最终路径", imagePath);
            if (insertImageJson.get(0).toString().equals(CAMERA)) {
                // A camera shot is limited to one picture and is clipped.
                mPictureProcess.setPictureFrom(PictureFrom.CAMERA);
                mPictureProcess.setClip(true);
                mPictureProcess.setMaxPictureCount(1);
                mPictureProcess.execute(mPicturePickListener);
            } else {
                mPictureProcess.setPictureFrom(PictureFrom.GALLERY);
                mPictureProcess.setClip(false);
                //添加限制 初始为3张图
                if (insertImageJson.length() > 3) {
                    // The cast needs a JSON integer at index 3; without that element the gallery
                    // allows 3 pictures.
                    mPictureProcess.setMaxPictureCount((int) insertImageJson.get(3));
                } else {
                    mPictureProcess.setMaxPictureCount(3);
                }
                mPictureProcess.execute(mPicturePickListener);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback id from insertMultimedia; while it is non-empty, picker results are sent as
     * path/type/duration objects through getImageString.
     */
    String videoCb = "";
    public String videoPath = "";

    /**
     * Expects [{source, type, pwd}, callbackId] and picks one of four flows: camera video through
     * RecordVideo, gallery video through the picker, or a camera or gallery photo saved into the
     * pathList folder chosen by pwd.
     */
    @JavascriptInterface
    public void insertMultimedia(String insertPictures) {
        try {
            JSONArray array = new JSONArray(insertPictures);
            JSONObject object = array.getJSONObject(0);
            videoCb = array.getString(1);
            // Setting this to null sends a photo result to the videoCb branch of
            // TAKE_PHOTO_SUCCESS.
            insertImageJson = null;
            if (object.getString("source").equals("cam")) {
                if (object.getString("type").equals("video")) {
                    // Skipped when the fragment is detached, because RecordVideo needs the
                    // fragment's activity.
                    if (null != getActivity())
                        mRecordVideo.execute(this, mCallback);//使用库的录制功能
                } else {
                    // "cmds" writes into pathList[1]; every other value writes into pathList[2].
                    if (object.getString("pwd").equals("cmds")) {
                        imagePath = pathList.get(1);
                    } else {
                        imagePath = pathList.get(2);
                    }
                    File imgFile = new File(imagePath);
                    if (!imgFile.exists()) {
                        imgFile.mkdir();
                    }
                    mPictureProcess.setPictureFrom(PictureFrom.CAMERA);
                    mPictureProcess.setClip(true);
                    mPictureProcess.setMaxPictureCount(1);
                    mPictureProcess.execute(mPicturePickListener);
                }
            } else {
                if (object.getString("type").equals("video")) {
                    // Gallery videos end in .mp4, so the listener passes them on to solveVideoes.
                    mPictureProcess.setPictureFrom(PictureFrom.VIDEO);
                    mPictureProcess.setMaxPictureCount(3);
                    mPictureProcess.execute(mPicturePickListener);
                } else {
                    if (object.getString("pwd").equals("cmds")) {
                        imagePath = pathList.get(1);
                    } else {
                        imagePath = pathList.get(2);
                    }
                    File imgFile = new File(imagePath);
                    if (!imgFile.exists()) {
                        imgFile.mkdir();
                    }
                    mPictureProcess.setPictureFrom(PictureFrom.GALLERY);
                    mPictureProcess.setClip(false);
                    mPictureProcess.setMaxPictureCount(3);
                    mPictureProcess.execute(mPicturePickListener);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes an empty timestamped .mp4 under external storage's video folder, registers it with
     * MediaStore through the DATA column and starts the capture app with that Uri as output and
     * request code VIDEO_PATH.
     */
    private void takeVideo() {
        Intent intent = new Intent("android.media.action.VIDEO_CAPTURE", null);
        String videoFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "video";
        File file = new File(videoFile);
        if (!file.exists()) {
            file.mkdir();
        }
        videoPath = videoFile + "/" + System.currentTimeMillis() + "_" + "video.mp4";
        file = new File(videoPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.toString();
            }
        }

        Log.e("xxxxx", "视频路径--" + videoPath);
        ContentValues contentValues = new ContentValues(1);
        contentValues.put(MediaStore.Video.Media.DATA, videoPath);
        ContentResolver resolver = mContext.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The duration limit is in seconds, and a quality of 1 asks for high quality.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, VIDEO_PATH);
    }

    /**
     * Expects [path]; the result of delete is ignored and the page gets no callback.
     */
    @JavascriptInterface
    public void deleteFile(String src) {
        try {
            JSONArray array = new JSONArray(src);
            File file = new File(array.get(0).toString());
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds startRecord's arguments while the microphone permission dialog is open, so that the
     * grant can replay them.
     */
    String paramsAudio = "";

    @JavascriptInterface
    public void startRecord(String cbIds) {
        Log.e("商城录音", cbIds);
        // Without the permission, recording starts later from onRequestPermissionsResult with
        // request code 1000.
        if (Permission.permissionAudio(getActivity())) {
            record(cbIds);
        } else {
            paramsAudio = cbIds;
            requestAudio();
        }
    }

    /**
     * Expects [folderKey, callbackId]: "cmds" uses pathList[1], "rcmds" uses pathList[2] and
     * anything else uses rootFolderName; the random file name stays in mp3Name so that
     * finishRecord can rebuild the same path.
     */
    private void record(String cbIds) {
        try {
            JSONArray array = new JSONArray(cbIds);
            startRecordCb = "\"" + array.get(1).toString() + "\"";
            mp3Name = CmdsUtils.getRandomId() + ".mp3";
            if (array.get(0).equals(CMDS)) {
                mp3Recorder = new MP3Recorder(new File(pathList.get(1) + "/" + mp3Name));
            } else if (array.get(0).equals(RCMDS)) {
                mp3Recorder = new MP3Recorder(new File(pathList.get(2) + "/" + mp3Name));
            } else {
                mp3Recorder = new MP3Recorder(new File(rootFolderName + "/" + mp3Name));
            }
            // Every failure, whether bad JSON, a missing pathList entry or a recorder that cannot
            // start, clears mp3Recorder and reports failure.
            mp3Recorder.start();
            handler.sendEmptyMessage(START_RECORD_SUCC);
        } catch (Exception e) {
            mp3Recorder = null;
            handler.sendEmptyMessage(START_RECORD_FAIL);
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void finishRecord(String cbId) {
        Log.e("商城结束录音", cbId);
        Message m = new Message();
        try {
            JSONArray array = new JSONArray(cbId);
            stopRecordCb = array.get(1).toString();
            if (array.get(0).equals(CMDS)) {
                m.obj = pathList.get(1) + "/" + mp3Name;
            } else if (array.get(0).equals("")) {
                m.obj = rootFolderName + "/" + mp3Name;
            } else {
                m.obj = pathList.get(2) + "/" + mp3Name;
            }
            m.what = STOP_RECORD;
            handler.sendMessage(m);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void finishEditor(String info) {
        if (!cb.equals("")) {
            loadingDialog = progressDialog.getMyDialog(mContext, R.string.punch_clocking, true);
            loadingDialog.show();
            try {
                JSONArray array = new JSONArray(info);
                String clockId = array.get(0).toString();
                finishEditorCb = (String) array.get(3);
                punchClock(clockId, writeCmds((String) array.get(1)), array.get(2).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONArray array = new JSONArray(info);
                finishEditorCb = (String) array.get(3);
                writeCmds2((String) array.get(1));
                // The archive is placed in the 12138 root, outside the zipped folder pathList[0].
                String zipPath = rootFolderName2 + "/" + CmdsUtils.getRandomId() + ".briretix";
                File briretixFile = new File(zipPath);
                ZipFile(pathList.get(0), briretixFile.getAbsolutePath(), array.get(2).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String videoFilePath = "";
    public String uploadVideo_cb = "";
    public String uploadVideoParams = "";

    @JavascriptInterface
    public void uploadVideo(String params) {
        if (appLike.getUploadMode().equals("POLYV")) {
            if (AppLike.writetoken == null) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("title", "");
                    obj.put("tag", "");
                    obj.put("desc", "");
                    Log.e("xxxxx", obj.toString());
                    uploadVideoParams = params;
                    DataService.getService().getPolyvSign(appLike.getToken(), appLike.getCataId(), obj.toString());
                } catch (Exception e) {
                    Log.e("xxxxx", e.toString());
                }
            } else {
                //拿到写token,直接上传文件
                try {
                    JSONArray json = new JSONArray(params);
                    String path = json.optString(0);
                    uploadVideo_cb = json.optString(1);
                    File file = new File(path);
                    JSONObject obj = new JSONObject();
                    obj.put("title", "");
                    obj.put("tag", "");
                    obj.put("desc", "");
                    DataService.getService().sendVideoToPolyv(appLike.getToken(), AppLike.writetoken, obj.toString(), file, AppLike.sign);
                } catch (Exception e) {
                    Log.e("xxxxx", e.toString());
                }
            }
        } else {
            try {
                JSONArray json = new JSONArray(params);
                // aliUpload later reads this field, so this call must come first.
                videoFilePath = json.optString(0);
                uploadVideo_cb = json.optString(1);
                DataService.getService().getAliYunMessage(appLike.getToken(), "title", "video.mp4");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Written only when the upload token expires; onUploadStarted uses aliUpload's parameter of
     * the same name, which hides this field.
     */
    String uploadAuth = "";

    /**
     * Builds a new upload client for each call and uploads the file at videoFilePath; once the
     * upload succeeds, saveAli records the file name, videoId and 3, and a failure is only logged.
     */
    public void aliUpload(final String uploadAddress, final String uploadAuth, final String videoId) {
        VODUploadClient uploader = new VODUploadClientImpl(mContext.getApplicationContext());
        uploader.init(new VODUploadCallback() {


            @Override
            public void onUploadSucceed(UploadFileInfo info) {
                Log.e("zzzzzz", "onsucceed ------------------" + info.getFilePath());
                File file = new File(info.getFilePath());
                DataService.getService().saveAli(appLike.getToken(), file.getName(), videoId, 3);
            }

            @Override
            public void onUploadFailed(UploadFileInfo info, String code, String message) {
                Log.e("zzzzzz", "onfailed ------------------ " + info.getFilePath() + " " + code + " " + message);
            }

            @Override
            public void onUploadProgress(UploadFileInfo info, long uploadedSize, long totalSize) {
            }

            @Override
            public void onUploadTokenExpired() {
                Log.e("zzzzzz", "onExpired ------------- ");
                SinglePageFragment.this.uploadAuth = "此处需要设置重新刷新凭证之后的值";
                uploader.resumeWithAuth(SinglePageFragment.this.uploadAuth);
            }

            @Override
            public void onUploadRetry(String code, String message) {
                Log.e("zzzzzz", "onUploadRetry ------------- ");
            }

            @Override
            public void onUploadRetryResume() {
                Log.e("zzzzzz", "onUploadRetryResume ------------- ");
            }

            @Override
            public void onUploadStarted(UploadFileInfo info) {
                Log.e("zzzzzz", "onUploadStarted ------------- ");
                // This uploadAuth is the method parameter; the client needs the auth and address
                // set on each file as it starts.
                uploader.setUploadAuthAndAddress(info, uploadAuth, uploadAddress);
            }
        });
        String filePath = videoFilePath;
        VodInfo vodInfo = new VodInfo();
        vodInfo.setTitle("标题");
        vodInfo.setDesc("描述");
        uploader.addFile(filePath, vodInfo);
        uploader.start();
    }

    @JavascriptInterface
    public void upimeBridge_player(String cbIds) {
        try {
            JSONArray jsonArray = new JSONArray(cbIds);
            int kind = (int) jsonArray.get(0);
            String fileId = jsonArray.get(1).toString();
            if (kind == 5) {
                Intent intent = new Intent();
                intent.putExtra("P403_COMMON_FILE_ID", fileId);
                WebWrapper.startP403Player(mContext, intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void upimeRecorder(String cbIds) {
        try {
            JSONArray jsonArray = new JSONArray(cbIds);
            recordUpimeCb = jsonArray.opt(0).toString();
            Intent intent = new Intent();
            intent.putExtra("assignUpime", true);
            if (!cb.equals("")) {
                intent.putExtra("punch_clock", true);
            }
            WebWrapper.startP403Record(mContext, intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void upimeBridge_launch(String cbIds) {
        try {
            JSONArray jsonArray = new JSONArray(cbIds);
            JSONObject jsonObject = (JSONObject) jsonArray.get(0);
            // A missing myid gives -1, which is passed to UpimeUtils unchanged.
            int id = jsonObject.optInt("myid", -1);
            UpimeUtils.startUpimeById(getActivity(), id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the file writeCmds returned, which is info.plist or null for empty text; any exception
     * is dropped without a log.
     */
    private void punchClock(String clockWorkId, File zipFile, String pgDuration) {
        try {
            DataService.getService().punch_clock_request(appLike.getToken(), clockWorkId, zipFile, pgDuration);
        } catch (Exception e) {
        }
    }

    /**
     * Empty text returns null and writes nothing; otherwise rootFolderName/info.plist is
     * overwritten with the text in the platform charset, UTF-8 on Android, and the File is
     * returned even when the write failed.
     */
    private File writeCmds(String fileStr) {
        if (fileStr.equals("")) {
            return null;
        } else {
            File file = new File(rootFolderName + "/info.plist");
            FileOutputStream outputStream;
            try {
                outputStream = new FileOutputStream(file);
                outputStream.write(fileStr.getBytes());
                outputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return file;
        }

    }

    /**
     * Writes into pathList[0] even for empty text, so startEditor must have built pathList first.
     */
    public void writeCmds2(String fileStr) {
        File file = new File(pathList.get(0) + "/info.plist");
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(fileStr.getBytes());
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * native实现保存图片
     */
    @JavascriptInterface
    public void savePhotoToAlbum(final String userInfo) {
        // Expects [base64Image, fileName, callbackId], and fewer than three elements does nothing;
        // the values are kept in fields so that a later storage-permission grant can call save
        // with them.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray jsonArray = new JSONArray(userInfo);
                    if (jsonArray.length() > 2) {
                        base64Img = jsonArray.getString(0);
                        filename = jsonArray.getString(1);
                        cb2 = jsonArray.getString(2);
                        if (Permission.permissionRW(getActivity())) {
                            save(base64Img, filename, cb2);
                        } else {
                            request();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Base64.decode throws IllegalArgumentException on bad input, and decodeByteArray returns null
     * when the bytes are not an image.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private String base64Img;
    private String filename;

    /**
     * Wraps each picked path in a VideoFile, reports all of them to the page at once with their
     * destination paths, then starts compressing each; the result of each compression comes back
     * through mCallback.onCompress and updateZipStatus.
     */
    public void solveVideoes(List<String> paths) {
        List<VideoFile> videoFiles = new ArrayList<>();
        List<String> videos = new ArrayList<>();
        for (String item : paths) {
            VideoFile videoFile = mRecordVideo.createVideoFile(item);
            videoFiles.add(videoFile);
            videos.add(videoFile.getDestPath());
        }
        handlerMultiVides(videoFiles); //给js回调
        for (VideoFile videoFile : videoFiles) { //执行压缩
            mRecordVideo.execute(getActivity(), videoFile);
        }
    }

    /**
     * js （video）的回调本地视频资源
     * path 视频路径
     * duration 时长 秒 "duration":100;
     * type 类型 标识 type=video 时为视频
     * export_status 视频压缩状态 0完成 1未完成 2失败
     */
    protected void handlerMultiVides(List<VideoFile> paths) {
        // Durations are read on the caller's thread, and only the JavaScript call is handed to the
        // handler.
        Message m2 = new Message();
        m2.what = VIDEO_PATH;
        m2.obj = getLocalVideoDuration(paths);
        handler.sendMessage(m2);
    }

    /**
     * The duration comes from the source file but the reported path is the compressed destination;
     * export_status maps progress -1 to 2, 100 to 0 and any other value to 1, so 40 gives 1. One
     * unreadable item makes the whole result "".
     */
    protected String getLocalVideoDuration(List<VideoFile> paths) {
        String zip = "";
        try {
            JSONArray jsonArray = new JSONArray();
            for (VideoFile item : paths) {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(item.getSrcPath());
                String sec = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); // 播放时长单位为毫秒
                int length = Integer.parseInt(sec);
                Map<String, Object> map = new HashMap<>();
                map.put("path", item.getDestPath());
                map.put("type", "video");
                int progress = 0;
                if (item.getProgress() == -1) {
                    progress = 2;
                } else if (item.getProgress() == 100) {
                    progress = 0;
                } else {
                    progress = 1;
                }
                map.put("export_status", progress);
                map.put("duration", length / 1000);
                JSONObject jsonObject = new JSONObject(map);
                jsonArray.put(jsonObject);
            }
            zip = jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return zip;
    }

    /**
     * Reports one finished or failed compression; the JSON array goes to updateZipStatus as a
     * single-quoted string, which the page must parse.
     */
    private void handlerCompressRsult(VideoFile videoFile) {
        List<VideoFile> videoFiles = new ArrayList<>();
        videoFiles.add(videoFile);
        String jsstr = getLocalVideoDuration(videoFiles);
        String jsString = String.format("window.updateZipStatus('%s');", jsstr);
        webView.evaluateJavascript(jsString, null);
    }

    @JavascriptInterface
    public void cancelVideoZip(String data) {
        logger.info("cancelVideoZip:" + data);
        JSONArray array = null;
        try {
            array = new JSONArray(data);
            String params = (String) array.get(0);
            if (TextUtils.equals("close", params)) {
                mRecordVideo.closeAllCompress();
            } else if (TextUtils.isEmpty(params)) {
                return;
            } else {
                mRecordVideo.cancleCompress(params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    @JavascriptInterface
    public void tokenError(String json) {
        mContext.sendBroadcast(new Intent("token error no tip"));
    }

    /**
     * Sorts picker results by the first path: .mp4 goes to solveVideoes, a single .temp file or
     * any other image is compressed into imagePath, and GIFs are copied without compression; each
     * image result reaches the page through TAKE_PHOTO_SUCCESS.
     */
    OnPicturePickListener mPicturePickListener = new OnPicturePickListener() {


        @Override
        public void onSuccess(List<String> pictureList) {
            String path = pictureList.get(0);
            if (path.endsWith(".mp4") || path.endsWith(".MP4")) {
                solveVideoes(pictureList);
            } else {
                if (pictureList.size() == 1 && pictureList.get(0).endsWith(".temp")) {
                    CompressImageUtil compressImageUtil = new CompressImageUtil();
                    compressImageUtil.compressImage(mContext, imagePath, pictureList, true, new CompressImageUtil.CompressCallBack() {
                        @Override
                        public void success(String path) {
                            Log.e("zzzz", path);
                            Message m = new Message();
                            m.what = TAKE_PHOTO_SUCCESS;
                            if (!videoCb.equals("")) {
                                m.obj = getImageString(path);
                            } else {
                                // The path string goes into the JavaScript array as it is, so it
                                // must already be valid array items, like the quoted list the GIF
                                // branch builds.
                                m.obj = "[" + path + "]";
                            }
                            handler.sendMessage(m);
                        }
                    });

                } else if (pictureList.get(0).endsWith(".gif") || pictureList.get(0).endsWith(".GIF")) {
                    List<String> gifs = new ArrayList<>();
                    // Only GIF entries are kept, so other files in a mixed selection are dropped
                    // here.
                    for (String item : pictureList) {
                        if (item.endsWith(".gif") || item.endsWith(".GIF")) {
                            gifs.add(item);
                        }
                    }

                    if (gifs.size() != 0) {
                        int i = 0;
                        gifPath = new StringBuilder();
                        for (int len = gifs.size(); i < len; i++) {
                            String outPath = imagePath + "/" + CmdsUtils.getRandomId() + ".gif";
                            File srcFile = new File(gifs.get(i));
                            // A missing source is created empty, so copyFile returns "" for it.
                            if (!srcFile.exists()) {
                                try {
                                    srcFile.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            File targetFile = new File(outPath);
                            if (!targetFile.exists()) {
                                try {
                                    targetFile.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Entries are quoted and joined with commas, so two GIFs give
                            // "/a/x.gif","/a/y.gif".
                            if (i != len - 1) {
                                gifPath.append("\"" + copyFile(srcFile, targetFile) + "\",");
                            } else {
                                gifPath.append("\"" + copyFile(srcFile, targetFile) + "\"");
                            }
                        }
                    }
                    Message m = new Message();
                    m.what = TAKE_PHOTO_SUCCESS;
                    if (!videoCb.equals("")) {
                        m.obj = getImageString(gifPath.toString());
                    } else {
                        m.obj = "[" + gifPath.toString() + "]";
                    }
                    handler.sendMessage(m);
                } else {
                    CompressImageUtil compressImageUtil = new CompressImageUtil();
                    compressImageUtil.compressImage(mContext, imagePath, pictureList, true, new CompressImageUtil.CompressCallBack() {
                        @Override
                        public void success(String path) {
                            Log.e("zzz", path);
                            Message m = new Message();
                            m.what = TAKE_PHOTO_SUCCESS;
                            if (!videoCb.equals("")) {
                                m.obj = getImageString(path);
                            } else {
                                m.obj = "[" + path + "]";
                            }
                            handler.sendMessage(m);
                        }
                    });
                }
            }
        }

        // Splits on commas and removes quotes, so "/a.gif","/b.gif" becomes
        // [{path:"/a.gif",type:"image",duration:0},{path:"/b.gif",...}]; a path containing a comma
        // is split into two entries.
        private String getImageString(String path) {
            String[] imagePath = path.split(",");
            JSONArray array = new JSONArray();
            for (int i = 0; i < imagePath.length; i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("path", imagePath[i].replaceAll("\"", ""));
                map.put("type", "image");
                map.put("duration", 0);
                JSONObject jsonObject = new JSONObject(map);
                array.put(jsonObject);
            }
            return array.toString();
        }

        @Override
        public void onError(Exception e) {
            e.printStackTrace();
            if (e instanceof CameraOpenException)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyToast.makeText(mContext,R.string.err_open_camera,Toast.LENGTH_SHORT).show();
                    }
                });
        }

    };

    /**
     * This no-argument overload only delegates to Permission; request and requestAudio use the
     * framework's requestPermissions(String[], int) instead.
     */
    public void requestPermissions() {
        Permission.permissionCA2(getActivity());
    }

    /**
     * Registers a listener on the activity's keyboard state; off the first page, and when the
     * keyboard hides, the page always gets 0, and when it shows, only a system-core WebView gets
     * the px2dip value of 0.
     */
    public void getKeyBoardHeight() {
        SoftKeyboardUtil softKeyboardStateHelper = new SoftKeyboardUtil();
        softKeyboardStateHelper.setListener(new SoftKeyboardUtil.OnSoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyBoardChange(int softKeyboardHeight, final boolean show) {
                if (!inFirstPage) {
                    Log.d("zh", "--");
                    webView.evaluateJavascript("window.keyboardHeightDidChanged(0);", null);
                    return;
                }

                if (show) {
                    Log.d("zh", "--" + softKeyboardHeight);
                    if (webView.isSystemCore) {
                        if (appLike.isPad()) {
                            webView.evaluateJavascript("window.keyboardHeightDidChanged(" + CmdsUtils.px2dip(mContext, 0) + ");", null);
                        } else {
                            webView.evaluateJavascript("window.keyboardHeightDidChanged(" + CmdsUtils.px2dip(mContext, 0) + ");", null);
                        }
                    } else {
                        webView.evaluateJavascript("window.keyboardHeightDidChanged(0);", null);
                    }
                } else {
                    webView.evaluateJavascript("window.keyboardHeightDidChanged(0);", null);
                }
            }
        });
        softKeyboardStateHelper.observeSoftKeyboard(getActivity());
    }

    @JavascriptInterface
    public void navigationBack(String information) {
        getActivity().finish();
    }

    /**
     * Zips sourcePath into lastPath and submits it only when the archive file exists; otherwise a
     * send-error toast is shown.
     */
    public void ZipFile(final String sourcePath, final String lastPath, final String homeworkId) {
        ZIP.ZipFolder(sourcePath, lastPath);
        File briretixFile = new File(lastPath);
        if (briretixFile.exists()) {
            try {
                DataService.getService().submitHomeWork(appLike.getToken(), lastPath, homeworkId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showShort(mContext, R.string.send_error);
        }

    }

    @JavascriptInterface
    public void requireFullscreen(String jsonStr) {
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            boolean full = (boolean) jsonArray.get(0);
            if (full) {
                inmain = false;
                getActivity().sendBroadcast(new Intent("main na hide"));
            } else {
                inmain = true;
                getActivity().sendBroadcast(new Intent("main na show"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilt for each GIF selection in mPicturePickListener.
     */
    StringBuilder gifPath;

    private void request() {
        // Request code 100 is matched in onRequestPermissionsResult to replay save.
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
    }

    private void requestAudio() {
        // Request code 1000 is matched in onRequestPermissionsResult to replay record with
        // paramsAudio.
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, which is READ_EXTERNAL_STORAGE for code 100;
        // after a denial the page gets no callback.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                save(base64Img, filename, cb2);
            }
        } else if (requestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                record(paramsAudio);
            }
        }

    }

    /**
     * Decodes the image and saves it to the gallery, then reports true or false to the page
     * through the callback id in single quotes.
     */
    private void save(String img, String filename, String cb) {
        Bitmap bitmap = base64ToBitmap(img);
        boolean saved = Image.saveToGallery(mContext, bitmap, filename);
        if (saved) {
            webView.evaluateJavascript(String.format("window.__record_callback('%s',true);", cb), null);
        } else {
            webView.evaluateJavascript(String.format("window.__record_callback('%s',false);", cb), null);
        }
    }

}
