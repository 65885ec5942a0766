/*
 * Lets the user pick photos for a prints project and, on moving forward, creates or updates the
 * working project to match the picked files. Each constructor builds the frame, bottom bar and
 * file selection view in initUI, then setWorkingProject preselects the project's existing prints
 * and records them as the baseline in mFilesAlreadyInWorkingProject. The selection view reports
 * each change through onNewSelection, which replaces mSelectedFiles and refreshes the bottom bar.
 * updateProject then compares mSelectedFiles with the baseline in the background to add or remove
 * prints, or removes an empty project when leaving backwards. initUI must run before
 * setWorkingProject, because the latter uses mViewFileSelection and mBottomBar.
 */
package de.brilaro.cewe.applib.print.ui.task.a_selectprints;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.android.filepicker.DTOContainer;
import de.brilaro.android.filepicker.IFilePicker;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.Globals;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreviews;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.ui.views.filepicker.AllSourcesAdapter;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewAllPhotoSources;
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.ViewNewFileSelection;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.ui.task.b_listprints.AbsUIS_PrintList;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.all_settings.UIS_SettingsForAllPrints;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.CWProjectXTCIPrints;
import de.brilaro.cewe.prints.PrintsEditor;
import de.brilaro.cewe.prints.model.LastUsedSettings;
import de.brilaro.cewe.prints.model.PrintAspectRatio;
import de.brilaro.cewe.prints.model.PrintCollection;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.DTPhotoPaperType;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.projectmanager.meta.DTProjectStatus;
import de.brilaro.property.Property;
import de.brilaro.view_utils.ViewState;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import std.Err;
import std.None;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * Registered with the selection view in initUI, so every selection change arrives in
 * onNewSelection.
 */
public class UIS_Photoselection<UICtrl extends UIController<?>,
        Activity extends WDYActivity>
        extends AbsUIS<UICtrl, Activity>
        implements AllSourcesAdapter.IChangeRunnable {


    private String mAlternateText = null;
    /**
     * Ids that already had prints when the working project was set; it is the baseline
     * updateProject compares with. Null means there was no project or no model, which makes
     * updateProject initialise the project from the whole selection instead.
     */
    protected Set<Id> mFilesAlreadyInWorkingProject;
    /**
     * the project to modify or create
     */
    protected CWProjectAbstractPrints mWorkingProject;
    /**
     * The current selection. setWorkingProject resets it to an empty set, onNewSelection replaces
     * it with a sorted copy, and onAlienRestoreHistory sets it to the project's ids.
     */
    protected Set<Id> mSelectedFiles;

    /**
     * Checked in goToNextState: when true, the next state is the settings-for-all-prints state
     * whatever mNextState is.
     */
    protected boolean mNewWorkingProject;

    /**
     * May be null; it is then left out of the saved bundle and not written into a newly created
     * project.
     */
    protected StoreLocation mStoreLocation;

    private ViewButtonNavigationBottomBar mBottomBar;
    private ViewNewFileSelection mViewFileSelection;
    private LoadingFrame mFrame;
    /**
     * When true, leaving backwards first runs updateProject(false), which can remove an empty
     * project.
     */
    private boolean mUpdateProjectOnBackAction = true;
    /**
     * Created lazily by getImagePreviews and kept for the life of this state.
     */
    private ImagePreviews mImagePreviews;
    /**
     * Becomes true after a non-empty selection; it decides whether the bottom bar offers the link
     * to add more photos.
     */
    private boolean showFurtherSelectionButton = false;
    /**
     * Must be assignable to AbsUIS_PrintList or UIS_SettingsForAllPrints, or goToNextState throws.
     */
    private Class<? extends AbsUserInterfaceState> mNextState;
    /**
     * Replaced by the project's last-used settings when these exist. onSaveInstanceState calls
     * asString on it, so it must be non-null by then.
     */
    private CWProjectAbstractPrints.PrintConfig mPrintConfig;


    /**
     * @param ctrl                    Controller
     * @param actionLabelStringId     The action of this state.
     * @param nextState               The state to switch to next.
     * @param initialWorkingProject   Optional, initial working Project. Can be given null.
     * @param maxCharsOfBottomInfobox Not used.
     * @param printConfig             The projects Print config.
     * @param usedStorage             The storage location.
     */
    public UIS_Photoselection(final UICtrl ctrl, String actionLabelStringId, final Class<? extends AbsUserInterfaceState> nextState, final CWProjectAbstractPrints initialWorkingProject, int maxCharsOfBottomInfobox, final CWProjectAbstractPrints.PrintConfig printConfig, StoreLocation usedStorage) throws SwitchingException {
        // maxCharsOfBottomInfobox is accepted but never read.
        super(ctrl, actionLabelStringId);
        mStoreLocation = usedStorage;
        mNewWorkingProject = false;

        mNextState = nextState;
        mPrintConfig = printConfig;
        // Must come before setWorkingProject, which selects files in mViewFileSelection and
        // updates mBottomBar.
        initUI();

        setWorkingProject(initialWorkingProject);

    }

    public UIS_Photoselection(final UICtrl ctrl, String actionLabelStringId, final Class<? extends AbsUserInterfaceState> nextState, final CWProjectAbstractPrints initialWorkingProject, final CWProjectAbstractPrints.PrintConfig printConfig, StoreLocation usedStorage) throws SwitchingException {
        this(ctrl, actionLabelStringId, nextState, initialWorkingProject, 1, printConfig, usedStorage);
    }

    @SuppressWarnings("unchecked")
    public UIS_Photoselection(final UICtrl ctrl, String actionLabelStringId, final Class<? extends AbsUserInterfaceState> nextState, final CWProjectAbstractPrints initialWorkingProject, final CWProjectAbstractPrints.PrintConfig printConfig) throws SwitchingException {
        this(ctrl, actionLabelStringId, nextState, initialWorkingProject, 1, printConfig, null);
    }

    @SuppressWarnings("unchecked")
    public UIS_Photoselection(final UICtrl ctrl, final Bundle state) throws SwitchingException {
        // Restores from a bundle written by onSaveInstanceState; the keys "store", "next",
        // "mPrintConfig" and "project" must match those used there.
        super(ctrl, UIS_Photoselection.class.getName());

        mStoreLocation = UtilBundle.unmarshallFrom(state, "store", StoreLocation.class);
        mNewWorkingProject = false;
        // getClass turns an unknown class name into a RuntimeException, so a bad "next" entry
        // fails construction.
        mNextState = getClass(state.getString("next"));
        mPrintConfig = CWProjectAbstractPrints.PrintConfig.fromString(state.getString("mPrintConfig"));
        initUI();

        // restore the viewfileselection
        Forked.forkRun(() -> {
            try {
                // Loading the project runs on a forked thread because it can block.
                final CWProjectAbstractPrints project = (CWProjectAbstractPrints) AbsApplicationCewe.getOrLoadWorkingProject(ctrl.getContext(), state.getString("project"));
                // The loaded project is handed back to the main thread, since setWorkingProject
                // changes views.
                main.runLater(() -> {
                    setWorkingProject(project);
                    // Restored after setWorkingProject, so the saved selection replaces the
                    // preselection of the project's existing prints.
                    ViewState.restore(mViewFileSelection, state);
                });
            } catch (final InterruptedException e) {
                // An interrupted load is rethrown unchecked on the forked thread;
                // setWorkingProject then never runs.
                throw new RuntimeException(e);
            }
        });
    }

    private void initUI() {
        setBackgroundColor(Color.WHITE, false);

        // The up arrow goes through dispatchBackButtonClick, so it asks for the same confirmation
        // as the back button.
        getActionbarConfigurator()
                .clear()
                .setHierarchyUpAction(item -> dispatchBackButtonClick()).apply();
        // Initialisiere Frame
        View v = ViewGroup.inflate(getContext(), R.layout.uis_frame_with_bottombar, null);
        addView(v);
        mFrame = v.findViewById(R.id.frame_content);
        // The loading view stays until the selection view is switched in at the end of this
        // method.
        mFrame.switchToLoadingView();
        // Initialisiere Bottom Bar
        mBottomBar = v.findViewById(R.id.frame_bottom_bar);
        // goToNextState(false) does nothing unless the bottom bar is shown.
        mBottomBar.setNextButtonClickListener(view -> { goToNextState(false); });

        // viewnewfileselection initialisieren
        mViewFileSelection = new ViewNewFileSelection(getContext());
        mViewFileSelection.addOnSelectionChanged(this);
        mViewFileSelection.setContentChangeListener(this::onContentChanged);
        mViewFileSelection.setupFileSelection(0);

        // The info area leads back to source selection; updateFurtherSelectionButton enables or
        // disables it.
        mBottomBar.setInfoClickListener((View w) -> {
            mViewFileSelection.goToSourceSelection();
        });
        mFrame.switchToView(mViewFileSelection, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Set as the selection view's content change listener; it refreshes the add-more link for the
     * view now shown.
     */
    public void onContentChanged(View v) {
        updateFurtherSelectionButton(v);
    }

    private void updateFurtherSelectionButton(View v) {
        // On the all-sources overview the link is cleared and disabled; elsewhere it appears only
        // once something is selected. If neither case holds, the bar keeps its current state.
        if (v instanceof ViewAllPhotoSources) {
            mBottomBar.setInfoText("");
            mBottomBar.setInfoClickEnabled(false);
        } else if (showFurtherSelectionButton) {
            mBottomBar.setInfoText(getContext().getString(R.string.selection_add_more));
            mBottomBar.setInfoClickEnabled(true);
        }
    }

    @SuppressWarnings("unchecked")
    private void setWorkingProject(final CWProjectAbstractPrints prj) {
        mWorkingProject = prj;
        // mSelectedFiles starts empty here and is filled only through onNewSelection or
        // onAlienRestoreHistory.
        mSelectedFiles = new HashSet<>();


        // A null project or one without a model leaves no baseline, so updateProject will
        // initialise the project from the whole selection.
        if (prj != null && mWorkingProject.getModel().isPresent()) {
            final Property<LastUsedSettings> lastUsedSettings = prj.getModel().get().lastUsedSettings();
            // Get print config of project
            if (!lastUsedSettings.isEmpty()) {
                // Stored last-used settings win over the config given to the constructor; the
                // paper type is taken only from XTCI projects and is null otherwise.
                String articleId = lastUsedSettings.get().defaultArticleId().get();
                PrintAspectRatio ratio = lastUsedSettings.get().defaultAspectRatio().get();
                DTPhotoPaperType.PhotoPaperType paperType = null;
                if (prj instanceof CWProjectXTCIPrints)
                    paperType = ((CWProjectXTCIPrints) prj).getPhotoPaperType();

                mPrintConfig = new CWProjectAbstractPrints.PrintConfig(articleId, ratio, paperType);
            } else {
                // store the given ArticleId/Ratio in the project
                if (mPrintConfig != null) {
                    // Without stored settings, the given config is written into the project
                    // instead; the aspect ratio only when it is non-null.
                    lastUsedSettings.get().defaultArticleId().set(mPrintConfig.getArticleId());
                    if (mPrintConfig.getDefaultAspectRatio() != null)
                        lastUsedSettings.get().defaultAspectRatio().set(mPrintConfig.getDefaultAspectRatio());
                }
            }

            // preselect all photos in viewnewfileselection
            Set<Id> abstractprintsIds = prj.getAbstraction(PrintsEditor.class).get().groupById().keySet();
            // Every photo that already has a print starts selected in the view.
            mViewFileSelection.getFileSelectionProvider().getCurrentFileSelection().select(new ArrayList<Id>(abstractprintsIds));
            // The same key set is kept as the baseline, so updateProject only adds ids that are
            // new and removes ids that were deselected.
            mFilesAlreadyInWorkingProject = abstractprintsIds;
        } else {
            mFilesAlreadyInWorkingProject = null;
        }

        // The count shown is that of the existing prints; for example, a project with 3 printed
        // photos enables the next button with the plural text for 3.
        updateUI(mFilesAlreadyInWorkingProject);
    }

    private static Class getClass(final String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle b = super.onSaveInstanceState();
        if (mWorkingProject != null) {
            // The project id is saved only when a project is set; the restoring constructor reads
            // it back with the "project" key.
            b.putString("project", mWorkingProject.getId());
        }

        b.putString("mPrintConfig", mPrintConfig.asString());

        b.putString("next", mNextState.getName());

        if (mStoreLocation != null) {
            UtilBundle.marshallInto(b, "store", mStoreLocation);
        }

        // save the state of the file selection view
        ViewState.save(mViewFileSelection, b);

        return b;
    }

    /**
     * Sets the alternate text and refreshes the bottom bar.
     */
    protected void setAlternateText(String t) {
        mAlternateText = t;
        updateUI(mSelectedFiles);
    }

    private void updateUI(Set<Id> prjFiles) {
        // Null counts as empty, so with no project the next button is disabled and the plural text
        // for 0 is shown.
        if (prjFiles == null) {
            prjFiles = new TreeSet<>();
        }

        // Set next button
        mBottomBar.setNextButtonEnabled(prjFiles.size() > 0);
        // The same number fills both the plural choice and the placeholder; for 1 photo, the
        // singular form with 1.
        mBottomBar.setNextButtonSubText(getContext().getResources().getQuantityString(R.plurals.foto_x_with,
                prjFiles.size(), prjFiles.size()));
    }

    protected void onFilesDeselected(final IFileSelection fileSelection, List<DTOContainer> filesDeselected) {
        for (final DTOContainer file : filesDeselected) {
            // Both preview calls do nothing while there is no working project, since no preview
            // queue exists then.
            removePreview(file.getId());
        }
    }

    protected void onFilesSelected(final IFileSelection fileSelection, final List<DTOContainer> filesSelected) {
        for (final DTOContainer file : filesSelected) {
            // Previews of new files are read through the controller's global pool.
            makePreview(getController().getGlobalVFSPool(), file.getId());
        }
    }

    @Override
    public Context getContext() {
        return mController.getContext();
    }


    public void updateProject(boolean reallySave, final Runnable onSuccess) {

        // A null future means there is no working project and so nothing to persist; onSuccess
        // then runs at once.
        ListenableFuture persist = updateProject(reallySave);
        if (persist != null) {
            // onSuccess runs only from the completion callback, after the work has finished.
            persist.addCallback(new PostFutureCallback() {
                @Override
                protected void onCompleted(Object result) {
                    super.onCompleted(result);
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                }
            });
            // Zero delay shows progress at once, and the work cannot be cancelled by the user.
            DefaultFutureManager.getInstance(getContext()).prepare(persist)
                    .setProgressDelay(0)
                    .setCancelable(false)
                    .attach();
        } else {
            if (onSuccess != null) {
                onSuccess.run();
            }
        }
    }


    protected void goToNextState(boolean force) {
        // Only the print list and the settings-for-all-prints states are handled; any other next
        // state throws before anything is saved.
        if (!(AbsUIS_PrintList.class.isAssignableFrom(mNextState) ||
                UIS_SettingsForAllPrints.class.isAssignableFrom(mNextState))) {
            throw new NotYetImplementedException();
        }
        // Clicks count only while the bottom bar is visible; onAlienRestoreHistory passes force to
        // skip that check.
        if (mBottomBar.isShown() || force) {
            // reallySave is true, so an empty project is kept and not removed before moving
            // forward.
            updateProject(true, () -> {
                // A new project, or a next state that is the settings-for-all-prints state, goes
                // to that state; otherwise ProjectSpecifics picks the state for the existing
                // project.
                if (mNewWorkingProject || UIS_SettingsForAllPrints.class.isAssignableFrom(mNextState)) {
                    AbsApplicationCewe.setWorkingProject(getContext(), mWorkingProject);
                    UIStates.setGoingForward(getController(), () -> new UIS_SettingsForAllPrints(getController(), mWorkingProject));

                } else { // continue with the existing working project
                    AbsApplicationCewe.setWorkingProject(getContext(), mWorkingProject);
                    ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, (UIController<?>) getController(), "___", mWorkingProject, false);
                }
            });
        }
    }

    /**
     * Creates or updates the working project from the current selection. If the project is empty
     * and saveProjectIfEmpty is false, the project is removed instead.
     */
    protected ListenableFuture updateProject(final boolean saveProjectIfEmpty) {
        // This branch runs when a project is set, has no model or no prints, and saving empty
        // projects was not asked for; it removes the project from the workspace.
        if (mWorkingProject != null && (!mWorkingProject.getModel().isPresent() || mWorkingProject.getModel().get().prints().isEmpty()) && !saveProjectIfEmpty) {
            // nothing was added and means nothing to save
            return Globals.MiscExecutor.submit(() -> {
                try {
                    final CWProjectAbstractPrints project = mWorkingProject;
                    ((UIController<?>) mController).getWorkspace().remove(project.getId()).get();
                    // The future yields true on removal and false on any Throwable, which is
                    // printed and not rethrown; a failed removal still counts as completed.
                    return true;
                } catch (Throwable t) {
                    t.printStackTrace();
                    return false;
                }
            });
        } else {
            // With no working project neither branch applies and null is returned.
            if (mWorkingProject != null) {
                // something was changed or a project was created
                Task<None> makeProject = Task.create(Exec.inBackground(), () -> {
                    try {
                        // The creation label holds today's date in the device's short date format.
                        String createdAtText = getRString(R.string.sc_created_at, android.text.format.DateFormat.getDateFormat(mContext).format(new Date()));
                        boolean init = mFilesAlreadyInWorkingProject == null;
                        // A project that is not yet in the workspace is created now and replaces
                        // mWorkingProject on this background thread, and is then initialised in
                        // full.
                        if (!isProjectExisting()) {
                            init = true;
                            mWorkingProject = createProject(createdAtText);
                        }

                        if (init) {
                            List<Id> selectedFiles = new ArrayList<>(mSelectedFiles);
                            // Every selected file becomes a print, using mPrintConfig, and one
                            // "Created Project" version is pushed.
                            mWorkingProject.initEmpty(createdAtText, selectedFiles, mPrintConfig);
                            mWorkingProject.getHistoryProvider(mWorkingProject).pushVersion(mWorkingProject.getModel().get(), "Created Project");
                        } else { // add or remove new files eventually
                            boolean historyUpdate = false;
                            // Files selected now but missing from the baseline are added. For
                            // example, baseline {a, b} and selection {b, c} add c with
                            // mPrintConfig's article id and the project's default quantity and
                            // aspect ratio.
                            for (Id id : mSelectedFiles) {
                                if (!mFilesAlreadyInWorkingProject.contains(id)) {
                                    historyUpdate = true;
                                    // get current aspect ratio
                                    PrintAspectRatio aspect = mWorkingProject.getModel().get().lastUsedSettings().get().defaultAspectRatio().get();

                                    mWorkingProject.getAbstraction(PrintsEditor.class).get().addPrint(id, mPrintConfig.getArticleId(), mWorkingProject.getModel().get().lastUsedSettings().get().defaultQuantity().get(), aspect);
                                }
                            }

                            // Baseline files no longer selected lose their prints; in the example
                            // above, a is removed.
                            for (Id id : mFilesAlreadyInWorkingProject) {
                                if (!mSelectedFiles.contains(id)) {
                                    historyUpdate = true;
                                    mWorkingProject.getAbstraction(PrintsEditor.class).get().removePrints(id);
                                }
                            }
                            // One history version covers all adds and removes; with no change,
                            // none is pushed.
                            if (historyUpdate)
                                mWorkingProject.getHistoryProvider(mWorkingProject).pushVersion(mWorkingProject.getModel().get(), "Added/Removed images");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Rethrowing makes the task fail, which fails the future returned below.
                        throw new RuntimeException(e);
                    }
                    return Result.none();
                });
                // get() throws on an error result, so a failed task fails the future and onSuccess
                // does not run.
                return GCD.submit("makeProject", () -> makeProject.await().get());
            }
            // Reached only when mWorkingProject is null, and the caller then runs onSuccess
            // directly.
            return null;
        }
    }

    /**
     * Open alert dialog windows while leaving the current ui state
     **/

    @Override
    public boolean dispatchBackButtonClick() {

        // Back first moves up inside the selection view; the state is left only at its top level.
        if (mViewFileSelection.navigateBackwards()) {
            return true;
        } else if (mViewFileSelection.getFileSelectionProvider().getSelectedFiles().size() > 0) {
            UtilDialog.showDualOptionDialog(getContext(),
                    () -> onGoBack(),
                    () -> {
                    },
                    getContext().getString(R.string.selection_leaving_alert),
                    getContext().getString(R.string.yes),
                    getContext().getString(R.string.no),
                    () -> {
                    });
        } else {
            onGoBack();
        }
        // Back is always consumed here, even while the dialog is open.
        return true;
    }

    protected CWProjectAbstractPrints createProject(final String prjName) throws Err.ErrException {
        // The new project has the same class as the current one, so mWorkingProject must be
        // non-null; get blocks until the workspace has created it.
        final CWProjectAbstractPrints prj = (CWProjectAbstractPrints) ((UIController<?>) mController).getWorkspace().create(mWorkingProject.getClass(), prjName, DTProjectStatus.ProjectStatus.Normal).get();
        if (mStoreLocation != null) {
            // The store location is written into the new project's index, and a failed save is
            // thrown so that updateProject fails.
            Result<None, DSErr> r = prj.save(CWProject.SafeKind.Auto, transaction -> CWProjectIndex.writeStoreLocation(transaction, mStoreLocation));
            if (r.hasErr()) {
                throw r.getErr().asException();
            }
        }
        return prj;
    }

    protected boolean isProjectExisting() {
        // Blocks on the workspace lookup, so it is only called from the background task in
        // updateProject.
        return (boolean) ((UIController<?>) mController).getWorkspace().has(mWorkingProject.getId()).get();
    }

    @Override
    protected boolean releasePriorStateChange(Runnable whenFinished) {
        return false;
    }

    public boolean getUpdateProjectOnBackAction() {
        return mUpdateProjectOnBackAction;
    }

    public void setUpdateProjectOnBackAction(boolean updateProjectOnBackAction) {
        mUpdateProjectOnBackAction = updateProjectOnBackAction;
    }

    protected void onGoBack() {
        // With updating on, going back waits for updateProject(false), which removes an empty
        // project or saves the changes first.
        if (mUpdateProjectOnBackAction) {
            updateProject(false, () -> ((UIController<?>) mController).goBackward());
        } else {
            ((UIController<?>) mController).goBackward();
        }
    }

    protected void setupActionBar(String f, IFilePicker filepicker) {
        // Without a given title, the default choose-photos text is used.
        String title = f != null ? f : getContext().getResources().getString(R.string.choose_photos);
        if (filepicker != null) {
            getActionbarConfigurator()
                    .clear()
                    .setHierarchyUpAction(item -> dispatchBackButtonClick())
                    .setTitle(title)
                    .setActionbarMenu(R.menu.menu_photoselection)
                    .addAction(R.id.action_select_all, item -> filepicker.selectAllInCurrentLocation())
                    .addAction(R.id.action_deselect_all, item -> filepicker.deselectAllInCurrentLocation())
                    .addAction(R.id.action_config, item -> SourceManager.showSettingsDialog(getController(), null, false))
                    .setListenerOnCreateOptionsMenu(menu -> {
                        if (menu != null && menu.findItem(R.id.action_select_all) != null && menu.findItem(R.id.action_deselect_all) != null) {
                            // Select all and deselect all are shown only with a given title and
                            // when the current location has files; the settings action is shown
                            // only without a title.
                            boolean canSelectFilesInThisDir = f != null && filepicker.currentLocationHasFiles();
                            menu.findItem(R.id.action_select_all).setVisible(canSelectFilesInThisDir);
                            menu.findItem(R.id.action_deselect_all).setVisible(canSelectFilesInThisDir);
                            menu.findItem(R.id.action_config).setVisible(f != null ? false : true);
                        }
                    }).apply();
        } else {
            // Without a file picker, only the title is set, and it may be null.
            getActionbarConfigurator()
                    .clear()
                    .setHierarchyUpAction(item -> dispatchBackButtonClick())
                    .setTitle(f).apply();
        }

    }

    public void onAlienRestoreHistory() {
        // Selection and baseline become the same set, so updateProject finds nothing to add or
        // remove; going forward is forced past the bottom bar check.
        mFilesAlreadyInWorkingProject = mSelectedFiles = mWorkingProject.getAbstraction(PrintsEditor.class).get().groupById().keySet();
        goToNextState(true);
    }

    /**
     * Queue a preview update for the given file.
     */
    public void makePreview(DataSourcePool globalVFSPool, Id id) {
        // Does nothing until a working project exists, because only then can a preview queue be
        // created.
        ImagePreviews queue = getImagePreviews();
        if (queue == null) {
            return;
        }
        queue.queuePreviewUpdate(globalVFSPool, id);
    }

    public void removePreview(Id id) {
        ImagePreviews queue = getImagePreviews();
        if (queue == null) {
            return;
        }
        queue.queuePreviewRemoval(id);
    }

    /**
     * Synchronized so that the queue is created once; it stays null until a working project is set
     * and then lives under "previews" in that project's data.
     */
    private synchronized ImagePreviews getImagePreviews() {
        if (mImagePreviews != null) {
            return mImagePreviews;
        }

        if (mWorkingProject != null) {
            mImagePreviews = ImagePreviews.create(mWorkingProject.getData(), Path.create("previews"));
        }

        return mImagePreviews;
    }

    @Override
    public void onNewSelection(List<Id> files, String containerPath) {
        // The list is copied into a sorted set, so duplicate ids count once; for example, [b, a,
        // b] becomes {a, b} and the bottom bar shows 2.
        mSelectedFiles = new TreeSet<>(files);
        updateUI(mSelectedFiles);
        // An empty selection hides the add-more link; otherwise the link follows the view now
        // shown.
        if (files.size() == 0) {
            showFurtherSelectionButton = false;
            mBottomBar.setInfoText("");
            mBottomBar.setInfoClickEnabled(false);
        } else {
            showFurtherSelectionButton = true;
            updateFurtherSelectionButton(mViewFileSelection.getCurrentView());
        }
    }

}
