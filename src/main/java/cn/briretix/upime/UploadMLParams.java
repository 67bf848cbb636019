package cn.briretix.upime;

import android.text.TextUtils;

import java.io.File;

/**
 * What StyleUpime.uploadMiniLesson uploads: the recorded lesson in savePath under recordId.
 */
public class UploadMLParams {
    public String recordId;
    public String savePath;
    public String topic;

    /** recordId must be set and savePath must exist. */
    public boolean checkParamsValidation() {
        // savePath may be a file or a directory. topic is optional and not checked.
        return !TextUtils.isEmpty(recordId) && !TextUtils.isEmpty(savePath) && new File(savePath).exists();
    }
}
