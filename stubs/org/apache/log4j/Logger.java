// Replacement for the app maker's org.apache.log4j look-alike (its own logging jar), which no registry serves;
// real log4j lacks setLogInterface. Logs to android.util.Log and, once LogProcess has set a folder, to disk.
package org.apache.log4j;

import android.util.Log;

public class Logger {

    private static volatile boolean debugEnabled = true;
    private static volatile DiskLogAdapter diskLog;
    private static volatile LogInterface logInterface;

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }

    public static void setLogInterface(LogInterface logInterface) {
        Logger.logInterface = logInterface;
    }

    /**
     * Asks the app, through the interface set with setLogInterface, to upload the log files; an empty info
     * uploads the client log. Returns false when no interface is set.
     */
    public static boolean upload(String info) {
        LogInterface target = logInterface;
        if (target == null) {
            return false;
        }
        target.upload(info == null ? "" : info);
        return true;
    }

    public static void configure(boolean debug, DiskLogAdapter adapter) {
        debugEnabled = debug;
        diskLog = adapter;
    }

    public void debug(Object message) {
        if (debugEnabled) {
            write(Log.DEBUG, "DEBUG", message);
        }
    }

    public void info(Object message) {
        write(Log.INFO, "INFO", message);
    }

    public void warn(Object message) {
        write(Log.WARN, "WARN", message);
    }

    public void error(Object message) {
        write(Log.ERROR, "ERROR", message);
    }

    private void write(int priority, String level, Object message) {
        String text = message instanceof Throwable
                ? Log.getStackTraceString((Throwable) message)
                : String.valueOf(message);
        Log.println(priority, tag, text);
        DiskLogAdapter adapter = diskLog;
        if (adapter != null) {
            adapter.log(level, tag, text);
        }
    }
}
