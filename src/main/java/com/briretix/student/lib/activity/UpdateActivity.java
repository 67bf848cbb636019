/*
 * Prompts the user to install a newer APK described by the Version parcel passed as the "version"
 * extra, and shows its note. When the parcel's minimum version is above the running version, the
 * update is forced: cancel is hidden and the back key is swallowed. OK downloads the file on a
 * worker thread into new.apk in a downloads folder. Percentages are fed through handler, which
 * updates the text and opens the system installer at 100.
 */
package com.briretix.student.lib.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.util.Version;
import com.briretix.util.Http;
import com.briretix.util.BriretixProp;

import java.io.File;

import org.apache.log4j.Logger;

public class UpdateActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    TextView ok, cancel;

    /**
     * This must be supplied as the "version" extra, because onCreate reads minVer and note from it
     * straight away.
     */
    Version updateResponse;

    Logger logger = Logger.getLogger(UpdateActivity.class);

    String filePath;
    String dirPath;

    /**
     * True when the update is mandatory, and also while the download runs after OK; onKeyDown
     * returns it to block back.
     */
    boolean force = false;
    boolean canUpdate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (AppLike.getAppLike().isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_update);
        File parentDir = getLocalApkDir();
        // The file name is fixed, so each download overwrites the previous new.apk in the same
        // folder.
        filePath = parentDir.getAbsolutePath() + "/new.apk";
        dirPath = parentDir.toString();
        updateResponse = getIntent().getParcelableExtra("version");
        ok = (TextView) findViewById(R.id.u_ok);
        cancel = (TextView) findViewById(R.id.u_cancel);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
        ok.setOnTouchListener(this);
        cancel.setOnTouchListener(this);
        // A positive comparison of minVer against the running app version makes the update
        // mandatory.
        force = com.briretix.util.Version.versionCompare(updateResponse.minVer, BriretixProp.getApp_ver()) > 0;
        if (force) {
            findViewById(R.id.u_cancel).setVisibility(View.GONE);
            findViewById(R.id.u_divider_c).setVisibility(View.GONE);
        }

        String des;
        des = updateResponse.note;
        TextView update_content = (TextView) findViewById(R.id.u_content);
        update_content.setText(des);
    }

    private File getLocalApkDir() {
        String state = Environment.getExternalStorageState();
        File parentDir = null;
        // getExternalFilesDir may return null even when storage reports mounted, so the null check
        // below covers both that case and unmounted storage.
        if (TextUtils.equals(state, Environment.MEDIA_MOUNTED)) {
            //SD卡挂载
            parentDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        }

        if (parentDir == null) {
            //如果外置存储不可用，用内置存储
            parentDir = new File(getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        // The folder is created up front so the download can write new.apk into it.
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        return parentDir;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back key-down this returns force directly instead of the superclass result, so while
        // force is true the key is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
            return force;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.u_cancel) {
            finish();
        } else if (v.getId() == R.id.u_ok) {
            // When canUpdate is false, OK moves the task back and ends the process instead of
            // downloading.
            if (!canUpdate) {
                moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
                return;
            }
            // The folder is recreated in case it was removed after onCreate.
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The download runs on its own thread so the UI thread stays free; progress comes back
            // through handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Http.downloadWithProgress(updateResponse.URL,
                            filePath, new Http.DownloadProgress() {
                                @Override
                                public void progress(int percent) {
                                    // The percent travels in Message.what, so a progress of 42
                                    // becomes what = 42.
                                    handler.sendEmptyMessage(percent);
                                }

                                @Override
                                public void success() {
                                }

                                @Override
                                public void error() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showShort(UpdateActivity.this,R.string.updata_error);
                                        }
                                    });
                                    UpdateActivity.this.finish();

                                }
                            });

                }
            }).start();
            TextView update_content = (TextView) findViewById(R.id.u_content);
            update_content.setText(R.string.update_wait);
            // Setting force and hiding the button row right after the start means the user can
            // neither press OK again nor leave with back during the download.
            force = true;
            findViewById(R.id.ll_bt).setVisibility(View.GONE);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TextView update_content = (TextView) findViewById(R.id.u_content);
            // Each message rewrites the text; for example, what = 42 gives the update_wait string
            // followed by "42%".
            update_content.setText(getString(R.string.update_wait) + msg.what + "%");
            if (msg.what == 100) {
                // 跳转到安装
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(filePath);
                Uri data;
                // 判断版本大于等于7.0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // 通过FileProvider获取安装包的Uri
                    data = FileProvider.getUriForFile(UpdateActivity.this, "com.briretix" + "." + getResources().getString(R.string.provider), file);
                } else {
                    data = Uri.fromFile(file);
                }
                intent.setDataAndType(data, "application/vnd.android.package-archive");
                // The new-task and read-grant flags let the installer open the content Uri from
                // outside this activity's task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.u_ok) {
            if (event.getAction() != MotionEvent.ACTION_UP) {
                ok.setBackgroundColor(Color.parseColor("#02c8f2"));
                ok.setTextColor(Color.parseColor("#ffffff"));
            } else {
                ok.setBackgroundColor(Color.parseColor("#ffffff"));
                ok.setTextColor(Color.parseColor("#333333"));
            }
        } else if (v.getId() == R.id.u_cancel) {
            if (event.getAction() != MotionEvent.ACTION_UP) {
                cancel.setBackgroundColor(Color.parseColor("#02c8f2"));
                cancel.setTextColor(Color.parseColor("#ffffff"));
            } else {
                cancel.setBackgroundColor(Color.parseColor("#ffffff"));
                cancel.setTextColor(Color.parseColor("#333333"));
            }
        }
        // Both buttons get the same press feedback as OK, and returning false keeps onClick
        // firing.
        return false;
    }
}
