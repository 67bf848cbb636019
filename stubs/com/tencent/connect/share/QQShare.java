// Plain stand-in for the QQ open SDK (com.tencent.tauth:qqopensdk), which no registry serves: the share
// parameter keys and types that the app puts in the Bundle it hands to Tencent.shareToQQ.
package com.tencent.connect.share;

public class QQShare {
    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
    public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
    public static final String SHARE_TO_QQ_APP_NAME = "appName";
    /** A web page: title, summary, target url and an image url. */
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    /** A local image file only. */
    public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;
}
