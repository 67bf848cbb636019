package com.briretix.student.lib.activity;

import android.content.BroadcastReceiver;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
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

/**
 * Screen for marking a student's homework: tick and cross signs, drawing, text, audio and video
 * notes, score and comment, spread over pages tracked by currentPage.
 */
public class CheckHomeWorkActivity extends BaseActivity implements View.OnClickListener {

	private static final String CURRENT_COMMMENT = "currentComment";
	private static final String CURRENT_SCORE = "currentScore";
	private static final String CURRENT_GRADE = "currentGrade";
	private static final String COMMENT_INFO = "commentInfo";
	public static final String CHECKED_COLLECTION = "checked_collection";
	Logger logger = Logger.getLogger(CheckHomeWorkActivity.class);
	/**
	 * 0 打钩，1打叉
	 */
	public static final int RIGHT_SIGN = 0;
	public static final int ERROR_SIGN = 1;
	public static final int RIGHT_INDEX = 0;
	public static final int ERROR_INDEX = 1;
	public static final int AUDIO_IMAGE = 7;
	public static final int EXAMINING_PASSED = 1;
	public static final int PIC_TYPE = 201;
	/**
	 * Same value as Activity.RESULT_OK, kept as a private constant so result checks inside this
	 * class read the same.
	 */
	private static final int RESULT_OK = -1;
	public static final int SEAL_HARD = 2;
	public static final int SEAL_PASS = 3;
	public static final int SEAL_NOT_BAD = 4;
	public static final int SEAL_GOOD = 5;
	public static final int SEAL_PERFERT = 6;
	/**
	 * These statics outlive the activity instance, so a new screen sees the values left by the
	 * previous one until it overwrites them.
	 */
	public static String fileId = "";
	public static boolean label;
	public static String location = "";
	public static String locationPath = "";
	public NavigButton errorSignBg, rightSignBg, paintBg;
	ImageView undoBg;
	private NavigButton textBg, eraserBg;
	NavigButton moreBg;
	NavigButton errorSignIcon, rightSignIcon, paintIcon, textIcon,
			eraserIcon, moreBgIcon;

	private ImageView undo_bt_icon;
	private NavigButton mic_icon,rotate_bt;
	ImageView prePage,nextPage;
	TextView pageSign;
	TextView accuracyText;
	TextView errorCountText;
	TextView sendHomeWork;
	private TextView tvAddToWrong;
	
	public PaintColorSizeLayout_Teacher paint_layout;

	public EraserSizeLayout eraserSizeLayout;

	private TextColorSizeLayoutTeacher text_layout;

	MP3Recorder mp3Recorder;

	WebViewWrapper webView;

	private int studentId;
	public static final String VIDEO_STATUS = "video_status";
	public static float pointOffsetX, pointOffsetY;

	public static final String ZOOM_TO_ORIGIN = "zoom_to_origin";
	private boolean isFirst;
	public ArrayList<DrawingView> drawViewList = new ArrayList<DrawingView>();
	ArrayList<ImageViewSign> imageSignList = new ArrayList<ImageViewSign>();
	public ArrayList<AudioImageView> audioImageList = new ArrayList<AudioImageView>();
	public ArrayList<DeleteView> deleteAudioList = new ArrayList<DeleteView>();
	ArrayList<VideoImageView> videoImageList = new ArrayList<VideoImageView>();
	ArrayList<DeleteView> videoDeleteImageList = new ArrayList<DeleteView>();

	public ArrayList<Integer> pidList = new ArrayList<Integer>();
	ArrayList<String> imagePathName = new ArrayList<String>();
	ArrayList<RotateWH> layoutParamList = new ArrayList<RotateWH>();
	ArrayList<Boolean> isAddSign = new ArrayList<Boolean>();

	JSONArray rcmdsInfoPlist,cmdPic = new JSONArray(),
			changePic = new JSONArray();
	JSONArray imageOSSPathList;
	ArrayList<Integer> changePidId = new ArrayList<Integer>();
	ArrayList<String> imagePathList = new ArrayList<String>();
	public Map<Integer, Integer> eachAudioMap = new HashMap<Integer, Integer>();
	public Map<Integer, Integer> eachVideoMap = new HashMap<Integer, Integer>();
	/**
	 * Pages are counted from 1, and map_ai, map and mapTag are keyed by this page number.
	 */
	public int currentPage = 1;
	int pageSize;
	long start, pgDuration = 0;
	int bitStatus = 0;
	int heightOffset, widthOffset;
	int down_x, down_y, up_x, up_y;
	public ImageLayer imageLayer;
	int marginRignt, marginTop;
	private NavigButton tagBt;
	HomeWorkPopWindow recordPopWindow, sealPopWindow;
	private NavigButton micBt;
	public String evaluate_comment;
	public int evaluate_label2;
	public int evaluate_score;
	public MediaPlayer mediaPlayer;
	private NavigButton tagIcon;
	private String nc_label;
	public String videoPath;
	View view, view_text, view_paint;

	private LinearLayout ll_contain;
	public ZoomLayout zoomDrawLayout;
	private Button btn_jump;
	private String videoStatus;
	private Map<String, Integer> videoStatus_map;
	RelativeLayout bottomLayout;
	private boolean enableRevise = false;
	public boolean revisionLabel = false;
	public boolean scoreLabel = false;
	private EditText et_score, et_saySomething;
	private Button btn_commit;
	public int score_index = 0;
	public String ss_score = "";
	public String ss_something = "";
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
	private int[] int_distance;
	public Boolean isZyj;
	private boolean isAnimating = false;
	private Animation animation;
	PopupWindow pMore;
	private RecyclerView scrollView_contain;
	CheckWorkAdapter mCheckWorkAdapter;
	CmdsUtils mCmdUtilds;
	LoadingDialog myDialog;
	BroadcastReceiver receiver;
	UploadVideoDialog uploadVideoDialog;
	private boolean isChecking = false;
	public TextView ai_pigai;
	String tagText;
	String pigaiCb;
	String pizhuFileId;
	String pizhuUrl;
	String plistPath;
	String zyId;
	private int zyStatus;
	public int rightNum;
	public int wrongNum;
	private File cropFile;
	RelativeLayout tipKnow;
	LinearLayout llGuide;
	RelativeLayout rlGuide;
	private RelativeLayout textbox_parent;
	public int signLayoutHeight, signLayoutWidth;

	public static final int TAKE_VIDEO = 0X11;
	private static final int CROP_IMAGE = 0x9999;
	private List<String> listVideoIds;
	private static final int ADD_TAG = 0x3333;
	private List<VideoImageView> list_send = new ArrayList<VideoImageView>();
	private String supportCode = "8.1";
	/**
	 * Read once when the activity is created, so a later change to the setting only takes effect
	 * on the next screen.
	 */
	private boolean supportVideo = AppLike.getAppLike().getEnableZyVideo();// 统一控制作业评价录制
	private int x = 0, y = 0;
	CustomDialogUtil customDialogUtil;
	private boolean isAllPassed = true;
	private List<Integer> list_width = new ArrayList<>();
	private List<Integer> list_height = new ArrayList<>();
	public int currentFunction = 1;
	private boolean jump = false;
	public int grade = -1;
	int currentSelectId = -1;
	String currentplayingName = "";
	/**
	 * Text annotations for each page, keyed by page number; mapTag holds tag texts the same way.
	 */
	public Map<Integer, List<MyText>> map = new HashMap<>();
	public Map<Integer, List<MyText>> mapTag = new HashMap<>();
	Map<Integer, List<AnswerView>> map_ai = new HashMap<>();
	public boolean isFirstLoading = true;
	public String ss = "";
	String url = "";
	private String question = "";
	private String reason = "";
	private boolean dialog_label = false;
	private int index_send = -1;
	String uploadAuth = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the display awake while marking, because recording or playback can run with no
		// touch input.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Tablets mark in landscape, phones in portrait; the orientation is fixed before the
		// layout is inflated.
		if (appLike.isPad()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.check_homework_layout);

		mCmdUtilds = CmdsUtils.getInstance();
		// CmdsUtils is a shared singleton, so commands and index points from a previously opened
		// homework are cleared before this one is set up.
		CmdsUtils.getInstance().cmdsList.clear();
		CmdsUtils.getInstance().indexPoint.clear();
		// initView must run first, because the later steps and the checks below use views it
		// assigns, such as ai_pigai, image_ai and imageLayer.
		initView();
		initBroadCast();
		getIntentData();
		initData();
		initCanvas();
		initAudioVideoMap();
		marginRignt = CmdsUtils.dip2px(this, 60);
		marginTop = CmdsUtils.dip2px(this, 40);
		
		if(!appLike.getSupportZyPigaiOcr()){
			ai_pigai.setVisibility(View.GONE);
			image_ai.setVisibility(View.GONE);
		}
		// pizhuUrl must be non-null here or this throws. The value "zaipigai" hides the AI
		// operations; any other value may show them.
		if(!pizhuUrl.equals("zaipigai")){
			// map_ai must already have an entry for currentPage after initData and initCanvas,
			// otherwise get() returns null and size() throws.
			if(map_ai.get(currentPage).size()>0){
				// The AI answer layer is raised above the drawing views and made touchable so its
				// marks can be handled, and the toggle text switches to "close".
				imageLayer.bringToFront();
				imageLayer.setActivity(this);
				imageLayer.setCanTouch(true);
				ai_pigai.setText(this.getResources().getString(R.string.close_ai));
			}
		}else{
			hideAIOperation();
		}
		getTeacherSet();
		getZyDetail();
		getZyjOrgSetting();

        mRecordVideo = new RecordVideo();
        // The recorder is built last, after the screen is set up; needCompress makes results come
        // through onCompress with progress and then onSuccess.
        mRecordVideo.needCompress().maxLength(5).addCallback(mCallback);

	}

	private RecordVideo mRecordVideo;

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

		videoImageView = addLocalVideo(videoFile.getSrcPath());
		videoImageView.setPath(videoFile.getDestPath());
		mCompressVide.put(videoFile.getDestPath(), videoImageView);
		videoImageView.onCompress(videoFile.getProgress());
	}

	/**
	 * Maps a compression destination path to its view while compression is in progress. An entry
	 * is removed only when progress reaches 100.
	 */
	private Map<String, VideoImageView> mCompressVide = new HashMap<>();

	private Map<String, DragView> mCompressDragView = new HashMap<>();



	/**
	 * Holds a width and height pair in two forms, one prefixed o and one prefixed r; the naming
	 * points to the original size and the size after rotation.
	 */
	class RotateWH {
		int oWidth, oHeight, rWidth, rHeight;

		public RotateWH(int ow, int oh, int rw, int rh) {
			oWidth = ow;
			oHeight = oh;
			rWidth = rw;
			rHeight = rh;
		}
	}
	
}
