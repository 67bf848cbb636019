// Replacement for UrlImageViewHelper (com.koushikdutta.urlimageviewhelper), written whole because the served
// 1.0.4 jar lacks UrlImageViewHelper.addDownloader: a source of images that UrlImageViewHelper asks, in turn,
// for each url it loads.
package com.koushikdutta.urlimageviewhelper;

import android.content.Context;

import java.io.InputStream;

public interface UrlDownloader {

    interface UrlDownloaderCallback {
        /**
         * Hands over the image: as a stream to read, or, with a null stream, as the file named filename that
         * the downloader has written.
         */
        void onDownloadComplete(UrlDownloader downloader, InputStream in, String filename);
    }

    /**
     * Fetches url, calls callback once it has the image, then runs completion (also when it failed). It is
     * called off the main thread; filename is the cache file the image may be written to.
     */
    void download(Context context, String url, String filename, UrlDownloaderCallback callback, Runnable completion);

    /** Whether the image may be kept in the disk cache. */
    boolean allowCache();

    boolean canDownloadUrl(String url);
}
