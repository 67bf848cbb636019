/*
 * Hosts a web-page recorder inside a WebView wrapper and registers this activity as the page's
 * JavaScript bridge under three names. The page drives everything through the bridge: it prepares
 * and starts an MP3 recording, reads and writes files under the QA folder, and asks for gallery,
 * camera or downloaded images. Picked or cropped images are fed back to the page's player. A
 * main-thread Handler serializes the work. It polls until the page has loaded and a work folder
 * exists, then starts the recorder page, ticks the record time each second, and runs the upload.
 * When the page calls zzip, the work folder is zipped, recording stops, the duration is measured,
 * and one DataService upload is chosen from the intent flags.
 */
package com.briretix.student.lib.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.czt.mp3recorder.MP3Recorder;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.pad.SingleUrlGetter;
import com.briretix.student.lib.model.QAListEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.CompressImageUtil;
import com.briretix.student.lib.util.ImageUtil;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.LoadingDialog;
import com.briretix.student.lib.view.MyToast;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.student.lib.view.alertDialog;
import com.briretix.student.lib.view.confirmDialog;
import com.briretix.student.lib.view.progressDialog;
import com.briretix.util.Http;
import com.briretix.util.IOStream;
import com.briretix.util.Permission;
import com.briretix.util.ZIP;
import com.soundcloud.android.crop.Crop;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.soulwolf.image.picturelib.PictureFrom;
import net.soulwolf.image.picturelib.PictureProcess;
import net.soulwolf.image.picturelib.exception.CameraOpenException;
import net.soulwolf.image.picturelib.listener.OnPicturePickListener;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose UI is a single web page. The Java side supplies recording, file access, image
 * picking and cropping, and upload, all called from that page's script.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class p403recorder_n extends BaseActivity{
    /**
     * Every call into the page goes through evaluateJavascript on this wrapper. Its isSystemCore
     * flag decides which callback type a result query needs.
     */
    WebViewWrapper mXWalkView;
    /**
     * Stays null until the page calls prepareRecord. onPause, onResume and onDestroy check for
     * null, but startRecord and handler messages 1 and 4 use it directly, so the page must call
     * prepareRecord first.
     */
    MP3Recorder mRecorder;
    Logger logger = org.apache.log4j.Logger.getLogger(p403recorder_n.class);
    /**
     * Handler message codes: A_PREPAREIMG carries a comma-separated image list for the page, and
     * A_RECORD_ERR shows the microphone error toast.
     */
    static final int A_PREPAREIMG = 100;
    static final int A_RECORD_ERR = 101;
    /**
     * web_ready flips to true in onPageFinished; begin makes the recorderInit call in handler case
     * 0 run at most once.
     */
    boolean web_ready = false;
    boolean begin = false;

    /**
     * The two crop codes are activity request codes routed in onActivityResult; START_CROP_IMAGE
     * is a handler message sent 500 ms after the page finishes loading.
     */
    static final int CROP_IMAGE = 2457;
    static final int PIZHU_CROP =  2456;
    static final int START_CROP_IMAGE =  1000;
    String pizhuInsertImagePath = "";

    /**
     * Empty until onCreate builds the timestamped folder; handler case 0 keeps re-polling while it
     * is still empty.
     */
    String workPath = "";
    String zyImagePath;
    /**
     * MODE_MINI sends the finished recording through uploadMini; any other mode goes through the
     * question/reply branches of create_qa_http.
     */
    int mode = MODE_QA;
    public final static int MODE_QA     = 0;
    public final static int MODE_MINI   = 1;
    int groupId;
    int studentId;
    int teacherId;
    /**
     * Set in onCreate only when the intent carries a non-empty zyImagePath. It enables copyZyImage
     * and routes uploads away from the QA flow.
     */
    boolean isRecordZyUpime;
    String dirId;
    int qaId;
    String topic;
    /**
     * Progress dialog created by createQA and closed through dialogDismiss from the upload paths,
     * the broadcast receiver and handler case 2.
     */
    LoadingDialog dialog;

    public final static int TANSWER = 108;

    public final static String EXTRA_MODE      = "extra_mode";
    public final static String EXTRA_QA        = "extra_qa";
    public final static String EXTRA_QA_ID     = "extra_qa_id";
    public final static String EXTRA_GROUP_ID  = "extra_group_id";
    public final static String EXTRA_TOPIC     = "extra_topic";
    public final static String EXTRA_MYID      = "extra_myid";
    public final static String EXTRA_TEACHER_ID      = "extra_teacher_id";
    public final static String EXTRA_STUDENT_ID      = "extra_student_id";
    public final static String EXTRA_DIR_ID = "extra_dirid";
    public static final String EXTRA_FILE_ID = "fileId";
    QAListEntity qaEntity;
    /**
     * Registered in onCreate and unregistered in onDestroy. It ends the activity when the QA
     * upload reports back.
     */
    BroadcastReceiver receiver;
    PictureProcess mPictureProcess;
    Context context;

    /**
     * Receives results from mPictureProcess for both gallery and camera picks. onSuccess clears
     * getpic so onPause can again stop the recording normally.
     */
    OnPicturePickListener mPicturePickListener = new OnPicturePickListener() {
        @Override
        public void onSuccess(List<String> list) {
            getpic = false;
            logger.debug(list);
            process(list);
        }

        @Override
        public void onError(Exception e) {
            e.printStackTrace();
            logger.debug(e);
            // Only a camera-open failure is shown to the user; other pick errors are only logged.
            // runOnUiThread makes the toast run on the main thread whichever thread the callback
            // uses.
            if (e instanceof CameraOpenException) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       MyToast.makeText(mContext, R.string.err_open_camera, Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }
    };

    /**
     * The two crop request codes hand the crop's output file to process as a one-item list; a
     * cancelled crop (result not OK) is dropped. Every other request code belongs to
     * PictureProcess, which then calls mPicturePickListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CROP_IMAGE) {
            if (resultCode == RESULT_OK) {
                List<String> list = new ArrayList<>();
                list.add(detail_path);
                process(list);
            }
        } else if (requestCode == PIZHU_CROP) {
            if (resultCode == RESULT_OK) {
                List<String> list = new ArrayList<>();
                list.add(pizhuInsertImagePath);
                process(list);
            }
        } else {
            mPictureProcess.onProcessResult(requestCode,resultCode,data);
        }
    }

    /**
     * All spaces are stripped, and an empty result makes no call. Otherwise the text becomes the
     * body of a JS array literal. For example, "\"a.png\",\"b.png\"" becomes
     * player.prepareImage(["a.png","b.png"], ...).
     */
    private void prepareImage(String ids) {
        ids =  ids.replace(" ","");
        if (!ids.equals("")) {
            mXWalkView.evaluateJavascript("javascript:player.prepareImage([" + ids + "], {autoResize: true,autoLayout: true});", null);
        }
    }

    /**
     * Builds one player command, [0, 1, now, uuid, [0,0], [968, (int) ratio], false], and sends it
     * as {"c":[command]} to player.addCmds. copyZyImage passes the scaled height as ratio. For a
     * 1936x1000 bitmap that is 1000 / 2.0 = 500, giving size [968, 500].
     */
    private void insertImage(String uuid, float ratio) {
        JSONArray pos = new JSONArray();
        pos.put(0);
        pos.put(1);
        pos.put(System.currentTimeMillis());
        pos.put(uuid);

        JSONArray offset = new JSONArray();
        offset.put(0);
        offset.put(0);
        pos.put(offset);

        JSONArray size = new JSONArray();
        size.put(968);
        size.put((int) ratio);
        pos.put(size);
        pos.put(false);

        JSONObject c = new JSONObject();
        try {
            JSONArray cmds = new JSONArray();
            cmds.put(pos);
            c.put("c", cmds);
            mXWalkView.evaluateJavascript("javascript:player.addCmds(" + c.toString() + ");", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    ///接收分享，讲解界面的图片
    public void copyZyImage(String workPath){
        if(isRecordZyUpime){
            String uuid = System.currentTimeMillis() + ".png";
            Bitmap bitmap = BitmapFactory.decodeFile(zyImagePath);
            float ratio = bitmap.getWidth() / 968.0f;
            float height = bitmap.getHeight() / ratio;
            ImageUtil.copyFile(zyImagePath, workPath + "/" + uuid);
            insertImage(uuid, height);
        }
    }

    /**
     * Shown instead of finishing directly, so backing out needs an explicit confirm; OK dismisses
     * and finishes, Cancel only dismisses.
     */
    private void showExitConfirmDialog(){
        confirmDialog dialog = new confirmDialog(context, R.string.dialog_default_title,
                R.string.dialog_content_not_save, R.string.ok, R.string.cancel);
        dialog.setOnClickListener(new confirmDialog.OnClickListener() {
            @Override
            public void onOk(confirmDialog confirmDialog) {
                confirmDialog.dismiss();
                finish();
            }

            @Override
            public void onCancel(confirmDialog confirmDialog) {
                confirmDialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of Back is consumed here, so the system never performs its default
        // back action on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showExitConfirmDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getName(){
        return "微课录制";
    }

    /**
     * Created on the thread that constructs the activity (the main thread), so every case here can
     * touch views and the WebView. Bridge methods post to it rather than acting directly.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                // Polls every 100 ms until the page is loaded and workPath is set, then calls
                // window.recorderInit once. onCreate turns a missing fileId into "" before the
                // first message 0 is sent, so the page then receives '' as its second argument.
                case 0:
                    if (!web_ready) {
                        handler.sendEmptyMessageDelayed(0, 100);
                        return;
                    }
                    if (workPath.equals("")) {
                        handler.sendEmptyMessageDelayed(0, 100);
                        return;
                    }
                    if (begin) {
                        return;
                    } else {
                        begin = true;
                    }
                    if (fileId != null) {
                        mXWalkView.evaluateJavascript("javascript:window.recorderInit('" + workPath + "','"+ fileId +"')", null);
                        Log.d("xx", "javascript:window.recorderInit('" + workPath + "','"+ fileId +"')", null);
                    } else {
                        mXWalkView.evaluateJavascript("javascript:window.recorderInit('" + workPath + "')", null);
                    }

                    break;
                case A_PREPAREIMG:
                    if (!web_ready) {
                        // A fresh Message is obtained for the retry because the one being
                        // dispatched is recycled once dispatch returns. The same image list keeps
                        // retrying every 100 ms until web_ready.
                        handler.sendMessageDelayed(handler.obtainMessage(msg.what,  msg.obj), 100);
                        return;
                    }
                    prepareImage((String) msg.obj);
                    break;
                case A_RECORD_ERR:
                    MyToast.makeText(mContext, R.string.err_open_mic, Toast.LENGTH_SHORT).show();
                    break;
                // Asks the player for its record time, using the callback type that matches the
                // active core. It reschedules itself every second while the recorder is not
                // paused, so case 4 ends the loop and case 3 starts it again.
                case 1:
                    if(mXWalkView.isSystemCore){
                        mXWalkView.evaluateJavascript("javascript:player.getRecordTime()", new ValueCallback() {
                            @Override
                            public void onReceiveValue(Object s) {
                                getRecordTime(s);
                            }
                        });
                    }
                    else{
                        mXWalkView.evaluateJavascript("javascript:player.getRecordTime()", new com.tencent.smtt.sdk.ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                getRecordTime(s);
                            }
                        });
                    }
                    if (!mRecorder.isPausing()) {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }

                    break;
                case 2:
                    dialogDismiss();
                    new alertDialog(p403recorder_n.this, R.string.dialog_default_title,
                            R.string.dialog_content_network_err, R.string.ok).show();
                    break;
                case 3:
                    handler.sendEmptyMessageDelayed(1, 1000);
                    break;
                case 4:
                    mRecorder.pause();
                    break;
                case 5:
                    // readyUploadP403 posts here so the upload and any finish() run on the main
                    // thread.
                    uploadP403((String) msg.obj);
                    break;
                case START_CROP_IMAGE:
                    pizhuInsertImage();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The system WebView calls bridge methods on a background thread, which is why the methods
     * below post UI work to the handler or runOnUiThread.
     */
    @JavascriptInterface
    public boolean fileExist(String fileName) {
        return new File(fileName).exists();
    }

    String recorderPath;
    /**
     * Each call replaces mRecorder with a new recorder for the given file. recorderPath is kept so
     * getUpimeDuration can measure that same file later.
     */
    @JavascriptInterface
    public void prepareRecord(String path) {

        recorderPath = path;
        logger.debug("prepare record: " + path);
        mRecorder = new MP3Recorder(new File(path));
    }

    /**
     * On success, message 3 starts the one-second time ticks. Any exception, such as the
     * microphone being unavailable, returns false to the page and posts the A_RECORD_ERR toast.
     */
    @JavascriptInterface
    public boolean startRecord() {
        try {
            mRecorder.start();
            handler.sendEmptyMessage(3);
            return true;
        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
            handler.sendEmptyMessage(A_RECORD_ERR);
            return false;
        }
    }

    /**
     * Message 4 only pauses the recorder. The recorder is actually stopped in createQA and
     * onDestroy.
     */
    @JavascriptInterface
    public void stopRecord() {
        handler.sendEmptyMessage(4);
    }


    /**
     * Silently ignored unless the path resolves inside the QA root. The text is encoded with the
     * platform default charset and replaces any existing file.
     */
    @JavascriptInterface
    public void writeFileSync(String path, String content) {
        logger.debug(path);
        if (!inQaDir(path)) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(content.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOStream.closeStream(out);
        }
    }

    /**
     * Order matters: the thumbnail is written first so the upload finds thumbnail.jpg, then the
     * folder is zipped, then createQA stops recording and uploads the zip. An exception at any
     * step skips the remaining steps and is only printed.
     */
    @JavascriptInterface
    public void zzip(String path, String zipPath, String thumbnail) {
        logger.debug("zzip:" + zipPath);
        try {
            saveThumbnail(thumbnail);
            ZIP.ZipFolder(path, zipPath);
            createQA(zipPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * The file is opened, and so truncated, before the Base64 text is decoded. A malformed payload
     * therefore throws inside the try and leaves an empty file behind.
     */
    @JavascriptInterface
    public void writeFileSyncBase64(String path, String content) {
        logger.debug(path);
        if (!inQaDir(path)) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(Base64.decode(content, Base64.DEFAULT));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOStream.closeStream(out);
        }
    }

    @JavascriptInterface
    public int getSize(String path){
        Uri uri = Uri.parse(path);
        String filename = uri.getPath();
        FileInputStream in = null;
        File file = new File(filename);
        if (file.exists()){
            try {
                in = new FileInputStream(file);
                return in.available();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOStream.closeStream(in);
            }
        }
        return -1;
    }

    /**
     * The destination must lie inside the QA root or false is returned. A source starting with
     * "http" is fetched with Http.download and reported as true once that call returns. Local
     * sources are copied in 2 KB chunks.
     */
    @JavascriptInterface
    public boolean copyFile(String src, String dest) {
        if (!inQaDir(dest)) {
            return false;
        }
        if (src.startsWith("http")) {
            Http.download(src, dest);
            return true;
        }
        Uri uri = Uri.parse(src);
        String filename = uri.getPath();

        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(filename);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[2048];
            int length = -1;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOStream.closeStream(in);
            IOStream.closeStream(out);
        }
        return false;
    }

    @JavascriptInterface
    public void checkPen(){
        handler.sendEmptyMessage(6);
    }

    @JavascriptInterface
    public void readyUploadP403(String path){
        handler.sendMessage(handler.obtainMessage(5, path));
    }

    boolean hasMedia = false;
    String refFiles = "[]";
    /**
     * Expects a JSON array whose first object has hasMedia and refFiles. For example,
     * [{"hasMedia":true,"refFiles":["a"]}] gives hasMedia true and refFiles ["a"]. On a parse
     * error the previous values stay (false and "[]" at first). Both values go to uploadMini and
     * questionAgain.
     */
    @JavascriptInterface
    public void setUploadOption(String opts){
        //上传前提交的参数
        Log.d("xx","setUploadOption:"+opts);
        try{
            JSONArray jsonArray = new JSONArray(opts);
            JSONObject item = jsonArray.getJSONObject(0);
            hasMedia = item.getBoolean("hasMedia");
            refFiles = item.getJSONArray("refFiles").toString();
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public boolean existsSync(String path){
        return new File(path).exists();
    }

    /**
     * mkdirs returns false when the directory already exists, but the image copy is still posted
     * for the given path on every call.
     */
    @JavascriptInterface
    public boolean mkdirSync(String path) {
        boolean isS = new File(path).mkdirs();
        final String name = path;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                copyZyImage(name);
            }
        });
        return isS;
    }

    /**
     * Reset to false each time the page is attached in onCompleted; the page sets it through
     * contentChange.
     */
    boolean hasContent;
    @JavascriptInterface
    public void contentChange(){
        hasContent = true;
    }

    /**
     * Gallery pick of up to MAX_PICTURE_COUNT images without clipping. getpic keeps onPause from
     * stopping the recording while the picker is open.
     */
    @JavascriptInterface
    public void onSelectPic() {
        mPictureProcess.setPictureFrom(PictureFrom.GALLERY);
        mPictureProcess.setClip(false);
        mPictureProcess.setMaxPictureCount(MAX_PICTURE_COUNT);
        mPictureProcess.execute(mPicturePickListener);
        getpic = true;
    }

    /**
     * Camera capture of a single image, clipped by the picture library; getpic plays the same role
     * as in onSelectPic.
     */
    @JavascriptInterface
    public void onTakePhoto() {
        mPictureProcess.setPictureFrom(PictureFrom.CAMERA);
        mPictureProcess.setClip(true);
        mPictureProcess.setMaxPictureCount(1);
        mPictureProcess.execute(mPicturePickListener);
        getpic = true;
    }

    @JavascriptInterface
    public void close() {
        finish();
    }

    /**
     * Lines are joined with a leading "\n", which substring(1) then drops. For example, "a\nb\n"
     * comes back as "a\nb", losing the final newline. A path outside the QA root or a read failure
     * yields "" or the lines read so far.
     */
    @JavascriptInterface
    public String readFile(String filename){
        StringBuffer sb = new StringBuffer();
        // Read the file line by line
        BufferedReader b = null;
        String s;
        FileReader f = null;
        if (!inQaDir(filename)) {
            return "";
        }

        try {

            f = new FileReader(filename);
            b = new BufferedReader(f);
            while ((s = b.readLine()) != null) {
                sb.append("\n"+s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            IOStream.closeStream(f);
            IOStream.closeStream(b);
        }
        String result = sb.toString();
        return result.length()>0?result.substring(1):result;
    }
    /**
     * Both paths are canonicalized, so ".." and symbolic links are resolved before comparing.
     * Requiring root plus a separator keeps a sibling folder whose name merely starts with the
     * root's name from matching. An IOException counts as outside.
     */
    static boolean inQaDir(String path) {
        try {
            String root = new File(AppLike.getAppLike().getPathQA()).getCanonicalPath();
            String p = new File(path).getCanonicalPath();
            return p.equals(root) || p.startsWith(root + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @JavascriptInterface
    public void setScrollBar(String data) {

    }
    /**
     * Inverts the position against 100 before posting it as message 7; for example "30" becomes
     * 70. Non-numeric input is ignored.
     */
    @JavascriptInterface
    public void scrollPosition(String key) {
        try{
            Integer pos = Integer.parseInt(key);
            pos =  100- pos;
            Message message = new Message();
            message.what = 7;
            message.obj = pos;
            handler.sendMessage(message);
        }catch (Exception e){}
    }



    /**
     * The receiver is unregistered before super.onDestroy. A recorder that was prepared is stopped
     * here even if the recording was never uploaded.
     */
    @Override
    protected void onDestroy() {
        if(receiver!=null){
            unregisterReceiver(receiver);
        }
        if (mRecorder != null) {
            mRecorder.stop();
        }
        super.onDestroy();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
         // The title feature must be requested before any content view is set, which is why this
         // comes ahead of super.onCreate and setContentView.
         requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        context = this;
        mPictureProcess = new PictureProcess(context);
        setContentView(R.layout.activity_p403recorder_n);
        // Ends the activity when the QA upload reports back: success returns RESULT_OK, failure
        // shows a network toast. Only the QA route of uploadP403 leaves the activity open to wait
        // for these broadcasts.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action.equals("get_qa_success")) {
                    dialogDismiss();
                    Log.d("xx","create qa su");
                    p403recorder_n.this.setResult(RESULT_OK);
                    finish();
                } else if(action.equals("get_qa_error")) {
                    ToastUtil.showShort(p403recorder_n.this, R.string.dialog_content_network_err);
                    dialogDismiss();
                    finish();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_qa_error");
        filter.addAction("get_qa_success");
        // Broadcasts are delivered only from senders holding the named permission.
        registerReceiver(receiver,filter,"com.briretix.P_tt", null);
        zyImagePath = getIntent().getStringExtra("zyImagePath");
        if (!TextUtils.isEmpty(zyImagePath))
            isRecordZyUpime = true;
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_QA);
        dirId = getIntent().getStringExtra(EXTRA_DIR_ID);

        topic =  getIntent().getStringExtra(EXTRA_TOPIC);
        newZyId =  getIntent().getStringExtra("zyId");
         fileId =  getIntent().getStringExtra(EXTRA_FILE_ID);
        // isAssignUpime and isPunchClock, together with newZyId and isRecordZyUpime, decide which
        // upload call uploadP403 makes.
        isAssignUpime = getIntent().getBooleanExtra("assignUpime",false);
        isPunchClock = getIntent().getBooleanExtra("punch_clock",false);
        // Normalized so handler case 0 can always concatenate fileId into the recorderInit call.
        if (fileId == null) {
            fileId = "";
        }
        mXWalkView = new WebViewWrapper();
        // Remote debugging of the page is on only when the app was built debuggable.
        mXWalkView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        mXWalkView.setListener(new WebViewWrapper.Listener() {

            // Runs once the wrapper's web view exists. It attaches the view, registers this
            // activity under three JS names, loads the teacher ("t") or student ("s") recorder URL
            // (adding deviceType for teacher pads), and starts the message-0 init poll.
            @Override
            public void onCompleted() {
                LinearLayout layout = (LinearLayout) findViewById(R.id.activity_main);
                layout.addView(mXWalkView.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mXWalkView.setJavaScriptEnabled(true);
                mXWalkView.setAllowUniversalAccessFromFileURLs(false);
                hasContent = false;
                mXWalkView.addJavascriptInterface(p403recorder_n.this, "p403");
                mXWalkView.addJavascriptInterface(p403recorder_n.this, "upimeBridge");
                mXWalkView.addJavascriptInterface(p403recorder_n.this, "upimeNative_");
                String url = appLike.isTeacher() ? "t" : "s";
                url = SingleUrlGetter.p403recorder(url);
                if (appLike.isTeacher() && appLike.isPad()) {
                    url += "&deviceType=androidPad";
                }
                mXWalkView.loadUrl(url);
                handler.sendEmptyMessageDelayed(0, 100);
            }

            @Override
            public void onPageFinished() {
                web_ready = true;
                handler.sendEmptyMessageDelayed(START_CROP_IMAGE, 500);

            }
        });
        mXWalkView.init(p403recorder_n.this);
        initReply();
        Date d = new Date();
        long now = d.getTime();
        // The work folder is the QA root path followed by the current time in milliseconds.
        // File.delete only removes a file or an empty directory, so an existing non-empty folder
        // stays and mkdirs reuses it.
        workPath =appLike.getPathQA() + now;
        File workFolder = new File(workPath);
        if (workFolder.exists()) {
            workFolder.delete();
        }
        workFolder.mkdirs();
        Permission.permissionCA(p403recorder_n.this);
        request();


}

    /**
     * Reads the ids from separate extras first. When a serialized QAListEntity is present, its
     * thread's values override all six.
     */
    private void initReply() {
        qaEntity = (QAListEntity) getIntent().getSerializableExtra(EXTRA_QA);
        qaId = getIntent().getIntExtra(EXTRA_QA_ID, 0);
        dirId = getIntent().getStringExtra(EXTRA_DIR_ID);
        groupId = getIntent().getIntExtra(EXTRA_GROUP_ID, 0);
        topic = getIntent().getStringExtra(EXTRA_TOPIC);
        studentId = getIntent().getIntExtra(EXTRA_STUDENT_ID, 0);
        teacherId = getIntent().getIntExtra(EXTRA_TEACHER_ID, 0);
        if(qaEntity != null) {
            qaId = qaEntity.getThread().getId();
            dirId = qaEntity.getThread().getDirid();
            groupId = qaEntity.getThread().getGroupId();
            topic = qaEntity.getThread().getTopic();
            studentId = qaEntity.getThread().getStudentId();
            teacherId = qaEntity.getThread().getTeacherId();
        }
    }

    /**
     * pause records that onPause itself stopped the recording, so onResume only restarts
     * recordings it paused.
     */
    boolean pause = false;
    boolean getpic = false; //这两个是用来屏蔽从相册中获得图片、从相机中拍照取消 录音暂停

    @Override
    protected void onPause() {
        super.onPause();
        // The page is asked to stop, and it calls back into stopRecord. Skipped while getpic is
        // set, so opening the picker or camera does not stop recording.
        if (mRecorder != null && !mRecorder.isPausing() && !getpic) {
            pause = true;
            mXWalkView.evaluateJavascript("javascript:player.stopRecord();", null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mRecorder != null && pause && mRecorder.isPausing()) {
            pause = false;
            mXWalkView.evaluateJavascript("javascript:player.startRecord();", null);
        }
    }
    /**
     * Rebuilt on each process call and read later inside the asynchronous compression callback.
     */
    StringBuilder gifPath = new StringBuilder();
    private void dialogDismiss() {
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Branches: MODE_MINI uses uploadMini. A new question (qaId 0) uses askQuestion with the
     * current user as student. A teacher replying uses teacherReply, and anyone else uses
     * questionAgain. All of them send thumbnail.jpg, which saveThumbnail wrote under the QA root.
     */
    public void create_qa_http(String upimePath) {
        String pic = appLike.getPathQA() + "thumbnail.jpg";
        int duration = upimeDuration;
        String token = appLike.getToken();
        if(mode == MODE_MINI) {
            DataService.getService().uploadMini(token, dirId, duration, topic, upimePath, pic, hasMedia, refFiles);
        } else {
            if(qaId == 0) {
                studentId = appLike.getBriretixUserId();
                DataService.getService().askQuestion(token, 0, duration, topic, teacherId,
                        studentId, groupId, upimePath, pic);
            } else if(qaId != 0 && appLike.isTeacher()) {
                DataService.getService().teacherReply(appLike.getToken(), 1, dirId, duration, studentId,
                        qaId, topic, upimePath, pic);
            } else {
                DataService.getService().questionAgain(appLike.getToken(), 0, duration,
                        qaId, teacherId, upimePath, pic,hasMedia,refFiles);
            }
        }
    }

    public void newZyPublishAnswer(String upimePath, int upimeDuration) {///回答作业
        DataService.getService().publishAnswer(appLike.getToken(), upimePath,appLike.getPathQA() + "thumbnail.jpg",newZyId,upimeDuration);
    }

    /**
     * The size comes from getSize, so it is -1 if the zip path cannot be read.
     */
    public void newZyInsertUpime(String upimePath, int upimeDuration,boolean isTeacher) {//使用作业中涂鸦开始录制接口
        DataService.getService().uploadZyUpime(appLike.getToken(), upimeDuration, getSize(upimePath), "", System.currentTimeMillis(), false, upimePath,""
                ,isTeacher);
    }

    private void punchClockUpime(String upimePath, int upimeDuration,boolean isTeacher){
        DataService.getService().punchClockUploadUpime(appLike.getToken(),upimeDuration,false,upimePath,"",appLike.getPathQA() + "thumbnail.jpg");

    }

    /**
     * Checked in order: a zy answer id wins; otherwise a recording that is neither a zy image
     * recording nor an assignment goes through the QA flow. Only that QA flow keeps the activity
     * open until the broadcast arrives. The punch-clock and other zy uploads dismiss and finish at
     * once.
     */
    private void uploadP403(String upimePath) {
        logger.debug("uploadP403");
        if(newZyId!=null){
            newZyPublishAnswer(upimePath,upimeDuration);
            dialogDismiss();
            finish();
            return;
        }
        if (!isRecordZyUpime && !isAssignUpime) {
            create_qa_http(upimePath);
        } else {
            if (isPunchClock == true) {     //打卡
                punchClockUpime(upimePath,upimeDuration,isAssignUpime);
            } else {                        //其他
                newZyInsertUpime(upimePath,upimeDuration,isAssignUpime);//老师点评作业也是这个接口
            }
            dialogDismiss();
            finish();//关闭本activity
        }
    }



    /**
     * Goes through writeFileSyncBase64, so the write is subject to the same QA-root check.
     */
    private void saveThumbnail(String thumbnail) {
        writeFileSyncBase64(appLike.getPathQA() + "thumbnail.jpg",thumbnail);
    }
    /**
     * The recorder is stopped before getUpimeDuration so the MP3 file is complete when MediaPlayer
     * measures it.
     */
    private void createQA(String upimePath) {
        dialog = progressDialog.getMyDialog(this, R.string.sending, true);
        dialog.show();
        if (mRecorder != null) {
            mRecorder.stop();
        }
        getUpimeDuration();
        uploadP403(upimePath);
    }

    int upimeDuration = 0;

     /**
      * Converts milliseconds to whole seconds by truncation, e.g. 65432 ms becomes 65. An
      * IOException leaves the previous value, initially 0.
      */
     void getUpimeDuration() {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(recorderPath);
            mp.prepare();
            upimeDuration = mp.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //requestCode即所声明的权限获取码，在checkSelfPermission时传入
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0) {
            int result = grantResults[0];
        }
    }

    /**
     * MAX_PICTURE_COUNT caps gallery picks. REQUEST_PERMISSION ties the storage request to its
     * result callback.
     */
    private static final int REQUEST_PERMISSION = 666;
    private static final int MAX_PICTURE_COUNT = 3;

    private void request() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
    }

    /**
     * A single ".temp" path goes straight to the page as one quoted entry. Otherwise ".gif"/".GIF"
     * files keep their original paths, and all other images are compressed into the app files
     * directory first. GIF entries are placed before the compressed result, separated by a comma.
     */
    private void process(List<String> list) {
        if (list.size() == 1 && list.get(0).endsWith(".temp")) {
            handler.sendMessage(handler.obtainMessage(A_PREPAREIMG, "\"" + list.get(0) + "\""));
            return;
        }
        String path = mContext.getFilesDir().getAbsolutePath();
        gifPath = new StringBuilder();
        List<String> gifPics = new ArrayList<>();
        List<String> commonPics = new ArrayList<>();
        for(String str : list){
            if(str.endsWith(".gif") || str.endsWith(".GIF")){
                gifPics.add(str);
            }else{
                commonPics.add(str);
            }
        }

        if(gifPics.size() != 0){
            int gifPicCount = gifPics.size();
            for(int i = 0; i < gifPicCount; i++){
                if(i != gifPicCount - 1) {
                    gifPath.append("\"" + gifPics.get(i) + "\",");
                }else{
                    gifPath.append("\"" + gifPics.get(i) + "\"");
                }
            }
        }

        final int commonCount = commonPics.size();

        if (commonCount != 0) {
            new CompressImageUtil().compressImage(mContext, path, commonPics, true, new CompressImageUtil.CompressCallBack() {
                @Override
                public void success(String compressedResult) {
                    if (commonCount == 1) {
                        handler.sendMessage(handler.obtainMessage(A_PREPAREIMG, gifPath.length() != 0 ? gifPath.toString() + "," + compressedResult : compressedResult));
                    } else {
                        StringBuilder sbBuilder = new StringBuilder();
                        // Splitting and rejoining on commas reproduces compressedResult, except
                        // that trailing empty pieces are dropped, e.g. "x,y," becomes "x,y".
                        String[] strs = compressedResult.split(",");
                        for (int i = 0; i < strs.length; i++) {
                            if (i != strs.length - 1) {
                                sbBuilder.append(strs[i] + ",");
                            } else {
                                sbBuilder.append(strs[i]);
                            }
                        }

                        if(gifPath.length() != 0){
                            handler.sendMessage(handler.obtainMessage(A_PREPAREIMG, gifPath.toString() + "," + compressedResult));
                        }else {
                            handler.sendMessage(handler.obtainMessage(A_PREPAREIMG, sbBuilder.toString()));
                        }
                    }
                }
            });
        } else {
            // Only GIFs were picked. An empty list yields "", which prepareImage ignores once the
            // page is ready.
            handler.sendMessage(handler.obtainMessage(A_PREPAREIMG, gifPath.toString()));
        }
    }

    /**
     * Shared between the download thread and the later crop result: detail_path is the crop output
     * that onActivityResult hands to process.
     */
    String url = "";
    String path = "";
    String detail_path = "";
    /**
     * Takes the first entry of a JSON array as the image URL. It makes sure test.jpg and
     * detail_path.jpg exist in the private "myFile" directory and downloads on a new thread. On
     * success it opens Crop from test.jpg into detail_path.jpg under CROP_IMAGE; on failure it
     * shows a network toast. Every call reuses the same two files.
     */
    @JavascriptInterface
    public void downloadImg(String arrs){
        try {
            JSONArray jsonArray = new JSONArray(arrs);
            url = jsonArray.get(0).toString();
            path = getDir("myFile", 0).getAbsolutePath() + "/test.jpg";
            detail_path = getDir("myFile", 0).getAbsolutePath() + "/detail_path.jpg";
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            File file1 = new File(detail_path);
            if (!file1.exists()) {
                file1.createNewFile();
            }
        }catch (Exception e){
            Log.e("xxxxx",e.toString());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Http.downloadWithProgress(url, path, new Http.DownloadProgress() {
                    @Override
                    public void progress(int pro) {

                    }

                    @Override
                    public void error() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showNetErrorShort(mContext);
                            }
                        });
                    }

                    @Override
                    public void success() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Crop crop = new Crop(Uri.fromFile(new File(path)))
                                        .output(Uri.fromFile(new File(detail_path)));
                                startActivityForResult(crop.getIntent(p403recorder_n.this), CROP_IMAGE);
                            }
                        });
                    }
                });



            }
        }).start();
    }

    /**
     * Does nothing without a zyImagePath extra. Otherwise the zy image is cropped into
     * pizhuInsertImagePath.jpg under PIZHU_CROP, and the result is sent on to process like any
     * picked image.
     */
    private void pizhuInsertImage() {
        zyImagePath = getIntent().getStringExtra("zyImagePath");
        if (!TextUtils.isEmpty(zyImagePath)) {
            pizhuInsertImagePath = getDir("myFile", 0).getAbsolutePath() + "/pizhuInsertImagePath.jpg";
            File file = new File(pizhuInsertImagePath);
            try{
                if (!file.exists()) {
                    file.createNewFile();
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            Crop crop = new Crop(Uri.fromFile(new File(zyImagePath)))
                    .output(Uri.fromFile(file));
            startActivityForResult(crop.getIntent(p403recorder_n.this), PIZHU_CROP);
        }

    }

    boolean isAssignUpime;//是否是作业的录音
    boolean isPunchClock;//是否是打卡
    String fileId;
    /**
     * When non-null, uploadP403 publishes the recording as an answer to this id and finishes at
     * once, ahead of every other upload route.
     */
    String newZyId;//使用作业中涂鸦的新录音id

    private void getRecordTime(Object s) {
    }
}
