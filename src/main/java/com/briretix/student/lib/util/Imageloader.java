package com.briretix.student.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Imageloader {

    private static Imageloader instance;

    public static synchronized Imageloader getInstance() {
        if (instance == null) {
            instance = new Imageloader();
        }
        return instance;
    }

    /**
     * The image file at path, decoded; null when it is missing or not an image.
     */
    public Bitmap loadImageFile(String path) {
        if (path == null) {
            return null;
        }
        // Decodes at full size: a 4000×3000 image in ARGB_8888 takes 48 MB.
        return BitmapFactory.decodeFile(path);
    }
}
