// Plain stand-in for the QQ open SDK (com.tencent.tauth:qqopensdk), which no registry serves. Not the SDK's
// protocol: shareToQQ hands the content to the QQ app through Android's plain ACTION_SEND share, and the
// activity result of that share is passed on to the listener given.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tencent.connect.share.QQShare;

import java.io.FileNotFoundException;

public class Tencent {

    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    static final int REQUEST_QQ_SHARE = 10103;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /**
     * The context is ignored here, while the QQ open SDK's createInstance reads it.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Starts the QQ app's share screen; throws ActivityNotFoundException when QQ is not installed and
     * IllegalArgumentException when the local image is missing.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE);
        if (params.getInt(QQShare.SHARE_TO_QQ_KEY_TYPE) == QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
            String path = params.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL);
            try {
                // Another app can't open a file:// uri; the media store gives it a content uri.
                String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), path,
                        params.getString(QQShare.SHARE_TO_QQ_APP_NAME), null);
                intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            } catch (FileNotFoundException e) {
                throw new IllegalArgumentException("no image at " + path, e);
            }
        } else {
            StringBuilder text = new StringBuilder();
            for (String key : new String[]{QQShare.SHARE_TO_QQ_SUMMARY, QQShare.SHARE_TO_QQ_TARGET_URL,
                    QQShare.SHARE_TO_QQ_IMAGE_URL}) {
                String value = params.getString(key);
                if (!TextUtils.isEmpty(value)) {
                    text.append(text.length() == 0 ? "" : "\n").append(value);
                }
            }
            intent.setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, params.getString(QQShare.SHARE_TO_QQ_TITLE))
                    .putExtra(Intent.EXTRA_TEXT, text.toString());
        }
        intent.putExtra("appId", appId);
        activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
    }

    /**
     * Passes the result of a share started by shareToQQ to the listener; returns whether the request code
     * was that of a share.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            handleResultData(data, listener);
        } else if (listener != null) {
            listener.onCancel();
        }
        return true;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        if (listener == null) {
            return;
        }
        if (data == null) {
            listener.onCancel();
        } else {
            listener.onComplete(data.getExtras());
        }
    }
}
