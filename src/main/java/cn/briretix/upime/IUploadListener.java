package cn.briretix.upime;

/**
 * Told how the upload of a mini lesson ended.
 */
public interface IUploadListener {
    void onUploaded(LessonInfo lessonInfo);

    /**
     * errorCode is the board's own code, or "Failure" or "notImplemented" from the uploader.
     */
    void onUploadFailed(String errorCode, String errorMessage);
}
