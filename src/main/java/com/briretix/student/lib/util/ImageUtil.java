package com.briretix.student.lib.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Base64;
import android.view.View;

import com.briretix.student.lib.R;
import com.briretix.util.IOStream;
import com.briretix.util.Image;

import org.apache.log4j.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Pictures of views, merged page images, saved images and name avatars.
 */
public class ImageUtil {
    private static final Logger logger = Logger.getLogger(ImageUtil.class);

    private static final int TEXT_IMAGE_SIZE = 120;
    private static final int TEXT_IMAGE_COLOR = Color.rgb(0x4A, 0x90, 0xE2);

    private static ImageUtil instance;

    public static synchronized ImageUtil getInsatnce() {
        if (instance == null) {
            instance = new ImageUtil();
        }
        return instance;
    }

    /**
     * Draws view as it is now into the image file path (PNG for ".png", JPEG otherwise).
     */
    public void viewSaveToImage(View view, String path) {
        viewSaveToImage2(loadBitmapFromView2(view), path);
    }

    /**
     * A picture of view at its laid-out size, transparent where the view draws nothing.
     */
    public Bitmap loadBitmapFromView2(View view) {
        // createBitmap throws IllegalArgumentException for width or height 0, as before the view
        // is laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * background with foreground stretched over it, at the size of background.
     */
    public Bitmap toConformBitmap(Bitmap background, Bitmap foreground) {
        // Always ARGB_8888, whatever config background has.
        Bitmap merged = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        canvas.drawBitmap(background, 0, 0, null);
        // A null source rect takes all of foreground; it is scaled to fill background, so its
        // aspect ratio is not kept.
        canvas.drawBitmap(foreground, null, new Rect(0, 0, background.getWidth(), background.getHeight()), null);
        return merged;
    }

    /**
     * Writes bitmap into the image file path (PNG for ".png", JPEG otherwise).
     */
    public void viewSaveToImage2(Bitmap bitmap, String path) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Compared in lower case: "A.PNG" gives PNG; ".jpg", ".webp" or no extension give
            // JPEG.
            Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            logger.error("save " + path + ": " + e);
        } finally {
            IOStream.closeStream(out);
        }
    }

    /**
     * Lets a long press on an image in webView (the system WebView when isSystemCore, the X5 one
     * otherwise) save that image to the gallery.
     */
    public void saveWebviewImageToGallery(final Activity activity, View webView, final boolean isSystemCore) {
        // Replaces any long-click listener webView had.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int type;
                final String source;
                if (isSystemCore) {
                    android.webkit.WebView.HitTestResult result = ((android.webkit.WebView) v).getHitTestResult();
                    type = result.getType();
                    source = result.getExtra();
                    // Other hits return false, so the WebView handles those long presses itself.
                    if (type != android.webkit.WebView.HitTestResult.IMAGE_TYPE
                            && type != android.webkit.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        return false;
                    }
                } else {
                    com.tencent.smtt.sdk.WebView.HitTestResult result = ((com.tencent.smtt.sdk.WebView) v).getHitTestResult();
                    type = result.getType();
                    source = result.getExtra();
                    if (type != com.tencent.smtt.sdk.WebView.HitTestResult.IMAGE_TYPE
                            && type != com.tencent.smtt.sdk.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        return false;
                    }
                }
                // decode may read from the network, which the main thread may not do.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean saved = Image.saveToGallery(activity, decode(source), System.currentTimeMillis() + ".jpg");
                        ToastUtil.showShort(activity, saved ? R.string.group_invite_save_succ : R.string.group_invite_save_fail);
                    }
                }).start();
                // true consumes the long press.
                return true;
            }
        });
    }

    /**
     * The image of a "data:...;base64," url or of an http(s) url; null when it cannot be read.
     */
    private static Bitmap decode(String source) {
        if (source == null) {
            return null;
        }
        if (source.startsWith("data:")) {
            // The payload follows the first comma: "data:image/png;base64,<data>" gives "<data>".
            byte[] bytes = Base64.decode(source.substring(source.indexOf(',') + 1), Base64.DEFAULT);
            // null when the bytes are not an image.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        InputStream in = null;
        try {
            in = new URL(source).openStream();
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            logger.error("load " + source + ": " + e);
            return null;
        } finally {
            IOStream.closeStream(in);
        }
    }

    public static void copyFile(String src, String dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // Creates or truncates dest; its folder must already exist.
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // After a failure dest may hold part of src.
            logger.error("copy " + src + ": " + e);
        } finally {
            IOStream.closeStream(in);
            IOStream.closeStream(out);
        }
    }

    /**
     * A round avatar holding the last two characters of name (a given name), white on blue; for
     * users without a picture.
     */
    public static Bitmap createTextImage(String name) {
        Bitmap bitmap = Bitmap.createBitmap(TEXT_IMAGE_SIZE, TEXT_IMAGE_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(TEXT_IMAGE_COLOR);
        // For size 120 this is a circle of radius 60 centred at (60, 60), filling the square.
        canvas.drawCircle(TEXT_IMAGE_SIZE / 2f, TEXT_IMAGE_SIZE / 2f, TEXT_IMAGE_SIZE / 2f, paint);
        String text = name == null ? "" : name.trim();
        // Counts UTF-16 units, so a character outside the Basic Multilingual Plane counts as two;
        // "abcd" gives "cd".
        if (text.length() > 2) {
            text = text.substring(text.length() - 2);
        }
        paint.setColor(Color.WHITE);
        // 40 px text in a 120 px image.
        paint.setTextSize(TEXT_IMAGE_SIZE / 3f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the text vertically: ascent is negative, so with ascent -37 and descent 10 the
        // baseline is 60 + 13.5 = 73.5.
        canvas.drawText(text, TEXT_IMAGE_SIZE / 2f, TEXT_IMAGE_SIZE / 2f - (fm.ascent + fm.descent) / 2, paint);
        return bitmap;
    }

    /**
     * {width, height} of the image file path, read without decoding it; {-1, -1} when it is not
     * an image.
     */
    public static int[] getBitmapSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the size is read; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }
}
