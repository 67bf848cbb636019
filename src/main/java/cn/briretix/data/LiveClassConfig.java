package cn.briretix.data;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The settings of one live class, read from its query string ("meetingId=...&userType=...").
 * Globals parses a new query into it and reads the role, media type and times from it.
 */
public class LiveClassConfig {
    public String meetingId;
    /** "speaker", "assistant", "listener" or "visitor". */
    public String userType;
    public String userName;
    public String loginName;
    /** End of the class in seconds since the epoch; null when the query has none. */
    public Long endTime;
    public int onlineMode;
    public String videoDimension = "";
    /** The raw openFileType value, see UpimeParameter.OPEN_FILE_MODE_*. */
    public String openFileMode;
    public boolean isAudio;
    public boolean isVideo;

    /**
     * Reads the known keys of the query; keys it does not hold keep their current values. Values
     * are URL-decoded. mediaType is "audio" or "video".
     */
    public void parseQuery(String query) {
        // The host only makes a full URI for Uri to parse the query; it is not used.
        Uri uri = Uri.parse("https://www.briretix.cn?" + query);
        // A key given empty ("userName=") sets an empty string, unlike endTime and onlineMode,
        // which keep their values.
        meetingId = valueOr(uri, "meetingId", meetingId);
        userType = valueOr(uri, "userType", userType);
        userName = valueOr(uri, "userName", userName);
        loginName = valueOr(uri, "loginName", loginName);
        openFileMode = valueOr(uri, "openFileType", openFileMode);
        videoDimension = valueOr(uri, "videoDimension", videoDimension);

        String end = uri.getQueryParameter("endTime");
        if (!TextUtils.isEmpty(end)) {
            // Throws NumberFormatException for a non-numeric value, leaving the fields read before
            // it already set.
            endTime = Long.parseLong(end);
        }
        String mode = uri.getQueryParameter("onlineMode");
        if (!TextUtils.isEmpty(mode)) {
            onlineMode = Integer.parseInt(mode);
        }
        String mediaType = uri.getQueryParameter("mediaType");
        // Any other non-empty mediaType clears both flags.
        if (!TextUtils.isEmpty(mediaType)) {
            isAudio = "audio".equals(mediaType);
            isVideo = "video".equals(mediaType);
        }
    }

    private static String valueOr(Uri uri, String key, String current) {
        String value = uri.getQueryParameter(key);
        return value != null ? value : current;
    }
}
