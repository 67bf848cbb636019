package com.briretix.student.lib.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

public class ScreenUtil {

    /**
     * The screen resolution as "width*height" in pixels.
     */
    public static String getWindowMessage(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example "1080*1920". The values follow the current orientation.
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /**
     * Hides the navigation bar of the window that holds decorView until the user swipes it back.
     */
    public static void padHideNavigation(View decorView) {
        // The layout flags keep content laid out as if the bar were hidden, so it does not jump
        // when the bar appears.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
