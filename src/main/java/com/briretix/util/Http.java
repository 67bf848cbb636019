/*
 * Fetches text and downloads files over HTTP(S). Both paths open the connection through open,
 * which sets the timeouts and redirect handling. They reject non-2xx statuses, stream the body in
 * fixed-size chunks, and close the stream and disconnect in finally. downloadWithProgress wraps
 * the shared save routine and turns its boolean into a success or error callback. I/O failures are
 * logged and returned as null or false, not thrown.
 */
package com.briretix.util;

import org.apache.log4j.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain blocking HTTP GETs: call them off the main thread.
 */
public class Http {
    private static final Logger logger = Logger.getLogger(Http.class);

    /**
     * In milliseconds (30 seconds), applied to both the connect and each read.
     */
    private static final int TIME_OUT = 30000;

    public interface DownloadProgress {
        /**
         * 0 to 100; not called when the server gives no length.
         */
        void progress(int percent);

        void success();

        void error();
    }

    public static String getDataFromUrl(String url) {
        return getDataFromUrl(url, TIME_OUT);
    }

    /**
     * The body of a GET as UTF-8 text, or null when the request fails or the status is not 2xx.
     * timeout (ms) bounds the connect and each read.
     */
    public static String getDataFromUrl(String url, int timeout) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = open(url, timeout);
            // Integer division keeps only the status class, e.g. 404 gives 4 and 304 gives 3, both
            // rejected; 204 gives 2 and is read as an empty body, returning "".
            if (connection.getResponseCode() / 100 != 2) {
                logger.warn("GET " + url + ": " + connection.getResponseCode());
                return null;
            }
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The whole body is decoded at once, so a multi-byte character split across two reads
            // is still joined correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            logger.error("GET " + url + ": " + e);
            return null;
        } finally {
            IOStream.closeStream(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Saves url into the file path; true when the whole body was written.
     */
    public static boolean download(String url, String path) {
        return save(url, path, null);
    }

    /**
     * Saves url into the file path, reporting progress, then success() or error().
     */
    public static void downloadWithProgress(String url, String path, DownloadProgress listener) {
        if (save(url, path, listener)) {
            // Called on the calling thread, and only after save has flushed the file.
            listener.success();
        } else {
            listener.error();
        }
    }

    private static boolean save(String url, String path, DownloadProgress listener) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = open(url, TIME_OUT);
            if (connection.getResponseCode() / 100 != 2) {
                logger.warn("download " + url + ": " + connection.getResponseCode());
                return false;
            }
            // -1 when the server sends no length; the total > 0 test below then skips progress
            // reports.
            long total = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            long done = 0;
            int last = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (listener != null && total > 0) {
                    // Multiplying before dividing keeps precision, and long arithmetic avoids
                    // overflow on large files, e.g. 8192 of 10000 bytes gives 81. The last check
                    // reports each percent at most once.
                    int percent = (int) (done * 100 / total);
                    if (percent != last) {
                        last = percent;
                        listener.progress(percent);
                    }
                }
            }
            out.flush();
            return true;
        } catch (IOException e) {
            logger.error("download " + url + ": " + e);
            return false;
        } finally {
            IOStream.closeStream(in);
            // On failure, whatever was already written stays at path.
            IOStream.closeStream(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        // The connection follows redirects itself, so the status checked above is that of the
        // final response.
        connection.setInstanceFollowRedirects(true);
        return connection;
    }
}
