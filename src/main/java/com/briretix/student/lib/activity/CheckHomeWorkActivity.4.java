package com.briretix.student.lib.activity;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.briretix.student.lib.util.CmdsUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;

public class CheckHomeWorkActivity extends BaseActivity implements View.OnClickListener {
	/** 错题数 */
	TextView errorCountText;
	/** 正确率 */
	TextView accuracyText;
	ImageView nextPage;
	ImageView prePage;
	JSONArray rcmdsInfoPlist;// 下载作业的list集合
	String plistPath;
	private ImageView image_showdetail;
	public static String location = "";
	public static String fileId = "";
	public static String locationPath = "";
	TextView pageSign;

	int pageSize;

	public int rightNum = 0;

	public int wrongNum = 0;// 选择题错误数

	/** 作业图片的pid记录 */
	public ArrayList<Integer> pidList = new ArrayList<Integer>();

	/** cmdsPic里存的是所有标注 */
	JSONArray cmdPic = new JSONArray();
	/** 做作业统计图片 */
	JSONArray changePic = new JSONArray();
	ArrayList<Integer> changePidId = new ArrayList<Integer>();

	public int currentPage = 1;

	private int x = 0;
	private int y = 0;



	public void initSign(int seq, boolean isLoadPlist) {
		// 初始化正确率
		if (isLoadPlist) {
			initAccuracy(rcmdsInfoPlist);
		}

		// Stored coordinates are relative to a 500-unit wide page; on a 1000 px wide view scale is
		// 2.0, so a point at x = 120 is placed at 240.
		float scale = getCurrentWidth() / 500.0f;
		CmdsUtils.dip2px(mContext, 60);
		CmdsUtils.dip2px(mContext, 40);

		for (int i = 0; i < rcmdsInfoPlist.length(); i++) {
			JSONArray cmd;
			try {
				cmd = new JSONArray(rcmdsInfoPlist.get(i).toString());
				Integer.parseInt(cmd.get(1).toString());
				// Type 303 is handled for every entry, whatever page it belongs to.
				if (Integer.parseInt(cmd.get(1).toString()) == 303) {
					initAnswerView(cmd, seq);
					if (appLike.isPad() && image_showdetail.getVisibility() != View.VISIBLE) {
						image_showdetail.setVisibility(View.VISIBLE);
					}
				}

				// Entries with five or more fields carry the page index at 3 and the type-specific
				// parameter list at 5; only entries for the requested page are drawn.
				if (cmd.length() > 4 && Integer.parseInt(cmd.get(3).toString()) == seq) {
					JSONArray cmdsParam = new JSONArray(cmd.get(5).toString());

					if (Integer.parseInt(cmd.get(1).toString()) == 203) {// 语音
						initAudioImage(cmdsParam, cmd, scale);
					}else if (Integer.parseInt(cmd.get(1).toString()) == 209) {// 上传语音
						initAudioImage(cmdsParam, cmd, scale);
					} else if (Integer.parseInt(cmd.get(1).toString()) == 210) {// 本地视频
						initVideoImage210(cmdsParam, cmd, scale);
					} else if (Integer.parseInt(cmd.get(1).toString()) == 208) { // 视频
						initVideoImage(cmdsParam, cmd, scale);
					} else if (Integer.parseInt(cmd.get(1).toString()) == 220) {// 标签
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
		// Removes entries for this page (and types 300, 301) after they have been drawn, so later
		// calls for other pages scan a shorter list and never redraw these marks.
		deleteSignCmds(seq);
	}

	/**
	 * 创建对对号或者错误号控件
	 *
	 * @param cmdsParam
	 * @param cmd
	 */
	public void initRigntSign(JSONArray cmdsParam, JSONArray cmd, float scale) {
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
		try {
			x = (int) (Float.parseFloat(cmdsParam.get(0).toString()) * scale);
			y = (int) (Float.parseFloat(cmdsParam.get(1).toString()) * scale);
			JSONArray cmdAudioParam = new JSONArray(cmd.get(4).toString());
			String fileName = cmdAudioParam.get(0).toString().split("\\.")[0];
			// Matches "oss" anywhere in the serialized parameters, not only in one field.
			if (cmdAudioParam.toString().contains("oss")) {
				int fileLenInt = change(cmdAudioParam.get(5).toString());
				location = cmdAudioParam.get(0).toString();
				fileId = cmdAudioParam.get(2).toString();
				locationPath = cmdAudioParam.get(3).toString();
				addQuoteAudioImage(x, y, location, fileId, locationPath, fileLenInt);
			} else {
				// Local recordings are read from the rcmds folder beside the plist; the duration
				// comes back in milliseconds and is passed on in whole seconds.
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
		// Read even when preparing failed, so the returned value for an unreadable file depends on
		// MediaPlayer's own behaviour in that state.
		duration = mediaPlayer.getDuration();
		// Released on every path so no native player is held after the duration is read.
		mediaPlayer.release(); // 记得释放资源
		return duration;
	}



	/**
	 * 获取正确率
	 *
	 * @param rcmdsInfoPlist2
	 */
	public void initAccuracy(JSONArray rcmdsInfoPlist2) {

		for (int i = 0; i < rcmdsInfoPlist2.length(); i++) {
			JSONArray cmd;
			try {
				cmd = new JSONArray(rcmdsInfoPlist2.get(i).toString());
				// The casts need the type and result fields to be parsed JSON integers; a quoted
				// number throws ClassCastException, which the JSONException handler does not
				// catch.
				if ((Integer) cmd.get(1) == 206 && (Integer) cmd.get(4) == 0) {// 正确
					rightNum++;
				} else if ((Integer) cmd.get(1) == 206 && (Integer) cmd.get(4) == 1) {// 错误
					wrongNum++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// Counts are only ever added to, never reset here, so calling this twice over the same
		// list doubles both counts; "--" is shown only when no 206 entries have been counted at
		// all.
		if (wrongNum == 0 && rightNum == 0) {
			errorCountText.setText("--");
			accuracyText.setText("--");
		} else {
			errorCountText.setText(String.valueOf(wrongNum));
			// The division is integer division before Math.round, so the percent is truncated, not
			// rounded: 2 right and 1 wrong gives 200 / 3 = 66, shown as "66%".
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
				// Three-element entries carry no page index, so they are dropped before reading
				// index 3 below, which would otherwise throw.
				if (cmd.length() == 3) {
					// Removal is by string value and removes only the first equal entry; an exact
					// duplicate elsewhere in the list is matched by each pass in turn.
					infoArray.remove(rcmdsInfoPlist.get(i).toString());
				} else if (seq == (Integer) cmd.get(3)
						|| (Integer) cmd.get(1) == 301
						|| (Integer) cmd.get(1) == 300) {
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
		for (int i = 0; i < cmdPic.length(); i++) {
			try {
				JSONArray cmdPaser = new JSONArray(cmdPic.get(i).toString());
				if (cmdPaser.optInt(2) == pid) {
					// Entries for the page are re-tagged as type 207 in a parsed copy, leaving
					// cmdPic itself unchanged.
					cmdPaser.put(1, 207);
					// Each pid is added to changePic at most once, so revisiting a page does not
					// add its image again; after the first match, further entries with the same
					// pid are skipped.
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

}
