package de.brilaro.cewe.applib.core.utils.googlePhotosMigration;

import android.content.Context;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.DTPicasaUrisMigrated;
import de.brilaro.core.concurrent.ConditionalBoolean;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.SimpleCondition;
import de.brilaro.core.log.Log;
import de.brilaro.dsError.UtilDSError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import std.Result;
import std.concurrent.AsyncErr;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;

/**
 * Utility class with methods used by migration. Methods using UI elements.
 * At some point called in the process of reading old projects
 */

public class GooglePhotosMigrationUI {
    /**
     * Process-wide flag and monitor: only one prepareGooglePhotosMigration call gathers data at a
     * time, and later callers wait on this object until it is cleared and notified.
     */
    static AtomicBoolean sMigrationRunning = new AtomicBoolean();

    /**
     * Preliminary checks to see if any logins will be necessary for Google Photos migration.
     *
     * @param context the Activity context for any user prompts
     * @param migration the migration object
     * @return true if logins are needed, otherwise false
     * @throws Exception
     */
    static boolean needLogins(Context context, GooglePhotosMigration migration) throws Exception {
        if (!migration.needsGooglePhotosStuff()) { // if no need to get anything from Google Photos
            return false;
        }
        else if (migration.needsGooglePhotosStuff()) {
            final UIController uiController = UIController.getInstance(context);
            // A lookup error is turned into an exception rather than treated as "logged in" or
            // "not logged in".
            Result<Boolean,AsyncErr> result = SourceManager.get().guessSourceByDataSourceId("google").get().isOnline(uiController,true).await();
            if (result.hasErr()) {
                throw new Exception(result.getErr().asException());
            }
            if (!result.get()) {    // If not online (logged in)
                return true;
            }
        }
        return false;
    }

    /**
     * Prompt the user to login to all datasources necessary for migration, if they aren't already logged in.
     *
     * @param context the Activity context for any menu prompts
     * @param migration migration object to use for determining what to log into
     * @throws Exception
     */
    protected static void doLogins(Context context, GooglePhotosMigration migration) throws Exception {
        if (!migration.needsGooglePhotosStuff()) { // if no need to get anything from Google Photos
            return;
        }
        boolean needsLogin = false;
        if (migration.needsGooglePhotosStuff()) {
            final UIController uiController = UIController.getInstance(context);
            Result<Boolean,AsyncErr> result = SourceManager.get().guessSourceByDataSourceId("google").get().isOnline(uiController,true).await();
            if (result.hasErr()) {
                throw new Exception(result.getErr().asException());
            }
            needsLogin = !result.get();    // If not online(logged in).
        }

        // If the user isn't logged into any required datasource, prompt them to login, and do so.
        if (needsLogin) { // if need to get anything from Google Photos.
            Result<?,AsyncErr> result = SourceManager.get().guessSourceByDataSourceId("google").get().login(UIController.getInstance(context)).await();
            if (result.hasErr()) {
                // An interrupted login (for example a cancelled prompt) surfaces as
                // InterruptedException so callers can tell it apart from real failures.
                if (result.getErr().getType().equals(AsyncErr.AsyncErrType.Interrupted)) {
                    throw new InterruptedException();
                }
                throw new Exception(result.getErr().asException());
            }
        }
    }

    /**
     * Collect metadata for old pictures.
     *
     * @param migration contains the migration object collecting info and relevant parameters
     * @return the migration object that was prepared
     * @throws Exception
     */
    public static GooglePhotosMigration prepareGooglePhotosMigration(GooglePhotosMigration migration, final Context activityContext) throws Exception {
        if (migration.migrationNotNeeded()) {
            return migration;
        }
        // The check and the set happen under the same lock, so two threads can't both see false
        // and start gathering together.
        synchronized (sMigrationRunning) {
            if (sMigrationRunning.get()) {
                // Wait for a migration to complete
                while (sMigrationRunning.get()) {
                    // Looping guards against spurious wakeups; wait() releases the monitor so the
                    // running migration can reach its finally block and notify.
                    sMigrationRunning.wait();
                }
                // Re-check that it is still necessary
                migration = new GooglePhotosMigration(migration.getContext(), migration.getPool(), true);
            }
            sMigrationRunning.set(true);
        }

        // Everything after the flag is set sits inside this try, so a failed login or gather still
        // clears the flag and wakes waiters.
        try {
            doLogins(activityContext, migration);

            // Gather data from online portions of the old projects.
            List<Forked.Job> runnableList = new ArrayList<>();

            // Lambdas need an effectively final reference, and migration may have been reassigned
            // above.
            final GooglePhotosMigration migrationCopy = migration;
            if (migration.needsGooglePhotosStuff()) {
                runnableList.add(() -> {
                try {
                    UtilDSError.handleErrors(activityContext, false, ()-> {
                    migrationCopy.mapper.gatherGooglePhotosPaths();
                    });
                } catch (Exception err) {
                    // Forked.Job can't throw checked exceptions, so the failure is wrapped and
                    // unwrapped again by the catch around Forked.forked.
                    throw new RuntimeException(err);
                }
                });
            }

            try {
                Forked.forked(runnableList, 1);
            } catch (Throwable throwable) {
                // An interrupt is passed on as itself; any other throwable becomes a plain
                // Exception.
                Interrupt.rethrow(throwable);
                throw new Exception(throwable);
            }
        } finally {
            synchronized (sMigrationRunning) {
                sMigrationRunning.set(false);
                sMigrationRunning.notifyAll();
            }
        }

        return migration;
    }

    /**
     * Ask the user if they want to wait for the migration process instead of just continuing.
     * Dismissing the dialog without a choice interrupts the calling thread.
     * @param gatheringCompleted
     * @param numUnmappableImages
     * @return true if the user chose to wait
     * @throws InterruptedException
     */
    protected static boolean getUserPermissionToWait(final Context activityContext, final boolean gatheringCompleted, final int numUnmappableImages) throws InterruptedException {
        // The calling thread blocks in cb.get() until a button sets the value; dismissing without
        // a choice interrupts it instead, which ends the wait with InterruptedException.
        final ConditionalBoolean cb = new ConditionalBoolean();
        // Captured so the UI-thread listeners can interrupt the thread waiting in cb.get().
        final Thread reentryTh = Thread.currentThread();

        synchronized(cb) {
            // Only when gathering has finished and some images can't be mapped is the "missing
            // images" dialog shown; it has no "wait" answer, so it returns false or interrupts.
            if (gatheringCompleted && numUnmappableImages > 0) {
                main.runNow(() -> {
                        String message = activityContext.getResources().getString(R.string.gp_migration_missing_images, numUnmappableImages);
                        Dialog dialog = Dlg.buildMessage(activityContext)
                                .setMessage(message)
                                .addButton(R.string.gp_migration_missing_images_open, new OnClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        cb.set(false);
                                        dialog.dismiss();
                                    }
                                })
                                .addButton(R.string.gp_migration_missing_images_cancel, new OnClickListener() {
                                    @Override
                                    public void onClick(Dialog t) {
                                        synchronized(cb) {
                                            reentryTh.interrupt();
                                        }
                                        t.dismiss();
                                    }
                                })
                                .setOnDismissListener(new Dialog.ListenerOnDismiss<DialogMessage>() {
                                    @Override
                                    public void onDismiss(DialogMessage dialog, boolean okPressed) {
                                        // Button handlers set cb before dismissing, so an unset cb
                                        // here means the dialog closed without any choice.
                                        if (!cb.isSet()) {      // if the user didn't explicitly dismiss the dialog (some unexpected reason)
                                            synchronized(cb) {
                                                reentryTh.interrupt();
                                            }
                                        }
                                    }
                                })
                                .create();
                        dialog.show();
                    });
            }
            else {
                main.runNow(() -> {
                        String message = activityContext.getResources().getString(R.string.gp_migration_opening_will_wait, numUnmappableImages);
                        Dialog dialog = Dlg.buildMessage(activityContext)
                                .setMessage(message)
                                .addButton(R.string.gp_migration_opening_will_wait_update, new OnClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        cb.set(true);
                                        dialog.dismiss();
                                    }
                                })
                                .addButton(R.string.gp_migration_opening_will_wait_remove, new OnClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        cb.set(false);
                                        dialog.dismiss();
                                    }
                                })
                                .setOnDismissListener(new Dialog.ListenerOnDismiss<DialogMessage>() {
                                    @Override
                                    public void onDismiss(DialogMessage dialog, boolean okPressed) {
                                        if (!cb.isSet()) {      // if the user didn't explicitly dismiss the dialog (some unexpected reason)
                                            reentryTh.interrupt();
                                        }
                                    }
                                })
                                .create();
                        dialog.show();
                    });
            }
            return cb.get();
        }
    }

    /**
     * If the project contains any pictures which seem to originate from Picasa, process them now.
     *
     * If the other pictures aren't ready, ask the user if they want to wait and report how many images can't be mapped.
     *
     * After this is run, the project should be where it needs to be (e.g. either contain Google Photos urls or ones
     * which are known to not exist/not be available)
     *
     * @param project the project to update
     */
    static public void migrate(final Context activityContext, CWProject project) throws Exception {
        List<Id> picasaIds = new ArrayList<>();
        GooglePhotosMigration.ProjectMigrator migrator = MigratorRegistry.migratorRegistry().getMigrator(project.getClass());
        if (migrator == null) {
            return;
        }
        if (!migrator.needsMigration(project, picasaIds)) {
            // Make sure there's an entry saying it was processed
            project.getData().execute(DataSource.IsolationLevel.None, tx -> {
                return DTPicasaUrisMigrated.write(tx, new DTPicasaUrisMigrated());
            }).logErr();
            return;
        }
        final GooglePhotosMigration migration = new GooglePhotosMigration(activityContext, AbsApplicationCewe.getDatasourcePool(activityContext), true);
        int count = migration.getMissingMetadataCount(picasaIds);
        // Counts as logged in only when nothing from Google Photos is needed at all.
        boolean logged = !migration.needsGooglePhotosStuff();    // But they could, in theory, bring up a login prompt after this test and not complete before this is executed.
        boolean photosServerAvailable = logged;
        int notHaveCount = migration.getNonMappableImages(picasaIds).size();
        // The user is asked only if metadata is missing, a login is still needed, or some images
        // can't be mapped; otherwise the project is migrated directly.
        if (count != 0 || !logged || notHaveCount != 0) {
            // Gathering counts as complete when no server work is needed or every image missing
            // metadata is also unmappable.
            boolean wait = getUserPermissionToWait(activityContext, photosServerAvailable || notHaveCount == count, notHaveCount);
            if (wait) {
                if (!migration.mapper.hasGooglePhotosPaths()) {
                    GooglePhotosCollector.collectGooglePhotosData(activityContext, migration, false);
                }
                // Choosing to wait aborts opening the project: collection is started if needed and
                // the caller is unwound with an interrupt.
                throw new InterruptedException();
            }
        }
        migration.migrateProject(project);
    }

    public static void doBackgroundPreparation(final Context activityContext) throws InterruptedException {
        GooglePhotosMigration migration = new GooglePhotosMigration(activityContext, AbsApplicationCewe.getDatasourcePool(activityContext), false);
        // The cart is cleared once only; the marker file remembers it across runs.
        if (!migration.getCartWasCleared()) {
            final AbsApplicationCewe app = AbsApplicationCewe.getInstance(activityContext);
            CWMCart module = app.getCEWEModuleManager().getModule(CWMCart.class);
            module.clear();
            module.commit();
            migration.setCartWasCleared(true);
        }
        if (GooglePhotosMigration.allDataPresent(activityContext)) {   // Once we have all the metadata we don't need to worry about not having a usable workspace or users
            return;
        }
        try {
            boolean projectWorkToDo = UtilWorkspaceMigration.scanForProjectsWithPicasaIds(AbsApplicationCewe.getWorkspace(activityContext),true, null);
            if (!projectWorkToDo) { // No need to request logins if no project needs anything done
                return;
            }
            if (GooglePhotosMigrationUI.needLogins(activityContext, migration)) {
                WaitingDialog dialog = new WaitingDialog(activityContext, false, null);
                try {
                    SimpleCondition condition = new SimpleCondition();
                    main.runNow(() -> {
                            Dialog prompt = Dlg.buildMessage(activityContext)
                                    .setMessage(R.string.gp_migration_prepare_user)
                                    .addButtonOk((t) -> {
                                        t.dismiss();
                                    })
                                    .setOnDismissListener((t, ok) -> {
                                            condition.signal();
                                    })
                                    .create();
                            prompt.show();
                        });
                    // Logins are started only after the user has dismissed the explanation prompt.
                    condition.await();
                    GooglePhotosMigrationUI.doLogins(activityContext, migration);
                }
                finally {
                    dialog.release();
                }
            }
            GooglePhotosMigrationUI.prepareGooglePhotosMigration(new GooglePhotosMigration(activityContext, AbsApplicationCewe.getDatasourcePool(activityContext), false), activityContext);
        } catch (Exception err) {
            // An interrupt is passed on; other failures are only logged so background preparation
            // never fails the caller.
            Interrupt.rethrow(err);
            Log.e(GooglePhotosMigrationUI.class, err);
        }

    }

}
