package com.briretix.student.lib.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.czt.mp3recorder.MP3Recorder;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.record.RecordVideo;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.CmdsUtils;
import com.briretix.student.lib.util.ImageUtil;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.AudioImageView;
import com.briretix.student.lib.view.DeleteView;
import com.briretix.student.lib.view.DrawingView;
import com.briretix.student.lib.view.HomeWorkPopWindow;
import com.briretix.student.lib.view.ImageLayer;
import com.briretix.student.lib.view.ImageViewSign;
import com.briretix.student.lib.view.LoadingDialog;
import com.briretix.student.lib.view.NavigButton;
import com.briretix.student.lib.view.UploadVideoDialog;
import com.briretix.student.lib.view.VideoImageView;
import com.briretix.util.Permission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作业批改Activity
 */
public class CheckHomeWorkActivity extends BaseActivity implements View.OnClickListener {

    NavigButton paintIcon;
    NavigButton eraserIcon;
    NavigButton textIcon;
    private NavigButton tagIcon;
    NavigButton errorSignIcon;
    NavigButton rightSignIcon;

    public NavigButton paintBg;
    private NavigButton eraserBg;
    private NavigButton textBg;
    private NavigButton tagBt;
    public NavigButton errorSignBg;
    public NavigButton rightSignBg;
    RelativeLayout bottomLayout;
    TextView errorCountText;
    TextView accuracyText;

    public ArrayList<DrawingView> drawViewList = new ArrayList<DrawingView>();
    public int wrongNum;
    public int rightNum;

    ArrayList<ImageViewSign> imageSignList = new ArrayList<>();
    public ArrayList<AudioImageView> audioImageList = new ArrayList<>(); //音频View List
    public ArrayList<DeleteView> deleteAudioList = new ArrayList<>(); //音频点击删除Lis
    ArrayList<VideoImageView> videoImageList = new ArrayList<>(); //视频View List
    ArrayList<DeleteView> videoDeleteImageList = new ArrayList<>(); //视频删除List
    public ArrayList<Integer> pidList = new ArrayList<Integer>();
    ArrayList<String> imagePathName = new ArrayList<>();
    CmdsUtils mCmdUtilds;
    JSONArray changePic = new JSONArray();
    ArrayList<String> imagePathList = new ArrayList<String>();
    UploadVideoDialog uploadVideoDialog;
    public ImageLayer imageLayer;
    public int currentPage = 1;
    LoadingDialog myDialog;
    public Boolean isZyj;
    public MediaPlayer mediaPlayer;
    long pgDuration = 0; //批改开始时间

    int bitStatus = 0;
    String plistPath;
    private boolean enableRevise = false; // 重新编辑
    public boolean revisionLabel = false;
    MP3Recorder mp3Recorder;
    private RecordVideo mRecordVideo;

    public boolean scoreLabel = false; //评分标记

    public String ss_score = "";
    public String ss_something = "";
    String pizhuUrl;
    String pizhuFileId;
    long start;
    String zyId;
    View view;

    JSONArray rcmdsInfoPlist;
    public int grade = -1;//默认
    private EditText et_saySomething;
    private EditText et_score;

    private String supportCode = "8.1"; //支持视频时的版本号
    private boolean supportVideo = AppLike.getAppLike().getEnableZyVideo();

    private boolean jump = false; //跳跃批改标记
    public int evaluate_score;
    public String evaluate_comment;
    public int evaluate_label2;
    private List<String> listVideoIds;
    HomeWorkPopWindow recordPopWindow;
    HomeWorkPopWindow sealPopWindow;

    /**
     * 删除指定录音
     **/
    public void deleteAudio(String fileId) {
        for (int i = 0; i < audioImageList.size(); i++) {
            if (audioImageList.get(i).sign.equals(fileId)) {
                if (audioImageList.get(i).isPlaying)
                    stopPlayingAudio();
                // The local mp3 is deleted before its views are removed; playback is stopped first
                // so the player does not hold a file that is being deleted.
                audioImageList.get(i).file.delete();

                imageLayer.removeView(audioImageList.get(i));
                imageLayer.removeView(deleteAudioList.get(i));
                // Removing by index while the loop keeps counting up skips the entry that slides
                // into position i, so two adjacent entries with the same sign are not both removed
                // in one call.
                audioImageList.remove(i);
                // audioImageList and deleteAudioList are kept index-aligned: entry i of one is the
                // delete button of entry i of the other, so both must be removed together.
                deleteAudioList.remove(i);
            }
        }
        // The command for this recording is deleted even when no view matched, so a stale command
        // with this id is still cleared.
        mCmdUtilds.deleteCmds(fileId);
    }

    public DeleteView getDeleteAudio(String fileId) {
        for (int i = 0; i < deleteAudioList.size(); i++) {
            if (deleteAudioList.get(i).getSign().equals(fileId)) {
                return deleteAudioList.get(i);
            }
        }
        return null;
    }

    public DeleteView getDeleteVideo(String fileId){
        for (int j = 0; j < videoDeleteImageList.size(); j++) {
            DeleteView imageView = videoDeleteImageList.get(j);
            if (imageView.getSign().equals(fileId)) {
                return imageView;
            }
        }
        return null;
    }

    //删除指定视频
    public void deleteVideo(String fileId){
        for (int j = 0; j < videoImageList.size(); j++) {

            VideoImageView videoImageView = videoImageList.get(j);
            // Video views and their delete buttons are paired by index, so this lookup relies on
            // both lists always having the same length and order.
            DeleteView deleteImageView = videoDeleteImageList.get(j);
            //视频删除
            if (videoImageView.getSign().equals(fileId)){
                imageLayer.removeView(videoImageView);
                imageLayer.removeView(deleteImageView);
                videoImageList.remove(videoImageView);
                videoDeleteImageList.remove(deleteImageView);
                // Any pending compression of the local file is cancelled so a removed video is not
                // processed or uploaded afterwards.
                mRecordVideo.cancleCompress(videoImageView.getPath());
                deleteVideoIds(videoImageView.getFileId());
            }
        }
        mCmdUtilds.deleteCmds(fileId);
    }

    /**
     * 关闭所有的删除按钮图层
     **/
    public void dismissDeleteIcon() {
        for (int i = 0; i < imageSignList.size(); i++) { //图片
            ImageViewSign imageViewSign = imageSignList.get(i);
            if (imageViewSign.deleteIconVisible) {
                imageViewSign.dismissDeleteIcon();
            }
        }
        for (int i = 0; i < deleteAudioList.size(); i++) { //音频
            DeleteView deleteView = deleteAudioList.get(i);
            if (deleteView.deleteIsVisible) {
                deleteView.dismissDeleteIcon();
            }
        }
        for (int i = 0; i < videoDeleteImageList.size(); i++){ //视频
            DeleteView deleteView = videoDeleteImageList.get(i);
            if (deleteView.deleteIsVisible){
                deleteView.dismissDeleteIcon();
            }
        }
    }

    //获取当前页的音频数据总数
    public int getPageAudioSize() {
        int result = 0;
        for (int i = 0; i < audioImageList.size(); i++) {
            // pidList is 0-based while currentPage starts at 1, hence the minus one; currentPage
            // must stay within 1..pidList.size().
            if (audioImageList.get(i).pageId == pidList.get(currentPage - 1)) {
                result++;
            }
        }
        return result;
    }

    //播放云端视频
    public void playUpime(String url){
        Intent intent = new Intent();
        JSONArray jsonArray=new JSONArray();
        jsonArray.put(zyId);
        jsonArray.put(url);
        intent.putExtra("p403url",jsonArray.toString());
        intent.putExtra("stu_normal_play",true);
        WebWrapper.startP403Player(CheckHomeWorkActivity.this, intent);
    }

    //播放本地视频
    public void playLocalVideo(String path){
        Intent intent = new Intent();
        intent.putExtra("p403url",path);
        intent.putExtra("stu_normal_play",true);
        intent.putExtra("localPath",true);
        WebWrapper.startP403Player(CheckHomeWorkActivity.this, intent);
    }

    /**
     * 根据图片sign更新准确率
     * @param viewSign
     **/
    public void refreshAccuracy(ImageViewSign viewSign){
        // Only type 206 marks count toward accuracy; index 0 is a right mark and index 1 a wrong
        // mark, and removing one lowers its counter.
        if (viewSign.getType() == 206 && viewSign.getIndex() == 0){ //正确
            rightNum--;
            dealAccuracy();
        }else if (viewSign.getType() == 206 && viewSign.getIndex() == 1){ //错误
            wrongNum--;
            dealAccuracy();
        }
    }


    /**
     * 处理正确率
     **/
    public void dealAccuracy(){
        // With no marks at all both fields show "--" instead of a division by zero.
        if (wrongNum == 0 && rightNum == 0) { //是否有做过标记
            errorCountText.setText("--");
            accuracyText.setText("--");
        } else if (rightNum == 0) {
            errorCountText.setText(String.valueOf(wrongNum));
            accuracyText.setText("0%");
        } else {
            // Rounded percentage of right marks, e.g. 3 right and 1 wrong gives round(300.0 / 4) =
            // 75%.
            long result = Math.round(rightNum * 100.00 / (rightNum + wrongNum));
            accuracyText.setText(result + "%");
            errorCountText.setText(wrongNum + "");
        }
    }

    /**
     * 显示印章
     **/
    public void checkSeal(){
        // Pressing the seal button while its window is open acts as a toggle and closes it.
        if (sealPopWindow != null){
            dismissPopWindow();
        } else {
            sealPopWindow = HomeWorkPopWindow.getInstance();
            sealPopWindow.showPopWindwo(CheckHomeWorkActivity.this,bottomLayout,1);
            sealPopWindow.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing the reference on dismiss lets the next press open a fresh window,
                    // whether it closed by an outside touch or by code.
                    sealPopWindow = null;
                }
            });
        }
    }

    //删除已有的印章
    public void checkHasSeal(){
        for (int i = 0; i < imageSignList.size(); i++) {
            ImageViewSign imageViewSign = imageSignList.get(i);
            // Every non-206 sign on any page is removed so only one seal exists; right and wrong
            // marks are kept.
            if (imageViewSign.getType() != 206){ //不是就删除图片本身和指令
                // Only signs on the current page are attached to imageLayer, so only those need
                // removing from the view.
                if (imageViewSign.getPid()  == (pidList.get(currentPage - 1))) {
                    imageLayer.removeView(imageViewSign);
                    // Removing at i while i still advances skips the next element, so two adjacent
                    // seals are not both removed in one pass.
                    imageSignList.remove(i);
                } else {
                    imageSignList.remove(i);
                }
                mCmdUtilds.deleteCmds(imageViewSign.getmyId());
            }
        }

    }

    /**
     * 只允许使用一个ActionButton
     **/
    public void setChecked(int btId) {
        dismissDeleteIcon();
        dismissPopWindow(); //关闭录音窗口和印章窗口

        currentSelectId = btId;

        // Each button toggles: a checked button is always unchecked, otherwise it becomes checked
        // only if it is the one pressed, so at most one tool stays active.
        paintBg.setChecked(paintBg.getChecked() ? false : btId == R.id.paint_bt);
        eraserBg.setChecked(eraserBg.getChecked() ? false : btId == R.id.eraser_bt);
        textBg.setChecked(textBg.getChecked() ? false : btId == R.id.text_bt);

        // 电话;正确;错误;印章  不能同时按下
        tagBt.setChecked(tagBt.getChecked() ? false : btId == R.id.tag);
        errorSignBg.setChecked(errorSignBg.getChecked() ? false : btId == R.id.error_bt);
        rightSignBg.setChecked(rightSignBg.getChecked() ? false : btId == R.id.right_bt);

        disableTextBoxOrTag(); //退出标签和文本框

        boolean enableTouch = btId == R.id.right_bt || btId == R.id.error_bt || btId == R.id.text_bt; //允许点击等等
        enableTouch = enableTouch || btId == R.id.tag; //允许点击电话

        // Touching the image layer is allowed only when the pressed button is a mark, text or tag
        // tool and it ended up checked; pressing it a second time unchecks it and turns touch off.
        enableTouch = enableTouch && (rightSignBg.getChecked() || errorSignBg.getChecked() || textBg.getChecked() ||  tagBt.getChecked());
        imageLayer.setCanTouch(enableTouch);

        boolean isEnableWrite = btId == R.id.paint_bt && paintBg.getChecked() ||
                btId == R.id.eraser_bt && eraserBg.getChecked(); //是否允许手写

        // Handwriting is enabled only on the current page's drawing view; pen and eraser both need
        // their button to remain checked.
        drawViewList.get(currentPage - 1).setPaintAble(isEnableWrite); //允许手写

        paintIcon.setChecked(paintBg.getChecked());
        errorSignIcon.setChecked(errorSignBg.getChecked());
        rightSignIcon.setChecked(rightSignBg.getChecked());
        eraserIcon.setChecked(eraserBg.getChecked());
        textIcon.setChecked(textBg.getChecked());
        tagIcon.setChecked(tagBt.getChecked()); //电话标签

        // All activated states are reset so no button keeps a highlight from an earlier selection.
        paintBg.view.setActivated(false);
        eraserBg.view.setActivated(false);
        textBg.view.setActivated(false);
        tagBt.view.setActivated(false);

        errorSignBg.view.setActivated(false);
        rightSignBg.view.setActivated(false);

        paintIcon.view.setActivated(false);
        errorSignIcon.view.setActivated(false);
        rightSignIcon.view.setActivated(false);

        eraserIcon.view.setActivated(false);
        textIcon.view.setActivated(false);
        tagIcon.view.setActivated(false);
    }

    int currentSelectId = -1;

    //弹出录音窗口
    public void showRecordPop(){
        if (recordPopWindow != null){
            dismissPopWindow();
        } else {
            recordPopWindow = HomeWorkPopWindow.getInstance();

            // On tablets the window is anchored to the right-mark button, on phones to the bottom
            // bar.
            if (appLike.isPad()){ //平板上依附于正确按钮显示
                recordPopWindow.showPopWindwo(CheckHomeWorkActivity.this,rightSignBg,0);
            }else{//依附于底部布局显示
                recordPopWindow.showPopWindwo(CheckHomeWorkActivity.this,bottomLayout,0);
            }
            //撤销按钮
            if (drawViewList.get(currentPage - 1).drawPathList.size() > 0){
                recordPopWindow.undo_bt.setImageResource(R.drawable.undo_bg_green);
            }else{
                recordPopWindow.undo_bt.setImageResource(R.drawable.undo_bg2);
            }
            recordPopWindow.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Closing the window while recording stops the recorder and still adds the
                    // recording, so dismissing never drops captured audio.
                    if (null != mp3Recorder && mp3Recorder.isRecording()) {
                        mp3Recorder.stop();
                        recordPopWindow.addDismissAudio();
                    }
                    recordPopWindow = null;
                    //去掉计时器
                    if (HomeWorkPopWindow.timeCount != null){
                        HomeWorkPopWindow.timeCount.cancel();
                    }


                }
            });
        }

    }

    public void dismissPopWindow(){
        if (sealPopWindow != null){
            // The reference is cleared right after dismiss so the dismiss listener and this method
            // agree that no window is open.
            sealPopWindow.popupWindow.dismiss();
            sealPopWindow = null;
        }

        if (recordPopWindow != null){
            recordPopWindow.popupWindow.dismiss();
            recordPopWindow = null;
        }


    }

    //开始录制声音
    public void startRecordMp3(String fileName){
        if(Permission.permissionAudio(CheckHomeWorkActivity.this)){ //有权限直接去录制语音
            startRecordMp3Again(fileName);
        }else{                         //没有权限就去申请
            request();

        }
    }

    //开始录制声音
    public void startRecordMp3Again(String fileName){
        // Recordings are written as <plistPath>/rcmds/<fileName>.mp3; playMp3 reads local audio
        // from the same path.
        mp3Recorder = new MP3Recorder(new File(plistPath + "/rcmds/" + fileName + ".mp3"));
        try {
            mp3Recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //停止录制声音
    public void stopRecordMp3(){
        // mp3Recorder is only set once a recording has started, so calling this before any
        // recording fails with a null reference.
        if (mp3Recorder.isRecording()){
            mp3Recorder.stop();
        }
    }

    //播放音频文件
    public void playMp3(final String httpUrl, String filePath, final AudioImageView audioImageView){
        // Any earlier player is stopped and released before a new one is made, so only one clip
        // plays at a time.
        if (mediaPlayer != null) {
            stopAllAudio(); //停止其他动画
            audioImageView.stopAnim();
            mediaPlayer.stop();
            mediaPlayer.release();  //释放
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();


        try { //没有网络地址时使用本地文件
            // An empty URL means the clip has not been uploaded, so the local file under rcmds is
            // played instead.
            if (httpUrl.equals("")) {
                mediaPlayer.setDataSource(plistPath + "/rcmds/" + filePath + ".mp3");
            } else {
                mediaPlayer.setDataSource(httpUrl);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        audioImageView.startAnim();
        // Preparing asynchronously keeps network sources from blocking the UI thread; start
        // happens in onPrepared.
        mediaPlayer.prepareAsync(); //音频预处理
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() { //准备就绪后播放
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
                audioImageView.startAnim();
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                audioImageView.stopAnim(); //关闭动画
                // The player is released and nulled on completion, so playMp3Process then treats
                // the next tap as a new clip.
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        });
    }

    String currentplayingName = "";

    //播放或暂停音频
    public void playMp3Process(String httpUrl, String imageview, AudioImageView audioImageView) {

        // A second tap on the clip that is playing toggles pause and resume instead of restarting
        // it.
        if(currentplayingName.equals(imageview) && mediaPlayer != null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.pause();
                audioImageView.stopAnim();
            }else{
                mediaPlayer.start();
                audioImageView.startAnim();
            }
        }else {
            playMp3(httpUrl, imageview, audioImageView);
            currentplayingName=imageview;
        }
    }

    //停止所有的声音播放
    private void stopAllAudio(){
        for (int i = 0; i < audioImageList.size(); i++) {
            if (audioImageList.get(i).isPlaying){
                audioImageList.get(i).stopAnim();
            }
        }
    }

    //上传作业数据
    public void sendCheckHomeWork() {
        start = System.currentTimeMillis();

        for (int i = 0; i < drawViewList.size(); i++) {
            String imagePath = imagePathList.get(i);

            // Pages that were never laid out have zero width and are skipped, leaving their image
            // file unchanged.
            if (drawViewList.get(i).getWidth() > 0) {
                DrawingView drawingView = drawViewList.get(i);
                // The background is loaded only while the page is saved to an image and released
                // right after, to keep memory low.
                drawingView.loadBackground();
                ImageUtil.getInsatnce().viewSaveToImage(drawingView, imagePath);
                drawingView.releaseBackground();
            }
        }

        String plistStr = readInfoPlist(plistPath + "/info.plist");
        writeCmds(plistStr);
    }

    //写Cmds
    public void writeCmds(String plistStr) {
        try {
            JSONObject jsonObject = new JSONObject(plistStr);
            //更新版本号
            double version = Float.parseFloat(jsonObject.opt("version").toString());
            // Version is raised to at least 8; when video is supported it is then overwritten with
            // the string "8.1".
            if (version < 8) {
                jsonObject.put("version", 8.0);
            }

            if (supportVideo){
                jsonObject.put("version",supportCode); //上传视频时增加版本
            }


            String score = "";
            String something = "";
            int currentScore = -1;
            String currentSomething = "";
            if (jump){
                currentScore = evaluate_score;
                currentSomething = evaluate_comment;
            }else {
                if (this.appLike.isPad()) { //iPad端是用NavigationBottom传过来的值
                    score = ss_score;
                    something = ss_something;
                }else{
                    score = et_score.getText().toString();
                    something = et_saySomething.getText().toString();
                }
                score = score.trim();
                if (TextUtils.isEmpty(score)) {
                    currentScore = -1;
                } else {
                    // A non-numeric score throws here, and the catch below shows a network error
                    // and closes the dialogs.
                    currentScore = Integer.parseInt(score);
                }
                // When the no-score flag is set the score is always sent as -1, whatever was
                // typed.
                if (scoreLabel) { //不评分时为-1
                    currentScore = -1;
                }
                currentSomething = something;
            }
            JSONObject commentInfoJo = new JSONObject();
            int currentGrade = jump ? evaluate_label2 : grade;
            commentInfoJo.put("currentGrade", currentGrade);
            commentInfoJo.put("currentScore", currentScore);
            commentInfoJo.put("currentComment", currentSomething);
            jsonObject.put("commentInfo", commentInfoJo);


            jsonObject.put("module", "rcmds");
            // rcmds is rebuilt from scratch: the new commands first, then the original plist
            // commands.
            jsonObject.put("rcmds", new JSONArray());

            JSONArray jsonArray = jsonObject.optJSONArray("rcmds");

            //把对错数量添加上去
            CmdsUtils.getInstance().addRightAndWrong(rightNum, wrongNum);

            //把plist的301命令处理掉
            for (int i = 0; i < rcmdsInfoPlist.length(); i++) {
                JSONArray rcmdsInfoJson = new JSONArray(rcmdsInfoPlist.get(i).toString());
                // Four-element commands of type 301 are taken out of the original list; removing
                // at i without going back skips the next entry.
                if (rcmdsInfoJson.length() == 4 && (int) rcmdsInfoJson.get(1) == 301) { //删除
                    rcmdsInfoPlist = CmdsUtils.removeJson(i, rcmdsInfoPlist);
                }
            }

            // 组装最新批改列表
            ArrayList cmdsList = CmdsUtils.getInstance().cmdsList;
            for (int i = 0; i < cmdsList.size(); i++) {
                // Audio commands containing "oss" are kept as strings that already hold JSON;
                // other commands are lists of strings.
                if (cmdsList.get(i).toString().contains("oss")) { //音频语音指令
                    jsonArray.put(new JSONArray(cmdsList.get(i).toString()));
                } else {
                    ArrayList<String> tempList = (ArrayList<String>) cmdsList.get(i);
                    jsonArray.put(new JSONArray(tempList.toString()));
                }
            }

            // plist中原有的指令
            for (int i = 0; i < rcmdsInfoPlist.length(); i++) {
                JSONArray rcmdsInfoJson = new JSONArray(rcmdsInfoPlist.get(i).toString());
                jsonArray.put(rcmdsInfoJson);
            }


            get302Command(jsonArray);
            get220Command(jsonArray, 220);

            get303Command(jsonArray);
            get305Command(jsonArray);


            // collect ids of existing displayCmd 207
            ArrayList removeArr = new ArrayList();
            // Ids of every 207 display command already in the output are gathered so saved ones
            // are not added twice.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray jsonItem = new JSONArray(jsonArray.get(i).toString());
                if (jsonItem.length() >= 2 && jsonItem.getInt(1) == 207) {
                    int tempInt = jsonItem.getInt(2);
                    removeArr.add(tempInt);
                }
            }

            // restore saved displayCmds
            for (int i = 0; i < changePic.length(); i++) {
                JSONArray jsonItem = new JSONArray(changePic.get(i).toString());
                if (jsonItem.optInt(1) == 207) {
                    // A saved 207 command is restored only if no command with the same id is
                    // already present.
                    if (!removeArr.contains(jsonItem.optInt(2))) {
                        jsonArray.put(jsonItem);
                    }
                }
            }

            // 生成新的plist文件
            File myFile = new File(plistPath + "/info.plist");
            // info.plist is overwritten in place before zipping, so the package holds the merged
            // commands.
            FileOutputStream fStream = new FileOutputStream(myFile);
            fStream.write(jsonObject.toString().getBytes());
            fStream.close();

            // zip文件打包
            String zipPath = getFilesDir() + "/12138/" +
                    CmdsUtils.getRandomId() + ".briretix";

            // The whole plist folder is packed into a randomly named .briretix file under
            // files/12138.
            zipFile(plistPath, zipPath);

            String refFiles = getRefFiles();
            String firstImagePath = imagePathName.size() > 0 ? "rcmds/" + imagePathName.get(0) : "";

            long duration = 0;
            if (pgDuration > 0) {
                // Time spent on the correction, in whole seconds; it stays 0 when no start time
                // was recorded.
                duration = (new Date().getTime() - pgDuration) / 1000;
            }
            int handleId = getDuration(jsonArray.toString());

                // The value "zaipigai" in pizhuUrl sends the work through the re-correction call
                // instead of the first-correction call.
                if (!pizhuUrl.equals("zaipigai")) {
                    DataService.getService().checkHomeWork(appLike.getToken(), zipPath, zyId,
                            jump ? evaluate_label2 : grade, wrongNum, rightNum,
                            pizhuFileId, pizhuUrl, bitStatus, refFiles,
                            isZyj, firstImagePath, duration, handleId, currentScore, currentSomething,
                            enableRevise, revisionLabel, listVideoIds);
                } else {
                    //重批改
                    int currentGrade2 = jump ? evaluate_label2 : grade;
                    DataService.getService().revisionHomeWork(appLike.getToken(), zipPath, zyId, grade,
                            wrongNum, rightNum, pizhuFileId, pizhuUrl,
                            bitStatus, refFiles, isZyj, firstImagePath, duration, handleId,
                            currentScore, currentSomething, currentGrade2, enableRevise,
                            revisionLabel, listVideoIds);
                }

        } catch (Exception e) {
            if (uploadVideoDialog != null){
                uploadVideoDialog.dismiss();
            }

            if (myDialog != null) {
                myDialog.dismiss();
            }
            ToastUtil.showNetErrorShort(this);
            e.printStackTrace();
        }

    }

    public String getRefFiles() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0;i < videoImageList.size();i++){
            jsonArray.put(videoImageList.get(i).getFileId());
        }
        return jsonArray.toString();
    }

    //读取Plist文件内容
    public String readInfoPlist(String path) {
        File myFile = new File(path); //info文件
        // The buffer is sized to the file length, and the file is read with a single read call.
        byte[] buffer = new byte[java.lang.Long.valueOf(myFile.length()).intValue()];
        try {
            FileInputStream fStream = new FileInputStream(myFile);
            fStream.read(buffer);
            fStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            String plistStr = new String(buffer, "UTF-8");
            return plistStr;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty string is returned only if decoding fails, which makes the JSONObject in
        // writeCmds throw.
        return "";
    }

}
