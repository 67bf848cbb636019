/*
 * Sends the logger library's CSV lines, tagged "BriretixLCSDK", through a DiskLogStrategy to a
 * Handler running on a HandlerThread of its own. That handler appends each message's text to the
 * file for the current day.
 */
package cn.briretix.upime;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.orhanobut.logger.CsvFormatStrategy;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.DiskLogStrategy;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the module's logs as CSV lines into the given directory, one file a day
 * ("upime_yyyyMMdd.csv"), on a thread of its own.
 */
public class SDKDiskLogAdapter extends DiskLogAdapter {

    public SDKDiskLogAdapter(String logDir) {
        super(CsvFormatStrategy.newBuilder()
                .logStrategy(new DiskLogStrategy(new WriteHandler(logDir)))
                .tag("BriretixLCSDK")
                .build());
    }

    private static class WriteHandler extends Handler {
        private final String folder;

        WriteHandler(String folder) {
            // The looper has to exist before super() runs, so a static helper starts the thread
            // and waits for its looper inside the super call.
            super(startLooper(folder));
            this.folder = folder;
        }

        private static Looper startLooper(String folder) {
            HandlerThread thread = new HandlerThread("SDKDiskLogAdapter." + folder);
            thread.start();
            return thread.getLooper();
        }

        @Override
        public void handleMessage(Message msg) {
            // The name is worked out again for each message, so lines written after midnight go to
            // the next day's file. Locale.US keeps the digits ASCII on any device locale.
            String name = "upime_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".csv";
            // The second argument true opens the file for appending and creates it if it is
            // absent; the folder itself is not created here.
            try (FileWriter writer = new FileWriter(new File(folder, name), true)) {
                writer.append((String) msg.obj);
            } catch (IOException e) {
                // A failed write loses only that line; the next message tries again.
                Log.w("BriretixLCSDK", "Failed to write log to " + folder, e);
            }
        }
    }
}
