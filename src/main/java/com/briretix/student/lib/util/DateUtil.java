/*
 * Converts a date string to epoch milliseconds in the default time zone, returning 0 for empty
 * input or a parse failure.
 */
package com.briretix.student.lib.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;

public class DateUtil {

    public static long date2TimeStamp(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return 0;
        }
        // Without a pattern, the string is parsed as yyyy-MM-dd.
        return date2TimeStamp(dateStr, "yyyy-MM-dd");
    }

    public static long date2TimeStamp(String dateStr, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.parse(dateStr).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
