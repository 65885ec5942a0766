/*
 * Holds the single ISourceManager instance and offers static helpers over it. init must run once
 * before get and before any helper that uses it; a second init or an early get throws
 * IllegalStateException. The DTO helpers read either through the manager's DataSourcePool or
 * straight from one of its data sources. ensureDTO turns a failed lookup into an error-handler
 * flow on a task, and the path helpers walk parent ids to build a readable name.
 * showSettingsDialog gathers the settings views of visible sources into an anchored dialog that
 * can swap to a progress bar.
 */
package de.brilaro.android.sourcemanager;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.android.views.ViewSplitter;

import java.util.ArrayList;
import java.util.List;

import std.Err;
import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.Id;

/**
 * Gets the implementation of the Sourcemanager Interface
 */
public class SourceManager {
    private SourceManager() {
    }

    /**
     * Set only by init and never cleared in this class.
     */
    private static ISourceManager sSourceManager = null;

    /**
     * Creates the implemtation of the SourceManagers Interface
     */
    public static ISourceManager init() {
        if (sSourceManager != null) {
            throw new IllegalStateException("Source Manager has to be initialized only once!");
        }
        sSourceManager = new ImplSourceManager();
        return sSourceManager;
    }

    /**
     * Gets the Implementation of the SourceManagers Interface
     */
    public static ISourceManager get() {
        if (sSourceManager == null) {
            throw new IllegalStateException("Source Manager has not been initialized yet!");
        }
        return sSourceManager;
    }

    /**
     * Convinience-Method
     */
    public static DataSourcePool getDSP() {
        return get().getDataSourcePool();
    }

    /**
     * Convinience-Method
     */
    public static Result<DTO, DSErr> getDTO(Id id) {
        // An id with no structural parent is reported as ResourceNotFound without asking the pool.
        if (!id.getStructuralParent().isPresent()) {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "not found: " + id.toString()));
        }
        return DS.get(getDSP(), id);
    }

    /**
     * @param id       The id, of which the DTO shall be fetched
     * @param useCache true, retrieves from the DataSourcePool, false retrieves directly from the DataSource
     */
    public static Result<DTO, DSErr> getDTO(Id id, boolean useCache) {

        if (useCache) {
            return getDTO(id);
        } else {
            // Skips the pool's cache by finding the data source that owns the id and asking it
            // directly; an unknown data source id gives ResourceNotFound. The structural-parent
            // check of getDTO(Id) does not run on this path.
            Optional<DataSource> ds = getDSP().getDataSource(id);
            if (ds.isPresent()) {
                return DS.get(ds.get(), id);
            } else {
                return Result.err(
                        new DSErr(DSErr.DSErrType.ResourceNotFound, "the data source is unkown: '" + id.getDataSourceId() + "'"));
            }
        }
    }

    /**
     * @param id       The Id, of which the DTO shall be fetched
     * @param settings Settings for ErrorHandling
     * @return a task that completes with the DTO or with the error of the error handler
     */
    public static Task<DTO> ensureDTO(ContextProvider provider, Id id, ErrHandlerSettings settings) {
        // Returned at once and completed later, either by the background lookup or by one of the
        // handler listener callbacks.
        final Task.SettableTask<DTO> result = Task.SettableTask.create();
        // The lookup runs in the background and sets the task right away on success; otherwise the
        // manager is asked for an error handler for this id, the exception and the settings.
        Task.create(Exec.inBackground(), () -> {
            Result<DTO, DSErr> dtoResult = getDTO(id, settings.isUseDTOCache());
            if (dtoResult.isOk()) {
                result.set(Result.ok(dtoResult.get()));
            } else {
                final Task<IErrorHandler> onHandler = get()
                        .getErrHandler(provider, id, dtoResult.getErr().asException(), settings);

                onHandler.whenDone(Exec.inLimitedBackground(), result2 -> {
                    // A failure in obtaining the handler is passed on to the returned task.
                    if (!result2.isOk()) {
                        result.set(Result.err(result2.getErr()));
                        return Result.none();
                    }
                    IErrorHandler handler = result2.assertOk().get();

                    // The listener reports no similar failures and no extra dialog buttons; only
                    // onFailed and onSuccessful complete the task, and onStart does nothing.
                    handler.handleError(new IErrorHandler.OnHandleErrorListener() {
                        @Override
                        public List<Id> getSimilarFails(Id dtoId, Err lastError) {
                            return new ArrayList<>();
                        }

                        @Override
                        public List<ErrHandlerBuilder.ButtonData> getAdditionalSearchDialogButtons(Id dtoId, Err lastError) {
                            return new ArrayList<>();
                        }

                        @Override
                        public void onFailed(Id id, Err err) {
                            result.set(AsyncErr.failed(err));
                        }

                        @Override
                        public void onSuccessful(Id id, DTO dto) {
                            result.set(Result.ok(dto));
                        }

                        @Override
                        public void onStart(Id id) {
                        }
                    });
                    return Result.none();
                });
            }
            return Result.none();
        });

        return result;
    }


    /**
     * @param id Id of the resource that is queried
     * @return most readable Source and path
     */
    public static String guessMostReadableSourceAndPath(Context c, Id id) {
        Optional<ISourceManager.ISource> src = get().guessSourceByDataSourceId(id.getDataSourceId());
        // With a matching source, its name string and a slash are prefixed, so a name N and a path
        // a/b give "N/a/b"; without one, only the path is returned.
        return ((src.isPresent()) ? c.getString(src.get().getResIdName()) + "/" : "") + getMostReadablePath(id);
    }

    /**
     * @param id Id of the resource that is queried
     * @return most readable path of an id
     */
    public static String getMostReadablePath(Id id) {
        return getMostReadablePath(null, id);
    }

    /**
     * Opens a dialog with the settings views of all visible Sources
     */
    public static Dialog showSettingsDialog(ContextProvider provider, View relativeViewAnchor) {
        return showSettingsDialog(provider, relativeViewAnchor, true);
    }

    /**
     * Opens a dialog with the settings views of all visible Sources
     */
    public static Dialog showSettingsDialog(ContextProvider provider, View relativeViewAnchor, final boolean animatedviewSwitch) {
        final Context context = provider.getContext();


        final LayoutFrame lMain = new LayoutFrame(context);


        // create the container for all settings views
        final LinearLayout llSettings = new LinearLayout(context);
        llSettings.setOrientation(LinearLayout.VERTICAL);
        lMain.switchView(llSettings);

        final List<ISourceManager.ISource> sources = get().getSources();

        if (sources.size() < 0) {
            return null;
        }
        // One-element array so the anonymous SettingsOwner below can reach the dialog, which is
        // created after this line but before any settings view is requested.
        final Dialog[] dlgSettings = new Dialog[1];

        // add splitters between the rest
        final int k = llSettings.getChildCount();
        for (int i = 1; i < k * 2 - 1; i += 2) {
            llSettings.addView(new ViewSplitter(context, -2105377), i);
        }

        // Shown before the settings views are built, so a source can already call closeSettings
        // while its getSettingsView runs.
        dlgSettings[0] = Dlg.buildContent(context).setContent(lMain)
                .setAnchor(relativeViewAnchor).create().show();


        for (final ISourceManager.ISource source : sources) {
            // Invisible sources are skipped, and a visible source may return null to add nothing.
            if (!source.isVisible())
                continue;
            View settingsView = source.getSettingsView(provider, new ISourceManager.SettingsOwner() {

                @Override
                public void closeSettings() {
                    if (dlgSettings[0] != null)
                        dlgSettings[0].dismiss();
                }

                @Override
                public void enabledLoading(boolean enabled) {
                    // Enabling swaps the frame to a fresh indeterminate progress bar; disabling
                    // swaps back to the same settings container, so the views already added to it
                    // are kept.
                    if (enabled) {
                        final ProgressBar pg = new ProgressBar(context);
                        pg.setIndeterminate(true);
                        lMain.switchView(pg, animatedviewSwitch);
                    } else {
                        lMain.switchView(llSettings, animatedviewSwitch);
                    }
                }

                @Override
                public boolean isLoadingEnabled() {
                    // Loading counts as enabled whenever any view other than the settings
                    // container is shown.
                    return lMain.getContentView() != llSettings;
                }
            });

            if (settingsView != null) {
                llSettings.addView(settingsView);
            }
        }

        // Reached when no visible source supplied a view; the dialog has already been shown by
        // this point.
        if (llSettings.getChildCount() < 1) {
            throw new IllegalStateException("There are no Settings!");
        }
        return dlgSettings[0];
    }

    /**
     * Recursively prepends each readable name while following DTParentId upward from id. A failed
     * lookup or a missing parent ends the walk with the path so far, which is null if nothing was
     * named. For a file x in folder d under a root r with an empty name, the path is "x", then
     * "d/x", and it stays "d/x" at r, which has no parent.
     */
    private static String getMostReadablePath(String path, Id id) {
        Result<DTO, DSErr> res = SM.getDTO(id);
        if (!res.isOk()) {
            return path;
        }
        String name = DS.getReadableName(res.get());
        if (name != null && name.length() > 0) {
            if (path == null) {
                path = name;
            } else {
                path = name + "/" + path;
            }
        }
        if (!res.get().get(DTParentId.class).isOk()) {
            return path;
        } else {
            return getMostReadablePath(path, res.get().get(DTParentId.class).get());
        }
    }
}
