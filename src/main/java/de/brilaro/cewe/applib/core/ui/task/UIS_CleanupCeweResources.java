/*
 * Shows a splash screen while CEWEResourcesCleaner cleans the workspace's resources on a
 * background thread during app setup. The constructor hides the action bar, shows the splash view
 * and starts the cleanup at once. release shows the bar again. A static flag tells other code
 * whether a cleanup has completed in this process.
 */
package de.brilaro.cewe.applib.core.ui.task;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CEWEResourcesCleaner;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.appsetup.AbsUISAppSetup;
import de.brilaro.cewe.applib.core.ui.task.appsetup.UtilAppSetup;
import de.brilaro.cewe.applib.core.ui.views.ViewSplashScreen;
import de.brilaro.cewe.project.CWWorkspace;

import std.Result;
import std.concurrent.Exec;
import std.concurrent.Interruptible;
import std.concurrent.TaskContext;
import std.concurrent.TaskWithProgress;

/**
 * Provides the cleanup of Cewe resources in the app start screen.
 */
public class UIS_CleanupCeweResources extends AbsUISAppSetup {

    private final ViewSplashScreen mSplashView;
    /**
     * Static, so it outlives this screen and is shared by every instance. It is set only after
     * cleanupCWResources returns, so an exception thrown there leaves it false.
     */
    private static boolean mHasAlreadyRunDuringAppStart = false;
    private CWWorkspace mCwWorkspace;
    private CWMResources mCWResources;

    public UIS_CleanupCeweResources(UIController controller, CWWorkspace cwWorkspace,
                                    CWMResources cwResources) throws SwitchingException {
        super(controller, false, true);

        // Uses the platform action bar when present and otherwise the support one. release makes
        // the same choice when showing the bar again.
        if(controller.getActivity().getActionBar() != null) {
            controller.getActivity().getActionBar().hide();
        } else {
            controller.getActivity().getSupportActionBar().hide();
        }

        mCwWorkspace = cwWorkspace;
        mCWResources = cwResources;

        mSplashView = new ViewSplashScreen(controller.getContext());
        mSplashView.setProgress("", 1);
        setContentView(mSplashView);

        performCompactingAsync();
        UtilAppSetup.trackCurrentLoadingScreenState();
    }


    @Override
    protected void release() {
        super.release();

        if(mController.getActivity().getActionBar() != null) {
            mController.getActivity().getActionBar().show();
        } else {
            mController.getActivity().getSupportActionBar().show();
        }
    }

    public static boolean hasAlreadyRunDuringAppStart() {
        return mHasAlreadyRunDuringAppStart;
    }

    private void performCompactingAsync() {
        // Taken before the task starts, and the progress callback compares against it. A report at
        // 2500 ms is dropped, while one at 3200 ms is shown.
        final long time = System.currentTimeMillis();
        TaskWithProgress.create(Exec.inBackground(), Float.class, (TaskContext taskContext) -> {
            CEWEResourcesCleaner mResourceCleaner = new CEWEResourcesCleaner();
            mResourceCleaner.cleanupCWResources(getController(), mCwWorkspace, mCWResources, taskContext);
            mHasAlreadyRunDuringAppStart = true;

            return Result.none();
        }).withProgress(Exec.inBackground(), (Interruptible interruptible, Float aFloat) -> {
            // progress is only shown once the cleanup takes longer than three seconds
            if (System.currentTimeMillis() - time > 3000) {
                // The progress callback runs on a background executor, so the view update is
                // handed to main.runNow.
                main.runNow(() -> mSplashView.setProgress(getRString(R.string.compressing_data), aFloat));
            }
        });
    }
}
