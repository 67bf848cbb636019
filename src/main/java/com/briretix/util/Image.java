/*
 * Saves a bitmap into the shared Pictures collection in one of two ways, chosen by Android
 * version. From Android 10 it inserts a MediaStore row and writes through its stream. Before that
 * it writes a file directly and broadcasts a media scan. Both ways compress at quality 100 and
 * close the stream in finally.
 */
package com.briretix.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import org.apache.log4j.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Image {
    private static final Logger logger = Logger.getLogger(Image.class);

    /**
     * Saves bitmap into the shared Pictures folder under fileName (PNG for a ".png" name, JPEG
     * otherwise) so that it shows in the gallery; false when nothing was saved.
     */
    public static boolean saveToGallery(Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return false;
        }
        // The test ignores case, so "Photo.PNG" gives PNG, while "a.jpg" or a name with no
        // extension gives JPEG.
        boolean png = fileName.toLowerCase().endsWith(".png");
        Bitmap.CompressFormat format = png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, png ? "image/png" : "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                ContentResolver resolver = context.getContentResolver();
                // A null Uri means the row could not be created, so nothing was written.
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return false;
                }
                out = resolver.openOutputStream(uri);
                if (out == null || !bitmap.compress(format, 100, out)) {
                    // Removes the row just inserted, so no empty entry is left in the gallery.
                    resolver.delete(uri, null, null);
                    return false;
                }
                return true;
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The result is ignored; if the folder cannot be made, FileOutputStream throws and the
            // catch returns false.
            dir.mkdirs();
            File file = new File(dir, fileName);
            out = new FileOutputStream(file);
            if (!bitmap.compress(format, 100, out)) {
                return false;
            }
            // The broadcast makes the media scanner index the file so it appears in the gallery.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (IOException | RuntimeException e) {
            logger.error("save " + fileName + ": " + e);
            return false;
        } finally {
            IOStream.closeStream(out);
        }
    }
}
