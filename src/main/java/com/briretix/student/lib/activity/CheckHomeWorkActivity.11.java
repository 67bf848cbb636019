package com.briretix.student.lib.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.BasicReq;
import com.briretix.student.lib.api.request.ZuoyeDetailReq;
import com.briretix.student.lib.api.request.ZyjOrgsettingReq;
import com.briretix.student.lib.api.response.ErrorResp;
import com.briretix.student.lib.record.RecordVideo;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.CmdsUtils;
import com.briretix.student.lib.util.ErrorCodeUtil;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.LoadingDialog;
import com.briretix.student.lib.view.NetworkFailDialog;
import com.briretix.student.lib.view.UploadVideoDialog;
import com.briretix.student.lib.view.VideoImageView;
import com.briretix.student.lib.view.progressDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * Screen for checking a homework submission. It records or attaches videos, uploads them through
 * either the POLYV or the Aliyun VOD path, and loads the teacher's revise/score flags and the org
 * settings.
 */
public class CheckHomeWorkActivity extends BaseActivity implements View.OnClickListener {
    private int studentId;
    View view;
    public boolean revisionLabel = false;
    public boolean scoreLabel = false;
    private RecordVideo mRecordVideo;
    private List<VideoImageView> list_send = new ArrayList<>();
    UploadVideoDialog uploadVideoDialog;
    LoadingDialog myDialog;
    public String videoPath;
    private boolean supportVideo = AppLike.getAppLike().getEnableZyVideo();
    private boolean isAllPassed = true;
    private int index_send = -1;
    String uploadAuth = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 17 comes from takeVideo(). resultCode is not checked, so videoPath is passed on
        // even when capture was cancelled.
        if (requestCode == 17) {
            Log.e("xxx", "录制成功");
            addLocalVideo(videoPath);
        } else if (requestCode == 39321) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, ZyjWrongListActivity.class);
                intent.putExtra("student_id", studentId);
                startActivity(intent);
            }
        } else if (requestCode == 13107) {
            if (null != data) {
                tagText = data.getStringExtra("TAG");
            }
        }
        // mRecordVideo receives every result, whatever the request code, after the branches above.
        mRecordVideo.onActivtyResult(requestCode, data);
    }

    /**
     * Holds a width/height pair before (o) and after (r) rotation.
     */
    class RotateWH {
        int rWidth;
        int rHeight;
        int oWidth;
        int oHeight;

        public RotateWH(int oWidth, int oHeight, int rWidth, int rHeight) {
            this.oWidth = oWidth;
            this.oHeight = oHeight;
            this.rWidth = rWidth;
            this.rHeight = rHeight;
        }
    }

    private int getVideoDuration(String path) {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        int duration = 0;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(path);
            String time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Integer.parseInt(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The retriever reports milliseconds and integer division truncates, so 59,999 ms gives
        // 59. Any failure leaves duration at 0, so the result is 0.
        return duration / 1000;
    }


    private void takeVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE, null);
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/video";
        File filedir = new File(dirPath);
        if (!filedir.exists()) {
            filedir.mkdir();
        }
        // A millisecond timestamp in the file name keeps each recording in its own file under
        // /video.
        videoPath = dirPath + "/" + System.currentTimeMillis() + "_video.mp4";
        File file = new File(videoPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                String s = e.toString();
            }
        }
        ContentValues contentValues = new ContentValues(1);
        contentValues.put(MediaStore.Images.Media.DATA, videoPath);
        // The target path is registered in MediaStore so the camera app can write to the returned
        // Uri through EXTRA_OUTPUT.
        Uri uri = mContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Recording is capped at 60 seconds, and quality 1 asks for the high-quality setting.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, 17);
    }

    private void sendVideo() {
        int videoSize = list_send.size();
        // The plain sending dialog is used when video is off or no videos are queued. Otherwise
        // the full-screen upload dialog shows progress.
        if (!supportVideo) {
            myDialog = progressDialog.getMyDialog(CheckHomeWorkActivity.this, R.string.sending_homework, false);
            myDialog.show();
        } else {
            if (videoSize == 0) {
                myDialog = progressDialog.getMyDialog(CheckHomeWorkActivity.this, R.string.sending_homework, false);
                myDialog.show();
            } else {
                if (uploadVideoDialog == null) {
                    uploadVideoDialog = new UploadVideoDialog(this);
                    Window window = uploadVideoDialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(lp);
                    uploadVideoDialog.show();
                    // The tip starts at 0 done out of list_send.size() + 1 steps. With 2 videos it
                    // reads 0 of 3. The dialog is built and shown only once, while
                    // uploadVideoDialog is still null.
                    uploadVideoDialog.setTip(String.format(getResources().getString(R.string.uploadTip), 0, list_send.size() + 1));
                }
            }
        }

        if (videoSize == 0) {
            sendCheckHomeWork();
        } else {
            // Only the first queued video starts here. index_send marks the position in list_send
            // for later steps.
            index_send = 0;
            VideoImageView sendVideo = list_send.get(index_send);

            // Any upload mode other than "POLYV" goes to Aliyun. That path first asks the server
            // for an upload address, and the video path is not passed along at this point.
            if (!appLike.getUploadMode().equals("POLYV")) {
                getAliAddress();
            } else {
                uploadVideo(sendVideo.getPath());
            }
        }
    }


    private void uploadVideo(String path) {
        // Without a POLYV write token, this call only requests a signature and uploads nothing.
        // The file is sent on a later call, once AppLike.writetoken is set.
        if (AppLike.writetoken == null) {
            try {
                JSONObject object = new JSONObject();
                object.put("title", "");
                object.put("tag", "");
                object.put("desc", "");
                Log.e("xxxxx", object.toString());
                DataService.getService().getPolyvSign(appLike.getToken(), appLike.getCataId(), object.toString());
            } catch (Exception e) {
                Log.e("xxxxx", e.toString());
            }
        } else {
            try {
                File file = new File(path);
                JSONObject object = new JSONObject();
                object.put("title", "");
                object.put("tag", "");
                object.put("desc", "");
                DataService.getService().sendVideoToPolyv(appLike.getToken(), AppLike.writetoken, object.toString(), file, AppLike.sign);
            } catch (Exception e) {
                Log.e("xxxxx", e.toString());
            }
        }
    }

    private void getAliAddress() {
        DataService.getService().getAliYunMessage(appLike.getToken(), "title", "video.mp4");
    }

    public void aliUpload(final String address, final String upToken, final String key, final String videoPath) {
        // 初始化
        final VODUploadClient uploader = new VODUploadClientImpl(mContext.getApplicationContext());
        uploader.init(new VODUploadCallback() {
            @Override
            public void onUploadSucceed(UploadFileInfo info) {
                Log.e("zzzzzz", "onsucceed --" + info.getFilePath());
                File file = new File(info.getFilePath());
                // Only the file name, the returned key and the fixed type 3 are reported to the
                // server. The local path is not sent.
                DataService.getService().saveAli(appLike.getToken(), file.getName(), key, 3);
            }

            @Override
            public void onUploadFailed(UploadFileInfo info, String code, String message) {
                Log.e("zzzzzz", "onfailed --" + info.getFilePath() + " " + code + " " + message);
            }

            @Override
            public void onUploadProgress(UploadFileInfo info, long uploadedSize, long totalSize) {
            }

            @Override
            public void onUploadTokenExpired() {
                Log.e("zzzzzz", "onExpired --");
                uploadAuth = "此处需要设置重新刷新凭证之后的值";
                uploader.resumeWithAuth(uploadAuth);
            }

            @Override
            public void onUploadRetry(String code, String message) {
                Log.e("zzzzzz", "onUploadRetry --");
            }

            @Override
            public void onUploadRetryResume() {
                Log.e("zzzzzz", "onUploadRetryResume -");
            }

            @Override
            public void onUploadStarted(UploadFileInfo info) {
                // 在上传开始时设置上传凭证和地址
                Log.e("zzzzzz", "onUploadStarted -");
                // The address and token are set for each file when its upload starts. Setting them
                // at init time would not attach them to that file.
                uploader.setUploadAuthAndAddress(info, upToken, address);
            }

        });
        VodInfo vodInfo = new VodInfo();
        vodInfo.setTitle("标题");
        vodInfo.setDesc("描述");
        uploader.addFile(videoPath, vodInfo); // 添加上传文件
        uploader.start();

    }

    private void upgrade(JSONObject object, String versionCode) {
        // Versions are compared as floats. A missing "version" counts as 0.0, so no upgrade prompt
        // appears. A non-numeric versionCode makes parseFloat throw NumberFormatException.
        float versionMax = (float) object.optDouble("version", 0.0);
        float version = Float.parseFloat(versionCode);
        // Only a strictly higher server version closes the screen after the toast.
        if (versionMax > version) {
            ToastUtil.showLong(getApplicationContext(), getResources().getString(R.string.upgrade_tip));
            finish();
        }
    }

    private void networkFailedDialog() {
        NetworkFailDialog dialog = new NetworkFailDialog(mContext);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public ArrayList<Integer> pidList = new ArrayList<>();
    public int currentPage = 1;
    public void addAudioCmd(String filename, int duration, int lastPage, int type, String audio, String audioTxt, String dialogId) {
        // Pages are 1-based, so currentPage 1 reads pidList[0]. The scale is width / 500, so a
        // width of 1000 gives 2.0.
        mCmdUtilds.saveAudioCmdsFromData(filename, pidList.get(currentPage - 1), filename + ".mp3", duration, lastPage, getCurrentWidth() / 500f, type, audio, audioTxt, dialogId);
    }

    private void getTeacherSet() {
        RetrofitHelper.getService().getHomeworkSet(new BasicReq())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(resp -> {
                    // The revise flag is taken from the server only while zyStatus is below 12.
                    // From 12 upward the local value is kept.
                    if (zyStatus < 12) {
                        revisionLabel = resp.revise;
                    }

                    scoreLabel = resp.score;
                    scoreState();
                    imageNotRevison.setImageResource(revisionLabel ? R.drawable.ic_square_selected : R.drawable.ic_square_normal);
                }, throwable -> {
                    if (throwable instanceof ErrorResp) {
                        ErrorCodeUtil.dealError(CheckHomeWorkActivity.this, ((ErrorResp) throwable).getCode());
                    }

                    scoreState();
                    imageNotRevison.setImageResource(revisionLabel ? R.drawable.ic_square_selected : R.drawable.ic_square_normal);
                });
    }

    private void getZyDetail() {
        RetrofitHelper.getService().getZuoyeDetail(new ZuoyeDetailReq(this.zyId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(resp -> {
                    // A nonzero dingzhengTime hides the AI grading controls. Zero leaves them as
                    // they are.
                    if (resp.zuoyes.dingzhengTime != 0) {
                        hideAIOperation();
                    }
                }, throwable -> {

                });
    }

    private void hideAIOperation() {
        ai_pigai.setVisibility(View.GONE);
        image_ai.setVisibility(View.GONE);
    }

    private void scoreState() {
        image_not_scoring.setImageResource(scoreLabel ? R.drawable.ic_square_selected : R.drawable.ic_square_normal);
        // When "not scoring" is selected, the score field cannot take focus and is greyed out.
        // Otherwise it is editable and shown in black.
        et_score.setFocusable(!scoreLabel);
        et_score.setFocusableInTouchMode(!scoreLabel);
        et_score.setTextColor(scoreLabel ? getResources().getColor(R.color.senddialog_text_grey) : getResources().getColor(R.color.senddialog_text_black));
    }

    private void getZyjOrgSetting() {
        RetrofitHelper.getService().getZyjOrgSetting(appLike.getToken(), new ZyjOrgsettingReq(appLike.getUserOrgId(), appLike.getUser().getMyOrg().getName()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(resp -> {
                    // The add-to-wrong-list button is visible only when the org setting allows it
                    // and this is a zyj homework.
                    tvAddToWrong.setVisibility((resp.zyjWrongZy && isZyj) ? View.VISIBLE : View.GONE);
                }, throwable -> {
                    ToastUtil.showNetErrorShort(CheckHomeWorkActivity.this);
                });
    }

    public Boolean isZyj;
    private int zyStatus;
    private List<String> listVideoIds;
    private Map<String, Integer> videoStatus_map;
    private String videoStatus;

    /**
     * "video_status" is a JSON object mapping video id to status. Any value other than 1 clears
     * isAllPassed. A missing or empty extra leaves both the list and the map null.
     */
    private void initVideoStatus() {
        videoStatus = getIntent().getStringExtra("video_status");
        if (TextUtils.isEmpty(videoStatus))
            return;
        try {
            JSONObject obj = new JSONObject(videoStatus);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                int value = obj.getInt(key);
                if (value != 1)
                    isAllPassed = false;
                if (null == videoStatus_map)
                    videoStatus_map = new HashMap<>();
                videoStatus_map.put(key, value);
                if (null == listVideoIds)
                    listVideoIds = new ArrayList<>();
                listVideoIds.add(key);
            }
        } catch (Exception e) {
            // Parse errors are only logged. Entries read before the error stay in the map and
            // list.
            logger.debug(e.toString());
        }


    }


    /**
     * Removes the id from both the list and the status map, so they stay in step. Unknown ids and
     * null collections are ignored.
     */
    private void deleteVideoIds(String id) {
        if (null != listVideoIds && listVideoIds.size() != 0) {
            if (listVideoIds.contains(id)) {
                listVideoIds.remove(id);

            }
        }
        if (null != videoStatus_map && videoStatus_map.size() != 0) {
            Set<String> sets = videoStatus_map.keySet();
            if (sets.contains(id))
                videoStatus_map.remove(id);
        }
    }

    private int getVideoStatus(String fileId) {
        // Precondition: fileId must be in the map. A missing key returns null, and unboxing it to
        // int throws.
        return videoStatus_map.get(fileId);
    }

    private boolean videoIdIsContained(String id) {
        if (null != listVideoIds && listVideoIds.size() != 0)
            return listVideoIds.contains(id);
        return false;
    }

    private void setVideoImageStatus(VideoImageView videoIV) {
        String fileId = videoIV.getFileId();
        // The examine state is set only for ids found in video_status, which also guards
        // getVideoStatus.
        if (videoIdIsContained(fileId))
            videoIV.setExamineState(getVideoStatus(fileId));
    }

    public interface DeleteTagCallback {
        void deleteTagSuccess();

        void deleteTagFailed();
    }


    Logger logger = Logger.getLogger(CheckHomeWorkActivity.class);
    String tagText;
    CmdsUtils mCmdUtilds;
    private EditText et_score;
    private ImageView imageNotRevison;
    long start;
    private TextView tvAddToWrong;
    public TextView ai_pigai;
    ImageView image_ai;
    private ImageView image_not_scoring;
    String zyId;

}
