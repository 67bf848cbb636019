package com.briretix.student.lib.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.briretix.student.lib.R;
import com.briretix.student.lib.util.CmdsUtils;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.view.AnswerView;
import com.briretix.student.lib.view.DrawingView;
import com.briretix.student.lib.view.EraserSizeLayout;
import com.briretix.student.lib.view.HomeWorkPopWindow;
import com.briretix.student.lib.view.ImageLayer;
import com.briretix.student.lib.view.MyText;
import com.briretix.student.lib.view.MyToast;
import com.briretix.student.lib.view.NavigButton;
import com.briretix.student.lib.view.PaintColorSizeLayout_Teacher;
import com.briretix.student.lib.view.SetTextDialog;
import com.briretix.student.lib.view.TextColorSizeLayoutTeacher;
import com.briretix.util.ZIP;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckHomeWorkActivity extends BaseActivity implements
        View.OnClickListener {
    public static boolean label = false;

    public ImageLayer imageLayer;
    BroadcastReceiver receiver;

    View view, view_text, view_paint;
    public EraserSizeLayout eraserSizeLayout;
    public PaintColorSizeLayout_Teacher paint_layout;
    private TextColorSizeLayoutTeacher text_layout;
    public ArrayList<DrawingView> drawViewList = new ArrayList<DrawingView>();// view绘画的容器（每页预习的绘制内容都在这个容器中）
    public ArrayList<Integer> pidList = new ArrayList<Integer>();
    public int currentPage = 1;// 页码 从1开始
    public boolean scoreLabel = false;

    public String ss_score = "";
    public int currentFunction = 1;
    public int evaluate_score;
    private boolean jump = false;
    public int grade = -1;

    private ImageView undo_bt_icon;
    private ImageView image_hard;
    private ImageView image_pass;
    private ImageView image_good;
    private ImageView image_better;
    private ImageView image_best;
    private EditText et_score;
    private EditText et_saySomething;
    private NavigButton micBt;
    private NavigButton mic_icon;
    String tagText;
    HomeWorkPopWindow recordPopWindow;

    public Map<Integer, List<MyText>> map = new HashMap<Integer, List<MyText>>();
    public Map<Integer, List<MyText>> mapTag = new HashMap<Integer, List<MyText>>();

    Map<Integer, List<AnswerView>> map_ai = new HashMap<Integer, List<AnswerView>>();

    /**
     * 压缩文件夹
     *
     * @param inputFileName
     * @param outputFileName
     */
    public void zipFile(String inputFileName, String outputFileName) {
        try {
            ZIP.ZipFolder(inputFileName, outputFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // label is static, so it outlives this instance and is reset here.
        label = false;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /*
     * 从.lc文件中的录音中得到录音时长
     */
    private int getDuration(String lc) {
        int duration = 0;
        try {
            JSONArray jsonArray = new JSONArray(lc);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray js = (JSONArray) jsonArray.get(i);
                if (js.length() > 5) {
                    int s = (Integer) js.get(1);
                    if (s == 203 || s == 204) {
                        JSONArray content = (JSONArray) js.get(4);
                        String begin = content.get(5) + "";
                        int play = change(begin);
                        duration += play;
                    } else if (s == 208 || s == 209 || s == 210) {
                        JSONArray content = (JSONArray) js.get(4);
                        String begin = content.get(2) + "";
                        int play = change(begin);
                        duration += play;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Whole-number strings are parsed directly. Anything else is parsed as a double and truncated
     * toward zero, so "12.7" gives 12 and "-3.9" gives -3. Text that is not a number throws
     * NumberFormatException, which the JSONException handler in getDuration does not catch.
     */
    private int change(String count) {
        if (count.matches("^\\d+$|-\\d+$")) {
            // 整数
            return Integer.parseInt(count);
        } else {
            // 浮点
            double d = Double.parseDouble(count);
            return (int) d;
        }

    }

    /**
     * 清空评价选项（圈没选上，评语没写，分数默认60分）
     */
    private void clearEvaluate() {
        grade = -1;
        evaluateImageInit();
        et_saySomething.setText("");
        et_score.setText(60 + "");
    }

    private void evaluateImageInit() {
        // 复原
        image_hard.setImageResource(R.drawable.hard_normal);
        image_pass.setImageResource(R.drawable.pass_normal);
        image_good.setImageResource(R.drawable.good_normal);
        image_better.setImageResource(R.drawable.better_normal);
        image_best.setImageResource(R.drawable.best_normal);
    }

    /**
     * 设置绘画颜色
     *
     * @param color
     */
    public void setPaintColor(int color) {
        // mPaint and mEraserPaint are static on DrawingView, so these settings apply to every
        // page's drawing view at once.
        DrawingView.mPaint.setColor(color);
        view_paint.setBackgroundColor(color);
    }

    /**
     * 设置绘画粗细
     *
     * @param size
     */
    public void setPaintWidth(int size) {
        DrawingView.mPaint.setStrokeWidth(size);
    }

    /**
     * 设置橡皮擦粗细
     *
     * @param size
     */
    public void setEraserSize(int size) {
        DrawingView.mEraserPaint.setStrokeWidth(size);
    }

    /**
     * 初始化画笔的颜色和粗细
     */
    public void initPaint() {
        DrawingView.mPaint.setColor(Color.rgb(251, 40, 2));
        view_paint.setBackgroundColor(Color.rgb(251, 40, 2));
        DrawingView.mPaint.setStrokeWidth(2);
        DrawingView.mEraserPaint.setStrokeWidth(25);
        DrawingView.mMode = 1;
    }

    /**
     * （drawing 或者 eraser）
     *
     * @param mode
     */
    private void setMode(int mode) {
        DrawingView.mMode = mode;
    }

    /**
     * 设置按钮显示的字体颜色
     *
     * @param color
     */
    public void setTextColor(int color) {
        if (view_text != null) {
            view_text.setBackgroundColor(color);
        }

    }

    public void setPaintLayoutGone() {
        if (paint_layout != null && paint_layout.getVisibility() == View.VISIBLE) {
            paint_layout.setVisibility(View.GONE);
        }
    }

    public void setTextLayoutGone() {
        if (text_layout != null && text_layout.getVisibility() == View.VISIBLE) {
            text_layout.setVisibility(View.GONE);
        }
    }

    /**
     * type names the panel to keep: 0 keeps the eraser panel, 1 the text panel and 2 the paint
     * panel. Any other value hides all three.
     */
    public void hideAll(int type) {
        resetBubble();
        if (type != 0) {
            if (eraserSizeLayout != null
                    && eraserSizeLayout.getVisibility() == View.VISIBLE) {
                eraserSizeLayout.setVisibility(View.GONE);
            }
        }

        if (type != 1) {
            if (text_layout != null && text_layout.getVisibility() == View.VISIBLE) {
                text_layout.setVisibility(View.GONE);
            }
        }

        if (type != 2) {
            if (paint_layout != null
                    && paint_layout.getVisibility() == View.VISIBLE) {
                paint_layout.setVisibility(View.GONE);
            }

        }

    }

    /**
     * 增加文字或者标签
     *
     * @param i
     * @param j
     */
    public void addText(int i, int j) {
        MyText text = null;
        disableTextBoxOrTag();
        String myID = CmdsUtils.getRandomId();
        if (currentFunction == 2) {
            // 点击的是“文本” 按钮

            text = new MyText(this, MyText.TextType.TEXT);

        } else if (currentFunction == 6) {
            // 点击的是“标签” 按钮
            if (TextUtils.isEmpty(tagText)) {
                MyToast.makeText(CheckHomeWorkActivity.this,
                        getResources().getString(R.string.tag_please_select), 1)
                        .show();
                return;
            }
            text = new MyText(this, MyText.TextType.TAG);
            text.setTextColor(ContextCompat.getColor(CheckHomeWorkActivity.this,
                    R.color.color_FFFA2524));
            setIsCanUndo(true);
        }

        text.setActivity(this);
        text.setClickable(true);
        text.setMyId(myID);
        text.setPid(pidList.get(currentPage - 1));
        text.setCanEdited(true);
        text.setxPosition(i);
        text.setyPosition(j);
        text.setCurrentWH(getCurrentWH());

        if (currentFunction == 2) {
            // 点击的是“文本” 按钮
            List<MyText> list;
            // initMap normally creates this page entry already. This check covers pages that have
            // no list yet.
            if (!map.containsKey(currentPage)) {
                list = new ArrayList<MyText>();
                map.put(currentPage, list);
            }

            if (text_layout != null) {
                text.setTextColor(text_layout.getText_color());
                text.setTextSize(text_layout.getText_size());
            }

            map.get(currentPage).add(text);
            RelativeLayout.LayoutParams layoutP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutP.leftMargin = i;
            layoutP.topMargin = j;
            imageLayer.addView(text, layoutP);
        } else if (currentFunction == 6) {
            // 点击的是“标签” 按钮
            List<MyText> list;
            if (!mapTag.containsKey(currentPage)) {
                list = new ArrayList<MyText>();
                mapTag.put(currentPage, list);
            }

            text.setTextSize(18);
            text.setTextContent(tagText);

            mapTag.get(currentPage).add(text);

            // (1 << 30) - 1 is the largest size a MeasureSpec can hold. With AT_MOST it lets the
            // tag measure to its natural size before it is placed.
            int widthSpaceMode = View.MeasureSpec.makeMeasureSpec(
                    (1 << 30) - 1, View.MeasureSpec.AT_MOST);
            int heightSpaceMode = View.MeasureSpec.makeMeasureSpec(
                    (1 << 30) - 1, View.MeasureSpec.AT_MOST);
            text.measure(widthSpaceMode, heightSpaceMode);
            int measuredWidth = text.getMeasuredWidth();
            int measuredHeight = text.getMeasuredHeight();

            RelativeLayout.LayoutParams layoutP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The tag is clamped so it does not extend past the right or bottom edge of the page.
            // Only the unclamped top is lifted by 73.5dp, matching the offset that get220Command
            // adds back.
            if (i > (getCurrentWidth() - measuredWidth)) {
                layoutP.leftMargin = (getCurrentWidth() - measuredWidth);
            } else {
                layoutP.leftMargin = i;
            }

            if (j > (getCurrentHeight() - measuredHeight)) {
                layoutP.topMargin = (getCurrentHeight() - measuredHeight);
            } else {
                layoutP.topMargin = j - Res.dp2px(this, 73.5f);
            }
            imageLayer.addView(text, layoutP);
        }

        // 把标签和文本都放进同一个绘画容器中
        drawViewList.get(currentPage - 1).drawPathList.add(text);
        setIsCanUndo(true);
    }

    public void micSet() {
        if (micBt != null) {
            micBt.setChecked(false);
            mic_icon.setChecked(false);
        }
    }

    /**
     * Emits one 302 entry per text box on every page, keyed by page number in map. Coordinates are
     * scaled to a 500-unit-wide space: mPs = current width / 500, so on a 1000 px page mPs is 2
     * and a left of 300 px is written as 150.
     */
    private void get302Command(JSONArray jsonArray) {
        float mPs = (float) getCurrentWidth() / 500;
        Set<Integer> set = map.keySet();
        if (set.size() == 0) {
            return;
        }
        Iterator<Integer> iterator = set.iterator();
        while (iterator.hasNext()) {
            int key = iterator.next();
            List<MyText> list = map.get(key);
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    MyText myText = list.get(i);

                    // 标签文本内容位置的json
                    JSONArray array_301 = new JSONArray();
                    array_301.put(0);
                    array_301.put(302);
                    array_301.put(Integer.parseInt(myText.getMyId()));
                    array_301.put(myText.getPid());
                    array_301.put(myText.getTv().getText().toString());

                    JSONArray array_size = new JSONArray();
                    try {
                        array_size.put(myText.getFontSize());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array_301.put(array_size);

                    JSONArray array_rgb = new JSONArray();
                    array_rgb.put(Color.red(myText.getColor()));
                    array_rgb.put(Color.green(myText.getColor()));
                    array_rgb.put(Color.blue(myText.getColor()));
                    array_rgb.put(1);// 可能是透明度
                    array_301.put(array_rgb);

                    JSONArray array_position = new JSONArray();
                    int left = myText.getLeft();
                    // The text box top is shifted down by 10dp, and its width and height are
                    // shrunk by 10dp below, so the stored box excludes the view's padding.
                    int top = myText.getTop() + Res.dp2px(this, 10);
                    array_position.put(Double.valueOf(left / mPs));
                    array_position.put(Double.valueOf(top / mPs));
                    array_301.put(array_position);

                    JSONArray array_positionSize = new JSONArray();
                    int width = myText.getWidth() - Res.dp2px(this, 10);
                    int height = myText.getHeight() - Res.dp2px(this, 10);
                    array_positionSize.put(Double.valueOf(width / mPs));
                    array_positionSize.put(Double.valueOf(height / mPs));
                    array_301.put(array_positionSize);

                    jsonArray.put(array_301);
                }
            }
        }
    }

    /**
     * Builds 220 entries from the tag map, or entries of the given type from the text map. It uses
     * the same 500-unit scaling as get302Command.
     */
    private void get220Command(JSONArray jsonArray, int type) {
        float mPs = (float) getCurrentWidth() / 500;
        Set<Integer> set = null;
        if (type == 220) {
            set = mapTag.keySet();
        } else {
            set = map.keySet();
        }

        if (set.size() == 0) {
            return;
        }
        Iterator<Integer> iterator = set.iterator();
        while (iterator.hasNext()) {
            int key = iterator.next();
            List<MyText> list;
            if (type == 220) {
                list = mapTag.get(key);
            } else {
                list = map.get(key);
            }
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    MyText myText = list.get(i);

                    // 标签文本内容位置的json
                    JSONArray array_301 = new JSONArray();
                    array_301.put(0);
                    array_301.put(type);
                    array_301.put(Integer.parseInt(myText.getMyId()));
                    array_301.put(myText.getPid());
                    array_301.put(myText.getTv().getText().toString());

                    JSONArray array_position = new JSONArray();
                    // These 23.5dp and 73.5dp offsets are the inverse of the ones subtracted in
                    // initTag and in addText. Changing one side without the other makes the
                    // content drift on every save and load cycle.
                    int left = myText.getLeft() + Res.dp2px(this, 23.5F);
                    int top = myText.getTop() + Res.dp2px(this, 73.5f);// 因为标签上有一定的留白
                    array_position.put(Double.valueOf(left / mPs));
                    array_position.put(Double.valueOf(top / mPs));
                    array_301.put(array_position);

                    JSONArray array_positionSize = new JSONArray();
                    int width = myText.getWidth();
                    int height = myText.getHeight();
                    array_positionSize.put(Double.valueOf(width / mPs));
                    array_positionSize.put(Double.valueOf(height / mPs));
                    array_301.put(array_positionSize);
                    JSONArray array_rgb = new JSONArray();
                    array_rgb.put(Color.red(myText.getColor()));
                    array_rgb.put(Color.green(myText.getColor()));
                    array_rgb.put(Color.blue(myText.getColor()));
                    array_301.put(array_rgb);
                    // Only tag entries carry the font name as a ninth element. initTag reads it
                    // back with array.getString(8) for type 220.
                    if (type == 220) {
                        array_301.put("zcoolhappyfont");// 标签会有一个默认字体
                    }
                    jsonArray.put(array_301);
                }
            }
        }
    }

    /**
     * Each answer entry is built inside its own try block, so one entry that fails, for example on
     * a non-numeric id or an unparsable result, is logged and skipped while the rest are still
     * written.
     */
    private void get303Command(JSONArray jsonArray) {
        Set<Integer> set = map_ai.keySet();
        if (set.size() == 0) {
            return;
        }
        Iterator<Integer> iterator = set.iterator();
        while (iterator.hasNext()) {
            int key = iterator.next();
            float mPs = (float) getCurrentWidth() / 500;
            getRotate();
            List<AnswerView> list = map_ai.get(key);
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    try{
                    AnswerView answerView = list.get(i);
                    // 标签文本内容位置的json
                    JSONArray array_301 = new JSONArray();
                    array_301.put(0);
                    array_301.put(303);
                    array_301.put(Integer.parseInt(answerView.getMyId()));
                    array_301.put(answerView.getPid());
                    if (answerView.getAnswer().equals(
                            getResources().getString(R.string.goto_detail))) {
                        array_301.put("查看详情");
                    } else {
                        array_301.put(answerView.getAnswer());
                    }

                    JSONObject jsonObj = new JSONObject(answerView.getResult());
                    array_301.put(jsonObj);
                    JSONArray array_split = new JSONArray();
                    array_split.put(answerView.getS0());
                    array_split.put(answerView.getS1());
                    array_split.put(answerView.getS2());
                    array_split.put(answerView.getS3());
                    array_split.put(answerView.getS4());
                    array_split.put(answerView.getS5());
                    array_split.put(answerView.getS6());
                    array_split.put(answerView.getS7());
                    array_301.put(array_split);
                    JSONArray array_position = new JSONArray();
                    array_position.put(answerView.getLeftMargin() / mPs);
                    array_position
                            .put(answerView.getTopMargin() / mPs + Res.dp2px(mContext, 9.0f) / mPs);
                    array_301.put(array_position);
                    JSONArray array_positionSize = new JSONArray();
                    int length = answerView.tv_answer.getText().toString().length();
                    // The width is estimated from the character count rather than measured: a
                    // 5-character answer gives 20 + 5 * 14 = 90 units. The height is fixed at 24.
                    array_positionSize.put(20 + length * 14);
                    array_positionSize.put(24);
                    array_301.put(array_positionSize);
                    jsonArray.put(array_301);
                }catch (Exception e){
                        Log.e("xx",e.toString());
                    }
                }
            }
        }
    }

    /**
     * Writes the teacher's score as [0, 305, score]. When jump is set, the stored evaluate_score
     * is used as is. Otherwise the score comes from ss_score on a pad or from the score field on a
     * phone.
     */
    private void get305Command(JSONArray jsonArray) {
        int score = 0;
        if (jump) {
            score = evaluate_score;
        } else {
            String ssScore = "";
            if (appLike.isPad()) {
                ssScore = ss_score.trim();
            } else {
                ssScore = et_score.getText().toString();
            }

            if (!ssScore.equals("")) {
                score = Integer.parseInt(ssScore);
            } else {
                // An empty score becomes the marker 101, and scoreLabel forces -1. Both markers
                // are written as -1, so any real score must be an integer other than those two
                // values. Non-numeric text makes Integer.parseInt throw.
                score = 101;
            }
            if (scoreLabel) {
                score = -1;
            }
        }

        // 老师评分结果json
        JSONArray array_305 = new JSONArray();
        array_305.put(0);
        array_305.put(305);
        // 101 and -1 both mean "no score" in the output.
        if (score == -1 || score == 101) {
            array_305.put(-1);
        } else {
            array_305.put(score);
        }
        jsonArray.put(array_305);

    }

    /**
     * 设置undo按钮是否可用
     *
     * @param isCanUndo
     */
    public void setIsCanUndo(boolean isCanUndo) {
        if (isCanUndo) {
            undo_bt_icon.setImageResource(R.drawable.undo_bg_green);
            if (recordPopWindow != null) {
                recordPopWindow.undo_bt
                        .setImageResource(R.drawable.undo_bg_green);
            }
        } else {
            undo_bt_icon.setImageResource(R.drawable.undo_bg2);
            if (recordPopWindow != null) {
                recordPopWindow.undo_bt.setImageResource(R.drawable.undo_bg2);
            }
        }
    }

    /**
     * Treats the keyboard as shown when the visible frame ends above two thirds of the decor
     * height. With a height of 1800 px, a visible bottom below 1200 counts as open.
     */
    private boolean isSoftShowing() {
        // 获取当前屏幕的高度
        int screenHeight = getWindow().getDecorView().getHeight();
        // 获取当前界面可视部分
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        // 屏幕高度的2/3
        int heightDifference = screenHeight * 2 / 3;
        // 可视部分底部低于屏幕高度的2/3，说明键盘是弹出状态
        if (heightDifference > rect.bottom) {
            return true;
        }

        return false;
    }

    /**
     * 软键盘弹出时将其隐藏
     */
    public void hideKeyboard() {
        if (isSoftShowing()) {
            View view = getWindow().peekDecorView();
            if (view != null && view.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public void showTextWidow(final String content, final String id) {
        SetTextDialog dialog = new SetTextDialog(this, content);
        dialog.setOnClickListener(new SetTextDialog.OnClickListener() {
            @Override
            public void onOk() {
                String contentString = ((SetTextDialog) dialog).edit_content
                        .getText().toString().trim();
                if (contentString.equals("")) {
                    Toast.makeText(CheckHomeWorkActivity.this, getResources()
                            .getString(R.string.null_tip), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                setText(id, contentString);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * @param id
     * @param content
     */
    public void setText(String id, String content) {
        // Only the current page's text boxes are searched, so an id from another page is not
        // changed.
        List<MyText> list = map.get(currentPage);
        for (MyText myText : list) {
            if (myText.getMyId().equals(id)) {
                myText.setTextContent(content);
            }
        }
    }

    /**
     * The same id is removed from both the text and tag lists of the current page, because either
     * kind may hold it.
     */
    public void deleteTextOrTag(String id) {
        List<MyText> list;
        list = map.get(currentPage);
        deleteTextOrTag(list, id);
        list = mapTag.get(currentPage);
        deleteTextOrTag(list, id);

    }

    public void deleteTextOrTag(List<MyText> list, String id) {
        Iterator<MyText> it = list.iterator();

        while (it.hasNext()) {
            MyText myText = it.next();
            if (myText.getMyId().equals(id)) {
                it.remove();
                imageLayer.removeView(myText);
            }
        }
    }

    /**
     * 把当前页可编辑的文本和标签变成不可编辑
     */
    public void disableTextBoxOrTag() {
        List<MyText> list;
        list = mapTag.get(currentPage);
        disableTextOrTag(list);
        list = map.get(currentPage);
        disableTextOrTag(list);
    }

    /**
     * 把传进来的可编辑的review变成不可编辑
     *
     * @param list
     */
    private void disableTextOrTag(List<MyText> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        for (MyText myText : list) {
            if (myText.getCanEdited()) {
                myText.setCanEdited(false);
                myText.setGone();
                myText.disableActive();
            }
        }
    }

    /**
     * Closes every editable item of the current kind on this page. It returns true if any was
     * open, so a tap that only closes an open box can be kept from also adding a new one.
     */
    public boolean canAddTextBoxOrTag() {
        // 把可编辑的变成不可编辑，并返回是否有过可编辑的
        List<MyText> list = null;
        boolean canEidtable = false;
        if (currentFunction == 2) {
            list = map.get(currentPage);
        } else if (currentFunction == 6) {
            list = mapTag.get(currentPage);
        }
        if (list != null && list.size() > 0) {
            for (MyText myText : list) {
                if (myText.getCanEdited()) {
                    myText.setCanEdited(false);
                    myText.setGone();
                    myText.disableActive();
                    canEidtable = true;
                }
            }
        }
        return canEidtable;
    }

    /**
     * Page keys run from 1 to pidList.size(), matching currentPage, which starts at 1. setText,
     * deleteTextOrTag and disableTextBoxOrTag rely on these entries existing for the current page.
     */
    private void initMap(List<Integer> pidList) {
        int size = pidList.size();
        if (size == 0) {
            return;
        }
        for (int i = 0; i < size; i++) {
            // 把页码和list绑定起来
            map.put(i + 1, new ArrayList<MyText>());
            mapTag.put(i + 1, new ArrayList<MyText>());
        }

    }

    private void initMapAnswer(List<Integer> pidList) {
        int size = pidList.size();
        if (size == 0) {
            return;
        }
        for (int i = 0; i < size; i++) {
            // 把页码和list绑定起来
            List<AnswerView> list_ai = new ArrayList<AnswerView>();
            map_ai.put(i + 1, list_ai);
        }

    }

    /**
     * Rebuilds a text box (302) or tag (220) from a saved entry, reversing the 500-unit scaling
     * and the 23.5dp and 73.5dp offsets used when saving. Any parse error logs and drops only this
     * entry.
     */
    private void initTag(JSONArray array, int type) {
        float mPs = (float) getCurrentWidth() / 500;
        try {
            int id = array.getInt(2);
            int pid = array.getInt(3);
            String content = array.getString(4);
            JSONArray array_position = (JSONArray) array.get(5);
            double x = array_position.getDouble(0);
            double y = array_position.getDouble(1);
            JSONArray array_size = (JSONArray) array.get(6);
            array_size.getDouble(0);
            array_size.getDouble(1);
            JSONArray array_color = (JSONArray) array.get(7);
            int color = Color.rgb(array_color.getInt(0),
                    array_color.getInt(1), array_color.getInt(2));

            MyText tag = new MyText(this, type == 220 ? MyText.TextType.TAG
                    : MyText.TextType.TEXT);
            tag.setPid(pid);
            tag.setMyId(id + "");
            tag.setCurrentWH(getCurrentWH());
            tag.setGone();
            tag.setCanEdited(false);
            tag.setActivity(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = (int) (x * mPs - Res.dp2px(this, 23.5F));
            layoutParams.topMargin = (int) (y * mPs - Res.dp2px(this, 73.5F));
            tag.setLayoutParams(layoutParams);
            tag.setTextColor(color);
            // 说明是标签 稍微处理一下大小
            if (type == 220) {
                tag.setfontStyle(array.getString(8));
                tag.setTextSize(18);
                tag.tag_tv_tagView.setText(content);
                tag.setTextColor(ContextCompat.getColor(CheckHomeWorkActivity.this,
                        R.color.color_FFFA2524));
                RelativeLayout.LayoutParams paramsTag = (RelativeLayout.LayoutParams) tag.tag_parent
                        .getLayoutParams();
                paramsTag.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                paramsTag.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                tag.tag_parent.setLayoutParams(paramsTag);
            }

            // The page is found by looking up the entry's pid in pidList, and pages are numbered
            // from 1. A pid that is not in pidList gives index -1, so map.get(0) is null and the
            // add throws into the catch block.
            int index = pidList.indexOf(pid);
            if (type == 220) {
                mapTag.get(index + 1).add(tag);
            } else if (type == 302) {
                map.get(index + 1).add(tag);
            }

            // Only first-page items are attached to the layer now. Items for other pages stay in
            // the maps until that page is shown.
            if (index == 0) {
                imageLayer.addView(tag);
            }
        } catch (Exception e) {
            Log.e("xxxxxx", e.toString());
        }

    }
}
