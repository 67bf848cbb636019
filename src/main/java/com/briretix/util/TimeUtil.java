package com.briretix.util;

import android.content.Context;
import android.text.format.DateUtils;

import org.apache.log4j.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats and day arithmetic on millisecond timestamps, in the device's time zone.
 */
public class TimeUtil {
    private static final Logger logger = Logger.getLogger(TimeUtil.class);

    public static final String formatStringYMD = "yyyy-MM-dd";
    public static final String formatStringYMDd = "yyyy.MM.dd";
    public static final String formatStringYMDHM_POINT = "yyyy.MM.dd HH:mm";
    public static final String formatStringMD_point = "MM.dd";
    private static final String formatStringYMDHMS = "yyyy-MM-dd HH:mm:ss";

    public static String format(long time, String pattern) {
        // A new formatter on every call, since SimpleDateFormat keeps parse state and is not safe
        // to share across threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Parses "yyyy-M-d H:m:s" into a timestamp; 0 when the text does not parse.
     */
    public static long dateToStamp(String date) {
        try {
            // The formatter is lenient by default, so "2020-02-30 00:00:00" rolls over to March 1
            // instead of failing.
            return new SimpleDateFormat(formatStringYMDHMS, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            logger.error("dateToStamp " + date + ": " + e);
            return 0;
        }
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getDateNowS() {
        return format(System.currentTimeMillis(), formatStringYMDHMS);
    }

    /**
     * The number of days in month (1 to 12) of year.
     */
    public static int getDayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar months count from 0, so month is shifted down by one. For example, year 2024
        // and month 2 give 29.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 00:00 of the day that holds time.
     */
    public static long getStartOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 00:00 of this week's Monday.
     */
    public static long getMondayLong() {
        Calendar calendar = Calendar.getInstance();
        // Starting from midnight keeps the result at 00:00 after the day shift.
        calendar.setTimeInMillis(getStartOfDay(System.currentTimeMillis()));
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Monday (2) gives 0, and Sunday (1)
        // gives 6, so a Sunday goes back to the Monday before it.
        int daysFromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -daysFromMonday);
        return calendar.getTimeInMillis();
    }

    public static boolean isToday(long time) {
        return getStartOfDay(time) == getStartOfDay(System.currentTimeMillis());
    }

    /**
     * prefix followed by the full weekday name of time in the app's language ("Monday").
     */
    public static String getWeek(Context context, long time, String prefix) {
        return prefix + new SimpleDateFormat("EEEE", locale(context)).format(new Date(time));
    }

    /**
     * prefix followed by the short weekday name of time in the app's language ("Mon").
     */
    public static String getWeek2(Context context, long time, String prefix) {
        return prefix + new SimpleDateFormat("EEE", locale(context)).format(new Date(time));
    }

    /**
     * How long ago time was ("5 minutes ago") within a day, the date after that.
     */
    public static String getRelativeTime(Context context, long time) {
        long now = System.currentTimeMillis();
        // Future times and times a day or more old fall through to the numeric date.
        if (now - time < DateUtils.DAY_IN_MILLIS && time <= now) {
            // Minutes are the smallest unit shown.
            return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
        }
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
    }

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().locale;
    }
}
