/*
 * A token request runs on the io scheduler and its reply is handled on the main thread. The
 * blocking upload runs on a new thread, and its result comes back to the main thread through
 * ThreadUtils. copyFileUsingFileStreams is a standalone helper that copies a file in 8 KB chunks
 * and closes both streams even when a read or write fails.
 */
package com.briretix.student.lib.util;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.UploadTokenReq;
import com.briretix.util.IOStream;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.log4j.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Uploads a new avatar straight to object storage with the temporary credentials of
 * yxt/servlet/sts/uploadToken. When the server hands out no credentials the caller is told to
 * upload it the old way, through the API.
 */
public class UpLoadHeadUtils {
    private static final Logger logger = Logger.getLogger(UpLoadHeadUtils.class);

    /**
     * Called on the main thread.
     */
    public interface SendInterface {
        /**
         * The avatar was stored at url.
         */
        void succeed(String url);

        void fail();

        /**
         * The server gives no credentials: upload path the old way.
         */
        void oldMethod(String path);
    }

    /**
     * dest is created or overwritten. IOException reaches the caller after the streams are closed.
     */
    public static void copyFileUsingFileStreams(File source, File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            IOStream.closeStream(in);
            IOStream.closeStream(out);
        }
    }

    public static void getUploadToken(final String path, final SendInterface callback) {
        RetrofitHelper.getService().getUploadToken(new UploadTokenReq())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    // A missing stsToken becomes JsonNull, and a non-object value also fails the
                    // check below. Both fall back to the old upload path.
                    final JsonElement sts = new Gson().toJsonTree(resp.stsToken);
                    if (sts == null || !sts.isJsonObject()) {
                        callback.oldMethod(path);
                        return;
                    }
                    // putObject blocks, so it must stay off the main thread where this subscriber
                    // runs.
                    new Thread(() -> {
                        String url = upload(sts.getAsJsonObject(), path);
                        ThreadUtils.runOnUiThread(() -> {
                            if (url == null) {
                                callback.fail();
                            } else {
                                callback.succeed(url);
                            }
                        });
                    }).start();
                }, e -> {
                    // A failed token request is not reported as fail. The caller is sent to the
                    // old upload method instead.
                    logger.warn("no upload token: " + e);
                    callback.oldMethod(path);
                });
    }

    /**
     * Puts the file into <uploadPath>/<file name> of the credentials' bucket; the url of the
     * stored file (on the bucket's domain when one is given), or null when the upload failed.
     */
    private static String upload(JsonObject sts, String path) {
        String protocol = text(sts, "protocol", "https");
        String bucket = text(sts, "bucket", "");
        String region = text(sts, "region", "");
        // Leading and trailing slashes are trimmed, so "/avatar/" becomes "avatar" and an empty
        // folder gives no prefix.
        String folder = text(sts, "uploadPath", "").replaceAll("^/+|/+$", "");
        // For example, folder "avatar" and path ".../me.jpg" give the key "avatar/me.jpg".
        String key = (folder.isEmpty() ? "" : folder + "/") + new File(path).getName();
        try {
            OSSClient client = new OSSClient(AppLike.getAppLike().getApplicationContext(),
                    protocol + "://" + region + ".aliyuncs.com",
                    new OSSStsTokenCredentialProvider(text(sts, "accessKeyId", ""), text(sts, "accessKeySecret", ""), text(sts, "stsToken", "")));
            // Any exception from building the client or from the put is caught below and returns
            // null, which becomes callback.fail.
            client.putObject(new PutObjectRequest(bucket, key, path));
        } catch (Exception e) {
            logger.error("avatar upload: " + e);
            return null;
        }
        // With no domain, the url is bucket.region on aliyuncs.com. A bare host such as "cdn.a"
        // gets the protocol prepended, and a value starting with http is used as it is.
        String domain = text(sts, "domain", "");
        if (TextUtils.isEmpty(domain)) {
            domain = protocol + "://" + bucket + "." + region + ".aliyuncs.com";
        } else if (!domain.startsWith("http")) {
            domain = protocol + "://" + domain;
        }
        // Trailing slashes are trimmed, so a domain ending in "/" still gives a single slash
        // before the key.
        return domain.replaceAll("/+$", "") + "/" + key;
    }

    private static String text(JsonObject object, String name, String fallback) {
        JsonElement e = object.get(name);
        // A field that is missing or JSON null gives the fallback. Numbers and booleans come back
        // as their text.
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }
}
