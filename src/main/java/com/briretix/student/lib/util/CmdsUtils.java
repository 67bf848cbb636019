/*
 * Keeps one shared, ordered record of page annotation commands. Each save method builds an entry
 * starting with 0 and a type code, followed by an id, question index, payload and positions. It
 * appends the entry to cmdsList and puts its id at the same position in indexPoint. Positions are
 * divided by the given ratio, which is also kept in the static ratioPoint, and the pre-move size
 * comes from imageSign or audioSign. deleteCmds finds an entry by id through indexPoint and
 * removes both halves together. Static helpers cover random ids, removing a JSONArray element,
 * dp/px conversion and recursive file deletion.
 */
package com.briretix.student.lib.util;

import android.content.Context;

import com.briretix.student.lib.view.ImageViewSign;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CmdsUtils {
	/**
	 * Created lazily by getInstance, so every caller shares the same lists.
	 */
	private static CmdsUtils cmdsUtils = null;

	private CmdsUtils() {
	}
	public static final String HARD_SEAL = "grade_0.png";
	public static final String PASS_SEAL = "grade_1.png";
	public static final String NORMAL_SEAL = "grade_2.png";
	public static final String GOOD_SEAL = "grade_3.png";
	public static final String PERFECT_SEAL = "grade_4.png";

	public static final String RIGHT_SIGN_NAME = "pigajieguo_0.png";
	public static final String ERROR_SIGN_NAME = "pigajieguo_1.png";

    /**
     * Set true once saveCmds saves a seal entry.
     */
    public static boolean hasSeal = false;

    /**
     * Holds the ratio passed to the most recent save call.
     */
    public static float ratioPoint;

    /**
     * Fixed pre-move size pairs written as an entry's last element: imageSign for saveCmds
     * entries, audioSign for the audio and video entries.
     */
    int [] imageSign = {50,50};
    int [] audioSign = {280,80};

	/**
	 * Type codes stored as an entry's second element; SEAL_CMDS also selects the seal branch in
	 * saveCmds.
	 */
	public static final int SEAL_CMDS =300;
	public static final int AUDIO_CMDS = 203;
    public static final int BIG_IMAGE_CMDS = 201;
    public static final int RIGHT_CMDS = 206;
    public static final int ACCESSORY_CMDS = 205;
    public static final int TAG_CMDS = 220;
    public static final int UPIME_CMDS = 208;
    public static final int NEW_AUDIO_CMDS = 209;
    public static final int VIDEO_CMDS = 210;
    public static final int RIGHT_ERROR_COUNT = 301;
    public static final int TEXT_CMDS = 302;

	/**
	 * synchronized so two first calls cannot create two instances; the lists themselves are not
	 * guarded by it.
	 */
	public static synchronized CmdsUtils getInstance() {
		if (cmdsUtils == null) {
			cmdsUtils = new CmdsUtils();
			return cmdsUtils;
		}
		return cmdsUtils;
	}

	//保存操作
	public ArrayList<Object> cmdsList = new ArrayList<>();
    //保存操作、文件等的唯一id
    public ArrayList<String> indexPoint = new ArrayList<>();

    /**
     * cmdsList and indexPoint grow together, one entry each, so deleteCmds can remove by a shared
     * position.
     */
    public void saveCmds(ImageViewSign item,float ratio) {
        ratioPoint = ratio;
        List<Object> currentPoint = new ArrayList<>();
        // A seal entry has just three elements, 0, 300 and the page index, with no id inside it.
        // Its id still goes to indexPoint so deleteCmds can find it.
        if (item.getType() == SEAL_CMDS) {
            //做印章处理
            hasSeal = true;
            currentPoint.add(0);
            currentPoint.add(SEAL_CMDS);
            currentPoint.add(item.getIndex());
            cmdsList.add(currentPoint);
            indexPoint.add(item.getmyId());
        } else {
            //题目操作
            currentPoint.add(0);
            //cmds type
            currentPoint.add(item.getType());
            //uuid
            currentPoint.add(item.getmyId());
            //question index
            currentPoint.add(item.getPid());
            //question page
            currentPoint.add(item.getIndex());
            //移动后坐标
            int[] position = {item.getxPosition(), item.getyPosition()};
            // Coordinates are divided by the float ratio, so x 100, y 50 and ratio 2.0 give the
            // text [50.0,25.0]; a ratio of 0 gives Infinity or NaN text.
            StringBuilder mainStr = new StringBuilder();
            mainStr.append("[");
            mainStr.append(position[0] / ratio);
            mainStr.append(",");
            mainStr.append(position[1] / ratio);
            mainStr.append("]");
            currentPoint.add(mainStr.toString());
            //移动前坐标在实际像素点
            StringBuilder mainStr0 = new StringBuilder();
            // This is the imageSign pair, [50,50], whatever the item's type.
            mainStr0.append("[");
            mainStr0.append(imageSign[0]);
            mainStr0.append(",");
            mainStr0.append(imageSign[1]);
            mainStr0.append("]");
            currentPoint.add(mainStr0.toString());

            cmdsList.add(currentPoint);
            indexPoint.add(item.getmyId());
        }
    }

    /**
     * 保存语音操作
     */
    public void saveAudioCmds(String myId,int id,String name,int x,int y,float ratio,int time) {
        ratioPoint = ratio;
        //音频操作
        StringBuilder subStr = new StringBuilder();
        List<Object> currentPoint = new ArrayList<>();
        currentPoint.add(0);
        //cmds type
        currentPoint.add(AUDIO_CMDS);
        //uuid
        currentPoint.add(myId);
        //question index
        currentPoint.add(id);
        // Joined with commas and no quoting; name a.mp3 and time 12 give [a.mp3,a.mp3,,,,12].
        String[] content = {name, name, "", "", "",String.valueOf(time)};
        int[] position = {x,y};
        // The last element is appended without a trailing comma.
        for (int i = 0; i < content.length; i++) {
            if (i == content.length - 1) {
                subStr.append(content[i]);
            } else {
                subStr.append(content[i] + ",");
            }
        }
        StringBuilder mainStr = new StringBuilder();
        mainStr.append("[");
        mainStr.append(subStr.toString());
        mainStr.append("]");
        currentPoint.add(mainStr.toString());
        //移动后坐标
        StringBuilder mainStr2 = new StringBuilder();
        mainStr2.append("[");
        mainStr2.append(position[0] / ratio);
        mainStr2.append(",");
        mainStr2.append(position[1] / ratio);
        mainStr2.append("]");
        currentPoint.add(mainStr2.toString());
        //移动前坐标在实际像素点
        StringBuilder mainStr0 = new StringBuilder();
        mainStr0.append("[");
        mainStr0.append(audioSign[0]);
        mainStr0.append(",");
        mainStr0.append(audioSign[1]);
        mainStr0.append("]");
        currentPoint.add(mainStr0.toString());
        cmdsList.add(currentPoint);
        indexPoint.add(myId);
    }

    /**
     * 保存语音操作（JSON 格式）
     */
    public void saveAudioCmdsFromData(String myId,int id,String name,int x,int y,float ratio,int time,String imgName,String originName,String ext) {
        ratioPoint = ratio;

        // Unlike the other save methods, this builds a JSONArray and stores its string form in
        // cmdsList, so this entry is a String while the others are Lists.
        JSONArray audioOp = new JSONArray();
        audioOp.put(0);
        //cmds type
        audioOp.put(AUDIO_CMDS);
        //uuid
        audioOp.put(myId);
        //question index
        audioOp.put(id);

        // Attached data order is image name, name, original name, extension, the source tag, then
        // duration as text.
        JSONArray attached = new JSONArray();

        attached.put(imgName);

        attached.put(name);

        attached.put(originName);

        attached.put(ext);

        //媒体来源  oss
        attached.put("oss");

        // duration
        attached.put(String.valueOf(time));

        // data finished
        audioOp.put(attached);

        // final pos
        int[] position = {x,y};
        JSONArray fPos = new JSONArray();

        // JSONArray.put(double) throws for NaN or infinite values, e.g. with a ratio of 0. The
        // exception is dropped and fPos is still added with whatever was put before it.
        try {
            fPos.put(position[0] / ratio);
            fPos.put(position[1] / ratio);
        } catch (Exception e) {
            e.toString();
        }
        audioOp.put(fPos);

        //移动前坐标在实际像素点
        JSONArray originPos = new JSONArray();
        originPos.put(audioSign[0]);
        originPos.put(audioSign[1]);
        audioOp.put(originPos);
        cmdsList.add(audioOp.toString());
        indexPoint.add(myId);
    }

    /**
     * 网络视频操纵保存
     */
    public void saveVideoCmds(int x, int y, float ratio, String img,String id, int pid, String ext,String name,String ossPath,int time) {
        ratioPoint = ratio;
        String tempTime = String.valueOf(time);

        //问答题视频操作
        StringBuilder subStr = new StringBuilder();
        // Network video entries use type UPIME_CMDS (208), while saveLocalVideoCmds uses
        // VIDEO_CMDS (210).
        List<Object> currentPoint = new ArrayList<>();
        currentPoint.add(0);
        //cmds type
        currentPoint.add(UPIME_CMDS);
        //uuid
        currentPoint.add(id);
        //question index
        currentPoint.add(pid);
        //网络视频参数：名字、图片、时长、后缀、key、"oss"
        String[] content = {"\"" + name + "\"", img,tempTime,ext,ossPath,"oss"};
        int[] position = {x,y};
        // Only the name is quoted; name clip, img c.jpg, time 30, ext mp4 and ossPath k give
        // ["clip",c.jpg,30,mp4,k,oss].
        for (int i = 0; i < content.length; i++) {
            if (i == content.length - 1) {
                subStr.append(content[i]);
            } else {
                subStr.append(content[i] + ",");
            }
        }
        // The opening bracket is inserted after joining, giving the same [..] form as the audio
        // payload.
        subStr.insert(0, "[");
        subStr.append("]");
        currentPoint.add(subStr.toString());
        //移动后坐标
        StringBuilder mainStr2 = new StringBuilder();
        mainStr2.append("[");
        mainStr2.append(position[0] / ratio);
        mainStr2.append(",");
        mainStr2.append(position[1] / ratio);
        mainStr2.append("]");
        currentPoint.add(mainStr2.toString());
        //移动前坐标在实际像素点
        StringBuilder mainStr0 = new StringBuilder();
        mainStr0.append("[");
        // Video entries reuse the audioSign pair as their pre-move size.
        mainStr0.append(audioSign[0]);
        mainStr0.append(",");
        mainStr0.append(audioSign[1]);
        mainStr0.append("]");
        currentPoint.add(mainStr0.toString());
        cmdsList.add(currentPoint);
        indexPoint.add(id);
    }

    /**
     * Same layout as saveVideoCmds but with type VIDEO_CMDS and payload order ext, img, time,
     * path, ossPath, none of them quoted and no oss tag. E.g. mp4, c.jpg, 30, /v.mp4, k give
     * [mp4,c.jpg,30,/v.mp4,k].
     */
    public void saveLocalVideoCmds(int x, int y, float ratio, String img,
                                   String id, int pid, String ext,String ossPath,int time,String path) {
        ratioPoint = ratio;
        String tempTime = String.valueOf(time);

        //问答题视频操作
        StringBuilder subStr = new StringBuilder();
        List<Object> currentPoint = new ArrayList<>();
        currentPoint.add(0);
        //cmds type
        currentPoint.add(VIDEO_CMDS);
        //uuid
        currentPoint.add(id);
        //question index
        currentPoint.add(pid);
        String[] content = { ext, img, tempTime, path, ossPath};
        int[] position = {x,y};
        for (int i = 0; i < content.length; i++) {
            if (i == content.length - 1) {
                subStr.append(content[i]);
            } else {
                subStr.append(content[i] + ",");
            }
        }
        subStr.insert(0, "[");
        subStr.append("]");
        currentPoint.add(subStr.toString());
        //移动后坐标
        StringBuilder mainStr2 = new StringBuilder();
        mainStr2.append("[");
        mainStr2.append(position[0] / ratio);
        mainStr2.append(",");
        mainStr2.append(position[1] / ratio);
        mainStr2.append("]");
        currentPoint.add(mainStr2.toString());
        //移动前坐标在实际像素点
        StringBuilder mainStr0 = new StringBuilder();
        mainStr0.append("[");
        mainStr0.append(audioSign[0]);
        mainStr0.append(",");
        mainStr0.append(audioSign[1]);
        mainStr0.append("]");
        currentPoint.add(mainStr0.toString());
        cmdsList.add(currentPoint);
        indexPoint.add(id);
    }

	/**
	 * This adds to cmdsList with an empty indexPoint entry, so later entries stay aligned with
	 * indexPoint when deleteCmds looks them up.
	 */
	public void addRightAndWrong(int right, int wrong) {
		// The entry holds 0, RIGHT_ERROR_COUNT and the two counts, with no id or position.
		List<Object> currentPoint = new ArrayList<>();
		currentPoint.add(0);
		currentPoint.add(RIGHT_ERROR_COUNT);
		currentPoint.add(right);
		currentPoint.add(wrong);
		cmdsList.add(currentPoint);
		indexPoint.add("");
	}

	/**
	 * indexOf returns the first match, so with a duplicated id only the earliest entry is removed;
	 * an unknown id changes nothing. Removing at the same position in both lists keeps them
	 * aligned.
	 */
	public void deleteCmds(String id) {
		int respondingPoint = indexPoint.indexOf(id);
		if (respondingPoint != -1) {
			cmdsList.remove(respondingPoint);
			indexPoint.remove(respondingPoint);
		}
	}


	/**
	 * Gives the last nine digits of the current milliseconds, e.g. 5000000123456 gives 123456.
	 * Calls in the same millisecond get the same id.
	 */
	public static String getRandomId() {
		return "" + System.currentTimeMillis() % 1000000000L;
	}

	/**
	 * Each element except the one at index is copied into a new array as it is. An out-of-range
	 * index throws IndexOutOfBoundsException.
	 */
	public static JSONArray removeJson(int index, JSONArray array) {
		// A get that throws is logged and its element left out, which shifts later positions
		// before the removal.
		ArrayList<Object> currentList = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			try {
				currentList.add(array.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// index is an int, so this is the positional remove, not removal by value.
		currentList.remove(index);
		JSONArray result = new JSONArray(currentList);
		return result;
	}

	public static int px2dip(Context context, int pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to nearest: 101 px at density 2.0
		// gives 50.5 + 0.5 = 51 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding: 1.5 dp at density 3.0 gives 4.5 + 0.5 = 5 px.
		return (int) (dipValue * scale + 0.5f);
	}
	/**
	 * Deletes children before the directory itself, since File.delete does not remove a non-empty
	 * directory. Any exception stops the walk silently.
	 */
	public static void deleteFile(File file) {
		try {
	        if (file.isDirectory()) {
	            File[] files = file.listFiles();
	            for (int i = 0; i < files.length; i++) {
	                deleteFile(files[i]);
	            }
	            file.delete();
	        } else {
	            if (file.exists()) {
	                file.delete();
	            }
	        }
		} catch (Exception e) {
		}
    }
}
