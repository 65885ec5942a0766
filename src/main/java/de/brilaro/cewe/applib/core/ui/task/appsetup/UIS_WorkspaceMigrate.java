/*
 * Runs the one-time migration of legacy workspaces into the current workspace behind a splash
 * screen, then reports success or shows an error dialog. The constructor sets up the view, hides
 * the action bar and starts performMigrationAsync, which runs performMigration on a background
 * executor and handles its result on the main thread. A once-a-second ticker on the splash view
 * shows the estimated duration until mDone is set. When every import and the index preload
 * succeed, the setup configuration is marked complete and committed before completion is
 * signalled. release shows the action bar again.
 */
package de.brilaro.cewe.applib.core.ui.task.appsetup;

import android.os.Environment;

import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.sourcemanager.DefaultSourceNameProvider;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMSetup;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.CWInternetErrorCallback;
import de.brilaro.cewe.applib.core.ui.views.ViewSplashScreen;
import de.brilaro.cewe.project.CWWorkspace;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Err;
import std.Lang;
import std.None;
import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Progress;
import std.concurrent.ProgressEstimation;
import std.concurrent.TaskWithProgress;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.services.Services;

public class UIS_WorkspaceMigrate extends AbsUISAppSetup {

    private static final boolean ACTIVATE_WORKSPACE_IMPORT = true;

    private final ViewSplashScreen mSplashView;


    private final CWWorkspace       mWorkspace;
    /**
     * Legacy workspaces imported in list order by performMigration; an empty list still preloads
     * the index and marks the migration complete.
     */
    private List<CWWorkspace.LegacyWorkspace>   mWorkspacesToImport;
    /**
     * Set on the main thread once the task finishes, so the next ticker run returns without
     * rescheduling itself.
     */
    private       boolean mDone;
    private final CWMSetup mSetup;


    public UIS_WorkspaceMigrate(UIController controller, CWMSetup setup, CWWorkspace workspace, List<CWWorkspace.LegacyWorkspace> workspacesToImport) throws SwitchingException {
        super(controller);

        mSplashView = new ViewSplashScreen(controller.getContext());
        mSetup = setup;
        setContentView(mSplashView);
        mWorkspace = workspace;
        mWorkspacesToImport = workspacesToImport;

        // Falls back to the support action bar when the platform one is absent; release mirrors
        // this check to show the bar again.
        if (controller.getActivity().getActionBar() != null) {
            controller.getActivity().getActionBar().hide();
        } else {
            controller.getActivity().getSupportActionBar().hide();
        }

        mSplashView.setProgress(getRString(R.string.update_projects), -1);
        performMigrationAsync();
        UtilAppSetup.trackCurrentLoadingScreenState();
    }

    private void migrationComplete() {

        // A failed commit is only logged, so the migration is still reported as successful even
        // though the flag may not be persisted.
        mSetup.getConfiguration().setWorkspaceMigrateComplete(true);
        try {
            mSetup.commit();
        } catch (IOException e) {
            LoggerFactory.getLogger(getClass()).warn("failed to commit config: ", e);
        }
    }


    private void signalCompletion() {
        // The empty WorkspaceMigrationDone marker carries no data; its type alone tells the
        // controller's services that migration has finished.
        Services.provide(getController(), new WorkspaceMigrationDone()).start();
    }


    private void performMigrationAsync() {
        ProgressEstimation estimation = ProgressEstimation.createStandalone();

        // Re-posts itself every 1000 ms with the elapsed-time estimate and current progress,
        // stopping only once mDone is true.
        mSplashView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDone) {
                    return;
                }

                mSplashView.setProgress(getRString(R.string.update_projects) + " (" + estimation.toStringDuration() + ")", estimation.getProgress());
                mSplashView.postDelayed(this, 1000);
            }
        }, 1000);


        // Progress values from the background import are fed into the estimation on the main
        // thread, which the ticker then reads.
        TaskWithProgress.create(Exec.inBackground(), Float.class, prog -> performMigration(prog))
                .withProgress(Exec.inMain(), (interruptible, val) -> estimation.publishProgress(val))
                .whenDone(Exec.inMain(), result -> {
                    mDone = true;
                    if (result.isOk()) {
                        signalCompletion();
                    } else {
                        // Any error that is not a DSErr of type NoSpaceLeft falls to the unmatched
                        // branch and gets the generic error dialog.
                        Lang.matchTrace((Err) result.getErr(),
                                Lang.unmatched(o -> {
                                    result.getErr().print();
                                    Dlg.fixShowError(getContext(), ((Err) result.getErr()), Optional.some(new DefaultSourceNameProvider()), Optional.some(new CWInternetErrorCallback()));
                                    return None.NIL;
                                }),
                                Lang.is(DSErr.class, DSErr.DSErrType.NoSpaceLeft, err1 -> {

                                    // TODO find a better way to get this information! This seem to buggy...
                                    String msg = (String) ((Err) result.getErr().getCauseErr().get()).getDescription().get();
                                    int indexComma = msg.indexOf(":");
                                    int lastIndexComma = msg.lastIndexOf(":");
                                    // Available storage is the text two characters after the first
                                    // colon up to the first comma, needed storage the text two
                                    // characters after the last colon to the end; for "a: 1.5, b:
                                    // 3.0" that gives available 1.5 and needed 3.0.
                                    String availableStorage = msg.substring(indexComma + 2, msg.indexOf(","));
                                    String neededStorage = msg.substring(lastIndexComma + 2, msg.length());

                                    Dlg.buildMessage(getContext())
                                            .setMessage(getRString(R.string.not_enough_memory_for_migration,

                                                    String.format("%.1f", Float.valueOf(neededStorage)),
                                                    String.format("%.1f", Float.valueOf(availableStorage)))
                                            )
                                            .addButtonOk(dialog -> {
                                                // The dialog has only an OK button, and pressing it
                                                // finishes the activity and ends the process, so the
                                                // app cannot continue without enough space.
                                                getActivity().finish();
                                                // terminate the app process
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                            })
                                            .create().show();

                                    return None.NIL;
                                })
                        );
                    }
                    return Result.none();
                });
    }


    private Result<List<String>, DSErr> performMigration(Progress<Float> prog) {

        // use the primary external storage
        File storageVolume = Environment.getExternalStorageDirectory();
        if (storageVolume != null) {

            List<String> sourceNames = new ArrayList<>();
            // Stops at the first failing import and returns its error, so source names from
            // earlier successful imports are not returned.
            for (CWWorkspace.LegacyWorkspace legacyWorkspace : mWorkspacesToImport) {
                Result<List<String>, DSErr> result = mWorkspace.importWorkspace(prog, legacyWorkspace, storageVolume).logErr();
                if (result.hasErr()) {
                    return result; // as error
                }
                sourceNames.addAll(result.get());
            }

            // preload index
            Result<DataSource, AsyncErr> result = mWorkspace.getIndexAsync().await();
            if (result.hasErr()) {
                // A failed index preload is wrapped as ServiceUnavailable, so it goes to the
                // generic error dialog rather than the storage dialog.
                return Result.err(new DSErr(DSErr.DSErrType.ServiceUnavailable, result.getErr()));
            }

            // Reached only after all imports and the index preload succeed, so the completion flag
            // is never set for a partial migration.
            migrationComplete();

            return Result.ok(sourceNames);
        } else {
            // DSErr NoSpaceLeft
            return Result.err(new DSErr(DSErr.DSErrType.NoSpaceLeft));
        }
    }

    @Override
    protected void release() {
        super.release();

        // show the action bar again
        if (mController.getActivity().getActionBar() != null) {
            mController.getActivity().getActionBar().show();
        } else {
            mController.getActivity().getSupportActionBar().show();
        }
    }

    public static final class WorkspaceMigrationDone {

    }
}
