package com.briretix.student.lib.view;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.CmdsUtils;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * Places an item view on the activity's image layer and lets the user drag it there. The type
 * tells what the item is, and so what a tap, a long press and a move do: 10 a mark or seal (taps
 * and long presses stay with ImageViewSign itself), 11 an audio chip, 12 its delete button, 13 a
 * video chip, 14 its delete button. After a move the item's stored position and its saved command
 * follow it; an audio or video chip takes its delete button along.
 */
public class DragView implements View.OnTouchListener {
    public static final int TYPE_SIGN = 10;
    public static final int TYPE_AUDIO = 11;
    public static final int TYPE_AUDIO_DELETE = 12;
    public static final int TYPE_VIDEO = 13;
    public static final int TYPE_VIDEO_DELETE = 14;
    /**
     * A release at least this long after the down, without a drag, is a long press.
     */
    private static final long LONG_PRESS_TIME = 500;

    private final Logger logger = Logger.getLogger(DragView.class);
    private final CheckHomeWorkActivity mActivity;
    private final View mView;
    private final int mType;
    private final int maxWidth;
    private final int maxHeight;
    private final boolean needNearEdge;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean isDragging;

    private DragView(Builder builder) {
        mActivity = builder.activity;
        mView = builder.view;
        mType = builder.type;
        maxWidth = builder.maxWidth;
        maxHeight = builder.maxHeight;
        needNearEdge = builder.needNearEdge;
        // Movement under this distance, in pixels for the screen density, is not yet a drag.
        touchSlop = ViewConfiguration.get(mActivity).getScaledTouchSlop();
        // The view is placed on the layer as soon as build() runs.
        attach(builder.defaultLeft, builder.defaultTop);
    }

    /**
     * A view still held by an earlier layer (a page shown before) is moved to the current one.
     */
    private void attach(int left, int top) {
        // addView throws if the view still has a parent, so it is removed from the old one first.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = left;
        params.topMargin = top;
        mActivity.imageLayer.addView(mView, params);
        // This listener sees events before the view's own onTouchEvent, and a true return keeps
        // them from it.
        mView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Coordinates are the view's own, so the page zoom does not change the distances.
                downX = event.getX();
                downY = event.getY();
                isDragging = false;
                // A mark still gets the down event, for its own tap and long press handling.
                return mType != TYPE_SIGN;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // The view moves under the finger and getX is relative to the view, so dx is the
                // step since the last move, not the total; downX is therefore never reset during a
                // drag.
                if (!isDragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    isDragging = true;
                }
                if (isDragging) {
                    moveBy((int) dx, (int) dy);
                    return true;
                }
                return mType != TYPE_SIGN;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    isDragging = false;
                    onDragEnd();
                    if (mType == TYPE_SIGN) {
                        // The mark saw the down event; a cancel keeps it from reading this
                        // release as a tap.
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        v.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    return true;
                }
                if (mType == TYPE_SIGN) {
                    // false hands the release to the mark's own onTouchEvent as its tap.
                    return false;
                }
                // Measured from down to up, so nothing happens while the finger is held; a still
                // press lasting at least 500 ms counts when it is released.
                if (event.getEventTime() - event.getDownTime() >= LONG_PRESS_TIME) {
                    onLongPress();
                } else {
                    onClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    isDragging = false;
                    onDragEnd();
                }
                return mType != TYPE_SIGN;
            default:
                return mType != TYPE_SIGN;
        }
    }

    /**
     * Moves the view at once and keeps its margins in step, so a layout pass leaves it there. It
     * stays inside the max size, or inside the layer when no max size was given.
     */
    private void moveBy(int dx, int dy) {
        // When the view is wider or taller than the area, the upper bound goes negative and clamp
        // returns 0.
        int left = clamp(mView.getLeft() + dx, getMaxWidth() - mView.getWidth());
        int top = clamp(mView.getTop() + dy, getMaxHeight() - mView.getHeight());
        // The offsets move the view at once without a layout pass; the margins set next make a
        // later layout keep it there.
        mView.offsetLeftAndRight(left - mView.getLeft());
        mView.offsetTopAndBottom(top - mView.getTop());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mView.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    private int getMaxWidth() {
        // A max size of 0, the default, means the whole layer.
        return maxWidth > 0 ? maxWidth : mActivity.imageLayer.getWidth();
    }

    private int getMaxHeight() {
        return maxHeight > 0 ? maxHeight : mActivity.imageLayer.getHeight();
    }

    private void onDragEnd() {
        int left = mView.getLeft();
        int top = mView.getTop();
        if (needNearEdge) {
            // Snaps to the nearer of the left and right edges.
            int right = Math.max(0, getMaxWidth() - mView.getWidth());
            // right is the largest left margin. Example: area 500 and view 100 give right 400;
            // left 150 snaps to 0, left 250 to 400.
            left = left < right / 2 ? 0 : right;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mView.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        mView.requestLayout();

        // Commands keep positions on the 500-unit-wide reference page, as when they were saved.
        float ratio = mActivity.getCurrentWidth() / 500f;
        switch (mType) {
            case TYPE_SIGN:
                ImageViewSign sign = (ImageViewSign) mView;
                // From now on the stored position is the view's own place on the page, without
                // the layout offsets; the command keeps the marked point, offsets included.
                sign.setMove(true);
                sign.setxPosition(left);
                sign.setyPosition(top);
                updateCmdPosition(sign.getmyId(), left / ratio + CheckHomeWorkActivity.pointOffsetX,
                        top / ratio + CheckHomeWorkActivity.pointOffsetY);
                break;
            case TYPE_AUDIO:
                AudioImageView audio = (AudioImageView) mView;
                // The delta comes from the old stored position, so it must be taken before
                // setxPosition and setyPosition overwrite it.
                moveDeleteView(mActivity.getDeleteAudio(audio.sign), left - audio.xPosition, top - audio.yPosition);
                audio.setxPosition(left);
                audio.setyPosition(top);
                updateCmdPosition(audio.sign, left / ratio, top / ratio);
                break;
            case TYPE_VIDEO:
                VideoImageView video = (VideoImageView) mView;
                moveDeleteView(mActivity.getDeleteVideo(video.getSign()), left - video.getxPosition(),
                        top - video.getyPosition());
                video.setxPosition(left);
                video.setyPosition(top);
                updateCmdPosition(video.getSign(), left / ratio, top / ratio);
                break;
            default:
                // Types 12 and 14: a delete button only keeps its own new position.
                DeleteView deleteView = (DeleteView) mView;
                deleteView.setxPosition(left);
                deleteView.setyPosition(top);
                break;
        }
    }

    /**
     * The delete button keeps its distance to the item; one not on the layer only gets the new
     * position, used when its page is drawn again.
     */
    private void moveDeleteView(DeleteView deleteView, int dx, int dy) {
        if (deleteView == null) {
            return;
        }
        deleteView.setxPosition(deleteView.getxPosition() + dx);
        deleteView.setyPosition(deleteView.getyPosition() + dy);
        // Only a button on the current layer is moved now.
        if (deleteView.getParent() == mActivity.imageLayer) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) deleteView.getLayoutParams();
            params.leftMargin = deleteView.getxPosition();
            params.topMargin = deleteView.getyPosition();
            deleteView.requestLayout();
        }
    }

    /**
     * Slot 5 of a command is its position after moves. Commands are kept either as lists or, for
     * quoted audio, as JSON array strings; a seal's command has no position and is left alone.
     */
    @SuppressWarnings("unchecked")
    private void updateCmdPosition(String id, float x, float y) {
        CmdsUtils cmds = CmdsUtils.getInstance();
        // indexPoint and cmdsList are parallel: an id's index in one is its command's index in the
        // other. Unknown ids are skipped.
        int index = cmds.indexPoint.indexOf(id);
        if (index == -1) {
            return;
        }
        Object cmd = cmds.cmdsList.get(index);
        if (cmd instanceof List) {
            List<Object> list = (List<Object>) cmd;
            // List commands keep the position as the string "[x,y]"; the JSON form below holds a
            // nested array.
            if (list.size() > 5) {
                list.set(5, "[" + x + "," + y + "]");
            }
        } else {
            try {
                // A string that is not a JSON array raises JSONException; it is logged and the
                // command stays as it was.
                JSONArray array = new JSONArray(cmd.toString());
                JSONArray position = new JSONArray();
                position.put((double) x);
                position.put((double) y);
                array.put(5, position);
                // Written back as a string so the command keeps its string form.
                cmds.cmdsList.set(index, array.toString());
            } catch (JSONException e) {
                logger.error(e);
            }
        }
    }

    private void onClick() {
        switch (mType) {
            case TYPE_AUDIO:
                AudioImageView audio = (AudioImageView) mView;
                // Without an online address the recording under rcmds, named by the sign, plays.
                mActivity.playMp3Process(audio.onLinePath, audio.sign, audio);
                break;
            case TYPE_AUDIO_DELETE:
                mActivity.deleteAudio(((DeleteView) mView).getSign());
                break;
            case TYPE_VIDEO:
                VideoImageView video = (VideoImageView) mView;
                if (!TextUtils.isEmpty(video.getPath())) {
                    mActivity.playLocalVideo(video.getPath());
                } else {
                    // The activity plays it when the "file get info" answer says it may.
                    DataService.getService().getFileInfo(AppLike.getAppLike().getToken(), video.getFileId());
                }
                break;
            case TYPE_VIDEO_DELETE:
                mActivity.deleteVideo(((DeleteView) mView).getSign());
                break;
        }
    }

    private void onLongPress() {
        switch (mType) {
            case TYPE_AUDIO:
                DeleteView audioDelete = mActivity.getDeleteAudio(((AudioImageView) mView).sign);
                if (audioDelete != null) {
                    // A long press only shows the button; deleting takes a tap on the button
                    // itself.
                    audioDelete.showDeleteIcon();
                }
                break;
            case TYPE_VIDEO:
                DeleteView videoDelete = mActivity.getDeleteVideo(((VideoImageView) mView).getSign());
                if (videoDelete != null) {
                    videoDelete.showDeleteIcon();
                }
                break;
            default:
                // A long press on a delete button deletes as a tap does.
                onClick();
                break;
        }
    }

    public static class Builder {
        private CheckHomeWorkActivity activity;
        private View view;
        private int type;
        private int defaultLeft;
        private int defaultTop;
        /**
         * 0 leaves the limit to the layer's size.
         */
        private int maxWidth;
        private int maxHeight;
        private boolean needNearEdge;

        public Builder setActivity(CheckHomeWorkActivity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setDefaultLeft(int defaultLeft) {
            this.defaultLeft = defaultLeft;
            return this;
        }

        public Builder setDefaultTop(int defaultTop) {
            this.defaultTop = defaultTop;
            return this;
        }

        /**
         * The area the view may be dragged in, from the layer's top left corner.
         */
        public Builder setMaxWH(int maxWidth, int maxHeight) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            return this;
        }

        /**
         * true snaps the view to the nearer side edge when a drag ends; off by default.
         */
        public Builder setNeedNearEdge(boolean needNearEdge) {
            this.needNearEdge = needNearEdge;
            return this;
        }

        /**
         * The view class must fit the type, since onDragEnd and onClick cast it: ImageViewSign for
         * 10, AudioImageView for 11, VideoImageView for 13, DeleteView for 12 and 14.
         */
        public Builder setView(View view, int type) {
            this.view = view;
            this.type = type;
            return this;
        }

        /**
         * Puts the view on the activity's image layer at the default position.
         */
        public DragView build() {
            // activity and view must be set first, and the activity's imageLayer must already
            // exist.
            return new DragView(this);
        }
    }
}
