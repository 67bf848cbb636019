package com.briretix.student.lib.util;

import com.briretix.student.lib.AppLike;

/**
 * Small values kept in AppLike's preferences.
 */
public class SpUtils {

    public static void saveIntValue(String key, int value) {
        // apply() writes in the background. A read right after still sees the value from memory.
        AppLike.getAppLike().getShared().edit().putInt(key, value).apply();
    }

    /**
     * The value saved under key, 0 when none is.
     */
    public static int getIntValue(String key) {
        return AppLike.getAppLike().getShared().getInt(key, 0);
    }
}
