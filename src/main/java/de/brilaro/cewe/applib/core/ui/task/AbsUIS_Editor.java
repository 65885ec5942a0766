package de.brilaro.cewe.applib.core.ui.task;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.log.Log;
import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.Id;

/**
 * Base of the UI states that edit one project: holds the project, saves it (with a new preview)
 * when the state is left, paused or an order starts, runs the project check before ordering and
 * hands the issues the check or the cart left behind to the subclass.
 */
public abstract class AbsUIS_Editor<UICtrl extends UIController<?>, Activity extends WDYActivity, PrjDoc> extends AbsUIS<UICtrl, Activity> {
    /** Bundle key of the edited project's id. */
    public static final String KEY_PROJECT_ID = "projectId";
    private static final int PREVIEW_SIZE = 400;

    private CWProject<PrjDoc> mProject;
    /** Views added by bars and helpers on top of the editor; the subclass measures and lays them out. */
    protected final List<View> mExtraViews = new ArrayList<>();

    public AbsUIS_Editor(UICtrl controller, String stateName, CWProject<PrjDoc> project, View... viewsToExclude) throws SwitchingException {
        this(controller, stateName, project, true, viewsToExclude);
    }

    /**
     * @param setAsWorkingProject whether a given project becomes the application's working project
     *                            now; a state that gets its project later calls initWithProject
     */
    public AbsUIS_Editor(UICtrl controller, String stateName, CWProject<PrjDoc> project, boolean setAsWorkingProject, View... viewsToExclude) throws SwitchingException {
        super(controller, stateName, viewsToExclude);
        mProject = project;
        if (project != null && setAsWorkingProject) {
            AbsApplicationCewe.setWorkingProject(getContext(), project);
        }
    }

    /**
     * Loads the project whose id the bundle holds under {@link #KEY_PROJECT_ID}.
     */
    @SuppressWarnings("unchecked")
    protected static <PrjDoc> CWProject<PrjDoc> projectFromBundle(Context context, Bundle state) throws InterruptedException {
        String projectId = state.getString(KEY_PROJECT_ID);
        return (CWProject<PrjDoc>) AbsApplicationCewe.getOrLoadWorkingProject(context, projectId);
    }

    public CWProject<PrjDoc> getProject() {
        return mProject;
    }

    protected void setProject(CWProject<PrjDoc> project) {
        mProject = project;
    }

    /**
     * Sets the project of a state that was created without one and makes it the working project.
     */
    protected void initWithProject(CWProject<PrjDoc> project) {
        setProject(project);
        AbsApplicationCewe.setWorkingProject(getContext(), project);
    }

    public void addExtraView(View view) {
        mExtraViews.add(view);
        addView(view);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        if (mProject != null) {
            state.putString(KEY_PROJECT_ID, mProject.getId());
        }
        return state;
    }

    // ---------------------------------------------------------------- saving

    protected abstract boolean needsSave();

    /**
     * Whether a save also renders a new preview image of the project.
     */
    protected boolean shouldSaveNewPreview() {
        return true;
    }

    protected abstract IProductPreviewEngine getProductPreviewEngine();

    protected abstract CWProject getProjectManager();

    protected abstract Result<None, DSErr> doSave(CWProject.SafeKind safeKind) throws InterruptedException;

    /**
     * Saves the project if needed, and then its preview; with showProgress behind a waiting
     * dialog (call it off the main thread then).
     */
    public Result<None, DSErr> save(boolean showProgress, CWProject.SafeKind safeKind) throws InterruptedException, ExecutionException {
        FutureTask<Result<None, DSErr>> task = new FutureTask<>(() -> saveNow(safeKind));
        if (showProgress) {
            WaitingDialog.Companion.forRunnable(getContext(), false, null, task);
        } else {
            task.run();
        }
        return task.get();
    }

    private Result<None, DSErr> saveNow(CWProject.SafeKind safeKind) throws InterruptedException {
        if (mProject == null || !needsSave()) {
            return Result.none();
        }
        Result<None, DSErr> result = doSave(safeKind);
        if (result.isOk() && shouldSaveNewPreview()) {
            UtilProject.savePreview(getProductPreviewEngine(), getProjectManager(), PREVIEW_SIZE, PREVIEW_SIZE);
        }
        return result;
    }

    /**
     * Saves in the background; an automatic save is skipped by the project if nothing changed.
     */
    protected void autoSaveIfNeeded() {
        if (mProject == null || !needsSave()) {
            return;
        }
        new Thread(() -> {
            try {
                Result<None, DSErr> result = doSave(CWProject.SafeKind.Auto);
                if (result.hasErr()) {
                    Log.w(getClass(), "auto save failed: " + result.getErr());
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (Throwable t) {
                Log.e(getClass(), "auto save failed", t);
            }
        }, "autosave").start();
    }

    @Override
    public void activityOnPause() {
        super.activityOnPause();
        autoSaveIfNeeded();
    }

    /**
     * Saves the project before the state is left; the switch goes on once the save is done.
     */
    @Override
    protected boolean releasePriorStateChange(final Runnable finishAsynchronousRelease) {
        if (mProject == null || !needsSave()) {
            return super.releasePriorStateChange(finishAsynchronousRelease);
        }
        WaitingDialog.Companion.forRunnable(getContext(), false, null, () -> {
            try {
                Result<None, DSErr> result = saveNow(CWProject.SafeKind.User);
                if (result.hasErr()) {
                    Log.e(getClass(), "saving the project failed: " + result.getErr());
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                main.runNow(finishAsynchronousRelease);
            }
        });
        return true;
    }

    // ---------------------------------------------------------------- ordering and issues

    /**
     * Saves the project, runs the project check and orders it when the check passes.
     */
    protected void order(final CWProject<PrjDoc> project) {
        onOrder(project);
        WaitingDialog.Companion.forRunnable(getContext(), false, null, () -> {
            try {
                saveNow(CWProject.SafeKind.User);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            main.runNow(() -> UtilProject.runProjectCheck(getContext(), project,
                    this::onIssuesAction,
                    () -> onCheckSuccess(project),
                    () -> onCheckCancel(project)));
        });
    }

    /**
     * An order starts: the editor stops what it is doing.
     */
    protected void onOrder(final CWProject<PrjDoc> project) {
    }

    /**
     * The project passed the check; the subclass orders it.
     */
    protected abstract void onCheckSuccess(CWProject<PrjDoc> project);

    /**
     * The user left the project check without ordering.
     */
    protected void onCheckCancel(CWProject<PrjDoc> project) {
    }

    /**
     * The user chose to fix the given issues in the editor.
     */
    protected abstract void onIssuesAction(List<Issue> issues);

    /**
     * Hands the issues that the project check or the cart left for this project to
     * onIssuesAction; returns true if there were any.
     */
    protected boolean checkCachedActions() {
        List<Issue> issues = UtilProject.getPendingProjectIssues(getContext());
        if (issues == null || issues.isEmpty()) {
            return false;
        }
        UtilProject.setPendingProjectIssues(getContext(), null);
        onIssuesAction(issues);
        return true;
    }

    /**
     * Resolves the file with the given id, asking the user to log in to its source if needed.
     */
    protected ListenableFuture<DTO> revolveDoAuth(Id id, String deniedErrorText) {
        return getController().resolveDoAuth(mProject.getDSPool(), id, deniedErrorText);
    }
}
