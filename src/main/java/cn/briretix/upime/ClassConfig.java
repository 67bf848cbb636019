/*
 * Holds the settings for one live-class launch: launchLiveClass copies classURL, userName,
 * features, skinId and any non-empty inviteCode, host and token into the activity's Intent extras
 * and hands classMember to Globals. UpimeObject reads allowLocalPPT once the config is stored
 * globally.
 */
package cn.briretix.upime;

import androidx.annotation.Nullable;

import cn.briretix.data.User;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class ClassConfig extends UpimeConfig {

    @NotNull
    public String classURL;
    @NotNull
    public String userName;
    @Nullable
    public String token;
    /**
     * When true and this config is current, getSupportedTypeArray also offers the PowerPoint MIME
     * types.
     */
    public boolean allowLocalPPT = true;
    @Nullable
    public ArrayList<User> classMember;
    public boolean isMultiClass = false;

    public String host;
    @Nullable
    public String inviteCode;

    public int skinId;

    /**
     +-----------------+-----------+--------------------------------------------+
     | 2 (00000010)    | 右起第2位 | 视频浮窗是否支持蓝色文件标识               |
     +-----------------+-----------+--------------------------------------------+
     | 4 (00000100)    | 右起第3位 | PPT是否支持小黑板                          |
     +-----------------+-----------+--------------------------------------------+
     | 8 (00001000)    | 右起第4位 | 是否支持红包功能                           |
     +-----------------+-----------+--------------------------------------------+
     | 16 (00010000)   | 右起第5位 | 是否支持投屏功能                           |
     +-----------------+-----------+--------------------------------------------+
     | 32 (00100000)   | 右起第6位 | 是否支持抢答器功能                         |
     +-----------------+-----------+--------------------------------------------+
     | 64 (01000000)   | 右起第7位 | 是否支持投筛子器功能                       |
     +-----------------+-----------+--------------------------------------------+
     **/
    public int features;



    public static final int CAST = 16;
    public static final int RED_PACKET = 8;

    public static final int SMALL_BOARD = 4;

    public static final int VIDEO_MARK = 2;

    public static final int QIANGDAQI = 32;
    public static final int TOUZI = 64;


}
