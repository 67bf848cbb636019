package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;

/**
 * Video chip on the checked page: a video icon, the duration text, and the compression progress
 * while a local recording is being compressed. The icon also shows the video's examine state.
 * DragView turns a tap on it into playing the video.
 */
public class VideoImageView extends LinearLayout {
    /**
     * Package-private, so classes in this package can reach the icon and texts directly.
     */
    ImageView videoIcon;
    TextView videoText;
    TextView progressText;

    /**
     * sign through time are only stored and returned here. Nothing in this class reads them, and
     * setTime does not change the shown text.
     */
    private String sign;
    private int pageId;
    private int xPosition;
    private int yPosition;
    private String fileId;
    private String path;
    private int time;

    public VideoImageView(Context context) {
        this(context, null);
    }

    public VideoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 6 dp on every side around the icon and texts.
        int padding = dp(6);
        setPadding(padding, padding, padding, padding);

        videoIcon = new ImageView(context);
        videoIcon.setImageResource(R.drawable.file_type_video);
        addView(videoIcon, new LayoutParams(dp(28), dp(28)));

        videoText = new TextView(context);
        videoText.setTextColor(Color.DKGRAY);
        videoText.setPadding(dp(4), 0, 0, 0);
        addView(videoText);

        progressText = new TextView(context);
        progressText.setTextColor(Color.GRAY);
        progressText.setPadding(dp(4), 0, 0, 0);
        progressText.setVisibility(GONE);
        addView(progressText);
    }

    /**
     * Truncates: 6 dp at density 2.75 is 16.5 px, giving 16.
     */
    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    public void setVideoText(String text) {
        videoText.setText(text);
    }

    /**
     * Shows the compression progress as a percentage; at 100 the progress text goes away.
     */
    public void onCompress(int progress) {
        // Values below 100 show as "n%", including a negative value such as "-5%".
        if (progress >= 100) {
            progressText.setVisibility(GONE);
        } else {
            progressText.setText(progress + "%");
            progressText.setVisibility(VISIBLE);
        }
    }

    /**
     * 0 is being examined and 2 refused, as in the "file get info" status; any other state shows
     * the plain video icon.
     */
    public void setExamineState(int state) {
        // State 1 and any unknown state fall through to the plain video icon, the same one
        // initView sets.
        if (state == 0) {
            videoIcon.setImageResource(R.drawable.ic_auditing);
        } else if (state == 2) {
            videoIcon.setImageResource(R.drawable.ic_audit_fail);
        } else {
            videoIcon.setImageResource(R.drawable.file_type_video);
        }
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public int getxPosition() {
        return xPosition;
    }

    public void setxPosition(int xPosition) {
        this.xPosition = xPosition;
    }

    public int getyPosition() {
        return yPosition;
    }

    public void setyPosition(int yPosition) {
        this.yPosition = yPosition;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * The local file of a recorded video; empty or null for a video that is only online.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
