/*
 * Builds an upload request from the UploadMLParams and hands it to the shared Flutter module with
 * a MethodChannel.Result. Each of that result's three outcomes becomes one listener call posted to
 * the UI thread. A map result is parsed into a LessonInfo and given the requested topic. Any other
 * result, an error or a missing handler becomes onUploadFailed. With a null listener the request
 * is still sent but nothing is reported.
 */
package cn.briretix.upime;

import android.content.Context;

import androidx.annotation.Nullable;

import cn.briretix.Globals;
import cn.briretix.bridge.FlutterModule;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Has the board upload a recorded mini lesson and tells the listener how it ended, on the main
 * thread.
 */
public class MiniLessonUploader {
    private final Logger logger = Logger.getLogger(MiniLessonUploader.class);

    /**
     * The callbacks read params.topic when the result arrives, not when the request is sent, so a
     * topic changed in between is the one reported.
     */
    private final UploadMLParams params;
    private final IUploadListener listener;

    public MiniLessonUploader(Context context, UploadMLParams params, IUploadListener listener) {
        this.params = params;
        this.listener = listener;
    }

    /**
     * The board answers only once it is ready; before that the upload is not started and the
     * listener is not called.
     */
    public boolean startUploading() {
        Map<String, Object> map = new HashMap<>();
        map.put("recordId", params.recordId);
        map.put("path", params.savePath);
        // A null topic is left out of the request map rather than sent as a null value.
        if (params.topic != null) {
            map.put("topic", params.topic);
        }
        FlutterModule.Companion.getMODULE().uploadLesson(map, new MethodChannel.Result() {
            @Override
            @SuppressWarnings("unchecked")
            public void success(@Nullable Object result) {
                logger.debug("upload success: " + result);
                if (result instanceof Map) {
                    LessonInfo info = LessonInfo.parse((Map<String, Object>) result);
                    // LessonInfo.parse reads no topic, so without this copy the reported topic
                    // would always be null.
                    info.topic = params.topic;
                    post(() -> listener.onUploaded(info));
                } else {
                    // A null result, or a String result, ends here with the code "Failure".
                    post(() -> listener.onUploadFailed("Failure", "Unexpected result: " + result));
                }
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                logger.error("upload error: " + errorCode + ", " + errorMessage);
                post(() -> listener.onUploadFailed(errorCode, errorMessage));
            }

            @Override
            public void notImplemented() {
                post(() -> listener.onUploadFailed("notImplemented", "Upload is not supported"));
            }
        });
        // The call returns true whether or not an answer ever comes, so the outcome is only known
        // through the listener.
        return true;
    }

    /**
     * Every listener call passes through here, so a null listener turns each outcome into a no-op.
     */
    private void post(Runnable runnable) {
        if (listener != null) {
            Globals.INSTANCE.runOnUiThread(runnable);
        }
    }
}
