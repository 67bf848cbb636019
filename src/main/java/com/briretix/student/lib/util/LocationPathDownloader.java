package com.briretix.student.lib.util;

import android.content.Context;

import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.LocationPathReq;
import com.briretix.student.lib.model.LocationPath;
import com.briretix.util.IOStream;
import com.koushikdutta.urlimageviewhelper.UrlDownloader;

import org.apache.log4j.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads urls of the form locationpath://<location path id>/<file name> (see Res.getLocationUrl):
 * the server names the storage of each location path id (yxt/servlet/file/getlocationpath, kept
 * for the life of the process), and the file is fetched from there.
 */
public class LocationPathDownloader implements UrlDownloader {
    private static final Logger logger = Logger.getLogger(LocationPathDownloader.class);

    public static final String SCHEME = "locationpath://";

    /**
     * Shared by all threads, hence concurrent; two threads missing the same id both ask the server
     * and the later answer stays.
     */
    private static final Map<String, LocationPath> locations = new ConcurrentHashMap<>();

    @Override
    public void download(Context context, String url, String filename, UrlDownloaderCallback callback, Runnable completion) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            String rest = url.substring(SCHEME.length());
            int slash = rest.indexOf('/');
            String httpUrl = resolve(rest.substring(0, slash), rest.substring(slash + 1));
            connection = (HttpURLConnection) new URL(httpUrl).openConnection();
            // Only 2xx answers reach the callback.
            if (connection.getResponseCode() / 100 == 2) {
                in = connection.getInputStream();
                callback.onDownloadComplete(this, in, filename);
            } else {
                logger.warn("download " + httpUrl + ": " + connection.getResponseCode());
            }
        } catch (IOException | RuntimeException e) {
            logger.error("download " + url + ": " + e);
        } finally {
            IOStream.closeStream(in);
            if (connection != null) {
                connection.disconnect();
            }
            // Runs on every path, failures included, so the caller always learns the download
            // ended.
            completion.run();
        }
    }

    @Override
    public boolean allowCache() {
        return true;
    }

    @Override
    public boolean canDownloadUrl(String url) {
        return url.startsWith(SCHEME);
    }

    /**
     * The http(s) url of the file name in the location path locationPath: the location's url
     * prefix, then its folder (its path without the leading "/bucket"), then the name. Blocks
     * while the location is looked up; throws when the server does not know it.
     */
    public static String resolve(String locationPath, String name) {
        LocationPath location = locations.get(locationPath);
        if (location == null) {
            LocationPathReq req = new LocationPathReq();
            req.lpId = locationPath;
            // blockingFirst blocks this thread on the network; never call resolve on the main
            // thread.
            List<LocationPath> found = RetrofitHelper.getService().getLocationPath(req).blockingFirst();
            // An empty answer throws here, before the put, so the next call asks the server again.
            location = found.get(0);
            locations.put(locationPath, location);
        }
        String folder = location.path == null ? "" : location.path;
        if (folder.startsWith("/")) {
            folder = folder.substring(1);
        }
        // The "/" check keeps bucket "b1" from cutting folder "b10/x" to "0/x".
        if (location.bucket != null && (folder.equals(location.bucket) || folder.startsWith(location.bucket + "/"))) {
            folder = folder.substring(location.bucket.length());
        }
        StringBuilder sb = new StringBuilder(location.pre);
        for (String part : new String[]{folder, name}) {
            String p = part.startsWith("/") ? part.substring(1) : part;
            // Empty parts add nothing, so no double slash appears.
            if (p.isEmpty()) {
                continue;
            }
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '/') {
                sb.append('/');
            }
            sb.append(p);
        }
        return sb.toString();
    }
}
