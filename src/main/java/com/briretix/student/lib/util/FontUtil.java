package com.briretix.student.lib.util;

import android.content.Context;

public class FontUtil {

    /**
     * The screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        // Entry 0 of Res.getScreenWH; getScreenHeight takes entry 1.
        return Res.getScreenWH(context)[0];
    }

    /**
     * The screen height in pixels.
     */
    public static int getScreenHeight(Context context) {
        return Res.getScreenWH(context)[1];
    }
}
