package com.briretix.student.lib.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs task now when called on the main thread, otherwise posts it there.
     */
    public static void runOnUiThread(Runnable task) {
        // On the main thread the task has run before this returns. Elsewhere it runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
