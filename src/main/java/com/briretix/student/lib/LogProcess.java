package com.briretix.student.lib;

import android.content.Context;

import org.apache.log4j.DiskLogAdapter;
import org.apache.log4j.Logger;

/**
 * Sets up the app's logging: the debug level and the folder that each day's log file goes to.
 */
public class LogProcess {

    /**
     * debug: whether debug lines are logged too; the other values head each day's log file in logPath.
     * context is the application's context, like application.
     */
    public static void setDEBUG(boolean debug, String user, String version, String logPath, String oem,
                                Context application, Context context) {
        // Built once, so the header keeps these values until setDEBUG runs again; a null value
        // appears as "null".
        String header = "user=" + user + " version=" + version + " oem=" + oem
                + " package=" + application.getPackageName() + " device=" + android.os.Build.MODEL
                + " sdk=" + android.os.Build.VERSION.SDK_INT;
        Logger.configure(debug, new DiskLogAdapter(logPath, header));
    }
}
