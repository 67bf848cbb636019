package com.briretix.student.lib.activity;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.CommonFileEntity;
import com.briretix.student.lib.util.CmdsUtils;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.view.AudioImageView;
import com.briretix.student.lib.view.DeleteView;
import com.briretix.student.lib.view.DragView;
import com.briretix.student.lib.view.DrawingView;
import com.briretix.student.lib.view.HomeWorkPopWindow;
import com.briretix.student.lib.view.ImageLayer;
import com.briretix.student.lib.view.ImageViewSign;
import com.briretix.student.lib.view.NavigButton;
import com.briretix.student.lib.view.VideoImageView;
import com.briretix.student.lib.view.ZoomLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CheckHomeWorkActivity extends BaseActivity implements View.OnClickListener {

    public static float pointOffsetX;
    public static float pointOffsetY;

    int heightOffset;
    int widthOffset;

    public ZoomLayout zoomDrawLayout;
    public ImageLayer imageLayer;
    public ArrayList<DrawingView> drawViewList = new ArrayList<DrawingView>();

    // 打钩或打上的叉
    ArrayList<ImageViewSign> imageSignList = new ArrayList<ImageViewSign>();
    // 语音动画
    public ArrayList<AudioImageView> audioImageList = new ArrayList<AudioImageView>();
    // 语音删除按钮
    public ArrayList<DeleteView> deleteAudioList = new ArrayList<DeleteView>();
    // 视频动画
    ArrayList<VideoImageView> videoImageList = new ArrayList<VideoImageView>();
    // 视频删除按钮
    ArrayList<DeleteView> videoDeleteImageList = new ArrayList<DeleteView>();

    public int signLayoutWidth;
    public int signLayoutHeight;

    public ArrayList<Integer> pidList = new ArrayList<Integer>();

    // 每页已添加的本地视频数
    public Map<Integer, Integer> eachVideoMap = new HashMap<Integer, Integer>();

    /**
     * Pages are numbered from 1. The per-page lists are indexed with currentPage - 1.
     */
    public int currentPage = 1;

    private boolean isAllPassed = true;
    private boolean isFirst;

    // 0代表旋转，1代表画笔，2代表文字输入，3代表橡皮，4代表对号 5代表叉号，6代表标签
    public int currentFunction = 1;

    public int grade = -1;
    public int evaluate_label2;

    public int rightNum;
    public int wrongNum;

    CmdsUtils mCmdUtilds;

    String plistPath;
    HomeWorkPopWindow recordPopWindow;

    public NavigButton paintBg;
    private NavigButton textBg;
    NavigButton moreBg;
    private NavigButton tagBt;
    PopupWindow pMore;
    View view;

    public void checkPaint() {
        dismissDeleteIcon();
        dismissPopWindow();
        // The button is only re-checked if it is not already checked, so a second press does not
        // toggle it off.
        if (!paintBg.getChecked()) {
            setChecked(R.id.paint_bt);
        }
        setMode(1);
        currentFunction = 1;
        micSet();
        disableTextBoxOrTag();
    }

    public void checkEraser() {
        setChecked(R.id.eraser_bt);
        setMode(2);
        currentFunction = 3;
        micSet();
        disableTextBoxOrTag();
    }

    public void checkText() {
        currentFunction = 2;
        dismissDeleteIcon();
        dismissPopWindow();
        if (!textBg.getChecked()) {
            setChecked(R.id.text_bt);
        }
        imageLayer.setActivity(this);
        micSet();
    }

    public void checkTag() {
        currentFunction = 6;
        dismissDeleteIcon();
        dismissPopWindow();
        if (!tagBt.getChecked()) {
            setChecked(R.id.tag);
        }
        imageLayer.setActivity(this);
        micSet();
        disableTextBoxOrTag();
    }

    public void checkRotate() {
        dismissDeleteIcon();
        // Each press turns the page 270 degrees more, which is a quarter turn the other way,
        // wrapped into 0 to 359. For example, 90 becomes 0.
        float rotate = drawViewList.get(currentPage - 1).getRotatex() + 270;
        rotate %= 360;
        drawViewList.get(currentPage - 1).rotatex(rotate);
        // The layout is resized before invalidating, since a quarter turn swaps the page's width
        // and height.
        setLayoutParams();
        drawViewList.get(currentPage - 1).invalidate();
        currentFunction = 0;
        disableTextBoxOrTag();
    }

    public void checkMore() {
        dismissDeleteIcon();
        int[] location = new int[2];
        // The window coordinates are only used on phones. Pads anchor the popup to the button
        // instead.
        moreBg.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
        if (appLike.isPad()) {
            pMore.showAsDropDown(moreBg, Res.dp2px(CheckHomeWorkActivity.this, 64), -(moreBg.getHeight()));
        } else {
            // When the recording popup is open, the menu is raised 55 dp instead of 1 dp so it
            // does not cover that popup.
            if (recordPopWindow != null) { // 录音弹窗存在时抬高显示位置
                pMore.showAtLocation(moreBg, Gravity.BOTTOM | Gravity.LEFT,
                        location[0], moreBg.getHeight() + Res.dp2px(CheckHomeWorkActivity.this, 55));
            } else {
                pMore.showAtLocation(moreBg, Gravity.BOTTOM | Gravity.LEFT,
                        location[0], moreBg.getHeight() + Res.dp2px(CheckHomeWorkActivity.this, 1));
            }
        }
    }

    public void checkRightSign() {
        setChecked(R.id.right_bt);
        imageLayer.setSignType(0);
        imageLayer.bringToFront();
        imageLayer.setActivity(this);
        micSet();
        currentFunction = 4;
        disableTextBoxOrTag();
    }

    public void checkErrorSign() {
        setChecked(R.id.error_bt);
        imageLayer.setSignType(1);
        imageLayer.bringToFront();
        imageLayer.setActivity(this);
        micSet();
        currentFunction = 5;
        disableTextBoxOrTag();
    }

    public void addSign(int xPosition, int yPosition, int signType,
                        boolean isAccuracy) {

        // When evaluate_label2 is -1 and this is the first pass, seals (types 2 to 6) are dropped
        // before any view or command is created. Ticks and crosses still go through.
        if (evaluate_label2 == -1 && signType >= 2 && signType <= 6 && isFirst) {
            return;
        }

        // Only seals go through checkHasSeal. Ticks and crosses can be stacked freely on a page.
        if (signType != 0 && signType != 1) {
            checkHasSeal();
        }

        String id = CmdsUtils.getRandomId();

        ImageViewSign imageView = new ImageViewSign(this);

        // 对号或叉号直接加入当前页的绘制列表
        if ((signType == 0 || signType == 1) && isAccuracy) {

            dismissDeleteIcon();

            // The draw list is indexed by currentPage - 1, so currentPage is 1-based and must stay
            // within drawViewList.
            drawViewList.get(currentPage - 1).drawPathList.add(imageView);
        }
        imageView.setClickable(true);

        setFileInfo(imageView, signType);

        imageView.setmyId(id);
        // The sign is tied to the page id, not the page index. drawImage later matches on this id
        // to find the signs of the visible page.
        imageView.setPid(pidList.get(currentPage - 1));

        // Positions are stored against a 500-unit-wide reference page, so ratio is the current
        // page width over 500. A 1000 px wide page gives ratio 2, and a heightOffset of 40 px
        // becomes a pointOffsetY of 20 reference units.
        float ratio = getCurrentWidth() / 500f;
        // These static offsets are overwritten by every sign placed, so they always hold the
        // values from the latest call, whichever activity instance made it.
        pointOffsetY = heightOffset / ratio;
        pointOffsetX = widthOffset / ratio;

        imageView.setxPosition(xPosition);
        imageView.setyPosition(yPosition);

        // The builder attaches the view to its layout. The returned object is kept only to run
        // build(), and type 10 marks sign views.
        @SuppressWarnings("unused")
        DragView dragged = new DragView.Builder().setActivity(this)
                .setDefaultLeft(xPosition - widthOffset)
                .setDefaultTop(yPosition - heightOffset)
                .setMaxWH(getCurrentWidth(), getCurrentHeight()).setView(imageView, 10).build();
        // The command is saved with the same ratio as the offsets above, so stored coordinates and
        // offsets share one scale.
        mCmdUtilds.saveCmds(imageView, ratio);

        imageSignList.add(imageView);

        // Only signs flagged isAccuracy count toward the right and wrong totals. deleteRightSign
        // reverses a count through refreshAccuracy.
        if (isAccuracy) {
            addAccuracy(imageView);
        }

        if ((signType == 0 || signType == 1) && !isAccuracy) {
            dismissDeleteIcon();
        }

        // Only ticks and crosses enable undo. Seals do not.
        if (signType == 0 || signType == 1) {
            setIsCanUndo(true);
        }
        disableTextBoxOrTag();
    }

    /**
     * This mirrors addSign but takes an existing id, skips the first-pass seal guard, and leaves
     * undo and text boxes unchanged. It rebuilds signs that are already saved.
     */
    public void addSignInit(int xPosition, int yPosition, int signType,
                            boolean isAccuracy, String id) {

        if (signType != 0 && signType != 1) {
            checkHasSeal();
        }

        ImageViewSign imageView = new ImageViewSign(this);

        // 对号或叉号直接加入当前页的绘制列表
        if ((signType == 0 || signType == 1) && isAccuracy) {

            dismissDeleteIcon();

            drawViewList.get(currentPage - 1).drawPathList.add(imageView);
        }
        imageView.setClickable(true);

        setFileInfo(imageView, signType);

        imageView.setmyId(id);
        imageView.setPid(pidList.get(currentPage - 1));

        float ratio = getCurrentWidth() / 500f;
        pointOffsetY = heightOffset / ratio;
        pointOffsetX = widthOffset / ratio;

        imageView.setxPosition(xPosition);
        imageView.setyPosition(yPosition);

        @SuppressWarnings("unused")
        DragView dragged = new DragView.Builder().setActivity(this)
                .setDefaultLeft(xPosition - widthOffset)
                .setDefaultTop(yPosition - heightOffset)
                .setMaxWH(getCurrentWidth(), getCurrentHeight()).setView(imageView, 10).build();
        // Saving here records the sign again under its given id, so repeated calls with the same
        // id produce repeated commands.
        mCmdUtilds.saveCmds(imageView, ratio);

        imageSignList.add(imageView);

        if (isAccuracy) {
            addAccuracy(imageView);
        }

        if ((signType == 0 || signType == 1) && !isAccuracy) {
            dismissDeleteIcon();
        }
    }

    public float getRatio() {
        return zoomDrawLayout.getRealZoom();
    }

    /**
     * Only the first view with a matching id is removed. The command is deleted by id even when no
     * view matched.
     */
    public void deleteRightSign(String id) {
        for (int i = 0; i < imageSignList.size(); i++) {
            ImageViewSign imageView = imageSignList.get(i);
            if (imageView.getmyId().equals(id)) {
                imageLayer.removeView(imageView);
                imageSignList.remove(i);
                refreshAccuracy(imageView);
                break;
            }
        }

        mCmdUtilds.deleteCmds(id);
    }

    public void addAccuracy(ImageViewSign imageView) {
        // Type 206 marks ticks and crosses, with index 1 for a cross and 0 for a tick. Seals use
        // type 300 and never change the counts.
        if (imageView.getIndex() == 1 && imageView.getType() == 206) {
            wrongNum += 1;
            dealAccuracy();
        } else if (imageView.getIndex() == 0 && imageView.getType() == 206) {
            rightNum += 1;
            dealAccuracy();
        }
    }

    public void setFileInfo(ImageViewSign imageView, int signType) {
        // 0 是对号，1是叉号，2-6 是印章
        if (signType == 0) {
            imageView.setFileName("pigajieguo_0.png");
            imageView.setIndex(0);
            imageView.setImageSrc(0);
            imageView.setType(206);

        } else if (signType == 1) {
            imageView.setFileName("pigajieguo_1.png");
            imageView.setType(206);
            imageView.setImageSrc(1);
            imageView.setIndex(1);
        } else if (signType == 2) {
            imageView.setSealImage(R.drawable.seal_hard);
            imageView.setFileName("grade_0.png");
            imageView.setIndex(0);
            grade = 0;
            imageView.setType(300);

        } else if (signType == 3) {
            imageView.setSealImage(R.drawable.seal_pass);
            imageView.setType(300);
            imageView.setIndex(1);
            imageView.setFileName("grade_1.png");
            grade = 1;

        } else if (signType == 4) {
            imageView.setSealImage(R.drawable.seal_not_bad);
            imageView.setIndex(2);
            imageView.setFileName("grade_2.png");
            imageView.setType(300);
            grade = 2;
        } else if (signType == 5) {
            imageView.setSealImage(R.drawable.seal_good);
            imageView.setIndex(3);
            imageView.setFileName("grade_3.png");
            imageView.setType(300);
            grade = 3;

        } else if (signType == 6) {
            imageView.setSealImage(R.drawable.seal_excellent);
            imageView.setIndex(4);
            imageView.setFileName("grade_4.png");
            imageView.setType(300);
            grade = 4;
        }
    }

    /**
     * This array is loaded lazily from resources. Index 0 is the phone offset and index 1 is the
     * pad offset for the delete button placed to the right of audio and video icons.
     */
    private int[] int_distance;

    private void initArray() {
        if (int_distance == null) {
            int_distance = getResources().getIntArray(R.array.detete_icon_distance);
        }
    }

    /**
     * The caller's id is used as both the command sign and the audio file name, so it must be
     * unique. The file is read from rcmds under plistPath.
     */
    public void addAuidoImage(int xPosition, int yPosition, int duration, String id) {
        disableTextBoxOrTag();

        dismissDeleteIcon();
        String audioid = id;
        AudioImageView iv = new AudioImageView(this);
        iv.setSign(audioid);
        iv.setPageId(pidList.get(currentPage - 1));
        iv.setxPosition(xPosition);
        iv.setyPosition(yPosition);

        mCmdUtilds.saveAudioCmds(audioid,
                pidList.get(currentPage - 1), id + ".mp3", xPosition,
                yPosition, getCurrentWidth() / 500f, duration);
        @SuppressWarnings("unused")
        DragView audioDrg = new DragView.Builder().setActivity(this)
                .setDefaultLeft(xPosition).setDefaultTop(yPosition)
                .setMaxWH(getCurrentWidth(), getCurrentHeight()).setView(iv, 11).build();
        iv.showDuration(duration);
        iv.setTime(duration);
        // This is the path the recorder's mp3 is expected at for this sign.
        String amr = plistPath + "/rcmds/" + audioid + ".mp3";
        iv.setFile(new File(amr));
        audioImageList.add(iv);
        initArray();

        if (!appLike.isPad()) {
            addDeleteAudioImage(xPosition + CmdsUtils.dip2px(this, int_distance[0]),
                    yPosition, audioid);
        } else {
            addDeleteAudioImage(xPosition + CmdsUtils.dip2px(this, int_distance[1]),
                    yPosition, audioid);
        }
    }

    /**
     * This quotes existing audio under a freshly generated sign id. The stored fileId and location
     * point at the source file.
     */
    public void addQuoteAudioImage(int xPosition, int yPosition, String location, String mp3FileId,
                                   String mp3LocationPath, int duration) {

        String id = CmdsUtils.getRandomId();
        String audioid = id;

        disableTextBoxOrTag();

        dismissDeleteIcon();
        AudioImageView iv = new AudioImageView(this);
        iv.setSign(audioid);
        iv.setPageId(pidList.get(currentPage - 1));
        iv.setxPosition(xPosition);
        iv.setyPosition(yPosition);
        iv.setLocation(location);
        iv.setLocationPath(mp3LocationPath);
        iv.setFileId(mp3FileId);

        // With a duration of 0 no command is saved and the duration is not cached, so the quoted
        // audio is shown but not persisted.
        if (duration != 0) {
            iv.showDuration(duration);
            iv.setTime(duration);
            appLike.setMP3Duration(mp3FileId, duration);
            mCmdUtilds.saveAudioCmdsFromData(audioid,
                    pidList.get(currentPage - 1), id + ".mp3", xPosition,
                    yPosition, getCurrentWidth() / 500f, duration, location,
                    mp3FileId, mp3LocationPath);
        }

        @SuppressWarnings("unused")
        DragView audioDrg = new DragView.Builder().setActivity(this)
                .setDefaultLeft(xPosition).setDefaultTop(yPosition)
                .setMaxWH(getCurrentWidth(), getCurrentHeight()).setView(iv, 11).build();

        String amr = plistPath + "/rcmds/" + audioid + ".mp3";

        iv.setFile(new File(amr));
        audioImageList.add(iv);

        iv.getMP3Path();

        initArray();

        if (!appLike.isPad()) {
            addDeleteAudioImage(xPosition + CmdsUtils.dip2px(this, int_distance[0]),
                    yPosition, audioid);
        } else {
            addDeleteAudioImage(xPosition + CmdsUtils.dip2px(this, int_distance[1]),
                    yPosition, audioid);
        }
    }

    public void addDeleteAudioImage(int xPosition, int yPosition,
                                    String sign) {

        // The delete button shares the item's sign and page id, which is how it is paired with its
        // audio icon.
        DeleteView deleteView = new DeleteView(this);
        deleteView.setSign(sign);
        deleteView.setxPosition(xPosition);
        deleteView.setyPosition(yPosition);
        deleteView.setPageId(pidList.get(currentPage - 1));

        @SuppressWarnings("unused")
        DragView deleteDrg = new DragView.Builder().setActivity(this)
                .setDefaultLeft(xPosition).setDefaultTop(yPosition)
                .setNeedNearEdge(false).setView(deleteView, 12).build();

        deleteAudioList.add(deleteView);
    }

    public void addVideoImage(int xPosition, int yPosition, int duration,
                              String videoId, String sha1, String size) {

        dismissDeleteIcon();

        String id = CmdsUtils.getRandomId();
        float ratio = getCurrentWidth() / 500f;

        VideoImageView mView = new VideoImageView(this);
        mView.setSign(id);
        mView.setxPosition(xPosition);
        mView.setyPosition(yPosition);
        mView.setPageId(pidList.get(currentPage - 1));
        mView.setFileId(videoId);
        // The stored file name uses a second random id that is separate from the view's sign id.
        // The delete button below is linked through the sign id.
        mCmdUtilds.saveVideoCmds(xPosition, yPosition, ratio,
                CmdsUtils.getRandomId() + ".upime", id,
                pidList.get(currentPage - 1), videoId, sha1, size, duration);

        @SuppressWarnings("unused")
        DragView videoDrg = new DragView.Builder().setActivity(this)
                .setDefaultLeft(xPosition).setDefaultTop(yPosition)
                .setNeedNearEdge(false)
                .setMaxWH(getCurrentWidth(), getCurrentHeight()).setView(mView, 13).build();
        mView.setTime(duration);
        // Durations are in seconds. For example, 125 is shown as 2'5" and 45 as 45".
        int min=duration/60;
        if(min>0){
            mView.setVideoText(min+"'"+duration%60+"\"");
        }else{
            mView.setVideoText(duration+"\"");
        }
        videoImageList.add(mView);

        initArray();
        if (!appLike.isPad()) {
            addDeleteVideoImage(xPosition + CmdsUtils.dip2px(this, int_distance[0]),
                    yPosition, id);
        } else {
            addDeleteVideoImage(xPosition + CmdsUtils.dip2px(this, int_distance[1]),
                    yPosition, id);
        }

        // Once not every item is passed, new video icons get the status styling straight away.
        if (!isAllPassed) {
            setVideoImageStatus(mView);
        }
    }

    public VideoImageView addLocalVideo(String path) {

        // This counts local videos already on the page so each new one stacks 100 dp lower. The
        // map needs an entry for the page before this is called.
        int num = eachVideoMap.get(currentPage - 1);
        // The y position is in dp: a quarter of the layer height, plus 100 per existing video,
        // plus 5 per page video. If that would run past the layer height it wraps back to the
        // quarter-height start.
        int y_positon = Res.px2dp(CheckHomeWorkActivity.this, imageLayer.getHeight() / 4) + 100 * num + 5 * getPageVideo();
        if (y_positon + 100 > imageLayer.getHeight()) {
            y_positon = Res.px2dp(CheckHomeWorkActivity.this, imageLayer.getHeight() / 4);
        }
        int duration = getVideoDuration(path);
        // New local videos sit two thirds of the way across the layer.
        VideoImageView view = addLocalVideoImage(imageLayer.getWidth() / 3 * 2, y_positon, path,
                "", "", duration, "");

        // The counter is only incremented after the view is added, so the next call places its
        // video one slot lower.
        eachVideoMap.put(currentPage - 1, num + 1);

        return view;
    }

    /**
     * Unlike addVideoImage, this stores location data and a local path, and it applies the status
     * before the icon is added to the list.
     */
    public VideoImageView addLocalVideoImage(int xPosition, int yPosition, String path, String location,
                                             String locationPath, int duration, String myId) {

        dismissDeleteIcon();

        String id = CmdsUtils.getRandomId();
        VideoImageView mView = new VideoImageView(this);
        mView.setSign(id);
        mView.setxPosition(xPosition);
        mView.setyPosition(yPosition);
        mView.setPageId(pidList.get(currentPage - 1));
        mView.setPath(path);

        mView.setFileId(myId);

        float ratio = getCurrentWidth() / 500f;
        mCmdUtilds.saveLocalVideoCmds(xPosition, yPosition, ratio, CmdsUtils.getRandomId() + ".mp4", id,
                pidList.get(currentPage - 1), location, locationPath, duration, myId);

        @SuppressWarnings("unused")
        DragView videoDrg = new DragView.Builder().setActivity(this)
                .setDefaultLeft(xPosition).setDefaultTop(yPosition)
                .setNeedNearEdge(false)
                .setMaxWH(getCurrentWidth(), getCurrentHeight()).setView(mView, 13).build();
        mView.setTime(duration);
        int min=duration/60;
        if(min>0){
            mView.setVideoText(min+"'"+duration%60+"\"");
        }else{
            mView.setVideoText(duration+"\"");
        }

        if (!isAllPassed) {
            setVideoImageStatus(mView);
        }

        videoImageList.add(mView);

        initArray();

        if (!appLike.isPad()) {
            addDeleteVideoImage(xPosition + CmdsUtils.dip2px(this, int_distance[0]),
                    yPosition, id);
        } else {
            addDeleteVideoImage(xPosition + CmdsUtils.dip2px(this, int_distance[1]),
                    yPosition, id);
        }

        return mView;
    }

    public void addQuoteVideoImage(int xPosition, int yPosition, CommonFileEntity entity) {

        dismissDeleteIcon();

        String id = CmdsUtils.getRandomId();

        VideoImageView mView = new VideoImageView(this);
        mView.setSign(id);
        mView.setxPosition(xPosition);
        mView.setyPosition(yPosition);
        mView.setPageId(pidList.get(currentPage - 1));
        mView.setFileId(entity.getMyId());

        // The entity's duration is cast to int, so any fractional part is dropped before it is
        // shown and saved.
        int duration = (int) entity.getDuration();
        float ratio = getCurrentWidth() / 500f;
        mCmdUtilds.saveLocalVideoCmds(xPosition, yPosition, ratio, CmdsUtils.getRandomId() + ".mp4", id,
                pidList.get(currentPage - 1), entity.getLocation(), entity.getLocationPath(),
                duration, entity.getMyId());

        @SuppressWarnings("unused")
        DragView videoDrg = new DragView.Builder().setActivity(this)
                .setDefaultLeft(xPosition).setDefaultTop(yPosition)
                .setNeedNearEdge(false)
                .setMaxWH(getCurrentWidth(), getCurrentHeight()).setView(mView, 13).build();
        mView.setTime(duration);

        int min=duration/60;
        if(min>0){
            mView.setVideoText(min+"'"+duration%60+"\"");
        }else{
            mView.setVideoText(duration+"\"");
        }

        videoImageList.add(mView);

        initArray();

        if (!appLike.isPad()) {
            addDeleteVideoImage(xPosition + CmdsUtils.dip2px(this, int_distance[0]),
                    yPosition, id);
        } else {
            addDeleteVideoImage(xPosition + CmdsUtils.dip2px(this, int_distance[1]),
                    yPosition, id);
        }
    }

    public void drawImage() {
        for (int i = 0; i < imageSignList.size(); i++) {
            ImageViewSign imageView = imageSignList.get(i);
            if (imageView.getPid() == pidList.get(currentPage - 1)) {

                int x_position = imageView.getxPosition();
                int y_position = imageView.getyPosition();

                // Stored positions include the layout offsets until a sign has been moved. After
                // that they are already relative to the page.
                if (!imageView.isMove()) {
                    x_position -= widthOffset;
                    y_position -= heightOffset;
                }

                int[] currentWH = getCurrentWH();
                // 超过边界，不管位置怎样，显示的位置一定要在图片的框内
                if (x_position + signLayoutWidth > currentWH[0]) {
                    x_position = currentWH[0] - signLayoutWidth / 2;
                }
                if (y_position + signLayoutHeight > currentWH[1]) {
                    y_position = currentWH[1] - signLayoutHeight / 2;
                }

                @SuppressWarnings("unused")
                DragView videoDrg = new DragView.Builder().setActivity(this)
                        .setDefaultLeft(x_position).setDefaultTop(y_position)
                        .setNeedNearEdge(false).setView(imageView, 10).build();
            }
        }
    }

    public void drawAudioImage() {
        for (int i = 0; i < audioImageList.size(); i++) {
            // Only items whose page id matches the visible page are re-attached. Items from other
            // pages stay in the list but are not shown.
            if (audioImageList.get(i).pageId == pidList.get(currentPage - 1)) {

                AudioImageView imageView = audioImageList.get(i);

                @SuppressWarnings("unused")
                DragView videoDrg = new DragView.Builder().setActivity(this)
                        .setDefaultLeft(imageView.xPosition)
                        .setDefaultTop(imageView.yPosition)
                        .setMaxWH(getCurrentWidth(), getCurrentHeight())
                        .setView(imageView, 11).build();
            }
        }
    }

    public void drawDeleteAudio() {
        for (int i = 0; i < deleteAudioList.size(); i++) {
            DeleteView imageView = deleteAudioList.get(i);
            if (imageView.getPageId() == pidList.get(currentPage - 1)) {

                @SuppressWarnings("unused")
                DragView videoDrg = new DragView.Builder().setActivity(this)
                        .setDefaultLeft(imageView.getxPosition())
                        .setDefaultTop(imageView.getyPosition())
                        .setMaxWH(getCurrentWidth(), getCurrentHeight())
                        .setView(imageView, 12).build();
            }
        }
    }

    public void drawVideoImage() {
        for (int i = 0; i < videoImageList.size(); i++) {
            if (videoImageList.get(i).getPageId() == pidList.get(currentPage - 1)) {

                VideoImageView imageView = videoImageList.get(i);

                @SuppressWarnings("unused")
                DragView videoDrg = new DragView.Builder().setActivity(this)
                        .setDefaultLeft(imageView.getxPosition())
                        .setDefaultTop(imageView.getyPosition())
                        .setMaxWH(getCurrentWidth(), getCurrentHeight())
                        .setView(imageView, 13).build();
            }
        }
    }

    public void drawDeleteVedio() {
        for (int i = 0; i < videoDeleteImageList.size(); i++) {
            DeleteView imageView = videoDeleteImageList.get(i);
            if (imageView.getPageId() == pidList.get(currentPage - 1)) {

                @SuppressWarnings("unused")
                DragView videoDrg = new DragView.Builder().setActivity(this)
                        .setDefaultLeft(imageView.getxPosition())
                        .setDefaultTop(imageView.getyPosition())
                        .setMaxWH(getCurrentWidth(), getCurrentHeight())
                        .setView(imageView, 14).build();
            }
        }
    }

    /**
     * Type 14 marks video delete buttons. They are kept apart from the audio delete buttons, which
     * use type 12.
     */
    public void addDeleteVideoImage(int xPosition, int yPosition, String sign) {
        DeleteView deleteView = new DeleteView(this);
        deleteView.setSign(sign);
        deleteView.setxPosition(xPosition);
        deleteView.setyPosition(yPosition);
        deleteView.setPageId(pidList.get(currentPage - 1));

        @SuppressWarnings("unused")
        DragView deleteDrg = new DragView.Builder().setActivity(this)
                .setDefaultLeft(xPosition).setDefaultTop(yPosition)
                .setNeedNearEdge(false).setView(deleteView, 14).build();

        videoDeleteImageList.add(deleteView);
    }
}
