package com.briretix.student.lib.activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.adapter.CheckWorkAdapter;
import com.briretix.student.lib.util.CmdsUtils;
import com.briretix.student.lib.util.SpUtils;
import com.briretix.student.lib.view.DrawingView;
import com.briretix.student.lib.view.EraserSizeLayout;
import com.briretix.student.lib.view.ImageLayer;
import com.briretix.student.lib.view.NavigButton;
import com.briretix.student.lib.view.PaintColorSizeLayout_Teacher;
import com.briretix.student.lib.view.TextColorSizeLayoutTeacher;
import com.briretix.student.lib.view.ZoomLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckHomeWorkActivity extends BaseActivity implements View.OnClickListener {

    class RotateWH {
        int oWidth, oHeight, rWidth, rHeight;

        public RotateWH(int oW, int oH, int rW, int rH) {
            oWidth = oW;
            oHeight = oH;
            rWidth = rW;
            rHeight = rH;
        }
    }


    public ImageLayer imageLayer;
    int widthOffset, heightOffset;
    public EraserSizeLayout eraserSizeLayout;
    public PaintColorSizeLayout_Teacher paint_layout;
    private TextColorSizeLayoutTeacher text_layout;
    public int signLayoutHeight, signLayoutWidth;

    private Button btn_jump, btn_commit;
    NavigButton rightSignIcon, errorSignIcon, eraserIcon, textIcon, paintIcon;
    public NavigButton rightSignBg, errorSignBg, paintBg;
    private NavigButton eraserBg, textBg;
    RelativeLayout bottomLayout;
    ImageView undoBg, prePage, nextPage;
    private ImageView imageNotRevison;
    private RelativeLayout rlNoRevise;
    TextView sendHomeWork;
    public TextView ai_pigai;
    ImageView image_ai;
    private RelativeLayout rl_aiScan;
    private ImageView undo_bt_icon;
    public ZoomLayout zoomDrawLayout;
    public ArrayList<DrawingView> drawViewList = new ArrayList<>();
    public ArrayList<Integer> pidList = new ArrayList<>();
    ArrayList<String> imagePathName = new ArrayList<>();
    ArrayList<RotateWH> layoutParamList = new ArrayList<>();
    ArrayList<Boolean> isAddSign = new ArrayList<>();
    ArrayList<String> imagePathList = new ArrayList<>();
    String plistPath;
    TextView errorCountText, accuracyText;
    RelativeLayout rl_evaluate;
    RelativeLayout rlGuide;
    LinearLayout llGuide;
    RelativeLayout tipKnow;
    private ImageView image_showdetail;
    private ImageView image_quote;
    NavigButton moreBg, moreBgIcon;
    private NavigButton tagIcon;
    PopupWindow pMore;
    int down_x, down_y, up_x, up_y;
    private boolean isFirst;
    int pageSize;
    private ImageView image_hard, image_best, image_pass, image_good, image_better, image_not_scoring;
    private EditText et_score, et_saySomething;
    private RelativeLayout rl_close;
    CheckWorkAdapter mCheckWorkAdapter;
    private RecyclerView scrollView_contain;
    private RelativeLayout rl_layoutAnswer, rl_answerContainer;   //已纠正的回答按钮
    private TextView tvAddToWrong;//添加到错题集
    private RelativeLayout textbox_parent;

    public Map<Integer, Integer> eachAudioMap = new HashMap<>();
    public Map<Integer, Integer> eachVideoMap = new HashMap<>();
    private NavigButton micBt;
    private NavigButton tagBt;
    private NavigButton rotate_bt;
    private RelativeLayout view_hide;
    View view, view_paint, view_text;
    public MediaPlayer mediaPlayer;
    String currentplayingName = "";
    private NavigButton mic_icon;

    public int currentPage = 1;
    private boolean enableRevise = false; //是否开启批改纠正功能
    public boolean revisionLabel = false; //是否有新的批改纠正内容
    private boolean supportVideo = AppLike.getAppLike().getEnableZyVideo();

    private List<Integer> list_width = new ArrayList<>();
    private List<Integer> list_height = new ArrayList<>();

    public void initData() {
        int size = imagePathName.size();
        if (size < 2) {
            scrollView_contain.setVisibility(View.GONE);
        }
        SpUtils.saveIntValue("current_select_tag_index", 0);
        for (int i = 0; i < size; i++) {
            String pagePath = plistPath + "/rcmds/" + imagePathName.get(i);
            DrawingView newDrawView = new DrawingView(CheckHomeWorkActivity.this);
            imagePathList.add(pagePath);

            Bitmap bitmap = BitmapFactory.decodeFile(pagePath);
            list_width.add(bitmap.getWidth());
            list_height.add(bitmap.getHeight());

            LinearLayout.LayoutParams layoutParams = dealWidthRation(bitmap);
            newDrawView.setLayoutParams(layoutParams);
            newDrawView.setImagePath(pagePath);
            drawViewList.add(newDrawView);
            isAddSign.add(false);
        }

        if (appLike.isPad() && imagePathList.size() > 1) {
            mCheckWorkAdapter.setData(imagePathList);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getCurrentWidth(),
                getCurrentHeight());
        imageLayer.setLayoutParams(params);
        imageLayer.setX(100);
        pageSize = drawViewList.size();
        initPageSize();
    }

    public LinearLayout.LayoutParams dealWidthRation(Bitmap bitmap) {
        Display display = getWindowManager().getDefaultDisplay();
        int oriWidth = bitmap.getWidth();
        int oriHeight = bitmap.getHeight();
        int paddingWidth = CmdsUtils.dip2px(this, 30f);
        int paddingHeight = CmdsUtils.dip2px(this, 170f);
        float layoutParamWidth =
                (display.getWidth() - paddingWidth);
        float layoutParamHeight = (display.getHeight() - paddingHeight);

        //原始图片比例
        if (oriWidth / oriHeight >= layoutParamWidth / layoutParamHeight) {
            //oriWidth:oriHeight=layoutParamWidth:newHeight
            int newHeight = (int) (oriHeight * layoutParamWidth / oriWidth);
            int rWidth = (int) (layoutParamWidth);
            int rHeight = (int) (oriWidth * layoutParamWidth / oriHeight);
            layoutParamList.add(new RotateWH((int) layoutParamWidth, newHeight, rWidth, rHeight));
        } else {
            int newHeight = (int) (oriHeight * layoutParamWidth / oriWidth);
            int rWidth = (int) (layoutParamWidth);
            int rHeight = (int) (oriWidth * layoutParamWidth / oriHeight);
            layoutParamList.add(new RotateWH((int) layoutParamWidth, newHeight, rWidth, rHeight));
        }

        LinearLayout.LayoutParams linearLayout2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return linearLayout2;
    }

    private void initAudioVideoMap() {
        int defaultAudioId = 0;
        int defaultVideoId = 0;
        for (int i = 0; i < drawViewList.size(); i++) {
            eachAudioMap.put(i, defaultAudioId);
            eachVideoMap.put(i, defaultVideoId);
        }
    }

    public int[] getCurrentWH() {
        float rotateDegree = drawViewList.get(currentPage - 1).getRotatex();
        RotateWH rotateWH = layoutParamList.get(currentPage - 1);
        if (rotateDegree % 180 == 0) {
            return new int[]{rotateWH.oWidth, rotateWH.oHeight};
        } else {
            return new int[]{rotateWH.rWidth, rotateWH.rHeight};
        }
    }


    public int getCurrentWidth() {
        float rotateDegree = getRotate();
        RotateWH rotateWH = layoutParamList.get(currentPage - 1);
        if (rotateDegree % 180 == 0) {
            return rotateWH.oWidth;
        } else {
            return rotateWH.rWidth;
        }
    }

    public int getRotate() {
        float rotateDegree = 0;
        if (drawViewList.size() > currentPage - 1) {
            rotateDegree = drawViewList.get(currentPage - 1).getRotatex();
        }
        return (int) rotateDegree;
    }

    public int getCurrentHeight() {
        float rotateDegree = getRotate();
        RotateWH rotateWH = layoutParamList.get(currentPage - 1);
        if (rotateDegree % 180 == 0) {
            return rotateWH.oHeight;
        } else {
            return rotateWH.rHeight;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        stopPlayingAudio();
    }


    public void stopPlayingAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            stopAllAudio();
        }
        currentplayingName = "";

    }

    public void initView() {
        tvAddToWrong = (TextView) findViewById(R.id.tvAdd);
        tvAddToWrong.setOnClickListener(this);
        rl_layoutAnswer = (RelativeLayout) findViewById(R.id.rl_layout_answer);
        image_showdetail = (ImageView) findViewById(R.id.image_showdetail);
        image_showdetail.setOnClickListener(this);
        view_hide = (RelativeLayout) findViewById(R.id.view_hide);
        view_hide.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        down_x = (int) motionEvent.getX();
                        down_y = (int) motionEvent.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        up_x = (int) motionEvent.getX();
                        up_y = (int) motionEvent.getY();
                        //如果向下滑动大于30的距离或者没有滑动踢出弹出框
                        if ((up_y - down_y >= 30) || ((Math.abs(up_y - down_y) <= 3) && (Math.abs(up_x - down_x) <= 3))) {
                            rl_layoutAnswer.setVisibility(View.GONE);
                            hideTopic();
                        }
                        break;
                }
                return false;
            }
        });
        view_hide.setOnClickListener(this);
        rl_answerContainer = (RelativeLayout) findViewById(R.id.rl_answerContainer);
        tagBt = (NavigButton) findViewById(R.id.tag);
        tagIcon = (NavigButton) findViewById(R.id.tag_icon);
        rotate_bt = (NavigButton) findViewById(R.id.rotate_bt);
        rotate_bt.setOnClickListener(this);
        image_quote = (ImageView) findViewById(R.id.image_quote);
        image_quote.setOnClickListener(this);

        scrollView_contain = (RecyclerView) findViewById(R.id.scroll_view);

        eraserSizeLayout = (EraserSizeLayout) findViewById(R.id.layout_eraserSize);
        eraserSizeLayout.setmActivity(this);
        textbox_parent = (RelativeLayout) findViewById(R.id.textbox_parent);
        paint_layout = (PaintColorSizeLayout_Teacher) findViewById(R.id.teacher_paint_layout);
        text_layout = (TextColorSizeLayoutTeacher) findViewById(R.id.teacher_text_layout);
        paint_layout.setmActivity(this);
        text_layout.setmActivity(this);
        view_paint = findViewById(R.id.paint_color);
        view_text = findViewById(R.id.text_color);
        rl_evaluate = findViewById(R.id.layout_evaluate);
        rl_close = findViewById(R.id.rl_evaluate_close);
        image_hard = findViewById(R.id.image_hard);
        image_pass = findViewById(R.id.image_pass);
        image_good = findViewById(R.id.image_good);
        image_better = findViewById(R.id.image_better);
        image_best = findViewById(R.id.image_best);
        image_not_scoring = findViewById(R.id.image_circle);
        //批改纠正
        imageNotRevison = findViewById(R.id.imageRevision);
        rlNoRevise = findViewById(R.id.rlNoRevise);

        enableRevise = appLike.getEnableZuoyeRevise();

        rlNoRevise.setVisibility(enableRevise ? View.VISIBLE : View.GONE);
        imageNotRevison.setImageResource(revisionLabel ? R.drawable.ic_square_selected
                : R.drawable.ic_square_normal);

        et_score = findViewById(R.id.et_score);
        scoreState();   //分数提示
        et_score.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                int length = s.length();
                if (length == 2) {
                    if (s.startsWith("0")) {
                        et_score.setText("0");
                        et_score.setSelection(1);
                    }
                } else if (length == 4) {
                    String s2 = s.substring(0, 3);
                    et_score.setText(s2);
                    et_score.setSelection(3);
                }
            }
        });
        et_saySomething = findViewById(R.id.et_saySomething);
        et_saySomething.setHintTextColor(Color.rgb(3, 199, 119));
        btn_jump = findViewById(R.id.btn_jump);
        btn_commit = findViewById(R.id.btn_commit);
        rl_close.setOnClickListener(this);
        image_hard.setOnClickListener(this);
        image_pass.setOnClickListener(this);
        image_good.setOnClickListener(this);
        image_better.setOnClickListener(this);
        image_best.setOnClickListener(this);
        image_not_scoring.setOnClickListener(this);
        //已纠正
        imageNotRevison.setOnClickListener(this);

        btn_jump.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
        bottomLayout = findViewById(R.id.bottom_layout_icon);
        ImageView closePage = findViewById(R.id.close_page);
        undoBg = findViewById(R.id.undo_bt);
        paintBg = findViewById(R.id.paint_bt);
        eraserBg = findViewById(R.id.eraser_bt);
        textBg = findViewById(R.id.text_bt);
        textBg.setOnClickListener(this);
        eraserBg.setOnClickListener(this);
        //获取更多
        moreBg = findViewById(R.id.more_bt);
        moreBgIcon = findViewById(R.id.more_bt_icon);

        rightSignBg = findViewById(R.id.right_bt);
        errorSignBg = findViewById(R.id.error_bt);
        paintIcon = findViewById(R.id.paint_bt_icon);
        rightSignIcon = findViewById(R.id.right_bt_icon);
        errorSignIcon = findViewById(R.id.error_bt_icon);
        eraserIcon = findViewById(R.id.eraser_bt_icon);
        textIcon = findViewById(R.id.text_bt_icon);
        rlGuide = findViewById(R.id.rl_guide);
        llGuide = findViewById(R.id.ll_guide);
        rlGuide.setOnClickListener(this);
        tipKnow = findViewById(R.id.tip_know_rl);
        sendHomeWork = findViewById(R.id.send_homework);
        ai_pigai = findViewById(R.id.ai_pigai);
        image_ai = findViewById(R.id.image_ai);
        rl_aiScan = findViewById(R.id.rl_jianbianse);
        prePage = findViewById(R.id.pre_page);
        nextPage = findViewById(R.id.next_page);
        undo_bt_icon = findViewById(R.id.undo_bt_icon);
        imageLayer = findViewById(R.id.image_layer);
        errorCountText = findViewById(R.id.error_count);
        accuracyText = findViewById(R.id.accuracy_text);
        zoomDrawLayout = findViewById(R.id.zoom_draw_layout);
        if (appLike.isPad()) {
            zoomDrawLayout.setMinZoom((float) 0.3, 0);
        } else {
            zoomDrawLayout.setMinZoom((float) 1, 0);
        }
        zoomDrawLayout.setMaxZoom(3, 0);
        undoBg.setOnClickListener(this);
        paintBg.setOnClickListener(this);
        moreBg.setOnClickListener(this);
        errorSignBg.setOnClickListener(this);
        rightSignBg.setOnClickListener(this);
        sendHomeWork.setOnClickListener(this);
        ai_pigai.setOnClickListener(this);
        prePage.setOnClickListener(this);
        nextPage.setOnClickListener(this);
        closePage.setOnClickListener(this);
        tipKnow.setOnClickListener(this);
        boolean isShow = appLike.getShared().getBoolean("isShowZyTip", true);
        if (isShow) {
            appLike.getShared().edit().putBoolean("isShowZyTip", false).apply();
            rlGuide.setVisibility(View.VISIBLE);
            llGuide.setVisibility(View.VISIBLE);
        }

        pMore = new PopupWindow();
        View contentView = LinearLayout.inflate(this, R.layout.pop_zypigai_more, null);
        pMore.setContentView(contentView);
        pMore.setFocusable(true);
        pMore.setOutsideTouchable(true);
        pMore.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        pMore.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        pMore.setAnimationStyle(R.style.popwindow_zypigai_more_style);

        mic_icon = contentView.findViewById(R.id.pigai_mic_icon);
        micBt = contentView.findViewById(R.id.pigai_mic);

        if (!appLike.isPad()) {
            tagBt = contentView.findViewById(R.id.tag);
            tagIcon = contentView.findViewById(R.id.tag_icon);
        }
        contentView.findViewById(R.id.rotate_bt).setOnClickListener(this);
        contentView.findViewById(R.id.quote_bt).setOnClickListener(this);
        micBt.setOnClickListener(this);
        contentView.findViewById(R.id.luke_mic).setOnClickListener(this);
        if (!supportVideo) {
            //隐藏视频批注
            contentView.findViewById(R.id.video_layout).setVisibility(View.GONE);
        }
        contentView.findViewById(R.id.video_mic).setOnClickListener(this);
        contentView.findViewById(R.id.pigai_gaiz).setOnClickListener(this);

        if (appLike.isPad()) {
            tagBt.setOnClickListener(this);
        } else {
            contentView.findViewById(R.id.tag).setOnClickListener(this);
        }

        pMore.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                moreBgIcon.setChecked(false);
                moreBg.setChecked(false);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(CheckHomeWorkActivity.this, RecyclerView.VERTICAL, false);
        scrollView_contain.setLayoutManager(layoutManager);
        mCheckWorkAdapter = new CheckWorkAdapter(this);
        scrollView_contain.setAdapter(mCheckWorkAdapter);
    }

    public float getZoom() {
        return zoomDrawLayout.getZoom();
    }

    public void initCanvas() {
        imageLayer.addView(drawViewList.get(0));
        widthOffset = CmdsUtils.dip2px(this, 12);
        heightOffset = CmdsUtils.dip2px(this, 30);
        signLayoutHeight = CmdsUtils.dip2px(this, 50);
        signLayoutWidth = CmdsUtils.dip2px(this, 25);
        isFirst = true;
        initSign(pidList.get(0), true);
        isFirst = false;
        isAddSign.set(0, true);
        setChecked(R.id.paint_bt);
    }

}
