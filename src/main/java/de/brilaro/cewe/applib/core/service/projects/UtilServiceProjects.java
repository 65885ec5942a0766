package de.brilaro.cewe.applib.core.service.projects;

import android.content.Context;

import de.brilaro.android.abstractfile.contracts.IFile;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.cmp2.account.session.CMPSession;
import de.brilaro.cewe.cmp2.projects.CMPNewProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.project.DTOrderInformation;
import de.brilaro.android.core.ui.TextRes;

import io.Streams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.slf4j.LoggerFactory;

import std.Procedure;

/**
 * What the screens do with the project queue: uploads and downloads of projects, with a question
 * first on a mobile connection, and the import of a project file.
 */
public final class UtilServiceProjects {

    private UtilServiceProjects() {
    }

    /**
     * Runs the transfer at once on Wi-Fi; on a mobile connection only after the user agreed.
     */
    public static void runWithMobileDataCheck(Context context, Runnable transfer) {
        if (!UtilsAndroid.isConnectedMobile(context)) {
            transfer.run();
            return;
        }
        DialogBuilderFactory.showNoYesDialog(context, TextRes.from(R.string.message_title_hint), TextRes.from(R.string.error_only_mobile)
                , dialog -> dialog.dismiss()
                , dialog -> {
                    dialog.dismiss();
                    transfer.run();
                });
    }

    /**
     * Queues the upload of each project once its online sources are signed in; onQueued gets each
     * queued project id. Runs off the main thread (sign-in waits).
     */
    public static void push(Collection<String> projectIds, Context context, Procedure<String> onQueued) {
        push(context, projectIds, null, null, false, onQueued);
    }

    /**
     * Queues the upload of projects of an order, with the order's data and the upload session of
     * the order, and their MCF export.
     */
    public static void push(Context context, Collection<String> projectIds, CMPNewProject.OpsOrderData opsOrderData, CMPSession uploadSession
            , Procedure<String> onQueued) {
        push(context, projectIds, opsOrderData, uploadSession, true, onQueued);
    }

    private static void push(Context context, Collection<String> projectIds, CMPNewProject.OpsOrderData opsOrderData, CMPSession uploadSession
            , boolean withMCF, Procedure<String> onQueued) {
        try {
            ServiceProjects serviceProjects = AbsApplicationCewe.getServiceProjects(context);
            File mcfCacheDirectory = new File(context.getCacheDir(), "mcf");
            for (String projectId : projectIds) {
                Collection<String> requiredSources = new ArrayList<>();
                serviceProjects.bringDataSourcesOnline(() -> {
                    try {
                        serviceProjects.push(projectId, AbsApplicationCewe.getCeweResources(context), mcfCacheDirectory, withMCF, opsOrderData
                                , uploadSession, requiredSources, AbsApplicationCewe.getXtciService(context).getClientData());
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                    onQueued.apply(projectId);
                }, () -> LoggerFactory.getLogger(UtilServiceProjects.class).warn("push of {} cancelled: sources not online", projectId)
                        , projectId, context, requiredSources);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Queues the download of each remote project; onQueued gets each queued remote id.
     */
    public static void pull(Context context, List<String> remoteProjectIds, Procedure<String> onQueued) {
        try {
            ServiceProjects serviceProjects = AbsApplicationCewe.getServiceProjects(context);
            for (String remoteProjectId : remoteProjectIds) {
                serviceProjects.pull(remoteProjectId);
                onQueued.apply(remoteProjectId);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The order's data for the upload of one of its projects.
     */
    public static CMPNewProject.OpsOrderData getOpsOrderData(DTOrderInformation.CWOrderInfomation orderInformation, String projectId) {
        return new CMPNewProject.OpsOrderData(orderInformation.getOrderId(), null, 0);
    }

    /**
     * Imports a project file (.cwx) into the workspace; blocks until it is done.
     *
     * @return the ids of the imported projects, none if it failed
     */
    public static List<String> importProject(Context context, IFile file) {
        File copy = new File(context.getCacheDir(), "import-" + UUID.randomUUID() + ".cwx");
        try {
            try (InputStream in = file.openInputStream(context); OutputStream out = new FileOutputStream(copy)) {
                Streams.transfer(in, out);
            }
            CWWorkspace workspace = AbsApplicationCewe.getWorkspace(context);
            List<String> projectIds = workspace.importArchive(copy);
            for (String projectId : projectIds) {
                workspace.updateIndex(projectId).logErr();
            }
            return projectIds;
        } catch (IOException e) {
            LoggerFactory.getLogger(UtilServiceProjects.class).warn("failed to import project: ", e);
            return new ArrayList<>();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new ArrayList<>();
        } finally {
            copy.delete();
        }
    }
}
