package com.briretix.student.lib.record;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.briretix.student.lib.record.compress.Task;
import com.briretix.student.lib.record.compress.VideoCompressor;
import com.briretix.student.lib.util.ThreadUtils;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Records a video with the app's camera screen (RecordVideoActivity) and, when asked to, makes a
 * compressed copy of each recorded or given video, one after the other. Callbacks come on the main
 * thread: onSuccess with progress 0 when a recording arrives (100 when no compression is asked
 * for), onCompress as the copy progresses and at its end (100, or -1 on failure), onSuccess again
 * with 100 for each finished copy, and onCompressMultiSucess once no copy is left to make.
 */
public class RecordVideo {
    private static final Logger logger = Logger.getLogger(RecordVideo.class);

    /**
     * The request code of the camera screen; results with other codes are ignored.
     */
    public static final int REQUEST_CODE = 0x5256;

    public interface Callback {
        void onSuccess(@NotNull VideoFile videoFile);

        void onCompress(@NotNull VideoFile videoFile);

        void onCompressMultiSucess(@NotNull List<VideoFile> videoFiles);
    }

    private boolean needCompress;
    private int maxLength = 5;
    private Callback callback;
    private Activity mActivity;

    /**
     * Compressions not yet finished, by destination path.
     */
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private final List<VideoFile> compressed = new ArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public RecordVideo needCompress() {
        needCompress = true;
        return this;
    }

    /**
     * The longest recording, in minutes.
     */
    public RecordVideo maxLength(int minutes) {
        maxLength = minutes;
        return this;
    }

    public RecordVideo addCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void setMActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Opens the camera screen; the recording comes back through the activity's onActivityResult,
     * which must hand it to onActivtyResult.
     */
    public void execute(Activity activity, Callback callback) {
        mActivity = activity;
        this.callback = callback;
        activity.startActivityForResult(recordIntent(activity), REQUEST_CODE);
    }

    /**
     * As execute(Activity, Callback), with the result going to fragment's onActivityResult.
     */
    public void execute(Fragment fragment, Callback callback) {
        mActivity = fragment.getActivity();
        this.callback = callback;
        fragment.startActivityForResult(recordIntent(mActivity), REQUEST_CODE);
    }

    /**
     * Starts compressing videoFile (made by createVideoFile).
     */
    public void execute(Activity activity, VideoFile videoFile) {
        mActivity = activity;
        compress(videoFile);
    }

    public void onActivtyResult(int requestCode, Intent data) {
        if (requestCode != REQUEST_CODE || data == null) {
            return;
        }
        String path = data.getStringExtra("RECORD_EXTEA_PATH");
        if (path == null) {
            return;
        }
        VideoFile videoFile = needCompress ? createVideoFile(path) : new VideoFile(path, path, 100);
        callback.onSuccess(videoFile);
        if (needCompress) {
            compress(videoFile);
        }
    }

    /**
     * The video at srcPath with a new destination for its compressed copy in the app's cache
     * folder.
     */
    public VideoFile createVideoFile(String srcPath) {
        File dir = new File(mActivity.getCacheDir(), "compress");
        dir.mkdirs();
        File dest = new File(dir, System.currentTimeMillis() + "_" + new File(srcPath).getName());
        return new VideoFile(srcPath, dest.getAbsolutePath(), 0);
    }

    public boolean hasCompressTask() {
        return !tasks.isEmpty();
    }

    /**
     * Stops the compression whose copy goes to destPath and deletes the copy; nothing more is
     * reported for it.
     */
    public void cancleCompress(String destPath) {
        Task task = tasks.remove(destPath);
        if (task != null) {
            task.setCancle(true);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tasks.isEmpty() && !compressed.isEmpty()) {
                        callback.onCompressMultiSucess(new ArrayList<>(compressed));
                        compressed.clear();
                    }
                }
            });
        }
    }

    public void closeAllCompress() {
        for (String destPath : new ArrayList<>(tasks.keySet())) {
            cancleCompress(destPath);
        }
    }

    private Intent recordIntent(Context context) {
        return new Intent(context, RecordVideoActivity.class).putExtra("RECORD_EXTEA_MAX_LENGTH", maxLength);
    }

    private void compress(final VideoFile videoFile) {
        final Task task = new Task(videoFile.getSrcPath(), false);
        tasks.put(videoFile.getDestPath(), task);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean done;
                try {
                    done = !task.getCancle() && VideoCompressor.compress(videoFile.getSrcPath(), videoFile.getDestPath(), task,
                            new VideoCompressor.Progress() {
                                @Override
                                public void onProgress(int percent) {
                                    videoFile.setProgress(percent);
                                    report(videoFile, task, false);
                                }
                            });
                    if (done) {
                        videoFile.setProgress(100);
                    }
                } catch (IOException | RuntimeException e) {
                    logger.error("compress " + videoFile.getSrcPath() + ": " + e);
                    new File(videoFile.getDestPath()).delete();
                    videoFile.setProgress(-1);
                    done = !task.getCancle();
                }
                if (done) {
                    report(videoFile, task, true);
                }
            }
        });
    }

    private void report(final VideoFile videoFile, final Task task, final boolean end) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (task.getCancle()) {
                    return;
                }
                if (!end) {
                    callback.onCompress(videoFile);
                    return;
                }
                tasks.remove(videoFile.getDestPath());
                callback.onCompress(videoFile);
                if (videoFile.getProgress() == 100) {
                    callback.onSuccess(videoFile);
                    compressed.add(videoFile);
                }
                if (tasks.isEmpty()) {
                    callback.onCompressMultiSucess(new ArrayList<>(compressed));
                    compressed.clear();
                }
            }
        });
    }
}
