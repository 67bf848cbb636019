// Plain stand-in for Aliyun's VOD upload SDK (com.aliyun.video.android:upload), which no registry serves.
// It uploads nothing: start() opens each added file's upload (onUploadStarted, where the app sets the auth
// and address), then reports through onUploadFailed why the file is not uploaded: it is missing, it has no
// auth and address, or VOD upload is not available in this build.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VODUploadClientImpl implements VODUploadClient {

    private final List<UploadFileInfo> files = new ArrayList<>();
    private final Map<UploadFileInfo, String[]> authAndAddress = new HashMap<>();
    private VODUploadCallback callback;

    public VODUploadClientImpl(Context context) {
        // Nothing is uploaded, so the context is not needed.
    }

    @Override
    public void init(VODUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void addFile(String filePath, VodInfo vodInfo) {
        files.add(new UploadFileInfo(filePath, vodInfo));
    }

    @Override
    public void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress) {
        authAndAddress.put(info, new String[]{uploadAuth, uploadAddress});
    }

    /**
     * Only swaps the stored auth; the Aliyun SDK also resumes the upload.
     */
    @Override
    public void resumeWithAuth(String uploadAuth) {
        for (String[] pair : authAndAddress.values()) {
            pair[0] = uploadAuth;
        }
    }

    /**
     * All callbacks run within start(); the Aliyun SDK uploads in the background.
     */
    @Override
    public void start() {
        while (!files.isEmpty()) {
            UploadFileInfo info = files.remove(0);
            callback.onUploadStarted(info);
            String[] pair = authAndAddress.remove(info);
            if (!new File(info.getFilePath()).isFile()) {
                callback.onUploadFailed(info, "FileNotExist", "no file at " + info.getFilePath());
            } else if (pair == null || TextUtils.isEmpty(pair[0]) || TextUtils.isEmpty(pair[1])) {
                callback.onUploadFailed(info, "InvalidUploadAuth", "no upload auth or address set");
            } else {
                callback.onUploadFailed(info, "UploadUnavailable", "VOD upload of \""
                        + info.getVodInfo().getTitle() + "\" is not available in this build");
            }
        }
    }
}
