/*
 * Shows one remote project tile. It reuses the base ViewProject rendering, and after every
 * populate it starts a background load of the teaser image that replaces any load still running.
 * The remote id is the first segment of the model DTO's DTId and also serves as the primary id,
 * while getProjectIds reports the local and the remote id together. The context menu offers
 * download only when the cloud source was last known online, and always offers delete. loadPreview
 * is a blocking static helper that fetches the remote project, decodes its preview and turns each
 * error into an exception.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.UtilBitmap;

import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.service.projects.ProcessingException;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.service.projects.UtilServiceProjects;
import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.wdg.android.AndroidGraphics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import std.Err;
import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.DTId;

public class ViewProjectRemote extends ViewProject {
    /**
     * Starts as an empty settable task so the first load has something to interrupt; each later
     * load replaces it while holding the instance lock.
     */
    Task<Bitmap> mLoadTask = Task.SettableTask.create();

    public ViewProjectRemote(Context context, ServiceProjects serviceProjects, ProjectsDataSet projectsDataSet) {
        super(context, serviceProjects, projectsDataSet);
    }

    @Override
    protected void populateView() {
        super.populateView();
        // Reloads the preview after every populate so the image follows the model that was just
        // bound.
        loadTeaserImageWithoutCache(getRemoteProjectId());
    }

    @Override
    protected void populateView(String newH3Text) {
        super.populateView(newH3Text);
        loadTeaserImageWithoutCache(getRemoteProjectId());
    }

    /**
     * Returns null when no model or no DTO is bound; otherwise it takes the first segment of the
     * DTId read from the DTO.
     */
    protected String getRemoteProjectId() {
        if (getModel() == null) {
            return null;
        }
        if (getModel().getDTO() == null) {
            return null;
        }
        return getModel().getDTO().get(DTId.class).assertOk().get().getSegment(0);
    }

    @Override
    protected String getPrimaryProjectId() {
        return getRemoteProjectId();
    }

    @Override
    protected List<String> getProjectIds() {
        // Holds the local id first and the remote id second; the remote entry is null when no
        // model or DTO is bound.
        List<String> result = new ArrayList<>(2);
        result.add(getProjectId());
        result.add(getRemoteProjectId());
        return result;
    }

    @Override
    protected void onOpenMenu(PopupMenu popupMenu) {
        super.onOpenMenu(popupMenu);

        // Download is offered only when the last known state is present and true, so an unknown
        // state hides the entry.
        Optional<Boolean> onlineLastKnown = SM.get().getSourceBySourceId("SourceCWCloud").get().isOnlineLastKnown();
        if (onlineLastKnown.isPresent() && onlineLastKnown.get()) {
            popupMenu.getMenu().add(R.string.online_projects_download).setOnMenuItemClickListener(item -> {
                onClickDownload(getContext(), getServiceProjects(), getPrimaryProjectId());
                return true;
            });
        }

        popupMenu.getMenu().add(R.string.editor_contextmenu_delete).setOnMenuItemClickListener(item -> {
            onDelete(true);
            return true;
        });
    }

    /**
     * Static so other views can start the same pull; the pull runs inside runWithMobileDataCheck
     * rather than being called directly.
     */
    public static void onClickDownload(Context context, ServiceProjects serviceProjects, String id) {
        UtilServiceProjects.runWithMobileDataCheck(context, () -> {
            serviceProjects.pull(id);
        });
    }

    private void loadTeaserImageWithoutCache(String remoteId) {
        // Set by loadProjectPreviewOrError on the background thread and read on the main thread
        // after completion: true selects FIT_CENTER, false selects CENTER.
        AtomicBoolean result = new AtomicBoolean();
        // The lock makes interrupt-and-replace one step, so two concurrent calls cannot both leave
        // their tasks stored and running.
        synchronized (this) {
            mLoadTask.interrupt();// interrupt previous ones
            (mLoadTask = Task.create(Exec.inBackground(), () -> {
                try {
                    return Result.ok(ViewProjectDetails.loadProjectPreviewOrError(getContext(),
                            getModelDTO(),
                            getServiceProjects(),
                            mImagePreviewSize,
                            mImagePreviewSize,
                            getImageMissingRes(),
                            result));
                } catch (InterruptedException e) {
                    // Interruption becomes an error result, so the main-thread callback clears the
                    // preview instead of showing a stale bitmap.
                    return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted, e));
                }
            })).whenDone(Exec.inMain(), r -> {
                if (r.isOk()) {
                    if (result.get()) {
                        getImagePreview().setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        getImagePreview().setScaleType(ImageView.ScaleType.CENTER);
                    }
                    getImagePreview().setImageBitmap(r.get());
                } else {
                    // Any error, interruption included, leaves the preview empty rather than
                    // keeping the previous project's image.
                    getImagePreview().setImageBitmap(null);
                }


                // Passes the result through unchanged to whatever is chained after this callback.
                return r;
            });
        }
    }

    /**
     * Blocks on remote calls, so it must run off the main thread. Errors from fetching the project
     * or its preview are thrown through asException, and a ProcessingException is rethrown wrapped
     * in a RuntimeException.
     */
    public static IBitmap loadPreview(ServiceProjects serviceProjects, String remoteId) throws Err.ErrException, InterruptedException {
        Result<CMPProject, DSErr> rRemoteProject = serviceProjects.getRemoteProject(remoteId);
        if (rRemoteProject.hasErr()) {
            throw rRemoteProject.getErr().asException();
        }
        // Checks between the two remote steps, so a cancelled load skips the preview fetch.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }

        Result<Result<IBitmap, DecErr>, DSErr> rPreview;
        try {
            rPreview = serviceProjects.getCMP().getPreview(rRemoteProject.get(), bIs -> Result.ok(UtilBitmap.decodeBitmap(AndroidGraphics.getInstance(), bIs)));
        } catch (ProcessingException e) {
            throw new RuntimeException(e);
        }
        if (rPreview.hasErr()) {
            throw rPreview.getErr().asException();
        }

        // The outer error was handled above, and the decoder lambda always wraps its bitmap in
        // Result.ok, so the inner get reads that decoded bitmap.
        return rPreview.get().get();
    }
}
