/*
 * Developer tools that act on the project folder named by the configuration module. They can back
 * it up to a zip beside it and restore it from that zip. They also build media-free zips of it for
 * a crash report and then submit that report. Other tools empty the cart, clear the workspace, run
 * environment and service checks, and show campaign data. Long work runs through GCD.submit and
 * comes back as progress futures, which the dialogs display. Every file path is derived from
 * getProjectDir, so its parent folder is where all zips are written.
 */
package de.brilaro.cewe.applib.core.ui.task.developercfg;

import androidx.appcompat.app.AppCompatActivity;

import com.brilaro.wdg.IGraphics;

import de.brilaro.android.core.app2.service.ServiceAndroidCrashUI;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWCCustomization;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.modules.SharedPreferencesConfig;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.info.checkconstraints.checkenvironment.EnvironmentCheck;
import de.brilaro.cewe.applib.core.ui.task.info.checkconstraints.checkservices.ServicesCheck;
import de.brilaro.cewe.applib.core.utils.DebounceLock;
import de.brilaro.cewe.xtci.CREF;
import de.brilaro.cewe.xtci.CWCXTCIService;
import de.brilaro.core.concurrent.FutureProgressCallback;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.ListenableFutureTask;
import de.brilaro.core.concurrent.ListenableProgressFuture;
import de.brilaro.core.concurrent.ProgressCallable;
import de.brilaro.core.io.UtilFile;
import de.brilaro.core.io.files.Filesystem;
import de.brilaro.core.lang.ComposedProgress;
import de.brilaro.core.lang.ProgressCallback;
import de.brilaro.shoppingcart.CartManager;
import de.brilaro.shoppingcart.Order;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.slf4j.LoggerFactory;

import std.None;
import std.datasource.DSErr;
import std.services.Services;

public class ManagementTools {

    /**
     * Prefix of the crash-report zips; prepareProjectDirsZipForCrashReport builds its names from
     * the same text plus an index of 0 or 1 and ".zip".
     */
    public static final String PROJECT_DIR_ZIP_FOR_CRASH_NAME = "cewe_crash_log_projects";
    /**
     * Shared by backup and restore, so a restore always reads the zip that the last backup wrote
     * into the parent of the project folder.
     */
    private static final String BACKUP_NAME = "my_cewe_projects.zip";
    private UIController mController;
    /**
     * Lets sendCrashReport collapse calls that arrive within 500 ms of each other into a single
     * submission.
     */
    private DebounceLock mDebounceLock = new DebounceLock();

    public ManagementTools(UIController mController) {
        this.mController = mController;
    }

    /**
     * Zips the whole project folder into BACKUP_NAME beside it, behind a progress dialog. An
     * existing zip is only replaced after the user confirms. Declining dismisses the dialog
     * without calling zipFolder, so the old backup stays untouched.
     */
    public void backupMyCeweProjects() {
        final File project_dir = getProjectDir();
        final File target_zip = new File(project_dir.getParentFile(), BACKUP_NAME);
        if (target_zip.exists()) {
            DialogBuilderFactory.showYesNoDialog(mController.getContext(),
                    TextRes.from("Warning"),
                    TextRes.from(
                            "The file " + target_zip + " exists already. You want to overwrite it?"),
                    new OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                            // The old zip is removed before a new zip task is created for the same
                            // path.
                            target_zip.delete();
                            DialogBuilderFactory.showProgressDialog(mController.getContext(),
                                    TextRes.from("Backup"),
                                    TextRes.from("Zip to " + String.valueOf(target_zip)),
                                    zipFolder(project_dir, target_zip));
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
        } else {
            DialogBuilderFactory.showProgressDialog(mController.getContext(),
                    TextRes.from("Backup"),
                    TextRes.from("Zip to " + target_zip),
                    zipFolder(project_dir, target_zip));
        }
    }


    public void prepareProjectDirsZipForCrashReport() {
        prepareProjectDirsZipForCrashReport(null);
    }

    /**
     * Adapts a plain ProgressCallback to a future callback by forwarding only progress. Success
     * and failure are ignored here because callers learn the outcome by blocking on get().
     */
    protected static FutureProgressCallback<Float, Object> delegate(
            final ProgressCallback<Float> f) {
        return new FutureProgressCallback<Float, Object>() {

            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFailure(Throwable throwable) {

            }


            @Override
            public void onProgressUpdate(Float progress) {
                f.notifyProgress(progress);
            }
        };
    }

    /**
     * A null or empty id zips the whole project folder. Otherwise only its wiz/<id> subfolder is
     * zipped. A second source folder, logged as the old path, is a sibling folder of the project
     * folder. If that second folder exists, it is zipped too.
     */
    public void prepareProjectDirsZipForCrashReport(String PROJECT_ID) {

        LoggerFactory.getLogger(ManagementTools.class)
                .info("===========================================");
        LoggerFactory.getLogger(ManagementTools.class).info("PROJECT_ID: " + PROJECT_ID);

        final File project_dir;
        final File target_zip;

        // Example: with id "abc", project_dir is <projects>/wiz/abc and the second source is
        // <parent>/<sibling>/wiz/abc.
        if ((PROJECT_ID == null) || (PROJECT_ID.isEmpty())) {
            project_dir = getProjectDir();
            target_zip = new File(getProjectDir().getParentFile(), "My CEWE Projects");
        } else {
            project_dir = new File(getProjectDir(), "wiz/" + PROJECT_ID);
            target_zip = new File(new File(getProjectDir().getParentFile(), "My CEWE Projects"), "wiz/" + PROJECT_ID);
        }

        LoggerFactory.getLogger(ManagementTools.class)
                .info("===========================================");
        LoggerFactory.getLogger(ManagementTools.class)
                .info("New File Dir existing?: " + project_dir.exists());
        LoggerFactory.getLogger(ManagementTools.class)
                .info("Old File Dir existing?: " + target_zip.exists());
        LoggerFactory.getLogger(ManagementTools.class)
                .info("New File path: " + project_dir.getAbsolutePath());
        LoggerFactory.getLogger(ManagementTools.class)
                .info("Old File path: " + target_zip.getAbsolutePath());

        // The lambda blocks on each future in turn while the waiting dialog passes in the progress
        // callback that it displays.
        WaitingDialog.forProgressRunnable(mController.getContext(), false,
                null, callback -> {
                    try {
                        Future<Void> f =
                                prepareProjectDirZipForCrashReport(project_dir,
                                        "cewe_crash_log_projects" + (0) + ".zip");
                        // This cast relies on the returned future being a ListenableFutureTask;
                        // only that type exposes addCallbackProgress.
                        ListenableFutureTask<Float, Void> task = (ListenableFutureTask<Float, Void>) f;
                        // This splits the dialog's bar between the two zips. If a second source
                        // exists, the first zip maps to 0..0.5 and the second to 0.5..1. Otherwise
                        // the first zip fills 0..1. Example: with two sources, a first-zip
                        // progress of 0.4 shows as 0.2.
                        if (target_zip.exists()) {
                            task.addCallbackProgress(
                                    delegate(ComposedProgress.interval(callback, 0, .5f)));
                        } else {
                            task.addCallbackProgress(
                                    delegate(ComposedProgress.interval(callback, 0, 1f)));
                        }
                        // get() waits for the zip and rethrows its failure. A failure skips the
                        // second zip and the report, and lands in the catch blocks below.
                        f.get();

                        if (target_zip.exists()) {
                            Future<Void> f2 =
                                    prepareProjectDirZipForCrashReport(target_zip, "cewe_crash_log_projects" + (1) + ".zip");
                            ((ListenableFutureTask<Float, Void>) f2).addCallbackProgress(
                                    delegate(ComposedProgress.interval(callback, .5f, 1f)));
                            f2.get();
                        }

                        // Reached only after every zip in use has finished without error.
                        sendCrashReport();
                    } catch (InterruptedException ignored) {
                        LoggerFactory.getLogger(ManagementTools.class).info(
                                "====================");
                        LoggerFactory.getLogger(ManagementTools.class).info(
                                "InterruptedException");
                        LoggerFactory.getLogger(ManagementTools.class).info(
                                "====================");
                    } catch (Exception e) {
                        LoggerFactory.getLogger(ManagementTools.class).info(
                                "====================");
                        LoggerFactory.getLogger(ManagementTools.class).info(
                                "Other exceptions", e);
                        LoggerFactory.getLogger(ManagementTools.class).info(
                                "====================");
                    }

                });
    }

    /**
     * Submits a synthetic RuntimeException through ServiceAndroidCrashUI. The exception only
     * carries the report, which the crash UI then submits with its ticket and progress handling.
     * The debounce drops repeat calls made within 500 ms.
     */
    public void sendCrashReport() {
        mDebounceLock.tryDebounced(500, () -> {
            LoggerFactory.getLogger(ManagementTools.class)
                    .info("===========================");
            LoggerFactory.getLogger(ManagementTools.class)
                    .info("Sending damaged project now");
            Services.runOnce(mController, ServiceAndroidCrashUI.class, ui -> {
                ui.submitWithTicketAndProgressOnly(
                        mController.getContext(),
                        Thread.currentThread(),
                        new RuntimeException(
                                "Send this Crashreport to export project"));

            });
        });
    }

    /**
     * The zip lands in the parent of the project folder under the given name. Any earlier file
     * there is deleted first, so the result holds only this run's content.
     */
    public ListenableProgressFuture<Float, Void> prepareProjectDirZipForCrashReport(File project_dir,
            String filename) {

        final File target_zip = new File(getProjectDir().getParentFile(), filename);
        if (target_zip.exists()) {
            target_zip.delete();
        }

        return zipFolderExcludeFotoVideo(project_dir, target_zip);
    }

    /**
     * Needs the BACKUP_NAME zip to exist; if it is missing, a failure message is shown and nothing
     * changes. After confirmation, unzip replaces the project folder with the zip's content.
     */
    public void restoreMyCeweProjects() {
        final File project_dir = getProjectDir();
        final File target_zip = new File(project_dir.getParentFile(), BACKUP_NAME);
        if (!target_zip.exists()) {
            DialogBuilderFactory.showMessageDialog(mController.getContext(), TextRes.from("Fail"),
                    TextRes.from("The backup zip does not exist: " + target_zip));
            return;
        }
        DialogBuilderFactory.showYesNoDialog(mController.getContext(),
                TextRes.from("Question?"),
                TextRes.from(
                        "The content of " + project_dir + " will get lost. Sure?"),
                new OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();

                        DialogBuilderFactory.showProgressDialog(mController.getContext(),
                                TextRes.from("Backup"),
                                TextRes.from("Zip to " + String.valueOf(target_zip)),
                                unzip(target_zip, project_dir));
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Removes every order from the cart on a background task, then commits once. Walking from the
     * last index down keeps the remaining indices valid if remove shrinks the list returned by
     * getOrders.
     */
    public ListenableFuture<Void> removeAllCart() {
        return GCD.submit("removing all cart..", new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                CartManager cartmanager = mController.getCEWE()
                        .getModule(CWMCart.class).getCartmanager();
                List<Order> orders = cartmanager.getCart().getOrders();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    cartmanager.remove(orders.get(i));
                }
                cartmanager.getCart().commit();
                return null;
            }
        });
    }

    /**
     * Returns the workspace's own Result, so the caller must check it for a DSErr.
     */
    public std.Result<None, DSErr> deleteAllCeweProjects() {
        return mController.getWorkspace().clear();
    }

    /**
     * Read fresh from configuration on every call; its parent folder is where backups and crash
     * zips are written.
     */
    public File getProjectDir() {
        File project_dir = mController.getCEWE()
                .getModule(CWMConfiguration.class)
                .getPhotoworldConfiguration().getProjectFolder();
        return project_dir;
    }

    /**
     * Moves the existing destination aside to a fixed sibling folder before extracting. That
     * sibling is deleted on success. On failure, the partial extraction is deleted, the original
     * is moved back, and the error is rethrown so the future fails.
     */
    public static ListenableProgressFuture<Float, Void> unzip(final File srcZip,
            final File destDir) {
        return GCD.submit("restore", new ProgressCallable<Float, Void>() {

            @Override
            public Void call() throws Exception {
                File movedOriginalDir = new File(destDir.getParentFile(), "mycwprjs2delete");
                // A leftover folder from an earlier run must be removed so that the rename into
                // that name can succeed.
                Filesystem.getInstance().deleteRecursive(movedOriginalDir);
                destDir.renameTo(movedOriginalDir);
                try {
                    destDir.mkdirs();
                    // The total uncompressed size gives the unzip its expected byte count, against
                    // which it reports progress through this callable.
                    long expected = UtilFile.getZipTotalUncompressedSize(srcZip);
                    UtilFile.unzip(srcZip, destDir, expected, this);
                    Filesystem.getInstance().deleteRecursive(movedOriginalDir);
                } catch (Exception e) {
                    Filesystem.getInstance().deleteRecursive(destDir);
                    movedOriginalDir.renameTo(destDir);
                    throw e;
                }
                return null;
            }
        });
    }

    /**
     * Zips dir into dest on a background task and reports progress. A half-written dest is deleted
     * on failure, and the exception is rethrown so listeners see the failure.
     */
    public static ListenableProgressFuture<Float, Void> zipFolder(final File dir, final File dest) {
        return GCD.submit("backup", new ProgressCallable<Float, Void>() {

            @Override
            public Void call() throws Exception {
                try {
                    UtilFile.zipDirectory(dir, dest, this);
                } catch (Exception e) {
                    dest.delete();
                    throw e;
                }
                return null;
            }
        });
    }

    /**
     * Same as zipFolder, but with a skip list. The list holds every extension of every image and
     * video format that IGraphics declares, so the zip keeps project data without media files.
     */
    public static ListenableProgressFuture<Float, Void> zipFolderExcludeFotoVideo(final File dir, final File dest) {
        return GCD.submit("backup", new ProgressCallable<Float, Void>() {

            @Override
            public Void call() throws Exception {
                try {
                    ArrayList<String> extensionsToSkip = new ArrayList<>();
                    for (IGraphics.IImageFormat imageFormat : IGraphics.IImageFormat.values()) {
                        extensionsToSkip.addAll(imageFormat.getExtensions());
                    }
                    for (IGraphics.IVideoFormat videoFormat : IGraphics.IVideoFormat.values()) {
                        extensionsToSkip.addAll(videoFormat.getExtensions());
                    }
                    UtilFile.zipDirectory(dir, dest, this, extensionsToSkip);
                } catch (Exception e) {
                    dest.delete();

                    LoggerFactory.getLogger(ManagementTools.class).info(
                            "=====================");
                    LoggerFactory.getLogger(ManagementTools.class).info(
                            "Deleted newly created file");
                    throw e;
                }
                LoggerFactory.getLogger(ManagementTools.class).info(
                        "==================");
                LoggerFactory.getLogger(ManagementTools.class).info(
                        "Zipping Folder excluding photo done");
                return null;
            }
        });
    }

    public void checkEnvironment() {
        new EnvironmentCheck(mController).executeCheck();
    }

    public void checkServices() {
        new ServicesCheck(mController).executeCheck();
    }

    /**
     * The message is left empty when there is no stored affiliate id and no CREF, so the dialog
     * can show only a close button.
     */
    public void showCampaignInfo() {
        AppCompatActivity ctx = mController.getContext();

        String affiliateId = SharedPreferencesConfig.getInstance()
                .getEntry(CWCXTCIService.XTCI_CLIENT_STAT_CAMPAIGN).getValue();

        String msg = "";
        if (affiliateId != null) {
            msg += "XTCI ClientStatistics affiliateId: " + affiliateId;
        }

        CWCCustomization customization =
                new CWCCustomization(
                        mController.getCEWE()
                                .getModule(CWMConfiguration.class)
                                .getConfiguration());
        CREF cref = customization.getCREF();
        // The CREF fields, the CREF type and the override values are appended in blocks separated
        // by blank lines.
        if (cref != null) {
            msg += "\n\n" +
                    "Agency: " + cref.getAgency() +
                    "\n" +
                    "CampaignCheckpoints Type: " + cref.getCampaignType() +
                    "\n" +
                    "Channel: " + cref.getChannel() +
                    "\n" +
                    "Creative Info: " + cref.getCreativeInfo() +
                    "\n" +
                    "Partner ID (Key Account): " + cref.getKeyaccount() +
                    "\n" +
                    "Click ID: " + cref.getClickId() +
                    "\n" +
                    "CREF-Type: " + customization.getCREFType() +
                    "\n\n" +
                    "Overrides:" +
                    "\n" +
                    "Land: " + cref.getOverrides().getLand() +
                    "\n" +
                    "Key Account: " + cref.getOverrides().getKeyAccount() +
                    "\n\n" +
                    "Key Account for HP selection: " + cref.getOverriddenKeyAccount();
        }
        DialogBuilderFactory.getInstance().newDialogBuilderMessage(ctx)
                .setMessage(msg)
                .addButton(TextRes.from(R.string.button_close), new OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                }).create().show();
    }
}
