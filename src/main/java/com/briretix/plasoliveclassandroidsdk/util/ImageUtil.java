package com.briretix.plasoliveclassandroidsdk.util;

import android.graphics.BitmapFactory;

public class ImageUtil {

    /**
     * The width and height of the image file, read without decoding it; {-1, -1} when it can't be
     * read as an image.
     */
    public static int[] getBitmapSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read: decodeFile returns null and allocates no pixels, yet fills
        // outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[] {options.outWidth, options.outHeight};
    }
}
