package com.briretix.student.lib.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.briretix.aop.BriretixLog;

import org.apache.log4j.Logger;

/**
 * Writes the life cycle of every activity marked {@link BriretixLog} to the app's log, so that the
 * uploaded logs show which of those screens were open and when.
 */
public class AppListener implements Application.ActivityLifecycleCallbacks {
    private static final Logger logger = Logger.getLogger(AppListener.class);

    private void log(Activity activity, String event) {
        if (activity.getClass().isAnnotationPresent(BriretixLog.class)) {
            logger.info(activity.getClass().getSimpleName() + " " + event);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        log(activity, "created");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        log(activity, "started");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        log(activity, "resumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        log(activity, "paused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        log(activity, "stopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        log(activity, "state saved");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        log(activity, "destroyed");
    }
}
