/*
 * Sign or seal stamp placed on a checked homework image in CheckHomeWorkActivity. It shows either
 * a right/error mark or a seal image, plus delete and box icons. A long press reveals the delete
 * icons. A short tap either asks the activity to delete this sign, when the icons are showing and
 * type is 206, or places a new sign at the tap point using whichever sign toggle the activity has
 * checked. The remaining accessors hold the id, position, file name and index that the activity
 * assigns to the stamp.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;

public class ImageViewSign extends RelativeLayout {

    private String myId;
    private int pid;
    private int type;
    private String fileName;
    private int xPosition;
    private int yPosition;
    private int index = 10;
    private boolean isMove;
    ImageView signImage;
    ImageView deleteImage;
    ImageView boxImage;
    ImageView imageSeal;
    RelativeLayout signLayout;
    /**
     * Starts true, so a fresh stamp's short tap goes to the delete branch rather than placing a
     * sign until dismissDeleteIcon is called.
     */
    public boolean deleteIconVisible = true;

    public static final int RIGHT_IMAGE = 0;
    public static final int ERROR_IMAGE = 1;

    int signType = -1;
    /**
     * Assigned only by the one-argument constructor; onTouchEvent and clickOnSignImage dereference
     * it.
     */
    private CheckHomeWorkActivity mActivity;

    public ImageViewSign(Context context) {
        super(context);
        // This cast requires the context to be a CheckHomeWorkActivity.
        mActivity = (CheckHomeWorkActivity) context;
        initView(context);
    }

    public ImageViewSign(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageViewSign);
        typedArray.recycle();
        initView(context);
    }

    public ImageViewSign(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        View mView = LayoutInflater.from(context).inflate(R.layout.delete_sign_layout, this);
        signImage = (ImageView) mView.findViewById(R.id.image_sign);
        imageSeal = (ImageView) mView.findViewById(R.id.seal_image);
        deleteImage = (ImageView) mView.findViewById(R.id.delete);
        boxImage = (ImageView) mView.findViewById(R.id.box);
        // Looked up on this view rather than on the inflated root; inflating with this as parent
        // puts the layout's views under this view, so both lookups search the same tree.
        signLayout = (RelativeLayout) findViewById(R.id.sign_right_layout);
    }

    public void setImageSrc(int imageType) {
        // The sign and the seal are exclusive: showing one hides the other, here and in
        // setSealImage.
        imageSeal.setVisibility(View.GONE);
        signLayout.setVisibility(View.VISIBLE);
        if (imageType == RIGHT_IMAGE) {
            signImage.setImageResource(R.drawable.right_sign);
        } else {
            signImage.setImageResource(R.drawable.error_sign);
        }
    }

    public void setSealImage(int id) {
        signLayout.setVisibility(View.GONE);
        imageSeal.setVisibility(View.VISIBLE);
        imageSeal.setImageResource(id);
    }

    public void showDeleteIcon() {
        deleteIconVisible = true;
        deleteImage.setVisibility(VISIBLE);
        boxImage.setVisibility(VISIBLE);
    }

    public void dismissDeleteIcon() {
        deleteIconVisible = false;
        // INVISIBLE rather than GONE keeps the icons' space, so the stamp's layout size does not
        // change when the delete icons toggle.
        deleteImage.setVisibility(INVISIBLE);
        boxImage.setVisibility(INVISIBLE);
    }

    float xDown;
    float yDown;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDown = event.getX();
                yDown = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float xUp = event.getX();
                float yUp = event.getY();
                // The down time comes from the event itself, while xDown and yDown are the
                // coordinates saved on the matching ACTION_DOWN.
                if (isLongPressed(xDown, yDown, xUp, yUp, event.getDownTime(), event.getEventTime(), 500)) {
                    showDeleteIcon();
                } else if (deleteIconVisible) {
                    if (getType() == 206) {
                        mActivity.deleteRightSign(getmyId());
                    }
                } else {
                    clickOnSignImage(event);
                }
                break;
        }
        // The result of the superclass handler decides whether this view keeps receiving the
        // gesture, so the ACTION_UP branch runs only if the down event was consumed.
        return super.onTouchEvent(event);
    }

    //点击选择的图标设置到图片上
    private void clickOnSignImage(MotionEvent event) {
        if (mActivity.rightSignBg.getChecked()) {
            signType = 0;
        } else if (mActivity.errorSignBg.getChecked()) {
            signType = 1;
        }
        // Neither toggle checked forces signType back to -1, so a value left over from an earlier
        // tap never places a sign.
        if (mActivity.rightSignBg.getChecked() || mActivity.errorSignBg.getChecked()) {

        } else {
            signType = -1;
        }
        if (signType == 0 || signType == 1) {
            //计算图标相对于父类图片的位置
            float xPosition = getX() + event.getX();
            float yPosition = getY() + event.getY();
            //计算图标是否有边界的位置
            int[] currentWH = mActivity.getCurrentWH();
            int signLayoutW = mActivity.signLayoutWidth;
            int signLayoutH = mActivity.signLayoutHeight;
            // When the sign would overflow, it is pulled back by half its size from the edge, e.g.
            // width 800, sign width 60, position 780: 840 > 800, so position becomes 770.
            if ((xPosition + signLayoutW) > currentWH[0]) {
                xPosition = currentWH[0] - signLayoutW / 2;
            }
            if ((yPosition + signLayoutH) > currentWH[1]) {
                yPosition = currentWH[1] - signLayoutH / 2;
            }
            //将图标添加到图层中
            mActivity.addSign((int) xPosition, (int) yPosition, signType, true);
        }
    }

    private boolean isLongPressed(float lastX, float lastY, float thisX,
                                  float thisY, long lastDownTime, long thisEventTime,
                                  long lognPressTiem) {
        float offsetX = Math.abs(thisX - lastX);
        float offsetY = Math.abs(thisY - lastY);
        long intervalTime = thisEventTime - lastDownTime;
        // A press counts as long only if both axes moved at most 10 pixels and it lasted at least
        // the given time, e.g. moves of 4 and 7 pixels held 600 ms against 500 gives true, while
        // an 11-pixel move gives false.
        if (offsetX <= 10 && offsetY <= 10 && intervalTime >= lognPressTiem) {
            return true;
        }
        return false;
    }

    public boolean isMove() {
        return isMove;
    }

    public void setMove(boolean move) {
        isMove = move;
    }

    public String getmyId() {
        return myId;
    }

    public void setmyId(String id) {
        this.myId = id;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
