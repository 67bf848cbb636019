package com.briretix.student.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.briretix.student.lib.model.QADetailEntity;
import com.briretix.util.Http;

import org.apache.log4j.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Shows the cover of a Q&A message, "<message id>.jpg" in the "qa" storage location, in an
 * ImageView. The cover is fetched once into the app's cache folder; cache, when not null, also
 * keeps the decoded pictures by message id. A view bound to another message meanwhile is left
 * alone.
 */
public class ImageAsyncTask extends AsyncTask<Void, Void, Bitmap> {
    private static final Logger logger = Logger.getLogger(ImageAsyncTask.class);

    private final String id;
    private final Map<String, Bitmap> cache;
    /**
     * Weak so a closed screen's view can be collected while the download runs.
     */
    private final WeakReference<ImageView> imageView;
    private final File file;

    public ImageAsyncTask(QADetailEntity entity, Map<String, Bitmap> cache, ImageView imageView, Context context) {
        this.id = entity.get_id();
        this.cache = cache;
        this.imageView = new WeakReference<>(imageView);
        this.file = new File(context.getCacheDir(), "qa_cover/" + id + ".jpg");
        // onPostExecute draws only while the tag still holds this id, so a reused row keeps its
        // own cover.
        imageView.setTag(id);
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        // cache is read and written off the main thread, in doInBackground.
        if (cache != null && cache.containsKey(id)) {
            return cache.get(id);
        }
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                if (!Http.download(LocationPathDownloader.resolve("qa", id + ".jpg"), file.getAbsolutePath())) {
                    // Removes a partial download so a later run fetches again.
                    file.delete();
                    return null;
                }
            }
        } catch (RuntimeException e) {
            logger.error("cover " + id + ": " + e);
            return null;
        }
        // An existing file is never fetched again, even when it decodes to null.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null && cache != null) {
            cache.put(id, bitmap);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView view = imageView.get();
        if (bitmap != null && view != null && id.equals(view.getTag())) {
            view.setImageBitmap(bitmap);
        }
    }
}
