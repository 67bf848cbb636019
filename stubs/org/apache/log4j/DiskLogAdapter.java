// Replacement for the app maker's org.apache.log4j look-alike (its own logging jar), which no registry serves:
// writes the log lines into one file a day (yyyy-MM-dd.log) in the folder given, and clears old files.
package org.apache.log4j;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class DiskLogAdapter {

    private static final String SUFFIX = ".log";

    private final File folder;
    private final String header;

    public DiskLogAdapter(String folder, String header) {
        this.folder = new File(folder);
        this.header = header;
    }

    synchronized void log(String level, String tag, String text) {
        Date now = new Date();
        File file = new File(folder, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + SUFFIX);
        boolean fresh = !file.exists();
        if (fresh && !folder.isDirectory() && !folder.mkdirs()) {
            return;
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            if (fresh) {
                out.write(header + "\n");
            }
            out.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now)
                    + " " + level + " " + tag + ": " + text + "\n");
        } catch (IOException e) {
            android.util.Log.w("DiskLogAdapter", "cannot write " + file, e);
        }
    }

    /**
     * Deletes the log files in the folder except the newest keep ones.
     */
    public static void clearLog(String folder, int keep) {
        File[] files = new File(folder).listFiles((dir, name) -> name.endsWith(SUFFIX));
        if (files == null) {
            return;
        }
        // The names are dates, so the name order is the age order.
        Arrays.sort(files);
        for (int i = 0; i < files.length - Math.max(keep, 0); i++) {
            if (!files[i].delete()) {
                android.util.Log.w("DiskLogAdapter", "cannot delete " + files[i]);
            }
        }
    }
}
