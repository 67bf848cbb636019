/*
 * Hosts a full-screen web player: onCreate builds a query URL from intent extras, and the page
 * loads once the WebViewWrapper reports completion. Page script calls back into this activity
 * under two JavaScript names to close it, read or copy files, broadcast progress and request a
 * reply or quote. A reply or quote request stores recordtype, checks group membership through
 * DataService and then, on the UI thread, opens the record or quote screen and finishes. A screen
 * wake lock is held between onResume and onPause, and onDestroy optionally reports viewing time.
 */
package com.briretix.student.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.pad.SingleUrlGetter;
import com.briretix.student.lib.model.QAListEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.student.lib.view.alertDialog;
import com.briretix.util.IOStream;
import com.briretix.util.BriretixProp;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;

public class p403player_n extends BaseActivity implements View.OnClickListener {

    Logger logger = Logger.getLogger(p403player_n.class);
    /**
     * Holds the start timestamp set in onCreate, and onDestroy turns it into elapsed milliseconds;
     * e.g. start 1000 and destroy at 61000 gives 60000.
     */
    long duration = 0;

    /**
     * Intent extra keys; onCreate reads them to choose which parameters to append to the URL, and
     * reply and quote forward the title.
     */
    public final static String P403_TYPE = "p403type";
    public final static String P403_URL = "p403url";
    public final static String P403_COMMON_FILE_ID = "P403_COMMON_FILE_ID";
    public final static String P403_COMMON_FILE_DIRID = "P403_COMMON_FILE_DIRID";
    public final static String P403_LAST_PROGRESS = "P403_last_progress";
    public final static String P403_LIST = "P403_list";

    public final static String P403_TJ = "tongji";
    public final static String P403_TITLE = "p403title";

    public final static String STU_NORMAL_PLAY = "stu_normal_play";

    /**
     * 答疑数据
     */
    public final static String EXTRA_QA = "extra_qa";

    /**
     * Created in onCreate; its web view is only added to the layout inside the onCompleted
     * callback.
     */
    WebViewWrapper mXWalkView;

    /**
     * Read only in the teacher branch of onCreate and appended as the saveUpime parameter.
     */
    public final static String SAVE_UPIME = "saveUpime";

    boolean destroy = false;

    /**
     * Base player URL; onCreate appends '&'-prefixed parameters to it, or, for local student
     * playback, replaces it.
     */
    String url = SingleUrlGetter.Builder()
            .baseUrl()
            .withoutC(1)
            .appType("player")
            .header()
            .androidVersion(BriretixProp.getApp_ver())
            .toString();

    private PowerManager pManager;

    /**
     * Recreated and acquired on every onResume and released in onPause.
     */
    private PowerManager.WakeLock mWakeLock;

    @Override
    protected void onDestroy() {
        // The web view is detached, and the page is replaced with a blank one so it stops playing.
        LinearLayout mainView = (LinearLayout) findViewById(R.id.activity_main);
        mainView.removeAllViews();
        logger.debug("destory");

        mXWalkView.loadUrl("about:blank");
        // Statistics are sent only when the caller set the tongji flag; the event value is the
        // elapsed time cast to int.
        if (getIntent().getBooleanExtra(P403_TJ, false)) {
            duration = System.currentTimeMillis() - duration;
            Map<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("label", appLike.getSchool() + "_watch");
            MobclickAgent.onEventValue(this, "assignment_s", eventMap, (int) duration);
        }
        destroy = true;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from an activity started for result is passed to this activity's caller, and
        // then the player closes.
        setResult(resultCode, data);
        this.finish();
    }

    /**
     * Runs once the group check succeeds: 1 opens the record screen, 2 opens the quote screen, and
     * any other value does nothing; resetting to -1 stops a later call reusing an old request.
     */
    private void _reply() {
        if (recordtype == 1) {
            reply();
        } else if (recordtype == 2) {
            quote();
        }
        recordtype = -1;
    }

    /**
     * Without a QA extra nothing happens, so the button press has no effect. The callback's result
     * is handled on the UI thread: group exists and student in it goes to _reply; group missing
     * shows the expired dialog whatever isInGroup is; group exists but student absent shows the
     * not-a-member dialog.
     */
    private void checkGroupExists() {
        QAListEntity entity = (QAListEntity) getIntent().getSerializableExtra(EXTRA_QA);
        if (entity != null) {
            DataService.getService().isStudentInGroupWhenGroupIsValid(appLike.getToken(),
                    entity.getThread().getStudentId(),
                    entity.getThread().getGroupId(),
                    new DataService.StudentInGroupWhenGroupIsValidCallback() {
                        @Override
                        public void inGroupOrGroupExits(final boolean isInGroup, final boolean isGroupExist) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isGroupExist && isInGroup) {
                                        _reply();
                                    } else if (!isGroupExist) {
                                        alertDialog dialog = new alertDialog(p403player_n.this,
                                                R.string.dialog_default_title, R.string.dialog_group_expire, R.string.ok);
                                        dialog.show();
                                    } else {
                                        alertDialog dialog = new alertDialog(p403player_n.this,
                                                R.string.dialog_default_title, R.string.dialog_group_student_not_exists, R.string.ok);
                                        dialog.show();
                                    }
                                }
                            });
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // Only reads the id; no click triggers any action here.
        v.getId();
    }

    /**
     * Passes the title, the QA entity and the common file id (as "fileId") to
     * WebWrapper.startP403Record, then closes the player.
     */
    private void reply() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra(P403_TITLE, getIntent().getStringExtra(P403_TITLE));
                intent.putExtra(EXTRA_QA, getIntent().getSerializableExtra(EXTRA_QA));
                intent.putExtra("fileId", getIntent().getStringExtra(P403_COMMON_FILE_ID));
                WebWrapper.startP403Record(mContext, intent);
                p403player_n.this.finish();
            }
        });
    }

    /**
     * Unlike reply, the QA entity is sent under the key "qa" rather than EXTRA_QA.
     */
    private void quote() {
        Intent intent = new Intent(mContext, QuoteCollectionAcvity.class);
        intent.putExtra(P403_TITLE,
                getIntent().getStringExtra(P403_TITLE));
        intent.putExtra("qa", getIntent().getSerializableExtra(EXTRA_QA));
        mContext.startActivity(intent);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debug("create");
        duration = System.currentTimeMillis();
        // The window feature and fullscreen flags are set before super.onCreate and
        // setContentView, because Android requires window features to be requested before content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p403player_n);

        // 处理URL
        if (!TextUtils.isEmpty(getIntent().getStringExtra(P403_URL))) {
            if (getIntent().getBooleanExtra(STU_NORMAL_PLAY, false)) {
                // The "localPath" extra is only a boolean flag; the path itself comes from the
                // P403_URL extra and replaces the base URL.
                if (getIntent().getBooleanExtra("localPath", false)) {
                    url = SingleUrlGetter.p403playerUrl();
                    url += "&localPath=" + getIntent().getStringExtra(P403_URL);
                } else {
                    url += "&fileId=" + getIntent().getStringExtra(P403_URL);
                }
            } else if (appLike.isTeacher()) {
                url += "&fileId=" + getIntent().getStringExtra(P403_URL);
                // Teachers get the reply and quote buttons from build2 plus the saveUpime value.
                String btns = build2();
                String savePime = getIntent().getStringExtra(SAVE_UPIME);
                url += "&saveUpime=" + savePime;
                url += "&btns=" + btns;
            } else {
                url += "&fileId=" + getIntent().getStringExtra(P403_URL);
                // build1 can return an empty string, which leaves "&btns=" with no value.
                String btns = build1();
                url += "&btns=" + btns;
            }
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra(P403_COMMON_FILE_ID))) {
            url += "&fileId=" + getIntent().getStringExtra(P403_COMMON_FILE_ID);
            if (!TextUtils.isEmpty(getIntent().getStringExtra(P403_COMMON_FILE_DIRID))) {
                url += "&dirId=" + getIntent().getStringExtra(P403_COMMON_FILE_DIRID);
            }
            // Defaults to 0 when the caller gave no last progress.
            url += "&lastProgress=" + getIntent().getIntExtra(P403_LAST_PROGRESS, 0);
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra(P403_LIST))) {
            url += "&list=" + getIntent().getStringExtra(P403_LIST);
        }

        logger.debug(url);
        mXWalkView = new WebViewWrapper();

        // The view is attached, configured and loaded only after the wrapper signals completion.
        // The same activity is then exposed under both "p403" and "upimeNative_" so that page
        // script can call either name.
        mXWalkView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                LinearLayout mainView = (LinearLayout) findViewById(R.id.activity_main);
                mainView.addView(mXWalkView.getWebView(), LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                mXWalkView.setProperty();
                mXWalkView.setJavaScriptEnabled(true);
                mXWalkView.loadUrl(url);;
                mXWalkView.addJavascriptInterface(p403player_n.this, "p403");
                mXWalkView.addJavascriptInterface(p403player_n.this, "upimeNative_");
            }

            @Override
            public void onPageFinished() {

            }
        });
        // The listener is set before init, so the onCompleted callback is received.
        mXWalkView.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pManager = ((PowerManager) getSystemService(POWER_SERVICE));
        // Keeps the screen bright during playback; ON_AFTER_RELEASE lets it stay on briefly after
        // the lock is released in onPause.
        mWakeLock = pManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                getClass().getName());
        mWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells the page to pause playback; the script result is not needed, so the callback is
        // null.
        mXWalkView.evaluateJavascript("window.setUpimePause()", null);
        if (mWakeLock != null) {
            mWakeLock.release();
        }
    }

    @JavascriptInterface
    public void close() {
        this.finish();
    }

    @JavascriptInterface
    public String getInfo() {
        // Returns "login@version/oem" for the page.
        return appLike.getUserLoginName() + "@" + BriretixProp.getApp_ver() + "/" + BriretixProp.getOem();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String renameilbc(String path) {
        FileOutputStream fos = null;
        InputStream fis = null;
        // Each call copies to the same mainAudio.mp3 in the app's music directory, overwriting it.
        // The new path is returned even if the copy failed.
        String newPath = getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath() + "/mainAudio.mp3";
        try {
            fis = new FileInputStream(path);
            fos = new FileOutputStream(newPath);
            byte[] temp = new byte[2048];
            int i;
            // Only the i bytes just read are written, since the last chunk may be partial; a
            // 5000-byte file copies as 2048, 2048 and 904 bytes.
            while ((i = fis.read(temp)) != -1) {
                fos.write(temp, 0, i);
            }
            fis.close();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOStream.closeStream(fis);
            IOStream.closeStream(fos);
        }
        return newPath;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String readFile(String path) {
        StringBuffer content = new StringBuffer();
        FileReader reader = null;
        BufferedReader readerBuffer = null;
        // Paths that p403recorder_n.inQaDir rejects return an empty string without touching the
        // file.
        if (!p403recorder_n.inQaDir(path)) {
            return "";
        }
        try {
            String line = "";
            reader = new FileReader(path);
            readerBuffer = new BufferedReader(reader);
            while ((line = readerBuffer.readLine()) != null) {
                // Each line is prefixed with a newline and the leading one is cut off below; lines
                // "a" and "b" build "\na\nb" and return "a\nb". A read error returns whatever was
                // read before it.
                content.append("\n");
                content.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOStream.closeStream(reader);
            IOStream.closeStream(readerBuffer);
        }

        return content.toString().length() > 0 ? content.toString().substring(1) : content
                .toString();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void updatePlayerProgress(String value) {
        try {
            // Takes the text after the second '[' up to the next ']': "x[a][42]" splits into "x",
            // "a]", "42]" and yields "42". With fewer than two '[' the index throws and the call
            // is silently ignored.
            String[] parts = value.split("\\[")[2].split("\\]");
            if (parts.length > 0) {
                String progress = parts[0];
                sendBroadcast(new Intent("refresh_progr").putExtra("progress", progress));
                Log.d("zh", "returnProgress_" + progress);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a JSON array of [label, callback name] pairs. Here one reply button is added only
     * when a QA entity is present and the user is not a teacher, e.g. [["label","playerReply"]];
     * otherwise the result is "".
     */
    private String build1() {
        // 构建按钮
        String btns = "";
        JSONArray arrbtns = new JSONArray();
        JSONArray zhuiwen = new JSONArray();
        if (getIntent().getSerializableExtra(EXTRA_QA) != null && !appLike.isTeacher()) {
            zhuiwen.put(getResources().getString(R.string.zhuiwen));
            zhuiwen.put("playerReply");
            arrbtns.put(zhuiwen);
            btns = arrbtns.toString();
        }
        return btns;
    }

    /**
     * Builds two buttons whose callback names are the same strings as the playerReply and
     * playerQuote methods below. The result is also logged at error level.
     */
    private String build2() {
        String btns = "";
        JSONArray arrbtns = new JSONArray();
        JSONArray zhuiwen = new JSONArray();
        JSONArray qiuduiff = new JSONArray();

        try {
            zhuiwen.put(getResources().getString(R.string.teacher_reply));
            zhuiwen.put("playerReply");

            qiuduiff.put(getResources().getString(R.string.teacher_quote));
            qiuduiff.put("playerQuote");

            arrbtns.put(zhuiwen);
            arrbtns.put(qiuduiff);

            btns = arrbtns.toString();
        } catch (Exception e) {
            Log.e("错误", e.toString());
        }

        Log.e("错误", btns);
        return btns;
    }

    /**
     * 1 means reply, 2 means quote and -1 means none. Set by the JavaScript calls and read by
     * _reply after the asynchronous group check returns.
     */
    int recordtype = -1;

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void playerReply(String data) {
        recordtype = 1;
        checkGroupExists();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void playerQuote(String data) {
        recordtype = 2;
        checkGroupExists();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void playerClose(String data) {
        finish();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void tokenError(String data) {
        // Reports a token failure from the page as a broadcast with the action "token error".
        mContext.sendBroadcast(new Intent("token error"));
    }

    @Override
    public String getName() {
        return "微课播放";
    }

}
