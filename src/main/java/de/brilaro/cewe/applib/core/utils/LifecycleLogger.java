/*
 * Writes one debug line for each activity lifecycle callback through a shared helper, tagging the
 * activity by class name and identity hash. It logs only after being registered as the
 * application's activity lifecycle callbacks.
 */
package de.brilaro.cewe.applib.core.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the lifecycle of every activity of the application.
 */
public class LifecycleLogger implements Application.ActivityLifecycleCallbacks {
    private final Logger mLogger = LoggerFactory.getLogger(LifecycleLogger.class);

    /**
     * The identity hash tells apart two instances of the same activity class, such as the old and
     * the re-created one around a configuration change.
     */
    private void log(Activity activity, String event) {
        mLogger.debug("{}@{}: {}", activity.getClass().getSimpleName(), System.identityHashCode(activity), event);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A non-null saved state means the system is restoring an earlier instance, hence
        // "re-created" instead of "created".
        log(activity, savedInstanceState == null ? "created" : "re-created");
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
        log(activity, "saving state");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        log(activity, "destroyed");
    }
}
