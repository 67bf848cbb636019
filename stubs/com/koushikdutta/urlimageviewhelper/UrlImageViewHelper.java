// Replacement for UrlImageViewHelper (com.koushikdutta.urlimageviewhelper), written whole because the served
// 1.0.4 jar lacks addDownloader. Loads an image url into an ImageView off the main thread, through the
// downloaders added with addDownloader and then plain HTTP(S), with a memory cache and a disk cache in the
// app's cache folder.
package com.koushikdutta.urlimageviewhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UrlImageViewHelper {

    private static final String TAG = "UrlImageViewHelper";
    private static final List<UrlDownloader> downloaders = new CopyOnWriteArrayList<>();
    private static final UrlDownloader httpDownloader = new HttpDownloader();
    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    /** The url each view is waiting for: a view reused for another url drops the older image. */
    private static final Map<ImageView, String> pending = new WeakHashMap<>();
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UrlImageViewHelper() {
    }

    /** Adds a downloader, asked before those added earlier and before plain HTTP. */
    public static void addDownloader(UrlDownloader downloader) {
        downloaders.add(0, downloader);
    }

    public static void setUrlDrawable(ImageView imageView, String url) {
        setUrlDrawable(imageView, url, (Drawable) null);
    }

    public static void setUrlDrawable(ImageView imageView, String url, int defaultResource) {
        setUrlDrawable(imageView, url, defaultResource == 0 ? null
                : imageView.getContext().getResources().getDrawable(defaultResource, imageView.getContext().getTheme()));
    }

    /**
     * Shows defaultDrawable (when not null) at once, then the image of url once it is loaded; a url that
     * fails to load leaves the default.
     */
    public static void setUrlDrawable(final ImageView imageView, final String url, Drawable defaultDrawable) {
        synchronized (pending) {
            pending.remove(imageView);
        }
        Bitmap cached = TextUtils.isEmpty(url) ? null : memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (defaultDrawable != null) {
            imageView.setImageDrawable(defaultDrawable);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        synchronized (pending) {
            pending.put(imageView, url);
        }
        final Context context = imageView.getContext().getApplicationContext();
        final int maxSize = Math.max(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        executor.execute(() -> {
            final Bitmap bitmap = load(context, url, maxSize);
            if (bitmap == null) {
                return;
            }
            memoryCache.put(url, bitmap);
            mainHandler.post(() -> {
                synchronized (pending) {
                    if (!url.equals(pending.get(imageView))) {
                        return;
                    }
                    pending.remove(imageView);
                }
                imageView.setImageBitmap(bitmap);
            });
        });
    }

    private static Bitmap load(Context context, String url, int maxSize) {
        File folder = new File(context.getCacheDir(), "urlimages");
        final File file = new File(folder, Integer.toHexString(url.hashCode()) + "_" + url.length());
        // A cached file here never expires; the library loads the url again once the file is older
        // than its cache duration, three days by default.
        if (file.isFile()) {
            Bitmap bitmap = decode(file, maxSize);
            if (bitmap != null) {
                return bitmap;
            }
        }
        // Only http and https are built in here; the library also has its own downloaders for file
        // and content urls.
        UrlDownloader downloader = httpDownloader;
        for (UrlDownloader candidate : downloaders) {
            if (candidate.canDownloadUrl(url)) {
                downloader = candidate;
                break;
            }
        }
        if (!downloader.canDownloadUrl(url)) {
            Log.w(TAG, "no downloader for " + url);
            return null;
        }
        folder.mkdirs();
        final File[] result = new File[1];
        final CountDownLatch done = new CountDownLatch(1);
        final boolean cache = downloader.allowCache();
        final File target = cache ? file : new File(folder, file.getName() + ".tmp");
        downloader.download(context, url, target.getAbsolutePath(), (from, in, filename) -> {
            if (in == null) {
                result[0] = new File(filename);
                return;
            }
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                result[0] = target;
            } catch (IOException e) {
                Log.w(TAG, "cannot load " + url, e);
                target.delete();
            }
        }, done::countDown);
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        if (result[0] == null) {
            return null;
        }
        Bitmap bitmap = decode(result[0], maxSize);
        if (!cache && result[0].equals(target)) {
            target.delete();
        }
        return bitmap;
    }

    /** Decodes the file, halving its size until neither side is above maxSize. */
    private static Bitmap decode(File file, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > maxSize || options.outHeight / options.inSampleSize > maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /** Plain HTTP and HTTPS, following redirects. */
    private static final class HttpDownloader implements UrlDownloader {

        @Override
        public void download(Context context, String url, String filename, UrlDownloaderCallback callback,
                             Runnable completion) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setInstanceFollowRedirects(true);
                if (connection.getResponseCode() / 100 == 2) {
                    try (InputStream in = connection.getInputStream()) {
                        callback.onDownloadComplete(this, in, filename);
                    }
                } else {
                    Log.w(TAG, "HTTP " + connection.getResponseCode() + " for " + url);
                }
            } catch (IOException e) {
                Log.w(TAG, "cannot load " + url, e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                completion.run();
            }
        }

        @Override
        public boolean allowCache() {
            return true;
        }

        @Override
        public boolean canDownloadUrl(String url) {
            return url.startsWith("http://") || url.startsWith("https://");
        }
    }
}
