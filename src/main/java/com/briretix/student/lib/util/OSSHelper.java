/*
 * Both downloads follow the same path: a new thread resolves the file's storage url with
 * LocationPathDownloader.resolve, writes the bytes to a cache path chosen by localFile, and posts
 * the outcome with ThreadUtils.runOnUiThread. downloadFile hands the transfer to Http.download and
 * reports only success or failure. getPdf streams the server's response itself so that it can
 * report progress in percent. Both name the local file after the last segment of the location, so
 * files with the same name share one path in the oss folder.
 */
package com.briretix.student.lib.util;

import android.content.Context;

import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.response.FileCommon;
import com.briretix.util.Http;
import com.briretix.util.IOStream;

import org.apache.log4j.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Fetches files of the file center from their storage location into the app's cache folder.
 * Work runs on its own thread; every callback comes on the main thread.
 */
public class OSSHelper {
    private static final Logger logger = Logger.getLogger(OSSHelper.class);

    /**
     * Each downloadFile call gets exactly one of these two methods, on the main thread.
     */
    public interface OSSCallback {
        void onSuccess(String localFile);

        void onError();
    }

    /**
     * After onStart comes zero or more onProgress calls, then either onFinish or onFail.
     */
    public interface DownloadListener {
        void onStart();

        void onProgress(int progress);

        void onFinish(String pdf);

        void onFail(String errMsg);
    }

    /**
     * Downloads the file bean describes; onSuccess gets the local path.
     */
    public static void downloadFile(final Context context, final FileCommon bean, final OSSCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File local = localFile(context, bean.getLocation());
                boolean ok;
                try {
                    // resolve may block on a server lookup and throws for an unknown location;
                    // that RuntimeException counts as a failed download.
                    ok = Http.download(LocationPathDownloader.resolve(bean.getLocationPath(), bean.getLocation()), local.getAbsolutePath());
                } catch (RuntimeException e) {
                    logger.error("download " + bean.getLocation() + ": " + e);
                    ok = false;
                }
                // Copied into a final variable so the main-thread Runnable can read it.
                final boolean success = ok;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onSuccess(local.getAbsolutePath());
                        } else {
                            callback.onError();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The document bean describes as a PDF: a PDF file is downloaded as it is, any other document
     * is converted by the server (/ppt/getPdf). onFinish gets the local path of the PDF.
     */
    public static void getPdf(final Context context, final FileCommon bean, final DownloadListener listener) {
        // Called on the caller's thread before the worker thread starts.
        listener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String location = bean.getLocation();
                // A location of "notes.pptx" is saved as "notes.pptx.pdf", and "a/b.PDF" is saved
                // as "b.PDF".
                File pdf = localFile(context, location.toLowerCase().endsWith(".pdf") ? location : location + ".pdf");
                InputStream in = null;
                OutputStream out = null;
                try {
                    String url = LocationPathDownloader.resolve(bean.getLocationPath(), location);
                    // execute runs the call synchronously on this worker thread.
                    Response<ResponseBody> response = RetrofitHelper.getService().getPdf(url).execute();
                    // A non-2xx reply or an empty body ends with onFail, for example "HTTP 404";
                    // the finally block still runs.
                    if (!response.isSuccessful() || response.body() == null) {
                        fail(listener, "HTTP " + response.code());
                        return;
                    }
                    ResponseBody body = response.body();
                    // contentLength is -1 when the length is unknown, and then no progress is
                    // posted.
                    long total = body.contentLength();
                    in = body.byteStream();
                    out = new FileOutputStream(pdf);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // The long product avoids overflow on large files; for example 40960
                            // of 81920 bytes gives 50. Each chunk posts an event, so the same
                            // percent can repeat.
                            final int percent = (int) (done * 100 / total);
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(percent);
                                }
                            });
                        }
                    }
                    // Flushes before onFinish is posted, so every written byte has reached the
                    // file.
                    out.flush();
                    final String path = pdf.getAbsolutePath();
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(path);
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    logger.error("pdf " + location + ": " + e);
                    // String.valueOf turns a null message into "null" instead of throwing.
                    fail(listener, String.valueOf(e.getMessage()));
                } finally {
                    // Closes both streams on every path, including the early return.
                    IOStream.closeStream(in);
                    IOStream.closeStream(out);
                }
            }
        }).start();
    }

    private static void fail(final DownloadListener listener, final String message) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onFail(message);
            }
        });
    }

    private static File localFile(Context context, String location) {
        File dir = new File(context.getCacheDir(), "oss");
        dir.mkdirs();
        // getName keeps only the last path segment; for example "docs/2/a.pdf" becomes "a.pdf".
        return new File(dir, new File(location).getName());
    }
}
