package com.briretix.student.lib.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DataCleanManager {

    /**
     * Deletes what the app keeps in its private files folder (homework, recordings, quoted
     * files), for example when the user signs out.
     */
    public static void cleanFiles2(Context context) {
        // Only the contents go; the files folder itself stays.
        deleteContents(context.getFilesDir());
    }

    /**
     * Deletes the app's cache on external storage, when that storage is mounted.
     */
    public static void cleanExternalCache(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a readable directory.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subfolders are emptied first because File.delete fails on a non-empty directory.
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
