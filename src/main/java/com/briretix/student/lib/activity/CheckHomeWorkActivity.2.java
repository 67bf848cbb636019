package com.briretix.student.lib.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.CommonFileEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.CmdsUtils;
import com.briretix.student.lib.util.FileUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.AutoDismissDialog;
import com.briretix.student.lib.view.ImageLayer;
import com.briretix.student.lib.view.LoadingDialog;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckHomeWorkActivity extends BaseActivity implements View.OnClickListener{


	public static String location = "";
	public static String locationPath = "";
	public static String fileId = "";
	public static boolean label = false;//判断从资源库选择的视频还是音频
	public Boolean isZyj;//判断是否是作业集
	public int evaluate_label2;  //根据返回值,设置等级
	public ZoomLayout zoomDrawLayout;
	public int evaluate_score; //本次展示的得分
	public String evaluate_comment; //本次展示的评语
	public int grade=-1;  //批注等级

	public TextView ai_pigai;

	View view;
	WebViewWrapper webView;
	public ImageLayer imageLayer;

private RelativeLayout rlNoRevise;
	JSONArray imageOSSPathList;	// 作业图片列表oss路径
	private List<String> listVideoIds;//h5视频批注ID

	String pigaiCb;		// 批注id
	String zyId; 		// 作业id
	String pizhuFileId; // 批注文件id
	String pizhuUrl; 	// 批注文件oss路径
	String plistPath; 	// 作业plist 目录

	private int zyStatus;
	private int studentId;
	Logger logger = Logger.getLogger(CheckHomeWorkActivity.class);
	ArrayList<VideoImageView> videoImageList = new ArrayList<>();//存视频和音频
	public ArrayList<Integer> pidList = new ArrayList<>();
	ArrayList<String> imagePathName = new ArrayList<>();
	JSONArray rcmdsInfoPlist; //info.plist 中的 rcmds
	JSONArray cmdPic = new JSONArray(); //类型为 201 的图片命令
	public Map<Integer, Integer> eachVideoMap = new HashMap<>();//每页的视频个数，用来计算bottom,到时候从这里取数值
	public int currentPage = 1; //当前展示页页码

	LoadingDialog myDialog;
	UploadVideoDialog uploadVideoDialog;

	long start; //来看计算耗时
	private String nc_label;

	long pgDuration = 0;
	int bitStatus=0;
	public boolean revisionLabel = false;
	private boolean isAnimating = false;
	private boolean isChecking = false;
	private RelativeLayout rl_aiScan;
	private List<VideoImageView> list_send = new ArrayList<>();
	private String supportCode = "8.1";
	private int index_send = -1;

	BroadcastReceiver receiver;
	public void initBroadCast() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("zy_pigai_succ".equals(action)) {

					// Cleared on every result so uploaded video ids do not carry over.
					listVideoIds = null;
					String pigai = intent.getStringExtra("pigai");
					// 2207 and 2205 are handled as refusals with their own tip; any other value is
					// passed on as pizhu_succ data. Every branch closes the dialogs, resets the
					// paint and finishes.
					if (pigai != null && pigai.equals("2207")) {
						if (uploadVideoDialog != null)
							uploadVideoDialog.dismiss();
						if (myDialog != null)
							myDialog.dismiss();
						Toast.makeText(CheckHomeWorkActivity.this, getResources().getString(R.string.check_tips),
								Toast.LENGTH_SHORT).show();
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
					// Only the .mp4/.MP4 and .mp3/.MP3 spellings are checked; any other name,
					// including other case mixes, goes to addCollectionVideo.
					if (name.endsWith(".mp4") || name.endsWith(".MP4")) {
						label = false;
						addQuoteVideo(entity);
					} else if (name.endsWith(".mp3") || name.endsWith(".MP3")) {
						fileId = entity.getMyId();
						location = entity.getLocation();
						locationPath = entity.getLocationPath();

						// Stacks quoted items down the page at about 100 per item already on the
						// page, starting a quarter of the layer height down, plus 5 per video on
						// the page. If the next item would run past the layer bottom it goes back
						// to the start. Page n uses map key n-1.
						int tmpH = eachVideoMap.get(currentPage - 1) * 100 + Res.px2dp(CheckHomeWorkActivity.this, imageLayer.getHeight() / 4) + getPageVideo() * 5;
						if (tmpH + 100 > imageLayer.getHeight()) {
							tmpH = Res.px2dp(CheckHomeWorkActivity.this, imageLayer.getHeight() / 4);
						}
						// Items are inserted two thirds of the way across the layer width.
						int tmpX = imageLayer.getWidth() / 3 * 2;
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
					// jsonObject stays null when data is not valid JSON, and toString() then
					// throws here.
					webView.evaluateJavascript(String.format("window.__record_callback('%s','%s');",nc_label,jsonObject.toString()),null);
				} else if ("get_token_success".equals(action)) {
					AppLike.writetoken = intent.getStringExtra("token");
					AppLike.sign = intent.getStringExtra("sign");
					try {
						// A new token always restarts the queue at the first video, so a token
						// arriving mid-queue resends from the start.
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

						// The second number shown is list_send.size()+1. For example, with 3
						// videos and index_send 0 the tip shows 1 of 4.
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
						// Upload responses may carry the id as _id or as myId; an empty result is
						// not added to listVideoIds.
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
						// Each uploaded video is matched to its draw command by its sign; indexOf
						// gives -1 when the sign is not in indexPoint, and cmdsList.get(-1) then
						// throws, which the catch below only logs.
						int index = cmds.indexPoint.indexOf(info.getSign());
						ArrayList arr = (ArrayList) cmds.cmdsList.get(index);
						// Slot 4 of the command becomes a JSON array string: location, name, time,
						// fileId, locationPath. String values are quoted but not escaped, so a
						// quote in any of them breaks the array.
						arr.set(4, "[\"" + location + "\",\"" + name + "\"," + info.getTime() + ",\"" + fileId + "\",\""
								+ locationPath + "\"]");
						cmds.cmdsList.set(index, arr);
					} catch (Exception e) {
						Log.e("zzz", e.toString());
					}

					// 每收到一次 send_video_success 广播，就继续上传下一个视频，全部上传完后提交批改
					if (index_send < list_send.size() - 1) {
						index_send++;

						// Any upload mode other than POLYV takes the Ali route: it requests an
						// upload address first, and get_ali_success then uploads
						// list_send[index_send].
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
						// Status -1 is also treated as playable, which covers a missing extra.
						playUpime(fileId);
					}
				} else if ("get_ali_success".equals(action)) {
					String uploadAddress = intent.getStringExtra("uploadAddress");
					String uploadAuth = intent.getStringExtra("uploadAuth");
					String videoId = intent.getStringExtra("videoId");
					VideoImageView info = list_send.get(index_send);
					aliUpload(uploadAddress, uploadAuth, videoId, info.getPath());
				} else if ("send_homework_fail".equals(action)) {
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
			}
		};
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
		FileUtil.getInstance().saveLocalFile(this, entity, appLike);
	}

	/**
	 * Places the quoted video at the next free slot on the current page, then raises that page's
	 * count so the next item sits lower. eachVideoMap must already hold the key currentPage-1, or
	 * unboxing null throws.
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

	/**
	 * Same placement rule as addQuoteVideo, using the duration and ids from the resource library
	 * entity.
	 */
	public void addCollectionVideo(CommonFileEntity model) {
		// 从资源库选择的文件，按当前页已有的数量错开位置插入
		int count = eachVideoMap.get(currentPage - 1);
		int tmpH = count * 100 + Res.px2dp(this, imageLayer.getHeight() / 4)
				+ getPageVideo() * 5;
		if (tmpH + 100 > imageLayer.getHeight()) {
			tmpH = Res.px2dp(this, imageLayer.getHeight() / 4);
		}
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
		Intent intent = getIntent();

		String imagePathList = intent.getStringExtra("image_path_list");//接收图片路径的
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
		isZyj = intent.getBooleanExtra("is_zyj", false);
		if (isZyj) {
			rlNoRevise.setVisibility(View.GONE);
		}

		pgDuration = intent.getLongExtra("pg_duration", 0);
		evaluate_label2 = intent.getIntExtra("evaluate_label", 0);
		grade = evaluate_label2;
		evaluate_score = intent.getIntExtra("evaluate_score", 0);
		evaluate_comment = intent.getStringExtra("evaluate_comment");
		zyStatus = intent.getIntExtra("zy_status", 12);
		studentId = intent.getIntExtra("student_id", 0);
		initVideoStatus();
		// A status of 99 or above marks a revised homework.
		revisionLabel = zyStatus >= 99 ? true : false;

		// pidList is filled while the plist is read, so the map setup must run after
		// dealInfoPlist.
		String plist = readInfoPlist(plistPath + "/info.plist");
		dealInfoPlist(plist);
		initMap(pidList);
		initMapAnswer(pidList);

	}

	/**
	 * A parse error stops the loop at that point, leaving pidList, cmdPic and imagePathName
	 * holding only the commands read so far.
	 */
	public void dealInfoPlist(String jsonInfoPlist) {

		try {
			JSONObject obj = new JSONObject(jsonInfoPlist);
			// 获取当前的评分
			getCurrentMessage(obj);
			String version = supportCode;
			// Applied before cmds and rcmds are read, so both are read from the upgraded object.
			upgrade(obj, version);
			String cmds = obj.optString("cmds");
			rcmdsInfoPlist = new JSONArray(obj.optString("rcmds", "[]"));
			isCommented(rcmdsInfoPlist);// 判断有没有批注

			JSONArray cmdsArray = new JSONArray(cmds);
			for (int i = 0; i < cmdsArray.length(); i++) {
				JSONArray cmd = new JSONArray(cmdsArray.get(i).toString());//cmdsArray里还有array
				// Each command is an array: index 1 is its type, index 2 the page id, and index 4
				// an array whose first element is the image name.
				if ((int) cmd.get(1) == 201) {// 图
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

	private void getCurrentMessage(JSONObject obj) {
		if (obj.has("commentInfo")) {
			try {
				JSONObject commentInfo = obj.getJSONObject("commentInfo");
				// Each value in commentInfo overrides the one from the intent only when present;
				// missing keys keep the earlier value.
				evaluate_label2 = commentInfo.optInt("currentGrade", evaluate_label2);
				evaluate_score = commentInfo.optInt("currentScore", evaluate_score);
				evaluate_comment = commentInfo.optString("currentComment", evaluate_comment);
			} catch (Exception e){

			}
		}

	}

	/**
	 * bitStatus is set to 1 if any rcmd has type 205, 302, 220 or 201. It is never reset to 0
	 * here.
	 */
	public void isCommented(JSONArray array){
		for (int i = 0 ; i < array.length() ; i++){
			try {
				JSONArray ja = new JSONArray(array.get(i).toString());
				int type = ja.optInt(1);
				if (type == 205 || type == 302 || type == 220 || type == 201){
					bitStatus = 1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
}
}
