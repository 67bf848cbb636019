package com.briretix.plasoliveclassandroidsdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CommUtil {

    /**
     * A device whose smallest screen side is at least 600dp counts as a pad.
     */
    public static boolean isPad(Context context) {
        // Can change with the configuration, as in split screen.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * How many audio, video and screen-share windows the board may hold at once: 4 on a pad, 2 on
     * a phone.
     */
    public static int getMaxMediaCount(Context context) {
        return isPad(context) ? 4 : 2;
    }

    /**
     * The path of a downloaded file in the app's external download directory.
     */
    public static String getDownloadFilePath(Context context, String fileName) {
        // getExternalFilesDir returns null when shared storage is unavailable; new File(null,
        // name) then gives fileName alone, a relative path.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return new File(dir, fileName).getPath();
    }
}
