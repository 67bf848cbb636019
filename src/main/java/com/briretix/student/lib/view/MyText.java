/*
 * A draggable text overlay that comes in one of two forms: a free text box with a resize handle,
 * or a tag boxed by six small dots. The constructor inflates the layout for textType, and initView
 * binds that form's children, each of which sends its touches to onTouch. onTouch moves the whole
 * view by changing its margins, resizes text_parent from the scale handle, and turns a touch that
 * never moved into onClick. onClick, setTextSize and setTextContent all call the activity, so
 * setActivity must come before any of them. canEdited gates editing, and setVisible and setGone
 * show or hide the editing handles.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.util.Res;

import java.util.ArrayList;
import java.util.List;

public class MyText extends RelativeLayout implements View.OnTouchListener, View.OnClickListener {
    /**
     * TEXT inflates layout_moveview, which has a resize handle; TAG inflates layout_tag_view,
     * which has dots around the box.
     */
    public enum TextType {
        TEXT,TAG
    }

    /**
     * Every later branch assumes this matches the layout that was inflated, so it is only
     * meaningful when set before inflation, as the type constructor does.
     */
    public TextType textType=TextType.TEXT;

    public enum TagFontStyle{
        /**
         * The value is handed to CustomFontTextView.setTextStyle; this is the enum's only
         * constant.
         */
        zcoolhappyfont( 0);
        int value;
        TagFontStyle(int i) {
            this.value=i;
        }
    }

    private TagFontStyle tagFontStyle= TagFontStyle.zcoolhappyfont;

    /**
     * The key passed to the activity when this view is edited or deleted.
     */
    private String myId;
    private int pid;
    public RelativeLayout tag_parent,text_parent;
    public RelativeLayout tag_box;
    public ImageView tag_delete, text_image_scale;
    private ImageView text_image_delete;
    public CustomFontTextView tag_tv_tagView;
    public TextView tv;
    private RelativeLayout text_rl_bg;
    public RelativeLayout rl_square;

    private CheckHomeWorkActivity activity;

    /**
     * 宽高
     */
    private int[] currentWH = {};

    public boolean getCanEdited() {
        return canEdited;
    }

    /**
     * False until the first click; while false, a click only selects the view, and drags and
     * resizes are ignored.
     */
    private boolean canEdited;

    private Context context;

    /**
     * 最近一次的x,y坐标
     */
    int lastX;
    /**
     * Raw screen coordinates of the previous event; raw values are used because the view moves
     * under the finger, which would skew coordinates local to the view.
     */
    int lastY;
    public int color;
    public int size;
    /**
     * Width-based scale worked out in setTextSize and reused by setTextContent to estimate line
     * spacing.
     */
    private float font_ratio;
    /**
     * The scaled size from the last setTextSize call, which setTextContent uses to estimate
     * characters per line.
     */
    private float tv_size;
    /**
     * Times of the last down and up events; onClick treats a gap of 1500 ms or more as a long
     * press.
     */
    private long start = 0, end = 0;
    /**
     * Set by a long press in onClick and cleared only by disableActive.
     */
    private boolean isActive = false;

    /**
     * The child that received ACTION_DOWN. A down on the parent returns before this is set, so a
     * later up passes null to onClick.
     */
    View clickView;

    public View emptyView;

    /**
     * The unscaled size last given to setTextSize, so getFontSize does not return the displayed
     * size.
     */
    private float fontSize;

    public float getFontSize() {
        return fontSize;
    }

    /**
     * Only stores the value; the text is not resized until setTextSize runs.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * Marks dot children so refreshViewDot, setVisible and setGone can find them; those loops call
     * getTag().equals, so every child of tag_box needs a non-null tag.
     */
    private final static String DOT_TAG = "DOT_TAG";

    private final static String TEXT_BOX = "TEXT_BOX";
    /**
     * Dot size in dp, also reused as the base line gap, which is scaled by font_ratio.
     */
    private final static int DOT_SIZE = 8;

    /**
     * Reached from onTouch on an ACTION_UP that had no movement. The first click on a view that is
     * not yet editable tells the activity, makes this view editable and shows its handles. Later
     * clicks on a TEXT view open the activity's edit window with the current text. Later clicks on
     * a TAG view do nothing more.
     */
    @Override
    public void onClick(View v) {
        if (v == null)
            return;
        switch (v.getId()) {
            case R.id.tag_box:
            case R.id.tv_move:
                // A press held at least 1500 ms counts as long; for example, down at 1000 ms and
                // up at 2600 ms gives 1600 ms.
                if ((activity.currentFunction != 2 || activity.currentFunction != 6) && !isActive
                        && end - start >= 1500L) {
                    isActive = true;
                }
                if (canEdited) {
                    if (textType == TextType.TEXT) {
                        String value = tv.getText().toString();
                        activity.showTextWidow(value, myId);
                    }
                } else {
                    // The activity is told before this view becomes editable and shows its
                    // handles.
                    activity.disableTextBoxOrTag();
                    canEdited = true;
                    setVisible();
                }
                break;
            // Both delete buttons remove this item through the activity, keyed by myId.
            case R.id.delete:
                activity.deleteTextOrTag(myId);
                break;
            case R.id.text_close:
                activity.deleteTextOrTag(myId);
                break;
        }
    }

    public void setCurrentWH(int[] currentWH) {
        this.currentWH = currentWH;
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

    private int xPosition;
    private int yPosition;

    public String getMyId() {
        return myId;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    /**
     * textType still holds its default TEXT here, so this constructor always builds the text form.
     */
    public MyText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if(textType==TextType.TEXT){
            LayoutInflater.from(context).inflate(R.layout.layout_moveview, this);
        }else if(textType==TextType.TAG){
            LayoutInflater.from(context).inflate(R.layout.layout_tag_view, this);
        }
        initView();
    }

    /**
     * The type is assigned before inflating so that the matching layout and branch in initView are
     * used.
     */
    public MyText(Context context, TextType type) {
        super(context);
        this.context = context;
        this.textType=type;
        if(textType==TextType.TEXT){
            LayoutInflater.from(context).inflate(R.layout.layout_moveview, this);
        }else if(textType==TextType.TAG){
            LayoutInflater.from(context).inflate(R.layout.layout_tag_view, this);
        }
        initView();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        if(textType==TextType.TEXT){
            text_rl_bg = findViewById(R.id.rl_bg);
            text_image_delete = findViewById(R.id.text_close);
            tv = findViewById(R.id.tv_move);
            tv.setPadding(Res.px2dp(context, 4), Res.px2dp(context, 2), Res.px2dp(context, 4), Res.px2dp(context, 2));
            text_parent = findViewById(R.id.parent);
            text_image_scale = findViewById(R.id.scale);

            // Every child routes touches to onTouch, which sends clicks on by itself.
            text_parent.setOnTouchListener(this);
            tv.setOnTouchListener(this);
            text_image_delete.setOnTouchListener(this);
            text_image_scale.setOnTouchListener(this);
            // color starts as the layout's text color and is updated only through setTextColor.
            color=tv.getCurrentTextColor();
            if (AppLike.getAppLike().isPad()) {
                // Pads start 10% larger, e.g. 20 px becomes 22 px; the size is set in px.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tv.getTextSize() * 1.1));
            }
        }else if(textType==TextType.TAG){
            tag_delete = findViewById(R.id.delete);
            tag_tv_tagView = findViewById(R.id.tv_tagView);
            tag_parent = findViewById(R.id.parent);
            tag_box = findViewById(R.id.tag_box);
            rl_square = findViewById(R.id.rl_square);
            rl_square.setTag(TEXT_BOX);

            tag_parent.setOnTouchListener(this);
            tag_delete.setOnTouchListener(this);
            tag_box.setOnTouchListener(this);
            tag_box.setOnTouchListener(this);
            // Applies the current tagFontStyle, which setfontStyle can change later.
            tag_tv_tagView.setTextStyle(tagFontStyle.value);
            if (AppLike.getAppLike().isPad()) {
                tag_tv_tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tag_tv_tagView.getTextSize() * 1.1));
            }
            color=tag_tv_tagView.getCurrentTextColor();
            addDot();
        }
    }

    /**
     * 添加小黑点
     */
    private void addDot() {
        // post waits until rl_square has been laid out, so its width and height are real. Dots go
        // in a top row and a bottom row at left, centre and right. For example, width 100 and
        // height 40 give lefts 0, 49 and 96 and tops 0 and 36.
        rl_square.post(() -> {
            int width = rl_square.getWidth();
            int height = rl_square.getHeight();
            addDot(0, 0);
            addDot(0, (width / 2 - 1));
            addDot(0, (width - 4));
            addDot(height - 4, 0);
            addDot(height - 4, (width / 2 - 1));
            addDot(height - 4, (width - 4));
        });
    }

    /**
     * 添加小黑点
     */
    private void addDot(int top, int left) {

        // Takes top before left. Visibility follows canEdited at the moment the dot is created.
        View view1 = new View(getContext());
        if (canEdited) view1.setVisibility(VISIBLE);
        else view1.setVisibility(GONE);
        view1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_dot));
        // The dot's size is DOT_SIZE dp, while its margins are raw pixels measured from the
        // top-left of tag_box.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Res.dp2px(getContext(), DOT_SIZE), Res.dp2px(getContext(), DOT_SIZE));
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        view1.setTag(DOT_TAG);
        tag_box.addView(view1, layoutParams);
    }

    /**
     * Handles every child's touches and the parent's. Most paths return true, but a down on a
     * child returns false so the child's own touch handling also sees it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int eventX = (int) event.getRawX();
        int eventY = (int) event.getRawY();
        Log.e("xx", "click x:" + eventX + ",y:" + eventY);
        switch (v.getId()) {
            case R.id.scale:
                Log.e("xx", "onTouch scale:" + event.getAction());
                break;
            case R.id.text_close:
                Log.e("xx", "onTouch text_close:" + event.getAction());
                break;
            case R.id.tv_move:
                Log.e("xx", "onTouch tv_move:" + event.getAction());
                break;
            default:
                Log.e("xx", "onTouch other:" + event.getAction());
                break;
        }
        int ea = event.getAction();
        switch (ea) {
            case MotionEvent.ACTION_DOWN:
                start = System.currentTimeMillis();
                lastX = eventX;
                lastY = eventY;
                actionX = eventX;
                actionY = eventY;
                Log.e("xxy2", actionX + "---" + actionY);
                if (v.getId() == R.id.parent) {
                    return true;
                }
                clickView = v;
                move = false;
                return false;

            case MotionEvent.ACTION_MOVE:
                // Offsets are measured from the previous event, which is stored on every move, so
                // the 2 px threshold applies to each step and not to total distance. For example,
                // going from (100,200) to (101,203) gives an offsetY of 3, which counts as a move.
                int offsetX = eventX - lastX;
                int offsetY = eventY - lastY;
                if (Math.abs(offsetX) > 2 || Math.abs(offsetY) > 2) {
                    move = true;
                    if (clickView != null && clickView.getId() == R.id.scale) {
                        //放大
                        if (canEdited) {
                            Log.e("xx", "move scale");

                            // Dragging the scale handle grows text_parent by the step; for
                            // example, width 200 with offsetX 15 becomes 215.
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) text_parent.getLayoutParams();
                            Log.e("xx", String.format("move scale %d %d %d %d", text_parent.getWidth(), text_parent.getHeight(), offsetX, offsetY));
                            layoutParams.width = text_parent.getWidth() + offsetX;
                            layoutParams.height = text_parent.getHeight() + offsetY;
                            text_parent.setLayoutParams(layoutParams);
                            Log.e("xx", layoutParams.width + "--" + layoutParams.height);
                        }
                    } else {
                        if (canEdited && textType==TextType.TEXT) {
                            //移动
                            Log.e("xx", "move parent");
                            // Text boxes move by adding the step to their current left and top
                            // margins, with no bounds check.
                            MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
                            layoutParams.leftMargin = getLeft() + offsetX;
                            layoutParams.topMargin = getTop() + offsetY;
                            setLayoutParams(layoutParams);
                        } else if (canEdited && textType==TextType.TAG) {

                            // The first step of a tag drag hides the handles and marks tag_box
                            // "MOVE", so that ACTION_UP can restore them.
                            if (!"MOVE".equals(tag_box.getTag())) {
                                //状态改为移动中
                                setGone();
                                tag_box.setTag("MOVE");
                            }
                            MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
                            int x = getLeft() + offsetX;
                            int y = getTop() + offsetY;

                            // A step is dropped if it would take x past currentWH[0] minus the tag
                            // width or below 0, take y past currentWH[1] minus the height, or move
                            // upward above -73.5 dp. For example, with currentWH {800,600} and a
                            // tag 120 wide, x stays within 0..680.
                            if (x > (currentWH[0] - tag_box.getMeasuredWidth()) || x < 0) {

                            } else if (y > (currentWH[1] - getMeasuredHeight())) {

                            } else if (y <= Res.dp2px(getContext(), -73.5f) && offsetY<=0) {

                            } else {
                                layoutParams.leftMargin = getLeft() + offsetX;
                                layoutParams.topMargin = getTop() + offsetY;
                                setLayoutParams(layoutParams);
                            }
                        }
                    }
                }
                actionX = event.getRawX();
                actionY = event.getRawY();
                lastX = eventX;
                lastY = eventY;
                break;
            case MotionEvent.ACTION_UP:
                // end is set before onClick so that its long-press check sees this press's
                // duration.
                end = System.currentTimeMillis();
                if (!move)
                    onClick(clickView);
                move = false;
                clickView = null;
                // After a tag drag, the handles come back and the dots are rebuilt to match the
                // new measurements.
                if (textType == TextType.TAG && "MOVE".equals(tag_box.getTag())) {
                    setVisible();
                    tag_box.setTag(null);
                    refreshViewDot();
                }
                break;
        }
        return true;
    }

    /**
     * 刷新点
     */
    private void refreshViewDot() {
        //遍历移除点后重新增加
        int childCount = tag_box.getChildCount();
        // Dots are collected first and removed afterwards, because removing inside the index loop
        // would shift the remaining children.
        List<View> dot_list = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View childAt = tag_box.getChildAt(i);
            if (childAt.getTag().equals(DOT_TAG)) {
                dot_list.add(childAt);
            }
        }
        for (View view : dot_list) {
            tag_box.removeView(view);
        }
        addDot();
    }

    /**
     * 设置颜色
     */
    public void setTextColor(int color) {
        // The color is stored as well, so that getColor can report it.
        if (textType == TextType.TEXT) {
            this.color=color;
            this.tv.setTextColor(color);
        }else if(textType==TextType.TAG){
            this.color=color;
            this.tag_tv_tagView.setTextColor(color);
        }
    }
    public int getColor(){
        return color;
    }

    /**
     * @param fontsize 字号 (宽度与号比例基于)
     */
    public void setTextSize(final float fontsize) {
        // font_ratio is the activity's current width after Res.px2sp, divided by 500. For example,
        // if that gives 1000, the ratio is 2.0, so fontsize 16 is shown as 32 sp with a line gap
        // of 16.
        int ww = activity.getCurrentWidth();
        float dpwidth = Res.px2sp(context, ww);
        font_ratio = dpwidth / 500f;
        fontSize = fontsize;
        if (textType == TextType.TEXT) {
            tv.setLineSpacing(font_ratio * DOT_SIZE, 1);
            float px = fontsize * font_ratio;
            Log.e("xxxxxx", "字体--" + font_ratio + "," + px);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, px);
            this.tv_size = px;
        }else if(textType==TextType.TAG){
            tag_tv_tagView.setLineSpacing(font_ratio * DOT_SIZE, 1);
            float px = fontsize * font_ratio;
            Log.e("xxxxxx", "字体--" + font_ratio + "," + px);
            tag_tv_tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, px);
            this.tv_size = px;
        }
    }

    /**
     * Returns whichever TextView the current type displays.
     */
    public TextView  getTv(){
        if(textType==TextType.TEXT){
            return tv;
        }else if(textType==TextType.TAG){
            return tag_tv_tagView;
        }
        return tv;
    }

    public void setActivity(CheckHomeWorkActivity activity) {
        this.activity = activity;
    }

    private float actionX, actionY;
    /**
     * Set once a step passes the threshold, so ACTION_UP skips the click.
     */
    boolean move = false;

    /**
     * Posts a height check that runs after layout. Lines needed = ceiling(characters / characters
     * per line), where characters per line = (measured width − 10 dp) / text size. If that height
     * reaches the view height minus 10 dp, the parent grows to fit. For example, if the
     * conversions are 1:1, width 310 and size 20 give 15 per line, and 40 characters need 3 rows.
     */
    public void setTextContent(String value) {
        int length = value.length();
        if (textType == TextType.TEXT) {
            tv.setText(value);
        }else if(textType == TextType.TAG){
            tag_tv_tagView.setText(value);
        }
        Log.e("zz", Res.dp2px2(activity, tv_size) + "--" + getMeasuredWidth());
        post(new Runnable() {
            @Override
            public void run() {
                int datax = (int) ((getMeasuredWidth() - Res.dp2px2(activity, 10)) / Res.dp2px2(activity, tv_size));
                // Clamped to 1 so the division below cannot be by zero when the view is narrower
                // than one character.
                if (datax <= 0) {
                    datax = 1;
                }
                Log.e("zzz", length + "---" + datax);
                if (length > datax) {
                    int rows = 0;
                    // Ceiling division: 45 characters at 15 per line gives 3 rows, and 46 gives 4.
                    if (length % datax == 0) {
                        rows = length / datax;
                    } else {
                        rows = length / datax + 1;
                    }
                    float df = rows;
                    float maxrequest = Res.dp2px2(activity, tv_size) * df;
                    int lineh = (rows - 1) * DOT_SIZE;
                    Log.e("zzzz", maxrequest + font_ratio * lineh + "----" + getMeasuredHeight());
                    double newh = Res.dp2px2(activity, tv_size) * df + lineh * font_ratio;
                    // The height only grows here; it is never reduced when the text gets shorter.
                    if (newh >= getMeasuredHeight() - Res.dp2px(activity, 10)) {
                        if (textType == TextType.TEXT) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) text_parent.getLayoutParams();
                            layoutParams.height = (int) newh + Res.dp2px(activity, 10);
                            text_parent.setLayoutParams(layoutParams);
                        }else if(textType == TextType.TAG){
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tag_parent.getLayoutParams();
                            layoutParams.height = (int) newh + Res.dp2px(activity, 10);
                            tag_parent.setLayoutParams(layoutParams);
                        }
                    }
                }
            }
        });
    }

    /**
     * 原始点击，不采用超时事件
     */
    public void disableActive() {
        isActive = false;
    }

    /**
     * Shows the editing handles. For a tag, this means the delete button, the square border and
     * all dots.
     */
    public void setVisible() {
        if (textType == TextType.TEXT) {
            text_rl_bg.setVisibility(VISIBLE);
            text_image_scale.setVisibility(VISIBLE);
            text_image_delete.setVisibility(VISIBLE);
        }else if(textType == TextType.TAG){
            tag_delete.setVisibility(VISIBLE);
            rl_square.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_square));
            int childCount = tag_box.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = tag_box.getChildAt(i);
                if (childAt.getTag().equals(DOT_TAG)) {
                    childAt.setVisibility(VISIBLE);
                }
            }
        }
    }

    public void setGone() {
        if (textType == TextType.TEXT) {
            text_rl_bg.setVisibility(GONE);
            text_image_scale.setVisibility(GONE);
            text_image_delete.setVisibility(GONE);
        }else if(textType == TextType.TAG){
            // INVISIBLE keeps the delete button's layout space, unlike the text form, which uses
            // GONE.
            tag_delete.setVisibility(INVISIBLE);
            rl_square.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_transparent));
            int childCount = tag_box.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = tag_box.getChildAt(i);
                if (childAt.getTag().equals(DOT_TAG)) {
                    childAt.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Only sets the flag; call setVisible or setGone to change what is shown.
     */
    public void setCanEdited(boolean canEdited) {
        this.canEdited = canEdited;
    }


    /**
     * The name is matched ignoring case, and any other name is ignored. tag_tv_tagView is bound
     * only in the TAG form, hence the null check.
     */
    public void setfontStyle(String fontStyle){
        if(fontStyle.equalsIgnoreCase("zcoolhappyfont")){
            tagFontStyle= TagFontStyle.zcoolhappyfont;
            if(tag_tv_tagView!=null){
                tag_tv_tagView.setTextStyle(tagFontStyle.value);
            }
        }
    }
}
