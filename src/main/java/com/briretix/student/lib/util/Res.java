package com.briretix.student.lib.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.model.EnvConstant;
import com.briretix.student.lib.model.StsInfo;
import com.briretix.util.BriretixProp;
import com.briretix.util.TimeUtil;

import org.apache.log4j.Logger;

import java.io.IOException;
import java.util.UUID;

/**
 * Unit conversions, screen size, and the urls of the app's images and stored files.
 */
public class Res {
    private static final Logger logger = Logger.getLogger(Res.class);

    /**
     * How long a signed url to a stored file stays valid, in seconds.
     */
    private static final long OSS_URL_SECONDS = 3600;

    public static int dp2px(Context context, float dp) {
        // Rounded to the nearest pixel: 1.5 dp at density 1.5 is 2.25, so 2.
        return Math.round(dp2px2(context, dp));
    }

    public static float dp2px2(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int px2dp(Context context, float px) {
        return Math.round(px2dp2(context, px));
    }

    public static float px2dp2(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float px2sp(Context context, float px) {
        // scaledDensity includes the user's font scale, so the result follows that setting.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * {width, height} of the screen in pixels.
     */
    public static int[] getScreenWH(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * 00:00 of the day that holds time.
     */
    public static long getZeroClock(long time) {
        return TimeUtil.getStartOfDay(time);
    }

    /**
     * The length in whole seconds of the audio at path (a file or a url), 0 when it cannot be
     * read. Blocks while a url is fetched.
     */
    public static int duration(String path) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            // getDuration is in ms and the division truncates: 2999 ms gives 2. An unknown
            // duration of -1 gives 0.
            return player.getDuration() / 1000;
        } catch (IOException | RuntimeException e) {
            logger.error("duration " + path + ": " + e);
            return 0;
        } finally {
            // Released on every path, including when setDataSource fails.
            player.release();
        }
    }

    /**
     * This installation's id, made once and kept in AppLike's preferences.
     */
    public static String getDeviceUUID() {
        AppLike appLike = AppLike.getAppLike();
        String uuid = appLike.getDeviceUUID();
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            appLike.setDeviceUUID(uuid);
        }
        return uuid;
    }

    /**
     * An image url as given when it is absolute, otherwise the path on the user's server. Null or
     * "" is returned as it is.
     */
    public static String getRealImgUrl(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // One leading slash is dropped, so "/img/a.png" and "img/a.png" give the same url.
        return BriretixProp.getRealoem_server() + (url.startsWith("/") ? url.substring(1) : url);
    }

    /**
     * The url of the file name kept in the storage location locationPath; UrlImageViewHelper
     * loads it through LocationPathDownloader. An absolute http(s) name is returned as it is.
     */
    public static String getLocationUrl(String locationPath, String name) {
        if (name != null && (name.startsWith("http://") || name.startsWith("https://"))) {
            return name;
        }
        // A null name gives the folder url ending in "/".
        return LocationPathDownloader.SCHEME + locationPath + "/" + (name == null ? "" : name);
    }

    /**
     * A signed url, valid for an hour, to the object dir/fileName in the object storage of the
     * app's environment, made with the temporary credentials token; "" when it cannot be made.
     */
    public static String ossPath(OSSFederationToken token, String dir, String fileName, StsInfo stsInfo) {
        // An empty or null dir makes the key just fileName.
        String key = TextUtils.isEmpty(dir) ? fileName : dir + "/" + fileName;
        // The server environment picks which of the two base urls is used.
        Uri base = Uri.parse("u!".equals(BriretixProp.getServer_env()) ? EnvConstant.OSS_PATH_USA : EnvConstant.OSS_PATH);
        String host = base.getHost();
        String bucket = host.substring(0, host.indexOf('.'));
        String endpoint = base.getScheme() + "://" + host.substring(host.indexOf('.') + 1);
        OSSClient client = new OSSClient(AppLike.getAppLike().getApplicationContext(), endpoint,
                new OSSStsTokenCredentialProvider(token));
        try {
            return client.presignConstrainedObjectURL(bucket, key, OSS_URL_SECONDS);
        } catch (ClientException e) {
            logger.error("ossPath " + key + ": " + e);
            return "";
        }
    }

    /**
     * str with the length characters from start on drawn in color.
     */
    public static SpannableString setTextColor(String str, int start, int length, int color) {
        SpannableString text = new SpannableString(str);
        // start + length must not pass str's length, or setSpan throws.
        text.setSpan(new ForegroundColorSpan(color), start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
