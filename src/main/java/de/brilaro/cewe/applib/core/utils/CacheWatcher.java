/*
 * Creates a marker file in the app's cache directory and registers activity lifecycle callbacks on
 * the Application. Each time any activity resumes, the callbacks check that the marker still
 * exists. If it is gone, the restart activity is started for the launch activity's class and the
 * process exits. Only onActivityResumed has a body, so the check runs only on resume.
 */
package de.brilaro.cewe.applib.core.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.core.log.Log;

import java.io.File;

/**
 * Android may clear the cache directory and hence the untracked files in it.
 * We use such a file to detect that this actually happened.
 */
public class CacheWatcher {
    Application.ActivityLifecycleCallbacks m_Callbacks;
    /**
     * Null when creating the marker threw; onActivityResumed then restarts just as if the file had
     * vanished.
     */
    File mCheckFile;
    Application mAppContext;

    public CacheWatcher(Application context) {
        mAppContext = context;
        File cacheDir = context.getCacheDir();
        try {
            mCheckFile = new File(cacheDir, "existenceCheck");
            if (!mCheckFile.exists()) {
                // The boolean result is ignored; only a thrown exception sets the marker to null.
                mCheckFile.createNewFile();
            }
        } catch (Exception e) {
            Log.e(getClass(), e);
            mCheckFile = null;
        }

        m_Callbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (mCheckFile == null || !mCheckFile.exists()) {
                    // somebody deleted (cleared/pruned) our cache dir => restart the app
                    try {
                        // Resolves the launch intent's component class by name through reflection;
                        // a ClassNotFoundException ends up wrapped at the catch below.
                        RestartActivity.startRestartActivity(activity, (Class<? extends Activity>) Class.forName(ProjectSpecifics.getLaunchIntent(mAppContext).getComponent().getClassName()));
                        // Ends the current process right after the restart activity has been
                        // requested.
                        System.exit(0);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
        // Each constructed instance registers its own callbacks on the Application.
        context.registerActivityLifecycleCallbacks(m_Callbacks);
    }
}
