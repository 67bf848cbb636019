/*
 * Runs a screen where a student draws and types on each page image of a homework folder and then
 * writes the results back into those image files. getIntentData reads the folder's info.plist and
 * picks out the picture commands, which fill several parallel per-page lists in page order.
 * initData then builds one DrawingView2 per image, and the pages are shown one at a time inside
 * imageLayer under zoomDrawLayout. Text boxes are kept per page in map and shown in
 * textbox_parent. Pen colour, widths and mode are static on DrawingView2, so they are shared by
 * every page. Submitting paints each page view and its text boxes over the page's image file,
 * resets the static paint and closes.
 */
package com.briretix.student.lib.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.CommonFileEntity;
import com.briretix.student.lib.util.CmdsUtils;
import com.briretix.student.lib.util.FileUtil;
import com.briretix.student.lib.util.ImageUtil;
import com.briretix.student.lib.view.DrawingView2;
import com.briretix.student.lib.view.EraserSizeLayout_Student;
import com.briretix.student.lib.view.ExitOperationDialog;
import com.briretix.student.lib.view.ImageLayer2;
import com.briretix.student.lib.view.LoadingDialog;
import com.briretix.student.lib.view.MyText;
import com.briretix.student.lib.view.PaintColorSizeLayout;
import com.briretix.student.lib.view.TextColorSizeLayout;
import com.briretix.student.lib.view.ZoomLayout;
import com.briretix.util.ZIP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：完成作业、完成批注
 */
public class StudentHomeworkActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout bottomLayout;
    RelativeLayout rl_undo, rl_rotate, rl_paint, rl_text, rl_eraser;
    ImageView image_undo, image_rotate, image_paint, image_text, image_eraser;
    /**
     * Colour swatches: view_paint shows the pen colour set by setPaintColor and initPaint, and
     * view_text shows the colour set by setTextColor.
     */
    View view_paint, view_text, view;
    private EraserSizeLayout_Student eraser_layout;
    private RelativeLayout textbox_parent;
    public PaintColorSizeLayout paint_layout;
    private TextColorSizeLayout text_layout;
    BroadcastReceiver receiver;
    ImageView prePage, nextPage;
    TextView homeworkDone;
    LoadingDialog myDialog;

    int widthOffset;
    int heightOffset;

    Boolean isZyj;

    /**
     * The fields from here to pizhuFileId are filled from intent extras in getIntentData;
     * plistPath is the folder that holds info.plist and the rcmds image directory.
     */
    String pigaiCb;
    /**
     * Holds the rcmds array of info.plist, or an empty array when the key is absent; isCommented
     * scans it.
     */
    JSONArray rcmdsInfoPlist;
    String zyId;
    String plistPath;
    String pizhuUrl;
    String pizhuFileId;

    /**
     * Set in initCanvas as 50dp and 25dp converted to pixels; they are public so other views can
     * read them.
     */
    public int signLayoutHeight;
    public int signLayoutWidth;
    /**
     * Broadcast action whose "collection" extra carries a CommonFileEntity that the receiver
     * passes to saveLocalFile.
     */
    public static final String CHECKED_COLLECTION = "checked_collection";
    /**
     * Compared with element 1 of each cmds entry in dealInfoPlist to select picture commands.
     */
    public static final int PIC_TYPE = 201;// 普通图片
    /**
     * Broadcast action that makes the receiver return zoomDrawLayout to scale 1.
     */
    public final static String ZOOM_TO_ORIGIN = "zoom_to_origin";//图片缩小为原图

    /**
     * Shared singleton; onCreate empties its cmdsList and indexPoint so entries left by an earlier
     * screen are not kept.
     */
    CmdsUtils mCmdUtilds;
    public static float zoom = 1.0f; // 1.0f为原比例
    int rightNum;
    int wrongNum;

    Logger logger = Logger.getLogger(CheckHomeWorkActivity.class);

    /**
     * Index i holds page i + 1. pidList, imagePathName, imagePathList and layoutParamList are
     * filled in the same order, so one index addresses the same page in all five lists.
     */
    public ArrayList<DrawingView2> drawViewList = new ArrayList<DrawingView2>(); // 存放所有的画板对象
    /**
     * Picture id taken from element 2 of each picture command. addText stamps it on new text
     * boxes, and navigation passes it to setChangePic.
     */
    public ArrayList<Integer> pidList = new ArrayList<Integer>();
    /**
     * File name taken from the first element of the array at element 4 of each picture command,
     * relative to plistPath + "/rcmds/".
     */
    ArrayList<String> imagePathName = new ArrayList<String>();
    /**
     * One RotateWH per page, appended by dealWidthRation in the same order as drawViewList.
     */
    ArrayList<RotateWH> layoutParamList = new ArrayList<RotateWH>();

    /**
     * The picture commands exactly as read from info.plist. setChangePic copies its entries, so it
     * never changes them.
     */
    JSONArray cmdPic = new JSONArray();

    /**
     * Copies of picture commands whose element 1 has been set to 207, with one entry per page id
     * reached.
     */
    JSONArray changePic = new JSONArray();// 记录有多少张图片需要在上面写字
    /**
     * Page ids already put into changePic; it keeps a page from being added twice when it is
     * revisited.
     */
    ArrayList<Integer> changePidId = new ArrayList<Integer>();

    /**
     * Full path of each page image. saveViewAsImage overwrites these files in place.
     */
    ArrayList<String> imagePathList = new ArrayList<String>();

    public ZoomLayout zoomDrawLayout;
    public ImageLayer2 imageLayer;

    /**
     * Pages are 1-based, so every per-page list is read at currentPage - 1. map, however, is keyed
     * by currentPage itself.
     */
    public int currentPage = 1;
    /**
     * Taken from the "pg_duration" extra, with 0 when the extra is absent.
     */
    long pgDuration = 0;// 做作业页面停留时间
    int bitStatus = 0;// 1--已有批注

    // 5--橡皮 4-- 文本 3---笔
    int currentFunction = 3;

    /**
     * Equal to drawViewList.size() once initData has run; changeNextPreImage compares currentPage
     * with it.
     */
    int pageSize;// 做作业共有多少页

    /**
     * Maps a 1-based page number to the text boxes added on that page. addText creates each list
     * lazily, and the lists outlive page changes, so the boxes can be put back into textbox_parent
     * later.
     */
    private Map<Integer, List<MyText>> map = new HashMap<Integer, List<MyText>>();

    /**
     * The call order matters. initView binds the views the later steps use, getIntentData fills
     * the per-page lists, initData needs imagePathName and the layout views, and initCanvas needs
     * drawViewList.get(0).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//强行打开 防止锁屏
        setContentView(R.layout.layout_student_dohomework);

        mCmdUtilds = CmdsUtils.getInstance();
        CmdsUtils.getInstance().cmdsList.clear();
        CmdsUtils.getInstance().indexPoint.clear();

        initView();
        initBroadCast();
        getIntentData();
        initData();
        initCanvas();
    }

    /**
     * A single receiver serves four actions. For "zy_pigai_succ", a "pigai" value of "2207" shows
     * a toast and closes the screen; any other value is forwarded as a "pizhu_succ" broadcast with
     * a "data" extra before closing. In both cases the loading dialog is dismissed first if one
     * exists.
     */
    public void initBroadCast() {
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("zy_pigai_succ".equals(action)) {
                    if (intent.getStringExtra("pigai").equals("2207")) {
                        if (myDialog != null) {
                            myDialog.dismiss();
                        }
                        Toast.makeText(StudentHomeworkActivity.this, getResources().getString(R.string.check_tips), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        if (myDialog != null) {
                            myDialog.dismiss();
                        }
                        mContext.sendBroadcast(new Intent("pizhu_succ").putExtra("data", intent.getStringExtra("pigai")));
                        finish();
                    }

                } else if ("upload_newzy_upime".equals(action)) {// 照片上传完成
                    String data = intent.getStringExtra("zyUpime");
                    parseZyUpime(data);

                } else if (ZOOM_TO_ORIGIN.equals(action)) {// 当放大的图片需要恢复到原来大小时
                    zoomDrawLayout.zoomTo(1.0f, true);
                } else if (CHECKED_COLLECTION.equals(action)) {
                    CommonFileEntity entity = (CommonFileEntity) intent.getSerializableExtra("collection");
                    saveLocalFile(entity);
                }
            }

        };

        // The literal "zoom_to_origin" is the same string as ZOOM_TO_ORIGIN.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("upload_newzy_upime");
        iFilter.addAction("zy_pigai_succ");
        iFilter.addAction("zoom_to_origin");
        iFilter.addAction(CHECKED_COLLECTION);
        // Only senders holding the "com.briretix.P_tt" permission can reach this receiver; onDestroy
        // unregisters it, so it lives exactly as long as the activity.
        registerReceiver(receiver, iFilter, "com.briretix.P_tt", null);
    }


    /**
     * Hands the entity to the FileUtil singleton along with this activity and appLike.
     */
    public void saveLocalFile(CommonFileEntity entity) {
        FileUtil.getInstance().saveLocalFile(this, entity, appLike);
    }

    /*
     * 1、得到传递给本页面的数据 dohomeoworkid plist文件路径
     *
     */
    public void getIntentData() {
        // The extras must be read before the plist, because the plist path is built from
        // plistPath. If the file is absent, readInfoPlist returns an empty string, dealInfoPlist
        // catches the resulting JSONException, and the per-page lists stay empty.
        Intent intent = getIntent();
        pigaiCb = intent.getStringExtra("pigai_cb");
        zyId = intent.getStringExtra("zyId");
        plistPath = intent.getStringExtra("plist_path");
        pizhuFileId = intent.getStringExtra("pizhu_file_id");
        pizhuUrl = intent.getStringExtra("pizhu_url");
        isZyj = intent.getBooleanExtra("is_zyj", false);
        pgDuration = intent.getLongExtra("pg_duration", 0);
        String str = readInfoPlist(plistPath + "/info.plist");
        dealInfoPlist(str);
    }

    // 1、取出info。plist的cmds和rcmds
    public void dealInfoPlist(String plist) {
        // Each cmds entry is itself a JSON array. For example, an entry [a, 201, 17, b,
        // ["p1.png"]] matches PIC_TYPE, so it goes to cmdPic, 17 goes to pidList and "p1.png" goes
        // to imagePathName. The try surrounds the whole loop, so a JSONException on any entry
        // keeps the entries before it and drops the rest.
        try {
            JSONObject object = new JSONObject(plist);
            String cmds = object.optString("cmds");
            String rcmds = object.optString("rcmds", "[]");
            rcmdsInfoPlist = new JSONArray(rcmds);
            isCommented(rcmdsInfoPlist);// 如果有批注的表情 就不让交作业
            JSONArray cmdsList = new JSONArray(cmds);
            for (int i = 0; i < cmdsList.length(); i++) {
                JSONArray cmd = new JSONArray(cmdsList.get(i).toString());
                if ((Integer) cmd.get(1) == PIC_TYPE) {
                    cmdPic.put(cmd);

                    pidList.add((Integer) cmd.get(2));

                    JSONArray temp = new JSONArray(cmd.get(4).toString());
                    imagePathName.add(temp.get(0).toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The try is inside the loop, so a malformed entry is skipped and the scan goes on. optInt
     * yields 0 when element 1 is missing or not numeric. This method only ever sets bitStatus to 1
     * and never clears it.
     */
    public void isCommented(JSONArray rcmds) {
        for (int i = 0; i < rcmds.length(); i++) {
            try {
                JSONArray cmds = new JSONArray(rcmds.get(i).toString());
                int cmd = cmds.optInt(1);
                if (cmd == 205 || cmd == 302 || cmd == 201) {// 如果有画笔
                    // 笔芯
                    // 箭头
                    // 图片
                    bitStatus = 1;// 不能交作业
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 2、创建多页画板并把对应的图片放上省
    public void initData() {

        // Decodes each page image from plistPath/rcmds/<name> and uses it as the background of a
        // new DrawingView2. dealWidthRation records the page's sizes as a side effect. Every page
        // view itself fills its parent; imageLayer carries the real size, which starts as page 1's
        // size because currentPage is 1 here. setX moves imageLayer to 100 pixels from its
        // parent's left edge.
        for (int i = 0; i < imagePathName.size(); i++) {
            String bmpPath = plistPath + "/rcmds/" + imagePathName.get(i);
            DrawingView2 drawView2 = new DrawingView2(StudentHomeworkActivity.this);
            imagePathList.add(bmpPath);
            Bitmap bitmap = BitmapFactory.decodeFile(bmpPath);

            drawView2.setLayoutParams(dealWidthRation(bitmap));
            drawView2.setBackground1(bitmap);
            drawViewList.add(drawView2);
        }

        // 自适应大小
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getCurrentWidth(), getCurrentHeight());
        imageLayer.setLayoutParams(params);

        imageLayer.setX(100);

        pageSize = drawViewList.size();
        initPageSize();
    }

    /**
     * The available area is the display width minus 30dp and the display height minus 170dp. The
     * stored sizes fit the page to the available width in both orientations: oHeight = bitH *
     * availW / bitW, and rHeight = bitW * availW / bitH. For example, with availW 1000 a 2000x1000
     * image gives 1000x500 upright and 1000x2000 turned. The returned params are MATCH_PARENT, so
     * only the RotateWH entry affects sizing.
     */
    public LinearLayout.LayoutParams dealWidthRation(Bitmap bitmap) {
        Display display = getWindowManager().getDefaultDisplay();
        int bitW = bitmap.getWidth();
        int bitH = bitmap.getHeight();
        float oWidth = display.getWidth() - CmdsUtils.dip2px(this, 30);
        float oHeight = display.getHeight() - CmdsUtils.dip2px(this, 170);
        RotateWH wh;
        if (bitW / bitH >= oWidth / oHeight) {
            wh = new RotateWH((int) oWidth, (int) (bitH * oWidth / bitW), (int) oWidth, (int) (bitW * oWidth / bitH));
        } else {
            wh = new RotateWH((int) oWidth, (int) (bitH * oWidth / bitW), (int) oWidth, (int) (bitW * oWidth / bitH));
        }
        layoutParamList.add(wh);
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }


    /**
     * A rotation that is a multiple of 180 uses the upright sizes, and any other rotation uses the
     * turned ones. For example, 270 % 180 = 90, so a page at 270 degrees reports rWidth and
     * rHeight. getCurrentWidth and getCurrentHeight apply the same split.
     */
    public int[] getCurrentWH() {
        // 获取当前角度下的宽高
        float angle = drawViewList.get(currentPage - 1).getRotatex();// 返回的是旋转角度
        RotateWH wh = layoutParamList.get(currentPage - 1);
        if (angle % 180 == 0) {
            return new int[]{wh.oWidth, wh.oHeight};
        } else {
            return new int[]{wh.rWidth, wh.rHeight};
        }

    }

    public int getCurrentWidth() {
        float angle = drawViewList.get(currentPage - 1).getRotatex();// 返回的是旋转角度
        RotateWH wh = layoutParamList.get(currentPage - 1);
        if (angle % 180 == 0) {
            return wh.oWidth;
        } else {
            return wh.rWidth;
        }
    }

    public int getCurrentHeight() {
        // 获取当前角度下的高
        float angle = drawViewList.get(currentPage - 1).getRotatex();// 返回的是旋转角度
        RotateWH wh = layoutParamList.get(currentPage - 1);
        if (angle % 180 == 0) {
            return wh.oHeight;
        } else {
            return wh.rHeight;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Binds the toolbar, page arrows, submit button and layers, and routes all their clicks to
     * onClick. Zoom is limited to the range 1x to 3x.
     */
    public void initView() {
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout_icon);
        ImageView close_icon = (ImageView) findViewById(R.id.close_page);

        rl_undo = (RelativeLayout) findViewById(R.id.undo_layout);
        rl_rotate = (RelativeLayout) findViewById(R.id.rotate_layout);
        rl_paint = (RelativeLayout) findViewById(R.id.paint_layout);
        rl_text = (RelativeLayout) findViewById(R.id.text_layout);
        rl_eraser = (RelativeLayout) findViewById(R.id.eraser_layout);
        rl_undo.setOnClickListener(this);
        rl_rotate.setOnClickListener(this);
        rl_paint.setOnClickListener(this);
        rl_text.setOnClickListener(this);
        rl_eraser.setOnClickListener(this);

        image_undo = (ImageView) findViewById(R.id.image_undo);
        image_rotate = (ImageView) findViewById(R.id.image_rotate);
        image_paint = (ImageView) findViewById(R.id.image_paint);
        image_text = (ImageView) findViewById(R.id.image_text);
        image_eraser = (ImageView) findViewById(R.id.image_eraser);

        view_paint = findViewById(R.id.paint_color);
        view_text = findViewById(R.id.text_color);
        paint_layout = (PaintColorSizeLayout) findViewById(R.id.set_paint_layout);
        paint_layout.setmActivity(this);
        text_layout = (TextColorSizeLayout) findViewById(R.id.set_text_layout);
        text_layout.setmActivity(this);
        eraser_layout = (EraserSizeLayout_Student) findViewById(R.id.layout_eraserSize);
        eraser_layout.setmActivity1(this);

        prePage = (ImageView) findViewById(R.id.pre_page);
        nextPage = (ImageView) findViewById(R.id.next_page);
        homeworkDone = (TextView) findViewById(R.id.send_homework);
        imageLayer = (ImageLayer2) findViewById(R.id.image_layer);
        textbox_parent = (RelativeLayout) findViewById(R.id.textbox_parent);

        zoomDrawLayout = (ZoomLayout) findViewById(R.id.zoom_draw_layout);
        zoomDrawLayout.setMinZoom(1.0f,0);
        zoomDrawLayout.setMaxZoom(3.0f,0);

        homeworkDone.setOnClickListener(this);
        prePage.setOnClickListener(this);
        nextPage.setOnClickListener(this);
        close_icon.setOnClickListener(this);

        // Reads "isShowZyTip", which defaults to true, and stores false. From the first opening
        // onward the flag stays false.
        if(appLike.getShared().getBoolean("isShowZyTip",true)){
            appLike.getShared().edit().putBoolean("isShowZyTip",false).apply();
        }
    }

    public float getZoom(){
        return zoomDrawLayout.getZoom();
    }

    /**
     * Needs at least one page. setChecked ignores its argument and acts on currentFunction, which
     * starts at 3, so page 1 becomes drawable and imageLayer does not take touches. The pen icon
     * is set again afterwards because setChecked clears every tool icon.
     */
    public void initCanvas() {
        imageLayer.addView(drawViewList.get(0));
        // 左右边距
        widthOffset = CmdsUtils.dip2px(StudentHomeworkActivity.this, 12);
        heightOffset = CmdsUtils.dip2px(StudentHomeworkActivity.this, 30);

        signLayoutHeight = CmdsUtils.dip2px(StudentHomeworkActivity.this, 50);
        signLayoutWidth = CmdsUtils.dip2px(StudentHomeworkActivity.this, 25);
        setChecked(R.id.paint_bt);
        image_paint.setImageResource(R.drawable.paint_icon_selected);
    }

    /**
     * The screen starts on page 1, so the previous arrow is hidden; the next arrow is hidden too
     * when there is only one page. Page 1 is recorded through setChangePic here because toNextPage
     * records only the pages it moves to.
     */
    public void initPageSize() {
        prePage.setVisibility(View.INVISIBLE);
        if (pageSize == 1) {
            nextPage.setVisibility(View.INVISIBLE);
        }

        setChangePic(pidList.get(0));

    }

    /**
     * Copies each cmdPic entry whose element 2 equals pId and sets element 1 of the copy to 207.
     * The copy is added to changePic only when pId is not yet in changePidId. toPrePage does not
     * call this, since pages move by one from page 1, so every earlier page was already recorded
     * on the way forward.
     */
    public void setChangePic(int pId) {
        for (int i = 0; i < cmdPic.length(); i++) {
            try {
                JSONArray json = new JSONArray(cmdPic.get(i).toString());
                if (json.optInt(2) == pId) {
                    json.put(1, 207);
                    if (!changePidId.contains(pId)) {
                        changePidId.add(pId);
                        changePic.put(json);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Every action first hides the settings panels it does not own. Tapping a tool that is
        // already active toggles that tool's settings panel instead of switching tools.
        // currentFunction must be assigned before setChecked runs, because setChecked reads the
        // field and not its argument.
        switch (v.getId()) {
            case R.id.close_page:
                showDialog();
                break;
            case R.id.undo_layout:// 撤销
                setPaintLayoutGone();
                setTextLayoutGone();
                setEraserLayoutGone();
                // Undo affects only the page that is currently shown.
                drawViewList.get(currentPage - 1).undo(); // 撤销
                break;
            case R.id.rotate_layout:

                setPaintLayoutGone();
                setTextLayoutGone();
                setEraserLayoutGone();
                checkRotate(); // 选中旋转
                break;
            case R.id.paint_layout:
                setTextLayoutGone();
                setEraserLayoutGone();
                image_paint.setImageResource(R.drawable.paint_icon_selected);
                if (currentFunction != 3) {
                    currentFunction = 3;
                    checkPaint(); // 设置画笔图标

                    // The static mode on DrawingView2 applies to every page: 1 for the pen here
                    // and 2 for the eraser below. The text tool leaves the mode as it is and
                    // instead hands touches to imageLayer through setChecked.
                    setMode(1);

                } else {
                    if (paint_layout.getVisibility() != View.VISIBLE) {
                        paint_layout.setVisibility(View.VISIBLE);
                    } else {
                        paint_layout.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.text_layout:
                setPaintLayoutGone();
                setEraserLayoutGone();
                image_text.setImageResource(R.drawable.text_icon_selected);
                if (currentFunction != 4) {
                    currentFunction = 4;
                    setChecked(4);
                    image_text.setImageResource(R.drawable.text_icon_selected);
                    imageLayer.setActivity(this);
                } else {
                    if (text_layout.getVisibility() != View.VISIBLE) {
                        text_layout.setVisibility(View.VISIBLE);
                    } else {
                        text_layout.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.eraser_layout:
                setPaintLayoutGone();
                setTextLayoutGone();
                if (currentFunction != 5) {
                    currentFunction = 5;
                    setChecked(5);
                    image_eraser.setImageResource(R.drawable.eraser_selected);

                    setMode(2);
                } else {
                    if (eraser_layout.getVisibility() != View.VISIBLE) {
                        eraser_layout.setVisibility(View.VISIBLE);
                    } else {
                        eraser_layout.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.pre_page:
                setTextLayoutGone();
                setPaintLayoutGone();
                setEraserLayoutGone();
                toPrePage();
                break;
            case R.id.next_page:
                setTextLayoutGone();
                setPaintLayoutGone();
                setEraserLayoutGone();
                toNextPage();
                break;
            case R.id.send_homework:
                saveViewAsImage();
                break;
            default:
                break;
        }
    }

    /**
     * On confirmation it broadcasts "close_check_homework" and calls initPaint before finishing.
     * The paint fields are static on DrawingView2, so without that call the chosen pen settings
     * would carry over to the next screen that uses it. Cancel only closes the dialog.
     */
    public void showDialog() {
        ExitOperationDialog.OnClickListener listener = new ExitOperationDialog.OnClickListener() {

            @Override
            public void onOk(ExitOperationDialog dialog) {
                sendBroadcast(new Intent("close_check_homework"));
                dialog.dismiss();
                initPaint();
                finish();
            }

            @Override
            public void onCancel(ExitOperationDialog dialog) {
                dialog.dismiss();

            }
        };


        ExitOperationDialog exitOperationDialog = new ExitOperationDialog(this, R.string.confirm_to_out, R.string.ok, R.string.cancel);
        exitOperationDialog.setOnClickListener(listener);
        exitOperationDialog.show();
    }

    /**
     * Back uses the same confirmation as the close icon.
     */
    @Override
    public void onBackPressed() {
        showDialog();
    }

    /**
     * Only reachable while the next arrow is visible, that is while currentPage < pageSize. The
     * steps are: reset zoom, record the page's picture, size imageLayer for the new page's
     * rotation, swap in its view, refresh the arrows, and rebuild textbox_parent from map. The
     * undo icon then shows whether this page already has paths.
     */
    public void toNextPage() {
        zoomDrawLayout.zoomTo(1.0f, false);

        currentPage++;
        setChangePic(pidList.get(currentPage - 1));
        setLayoutParams();

        setUnTouchAble();
        changeNextPreImage();
        // Removing the views does not lose the previous page's text boxes, because they stay in
        // map.
        textbox_parent.removeAllViews();
        List<MyText> list = map.get(currentPage);
        if (list != null && list.size() > 0) {
            for (int i = 0, len = list.size(); i < len; i++) {
                textbox_parent.addView(list.get(i));
            }
        }
        setLayoutParams2();
        if (drawViewList.get(currentPage - 1).drawPathList.size() > 0) {
            image_undo.setImageResource(R.drawable.undo_bg_green);
        } else {
            image_undo.setImageResource(R.drawable.undo_bg2);
        }
    }

    /**
     * Mirrors toNextPage for currentPage > 1, which the hidden previous arrow on page 1
     * guarantees. It does not call setChangePic.
     */
    public void toPrePage() {
        zoomDrawLayout.zoomTo(1.0f, false);

        currentPage--;
        setLayoutParams();
        setUnTouchAble();
        changeNextPreImage();

        textbox_parent.removeAllViews();
        List<MyText> list = map.get(currentPage);
        if (list != null && list.size() > 0) {
            for (int i = 0, len = list.size(); i < len; i++) {
                textbox_parent.addView(list.get(i));
            }
        }
        setLayoutParams2();
        if (drawViewList.get(currentPage - 1).drawPathList.size() > 0) {
            image_undo.setImageResource(R.drawable.undo_bg_green);
        } else {
            image_undo.setImageResource(R.drawable.undo_bg2);
        }
    }

    /**
     * currentPage == 1 is tested first. For example, with pageSize 3, page 1 shows only next, page
     * 3 shows only previous and page 2 shows both.
     */
    public void changeNextPreImage() {
        if (currentPage == 1) {
            prePage.setVisibility(View.INVISIBLE);
            nextPage.setVisibility(View.VISIBLE);
        } else if (currentPage == pageSize) {
            prePage.setVisibility(View.VISIBLE);
            nextPage.setVisibility(View.INVISIBLE);
        } else {
            prePage.setVisibility(View.VISIBLE);
            nextPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes the existing params object in place and then asks for a new layout, so imageLayer
     * must already have params, which initData gives it.
     */
    public void setLayoutParams() {
        android.view.ViewGroup.LayoutParams params = imageLayer.getLayoutParams();
        params.width = getCurrentWidth();
        params.height = getCurrentHeight();
        imageLayer.requestLayout();
    }

    /**
     * Gives textbox_parent the same size as imageLayer so that the text boxes line up with the
     * current page and its rotation.
     */
    public void setLayoutParams2() {
        android.view.ViewGroup.LayoutParams params2 = textbox_parent.getLayoutParams();
        params2.width = getCurrentWidth();
        params2.height = getCurrentHeight();
        textbox_parent.requestLayout();
    }

    /**
     * Only the current page's view stays inside imageLayer. Touch is switched off first and then
     * restored by setChecked when the text tool is active. setChecked also enables drawing on the
     * newly shown view, since each DrawingView2 has its own flag, and it clears the icons, so the
     * active tool's icon is set again.
     */
    public void setUnTouchAble() {
        imageLayer.removeAllViews();
        imageLayer.addView(drawViewList.get(currentPage - 1));
        imageLayer.setCanTouch(false);
        setChecked(3);

        // 当前功能标签重置
        switch (currentFunction) {
            case 3:
                image_paint.setImageResource(R.drawable.paint_icon_selected);
                break;
            case 4:
                image_text.setImageResource(R.drawable.text_icon_selected);
                break;
            case 5:
                image_eraser.setImageResource(R.drawable.eraser_selected);
                break;
        }

    }

    /**
     * setChecked ignores R.id.paint_bt and acts on currentFunction, which the paint click sets to
     * 3 beforehand.
     */
    public void checkPaint() { // 设置画笔
        setChecked(R.id.paint_bt);

        image_paint.setImageResource(R.drawable.paint_icon_selected);
    }

    /**
     * Adds 270 and wraps at 360, so repeated taps cycle the page through 0, 270, 180, 90 and back
     * to 0. Both layers are then resized, because every odd step switches between the upright and
     * turned sizes.
     */
    public void checkRotate() {
        float angle = drawViewList.get(currentPage - 1).getRotatex();
        angle += 270;
        angle = angle % 360;

        drawViewList.get(currentPage - 1).rotatex(angle);
        setLayoutParams();
        drawViewList.get(currentPage - 1).invalidate();
        setLayoutParams2();
    }

    /**
     * Returns the zoom layout's getRealZoom value, whereas getZoom returns getZoom; the two are
     * separate calls on ZoomLayout.
     */
    public float getRatio() {
        return zoomDrawLayout.getRealZoom();
    }

    /**
     * The argument is unused. In text mode (4) imageLayer takes touches and the page view cannot
     * be drawn on. In pen mode (3) and eraser mode (5) the page view can be drawn on and
     * imageLayer cannot be touched. Only the current page's view is changed.
     */
    public void setChecked(int function) {

        unCheckAll();
        if (currentFunction == 4) {
            imageLayer.setCanTouch(true);
        } else {
            imageLayer.setCanTouch(false);
        }

        switch (currentFunction) {
            case 3:
            case 5:
                drawViewList.get(currentPage - 1).setPaintAble(true);
                break;
            default:
                drawViewList.get(currentPage - 1).setPaintAble(false);
                break;
        }
    }

    /**
     * Puts the rotate, pen, text and eraser icons back to their unselected images; callers set the
     * active icon again afterwards.
     */
    private void unCheckAll() {
        image_rotate.setImageResource(R.drawable.rotate_bg2);

        image_paint.setImageResource(R.drawable.paint_icon_default);
        image_text.setImageResource(R.drawable.text_icon_default);
        image_eraser.setImageResource(R.drawable.eraser_default);
    }

    /**
     * Deletes only the direct entries of a directory and keeps the directory itself. A
     * subdirectory that still holds files stays, because File.delete fails on a non-empty
     * directory, and a plain file passed in is not touched.
     */
    private void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * The buffer is sized to the file length and filled by a single read, then decoded as UTF-8. A
     * missing file has length 0, so the open fails, the error is logged, and an empty string is
     * returned.
     */
    public String readInfoPlist(String file) {
        File f = new File(file);
        byte[] buffer = new byte[Long.valueOf(f.length()).intValue()];
        try {
            FileInputStream fis = new FileInputStream(f);
            fis.read(buffer);
            fis.close();
        } catch (FileNotFoundException e) {
            Log.d("zh", "read_error_" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            return new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Passes both paths straight to ZIP.ZipFolder. Any exception is printed and not rethrown, so
     * the caller gets no sign of failure.
     */
    public void zipFile(String path1, String path2) { // 压缩

        try {
            ZIP.ZipFolder(path1, path2);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void parseZyUpime(String s) {

    }

    /**
     * Balances the registerReceiver call made in initBroadCast.
     */
    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Holds a page's display size when upright (0 or 180 degrees, the o fields) and when turned
     * (90 or 270 degrees, the r fields). dealWidthRation computes it once per page.
     */
    class RotateWH {
        int oWidth;
        int oHeight;
        int rWidth;
        int rHeight;

        public RotateWH(int oWidth, int oHeight, int rWidth, int rHeight) {
            super();
            this.oWidth = oWidth;
            this.oHeight = oHeight;
            this.rWidth = rWidth;
            this.rHeight = rHeight;
        }
    }

    /**
     * Static, so it changes the mode of every DrawingView2 at once, not just the current page's.
     */
    private void setMode(int mode) {
        DrawingView2.mMode = mode;
    }


    /**
     * Sets the shared static pen colour and shows it on the swatch.
     */
    public void setPaintColor(int color) {
        DrawingView2.mPaint.setColor(color);// 设置颜色
        view_paint.setBackgroundColor(color);// 显示当前颜色
    }

    public void setPaintWidth(int lineWidth) {
        DrawingView2.mPaint.setStrokeWidth(lineWidth);// 设置线宽
    }

    public void setEraserSize(int eraserSize) {
        DrawingView2.mEraserPaint.setStrokeWidth(eraserSize);// 设置橡皮尺寸
    }


    public void setEraserLayoutGone() {
        if (eraser_layout != null && eraser_layout.getVisibility() == View.VISIBLE) {
            eraser_layout.setVisibility(View.GONE);
        }
    }


    /**
     * Restores the static defaults: a near-black pen of width 2, an eraser of width 25 and mode 1.
     * It also puts the swatch back to the default colour.
     */
    public void initPaint() {
        DrawingView2.mPaint.setColor(Color.rgb(30, 31, 34));// 设置颜色
        view_paint.setBackgroundColor(Color.rgb(30, 31, 34));// 显示当前颜色
        DrawingView2.mPaint.setStrokeWidth(2);// 设置线宽
        DrawingView2.mEraserPaint.setStrokeWidth(25);// 设置橡皮尺寸
        DrawingView2.mMode = 1;// 设置模式
    }


    //保存图片
    private void saveViewAsImage() {
        // The first pass draws each page view over its own image file. A view whose width is still
        // 0 is skipped and its file is left as it was. The second pass lays each page's text boxes
        // over the image just saved. An exception anywhere is logged and leaves the screen open,
        // because finish is never reached.
        try {
            for (int i = 0; i < drawViewList.size(); i++) {
                String bmpPath = imagePathList.get(i);
                if (drawViewList.get(i).getWidth() > 0) {//如果有大小 图片就保存
                    ImageUtil.getInsatnce().viewSaveToImage(drawViewList.get(i), bmpPath);

                }
            }
            Set<Integer> keySets = map.keySet();

            if (keySets.size() != 0) {
                for (int key : keySets) {
                    List<MyText> list = map.get(key);
                    if (list != null && list.size() != 0) {
                        // textbox_parent is cleared and refilled for each page so that the
                        // rendered bitmap holds only that page's boxes.
                        textbox_parent.removeAllViews();
                        for (int j = 0, len = list.size(); j < len; j++) {
                            textbox_parent.addView(list.get(j));
                        }
                        Bitmap bitmap = ImageUtil.getInsatnce().loadBitmapFromView2(textbox_parent);
                        // map keys are 1-based page numbers, so key - 1 selects the matching image
                        // path. The file read here already contains the drawing from the first
                        // pass.
                        String bmpPath2 = imagePathList.get(key - 1);
                        Bitmap bitmap2 = BitmapFactory.decodeFile(bmpPath2);
                        Bitmap bitmap3 = ImageUtil.getInsatnce().toConformBitmap(bitmap2, bitmap);
                        ImageUtil.getInsatnce().viewSaveToImage2(bitmap3, bmpPath2);
                    }
                }
            }
            // Reset before finishing because the paint settings are static and would otherwise
            // carry over.
            initPaint();
            finish();
        } catch (Exception e) {
            Log.e("出错", e.toString());
        }
    }


    /**
     * Creates a text box with a random id, the current colour and size from text_layout when that
     * panel exists, the current page's picture id and the given position. The box is added to the
     * visible layer and to map under currentPage, so page changes and saving can find it again.
     */
    public void addText(int x, int y) {
        String myId = CmdsUtils.getRandomId();
        MyText text = new MyText(this, MyText.TextType.TEXT);
        if (text_layout != null) {
            text.setTextColor(text_layout.getText_color());
            text.setTextSize(text_layout.getText_size());
        }
        text.setClickable(true);
        text.setMyId(myId);
        text.setPid(pidList.get(currentPage - 1));
        text.setxPosition(x);
        text.setyPosition(y);

        textbox_parent.setVisibility(View.VISIBLE);
        textbox_parent.addView(text);
        if (!map.containsKey(currentPage)) {
            List<MyText> list = new ArrayList<MyText>();
            map.put(currentPage, list);
        }
        map.get(currentPage).add(text);
    }

    /**
     * Only recolours the text swatch; text boxes that already exist keep their colour.
     */
    public void setTextColor(int color) {
        if (view_text != null) {
            view_text.setBackgroundColor(color);
        }
    }

    /**
     * Grey undo icon; setUndo2 sets the green one. Page changes choose between the same two images
     * depending on whether the page has drawn paths.
     */
    public void setUndo1() {
        image_undo.setImageResource(R.drawable.undo_bg2);
    }

    public void setUndo2() {
        image_undo.setImageResource(R.drawable.undo_bg_green);
    }

    /**
     * Hides the panel only if it exists and is visible; this method and setPaintLayoutGone follow
     * the same pattern as setEraserLayoutGone.
     */
    public void setTextLayoutGone() {
        if (text_layout != null && text_layout.getVisibility() == View.VISIBLE) {
            text_layout.setVisibility(View.GONE);
        }
    }

    public void setPaintLayoutGone() {
        if (paint_layout != null && paint_layout.getVisibility() == View.VISIBLE) {
            paint_layout.setVisibility(View.GONE);
        }
    }
}
