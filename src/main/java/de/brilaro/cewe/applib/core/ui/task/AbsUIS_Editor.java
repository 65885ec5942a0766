package de.brilaro.cewe.applib.core.ui.task;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.log.Log;

import java.util.List;

import std.None;
import std.Result;
import std.datasource.DSErr;

/**
 * Base of the screens that edit one project (the page editors, the print list). It holds the
 * project, saves it through the subclass, and runs the order: save, teaser preview, project check,
 * then the cart (or the subclass's handling of the issues the check found).
 */
public abstract class AbsUIS_Editor<UICtrl extends UIController<?>, Activity extends WDYActivity, PrjDoc> extends AbsUIS<UICtrl, Activity> {

	/** Size of the teaser preview saved with the project (as the assistant saves it). */
	private static final int PREVIEW_WIDTH  = 512;
	private static final int PREVIEW_HEIGHT = 256;

	private CWProject<PrjDoc> mProject;

	protected AbsUIS_Editor(UICtrl controller, String stateName, CWProject<PrjDoc> project, View... viewsToExclude) throws SwitchingException {
		this(controller, stateName, project, false, viewsToExclude);
	}

	/**
	 * @param projectLater the project is handed in later through {@link #initWithProject(CWProject)}
	 */
	protected AbsUIS_Editor(UICtrl controller, String stateName, CWProject<PrjDoc> project, boolean projectLater, View... viewsToExclude)
			throws SwitchingException {
		super(controller, stateName, viewsToExclude);
		if (!projectLater) {
			initWithProject(project);
		}
	}

	/** The project that a saved state names (see {@link #onSaveInstanceState()}). */
	protected static CWProject projectFromBundle(Context context, Bundle state) throws InterruptedException {
		return AbsApplicationCewe.getOrLoadWorkingProject(context, state.getString("projectId"));
	}

	protected void initWithProject(CWProject<PrjDoc> project) {
		setProject(project);
	}

	protected void setProject(CWProject<PrjDoc> project) {
		mProject = project;
	}

	public CWProject<PrjDoc> getProject() {
		return mProject;
	}

	protected abstract boolean needsSave();

	protected abstract IProductPreviewEngine getProductPreviewEngine();

	protected abstract CWProject getProjectManager();

	protected abstract Result<None, DSErr> doSave(CWProject.SafeKind safeKind) throws InterruptedException;

	/** Called with the issues of a project check that the user wants to see in the editor. */
	protected abstract void onIssuesAction(List<Issue> issues);

	/** Whether the order saves a new teaser preview of the project. */
	protected boolean shouldSaveNewPreview() {
		return needsSave();
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		if (state == null) {
			state = new Bundle();
		}
		if (mProject != null) {
			AbsApplicationCewe.setWorkingProject(getContext(), mProject);
			state.putString("projectId", mProject.getId());
		}
		return state;
	}

	/** Saves the project in the background after a change, if the subclass needs it saved. */
	protected void autoSaveIfNeeded() {
		if (!needsSave()) {
			return;
		}
		Forked.forkRunIgnoreInterrupt(() -> doSave(CWProject.SafeKind.Auto).logErr());
	}

	/**
	 * Shows the issues that another screen (the cart's check, the overview) left for this project.
	 *
	 * @return whether there were such issues
	 */
	protected boolean checkCachedActions() {
		List<Issue> issues = UtilProject.getPendingProjectIssues(getContext());
		if (issues == null) {
			return false;
		}
		UtilProject.setPendingProjectIssues(getContext(), null);
		onIssuesAction(issues);
		return true;
	}

	/**
	 * Saves the project and its teaser preview, then checks it: without issues (or when the user
	 * orders anyway) {@link #onOrder(CWProject)} follows, on cancel {@link #onCheckCancel(CWProject)}.
	 */
	protected void order(final CWProject<PrjDoc> project) {
		WaitingDialog.forRunnable(getContext(), false, null, () -> {
			try {
				if (needsSave()) {
					doSave(CWProject.SafeKind.User).logErr();
				}
				if (shouldSaveNewPreview()) {
					UtilProject.savePreview(getProductPreviewEngine(), project, PREVIEW_WIDTH, PREVIEW_HEIGHT);
				}
				getController().post(() -> UtilProject.runProjectCheck(getContext(), project, this::onIssuesAction,
						() -> onOrder(project), () -> onCheckCancel(project)));
			} catch (InterruptedException e) {
				Log.w(AbsUIS_Editor.class, "order interrupted");
			}
		});
	}

	/** The project passed the check: it goes into the cart and the cart is shown. */
	protected void onOrder(CWProject<PrjDoc> project) {
		UtilProject.addProjectToCart(getContext(), project, (CWMCart) getCEWE().getModule(CWMCart.class));
		gotoShoppingcart(false);
	}

	/** The user closed the check's dialog without ordering. */
	protected void onCheckCancel(CWProject<PrjDoc> project) {
	}
}
