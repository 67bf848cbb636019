/*
 * A single shared instance that sets up global state and the Flutter bridge, then starts the SDK's
 * activities. create must run first. It stores the application context, parameter and resource
 * provider in Globals, initialises the Flutter module, subscribes cmdObserver to "getExtFileName"
 * messages and sets initialized. Until then every launch, upload and play method logs an error and
 * returns false. release clears the listeners and the provider, unsubscribes and resets
 * initialized. The launch methods copy config values into Intent extras and start each activity in
 * a new task, because the stored context is the application context and not an Activity.
 */
package cn.briretix.upime;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.briretix.Globals;
import cn.briretix.bridge.FlutterModule;
import cn.briretix.bridge.msg.MessageCenter;
import cn.briretix.bridge.msg.MessageKey;
import cn.briretix.bridge.msg.MessageObserver;

import com.briretix.plasoliveclassandroidsdk.MiniLessonActivity;
import com.briretix.plasoliveclassandroidsdk.PlayerActivity;
import com.briretix.plasoliveclassandroidsdk.upimefActivity;

import java.io.File;

import org.apache.log4j.Logger;

public final class StyleUpime {

    Logger logger = Logger.getLogger(StyleUpime.class);

    private static StyleUpime instance;
    private Context context;
    private String appId;
    private boolean initialized;

    private StyleUpime() {
    }

    /**
     * Wraps appId in a fresh UpimeParameter, so its waterMark is left null.
     */
    public static StyleUpime create(Context context, String appId, IResourceProvider resourceProvider) {
        UpimeParameter parameter = new UpimeParameter();
        parameter.appId = appId;
        return create(context, parameter, resourceProvider);
    }

    public static StyleUpime create(Context context,
                                    UpimeParameter parameter,
                                    IResourceProvider resourceProvider) {
        // Later calls reuse the same instance but overwrite its context and the global state each
        // time.
        if (instance == null) {
            instance = new StyleUpime();
        }
        instance.context = context.getApplicationContext();

        Globals.INSTANCE.setContext(context.getApplicationContext());
        Globals.INSTANCE.setParameter(parameter);

        FlutterModule.Companion.getMODULE().init(context, true);

        Globals.INSTANCE.setResourceProvider(resourceProvider);
        // resourceProvider is dereferenced here, so it must not be null.
        Globals.INSTANCE.setSupportCustomResourceCenter(resourceProvider.supportResourceCenter());

        // Re-subscribe so repeated create() calls don't register the observer twice
        MessageCenter.INSTANCE.unsubscribe(instance.cmdObserver);
        MessageCenter.INSTANCE.subscribe(instance.cmdObserver, new MessageKey("getExtFileName"));
        instance.initialized = true;
        return instance;
    }

    public void setUpimeParameter(UpimeParameter parameter) {
        Globals.INSTANCE.setParameter(parameter);
    }

    /**
     * The instance itself is kept; after release the launch methods return false until create is
     * called again.
     */
    public void release() {
        Globals.INSTANCE.setLiveClassListener(null);
        Globals.INSTANCE.setMiniLessonListener(null);
        Globals.INSTANCE.setResourceProvider(null);

        MessageCenter.INSTANCE.unsubscribe(cmdObserver);
        FlutterModule.Companion.getMODULE().release(true);
        initialized = false;

        logger.debug("Release StyleUpime");
    }

    public boolean launchLiveClass(ClassConfig config, ILiveClassListener listener) {
        logger.debug("Launch Live Class");
        if (!initialized) {
            logger.error("Not initialized StyeUpime yet.");
            return false;
        }
        // Stored before the activity starts so that code such as UpimeObject.getSupportedTypeArray
        // can read the current config.
        Globals.INSTANCE.setUpimeConfig(config);

        Intent intent = new Intent();
        intent.setClass(context, upimefActivity.class);
        intent.putExtra("query", config.classURL);
        intent.putExtra("userName", config.userName);
        intent.putExtra("features", config.features);
        intent.putExtra("extra_skin_id", config.skinId);

        // Optional values are added only when non-null and non-empty, so the activity finds them
        // absent rather than blank.
        if (!TextUtils.isEmpty(config.inviteCode)) {
            intent.putExtra("inviteCode", config.inviteCode);
        }

        if (!TextUtils.isEmpty(config.host)) {
            intent.putExtra("host", config.host);
        }

        if (!TextUtils.isEmpty(config.token)) {
            intent.putExtra("token", config.token);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // classMember may be null and is stored as is.
        Globals.INSTANCE.setUsers(config.classMember);

        context.startActivity(intent);
        // A null listener skips this call, so any listener set by an earlier launch stays in place
        // unless release cleared it.
        if (listener != null) {
            Globals.INSTANCE.setLiveClassListener(listener);
        }
        return true;
    }

    public boolean launchMiniLesson(MiniLessonConfig config, IMiniLessonListener listener) {
        logger.debug("Launch Mini Lesson");
        if (!initialized) {
            logger.error("Not initialized StyeUpime yet.");
            return false;
        }

        // The draft path must name something that exists on disk, otherwise no activity is
        // started.
        if (!new File(config.draftPath).exists()) {
            logger.error("draftPath is not existed.");
            return false;
        }
        Globals.INSTANCE.setUpimeConfig(config);

        Intent intent = new Intent();
        intent.setClass(context, MiniLessonActivity.class);
        intent.putExtra("extra_save_path", config.draftPath);
        intent.putExtra("extra_topic", config.topic);
        intent.putExtra("extra_skin_id", config.skinId);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
        if (listener != null) {
            Globals.INSTANCE.setMiniLessonListener(listener);
        }
        return true;
    }

    public boolean uploadMiniLesson(UploadMLParams params, IUploadListener listener) {
        logger.debug("upload Mini Lesson:" + params.recordId);
        if (!initialized) {
            logger.error("Not initialized StyeUpime yet.");
            return false;
        }
        // Uploading starts only when the params pass their own validation, and the result is
        // whatever startUploading reports.
        if (params.checkParamsValidation()) {
            MiniLessonUploader uploader = new MiniLessonUploader(context, params, listener);
            return uploader.startUploading();
        }
        return false;
    }

    public boolean playMiniLesson(String savePath, ILessonProvider lessonProvider) {
        logger.debug("Play Mini Lesson: " + savePath);
        if (!initialized) {
            logger.error("Not initialized StyeUpime yet.");
            return false;
        }

        if (lessonProvider == null) {
            logger.error("ILessonProvider is null");
            return false;
        }

        Intent intent = new Intent();
        intent.setClass(context, PlayerActivity.class);
        intent.putExtra("extra_path", savePath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
        // Unlike the launch methods, a null provider has already been rejected above, so this
        // always sets one.
        Globals.INSTANCE.setLessonProvider(lessonProvider);
        return true;
    }

    /**
     * Answers Flutter requests for an external file name. The message params are passed to the
     * resource provider as the lookup key, and the reply is sent later from the provider's
     * callback. The observer itself returns true at once. If the callback gets null or "", it
     * replies with the error "Empty returned from APP".
     */
    private MessageObserver cmdObserver = (message, result) -> {
        if (Globals.INSTANCE.getResourceProvider() != null) {
            Globals.INSTANCE.getResourceProvider().getExtFileName(message.getParams(), path -> {
                logger.debug("ResourceProvider. waiting file path callback success: " + path);
                if (!TextUtils.isEmpty(path)) {
                    result.success(path);
                } else
                    result.error("Failure", "Empty returned from APP", null);
                logger.debug("ExtFile:" + path + " by ID:" + message.getParams());
            });
            logger.debug("ResourceProvider. waiting file path callback : " + message.getParams());
        } else {
            logger.debug("No ResourceProvider. Failed to get extFileName by " + message.getParams());
            // With no provider, for example after release, the request fails at once instead of
            // waiting.
            result.error("Failure", "No ResourceProvider", null);
        }
        return true;
    };
}
