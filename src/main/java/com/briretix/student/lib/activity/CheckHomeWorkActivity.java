/*
 * Runs the screen where a teacher marks one homework. It reads the homework folder's info.plist
 * and shows each page image in a zoomable DrawingView. On top the teacher can add ticks, crosses,
 * grade seals, pen strokes, text boxes, tags, voice clips, videos and AI answer bubbles. New marks
 * become command arrays in the shared CmdsUtils singleton, while their views sit in per-page lists
 * and maps. Sending uploads any local videos one at a time through broadcast round trips, renders
 * the pages to images, rewrites info.plist, zips the folder and submits it. onCreate must run
 * initView before getIntentData, and initData before initCanvas, because each later step reads
 * views or page lists the earlier one fills.
 */
package com.briretix.student.lib.activity;

import android.content.BroadcastReceiver;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.czt.mp3recorder.MP3Recorder;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.adapter.CheckWorkAdapter;
import com.briretix.student.lib.record.RecordVideo;
import com.briretix.student.lib.record.VideoFile;
import com.briretix.student.lib.util.CmdsUtils;
import com.briretix.student.lib.util.CustomDialogUtil;
import com.briretix.student.lib.view.AnswerView;
import com.briretix.student.lib.view.AudioImageView;
import com.briretix.student.lib.view.DeleteView;
import com.briretix.student.lib.view.DragView;
import com.briretix.student.lib.view.DrawingView;
import com.briretix.student.lib.view.EraserSizeLayout;
import com.briretix.student.lib.view.HomeWorkPopWindow;
import com.briretix.student.lib.view.ImageLayer;
import com.briretix.student.lib.view.ImageViewSign;
import com.briretix.student.lib.view.LoadingDialog;
import com.briretix.student.lib.view.MyText;
import com.briretix.student.lib.view.NavigButton;
import com.briretix.student.lib.view.PaintColorSizeLayout_Teacher;
import com.briretix.student.lib.view.TextColorSizeLayoutTeacher;
import com.briretix.student.lib.view.UploadVideoDialog;
import com.briretix.student.lib.view.VideoImageView;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.student.lib.view.ZoomLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.briretix.student.lib.adapter.TagAdapter;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.AddTagReq;
import com.briretix.student.lib.api.request.BasicReq;
import com.briretix.student.lib.api.request.DeleteTagReq;
import com.briretix.student.lib.api.request.ZuoyeDetailReq;
import com.briretix.student.lib.api.request.ZyjOrgsettingReq;
import com.briretix.student.lib.api.response.AnnotationTagResp;
import com.briretix.student.lib.api.response.ErrorResp;
import com.briretix.student.lib.api.response.TagResp;
import com.briretix.student.lib.fragment.pad.SingleUrlGetter;
import com.briretix.student.lib.model.Ai_AnswerBean;
import com.briretix.student.lib.model.CommonFileEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ErrorCodeUtil;
import com.briretix.student.lib.util.FileUtil;
import com.briretix.student.lib.util.FontUtil;
import com.briretix.student.lib.util.ImageUtil;
import com.briretix.student.lib.util.NetworkUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.SpUtils;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.AutoDismissDialog;
import com.briretix.student.lib.view.ExitOperationDialog;
import com.briretix.student.lib.view.MyToast;
import com.briretix.student.lib.view.NetworkFailDialog;
import com.briretix.student.lib.view.ReasonDialog;
import com.briretix.student.lib.view.SendDialog;
import com.briretix.student.lib.view.SetTextDialog;
import com.briretix.student.lib.view.progressDialog;
import com.briretix.student.lib.view.tag.EasyPopup;
import com.briretix.util.Permission;
import com.briretix.util.ZIP;
import com.google.gson.Gson;
import com.soundcloud.android.crop.Crop;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so a single onClick switch serves every toolbar, popup and
 * evaluation button that initView registers with this as listener.
 */
public class CheckHomeWorkActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These four key names match the literal strings read in getCurrentMessage and written in
	 * writeCmds. Those methods use the literals rather than these constants, so renaming a key
	 * means changing both places.
	 */
	private static final String CURRENT_COMMMENT = "currentComment";
	private static final String CURRENT_SCORE = "currentScore";
	private static final String CURRENT_GRADE = "currentGrade";
	private static final String COMMENT_INFO = "commentInfo";
	/**
	 * Same text as the broadcast action the receiver handles for a file picked from the resource
	 * collection.
	 */
	public static final String CHECKED_COLLECTION = "checked_collection";
	Logger logger = Logger.getLogger(CheckHomeWorkActivity.class);
	/**
	 * 0 打钩，1打叉
	 */
	public static final int RIGHT_SIGN = 0;
	/**
	 * signType values 0 (tick) and 1 (cross) as used by addSign, addSignInit and setFileInfo;
	 * higher values up to 6 are grade seals.
	 */
	public static final int ERROR_SIGN = 1;
	public static final int RIGHT_INDEX = 0;
	public static final int ERROR_INDEX = 1;
	public static final int AUDIO_IMAGE = 7;
	public static final int EXAMINING_PASSED = 1;
	/**
	 * Command type that dealInfoPlist treats as a page image entry. setChangePic copies these
	 * entries with the type changed to 207 before writeCmds emits them.
	 */
	public static final int PIC_TYPE = 201;
	/**
	 * Same value as the platform's Activity.RESULT_OK; onActivityResult compares the crop result
	 * against it.
	 */
	private static final int RESULT_OK = -1;
	/**
	 * signType values for the five grade seals. addEvaluate maps grade 0..4 to these 2..6, and
	 * setFileInfo maps them back to grade 0..4.
	 */
	public static final int SEAL_HARD = 2;
	public static final int SEAL_PASS = 3;
	public static final int SEAL_NOT_BAD = 4;
	public static final int SEAL_GOOD = 5;
	public static final int SEAL_PERFERT = 6;
	/**
	 * Static, so these outlive the activity; only label is reset in onDestroy. They are
	 * overwritten when an mp3 is picked from the collection and while loading cloud audio in
	 * initAudioImage.
	 */
	public static String fileId = "";
	public static boolean label = false;//判断从资源库选择的视频还是音频
	public static String location = "";
	public static String locationPath = "";
	/**
	 * Toolbar buttons. setChecked toggles them as one exclusive group, and the matching *Icon
	 * buttons mirror their checked state.
	 */
	public NavigButton errorSignBg, rightSignBg, paintBg;
	ImageView undoBg;
	private NavigButton textBg, eraserBg;

    //更多
    NavigButton moreBg;
	NavigButton errorSignIcon, rightSignIcon, paintIcon, textIcon,
			eraserIcon, moreBgIcon;

	private ImageView undo_bt_icon;
	private NavigButton mic_icon,rotate_bt;
	ImageView prePage,nextPage;
	TextView pageSign;
	/** 正确率 */
	TextView accuracyText;
	/** 错题数 */
	TextView errorCountText;
	TextView sendHomeWork;
    private TextView tvAddToWrong;//添加到错题集
	
	public PaintColorSizeLayout_Teacher paint_layout;

	public EraserSizeLayout eraserSizeLayout;

	private TextColorSizeLayoutTeacher text_layout;

	/**
	 * Created per recording in startRecordMp3Again; null until the first recording, so callers
	 * check it before use.
	 */
	MP3Recorder mp3Recorder;

	WebViewWrapper webView;

	/**
	 * Taken from the intent and passed on to ZyjWrongListActivity after a successful crop.
	 */
	private int studentId;
	public static final String VIDEO_STATUS = "video_status";
	/**
	 * Sign offsets in the 500-wide command space, recomputed in addSign and addSignInit as pixel
	 * offset divided by page width/500.
	 */
	public static float pointOffsetX, pointOffsetY;

	public static final String ZOOM_TO_ORIGIN = "zoom_to_origin";
	/**
	 * True only while initCanvas loads page 1, so addSign can skip seals when the intent carried
	 * no grade label.
	 */
	private boolean isFirst;
    //绘图布局
    public ArrayList<DrawingView> drawViewList = new ArrayList<>();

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

	/** 作业图片的pid记录 */
	public ArrayList<Integer> pidList = new ArrayList<Integer>();
	/**
	 * Page image file names from the plist's type-201 entries, in plist order; index i is page
	 * i+1, parallel to pidList.
	 */
	ArrayList<String> imagePathName = new ArrayList<String>();
	/**
	 * One RotateWH per page, filled by dealWidthRation in page order; getCurrentWidth and
	 * getCurrentHeight pick from it by rotation.
	 */
	ArrayList<RotateWH> layoutParamList = new ArrayList<RotateWH>();
	/**
	 * Per page, whether that page's plist annotations have been turned into views yet. Pages load
	 * lazily the first time they are shown.
	 */
	ArrayList<Boolean> isAddSign = new ArrayList<Boolean>();

	/**
	 * rcmdsInfoPlist holds the plist's annotation commands and shrinks as deleteSignCmds removes
	 * each loaded page's entries. cmdPic holds the page image entries, and changePic holds their
	 * 207-type copies for pages already shown.
	 */
	JSONArray rcmdsInfoPlist,cmdPic = new JSONArray(),
			changePic = new JSONArray();
	JSONArray imageOSSPathList;	// 作业图片列表oss路径
	/**
	 * Page ids already copied into changePic, so repeated visits to a page add its display command
	 * only once.
	 */
	ArrayList<Integer> changePidId = new ArrayList<Integer>();
	/**
	 * Full local paths of the page images (folder/rcmds/name), parallel to drawViewList;
	 * sendCheckHomeWork overwrites these files with the rendered pages.
	 */
	ArrayList<String> imagePathList = new ArrayList<String>();
	/**
	 * Keyed by 0-based page index (currentPage - 1), unlike the text maps, which use 1-based page
	 * numbers. initAudioVideoMap seeds every page with 0.
	 */
	public Map<Integer, Integer> eachAudioMap = new HashMap<Integer, Integer>();

    // 每页已添加的本地视频数
    public Map<Integer, Integer> eachVideoMap = new HashMap<Integer, Integer>();
	/**
	 * 1-based page number; list lookups use currentPage - 1, while map, mapTag and map_ai use
	 * currentPage itself.
	 */
	public int currentPage = 1;
	int pageSize;
	/**
	 * start marks when sendCheckHomeWork began, only for the timing log. pgDuration is an
	 * epoch-millisecond start time from the intent that writeCmds turns into elapsed seconds.
	 */
	long start, pgDuration = 0;
	/**
	 * Set to 1 by isCommented when the plist already holds annotation commands, and never reset;
	 * it is passed to the submit call.
	 */
	int bitStatus = 0;
	int heightOffset, widthOffset;
	/**
	 * Touch points captured by view_hide's listener to tell a downward swipe or a tap from other
	 * gestures.
	 */
	int down_x, down_y, up_x, up_y;

    //图片布局
    public ImageLayer imageLayer;
	/**
	 * Pixel distances (from 60dp and 40dp) that addEvaluate uses to place the grade seal near the
	 * page's top-right corner.
	 */
	int marginRignt, marginTop;
	private NavigButton tagBt;
	/**
	 * Each is non-null only while its popup is shown. The dismiss listeners and dismissPopWindow
	 * set it back to null, which is how checkSeal and showRecordPop toggle.
	 */
	HomeWorkPopWindow recordPopWindow, sealPopWindow;
	private NavigButton micBt;
	/**
	 * Initialised from the intent, then overridden by the plist's commentInfo in
	 * getCurrentMessage. btn_jump resubmits these unchanged values.
	 */
	public String evaluate_comment; //本次展示的评语
	public int evaluate_label2;  //根据返回值,设置等级
	public int evaluate_score; //本次展示的得分
	public MediaPlayer mediaPlayer;
	private NavigButton tagIcon;
	/**
	 * Label received from the page through feedback and echoed back in window.__record_callback
	 * when the reflect_success broadcast arrives.
	 */
	private String nc_label;
	/**
	 * Output file of takeVideo, read back in onActivityResult for request code 17.
	 */
	public String videoPath;
	/**
	 * view is the translucent highlight drawn over an AI question zone, or null when none is
	 * shown; view_text and view_paint are the colour swatches.
	 */
	View view, view_text, view_paint;

	private LinearLayout ll_contain;
    //zoom 布局
    public ZoomLayout zoomDrawLayout;
	private Button btn_jump;
	private String videoStatus;
	/**
	 * Maps video file id to its examine status, parsed from the intent's video_status JSON. It
	 * stays null when that extra is absent.
	 */
	private Map<String, Integer> videoStatus_map;
	RelativeLayout bottomLayout;
    /**
     * Read from appLike in initView; also decides whether the revise row is visible.
     */
    private boolean enableRevise = false; //是否开启批改纠正功能
    /**
     * Starts as zyStatus >= 99. getTeacherSet may replace it with the teacher's setting while
     * zyStatus < 12, and the imageRevision button toggles it.
     */
    public boolean revisionLabel = false; //是否有新的批改纠正内容
    public boolean scoreLabel = false;//圈分的标签
	private EditText et_score, et_saySomething;
	private Button btn_commit;
	public int score_index = 0;
    public String ss_score = "";//分数
    public String ss_something = "";//评语
	private RelativeLayout rl_answerContainer;
	private RelativeLayout rlNoRevise;
	private RelativeLayout rl_layoutAnswer;
	private RelativeLayout rl_close;
	private RelativeLayout view_hide;
	private RelativeLayout rl_aiScan;
	RelativeLayout rl_evaluate;
	private ImageView imageNotRevison;
	private ImageView image_hard, image_pass, image_not_scoring, image_better, image_good, image_best, image_quote;
	private ImageView image_showdetail;
	ImageView image_ai;

    /**
     * Horizontal dp offsets of the delete icon next to audio and video markers: index 0 on phones,
     * index 1 on pads. Loaded once by initArray.
     */
    private int[] int_distance;
	public Boolean isZyj;//判断是否是作业集
	/**
	 * While true, translate restarts the scan animation each time it ends. The AI result and
	 * failure broadcasts clear it.
	 */
	private boolean isAnimating = false;
	private Animation animation;
	PopupWindow pMore;
	private RecyclerView scrollView_contain;
	CheckWorkAdapter mCheckWorkAdapter;
	/**
	 * The CmdsUtils singleton. Its cmdsList and indexPoint lists are parallel: the position of a
	 * mark's id in indexPoint is the position of its command in cmdsList.
	 */
	CmdsUtils mCmdUtilds;
	LoadingDialog myDialog;
	BroadcastReceiver receiver;
	UploadVideoDialog uploadVideoDialog;
	/**
	 * True while an AI marking request is pending. onClick then ignores every button except
	 * close_page.
	 */
	private boolean isChecking = false;
	public TextView ai_pigai;
	String tagText;

	String pigaiCb;		// 批注id
	String pizhuFileId; // 批注文件id
	/**
	 * The value "zaipigai" selects revisionHomeWork instead of checkHomeWork on submit, and hides
	 * the AI buttons in onCreate.
	 */
	String pizhuUrl; 	// 批注文件oss路径
	String plistPath; 	// 作业plist 目录
	String zyId; 		// 作业id
	/**
	 * Defaults to 12 when the intent lacks zy_status. getTeacherSet only applies the teacher's
	 * revise setting below 12.
	 */
	private int zyStatus;

    /**
     * Tick and cross counts across all pages. Plist marks are counted once in initAccuracy; new
     * marks adjust the counts through addAccuracy and refreshAccuracy.
     */
    public int rightNum;//正确个数

	public int wrongNum = 0;// 选择题错误数
    private  File cropFile;
	RelativeLayout tipKnow;
	LinearLayout llGuide;
	RelativeLayout rlGuide;
	private RelativeLayout textbox_parent;
	/**
	 * Sign view size in pixels (50dp by 25dp), used by drawImage to keep redrawn signs inside the
	 * page bounds.
	 */
	public int signLayoutHeight, signLayoutWidth;

	/**
	 * 0x11 is 17, the request code takeVideo uses and onActivityResult checks as a literal.
	 */
	public static final int TAKE_VIDEO = 0X11;
	/**
	 * 0x9999 is 39321, the literal request code used when starting the crop and when handling its
	 * result.
	 */
	private static final int CROP_IMAGE = 0x9999;
	private List<String> listVideoIds;//h5视频批注ID
	/**
	 * 0x3333 is 13107; the tag button starts TagActivity with 0x3333, and onActivityResult reads
	 * the chosen tag under 13107.
	 */
	private static final int ADD_TAG = 0x3333;
	/**
	 * Videos that still have a local path and so must be uploaded before submitting. Filled on
	 * each send_homework click; index_send walks it.
	 */
	private List<VideoImageView> list_send = new ArrayList<VideoImageView>();

    /**
     * Written as the plist version when video is supported, and used by upgrade as the highest
     * plist version this screen opens.
     */
    private String supportCode = "8.1"; //支持视频时的版本号
	private boolean supportVideo = AppLike.getAppLike().getEnableZyVideo();// 统一控制作业评价录制
	/**
	 * Last scaled audio position computed by initAudioImage.
	 */
	private int x = 0, y = 0;
	CustomDialogUtil customDialogUtil;
	/**
	 * Becomes false in initVideoStatus when any video's status differs from 1. New video views
	 * then get their examine state from videoStatus_map.
	 */
	private boolean isAllPassed = true;
	/**
	 * Original bitmap pixel sizes per page, filled in initData. parseData uses them to scale AI
	 * bounding boxes into the 500-wide space.
	 */
	private List<Integer> list_width = new ArrayList<>();
	private List<Integer> list_height = new ArrayList<>();

    /**
     * 1.画笔 0,语音 2.文字 3.橡皮擦 ,4.对号,5.错号,6.标签
     */
    public int currentFunction = 1;

    private boolean jump = false; //跳跃批改标记
	/**
	 * -1 means no grade chosen; 0..4 follow the hard, pass, good, better and best buttons.
	 * setFileInfo also sets it when a seal is placed.
	 */
	public int grade=-1;  //批注等级
	/**
	 * Id of the toolbar button last passed to setChecked, or -1; setUnTouchAble re-selects it
	 * after a page change.
	 */
	int currentSelectId = -1;
	/**
	 * Name of the clip playMp3Process last started. Matching it lets a second tap pause or resume
	 * instead of restarting.
	 */
	String currentplayingName = "";
	/**
	 * Text boxes (map) and tags (mapTag) keyed by 1-based page number. initMap pre-creates an
	 * empty list for every page.
	 */
	public Map<Integer, List<MyText>> map = new HashMap<>();
    public Map<Integer, List<MyText>> mapTag = new HashMap<Integer, List<MyText>>();

    /**
     * AI answer bubbles keyed by 1-based page number. Entries can be removed, so readers check for
     * null.
     */
    Map<Integer, List<AnswerView>> map_ai = new HashMap<Integer, List<AnswerView>>();
	public boolean isFirstLoading = true;
	/**
	 * JSON text of the AI result the web page should show; pageReady passes it to
	 * window.analysisOCR.
	 */
	public String ss = "";
	String url = "";
	private String question = "";
	private String reason = "";
	private boolean dialog_label = false;
	/**
	 * Position in list_send of the video currently uploading; -1 before any send.
	 */
	private int index_send = -1;
	String uploadAuth = "";

	/**
	 * Order matters here: initView creates the views that getIntentData and initData touch;
	 * getIntentData fills pidList and the plist data that initData, initCanvas and
	 * initAudioVideoMap read.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the screen on while the teacher marks.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Pads are fixed to landscape and phones to portrait; page sizing in dealWidthRation reads
		// the display size under that orientation.
		if (appLike.isPad()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.check_homework_layout);

		// CmdsUtils is a singleton that outlives this screen. Clearing its command and index lists
		// stops marks from an earlier homework being written into this one's plist.
		mCmdUtilds = CmdsUtils.getInstance();
		CmdsUtils.getInstance().cmdsList.clear();
		CmdsUtils.getInstance().indexPoint.clear();
		initView();
		initBroadCast();
		getIntentData();
		initData();
		initCanvas();
		initAudioVideoMap();
		// Seal position offsets in pixels from the page's right and top edges.
		marginRignt = CmdsUtils.dip2px(this, 60);
		marginTop = CmdsUtils.dip2px(this, 40);
		
		if(!appLike.getSupportZyPigaiOcr()){
			ai_pigai.setVisibility(View.GONE);
			image_ai.setVisibility(View.GONE);
		}
		// For a normal marking, saved AI bubbles on page 1 put the layer on top and accept
		// touches, and the button offers to close AI. map_ai has an entry for every page after
		// initMapAnswer, so get does not return null here.
		if(!pizhuUrl.equals("zaipigai")){
			if(map_ai.get(currentPage).size()>0){
				imageLayer.bringToFront();
				imageLayer.setActivity(this);
				imageLayer.setCanTouch(true);
				ai_pigai.setText(this.getResources().getString(R.string.close_ai));
			}
		}else{
			hideAIOperation();
		}
		// Three independent network calls; their results arrive later on the main thread and
		// update the score and revise controls, the AI buttons and the wrong-question button.
		getTeacherSet();
		getZyDetail();
		getZyjOrgSetting();

        // Video recorder with compression enabled. Progress and results come back through
        // mCallback, keyed by the compressed file's path.
        mRecordVideo = new RecordVideo();
        mRecordVideo.needCompress().maxLength(5).addCallback(mCallback);

	}

	private RecordVideo mRecordVideo;

	/**
	 * onSuccess adds or completes a video marker. onCompress forwards progress to the marker
	 * registered under the file's destination path, if any.
	 */
	private RecordVideo.Callback mCallback = new RecordVideo.Callback() {
		@Override
		public void onSuccess(@NotNull VideoFile videoFile) {
			logger.info("info:" + videoFile);
			solveVideoSuccess(videoFile);
		}

		@Override
		public void onCompressMultiSucess(@NotNull List<VideoFile> videoFiles) {
		}

		@Override
		public void onCompress(@NotNull VideoFile videoFile) {
			logger.info("onCompress videoImageView :" + videoFile.getProgress());
			VideoImageView imageView = mCompressVide.get(videoFile.getDestPath());
			if (imageView != null)
				imageView.onCompress(videoFile.getProgress());
		}
	};

	// A finished compression completes its existing view; otherwise a new local video view is added.
	protected void solveVideoSuccess(VideoFile videoFile) {
		VideoImageView videoImageView = mCompressVide.get(videoFile.getDestPath());
		if (videoImageView != null && videoFile.getProgress() == 100) {
			videoImageView.onCompress(100);
			mCompressVide.remove(videoFile.getDestPath());
			return;
		}

		// First callback for a file: a marker is added with the source path, then pointed at the
		// compressed destination so a later upload sends that file. It is registered under that
		// path for progress updates.
		videoImageView = addLocalVideo(videoFile.getSrcPath());
		videoImageView.setPath(videoFile.getDestPath());
		mCompressVide.put(videoFile.getDestPath(), videoImageView);
		videoImageView.onCompress(videoFile.getProgress());
	}

	/**
	 * Maps compressed output path to its marker until compression reports 100.
	 */
	private Map<String, VideoImageView> mCompressVide = new HashMap<>();

	private Map<String, DragView> mCompressDragView = new HashMap<>();

    /**
     * Page sizes for a page: oWidth and oHeight when rotation is a multiple of 180 degrees, rWidth
     * and rHeight when turned by 90 or 270.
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

	/**
	 * Builds one receiver for every asynchronous reply this screen waits on: submit results,
	 * uploads, collection picks, AI marking and feedback. It is unregistered in onDestroy.
	 */
	public void initBroadCast() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Submit finished. The pigai values 2207 and 2205 each close the dialogs with
				// their own toast. Any other value is forwarded as the data extra of a pizhu_succ
				// broadcast. All paths reset the shared paint and finish the screen.
				if ("zy_pigai_succ".equals(action)) {

					// Clears the video id list so a later screen does not reuse it.
					listVideoIds = null;
					String pigai = intent.getStringExtra("pigai");
					if (pigai != null && pigai.equals("2207")) {
						if (uploadVideoDialog != null)
							uploadVideoDialog.dismiss();
						if (myDialog != null)
							myDialog.dismiss();
						Toast.makeText(CheckHomeWorkActivity.this, getResources().getString(R.string.check_tips),
								Toast.LENGTH_SHORT).show();
						// initPaint resets the static DrawingView paints, which are shared across
						// screens, before leaving.
						initPaint();
						finish();

					} else if (pigai != null && pigai.equals("2205")) {
						if (uploadVideoDialog != null)
							uploadVideoDialog.dismiss();
						if (myDialog != null)
							myDialog.dismiss();
						Toast.makeText(CheckHomeWorkActivity.this, getResources().getString(R.string.cannot_check),
								Toast.LENGTH_SHORT).show();
						initPaint();
						finish();
					} else {
						// Logs the milliseconds since sendCheckHomeWork stamped start.
						Log.e("zzz","耗时--"+(System.currentTimeMillis()-start) );
						if(uploadVideoDialog!=null)
						{
							uploadVideoDialog.dismiss();
						}
						if(myDialog!=null)
						{
							myDialog.dismiss();
						}

						mContext.sendBroadcast(new Intent("pizhu_succ").putExtra("data", intent.getStringExtra("pigai")));
						initPaint();
						finish();
					}
				} else if ("upload_newzy_upime".equals(action)) {
					String zyUpime = intent.getStringExtra("zyUpime");
					parseZyUpime(zyUpime);
				}else if("zoom_to_origin".equals(action)){
					zoomDrawLayout.zoomTo(1.0F, true);
				} else if ("checked_collection".equals(action)) {
					CommonFileEntity entity = (CommonFileEntity) intent.getSerializableExtra("collection");
					saveLocalFile(entity);

					String name = entity.getName();
					if (name.endsWith(".mp4") || name.endsWith(".MP4")) {
						label = false;
						addQuoteVideo(entity);
					} else if (name.endsWith(".mp3") || name.endsWith(".MP3")) {
						// These statics hold the picked audio's identity for addQuoteAudioImage.
						fileId = entity.getMyId();
						location = entity.getLocation();
						locationPath = entity.getLocationPath();

						// Stacks markers down the page: 100 per video already added on this page,
						// plus a quarter of the layer height converted by Res.px2dp, plus 5 per
						// video on this page. Example: a quarter-height value of 100, a count of 2
						// and 2 page videos give 200 + 100 + 10 = 310. If that plus 100 exceeds
						// the layer height, it falls back to the quarter-height value.
						int tmpH = eachVideoMap.get(currentPage - 1) * 100 + Res.px2dp(CheckHomeWorkActivity.this, imageLayer.getHeight() / 4) + getPageVideo() * 5;
						if (tmpH + 100 > imageLayer.getHeight()) {
							tmpH = Res.px2dp(CheckHomeWorkActivity.this, imageLayer.getHeight() / 4);
						}
						// Divides before multiplying, so a 900-pixel width gives 300 * 2 = 600.
						int tmpX = imageLayer.getWidth() / 3 * 2;
						// Duration comes from the per-file cache in appLike that
						// addQuoteAudioImage fills.
						int duration = appLike.getMP3Duration(fileId);
						addQuoteAudioImage(tmpX, tmpH, location, fileId, locationPath, duration);
					} else {
						addCollectionVideo(entity);
					}
				} else if ("ai_pigai_get_fail".equals(action)) {
					// 获取AI批注 报错
					AutoDismissDialog dismissDialog = new AutoDismissDialog(mContext, R.style.customDialog, R.layout.layout_unrecognize);
					dismissDialog.setCanceledOnTouchOutside(true);
					dismissDialog.show();
					isAnimating = false;
					rl_aiScan.setVisibility(View.GONE);
					isChecking = false;
				} else if ("ai_pigai_get_success".equals(action)) {
					// AI marking succeeded: the button switches to its close label, the scan loop
					// stops, and parseData turns the data extra into bubbles on the current page.
					isChecking = false;
					ai_pigai.setText(R.string.close_ai);
					setClose();
					isAnimating = false;
					rl_aiScan.setVisibility(View.GONE);
					String data = intent.getStringExtra("data");
					// 获取到ai批注 开始显示
					parseData(data);
				} else if ("reflect_fail".equals(action)) {
					// 批注回传失败
					Log.e("xx","网络问题");
				} else if ("reflect_success".equals(action)) {
					// 批注回传成功
					AutoDismissDialog dismissDialog = new AutoDismissDialog(mContext, R.style.customDialog, R.layout.dialog_reflect);
					dismissDialog.setCanceledOnTouchOutside(true);
					dismissDialog.show();
					String data = intent.getStringExtra("data");

					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(data);
					} catch (Exception e) {
						e.toString();
					}
					webView.evaluateJavascript(String.format("window.__record_callback('%s','%s');",nc_label,jsonObject.toString()),null);
				} else if ("get_token_success".equals(action)) {
					AppLike.writetoken = intent.getStringExtra("token");
					AppLike.sign = intent.getStringExtra("sign");
					try {
						index_send = 0;
						VideoImageView info = list_send.get(index_send);
						File file = new File(info.getPath());
						JSONObject obj = new JSONObject();
						obj.put("title", "");
						obj.put("tag", "");
						obj.put("desc", "");
						DataService.getService().sendVideoToPolyv(appLike.getToken(), AppLike.writetoken, obj.toString(), file,
								AppLike.sign);
					} catch (Exception e) {
						Log.e("xxxxx", e.toString());
					}

				} else if ("send_video_success".equals(action)) {
					if(uploadVideoDialog!=null)
					{

						// Progress text shows the index of the video just finished plus one,
						// against the queue size plus one.
						uploadVideoDialog.setTip(String.format(getResources().getString(R.string.uploadTip),index_send+1,list_send.size()+1));
					}
					String sendSuccess = intent.getStringExtra("sendSuccess");
					try {
						JSONObject object = new JSONObject(sendSuccess);
						JSONObject obj = object.getJSONObject("obj");
						String location = obj.optString("location", "");
						String locationPath = obj.optString("locationPath", "");
						String name = obj.optString("name", "");
						String fileId = obj.optString("_id", "");
						// Server objects may carry the id as _id or as myId; _id wins when
						// present.
						if (fileId.equals("")) {
							fileId = obj.optString("myId", "");
						}

						if (!TextUtils.isEmpty(fileId)) {
							if (listVideoIds == null){
								listVideoIds = new ArrayList<>();
							}
							listVideoIds.add(fileId);
						}

						CmdsUtils cmds = CmdsUtils.getInstance();
						VideoImageView info = list_send.get(index_send);
						info.setFileId(fileId);
						// indexPoint runs parallel to cmdsList, so the marker's sign gives the
						// position of its command.
						int index = cmds.indexPoint.indexOf(info.getSign());
						ArrayList arr = (ArrayList) cmds.cmdsList.get(index);
						arr.set(4, "[\"" + location + "\",\"" + name + "\"," + info.getTime() + ",\"" + fileId + "\",\""
								+ locationPath + "\"]");
						cmds.cmdsList.set(index, arr);
					} catch (Exception e) {
						Log.e("zzz", e.toString());
					}

					// 每收到一次 send_video_success 广播，就继续上传下一个视频，全部上传完后提交批改
					if (index_send < list_send.size() - 1) {
						index_send++;

						if (!appLike.getUploadMode().equals("POLYV")) {
							getAliAddress();
						} else {
							VideoImageView info = list_send.get(index_send);
							uploadVideo(info.getPath());
						}
					} else {
						sendCheckHomeWork();
					}

				} else if ("file get info".equals(action)) {
					int status = intent.getIntExtra("status", -1);
					String fileId = intent.getStringExtra("fileId");
					if (status == 0) {
						Toast.makeText(CheckHomeWorkActivity.this, getResources().getString(R.string.examining_video),
								Toast.LENGTH_SHORT).show();
					} else if (status == 2) {
						Toast.makeText(CheckHomeWorkActivity.this, getResources().getString(R.string.refuse_video),
								Toast.LENGTH_SHORT).show();

					} else if (status == 1 || status == -1) {
						playUpime(fileId);
					}
				} else if ("get_ali_success".equals(action)) {
					String uploadAddress = intent.getStringExtra("uploadAddress");
					String uploadAuth = intent.getStringExtra("uploadAuth");
					String videoId = intent.getStringExtra("videoId");
					VideoImageView info = list_send.get(index_send);
					aliUpload(uploadAddress, uploadAuth, videoId, info.getPath());
				} else if ("send_homework_fail".equals(action)) {
					sendFailed();
				}
			}
		};
		// Each action handled above must be added here, or onReceive never sees it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("upload_newzy_upime");
		filter.addAction("zy_pigai_succ");//传过来批注的
		filter.addAction("zoom_to_origin");
		filter.addAction("checked_collection");
		filter.addAction("ai_pigai_get_fail");
		filter.addAction("ai_pigai_get_success");
		filter.addAction("reflect_fail");
		filter.addAction("reflect_success");

		filter.addAction("get_token_success");
		filter.addAction("send_video_success");
		filter.addAction("file get info");
		filter.addAction("get_ali_success");
		filter.addAction("send_homework_fail");
		// Only senders holding the com.briretix.P_tt permission can deliver these actions, so the
		// receiver ignores broadcasts from other apps without it.
		registerReceiver(receiver, filter, "com.briretix.P_tt", null);
	}

/**
 * 将视频、音频和图片等文件存本地
 */
	public void saveLocalFile(CommonFileEntity entity) {
		// The storing itself happens in FileUtil; this activity only passes itself, the entity and
		// appLike.
		FileUtil.getInstance().saveLocalFile(this, entity, appLike);
	}

	/**
	 * Places a picked mp4 from the collection at the stacked position described in the receiver.
	 * The page's video count goes up so the next marker lands 100 lower.
	 */
	private void addQuoteVideo(CommonFileEntity entity) {
		int count = eachVideoMap.get(currentPage - 1);
		int tmpH = count * 100 + Res.px2dp(this, imageLayer.getHeight() / 4)
				+ getPageVideo() * 5;

		if (tmpH + 100 > imageLayer.getHeight()) {
			tmpH = Res.px2dp(this, imageLayer.getHeight() / 4);
		}
		int tmpX = imageLayer.getWidth() / 3 * 2;
		addQuoteVideoImage(tmpX, tmpH, entity);
		eachVideoMap.put(currentPage - 1, count + 1);
	}

	public void addCollectionVideo(CommonFileEntity model) {
		// 从资源库选择的文件，按当前页已有的数量错开位置插入
		int count = eachVideoMap.get(currentPage - 1);
		int tmpH = count * 100 + Res.px2dp(this, imageLayer.getHeight() / 4)
				+ getPageVideo() * 5;
		if (tmpH + 100 > imageLayer.getHeight()) {
			tmpH = Res.px2dp(this, imageLayer.getHeight() / 4);
		}
		// The entity's duration is truncated to an int, with no unit conversion here.
		int duration = (int) model.getDuration();
		String fileid = model.getMyId();
		String location = model.getLocation();
		String locationPath = model.getLocationPath();

		int x = imageLayer.getWidth() / 3 * 2;
		addVideoImage(x, tmpH, duration, fileid, location, locationPath);
		eachVideoMap.put(currentPage - 1, count + 1);

	}

	/**
	 * 当前页中的视频个数
	 */
	public int getPageVideo() {
		// Counts videos on every page whose page id equals the current page's pid; returns 0 when
		// there are none.
		int count = 0;
		for (int i = 0; i < videoImageList.size(); i++) {
			int id = pidList.get(currentPage - 1);
			if (videoImageList.get(i).getPageId() == id) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 解析作业上传程序upime
	 */
	public void parseZyUpime(String zyUpime) {
		// Handles the reply to an inserted recording. A non-zero code shows an error toast.
		// Otherwise a cloud video marker is placed at two-thirds of the width.
		try {
			JSONObject msgJson = new JSONObject(zyUpime);
			int code = msgJson.optInt("code");
			if (code != 0) {

				ToastUtil.showShort(this, getString(R.string.insert_upime_error));
			} else {
				JSONObject obj = msgJson.optJSONObject("obj");
				String fileid = obj.optString("_id");
				int duration = obj.optInt("duration");
				String location = obj.optString("location");

				String locationPath = obj.optString("locationPath");

				// Height offset here grows by 100 per video on all pages (the whole
				// videoImageList), not per page. It falls back to a third of the layer height when
				// the marker would pass the bottom.
				int tmpH = Res.px2dp(this, imageLayer.getHeight() / 3) + videoImageList.size() * 100;

				if (tmpH + 100 > imageLayer.getHeight()) {
					tmpH = Res.px2dp(this, imageLayer.getHeight() / 3);
				}
				addVideoImage(imageLayer.getWidth() / 3 * 2, tmpH, duration, fileid, location, locationPath);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取intent 里的数据
	 */
	public void getIntentData() {
		// Reads the homework's identity, evaluation values and folder from the intent, then loads
		// the plist. initMap and initMapAnswer must follow dealInfoPlist because they size
		// themselves from the pidList it fills.
		Intent intent = getIntent();

		String imagePathList = intent.getStringExtra("image_path_list");//接收图片路径的
		// A missing or empty image_path_list leaves imageOSSPathList null; the AI request in
		// onClick then runs inside a try block.
		if (!TextUtils.isEmpty(imagePathList)) {
			try {
				imageOSSPathList = new JSONArray(imagePathList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		pigaiCb = intent.getStringExtra("pigai_cb");
		zyId = intent.getStringExtra("zyId");
		plistPath = intent.getStringExtra("plist_path");
		pizhuFileId = intent.getStringExtra("pizhu_file_id");
		pizhuUrl = intent.getStringExtra("pizhu_url");
		// Homework-set items never show the revise row.
		isZyj = intent.getBooleanExtra("is_zyj", false);
		if (isZyj) {
			rlNoRevise.setVisibility(View.GONE);
		}

		pgDuration = intent.getLongExtra("pg_duration", 0);
		evaluate_label2 = intent.getIntExtra("evaluate_label", 0);
		// grade starts equal to the intent's label; getCurrentMessage may later change
		// evaluate_label2 but not grade.
		grade = evaluate_label2;
		evaluate_score = intent.getIntExtra("evaluate_score", 0);
		evaluate_comment = intent.getStringExtra("evaluate_comment");
		zyStatus = intent.getIntExtra("zy_status", 12);
		studentId = intent.getIntExtra("student_id", 0);
		// Must run before the plist is loaded, since isAllPassed and videoStatus_map decide how
		// video markers created during loading are shown.
		initVideoStatus();
		// Status 99 and above means revision was already requested.
		revisionLabel = zyStatus >= 99 ? true : false;

		// The plist sits directly in the homework folder, while page images and audio sit in its
		// rcmds subfolder.
		String plist = readInfoPlist(plistPath + "/info.plist");
		dealInfoPlist(plist);
		initMap(pidList);
		initMapAnswer(pidList);

	}

	/**
	 * Parses info.plist: the saved evaluation first, then the version check, then rcmds, then the
	 * page list. Only type-201 entries of cmds become pages, in order, so pidList and
	 * imagePathName stay parallel. A JSON error is logged and leaves the lists as filled so far.
	 */
	public void dealInfoPlist(String jsonInfoPlist) {

		try {
			JSONObject obj = new JSONObject(jsonInfoPlist);
			// 获取当前的评分
			getCurrentMessage(obj);
			String version = supportCode;
			// upgrade shows a notice and calls finish when the plist version is newer than
			// supportCode.
			upgrade(obj, version);
			String cmds = obj.optString("cmds");
			// Missing rcmds becomes an empty array, so a never-marked homework loads with no
			// annotations.
			rcmdsInfoPlist = new JSONArray(obj.optString("rcmds", "[]"));
			isCommented(rcmdsInfoPlist);// 判断有没有批注

			JSONArray cmdsArray = new JSONArray(cmds);
			for (int i = 0; i < cmdsArray.length(); i++) {
				JSONArray cmd = new JSONArray(cmdsArray.get(i).toString());//cmdsArray里还有array
				if ((int) cmd.get(1) == PIC_TYPE) {// 图
					cmdPic.put(cmd); // cmdPic 只收集类型为 201 的命令
					pidList.add((int) cmd.get(2));// 第三位是图片所在页的id
					JSONArray imgArray = new JSONArray(cmd.get(4).toString());//第五位又是一个array,其第一个元素是图片名
					imagePathName.add(imgArray.get(0).toString());
				}
			}
		} catch (JSONException e) {
			logger.error("dealInfoPlist " + e.toString());
		}
	}

	/**
	 * Values in commentInfo replace the intent's. Each opt call falls back to the current field
	 * value, so a missing key keeps what the intent gave. Errors are swallowed.
	 */
	private void getCurrentMessage(JSONObject obj) {
		if (obj.has("commentInfo")) {
			try {
				JSONObject commentInfo = obj.getJSONObject("commentInfo");
				evaluate_label2 = commentInfo.optInt("currentGrade", evaluate_label2);
				evaluate_score = commentInfo.optInt("currentScore", evaluate_score);
				evaluate_comment = commentInfo.optString("currentComment", evaluate_comment);
			} catch (Exception e){

			}
		}

	}

	/**
	 * Sets bitStatus to 1 if any command is an accessory, a 302 text box, a tag or a 201 page
	 * entry; unparseable entries are skipped.
	 */
	public void isCommented(JSONArray array){
		for (int i = 0 ; i < array.length() ; i++){
			try {
				JSONArray ja = new JSONArray(array.get(i).toString());
				int type = ja.optInt(1);
				if (type == CmdsUtils.ACCESSORY_CMDS || type == 302 || type == CmdsUtils.TAG_CMDS || type == PIC_TYPE){
					bitStatus = 1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
}

    /**
     * Builds one DrawingView per page from the page images in the rcmds folder, recording each
     * bitmap's pixel size and the page's display sizes. The thumbnail list is hidden for a single
     * page and filled only on pads with several pages. The image layer is then sized for page 1.
     */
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

            // Each listed page image must exist and decode, because the bitmap's size is read
            // straight away.
            Bitmap bitmap = BitmapFactory.decodeFile(pagePath);
            list_width.add(bitmap.getWidth());
            list_height.add(bitmap.getHeight());

            // The returned params only make the view fill its parent; the page's real display size
            // goes into layoutParamList.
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

    /**
     * Fits the page to the display width minus 30dp and keeps the aspect ratio. Example: with a
     * 1000-pixel target, a 1000x1500 bitmap gives an unrotated size of 1000x1500 (1500 * 1000 /
     * 1000). Its rotated size is 1000x666, from 1000 * 1000 / 1500 truncated.
     */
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

        // Both dimensions MATCH_PARENT; the caller applies this to the page's DrawingView.
        LinearLayout.LayoutParams linearLayout2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return linearLayout2;
    }

    /**
     * Seeds audio and video counts to 0 for every 0-based page index. It must run after initData
     * so drawViewList has its final size.
     */
    private void initAudioVideoMap() {
        int defaultAudioId = 0;
        int defaultVideoId = 0;
        for (int i = 0; i < drawViewList.size(); i++) {
            eachAudioMap.put(i, defaultAudioId);
            eachVideoMap.put(i, defaultVideoId);
        }
    }

    /**
     * Picks the unrotated pair at 0 or 180 degrees and the rotated pair otherwise; text and tag
     * views use it as their movement bounds.
     */
    public int[] getCurrentWH() {
        float rotateDegree = drawViewList.get(currentPage - 1).getRotatex();
        RotateWH rotateWH = layoutParamList.get(currentPage - 1);
        if (rotateDegree % 180 == 0) {
            return new int[]{rotateWH.oWidth, rotateWH.oHeight};
        } else {
            return new int[]{rotateWH.rWidth, rotateWH.rHeight};
        }
    }


    /**
     * Uses getRotate, which tolerates a page index beyond drawViewList, but layoutParamList must
     * still hold an entry for currentPage.
     */
    public int getCurrentWidth() {
        float rotateDegree = getRotate();
        RotateWH rotateWH = layoutParamList.get(currentPage - 1);
        if (rotateDegree % 180 == 0) {
            return rotateWH.oWidth;
        } else {
            return rotateWH.rWidth;
        }
    }

    /**
     * Returns the current page's DrawingView rotation in whole degrees, or 0 when drawViewList has
     * no entry for it yet.
     */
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


    /**
     * Playback stops whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopPlayingAudio();
    }


    /**
     * Releases the player and stops every audio marker's animation. Clearing currentplayingName
     * makes the next tap on any clip start fresh rather than resume.
     */
    public void stopPlayingAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            stopAllAudio();
        }
        currentplayingName = "";

    }

    /**
     * Looks up every view, wires click listeners to this activity, builds the More popup, and sets
     * up the thumbnail list. Some fields refer to different widgets on phone and pad.
     */
    public void initView() {
        tvAddToWrong = (TextView) findViewById(R.id.tvAdd);
        tvAddToWrong.setOnClickListener(this);
        rl_layoutAnswer = (RelativeLayout) findViewById(R.id.rl_layout_answer);
        image_showdetail = (ImageView) findViewById(R.id.image_showdetail);
        image_showdetail.setOnClickListener(this);
        view_hide = (RelativeLayout) findViewById(R.id.view_hide);
        // Closes the answer panel when the finger lifts after a downward swipe of at least 30
        // pixels, or after a tap that moved 3 pixels or less. Returning false lets the click
        // listener still fire.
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

        // At this point getIntentData has not run, so revisionLabel still has its default false;
        // the icon is refreshed later by getTeacherSet and by taps.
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

            // Keeps the score to at most three characters with no leading zero. "05" becomes "0",
            // and "1000" becomes "100". Each setText re-enters this watcher, but the new length of
            // 1 or 3 matches neither branch, so it stops there.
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
        // Pads may zoom out to 0.3; phones cannot go below actual size. Both stop at 3x.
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
        // The guide overlay appears only the first time; the flag is stored as false before
        // showing it.
        boolean isShow = appLike.getShared().getBoolean("isShowZyTip", true);
        if (isShow) {
            appLike.getShared().edit().putBoolean("isShowZyTip", false).apply();
            rlGuide.setVisibility(View.VISIBLE);
            llGuide.setVisibility(View.VISIBLE);
        }

        // Focusable and outside-touchable, so a tap elsewhere dismisses it and the dismiss
        // listener clears the More highlight.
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

        // On phones the tag button lives inside this popup, so tagBt and tagIcon are re-pointed
        // there and setChecked updates the popup's copy.
        if (!appLike.isPad()) {
            tagBt = contentView.findViewById(R.id.tag);
            tagIcon = contentView.findViewById(R.id.tag_icon);
        }
        contentView.findViewById(R.id.rotate_bt).setOnClickListener(this);
        contentView.findViewById(R.id.quote_bt).setOnClickListener(this);
        micBt.setOnClickListener(this);
        contentView.findViewById(R.id.luke_mic).setOnClickListener(this);
        // Only the container is hidden; the video_mic listener below is still attached.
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

        // Vertical page thumbnail list; CheckWorkAdapter gets data in initData only on pads with
        // several pages.
        LinearLayoutManager layoutManager = new LinearLayoutManager(CheckHomeWorkActivity.this, RecyclerView.VERTICAL, false);
        scrollView_contain.setLayoutManager(layoutManager);
        mCheckWorkAdapter = new CheckWorkAdapter(this);
        scrollView_contain.setAdapter(mCheckWorkAdapter);
    }

    public float getZoom() {
        return zoomDrawLayout.getZoom();
    }

    /**
     * Shows page 1, computes sign offsets and sizes, and loads page 1's annotations with
     * isLoadPlist true, so accuracy is counted from the whole plist once. isFirst is true only
     * during this load. The page is then marked loaded and the pen selected.
     */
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



	/**
	 * Turns the plist commands of page seq into views. AI answers (303) are matched by their own
	 * page check. Other entries need more than four elements and a fourth element equal to seq;
	 * they are dispatched by type, with any unlisted type treated as a tick or cross. Afterwards
	 * this page's entries leave rcmdsInfoPlist, because the rebuilt marks are saved again as fresh
	 * commands or re-serialised from the text maps.
	 */
	public void initSign(int seq, boolean isLoadPlist) {
		// 初始化正确率
		if (isLoadPlist) {
			initAccuracy(rcmdsInfoPlist);
		}

		// Stored positions use a 500-wide page. On a 1000-pixel-wide page the scale is 2.0, so a
		// stored x of 120 lands at 240.
		float scale = getCurrentWidth() / 500.0f;
		CmdsUtils.dip2px(mContext, 60);
		CmdsUtils.dip2px(mContext, 40);

		for (int i = 0; i < rcmdsInfoPlist.length(); i++) {
			JSONArray cmd;
			try {
				cmd = new JSONArray(rcmdsInfoPlist.get(i).toString());
				Integer.parseInt(cmd.get(1).toString());
				if (Integer.parseInt(cmd.get(1).toString()) == 303) {
					initAnswerView(cmd, seq);
					if (appLike.isPad() && image_showdetail.getVisibility() != View.VISIBLE) {
						image_showdetail.setVisibility(View.VISIBLE);
					}
				}

				// Entries with four or fewer elements carry no page id and are skipped here.
				if (cmd.length() > 4 && Integer.parseInt(cmd.get(3).toString()) == seq) {
					JSONArray cmdsParam = new JSONArray(cmd.get(5).toString());

					if (Integer.parseInt(cmd.get(1).toString()) == CmdsUtils.AUDIO_CMDS) {// 语音
						initAudioImage(cmdsParam, cmd, scale);
					}else if (Integer.parseInt(cmd.get(1).toString()) == CmdsUtils.NEW_AUDIO_CMDS) {// 上传语音
						initAudioImage(cmdsParam, cmd, scale);
					} else if (Integer.parseInt(cmd.get(1).toString()) == CmdsUtils.VIDEO_CMDS) {// 本地视频
						initVideoImage210(cmdsParam, cmd, scale);
					} else if (Integer.parseInt(cmd.get(1).toString()) == CmdsUtils.UPIME_CMDS) { // 视频
						initVideoImage(cmdsParam, cmd, scale);
					} else if (Integer.parseInt(cmd.get(1).toString()) == CmdsUtils.TAG_CMDS) {// 标签
						initTag(cmd, Integer.parseInt(cmd.get(1).toString()));
					} else if (Integer.parseInt(cmd.get(1).toString()) == 302) {// 文本框
						initTextBox(cmd);
					} else {
						initRigntSign(cmdsParam, cmd, scale); // 把当前页的标注都加到背景
					}
				}


			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		deleteSignCmds(seq);
	}

	/**
	 * 创建对对号或者错误号控件
	 *
	 * @param cmdsParam
	 * @param cmd
	 */
	public void initRigntSign(JSONArray cmdsParam, JSONArray cmd, float scale) {
		// Element 4 of cmd picks the mark: 0 adds a tick, 1 a cross, any other value nothing. The
		// original id in element 2 is kept, so the mark's command keeps its identity.
		try {
			// 正确错误的点,缩放到当前尺寸
			if (Integer.parseInt(cmd.get(4).toString()) == 0) {
				addSignInit((int) (Float.parseFloat(cmdsParam.get(0).toString()) * scale),
						(int) (Float.parseFloat(cmdsParam.get(1).toString()) * scale), 0, false, cmd.get(2).toString());
			} else if (Integer.parseInt(cmd.get(4).toString()) == 1) {
				addSignInit((int) (Float.parseFloat(cmdsParam.get(0).toString()) * scale),
						(int) (Float.parseFloat(cmdsParam.get(1).toString()) * scale), 1, false, cmd.get(2).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建语音添加到父view
	 *
	 * @param cmdsParam
	 * @param cmd
	 */
	public void initAudioImage(JSONArray cmdsParam, JSONArray cmd, float scale) {
		// 录音的坐标
		Log.e("语音参数", cmd.toString());
		// The fifth element lists the audio's fields. If its text contains "oss" the clip is in
		// the cloud: location, file id, location path and a duration parsed from element 5 become
		// a quote marker. Otherwise the mp3 in the folder's rcmds subfolder is measured in
		// milliseconds and divided by 1000 for seconds.
		try {
			x = (int) (Float.parseFloat(cmdsParam.get(0).toString()) * scale);
			y = (int) (Float.parseFloat(cmdsParam.get(1).toString()) * scale);
			JSONArray cmdAudioParam = new JSONArray(cmd.get(4).toString());
			// The file name is everything before the first dot of the stored name.
			String fileName = cmdAudioParam.get(0).toString().split("\\.")[0];
			if (cmdAudioParam.toString().contains("oss")) {
				int fileLenInt = change(cmdAudioParam.get(5).toString());
				location = cmdAudioParam.get(0).toString();
				fileId = cmdAudioParam.get(2).toString();
				locationPath = cmdAudioParam.get(3).toString();
				addQuoteAudioImage(x, y, location, fileId, locationPath, fileLenInt);
			} else {
				int fileLenInt = getMp3Duration(plistPath + "/rcmds/" + fileName + ".mp3");
				addAuidoImage(x, y, fileLenInt / 1000, fileName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建视频
	 *
	 * @param cmdsParam
	 * @param cmd
	 */
	public void initVideoImage(JSONArray cmdsParam, JSONArray cmd, float scale) {
		// Cloud video entry: element 0 of the parameters is passed on as addVideoImage's sha1
		// argument, 2 as the duration, 3 as the video id and 4 as its size argument.
		try {
			float x = Float.parseFloat(cmdsParam.get(0).toString()) * scale;
			float y = Float.parseFloat(cmdsParam.get(1).toString()) * scale;
			JSONArray cmdVideoParam = new JSONArray(cmd.get(4).toString());
			String videoId = cmdVideoParam.opt(3).toString();
			String url = cmdVideoParam.opt(0).toString();
			String logoUrl = cmdVideoParam.opt(4).toString();
			addVideoImage((int) x, (int) y, cmdVideoParam.optInt(2), videoId, url, logoUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建视频
	 *
	 * @param cmdsParam
	 * @param cmd
	 */
	public void initVideoImage210(JSONArray cmdsParam, JSONArray cmd, float scale) {
		// Local video entry: same fields as initVideoImage, but the marker is built by
		// addLocalVideoImage with an empty path, so send_homework does not queue it for upload.
		try {
			float x = Float.parseFloat(cmdsParam.get(0).toString()) * scale;
			float y = Float.parseFloat(cmdsParam.get(1).toString()) * scale;
			JSONArray cmdVideoParam = new JSONArray(cmd.get(4).toString());
			String videoId = cmdVideoParam.opt(3).toString();
			String url = cmdVideoParam.opt(0).toString();
			String logoUrl = cmdVideoParam.opt(4).toString();
			int duration = cmdVideoParam.optInt(2);
			addLocalVideoImage((int) x, (int) y, "", url, logoUrl, duration, videoId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取mp3文件的播放时长
	 *
	 * @param path
	 * @return
	 */
	public int getMp3Duration(String path) {
		// Returns the duration MediaPlayer reports, in milliseconds. The player is released before
		// returning, so each call opens and frees its own instance.
		int duration = -1;
		File mp3Path = new File(path);
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(mp3Path.getAbsolutePath());
			mediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		duration = mediaPlayer.getDuration();
		mediaPlayer.release(); // 记得释放资源
		return duration;
	}



	/**
	 * 获取正确率
	 *
	 * @param rcmdsInfoPlist2
	 */
	public void initAccuracy(JSONArray rcmdsInfoPlist2) {

		// Adds the plist's ticks (RIGHT_CMDS with element 4 equal to 0) to rightNum and crosses
		// (element 4 equal to 1) to wrongNum. It then shows "--" when both are zero, otherwise the
		// error count and a percentage. Example: 3 right and 1 wrong give 300 / 4 = 75%.
		for (int i = 0; i < rcmdsInfoPlist2.length(); i++) {
			JSONArray cmd;
			try {
				cmd = new JSONArray(rcmdsInfoPlist2.get(i).toString());
				if ((Integer) cmd.get(1) == CmdsUtils.RIGHT_CMDS && (Integer) cmd.get(4) == 0) {// 正确
					rightNum++;
				} else if ((Integer) cmd.get(1) == CmdsUtils.RIGHT_CMDS && (Integer) cmd.get(4) == 1) {// 错误
					wrongNum++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		if (wrongNum == 0 && rightNum == 0) {
			errorCountText.setText("--");
			accuracyText.setText("--");
		} else {
			errorCountText.setText(String.valueOf(wrongNum));
			long number = Math.round((double) (rightNum * 100 / (rightNum + wrongNum)));
			accuracyText.setText(number + "%");
		}
	}

	/**
	 * 删除当前页的标注
	 *
	 * @param seq
	 */
	public void deleteSignCmds(int seq) {
		// Rebuilds rcmdsInfoPlist without three-element entries, without every entry of page seq,
		// and without every right/wrong count and seal entry on any page. Those counts and the
		// seal are written again at submit from rightNum, wrongNum and the seal commands. Removal
		// goes by matching JSON text, one copy per match.
		ArrayList<String> infoArray = new ArrayList<String>();
		for (int i = 0; i < rcmdsInfoPlist.length(); i++) {
			try {
				infoArray.add(rcmdsInfoPlist.get(i).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		for (int i = 0; i < rcmdsInfoPlist.length(); i++) {
			JSONArray cmd;
			try {
				cmd = new JSONArray(rcmdsInfoPlist.get(i).toString());
				if (cmd.length() == 3) {
					infoArray.remove(rcmdsInfoPlist.get(i).toString());
				} else if (seq == (Integer) cmd.get(3)
						|| (Integer) cmd.get(1) == CmdsUtils.RIGHT_ERROR_COUNT
						|| (Integer) cmd.get(1) == CmdsUtils.SEAL_CMDS) {
					infoArray.remove(rcmdsInfoPlist.get(i).toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			// 更新rcmdsInfoplist
			rcmdsInfoPlist = new JSONArray(infoArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化循环到第几页
	 */
	public void initPageSize() {
		// Shows "1/N", hides the previous arrow, hides the next arrow for a single page, and
		// registers page 1's image for output.
		pageSign = (TextView) findViewById(com.briretix.student.lib.R.id.page_sign);

		pageSign.setText(currentPage + "/" + pageSize);
		prePage.setVisibility(View.GONE);
		if (pageSize == 1) {
			nextPage.setVisibility(View.GONE);
		}

		// 把第一页的图片加到动态图片列表
		setChangePic(pidList.get(0));
	}

	/**
	 * 设置循环页码
	 *
	 * @param page
	 */
	public void setPageSize(int page) {
		pageSign.setText(page + "/" + pageSize);
	}

	/**
	 * 根据pid记录把图片添加到动态array里, 用于显示.
	 *
	 * @param pid
	 */
	public void setChangePic(int pid) {
		// Copies the page-image entry for pid with its type changed to 207 into changePic, once
		// per pid. writeCmds emits these for pages that were shown unless the output already has a
		// 207 for that page.
		for (int i = 0; i < cmdPic.length(); i++) {
			try {
				JSONArray cmdPaser = new JSONArray(cmdPic.get(i).toString());
				if (cmdPaser.optInt(2) == pid) {
					cmdPaser.put(1, 207);
					if (!changePidId.contains(pid)) {
						changePidId.add(pid);
						changePic.put(cmdPaser);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * While an AI request is pending every button except close_page is ignored, so the teacher can
     * still leave.
     */
    @Override
    public void onClick(final View v) {
        if(v.getId() != R.id.close_page ){
            if(isChecking) return;
        }

        switch (v.getId()) {
            // The button's text decides the action. With the ai_pigai label it requests AI marking
            // for the current page's OSS image and rotation and starts the scan loop. With the
            // other label it removes this page's bubbles and highlight, and on pads restores the
            // thumbnail list.
            case R.id.ai_pigai:
                String content = ai_pigai.getText().toString();
                if (content.equals(getResources().getString(R.string.ai_pigai))) {
                    int rotate = getRotate();
                    try {
                        // optString returns "" when imageOSSPathList lacks an entry for this page;
                        // a null list throws and is caught here.
                        send_request(appLike.getToken(),imageOSSPathList.optString(currentPage-1,""), rotate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    translate();
                    isAnimating = true;
                    isChecking = true;
                    imageLayer.setActivity(this);
                    imageLayer.bringToFront();
                    imageLayer.setCanTouch(true);
                } else {
                    hideAnswerDetail();
                    ai_pigai.setText(R.string.ai_pigai);
                    setCheck();
                    List<AnswerView> list_answerview = map_ai.get(currentPage);
                    if (list_answerview != null && list_answerview.size() > 0) {
                        Iterator<AnswerView> iterator = list_answerview.iterator();
                        while (iterator.hasNext()) {
                            AnswerView answerView = iterator.next();
                            imageLayer.removeView(answerView);
                            iterator.remove();
                        }
                    }

                    if (view != null) {
                        imageLayer.removeView(view);
                        view = null;
                    }

                    if(appLike.isPad()){
                        image_showdetail.setVisibility(View.GONE);
                        rl_layoutAnswer.setVisibility(View.GONE);
                        if(imagePathList.size() > 1) {
                            scrollView_contain.setVisibility(View.VISIBLE);
                        }
                    }

                }
                break;
            // Undo acts on the current page's DrawingView only.
            case R.id.undo_bt:
                micSet();
                hideAll(4);
                drawViewList.get(currentPage - 1).undo();
                break;

            // Submitting needs a network and at least one of: a comment, the no-score flag, a
            // score or a grade. Otherwise a tip dialog shows and nothing is sent. The grade seal
            // is stamped first, and sendVideo runs 200 ms later on the main thread.
            case R.id.btn_commit:
                rl_evaluate.setVisibility(View.GONE);
                if (!NetworkUtil.isNetworkConnected(mContext)) {
                    networkFailedDialog();
                    return;
                }
                if (TextUtils.isEmpty(et_saySomething.getText().toString().trim())
                        && !scoreLabel && TextUtils.isEmpty(et_score.getText().toString().trim())
                        && grade==-1) {
                    AutoDismissDialog dialog = new AutoDismissDialog(mContext, R.style.customDialog, R.layout.layout_sendtip);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    return;
                }

                addEvaluate(grade);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendVideo();
                    }
                }, 200);

                break;
            // Skip keeps the earlier evaluation: jump makes writeCmds and get305Command reuse
            // evaluate_score and evaluate_comment, and the seal follows evaluate_label2.
            case R.id.btn_jump:
                rl_evaluate.setVisibility(View.GONE);
                if (!NetworkUtil.isNetworkConnected(mContext)) {
                    networkFailedDialog();
                    return;
                }
                jump = true;
                addEvaluate(evaluate_label2);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendVideo();
                    }
                }, 200);
                break;
            case R.id.pigai_gaiz://批改操作  2
                currentFunction = 0;
                hideAll(4);
                pMore.dismiss();
                checkSeal();
                break;
            // The first tap switches to the pen; a tap while the pen is active toggles its colour
            // and size panel. hideAll(2) closes every panel except that one.
            case R.id.paint_bt://画笔
                hideAll(2);
                if (currentFunction != 1) {
                    checkPaint();
                } else {
                    if (paint_layout.getVisibility() != View.VISIBLE) {
                        paint_layout.setVisibility(View.VISIBLE);
                    } else {
                        paint_layout.setVisibility(View.GONE);
                    }

                }
                break;

            case R.id.text_bt://文字
                hideAll(1);
                if (currentFunction != 2) {
                    checkText();
                } else {

                    if (text_layout.getVisibility() != View.VISIBLE) {
                        text_layout.setVisibility(View.VISIBLE);
                    } else {
                        text_layout.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.eraser_bt://橡皮
                hideAll(0);
                if (currentFunction != 3) {
                    checkEraser();
                } else {
                    if (eraserSizeLayout.getVisibility() != View.VISIBLE) {
                        eraserSizeLayout.setVisibility(View.VISIBLE);
                    } else {
                        eraserSizeLayout.setVisibility(View.GONE);
                    }
                }
                break;

            // On pads the More button's checked state is toggled by hand here; the popup's dismiss
            // listener clears it again.
            case R.id.more_bt://更多
                hideAll(4);
                checkMore();
                if(appLike.isPad()){//如果是平板
                    if(moreBg.getChecked()){
                        moreBg.setChecked(false);
                        moreBgIcon.setChecked(false);
                    }
                    else{
                        moreBg.setChecked(true);
                        moreBgIcon.setChecked(true);
                    }
                    moreBg.view.setActivated(false);
                    moreBgIcon.view.setActivated(false);
                }
                break;

            // Ignored while the AI button shows its close_ai label, meaning bubbles are on screen.
            case R.id.rotate_bt://旋转
                if(ai_pigai.getText().toString().equals(getResources().getString(R.string.close_ai))){
                    return;
                }
                checkRotate();
                hideAll(4);
                break;

            // Pads show the tag popup anchored to the toolbar. Phones open TagActivity, whose
            // chosen tag comes back in onActivityResult.
            case R.id.tag:
                hideAll(6);
                checkTag();
                if (appLike.isPad()) {
                    showTagPopupWindow();
                } else {
                    pMore.dismiss();
                    Intent intent = new Intent(CheckHomeWorkActivity.this,TagActivity.class);
                    startActivityForResult(intent, 0x3333);
                }
                break;
            case R.id.right_bt://对勾
                hideAll(4);
                if (currentFunction != 4) {
                    checkRightSign();
                }
                break;

            case R.id.error_bt://错误
                hideAll(4);
                if (currentFunction != 5) {
                    checkErrorSign();
                }
                break;
            case R.id.pre_page:
                hideAll(4);
                toPrePage();
                break;
            case R.id.next_page:
                hideAll(4);
                toNextPage();
                break;

            case R.id.close_page:
                hideAll(4);
                showDialog();
                break;

            case R.id.image_showdetail:
                if (rl_layoutAnswer.getVisibility() == View.VISIBLE) {
                    rl_layoutAnswer.setVisibility(View.GONE);
                    if(imagePathList.size() > 1) {
                        scrollView_contain.setVisibility(View.VISIBLE);
                    }
                    hideTopic();
                } else {
                    rl_layoutAnswer.setVisibility(View.VISIBLE);
                    if(imagePathList.size() > 1) {
                        scrollView_contain.setVisibility(View.GONE);
                    }
                    padAnswerInit();
                }
                break;
            // label tells QuoteCollectionAcvity's caller flow that the pick started here; it is
            // set only when video is enabled.
            case R.id.image_quote:
                if (pMore.isShowing()) {
                    pMore.dismiss();
                }
                hideAll(4);
                if (supportVideo) {
                    label = true;
                }
                startActivity(new Intent(this, QuoteCollectionAcvity.class));
                disableTextBoxOrTag();
                break;
            case R.id.tip_know_rl:
                hideAll(4);
                rlGuide.setVisibility(View.GONE);
                llGuide.setVisibility(View.GONE);
                break;
            // Tapping while checked turns recording mode off and closes the recorder popup.
            // Otherwise the current tool is toggled off through setChecked, and the mic is marked.
            // Phones also reset the zoom. Playback stops and the recorder popup opens.
            case R.id.pigai_mic:
                if(micBt.getChecked()){
                    micSet();
                    if(null != recordPopWindow){
                        dismissPopWindow();
                        pMore.dismiss();
                    }
                }
                else{
                    //点击语音录制之前，如果已经选中其他功能，就要先取消原功能的选中状态
                    setChecked(currentSelectId);
                    if (appLike.isPad()) {
                        currentSelectId = -1;
                    }
                    micBt.setChecked(true);
                    mic_icon.setChecked(true);
                    currentFunction = 0;
                    hideAll(4);
                    pMore.dismiss();
                    if(!appLike.isPad()){
                        zoomDrawLayout.zoomTo(1.0f, false);
                    }
                    stopPlayingAudio();
                    showRecordPop();
                    disableTextBoxOrTag();
                }
                mic_icon.view.setActivated(false);
                micBt.view.setActivated(false);
                break;
            // Pads always start the external recorder and stop any MP3 recording. Phones start it
            // only when no MP3 recording is running.
            case R.id.luke_mic:
                if (appLike.isPad()) {
                    hideAll(4);
                    pMore.dismiss();
                    recordUpime();
                    if (mp3Recorder != null && mp3Recorder.isRecording()) {
                        stopRecordMp3();
                    }
                } else {
                    if (mp3Recorder == null || !mp3Recorder.isRecording()) {
                        pMore.dismiss();
                        recordUpime();
                    }
                }
                disableTextBoxOrTag();
                break;
            case R.id.quote_bt:
                if (mp3Recorder == null || !mp3Recorder.isRecording()) {
                    pMore.dismiss();
                    hideAll(4);
                    if (supportVideo) {
                        label = true;
                    }
                    startActivity(new Intent(this, QuoteCollectionAcvity.class));
                }
                disableTextBoxOrTag();
                break;
            // The recorder reports back through mCallback, which adds a compressing video marker.
            case R.id.video_mic:
                pMore.dismiss();
                mRecordVideo.execute(this, mCallback);
                break;
            // Refused while any video is still compressing. Only videos with a local path are
            // queued for upload; cloud and collection videos have none. Pads confirm through
            // SendDialog, while phones open the evaluation panel pre-filled.
            case R.id.send_homework:
                if (mRecordVideo.hasCompressTask()) {
                    ToastUtil.showShort(this, getString(R.string.voide_compressing));
                    return;
                }
                list_send.clear();
                int length = videoImageList.size();
                for (int i = 0; i < length; i++) {
                    VideoImageView videoImageView = videoImageList.get(i);
                    String path = videoImageView.getPath();
                    if (path != null && !path.equals("")) {
                        list_send.add(videoImageView);
                    }
                }
                hideAll(4);
                if (recordPopWindow != null) {
                    dismissPopWindow();
                    micSet();
                }

                if (appLike.isPad()) {
                    final SendDialog sendDialog = new SendDialog(CheckHomeWorkActivity.this);

                    sendDialog.init();
                    sendDialog.setCanceledOnTouchOutside(false);
                    sendDialog.setOnClickListener(new SendDialog.OnClickListener() {
                        @Override
                        public void onOk() {
                            if (!NetworkUtil.isNetworkConnected(mContext)) {
                                sendDialog.dismiss();
                                networkFailedDialog();
                                return;
                            }

                            // Pads read the score and comment kept in ss_score and ss_something
                            // rather than the phone's edit fields.
                            if (ss_something.trim().equals("") && !scoreLabel && ss_score.trim().equals("") && grade == -1) {
                                AutoDismissDialog dialog = new AutoDismissDialog(mContext, R.style.customDialog, R.layout.layout_sendtip);
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.show();
                                return;
                            }
                            addEvaluate(grade);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendVideo();
                                }
                            }, 200);
                        }

                        @Override
                        public void jump() {
                            if (!NetworkUtil.isNetworkConnected(mContext)) {
                                sendDialog.dismiss();
                                networkFailedDialog();
                                return;
                            }

                            jump = true;
                            addEvaluate(evaluate_label2);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendVideo();
                                }
                            }, 200);
                        }
                    });
                    sendDialog.show();
                } else {
                    rl_evaluate.setVisibility(View.VISIBLE);
                    // Pre-selects the saved grade; a label outside 0..4 leaves every grade image
                    // unselected.
                    switch (evaluate_label2) {
                        case 0:
                            evaluateImageInit();
                            image_hard.setImageResource(R.drawable.hard_selected);
                            grade=0;
                            break;
                        case 1:
                            evaluateImageInit();
                            image_pass.setImageResource(R.drawable.pass_selected);
                            grade=1;
                            break;
                        case 2:
                            evaluateImageInit();
                            image_good.setImageResource(R.drawable.good_selected2);
                            grade=2;
                            break;
                        case 3:
                            evaluateImageInit();
                            image_better.setImageResource(R.drawable.better_selected);
                            grade=3;
                            break;
                        case 4:
                            evaluateImageInit();
                            image_best.setImageResource(R.drawable.best_selected);
                            grade=4;
                            break;
                    }

                    if (evaluate_score != -1) {
                        et_score.setText(evaluate_score + "");
                    }
                    // The score field is filled from the mark counts: 60 with no marks, 0 with no
                    // ticks, otherwise the rounded percentage. Example: 3 right and 1 wrong show
                    // 75.
                    if(wrongNum == 0 && rightNum == 0) {
                        et_score.setText("60");
                    } else if(rightNum == 0) {
                        et_score.setText("0");
                    } else {
                        et_score.setText(Math.round(rightNum*100.0f/(rightNum + wrongNum)) + "");
                    }
                    if (!evaluate_comment.equals(""))
                        et_saySomething.setText(evaluate_comment);

                }

                break;
            // Closing the panel clears the grade, comment and score back to 60 and hides the soft
            // keyboard.
            case R.id.rl_evaluate_close:
                clearEvaluate();
                rl_evaluate.setVisibility(View.GONE);
                hideKeyboard();
                break;

            case R.id.imageRevision://是否需要订正
                revisionLabel = !revisionLabel;
                imageNotRevison.setImageResource(revisionLabel ? R.drawable.ic_square_selected : R.drawable.ic_square_normal);
                break;
            // Toggling no-score also locks or unlocks the score field through scoreState.
            case R.id.image_circle://圈分
                scoreLabel = !scoreLabel;
                scoreState();
                break;

            //评价等级：再次点击已选中的等级则取消选择
            case R.id.image_hard:
                if (grade != 0) {
                    grade = 0;
                    evaluateImageInit();
                    image_hard.setImageResource(R.drawable.hard_selected);
                } else {
                    grade = -1;
                    image_hard.setImageResource(R.drawable.hard_normal);
                }
                break;
            case R.id.image_pass:
                if (grade != 1) {
                    grade = 1;
                    evaluateImageInit();
                    image_pass.setImageResource(R.drawable.pass_selected);
                } else {
                    grade = -1;
                    image_pass.setImageResource(R.drawable.pass_normal);
                }
                break;
            case R.id.image_good:
                if (grade != 2) {
                    grade = 2;
                    evaluateImageInit();
                    image_good.setImageResource(R.drawable.good_selected2);
                } else {
                    grade = -1;
                    image_good.setImageResource(R.drawable.good_normal);
                }
                break;
            case R.id.image_better:
                if (grade != 3) {
                    grade = 3;
                    evaluateImageInit();
                    image_better.setImageResource(R.drawable.better_selected);
                } else {
                    grade = -1;
                    image_better.setImageResource(R.drawable.better_normal);
                }
                break;
            case R.id.image_best:
                if (grade != 4) {
                    grade = 4;
                    evaluateImageInit();
                    image_best.setImageResource(R.drawable.best_selected);
                } else {
                    grade = -1;
                    image_best.setImageResource(R.drawable.best_normal);
                }
                break;

            // Crops the current page into crop.jpg in the app's external files folder. A RESULT_OK
            // from the cropper opens the wrong-question list for this student. Errors are ignored.
            case R.id.tvAdd://截图
                try {
                    cropFile = new File(getExternalFilesDir("")+"/"+"crop.jpg");
                    if(!cropFile.exists()){
                        cropFile.createNewFile();
                    }

                    String path = imagePathList.get(currentPage-1);
                    Uri source = Uri.fromFile(new File(path));
                    startActivityForResult(new Crop(source).output(Uri.fromFile(cropFile))
                            .getIntent(this), 39321);
                }catch (Exception e){
                    String message = e.toString();
                }
                break;

            default:
                break;

        }
    }

    /**
     * Lets the delete button's handler react to deleteTag's outcome.
     */
    public interface DeleteTagCallback {
        void deleteTagFailed();

        void deleteTagSuccess();
    }

    /**
     * Fetches the tag list on every call and shows it in a popup under the tag button. The stored
     * selection index is reset to 0 if the list shrank. The delete button shows only for a
     * selected tag with a teacherId, and tagText takes the adapter's current tag.
     */
    private void showTagPopupWindow() {
        RetrofitHelper.getService().getAnnotationTag(new BasicReq())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                        .subscribe(list -> {
                            EasyPopup mTagPopup = EasyPopup.create()
                                    .setContentView(this, R.layout.popupwindow_tag)
                                    .setAnimationStyle(R.style.popwindow_select_pen_style)
                                    .setFocusAndOutsideEnable(true)
                                    .setBackgroundDimEnable(false)
                                    .setDimValue(0.2f).apply();
                            RecyclerView mRcv = mTagPopup.getContentView().findViewById(R.id.rcv);
                            ImageView mAddTagBt = mTagPopup.getContentView().findViewById(R.id.iv_add_tag);
                            ImageView mDeleteBt = mTagPopup.getContentView().findViewById(R.id.iv_delete);

                            //新增标签
                            mAddTagBt.setOnClickListener(v -> {
                                //弹框设置
                                showAddTagDialog(list);
                            });

                            GridLayoutManager manager = new GridLayoutManager(CheckHomeWorkActivity.this, 1);
                            manager.setOrientation(GridLayoutManager.VERTICAL);
                            mRcv.setLayoutManager(manager);
                            TagAdapter adapter = new TagAdapter(CheckHomeWorkActivity.this);
                            mRcv.setAdapter(adapter);

                            //记录当前选中的标签item index
                            adapter.setData(list);
                            int currentSelectIndex = SpUtils.getIntValue("current_select_tag_index");
                            if (list != null && list.size() != 0) {
                                if (currentSelectIndex >= list.size()) {
                                    currentSelectIndex = 0;
                                    SpUtils.saveIntValue("current_select_tag_index", currentSelectIndex);
                                }
                                AnnotationTagResp resp = list.get(currentSelectIndex);
                                if(resp != null && !TextUtils.isEmpty(resp.teacherId)) {
                                    mDeleteBt.setVisibility(View.VISIBLE);
                                }else {
                                    mDeleteBt.setVisibility(View.GONE);
                                }
                            }
                            adapter.setCurrentSelectPostion(currentSelectIndex);

                            tagText = adapter.getCurrentSelectTag();
                            mTagPopup.showAtAnchorView(tagBt, 0, 2, 0, 0);
                            //删除标签
                            mDeleteBt.setOnClickListener(view -> {
                                // The index is read at tap time, so it follows the latest
                                // selection saved by the item listener.
                                int currentSeletIndex = SpUtils.getIntValue("current_select_tag_index");
                                deleteTag(adapter.getDataList().get(currentSeletIndex).id, new DeleteTagCallback() {
                                    @Override
                                    public void deleteTagSuccess() {
                                        adapter.deleteItemByIndex(currentSeletIndex);
                                        mDeleteBt.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void deleteTagFailed() {

                                    }
                                });
                            });
                            // Tapping the already selected tag again closes the popup. Every tap
                            // stores the index and sets tagText, and the delete button follows
                            // whether the tag is custom.
                            adapter.setOnItemClickListener((text, position, isCustomTag) -> {
                                if (!TextUtils.isEmpty(tagText) && tagText.equalsIgnoreCase(text)) {
                                    mTagPopup.dismiss();
                                }
                                SpUtils.saveIntValue("current_select_tag_index", position);
                                tagText = text;
                                if(isCustomTag) {
                                    mDeleteBt.setVisibility(View.VISIBLE);
                                }else {
                                    mDeleteBt.setVisibility(View.GONE);
                                }
                            });
                        }, throwable -> {
                            if (throwable instanceof ErrorResp) {
                                ErrorCodeUtil.dealError(this, ((ErrorResp) throwable).getCode());
                            }
                        });
    }

    /**
     * Deletes a tag on the server. The map step turns any response into a success message, and
     * only an error reaches the second handler, which reports failure through the callback.
     */
    private void deleteTag(String id, DeleteTagCallback callback) {
        LoadingDialog dialog = progressDialog.getMyDialog(CheckHomeWorkActivity.this, R.string.loading, true);
        dialog.show();
        DeleteTagReq req = new DeleteTagReq();
        req.id = id;
        RetrofitHelper.getService().delAnnotationTag(req)
                .map(new Function<TagResp, TagResp>() {
                    @Override
                    public TagResp apply(TagResp resp) throws Throwable {
                        dialog.dismiss();
                        TagResp resp_1 = null;
                        if (resp == null) {
                            resp_1 = new TagResp();
                            resp_1.message = getResources().getString(R.string.tag_delete_successfully);
                            return resp_1;
                        }
                        resp_1 = new TagResp();
                        resp_1.message = getResources().getString(R.string.tag_delete_successfully);
                        return resp_1;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(CheckHomeWorkActivity.this)))
                .subscribe(resp -> {
                    // The map step always supplies a value, so a null here is not expected.
                    if (resp == null) {
                        MyToast.makeText(this, getResources().getString(R.string.tag_delete_failed), MyToast.InfoType.Success);
                        if(callback != null) {
                            callback.deleteTagFailed();
                        }
                        return;
                    }
                    if(callback != null) {
                        callback.deleteTagSuccess();
                    }
                    MyToast.makeText(this, resp.message, MyToast.InfoType.Success).show();
                }, throwable -> {
                    MyToast.makeText(this, getResources().getString(R.string.tag_delete_failed), MyToast.InfoType.Success);
                    if(callback != null) {
                        callback.deleteTagFailed();
                    }
                    if (throwable instanceof ErrorResp) {
                        ErrorCodeUtil.dealError(CheckHomeWorkActivity.this, ((ErrorResp) throwable).getCode());
                    }
                });
    }

    /**
     * The dialog is built once and reused: 9/20 of the screen width and 232dp tall, with the field
     * cleared before each show. An empty entry shows an error toast instead of adding.
     */
    final void showAddTagDialog(List<AnnotationTagResp> list) {
        if(customDialogUtil == null) {
            customDialogUtil = new CustomDialogUtil.Builder()
                    .setCancelable(false)
                    .setContentView(R.layout.dialog_add_tag, FontUtil.getScreenWidth(this) * 9 / 20, Res.dp2px(this, 232))
                    .setOnClickListener(R.id.btnOk, view -> {
                        customDialogUtil.dismiss();
                        String tag = ((EditText) customDialogUtil.findViewById(R.id.etTag)).getText().toString().trim();
                        if (TextUtils.isEmpty(tag)) {
                            //标签内容为空时
                            MyToast.makeText(CheckHomeWorkActivity.this, getResources().getString(R.string.tag_empty_tip), MyToast.InfoType.Error).show();
                        } else {
                            //新增标签
                            goToAddTag(list, tag);
                        }
                    })
                    .setOnClickListener(R.id.btnCancel, (view) -> {
                        customDialogUtil.dismiss();
                    })
                    .build(this);
        }
        if(!customDialogUtil.isShowing()) {
            EditText etTag = (EditText) customDialogUtil.findViewById(R.id.etTag);
            etTag.setText("");
            customDialogUtil.show();
        }
    }
    /**
     * Refuses a tag already in the loaded list, compared without case: "Math" matches "math".
     * Otherwise it sends the add request with a loading dialog.
     */
    private void goToAddTag(List<AnnotationTagResp> list, String tag) {
        //查看输入的tag是不是已经存在
        for (AnnotationTagResp mTag : list) {
            if (tag.equalsIgnoreCase(mTag.tag)) {
                MyToast.makeText(CheckHomeWorkActivity.this, "该标签已存在", MyToast.InfoType.Error).show();
                return;
            }
        }
        LoadingDialog dialog = progressDialog.getMyDialog(this, R.string.loading, true);
        dialog.show();
        AddTagReq req = new AddTagReq();
        req.tag = tag;
        RetrofitHelper.getService().addAnnotationTag(req)
                .map(new Function<TagResp, TagResp>() {
                    @Override
                    public TagResp apply(TagResp resp) throws Throwable {
                        dialog.dismiss();
                        TagResp resp_1 = null;
                        if (resp == null) {
                            resp_1 = new TagResp();
                            resp_1.message = "新增标签成功";
                            return resp_1;
                        }
                        resp_1 = new TagResp();
                        resp_1.message = "新增标签成功";
                        return resp_1;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(CheckHomeWorkActivity.this)))
                .subscribe(resp -> {
                    if (resp == null) {
                        MyToast.makeText(CheckHomeWorkActivity.this, "新增标签失败", MyToast.InfoType.Success);
                        return;
                    }
                    MyToast.makeText(CheckHomeWorkActivity.this, resp.message, MyToast.InfoType.Success).show();
                }, throwable -> {
                    MyToast.makeText(CheckHomeWorkActivity.this, "新增标签失败", MyToast.InfoType.Error);
                    if (throwable instanceof ErrorResp) {
                        ErrorCodeUtil.dealError(CheckHomeWorkActivity.this, ((ErrorResp) throwable).getCode());
                    }
                });
    }
    /**
     * Grades 0..4 stamp seal types 2..6 at the layer width minus 60dp and 40dp from the top. -1 or
     * any other value stamps nothing. addSign removes any older seal first.
     */
    private void addEvaluate(int evaluateLevel) {
        switch (evaluateLevel) {
            case 0:
                addSign(imageLayer.getWidth() - marginRignt,marginTop,2, false);
                break;
            case 1:
                addSign(imageLayer.getWidth() - marginRignt,marginTop,3, false);
                break;
            case 2:
                addSign(imageLayer.getWidth() - marginRignt,marginTop,4, false);
                break;
            case 3:
                addSign(imageLayer.getWidth() - marginRignt,marginTop,5, false);
                break;
            case 4:
                addSign(imageLayer.getWidth() - marginRignt,marginTop,6, false);
                break;
            default:
                break;
        }
    }

    /**
     * Passes the current page's image path to the external recorder.
     */
    public void recordUpime() {
        Intent intent = new Intent();
        intent.putExtra("zyImagePath", imagePathList.get(currentPage - 1));
        WebWrapper.startP403Record(CheckHomeWorkActivity.this, intent);
    }

    /**
     * Confirm-to-leave dialog. OK stops every compression, broadcasts close_check_homework, resets
     * the shared paints and finishes; cancel only closes the dialog.
     */
    public void showDialog(){
        ExitOperationDialog.OnClickListener o = new ExitOperationDialog.OnClickListener() {
            @Override
            public void onOk(ExitOperationDialog dialog) {
                mRecordVideo.closeAllCompress();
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
        ExitOperationDialog dialog = new ExitOperationDialog(this, R.string.confirm_to_out,R.string.ok,R.string.cancel);
        dialog.setOnClickListener(o);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        showDialog();
    }
    //翻页功能
    public void toNextPage() {
        //隐藏当前页码的文本框
        List<AnswerView> list = map_ai.get(currentPage);
        // Leaving a page detaches its AI, text and tag views and freezes any box still being
        // edited. Zoom is reset before moving on. The new page is then registered for output and
        // its layer rebuilt. Its annotations load once, and its text, tags and bubbles are
        // attached with the undo and AI controls updated.
        if(list != null && list.size() > 0) {
            for (AnswerView view : list) {
                imageLayer.removeView(view);
            }
        }
        List<MyText> list_text = map.get(currentPage);
        if(list_text != null && list_text.size() > 0) {
            for (MyText view : list_text) {
                imageLayer.removeView(view);
            }
        }
        List<MyText> list_tag = mapTag.get(currentPage);
        if(list_tag != null && list_tag.size() > 0) {
            for (MyText view : list_tag) {
                imageLayer.removeView(view);
            }
        }
        // Runs before currentPage changes, so it freezes boxes on the page being left.
        disableTextBoxOrTag();
        zoomDrawLayout.zoomTo(1f,false);
        currentPage++;
        setChangePic(pidList.get(currentPage - 1));
        setLayoutParams();
        setUnTouchAble();

        // Plist marks of each page are built only on its first visit.
        if(!isAddSign.get(currentPage - 1)) {
            initSign(pidList.get(currentPage - 1), false);
            deleteSignCmds(pidList.get(currentPage- 1));
            isAddSign.set(currentPage - 1, true);
        }

        changeNextPreImage();
        setPageSize(currentPage);
        //调整每页包含的文本框
        List<MyText> list1 = map.get(currentPage);
        if(list1 != null && list1.size() > 0) {
            for(int i = 0, size = list1.size(); i < size; i++) {
                imageLayer.addView(list1.get(i));
            }
        }
        List<MyText> list1_tag = mapTag.get(currentPage);
        if(list1_tag != null && list1_tag.size() > 0) {
            for(int i = 0, size = list1_tag.size(); i < size; i++) {
                imageLayer.addView(list1_tag.get(i));
            }
        }

        // The undo icon turns green when the page has undoable items.
        if(drawViewList.get(currentPage - 1).drawPathList.size() > 0) {
            undo_bt_icon.setImageResource(R.drawable.undo_bg_green);
        }else {
            undo_bt_icon.setImageResource(R.drawable.undo_bg2);
        }

        List<AnswerView> list_ai = map_ai.get(currentPage);
        if(list_ai != null && list_ai.size() > 0) {
            ai_pigai.setText(R.string.close_ai);
            setClose();
            if(list_ai.size() > 0) {
                for(AnswerView view:list_ai) {
                    imageLayer.addView(view);
                }
            }
        }else {
            ai_pigai.setText(R.string.ai_pigai);
            setCheck();
        }
    }

    //翻页功能
    public void toPrePage() {
        //隐藏当前页码的文本框
        List<AnswerView> list = map_ai.get(currentPage);
        // Mirror of toNextPage for the previous page, with the same detach, rebuild, lazy-load and
        // reattach steps.
        if(list != null && list.size() > 0) {
            for (AnswerView view : list) {
                imageLayer.removeView(view);
            }
        }
        List<MyText> list2 = map.get(currentPage);
        if(list2 != null && list2.size() > 0) {
            for (MyText view : list2) {
                imageLayer.removeView(view);
            }
        }
        List<MyText> list2_tag = mapTag.get(currentPage);
        if(list2_tag != null && list2_tag.size() > 0) {
            for (MyText view : list2_tag) {
                imageLayer.removeView(view);
            }
        }
        disableTextBoxOrTag();
        zoomDrawLayout.zoomTo(1f,false);
        currentPage--;
        setLayoutParams();
        setUnTouchAble();

        if(!isAddSign.get(currentPage - 1)) {
            initSign(pidList.get(currentPage - 1),false);
            deleteSignCmds(pidList.get(currentPage - 1));
            isAddSign.set(currentPage - 1,true);
        }
        changeNextPreImage();
        setPageSize(currentPage);
        //调整每页包含的文本框
        List<MyText> list1 = map.get(currentPage);
        if(list1 != null && list1.size() > 0) {
            for(int i = 0, size = list1.size(); i < size; i++) {
                imageLayer.addView(list1.get(i));
            }
        }
        List<MyText> list1_tag = mapTag.get(currentPage);
        if(list1_tag != null && list1_tag.size() > 0) {
            for(int i = 0, size = list1_tag.size(); i < size; i++) {
                imageLayer.addView(list1_tag.get(i));
            }
        }
        if(drawViewList.get(currentPage - 1).drawPathList.size() > 0) {
            undo_bt_icon.setImageResource(R.drawable.undo_bg_green);
        }else {
            undo_bt_icon.setImageResource(R.drawable.undo_bg2);
        }
        List<AnswerView> list_ai = map_ai.get(currentPage);
        if(list_ai != null && list_ai.size() > 0) {
            ai_pigai.setText(R.string.close_ai);
            setClose();
            if(list_ai.size() > 0) {
                for(AnswerView view:list_ai) {
                    imageLayer.addView(view);
                }
            }
        }else {
            ai_pigai.setText(R.string.ai_pigai);
            setCheck();
        }
    }

    /**
     * Jumps straight to any 1-based page using the same detach, rebuild and reattach steps. It
     * also shows the detail toggle when the page has AI bubbles and resets isFirstLoading so the
     * web page loads again.
     */
    public void toPage(int page) {
        List<AnswerView> list = map_ai.get(currentPage);
        if(list != null && list.size() > 0) {
            for (AnswerView view : list) {
                imageLayer.removeView(view);
            }
        }
        List<MyText> list_text = map.get(currentPage);
        if(list_text != null && list_text.size() > 0) {
            for (MyText view : list_text) {
                imageLayer.removeView(view);
            }
        }
        List<MyText> list_tag = mapTag.get(currentPage);
        if(list_tag != null && list_tag.size() > 0) {
            for (MyText view : list_tag) {
                imageLayer.removeView(view);
            }
        }
        disableTextBoxOrTag();
        currentPage = page;
        setChangePic(pidList.get(currentPage - 1));
        zoomDrawLayout.zoomTo(1f,false);
        setLayoutParams();
        setUnTouchAble();

        if(!isAddSign.get(currentPage - 1)) {
            initSign(pidList.get(currentPage - 1),false);
            deleteSignCmds(pidList.get(currentPage - 1));
            isAddSign.set(currentPage - 1,true);
        }
        //调整每页包含的文本框
        List<MyText> list1 = map.get(currentPage);
        if(list1 != null && list1.size() > 0) {
            for(int i = 0, size = list1.size(); i < size; i++) {
                imageLayer.addView(list1.get(i));
            }
        }
        List<MyText> list1_tag = mapTag.get(currentPage);
        if(list1_tag != null && list1_tag.size() > 0) {
            for(int i = 0, size = list1_tag.size(); i < size; i++) {
                imageLayer.addView(list1_tag.get(i));
            }
        }
        if(drawViewList.get(currentPage - 1).drawPathList.size() > 0) {
            undo_bt_icon.setImageResource(R.drawable.undo_bg_green);
        }else {
            undo_bt_icon.setImageResource(R.drawable.undo_bg2);
        }

        List<AnswerView> list_ai = map_ai.get(currentPage);
        if(list_ai != null && list_ai.size() > 0) {
            ai_pigai.setText(R.string.close_ai);
            setClose();
            if(list_ai.size() > 0) {
                for(AnswerView view:list_ai) {
                    imageLayer.addView(view);
                }
            }

            isFirstLoading = true;
            image_showdetail.setVisibility(View.VISIBLE);
        }else {
            ai_pigai.setText(R.string.ai_pigai);
            setCheck();
            image_showdetail.setVisibility(View.GONE);
        }
    }
    /**
     * Page 1 hides the previous arrow; the last page hides the next arrow; any middle page shows
     * both.
     */
    public void changeNextPreImage() {
        if(currentPage == 1) {
            prePage.setVisibility(View.GONE);
            nextPage.setVisibility(View.VISIBLE);
        }else if(currentPage == pageSize) {
            prePage.setVisibility(View.VISIBLE);
            nextPage.setVisibility(View.GONE);
        }else {
            prePage.setVisibility(View.VISIBLE);
            nextPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resizes the image layer to the current page's size under its rotation.
     */
    public void setLayoutParams() {
        ViewGroup.LayoutParams params = imageLayer.getLayoutParams();
        params.width = getCurrentWidth();
        params.height = getCurrentHeight();
        imageLayer.requestLayout();
    }


    /**
     * Rebuilds the layer for the current page: only its DrawingView is kept, and the signs, audio,
     * video and delete icons whose page id matches are re-attached. All tool buttons are unchecked
     * before setChecked re-selects the last tool, because setChecked unchecks a button that is
     * already checked.
     */
    public void setUnTouchAble() {
        imageLayer.removeAllViews();
        imageLayer.addView(drawViewList.get(currentPage - 1));
        imageLayer.setCanTouch(false);
        drawImage();
        drawAudioImage();
        drawDeleteAudio();
        drawVideoImage();
        drawDeleteVedio();
       if(currentSelectId == R.id.paint_bt || currentSelectId == R.id.error_bt ||
               currentSelectId == R.id.right_bt || currentSelectId == R.id.text_bt || currentSelectId == R.id.tag ||
               currentSelectId == R.id.eraser_bt) {
           paintBg.setChecked(false);
           rightSignBg.setChecked(false);
           errorSignBg.setChecked(false);
           textBg.setChecked(false);
           eraserBg.setChecked(false);
           tagBt.setChecked(false);
           setChecked(currentSelectId);
       }

    }

    /**
     * Selects the pen only if it is not already checked, so setChecked's toggle does not turn it
     * off. Mode 1 draws and mode 2 erases on the shared DrawingView paint.
     */
    public void checkPaint() {
        dismissDeleteIcon();
        dismissPopWindow();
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

    /**
     * Adds 270 degrees modulo 360, so repeated taps step 0, 270, 180, 90, 0. The layer is then
     * resized to the rotated size and redrawn.
     */
    public void checkRotate() {
        dismissDeleteIcon();
        float rotate = drawViewList.get(currentPage - 1).getRotatex() + 270;
        rotate %= 360;
        drawViewList.get(currentPage - 1).rotatex(rotate);
        setLayoutParams();
        drawViewList.get(currentPage - 1).invalidate();
        currentFunction = 0;
        disableTextBoxOrTag();
    }

    /**
     * Pads drop the popup 64dp to the right, overlapping the button. Phones anchor it to the
     * bottom-left, raised 55dp when the recorder popup is open and 1dp otherwise.
     */
    public void checkMore() {
        dismissDeleteIcon();
        int[] location = new int[2];
        moreBg.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
        if (appLike.isPad()) {
            pMore.showAsDropDown(moreBg, Res.dp2px(CheckHomeWorkActivity.this, 64), -(moreBg.getHeight()));
        } else {
            if (recordPopWindow != null) { // 录音弹窗存在时抬高显示位置
                pMore.showAtLocation(moreBg, Gravity.BOTTOM | Gravity.LEFT,
                        location[0], moreBg.getHeight() + Res.dp2px(CheckHomeWorkActivity.this, 55));
            } else {
                pMore.showAtLocation(moreBg, Gravity.BOTTOM | Gravity.LEFT,
                        location[0], moreBg.getHeight() + Res.dp2px(CheckHomeWorkActivity.this, 1));
            }
        }
    }

    /**
     * Sign type 0 makes the layer place ticks on tap; bringing it to the front lets it receive the
     * touches.
     */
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

    /**
     * Places a new tick, cross or seal with a fresh id. The mark is attached by a DragView and
     * recorded in CmdsUtils at page width/500. Counted ticks and crosses also join the page's undo
     * list and accuracy, and a seal first removes any existing seal.
     */
    public void addSign(int xPosition, int yPosition, int signType,
                        boolean isAccuracy) {

        // While page 1 loads with no grade label, seals are not stamped.
        if (evaluate_label2 == -1 && signType >= 2 && signType <= 6 && isFirst) {
            return;
        }

        if (signType != 0 && signType != 1) {
            checkHasSeal();
        }

        String id = CmdsUtils.getRandomId();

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

        // Example: a 1000-pixel-wide page gives a ratio of 2, so a 60-pixel heightOffset is stored
        // as 30 in the 500-wide space.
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
        mCmdUtilds.saveCmds(imageView, ratio);

        imageSignList.add(imageView);

        if (isAccuracy) {
            addAccuracy(imageView);
        }

        if ((signType == 0 || signType == 1) && !isAccuracy) {
            dismissDeleteIcon();
        }

        if (signType == 0 || signType == 1) {
            setIsCanUndo(true);
        }
        disableTextBoxOrTag();
    }

    /**
     * Rebuilds a tick, cross or seal from the plist with its original id. Unlike addSign it never
     * skips seals and leaves the undo icon and open text boxes alone.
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
     * Removes the first sign with this id, updates the accuracy, and deletes the command by id.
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

    /**
     * Only RIGHT_CMDS signs count: index 1 adds an error, index 0 a correct answer; seals change
     * nothing.
     */
    public void addAccuracy(ImageViewSign imageView) {
        if (imageView.getIndex() == 1 && imageView.getType() == CmdsUtils.RIGHT_CMDS) {
            wrongNum += 1;
            dealAccuracy();
        } else if (imageView.getIndex() == 0 && imageView.getType() == CmdsUtils.RIGHT_CMDS) {
            rightNum += 1;
            dealAccuracy();
        }
    }

    /**
     * Seals also set grade to their level, so stamping one counts as choosing that grade.
     */
    public void setFileInfo(ImageViewSign imageView, int signType) {
        // 0 是对号，1是叉号，2-6 是印章
        if (signType == 0) {
            imageView.setFileName("pigajieguo_0.png");
            imageView.setIndex(0);
            imageView.setImageSrc(0);
            imageView.setType(CmdsUtils.RIGHT_CMDS);

        } else if (signType == 1) {
            imageView.setFileName("pigajieguo_1.png");
            imageView.setType(CmdsUtils.RIGHT_CMDS);
            imageView.setImageSrc(1);
            imageView.setIndex(1);
        } else if (signType == 2) {
            imageView.setSealImage(R.drawable.seal_hard);
            imageView.setFileName("grade_0.png");
            imageView.setIndex(0);
            grade = 0;
            imageView.setType(CmdsUtils.SEAL_CMDS);

        } else if (signType == 3) {
            imageView.setSealImage(R.drawable.seal_pass);
            imageView.setType(CmdsUtils.SEAL_CMDS);
            imageView.setIndex(1);
            imageView.setFileName("grade_1.png");
            grade = 1;

        } else if (signType == 4) {
            imageView.setSealImage(R.drawable.seal_not_bad);
            imageView.setIndex(2);
            imageView.setFileName("grade_2.png");
            imageView.setType(CmdsUtils.SEAL_CMDS);
            grade = 2;
        } else if (signType == 5) {
            imageView.setSealImage(R.drawable.seal_good);
            imageView.setIndex(3);
            imageView.setFileName("grade_3.png");
            imageView.setType(CmdsUtils.SEAL_CMDS);
            grade = 3;

        } else if (signType == 6) {
            imageView.setSealImage(R.drawable.seal_excellent);
            imageView.setIndex(4);
            imageView.setFileName("grade_4.png");
            imageView.setType(CmdsUtils.SEAL_CMDS);
            grade = 4;
        }
    }

    /**
     * The distances are read from resources only once.
     */
    private void initArray() {
        if (int_distance == null) {
            int_distance = getResources().getIntArray(R.array.detete_icon_distance);
        }
    }

    /**
     * Adds a voice marker for a clip recorded into the rcmds folder; the id doubles as the file
     * name without ".mp3". Its command is saved with the current page's ratio. A delete icon is
     * placed to the right, at a distance that differs between phone and pad.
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
     * Adds a marker for cloud audio with a fresh id. The duration, the per-file duration cache and
     * the saved command are set only when the duration is non-zero.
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

    /**
     * The sign ties the delete icon to its audio marker; deleteAudio also relies on both lists
     * growing together.
     */
    public void addDeleteAudioImage(int xPosition, int yPosition,
                                    String sign) {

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

    /**
     * Adds a cloud video marker with a fresh id and saves its command under a random ".upime"
     * name. Duration shows as minutes and seconds: 75 becomes 1'15" and 45 stays 45". When not
     * every known video passed, its examine state is shown.
     */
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
        mCmdUtilds.saveVideoCmds(xPosition, yPosition, ratio,
                CmdsUtils.getRandomId() + ".upime", id,
                pidList.get(currentPage - 1), videoId, sha1, size, duration);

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

        if (!isAllPassed) {
            setVideoImageStatus(mView);
        }
    }

    /**
     * Stacks a freshly recorded or picked local video at two-thirds of the width, with its
     * duration read from the file. The page's video count goes up.
     */
    public VideoImageView addLocalVideo(String path) {

        int num = eachVideoMap.get(currentPage - 1);
        int y_positon = Res.px2dp(CheckHomeWorkActivity.this, imageLayer.getHeight() / 4) + 100 * num + 5 * getPageVideo();
        if (y_positon + 100 > imageLayer.getHeight()) {
            y_positon = Res.px2dp(CheckHomeWorkActivity.this, imageLayer.getHeight() / 4);
        }
        int duration = getVideoDuration(path);
        VideoImageView view = addLocalVideoImage(imageLayer.getWidth() / 3 * 2, y_positon, path,
                "", "", duration, "");

        eachVideoMap.put(currentPage - 1, num + 1);

        return view;
    }

    /**
     * The path set here is what send_homework checks to queue the video for upload. Its command is
     * saved under a random ".mp4" name with the given location and id.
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

    /**
     * Builds a marker for a collection video, which has a file id but no local path, so it is
     * never uploaded again. The caller increments the page's video count.
     */
    public void addQuoteVideoImage(int xPosition, int yPosition, CommonFileEntity entity) {

        dismissDeleteIcon();

        String id = CmdsUtils.getRandomId();

        VideoImageView mView = new VideoImageView(this);
        mView.setSign(id);
        mView.setxPosition(xPosition);
        mView.setyPosition(yPosition);
        mView.setPageId(pidList.get(currentPage - 1));
        mView.setFileId(entity.getMyId());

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

    /**
     * Re-attaches the current page's signs. Signs never dragged are shifted back by the offsets,
     * and any sign past the page edge is pulled inside. Example: a 500-wide page with a 50-wide
     * sign at x 480 overflows, so x becomes 500 - 25 = 475.
     */
    public void drawImage() {
        for (int i = 0; i < imageSignList.size(); i++) {
            ImageViewSign imageView = imageSignList.get(i);
            if (imageView.getPid() == pidList.get(currentPage - 1)) {

                int x_position = imageView.getxPosition();
                int y_position = imageView.getyPosition();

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

    /**
     * Re-attaches the current page's audio markers at their stored positions, bounded by the page
     * size.
     */
    public void drawAudioImage() {
        for (int i = 0; i < audioImageList.size(); i++) {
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

    /**
     * Same for video delete icons, which share type 14 with addDeleteVideoImage.
     */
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

    /**
     * 删除指定录音
     **/
    public void deleteAudio(String fileId) {
        // Relies on audioImageList and deleteAudioList staying parallel, which holds because each
        // add appends to both. The clip's local file is deleted too, and playback stops first if
        // it is playing.
        for (int i = 0; i < audioImageList.size(); i++) {
            if (audioImageList.get(i).sign.equals(fileId)) {
                if (audioImageList.get(i).isPlaying)
                    stopPlayingAudio();
                audioImageList.get(i).file.delete();

                imageLayer.removeView(audioImageList.get(i));
                imageLayer.removeView(deleteAudioList.get(i));
                audioImageList.remove(i);
                deleteAudioList.remove(i);
            }
        }
        mCmdUtilds.deleteCmds(fileId);
    }

    /**
     * Linear search by sign; returns null when no delete icon matches.
     */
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
        // Relies on videoImageList and videoDeleteImageList staying parallel. A matching video
        // also has its compression cancelled and its file id dropped from the submit lists.
        for (int j = 0; j < videoImageList.size(); j++) {

            VideoImageView videoImageView = videoImageList.get(j);
            DeleteView deleteImageView = videoDeleteImageList.get(j);
            //视频删除
            if (videoImageView.getSign().equals(fileId)){
                imageLayer.removeView(videoImageView);
                imageLayer.removeView(deleteImageView);
                videoImageList.remove(videoImageView);
                videoDeleteImageList.remove(deleteImageView);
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
        // Hides every visible delete icon on signs, audio and videos across all pages.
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
        // Counts audio markers whose page id matches the current page.
        int result = 0;
        for (int i = 0; i < audioImageList.size(); i++) {
            if (audioImageList.get(i).pageId == pidList.get(currentPage - 1)) {
                result++;
            }
        }
        return result;
    }

    //播放云端视频
    public void playUpime(String url){
        // The player receives a JSON array of the homework id and the video file id.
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
        // Reverses addAccuracy when a tick or cross is deleted.
        if (viewSign.getType() == CmdsUtils.RIGHT_CMDS && viewSign.getIndex() == 0){ //正确
            rightNum--;
            dealAccuracy();
        }else if (viewSign.getType() == CmdsUtils.RIGHT_CMDS && viewSign.getIndex() == 1){ //错误
            wrongNum--;
            dealAccuracy();
        }
    }


    /**
     * 处理正确率
     **/
    public void dealAccuracy(){
        // Example: 2 right and 1 wrong show 200 / 3 = 66.67, rounded to 67%.
        if (wrongNum == 0 && rightNum == 0) { //是否有做过标记
            errorCountText.setText("--");
            accuracyText.setText("--");
        } else if (rightNum == 0) {
            errorCountText.setText(String.valueOf(wrongNum));
            accuracyText.setText("0%");
        } else {
            long result = Math.round(rightNum * 100.00 / (rightNum + wrongNum));
            accuracyText.setText(result + "%");
            errorCountText.setText(wrongNum + "");
        }
    }

    /**
     * 显示印章
     **/
    public void checkSeal(){
        // A second call while the seal popup is open closes it; its dismiss listener clears
        // sealPopWindow.
        if (sealPopWindow != null){
            dismissPopWindow();
        } else {
            sealPopWindow = HomeWorkPopWindow.getInstance();
            sealPopWindow.showPopWindwo(CheckHomeWorkActivity.this,bottomLayout,1);
            sealPopWindow.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    sealPopWindow = null;
                }
            });
        }
    }

    //删除已有的印章
    public void checkHasSeal(){
        // Removes every seal on every page, along with its command. Only a seal on the current
        // page is attached to the layer, so only that one is removed from it.
        for (int i = 0; i < imageSignList.size(); i++) {
            ImageViewSign imageViewSign = imageSignList.get(i);
            if (imageViewSign.getType() != CmdsUtils.RIGHT_CMDS){ //不是就删除图片本身和指令
                if (imageViewSign.getPid()  == (pidList.get(currentPage - 1))) {
                    imageLayer.removeView(imageViewSign);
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
        // Each button is checked only if it was not already checked and is the one tapped, so
        // tapping the active tool turns it off. The layer accepts touches for tick, cross, text
        // and tag tools only when that button ended up checked. Drawing is enabled for the pen or
        // eraser on the same condition.
        dismissDeleteIcon();
        dismissPopWindow(); //关闭录音窗口和印章窗口

        currentSelectId = btId;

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

        enableTouch = enableTouch && (rightSignBg.getChecked() || errorSignBg.getChecked() || textBg.getChecked() ||  tagBt.getChecked());
        imageLayer.setCanTouch(enableTouch);

        boolean isEnableWrite = btId == R.id.paint_bt && paintBg.getChecked() ||
                btId == R.id.eraser_bt && eraserBg.getChecked(); //是否允许手写

        drawViewList.get(currentPage - 1).setPaintAble(isEnableWrite); //允许手写

        paintIcon.setChecked(paintBg.getChecked());
        errorSignIcon.setChecked(errorSignBg.getChecked());
        rightSignIcon.setChecked(rightSignBg.getChecked());
        eraserIcon.setChecked(eraserBg.getChecked());
        textIcon.setChecked(textBg.getChecked());
        tagIcon.setChecked(tagBt.getChecked()); //电话标签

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

    //弹出录音窗口
    public void showRecordPop(){
        // The popup anchors to the tick button on pads and to the bottom bar on phones. Dismissing
        // it stops a running recording, keeps the clip through addDismissAudio and cancels the
        // timer.
        if (recordPopWindow != null){
            dismissPopWindow();
        } else {
            recordPopWindow = HomeWorkPopWindow.getInstance();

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
        // Without microphone permission a request (code 666) is sent instead. On grant a new
        // recording starts under a fresh random name, not fileName.
        if(Permission.permissionAudio(CheckHomeWorkActivity.this)){ //有权限直接去录制语音
            startRecordMp3Again(fileName);
        }else{                         //没有权限就去申请
            request();

        }
    }

    //开始录制声音
    public void startRecordMp3Again(String fileName){
        // Records into the rcmds folder, so the clip is zipped with the homework.
        mp3Recorder = new MP3Recorder(new File(plistPath + "/rcmds/" + fileName + ".mp3"));
        try {
            mp3Recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //停止录制声音
    public void stopRecordMp3(){
        // Requires a recorder created by an earlier start.
        if (mp3Recorder.isRecording()){
            mp3Recorder.stop();
        }
    }

    //播放音频文件
    public void playMp3(final String httpUrl, String filePath, final AudioImageView audioImageView){
        // Releases any earlier player and stops all animations before creating a new one. An empty
        // httpUrl plays the local file from rcmds. Preparation is asynchronous, and a finished
        // clip releases the player and sets it to null.
        if (mediaPlayer != null) {
            stopAllAudio(); //停止其他动画
            audioImageView.stopAnim();
            mediaPlayer.stop();
            mediaPlayer.release();  //释放
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();


        try { //没有网络地址时使用本地文件
            if (httpUrl.equals("")) {
                mediaPlayer.setDataSource(plistPath + "/rcmds/" + filePath + ".mp3");
            } else {
                mediaPlayer.setDataSource(httpUrl);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        audioImageView.startAnim();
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
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        });
    }

    //播放或暂停音频
    public void playMp3Process(String httpUrl, String imageview, AudioImageView audioImageView) {

        // A second tap on the clip already loaded pauses or resumes it; any other clip starts from
        // the beginning.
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
        // Renders each page view with a non-zero width over its page image file, so the zipped
        // images include the marks. Pages whose view has no width keep their image. It then
        // rebuilds the plist.
        start = System.currentTimeMillis();

        for (int i = 0; i < drawViewList.size(); i++) {
            String imagePath = imagePathList.get(i);

            if (drawViewList.get(i).getWidth() > 0) {
                DrawingView drawingView = drawViewList.get(i);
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
        // Rebuilds info.plist. rcmds holds the new marks from CmdsUtils, then the remaining plist
        // commands, then text boxes, tags, AI answers and the score, then 207 display entries not
        // yet present. The folder is then zipped and submitted. Any failure closes the dialogs and
        // shows a network error toast.
        try {
            JSONObject jsonObject = new JSONObject(plistStr);
            //更新版本号
            double version = Float.parseFloat(jsonObject.opt("version").toString());
            // Versions below 8 become 8.0; with video support the version becomes supportCode.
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
            // Skip reuses the stored score and comment. Otherwise an empty score means -1, as does
            // the no-score flag.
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
                    currentScore = Integer.parseInt(score);
                }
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
            jsonObject.put("rcmds", new JSONArray());

            JSONArray jsonArray = jsonObject.optJSONArray("rcmds");

            //把对错数量添加上去
            CmdsUtils.getInstance().addRightAndWrong(rightNum, wrongNum);

            //把plist的301命令处理掉
            for (int i = 0; i < rcmdsInfoPlist.length(); i++) {
                JSONArray rcmdsInfoJson = new JSONArray(rcmdsInfoPlist.get(i).toString());
                // Drops the plist's old four-element count commands.
                if (rcmdsInfoJson.length() == 4 && (int) rcmdsInfoJson.get(1) == CmdsUtils.RIGHT_ERROR_COUNT) { //删除
                    rcmdsInfoPlist = CmdsUtils.removeJson(i, rcmdsInfoPlist);
                }
            }

            // 组装最新批改列表
            ArrayList cmdsList = CmdsUtils.getInstance().cmdsList;
            for (int i = 0; i < cmdsList.size(); i++) {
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
            get220Command(jsonArray, CmdsUtils.TAG_CMDS);

            get303Command(jsonArray);
            get305Command(jsonArray);


            // collect ids of existing displayCmd 207
            ArrayList removeArr = new ArrayList();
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
                    if (!removeArr.contains(jsonItem.optInt(2))) {
                        jsonArray.put(jsonItem);
                    }
                }
            }

            // 生成新的plist文件
            File myFile = new File(plistPath + "/info.plist");
            FileOutputStream fStream = new FileOutputStream(myFile);
            fStream.write(jsonObject.toString().getBytes());
            fStream.close();

            // zip文件打包
            String zipPath = getFilesDir() + "/12138/" +
                    CmdsUtils.getRandomId() + ".briretix";

            // The whole plist folder is packed into a randomly named .briretix file under
            // files/12138.
            zipFile(plistPath, zipPath);

            // References every video marker's file id and the first page's image path, relative to
            // the folder.
            String refFiles = getRefFiles();
            String firstImagePath = imagePathName.size() > 0 ? "rcmds/" + imagePathName.get(0) : "";

            // Seconds since pgDuration: 330,000 ms later gives 330. A pgDuration of 0 leaves it 0.
            long duration = 0;
            if (pgDuration > 0) {
                duration = (new Date().getTime() - pgDuration) / 1000;
            }
            // handleId is the summed media duration of all output commands, from getDuration.
            int handleId = getDuration(jsonArray.toString());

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

    /**
     * Returns a JSON array of the file ids of every video marker on every page.
     */
    public String getRefFiles() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0;i < videoImageList.size();i++){
            jsonArray.put(videoImageList.get(i).getFileId());
        }
        return jsonArray.toString();
    }

    //读取Plist文件内容
    public String readInfoPlist(String path) {
        // The buffer is sized to the file length and filled by one read. A missing file gives an
        // empty buffer and so an empty string.
        File myFile = new File(path); //info文件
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

        return "";
    }

    /**
     * 压缩文件夹
     *
     * @param inputFileName
     * @param outputFileName
     */
    public void zipFile(String inputFileName, String outputFileName) {
        // Zip errors are only logged; writeCmds continues to the submit step with the same path.
        try {
            ZIP.ZipFolder(inputFileName, outputFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregistering the receiver here pairs with registerReceiver in initBroadCast.
     */
    @Override
    protected void onDestroy() {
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
        // Sums media durations in the command list. Audio (AUDIO_CMDS and 204) takes element 5 of
        // the fifth entry; upime, new audio and local video take element 2. Only commands with
        // more than five elements count. Example: a 12 audio and a 30.5 video give 12 + 30 = 42.
        int duration = 0;
        try {
            JSONArray jsonArray = new JSONArray(lc);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray js = (JSONArray) jsonArray.get(i);
                if (js.length() > 5) {
                    int s = (Integer) js.get(1);
                    if (s == CmdsUtils.AUDIO_CMDS || s == 204) {
                        JSONArray content = (JSONArray) js.get(4);
                        String begin = content.get(5) + "";
                        int play = change(begin);
                        duration += play;
                    } else if (s == CmdsUtils.UPIME_CMDS || s == CmdsUtils.NEW_AUDIO_CMDS || s == CmdsUtils.VIDEO_CMDS) {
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
     * Whole numbers parse directly and anything else is parsed as a double and truncated: "-4"
     * gives -4 and "30.9" gives 30. Non-numeric text throws.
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
        // Resets to no grade, no comment and a score of 60.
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
        // DrawingView.mPaint is static, so the colour applies to every page.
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
        // Restores the shared static paints (colour 251,40,2, width 2, eraser 25, draw mode)
        // before leaving. Without it the next marking screen would start with this one's settings.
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
     * type names the panel to keep: 0 eraser, 1 text, 2 paint; any other value hides all three. AI
     * bubbles are reset in every case.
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
        // Adds a text box (tool 2) or tag (tool 6) at the tap point. A tag needs a chosen tagText,
        // otherwise a toast shows and nothing is added. Text takes the panel's colour and size. A
        // tag is measured and kept inside the page. Both join the page's undo list.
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

            // (1 << 30) - 1 is the largest size a MeasureSpec can carry, so AT_MOST with it
            // measures the tag at its natural size.
            int widthSpaceMode = View.MeasureSpec.makeMeasureSpec(
                    (1 << 30) - 1, View.MeasureSpec.AT_MOST);
            int heightSpaceMode = View.MeasureSpec.makeMeasureSpec(
                    (1 << 30) - 1, View.MeasureSpec.AT_MOST);
            text.measure(widthSpaceMode, heightSpaceMode);
            int measuredWidth = text.getMeasuredWidth();
            int measuredHeight = text.getMeasuredHeight();

            RelativeLayout.LayoutParams layoutP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Keeps the tag inside the page: on a 500-wide page a 120-wide tag tapped at x 450
            // starts at 380. Only the unclamped top is raised by 73.5dp, the same offset
            // get220Command adds back.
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
     * Writes every page's text boxes as [0, 302, id, page id, text, [font size], [r, g, b, 1],
     * [left, top], [width, height]] in the 500-wide space. The +10dp top and -10dp size undo
     * initTextBox's offsets, so a box reloads where it was. Ids must be numeric strings.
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
     * Writes tags (or text when type differs) as [0, type, id, page id, text, [left, top], [width,
     * height], [r, g, b]], with tags also naming the font. The +23.5dp and +73.5dp match what
     * initTag subtracts on load.
     */
    private void get220Command(JSONArray jsonArray, int type) {
        float mPs = (float) getCurrentWidth() / 500;
        Set<Integer> set = null;
        if (type == CmdsUtils.TAG_CMDS) {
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
            if (type == CmdsUtils.TAG_CMDS) {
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
                    if (type == CmdsUtils.TAG_CMDS) {
                        array_301.put("zcoolhappyfont");// 标签会有一个默认字体
                    }
                    jsonArray.put(array_301);
                }
            }
        }
    }

    /**
     * Writes AI answers as [0, 303, id, page id, answer, result JSON, eight box values, [left,
     * top], [width, height]]. The localised detail label is stored as the fixed text 查看详情, which
     * initAnswerView maps back. Width is 20 + 14 per character, so "AB" gives 48.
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
     * Writes [0, 305, score]. Skip uses evaluate_score, an empty field becomes 101, and no-score
     * becomes -1. Both 101 and -1 are written as -1.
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
        // Mirrors the undo state on the recorder popup's undo button when that popup is open.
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
     * Treats the keyboard as open when the visible frame ends above two-thirds of the window
     * height. Example: in a 1800-pixel window the limit is 1200, so a visible bottom of 1000
     * counts as open.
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
        // Only acts when isSoftShowing judges the keyboard open and the decor view has a window
        // token.
        if (isSoftShowing()) {
            View view = getWindow().peekDecorView();
            if (view != null && view.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Empty text shows a toast and keeps the dialog open; otherwise the box's content is replaced
     * and the dialog closes.
     */
    public void showTextWidow(final String content, final String id) {
        SetTextDialog dialog = new SetTextDialog(this, content);
        dialog.setOnClickListener(new SetTextDialog.OnClickListener() {
            @Override
            public void onOk() {
                String contentString = dialog.edit_content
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
        // Only searches the current page's text boxes.
        List<MyText> list = map.get(currentPage);
        for (MyText myText : list) {
            if (myText.getMyId().equals(id)) {
                myText.setTextContent(content);
            }
        }
    }

    /**
     * Searches both text boxes and tags of the current page; initMap guarantees both lists exist
     * for every page.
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
        // Freezes any box being edited on the current page: it stops editing and hides its edit
        // controls.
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
     * Freezes editing boxes of the active tool's kind on the current page and reports whether any
     * were being edited.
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
     * Pages are numbered from 1, matching currentPage.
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
     * Rebuilds a tag or text from [.., id, page id, text, [x, y], [w, h], [r, g, b], font].
     * Subtracting 23.5dp and 73.5dp reverses get220Command. The view goes into its own page's
     * list, found via pidList, but is attached now only for page 1. Other pages attach it when
     * shown.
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

            MyText tag = new MyText(this, type == CmdsUtils.TAG_CMDS ? MyText.TextType.TAG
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
            if (type == CmdsUtils.TAG_CMDS) {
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

            int index = pidList.indexOf(pid);
            if (type == CmdsUtils.TAG_CMDS) {
                mapTag.get(index + 1).add(tag);
            } else if (type == 302) {
                map.get(index + 1).add(tag);
            }

            if (index == 0) {
                imageLayer.addView(tag);
            }
        } catch (Exception e) {
            Log.e("xxxxxx", e.toString());
        }

    }

    /**
     * Rebuilds a text box from get302Command's layout. Position and size scale by page width/500,
     * and the 10dp shifts reverse the ones applied when saving. Line spacing scales with the page
     * width in dp over 500.
     */
    private void initTextBox(JSONArray jsonArray) {

        float standardWidth = (float) 500;
        float card_width = (float) getCurrentWidth();
        float ratio = card_width / standardWidth;
        double ratio_pad = Res.px2dp2(this, getCurrentWidth()) / standardWidth;
        try {

            int id = jsonArray.getInt(2);
            int pid = jsonArray.getInt(3);
            String content = jsonArray.getString(4);
            JSONArray json_fontSize = (JSONArray) jsonArray.get(5);
            int textSize = json_fontSize.getInt(0);

            JSONArray json_textColor = (JSONArray) jsonArray.get(6);
            int textColor = android.graphics.Color.rgb(json_textColor.getInt(0), json_textColor.getInt(1), json_textColor.getInt(2));

            JSONArray json_left_top = (JSONArray) jsonArray.get(7);
            double left_margin = json_left_top.getDouble(0);
            double top_margin = json_left_top.getDouble(1);

            JSONArray json_widthHeight = (JSONArray) jsonArray.get(8);
            double width = json_widthHeight.getDouble(0);
            double height = json_widthHeight.getDouble(1);

            MyText text = new MyText(this, MyText.TextType.TEXT);

            text.setPid(pid);
            text.setMyId("" + id);
            text.tv.setLineSpacing((float) (ratio_pad * 8), 1);
            text.setTextColor(textColor);

            text.tv.setText(content);
            text.tv.setTextColor(textColor);
            text.setGone();
            text.setCanEdited(false);
            text.setActivity(this);


            Log.e("xxxxxx", "字体--" + ratio_pad + "," + (float) (textSize * ratio_pad));
            text.setTextSize(textSize);
            text.setFontSize(textSize);


            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rl.leftMargin = (int) (left_margin * ratio);
            rl.topMargin = (int) (top_margin * ratio - Res.dp2px(this, 10f));
            text.setLayoutParams(rl);


            RelativeLayout.LayoutParams rl2 = (RelativeLayout.LayoutParams) text.text_parent.getLayoutParams();
            rl2.width = (int) (width * ratio + Res.dp2px(this, 10f));
            rl2.height = (int) (height * ratio + Res.dp2px(this, 10f));


            text.text_parent.setLayoutParams(rl2);

            int index = pidList.indexOf(pid);

            map.get(index + 1).add(text);

            if (index == 0) {
                imageLayer.addView(text);
            }
        } catch (Exception e) {
            Log.e("xxxxxx", e.toString());
        }
    }

    /**
     * Rebuilds an AI bubble for page pid only. It restores the answer, result JSON and eight box
     * values, then shifts the position by -28dp left and -9dp up (get303Command adds the 9dp
     * back). The result becomes ss, and the web page is re-initialised to show it.
     */
    private void initAnswerView(JSONArray jsonArray, int pid) {


        try {
            int id = jsonArray.getInt(2);
            int realPid = jsonArray.getInt(3);
            if (realPid != pid) return;
            int index = pidList.indexOf(pid);

            float standardWidth = (float) 500;
            float card_width = (float) getCurrentWidth();

            float height_wanted = card_width / standardWidth;
            String ansStr = jsonArray.getString(4);
            String extra = jsonArray.getString(5);
            JSONArray json_marginLeftTop = (JSONArray) jsonArray.get(6);

            double s0 = json_marginLeftTop.getDouble(0);
            double s1 = json_marginLeftTop.getDouble(1);
            double s2 = json_marginLeftTop.getDouble(2);
            double s3 = json_marginLeftTop.getDouble(3);
            double s4 = json_marginLeftTop.getDouble(4);
            double s5 = json_marginLeftTop.getDouble(5);
            double s6 = json_marginLeftTop.getDouble(6);
            double s7 = json_marginLeftTop.getDouble(7);


            JSONArray json_left_top = (JSONArray) jsonArray.get(7);
            double left_margin = json_left_top.getDouble(0);
            double top_margin = json_left_top.getDouble(1);

            AnswerView answerView = new AnswerView(this);
            answerView.setmActivity(this);
            answerView.setPid(realPid);
            answerView.setMyId("" + id);

            if (ansStr.equals("查看详情")) {
                answerView.setAnswer(getResources().getString(R.string.goto_detail));
            } else {
                answerView.setAnswer(ansStr);
            }

            answerView.setResult(extra);
            answerView.setS0((float) s0);
            answerView.setS1((float) s1);
            answerView.setS2((float) s2);
            answerView.setS3((float) s3);
            answerView.setS4((float) s4);
            answerView.setS5((float) s5);
            answerView.setS6((float) s6);
            answerView.setS7((float) s7);

            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            rl.leftMargin = (int) (left_margin * height_wanted - Res.dp2px(mContext, 28));
            rl.topMargin = (int) (top_margin * height_wanted) - Res.dp2px(mContext, 9);
            answerView.setLeftMargin(rl.leftMargin);
            answerView.setTopMargin(rl.topMargin);
            answerView.setLayoutParams(rl);
            ss = new JSONObject(answerView.getResult()).toString();
            initWebView();
            map_ai.get(index + 1).add(answerView);
            sort(map_ai.get(index + 1));

            if (index == 0) {
                imageLayer.addView(answerView);
            }


        } catch (Exception e) {
            Log.e("xx", e.toString());
        }


    }


    /**
     * Code 666 is the microphone request from request(); on grant recording starts under a new
     * random name.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 666) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                String mp3Name = CmdsUtils.getRandomId();
                startRecordMp3Again(mp3Name);
            }
        }
    }

    private void request() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 666);
    }


    /**
     * Replaces the current page's bubbles with the AI regions. Each region's eight box values are
     * divided by the original image width/500 (height when turned 90 or 270) to reach the 500-wide
     * space. Example: a 2000-pixel-wide image gives 4, so x 800 becomes 200. Bubbles are sorted
     * after adding.
     */
    private void parseData(String result) {
        if (map_ai.get(currentPage) != null)
            map_ai.remove(currentPage);
        if (result.equals(""))
            return;

        try {


            JSONObject json = new JSONObject(result);
            JSONArray array = json.getJSONArray("regions");


            int len = array.length();
            if (len > 0) {
                if (appLike.isPad()) {
                    image_showdetail.setVisibility(View.VISIBLE);
                }

                for (int i = 0; i < len; i++) {
                    Ai_AnswerBean bean = new Gson().fromJson(array.get(i).toString(), Ai_AnswerBean.class);

                    float height_wanted;
                    //计算缩放比例
                    if (getRotate() == 0 || getRotate() == 180) {
                        height_wanted = list_width.get(currentPage - 1) / 500.0F;  //所需要实际宽度
                    } else {
                        height_wanted = list_height.get(currentPage - 1) / 500.0F;  //所需要实际宽度
                    }


                    AnswerView answerView = new AnswerView(this);


                    answerView.setmActivity(this);

                    answerView.setS0(Float.parseFloat(bean.getBoundingBox().split(",")[0]) / height_wanted);
                    answerView.setS1(Float.parseFloat(bean.getBoundingBox().split(",")[1]) / height_wanted);
                    answerView.setS2(Float.parseFloat(bean.getBoundingBox().split(",")[2]) / height_wanted);
                    answerView.setS3(Float.parseFloat(bean.getBoundingBox().split(",")[3]) / height_wanted);
                    answerView.setS4(Float.parseFloat(bean.getBoundingBox().split(",")[4]) / height_wanted);
                    answerView.setS5(Float.parseFloat(bean.getBoundingBox().split(",")[5]) / height_wanted);
                    answerView.setS6(Float.parseFloat(bean.getBoundingBox().split(",")[6]) / height_wanted);
                    answerView.setS7(Float.parseFloat(bean.getBoundingBox().split(",")[7]) / height_wanted);
                    answerView.setMyId(CmdsUtils.getRandomId());
                    answerView.setPid(pidList.get(currentPage - 1));

                    answerView.setBean(bean);
                    // A region with no candidates, or an empty first answer, shows "?"; the error
                    // code is kept in the stored result either way.
                    if (bean.getCandidates() == null || bean.getCandidates().size() < 1) {
                        Ai_AnswerBean.Candidates string = new Ai_AnswerBean.Candidates();
                        string.setErrorCode(bean.getErrorCode());
                        answerView.setResult(new Gson().toJson(string));
                        answerView.setAnswer("?");
                    } else {
                        Ai_AnswerBean.Candidates string = bean.getCandidates().get(0);
                        string.setErrorCode(bean.getErrorCode());
                        answerView.setResult(new Gson().toJson(string));
                        if (bean.getCandidates().get(0).getAnswer().equals("")) {
                            answerView.setAnswer("?");
                        } else {
                            String aws = bean.getCandidates().get(0).getAnswer();
                            Pattern pattern = Pattern.compile("\\u9009.*([A-Z]+).*$");
                            Matcher matcher = pattern.matcher(aws);
                            if (matcher.find()) {
                                String[] str = aws.split("\\u9009");
                                aws = str[str.length - 1];
                                char[] letter = aws.toCharArray();
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int j = 0; j < letter.length; j++) {
                                    if ('A' <= letter[j] && 'Z' >= letter[j]) {
                                        stringBuilder.append(letter[j]);
                                        break;
                                    }
                                }
                                answerView.setAnswer(stringBuilder.toString());
                                Log.e("xxxxxxx", "答案为" + stringBuilder.toString());
                            } else {
                                Log.e("xxxxxxx", "答案详情为" + aws);
                                // Answers with images, or whose first line is empty or has a
                                // formula mark (backslash, parenthesis, dollar or bracket), show
                                // the detail label. Other text is cut to 8 characters on pads and
                                // 4 on phones.
                                if (aws.contains("<img")) {
                                    answerView.setAnswer(getResources().getString(R.string.goto_detail));
                                } else {
                                    aws = aws.replaceAll("<br\\s*/>", "<br>");
                                    aws = aws.replaceAll("<p><br\\s*/></p>", "");
                                    String ans = aws.split("<br>")[0];
                                    ans = Html.fromHtml(ans).toString().trim();
                                    if (TextUtils.isEmpty(ans)) {
                                        ans = getResources().getString(R.string.goto_detail);
                                    } else {
                                        //匹配字符串中有无以\(开始的公式
                                        Pattern p = Pattern.compile("[\\\\($\\[]");
                                        Matcher m = p.matcher(ans);
                                        if (m.find())
                                            ans = getResources().getString(R.string.goto_detail);
                                    }
                                    if (appLike.isPad()) {
                                        if (ans.length() > 8)
                                            ans = ans.substring(0, 8);
                                    } else {
                                        if (ans.length() > 4)
                                            ans = ans.substring(0, 4);
                                    }
                                    answerView.setAnswer(ans);
                                }
                            }
                        }
                    }
                    Log.i("xx", String.format("%s %s", answerView.getAnswer(), array.get(i).toString()));


                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    int left = (int) answerView.getS0();
                    int top = (int) answerView.getS1();
                    int width = (int) (answerView.getS2() - answerView.getS0());
                    int height = (int) (answerView.getS5() - answerView.getS3());
                    float ratio_wanted = getCurrentWidth() / 500.0F;
                    answerView.measure(0, 0);


                    // Aligns the bubble's right edge with the box's right edge. Example: s0 100,
                    // box width 80, bubble 60 pixels and ratio 2 give (100 + 80 - 30) * 2 = 300.
                    rl.leftMargin = (int) ((int) (left + width - answerView.getMeasuredWidth() / ratio_wanted) * ratio_wanted);

                    rl.topMargin = (int) (top * ratio_wanted);

                    if (bean.getCandidates() != null && bean.getCandidates().size() > 0) {

                        Log.i("xx", String.format("cont:%s,left:%d,top:%d", bean.getCandidates().get(0).getContent(), rl.leftMargin, rl.topMargin));
                    }

                    answerView.setLeftMargin(rl.leftMargin);

                    // A bubble that would pass the page bottom is moved up to sit on it.
                    if ((rl.topMargin + answerView.getMeasuredHeight()) > getCurrentHeight()) {
                        rl.topMargin = getCurrentHeight() - answerView.getMeasuredHeight();
                        answerView.setTopMargin(rl.topMargin);
                    } else
                        answerView.setTopMargin(rl.topMargin);

                    answerView.setLayoutParams(rl);
                    imageLayer.addView(answerView);
                    if (map_ai.get(currentPage) != null)
                        map_ai.get(currentPage).add(answerView);
                    else {
                        List<AnswerView> list = new ArrayList<>();
                        list.add(answerView);
                        map_ai.put(currentPage, list);
                    }
                }
                List<AnswerView> list = map_ai.get(currentPage);
                sort(list);
            }
        } catch (Exception e) {
            Log.e("xx", e.getMessage());
        }
    }

    /**
     * Loops the scan animation: each end starts it again while isAnimating is true.
     */
    private void translate() {

        animation = AnimationUtils.loadAnimation(this, R.anim.translate_scan);
        if (rl_aiScan.getVisibility() != View.VISIBLE)
            rl_aiScan.setVisibility(View.VISIBLE);
        rl_aiScan.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isAnimating)
                    translate();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Called with the login token, the page's OSS image path and the rotation in degrees; the
     * outcome arrives as an ai_pigai_get broadcast.
     */
    private void send_request(String mp3Name, String url1, int page) {

        Log.e("xxxx", url1);
        DataService.getService().ai_pigai(mp3Name, url1, page);


    }

    /**
     * When the last bubble goes, the button returns to its request label and the page's map entry
     * is removed, so later readers find null. On pads with bubbles left, the panel closes and,
     * after the first load, the first bubble's detail is sent to the page.
     */
    public void deleteAnswer(String id) {

        List<AnswerView> list = map_ai.get(currentPage);
        Iterator<AnswerView> iterator = list.iterator();
        while (iterator.hasNext()) {
            AnswerView answerView = iterator.next();
            if (answerView.getMyId().equals(id)) {
                iterator.remove();
                imageLayer.removeView(answerView);
            }

        }
        if (list.size() == 0) {
            ai_pigai.setText(R.string.ai_pigai);
            setCheck();
            map_ai.remove(currentPage);
            if (appLike.isPad()) {
                image_showdetail.setVisibility(View.GONE);
                rl_layoutAnswer.setVisibility(View.GONE);
                hideTopic();
            }

        } else {
            if (appLike.isPad()) {
                rl_layoutAnswer.setVisibility(View.GONE);
                hideTopic();

                if (!isFirstLoading) {
                    try {
                        AnswerView answerView = map_ai.get(currentPage).get(0);
                        JSONObject json = new JSONObject(answerView.getResult());
                        String s = json.toString();
                        showDetail(s);
                    } catch (Exception e) {
                        Log.e("xx", e.toString());
                    }
                }


            }
        }

    }

    /**
     * Draws a translucent green rectangle over the matching bubble's box. Example: s0 100, s2 180
     * and s1 50 at ratio 2 give a 160-wide box at left 200, top 100.
     */
    public void showTopicZone(String id) {
        List<AnswerView> list = map_ai.get(currentPage);
        for (AnswerView answerView : list) {
            if (answerView.getMyId().equals(id)) {
                if (view != null) {
                    imageLayer.removeView(view);
                }
                view = new View(this);
                view.setBackgroundColor(Color.argb(0x22, 0x03, 0xC7, 0x77));
                float ratio = getCurrentWidth() / 500.0F;
                int width = (int) (answerView.getS2() - answerView.getS0());
                int height = (int) (answerView.getS5() - answerView.getS3());
                int width_dp = Math.round(width * ratio);
                int height_dp = Math.round(height * ratio);
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(width_dp, height_dp);

                int left = (int) answerView.getS0();
                int top = (int) answerView.getS1();

                rl.leftMargin = Math.round(left * ratio);
                rl.topMargin = Math.round(top * ratio);
                view.setLayoutParams(rl);

                imageLayer.addView(view);

            }

        }

    }


    /**
     * Needs a list for the current page; deleteAnswer can remove it.
     */
    public void hideAllDeleteLabel() {
        List<AnswerView> answerViews = map_ai.get(currentPage);
        for (int i = 0; i < answerViews.size(); i++) {
            AnswerView answerView = answerViews.get(i);
            answerView.hide();
        }
    }

    public void showDetailAnswer() {

        rl_layoutAnswer.setVisibility(View.VISIBLE);
        if (appLike.isPad()) {
            if (imagePathList.size() > 1)
                scrollView_contain.setVisibility(View.GONE);
        }
    }

    public void hideTopic() {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            view = null;
        }
    }

    /**
     * Creates the detail web page, with "t" for teachers and "s" otherwise, plus a pad flag. Once
     * the wrapper is ready, the view is attached and JavaScript enabled. Debugging is on only in
     * debuggable builds. This activity is exposed to the page as upimeNative_ and p403.
     */
    public void initWebView() {
        String nc_type;
        if (appLike.isTeacher()) {
            nc_type = "t";
        } else {
            nc_type = "s";
        }


        url = SingleUrlGetter.checkHomeworkUrl(nc_type);
        if (appLike.isPad()) {
            url += "&isAndroidPad=true";
        }
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {

            @Override
            public void onPageFinished() {
                super.onPageFinished();


            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                rl_answerContainer.addView(webView.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.setJavaScriptEnabled(true);
                webView.setProperty();
                webView.loadUrl(url);


                webView.addJavascriptInterface(CheckHomeWorkActivity.this, "upimeNative_");
                webView.addJavascriptInterface(CheckHomeWorkActivity.this, "p403");

            }
        });
        webView.init(this);
    }

    /**
     * Called by the page from a non-UI thread, so the detail call is posted to the UI thread.
     */
    @JavascriptInterface
    public void pageReady(String mes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDetail(ss);
            }
        });
    }

    /**
     * s is inserted into the script as is, so it must be a valid JSON literal.
     */
    public void showDetail(String s) {
        webView.evaluateJavascript(String.format("window.analysisOCR(%s);", s), null);
    }

    /**
     * Expects [object with question and reasons, ask flag, label]. With the flag set, a dialog
     * asks for a reason first; otherwise the feedback is sent straight away.
     */
    @JavascriptInterface
    public void feedback(String s) {

        try {
            JSONArray array = new JSONArray(s);
            JSONObject json = new JSONObject(array.get(0).toString());
            question = json.optString("question");
            reason = json.optString("reasons");
            dialog_label = array.getBoolean(1);
            nc_label = array.getString(2);
            if (dialog_label) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showReasonWidow();
                    }
                });
            } else {
                DataService.getService().sendRefelect(appLike.getToken(), question, reason);
            }
        } catch (Exception e) {
            Log.e("xx", e.toString());
        }

    }

    public void showReasonWidow() {

        final ReasonDialog dialog = new ReasonDialog(this);
        dialog.setOnClickListener(new SetTextDialog.OnClickListener() {
            @Override
            public void onOk() {
                // An empty reason shows a toast and keeps the dialog open.
                String text = dialog.edit_content.getText().toString().trim();
                if (text.equals(""))
                    Toast.makeText(CheckHomeWorkActivity.this, getResources().getString(R.string.null_tip), Toast.LENGTH_SHORT).show();
                else {
                    dialog.dismiss();
                    reason = text;
                    DataService.getService().sendRefelect(appLike.getToken(), question, reason);
                }
            }
        });
        dialog.show();
    }



    /**
     * Returns every bubble on the current page to its normal look.
     */
    public void resetBubble() {
        List<AnswerView> list = map_ai.get(currentPage);
        if (list!=null&&list.size() > 0) {
            for (AnswerView ai : list) {
                ai.recover();
            }
        }
    }

    public void hideAnswerDetail() {
        rl_layoutAnswer.setVisibility(View.GONE);
        hideTopic();

    }

    /**
     * On a touch down, phones close the answer panel when the touch falls outside it, then
     * dispatch normally. Other events go to the window first and then to onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获得当前得到焦点的View，一般情况下就是editText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View v = getCurrentFocus();

            if (isShouldHideAnswerDetail(rl_layoutAnswer, ev))//判断用户点击的是否是答案详情以外的区域
            {
                if (!appLike.isPad()) {
                    rl_layoutAnswer.setVisibility(View.GONE);
                    hideTopic();
                }
            }


            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares the touch with the view's window rectangle; points on an edge also count as
     * outside. Example: a view at top 600 and 400 high excludes a touch at y 500. A null view
     * gives false.
     */
    public boolean isShouldHideAnswerDetail(View v, MotionEvent event) {
        if (v != null) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();

            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    /**
     * Highlights the first bubble's zone and opens the panel. On the first load it also caches
     * that bubble's result in ss and starts the web page.
     */
    public void padAnswerInit() {
        List<AnswerView> list = map_ai.get(currentPage);
        if (list != null && list.size() > 0) {
            AnswerView answerView = list.get(0);
            showTopicZone(answerView.getMyId());
            showDetailAnswer();
            if (isFirstLoading) {

                try {
                    JSONObject json = new JSONObject(answerView.getResult());
                    ss = json.toString();
                } catch (Exception e) {
                    Log.e("xx", e.toString());
                }

                isFirstLoading = false;
                initWebView();

            }
        }
    }

    /**
     * On pads orders bubbles by the squared distance of their first corner (s0, s1) from the
     * page's top-left; phones keep insertion order.
     */
    private void sort(List<AnswerView> list) {
        if (appLike.isPad()) {
            Collections.sort(list, new Comparator<AnswerView>() {
                @Override
                public int compare(AnswerView answerView, AnswerView t1) {
                    if ((Math.pow(answerView.getS0(), 2) + Math.pow(answerView.getS1(), 2))
                            > (Math.pow(t1.getS0(), 2) + Math.pow(t1.getS1(), 2)))
                        return 0;
                    else
                        return -1;
                }
            });
        }

    }

    private void setClose() {
        if (appLike.isPad()) {
            image_ai.setImageResource(R.drawable.image_closeai);
        }
    }

    private void setCheck() {
        if (appLike.isPad()) {
            image_ai.setImageResource(R.drawable.image_aicheck);
        }
    }

    /**
     * 17 adds the camera video, 39321 opens the wrong-question list after a crop, and 13107 takes
     * the tag chosen in TagActivity. Every result is also passed to the video recorder.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
        mRecordVideo.onActivtyResult(requestCode, data);
    }

    /**
     * Returns whole seconds from the file's millisecond duration, so 65,432 gives 65; any failure
     * gives 0.
     */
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
        return duration / 1000;
    }


    /**
     * Asks the camera for a video of at most 60 seconds at quality 1, saved under a timestamped
     * name in the external video folder. The result returns with code 17.
     */
    private void takeVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE, null);
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/video";
        File filedir = new File(dirPath);
        if (!filedir.exists()) {
            filedir.mkdir();
        }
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
        Uri uri = mContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, 17);
    }

    /**
     * Shows the sending dialog when video is off or nothing needs uploading, otherwise the upload
     * dialog. It then submits at once or starts the upload chain at index 0. The chain advances
     * through the receiver's broadcasts.
     */
    private void sendVideo() {
        int videoSize = list_send.size();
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
                    uploadVideoDialog.setTip(String.format(getResources().getString(R.string.uploadTip), 0, list_send.size() + 1));
                }
            }
        }

        if (videoSize == 0) {
            sendCheckHomeWork();
        } else {
            index_send = 0;
            VideoImageView sendVideo = list_send.get(index_send);

            if (!appLike.getUploadMode().equals("POLYV")) {
                getAliAddress();
            } else {
                uploadVideo(sendVideo.getPath());
            }
        }
    }


    /**
     * Without a write token, the Polyv signature is requested first and get_token_success resumes
     * with the queue's first video; otherwise the file uploads straight away.
     */
    private void uploadVideo(String path) {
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

    /**
     * The reply arrives as get_ali_success, carrying the address, credentials and video id.
     */
    private void getAliAddress() {
        DataService.getService().getAliYunMessage(appLike.getToken(), "title", "video.mp4");
    }

    /**
     * Uploads one file with the Alibaba VOD client. The start callback supplies the address and
     * credentials for the file. On success the file name and key are saved with type 3; a failure
     * runs sendFailed on the UI thread.
     */
    public void aliUpload(final String address, final String upToken, final String key, final String videoPath) {
        // 初始化
        final VODUploadClient uploader = new VODUploadClientImpl(mContext.getApplicationContext());
        uploader.init(new VODUploadCallback() {
            @Override
            public void onUploadSucceed(UploadFileInfo info) {
                Log.e("zzzzzz", "onsucceed --" + info.getFilePath());
                File file = new File(info.getFilePath());
                DataService.getService().saveAli(appLike.getToken(), file.getName(), key, 3);
            }

            @Override
            public void onUploadFailed(UploadFileInfo info, String code, String message) {
                Log.e("zzzzzz", "onfailed --" + info.getFilePath() + " " + code + " " + message);
                runOnUiThread(() -> sendFailed());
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
                uploader.setUploadAuthAndAddress(info, upToken, address);
            }

        });
        VodInfo vodInfo = new VodInfo();
        vodInfo.setTitle("标题");
        vodInfo.setDesc("描述");
        uploader.addFile(videoPath, vodInfo); // 添加上传文件
        uploader.start();

    }

    /**
     * Closes the screen with a notice when the plist's version is above versionCode. Example: 8.2
     * exceeds 8.1; a missing version reads as 0.
     */
    private void upgrade(JSONObject object, String versionCode) {
        float versionMax = (float) object.optDouble("version", 0.0);
        float version = Float.parseFloat(versionCode);
        if (versionMax > version) {
            ToastUtil.showLong(getApplicationContext(), getResources().getString(R.string.upgrade_tip));
            finish();
        }
    }

    /**
     * Sending failed: the sending and upload dialogs close and the network failure dialog shows.
     */
    private void sendFailed() {
        // Nulling both dialogs makes the next sendVideo create a fresh upload dialog, since it
        // builds one only when the field is null.
        if (myDialog != null) {
            myDialog.dismiss();
            myDialog = null;
        }
        if (uploadVideoDialog != null) {
            uploadVideoDialog.dismiss();
            uploadVideoDialog = null;
        }
        networkFailedDialog();
    }

    private void networkFailedDialog() {
        NetworkFailDialog dialog = new NetworkFailDialog(mContext);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    /**
     * Saves an audio command for the current page with the given type, text and dialog id, scaled
     * by page width/500.
     */
    public void addAudioCmd(String filename, int duration, int lastPage, int type, String audio, String audioTxt, String dialogId) {
        mCmdUtilds.saveAudioCmdsFromData(filename, pidList.get(currentPage - 1), filename + ".mp3", duration, lastPage, getCurrentWidth() / 500f, type, audio, audioTxt, dialogId);
    }

    /**
     * The teacher's revise setting applies only while zyStatus is below 12; the no-score setting
     * always applies. On failure the current values stay and the controls are only refreshed.
     */
    private void getTeacherSet() {
        RetrofitHelper.getService().getHomeworkSet(new BasicReq())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(resp -> {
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

    /**
     * A non-zero dingzhengTime hides the AI buttons; errors are ignored.
     */
    private void getZyDetail() {
        RetrofitHelper.getService().getZuoyeDetail(new ZuoyeDetailReq(this.zyId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(resp -> {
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

    /**
     * With no-score checked the score field cannot take focus and turns grey.
     */
    private void scoreState() {
        image_not_scoring.setImageResource(scoreLabel ? R.drawable.ic_square_selected : R.drawable.ic_square_normal);
        et_score.setFocusable(!scoreLabel);
        et_score.setFocusableInTouchMode(!scoreLabel);
        et_score.setTextColor(scoreLabel ? getResources().getColor(R.color.senddialog_text_grey) : getResources().getColor(R.color.senddialog_text_black));
    }

    /**
     * The add-to-wrong-list button appears only when the organisation enables it and this item
     * comes from a homework set.
     */
    private void getZyjOrgSetting() {
        RetrofitHelper.getService().getZyjOrgSetting(appLike.getToken(), new ZyjOrgsettingReq(appLike.getUserOrgId(), appLike.getUser().getMyOrg().getName()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(resp -> {
                    tvAddToWrong.setVisibility((resp.zyjWrongZy && isZyj) ? View.VISIBLE : View.GONE);
                }, throwable -> {
                    ToastUtil.showNetErrorShort(CheckHomeWorkActivity.this);
                });
    }

    /**
     * Parses the video_status extra as a JSON object mapping file id to status. Any status other
     * than 1 clears isAllPassed. Each id is stored in videoStatus_map and listVideoIds, and
     * writeCmds passes listVideoIds to the submit call.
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
            logger.debug(e.toString());
        }


    }


    /**
     * Drops a deleted video's id from both the submit list and the status map.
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

    /**
     * Unboxes directly, so the id must be in videoStatus_map.
     */
    private int getVideoStatus(String fileId) {
        return videoStatus_map.get(fileId);
    }

    private boolean videoIdIsContained(String id) {
        if (null != listVideoIds && listVideoIds.size() != 0)
            return listVideoIds.contains(id);
        return false;
    }

    /**
     * Applies the examine status only when the marker's file id is in listVideoIds.
     */
    private void setVideoImageStatus(VideoImageView videoIV) {
        String fileId = videoIV.getFileId();
        if (videoIdIsContained(fileId))
            videoIV.setExamineState(getVideoStatus(fileId));
    }

}
