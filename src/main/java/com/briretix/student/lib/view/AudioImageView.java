/*
 * An audio item shown on the homework-check screen that resolves a stored recording to a playable
 * online address and displays its length. getMp3Path(String) stores the storage path; onResponse
 * then parses a temporary OSS credential from the reply and splits that path to build onLinePath.
 * Duration comes from the time field or from the AppLike cache by fileId. If both are 0, it is
 * measured on a background handler thread created in onAttachedToWindow, then cached and reported
 * to the activity on the main thread. startAnim and stopAnim toggle the playing animation and the
 * isPlaying flag.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.google.gson.Gson;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.model.StsInfo;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.ToastUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class AudioImageView extends RelativeLayout implements Callback, DataService.GetMP3PathInterface {
    public File file;
    ImageView audioIcon;
    ImageView audioAnimImage;
    ProgressBar progressBar;
    TextView audioText;
    String text;
    View view;
    AnimationDrawable audioAnim;
    ImageView rlAudio;
    CheckHomeWorkActivity mActivity;
    public boolean isPlaying;
    Logger logger = Logger.getLogger(AudioImageView.class);
    public String onLinePath = "";
    String location = "";
    String locationPath = "";
    public String mp3Path = "";
    int time;
    String fileId;
    public boolean isLoading = false;

    public AudioImageView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Only the first attribute of the AudioImageView styleable is read, into text; the array is
     * recycled right after.
     */
    public AudioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AudioImageView);
        text = a.getString(0);
        a.recycle();
        initView(context);
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLocationPath(String locationPath) {
        this.locationPath = locationPath;
    }

    public void setOnLinePath(String onLinePath) {
        this.onLinePath = onLinePath;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public AudioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The cast means this view can only be created with a CheckHomeWorkActivity context, and the
     * audio_anim background must be an AnimationDrawable.
     */
    public void initView(Context context) {
        mActivity = (CheckHomeWorkActivity) context;
        view = LayoutInflater.from(context).inflate(R.layout.audio_image_layout, this);
        audioText = (TextView) findViewById(R.id.audio_text);
        audioIcon = (ImageView) findViewById(R.id.audio_icon);
        audioAnimImage = (ImageView) findViewById(R.id.audio_anim);
        audioAnim = (AnimationDrawable) audioAnimImage.getBackground();
        rlAudio = (ImageView) findViewById(R.id.rl_audio);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    public void startAnim() {
        audioIcon.setVisibility(View.INVISIBLE);
        audioAnim.start();
        isPlaying = true;
    }

    public void stopAnim() {
        audioIcon.setVisibility(View.VISIBLE);
        audioAnim.stop();
        isPlaying = false;
    }

    public void setText(String text) {
        audioText.setText(text);
    }

    public String sign;
    public int pageId;
    public int xPosition;
    public int yPosition;

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setxPosition(int xPosition) {
        this.xPosition = xPosition;
    }

    public void setyPosition(int yPosition) {
        this.yPosition = yPosition;
    }

    /**
     * Returns true for every event, so touches on this item are consumed here and never reach
     * views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
        }
        return true;
    }


    @Override
    public void onFailure(Call call, IOException e) {
        ToastUtil.showShort(mActivity, mActivity.getResources().getString(R.string.dialog_content_network_err));
    }

    private Handler subHandler;
    private Handler mainHandler = new Handler();
    /**
     * Replaced by a started thread each time the view is attached; subHandler stays null until
     * then, so getDuration must not run before attachment.
     */
    private HandlerThread handlerThread = new HandlerThread("time");

    /**
     * Succeeds only when the reply's code is 0. Any exception, including a malformed body, is
     * printed and ignored, leaving onLinePath and the duration unchanged.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            String string = response.body().string();
            JSONObject json = new JSONObject(string);
            if (json.getInt("code") == 0) {
                String obj = json.optString("obj", "");
                parse(obj);
                // A nonzero time already set is kept; otherwise the cached duration for fileId is
                // used, and only a result of 0 triggers measuring the file.
                time = time == 0 ? AppLike.getAppLike().getMP3Duration(fileId) : time;
                //下载阿里云录音文件，得到duration
                if (time == 0) {
                    getDuration(onLinePath);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showDuration(time);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getMP3Path() {
        //获取mp3
        DataService.getService().getMp3Path(AppLike.getAppLike().getToken(), locationPath, this, this);
    }

    /**
     * 解析返回的临时凭证，得到在线地址
     *
     * @param object
     */
    private void parse(String object) {
        // Relies on mp3Path having been stored by getMp3Path(String). Splitting "/bkt/a/b.mp3"
        // gives ["", "bkt", "a", "b.mp3"], so array[1] is "bkt" and the segments from index 2 are
        // rejoined as "a/b.mp3". With the default empty mp3Path, array[1] throws, and that is
        // caught only in onResponse.
        if (TextUtils.isEmpty(object)) {
            return;
        }
        try {
            StsInfo ossToken = new Gson().getAdapter(StsInfo.class).fromJson(object);
            OSSFederationToken ossFederationToken = new OSSFederationToken(ossToken.getId(), ossToken.getSecret(), ossToken.getToken(), ossToken.getExpire());
            String mp3 = "";
            String array[] = mp3Path.split("/");
            String bucket = array[1];
            for (int i = 2; i < array.length; i++) {
                if (i == array.length - 1) {
                    mp3 += array[i];
                } else {
                    mp3 += array[i] + "/";
                }
            }
            //给在线地址赋值
            setOnLinePath(Res.ossPath(ossFederationToken, mp3, location, ossToken));
        } catch (final IOException e) {
            logger.error(e);
        }
    }

    /**
     * 获取MP3时长
     *
     * @param path
     */
    private void getDuration(final String path) {
        // isLoading stays true from here until the measured time is posted back. Progress bar
        // changes are posted to the main thread because this can run on the network callback's
        // thread.
        isLoading = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        subHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the background thread; the cache write, label update and addAudioCmd all
                // happen after it on the main thread, so the activity only receives a measured
                // length.
                time = Res.duration(path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                        progressBar.setVisibility(View.GONE);
                        AppLike.getAppLike().setMP3Duration(fileId, time);
                        showDuration(time);
                        mActivity.addAudioCmd(sign, xPosition, yPosition, time, location, fileId, locationPath);
                    }
                });
            }
        });
    }

    /**
     * Formats seconds as minutes' seconds": 125 gives 2'5" and 45 gives 45".
     */
    public void showDuration(int time) {
        int i = time / 60;
        int j = time % 60;
        if (i > 0)
            setText(i + "'" + j + "\"");
        else
            setText(j + "\"");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handlerThread = new HandlerThread("duration");
        handlerThread.start();
        subHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Quitting drops any duration task still queued, so a view detached mid-measurement never
        // reports its time.
        super.onDetachedFromWindow();
        handlerThread.quit();
    }

    //监听文件获取返回值
    @Override
    public void getMp3Path(String mp3Path) {
        this.mp3Path = mp3Path;
    }

    @Override
    public void fail() {
        ToastUtil.showShort(mActivity, mActivity.getResources().getString(R.string.dialog_content_network_err));
    }
}
