/*
 * Provides a step run before a photobook upload that may show a one-time promotion dialog with a
 * yes and a no button and log the answer as a tracking action. The dialog is shown only when a
 * configuration flag is on, no marker file exists in the app's files directory, the locale's
 * country passes an optional list, and the project is a photobook. The dialog is built on the main
 * thread through main.run. The answer comes back through a ConditionalBoolean whose get() can be
 * interrupted. After an answer, a marker file is created so the question is not repeated.
 */
package de.brilaro.cewe.applib_book;

import android.content.Context;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.ProjectAction;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.applib_book.utils.UtilPhotobook;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.core.collections.Arrays;
import de.brilaro.core.concurrent.ConditionalBoolean;
import de.brilaro.projectmanager.meta.DTProjectType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.LoggerFactory;

import std.Callable;

public class applib_book {

    /**
     * Name of the marker file whose presence means the dialog was already answered.
     */
    public static final String mcfPushDialogFile = "mcf_push_dialog_shown.cw";

    protected static boolean showUserDialogOnPush(Context context) throws InterruptedException {
        File pushDialogSentMarker = new File(context.getFilesDir(), mcfPushDialogFile);
        if (pushDialogSentMarker.exists()) {
            return false;
        }

        // Entries are compared with the lowercased country of the app locale, so only lower-case
        // entries can match; for example a locale country DE is looked up as de.
        String[] countries = context.getResources().getStringArray(R.array.showUserDialogOnPushLocales);

        // Allow all countries if array empty
        if (countries.length == 0) {
            return true;
        }

        return Arrays
                .contains(countries,
                        AbsApplicationCewe.getCeweResourcesInMain(context)
                                          .getLocale()
                                          .getCountry()
                                          .toLowerCase());
    }

    protected static void prePhotobookUpload(Context context,
                                             String projectId) throws InterruptedException {
        boolean isPPM2MCFExportEnabled = AbsApplicationCewe.getInstance(context)
                                                           .getCEWEModuleManager()
                                                           .getModule(CWMConfiguration.class)
                                                           .getPhotoworldConfiguration()
                                                           .isPPM2MCFExportEnabled();
        // A project without a type entry yields an empty string here instead of null.
        String projectType = UtilProject.getProjectMetaData(context, projectId)
                                        .get(DTProjectType.class, "");
        // The && short-circuits, so the marker file and country list are read only when export is
        // enabled.
        boolean showDialog = isPPM2MCFExportEnabled && showUserDialogOnPush(context);
        showDialog = showDialog && CWWorkspace.PhotoworldProjectType.PHOTOBOOK.equals(
                CWWorkspace.PhotoworldProjectType.fromId(projectType));
        if (showDialog) {
            // cb carries the answer from the button handlers back to this thread. dlgref holds the
            // shown dialog so this thread can dismiss it if it is interrupted.
            ConditionalBoolean cb = new ConditionalBoolean();
            AtomicReference<Dialog> dlgref = new AtomicReference<>();
            main.run(() -> {
                DialogBuilderMessage message = Dlg
                        .buildMessage(context)
                        .setMessage(de.brilaro.cewe.applib.book.R.string.online_projects_hps_promotion);

                // Buttons are added in random order
                List<Callable<Object>> l = new ArrayList<>();
                // Each Callable adds one button, so shuffling the list of two shuffles the order
                // in which the buttons are added.
                l.add(() -> {
                    message.addButton(de.brilaro.cewe.applib.book.R.string.online_projects_hps_promotion_yes,
                            (Dialog dialog) -> {
                                cb.set(true);
                                dialog.dismiss();
                            });
                    return null;
                });

                l.add(() -> {
                    message.addButton(de.brilaro.cewe.applib.book.R.string.online_projects_hps_promotion_no,
                            (Dialog dialog) -> {
                                cb.set(false);
                                dialog.dismiss();
                            });
                    return null;
                });

                Collections.shuffle(l);

                for (Callable<Object> c : l) {
                    c.call();
                }

                // setCancelable(false) leaves the two buttons as the only way to close the dialog,
                // and each of them sets cb before dismissing.
                dlgref.set(message.setCancelable(false)
                                  .create()
                                  .show());
            });
            try {
                // A true set by the yes button logs UPLOAD_HPS_ADDITIONAL, and a false set by the
                // no button logs UPLOAD_MPS_ONLY.
                if (cb.get()) {
                    Tracking.logAction(new TrackingAction(
                            ProjectAction.UPLOAD_HPS_ADDITIONAL.name(),
                            ActionType.LOG_ONLY));
                } else {
                    Tracking.logAction(new TrackingAction(ProjectAction.UPLOAD_MPS_ONLY.name(),
                            ActionType.LOG_ONLY));
                }
            } catch (InterruptedException ex) {
                // dlgref is still empty if the main-thread task has not reached show(), hence the
                // null check before dismissing.
                if (dlgref.get() != null) {
                    dlgref.get().dismiss();
                }
                throw ex;
            }

            // The marker is written only after an answer was logged. If creating it fails, the
            // error is only logged, and the dialog can be shown again on a later upload.
            File pushDialogSentMarker = new File(context.getFilesDir(), mcfPushDialogFile);
            if (!pushDialogSentMarker.exists()) {
                try {
                    pushDialogSentMarker.createNewFile();
                } catch (IOException e) {
                    LoggerFactory.getLogger(applib_book.class)
                                 .error("Could not create push-marker file!", e);
                }
            }
        }
    }

    public static void setup() {
        UtilPhotobook.setupManagementConsole();
    }
}
