/*
 * Base UI state for the app's screens, built on an AbsUserInterfaceState that holds the controller
 * and context. It starts thread observation while the state is resumed and gates every navigation
 * helper through one shared counter. openWorkspaceProject loads a project inside a waiting dialog,
 * runs migrations and downloads, then switches forward, and reports failures in dialogs on the
 * main thread. Views added through the addView overrides are remembered so onMeasure and onLayout
 * can size them.
 */
package de.brilaro.cewe.applib.core.ui.task;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.sourcemanager.DefaultSourceNameProvider;
import de.brilaro.cewe.app.CWConfigAbstraction;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.AbsCWMWorkspace;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.CWInternetErrorCallback;
import de.brilaro.cewe.applib.core.ui.task.developercfg.ThreadObserver2;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.ui.views.sidemenu.StandardSideMenu;
import de.brilaro.cewe.applib.core.ui.views.sidemenu.UtilSideMenu;
import de.brilaro.cewe.applib.core.utils.Compat;
import de.brilaro.cewe.applib.core.utils.UtilArticles;
import de.brilaro.cewe.applib.core.utils.googlePhotosMigration.GooglePhotosMigrationUI;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.project.DTPicasaUrisMigrated;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.lang.Objects;
import de.brilaro.jkvc.mem.MemSessionProviderBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.Err;
import std.Lang;
import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;

/**
 * Base implementation of an UserInterfaceState for this Application.
 */
public abstract class AbsUIS<UICtrl extends UIController<?>, Activity extends WDYActivity> extends
		AbsUserInterfaceState<UICtrl> {

	private static final boolean OPTION_PROJECTS_ALWAYS_ENABLED = true;

	private Logger mLogger = LoggerFactory.getLogger(getClass());

	/**
	 * Lock counter for navigation: switching is allowed while the value is >= 0. Each
	 * setStateSwitchAllowed(false) decrements it and each setStateSwitchAllowed(true) increments
	 * it. For example, two disallows give -2, one allow gives -1 (still blocked), and a second
	 * allow gives 0 (allowed).
	 */
	private final AtomicInteger mStateSwitchAllowed = new AtomicInteger(0);
	/**
	 * Holds views accepted by the superclass through addView, and drops them in removeView, so
	 * onMeasure and onLayout can size every one of them.
	 */
	private List<View>          mViews              = new ArrayList<View>(1);

	public AbsUIS(UICtrl controller, String stateName, View... viewsToExclude) throws SwitchingException {
		super(controller, stateName, viewsToExclude);
		ThreadObserver2.getInstance().startObserving(controller.getContext());

		// Passing null to setHomeAsUpIndicator and then calling apply resets the up indicator for
		// each new state.
		getActionbarConfigurator().setHomeAsUpIndicator(null).apply();

	}

	public UIController.CWActionbarConfigurator getActionbarConfigurator() {
		return (UIController.CWActionbarConfigurator) ((UIController) mController).getActionbarConfigurator();
	}

	@Override
	public int getScreenOrientation() {
		return getController().getScreenOrientationDefault();
	}

	public Context getContext() {
		return mContext;
	}

	public UICtrl getController() {
		return mController;
	}

	public Map<String, Object> getTransientStorage() {
		return MemSessionProviderBuilder.getMap("transient");
	}

	protected int getAppNameResource() {
		return AbsApplicationCewe.getInstance(getContext()).getAppNameResource();
	}

	public CWConfigAbstraction getCEWEConfiguration() {
		return getCEWE().getModule(CWMConfiguration.class).getConfigurationDelegate();
	}

	/**
	 * Do not use in new code.
	 *
	 * @return the module manager
	 */
	@Deprecated
	public CWModuleManager getCEWE() {
		return getController().getCEWE();
	}

	public Logger getLogger() {
		return mLogger;
	}

	public Activity getActivity() {
		return (Activity) getController().getActivity();
	}

	/**
	 * The same as {@link #openWorkspaceProject(de.brilaro.cewe.project.CWWorkspace,
	 * String, Runnable)} but without a Runnable
	 */
	public void openWorkspaceProject(final CWWorkspace ws, final String prjId) {
		openWorkspaceProject(ws, prjId, null);
	}


	/**
	 * Opens a CWProject from a CWWorkspace asynchronous and shows a loading view while project is
	 * being loaded
	 *
	 * @param ws       CWWorkspace
	 * @param prjId    project id (maybe DataSource Id String)
	 * @param callback runnable after state was switched or failed
	 */
	public boolean openWorkspaceProject(final CWWorkspace ws, final String prjId, final Runnable callback) {
		// Editor states never open projects. Every path of this method returns false, so the
		// result says nothing about success.
		if (this instanceof AbsUIS_Editor) {
			return false;
		}
		if (!isStateSwitchAllowed()) {
			return false;
		}

		// The dialog and background work run only when the workspace service reports the project
		// as safe to modify. Otherwise a fixed message is shown on the main thread, and the
		// callback runs directly on the calling thread.
		if (getCEWE().getModule(AbsCWMWorkspace.class)
				.getServiceWorkspace().isSafeToModify(prjId)) {
			final AbsUIS uis = this;
			// The body runs as the waiting dialog's runnable. transitionAnimationPending records
			// whether the forward switch was accepted, so the finally block knows whether to wait
			// for the transition.
			WaitingDialog.forRunnable(getContext(), true, null, () -> {
				AtomicBoolean transitionAnimationPending = new AtomicBoolean();

				Result<? extends CWProject, ? extends Err> mod;

				// load project
				mod = ws.load(prjId);

				try {
					// Handle GooglePhotoMigration
					DataSource dataSource = ws.getIndex().get();
					// Builds the index Id from the data source's own id plus prjId, then reads the
					// project's migration marker, which defaults to 0 when it is absent.
					DTO prjInfo = DS.get(dataSource, Id.create(dataSource.getId(), prjId)).get();
					Long migrationVersion = prjInfo.get(DTPicasaUrisMigrated.class, 0L);
					// A marker of 0 triggers the Google Photos migration UI before the project is
					// used.
					if (migrationVersion == 0L)
						GooglePhotosMigrationUI.migrate(getActivity(), mod.get());


					// download missing pictures for Layouts
					if (mod.isOk()) {
						// Layout requirements are downloaded only for a successful load whose
						// model is a ProjectDocument.
						if (mod.get().getModel().isPresent() && mod.get().getModel().get() instanceof ProjectDocument) {
							ProjectSpecifics.downloadRequirements((UIController) mController,mod.get());
						}
					}

					migrateArticleIdIfNeeded(mod);


					// Switches forward only when the project's article is available. A true result
					// from switchToUIState arms the wait in the finally block.
					if (UtilArticles.isArticleAvailable(getContext(), mod.get()))
						if (mController.switchToUIState(UIStates.UIDirection.Forward, mod.get())) {
							transitionAnimationPending.set(true);
						}
				} catch (InterruptedException e) {
					// ignore
				} catch (Throwable tr) {
					// If the cause chain contains an interrupt anywhere, the work ends quietly,
					// without a dialog; the finally block still runs.
					if (Interrupt.traceContainsInterrupt(tr)){
						return;
					}
					try {
						// Error reporting moves to the main thread. matchTrace picks a handler by
						// error type: an unsupported protocol version gets a version message, a
						// locked resource gets the locked-repository dialog, and interrupted,
						// ignored or cancelled errors show nothing. Anything else falls to the
						// generic error dialog.
						main.ran(() -> {
							Lang.matchTrace(
									tr,
									Lang.unmatched(throwable -> {
										Dlg.fixShowError(getContext(), tr, Optional.some(new DefaultSourceNameProvider()), Optional.some(new CWInternetErrorCallback()));
										return Result.none();
									}),
									Lang.is(DSErr.class, DSErr.DSErrType.UnsupportedProtocolVersion, dsErr -> {
										Logger log = LoggerFactory.getLogger(getClass());
										log.warn("failed to open ", dsErr);
										// If the trace mentions "minimum version", the project is
										// reported as too old. Otherwise the message reports an
										// unsupported version and offers a button that opens the
										// app store.
										if (Objects.traceContainsMessage(dsErr.asException(), "minimum version")) {
											Dlg.buildMessage(getContext())
													.setMessage(TextRes.from(R.string.project_too_old))
													.addButtonClose(Dialog::dismiss).create().show();
										} else {
											Dlg.buildMessage(getContext())
													.setMessage(TextRes.from(R.string.online_projects_unsupported_version))
													.addButton(R.string.updater_btn_to_store, dialog -> Compat.openAppStore(getContext()))
													.addButtonClose(Dialog::dismiss).create().show();
										}
										return Result.none();
									}),
									Lang.is(DSErr.class, DSErr.DSErrType.ResourceLocked, dsErr -> {
										LoggerFactory.getLogger(DefaultFutureManager.class).error("ResourceLocked!", tr);
										return DefaultFutureManager.getDialogForLockedRepository(mContext, tr, null, null, null).show();
									}),
									Lang.is(AsyncErr.class, AsyncErr.AsyncErrType.Interrupted, asyncErr -> Result.none()),
									Lang.is(AsyncErr.class, AsyncErr.AsyncErrType.Ignored, asyncErr -> Result.none()),
									Lang.is(InterruptedException.class, ie -> Result.none()),
									Lang.is(CancellationException.class, ce -> Result.none()));
						});
					} catch (InterruptedException e) {
						// ignore
					}
				} finally {
					try {
						if (callback != null) {
							// The callback runs on the main thread whatever the outcome of
							// loading, migrating or switching.
							main.ran(callback);
						}
						// if transition animation is pending, wait until finished
						if (transitionAnimationPending.get())
							while (getController().getCurrentUIS().equals(uis)) {
								Thread.sleep(20);
							}
					} catch (InterruptedException e) {
						// ignore
					}
				}
			});
		} else {
			main.runNow(new Runnable() {
				@Override
				public void run() {
					Dlg.showMessage(
							getContext(),
							"Die Online-Sicherung wird gerade bearbeitet. Das Projekt kann solange nicht bearbeitet werden.");
				}
			});
			// Here the callback runs on the caller's thread, not through main.
			if (callback != null)
				callback.run();
		}

		return false;
	}

	private void migrateArticleIdIfNeeded(final Result<? extends CWProject, ? extends Err> mod) {
		if (mod.isOk() && mod.get().getModel().isPresent()) {
			ProjectSpecifics.convertToSupportedArticles(getContext(), mod.get());
		}
	}

	public boolean isLandscape() {
		// Compares the measured width and height. Before the first measure pass both are 0, so the
		// result is false.
		return mController.getContentView().getMeasuredWidth() > getController().getContentView().getMeasuredHeight();
	}

	public void setStateSwitchAllowed(final boolean allowed) {

		if (allowed) {
			// getAndIncrement returns the previous value. A previous value >= 0 means allow was
			// called without an earlier disallow, and debug builds throw for it. Otherwise the
			// count rises above 0, so a later single disallow (for example 1 to 0) still leaves
			// switching allowed.
			int lastValue = mStateSwitchAllowed.getAndIncrement();
			if (getController().isDebug() && lastValue >= 0) {
				throw new IllegalStateException(
						"allowing state switch without having disallowed it before likely is an error. How is the lock-count kept balanced?");
			}
		} else {
			mStateSwitchAllowed.getAndDecrement();
		}

		// The side-menu enabled state is updated on a later main-thread pass. It reads the counter
		// at that moment, not the value just written.
		main.runLater(new Runnable() {
			@Override
			public void run() {
				UtilSideMenu.enableSideMenuNavigations(getContext(), isStateSwitchAllowed());
			}
		});
	}

	public boolean isStateSwitchAllowed() {
		return mStateSwitchAllowed.get() >= 0;
	}


	/**
	 * Go back to the prior AbsUIS which had been visible prior to current one.
	 */
	protected void goBackToPriorUIState() {
		if (!isStateSwitchAllowed()) {
			return;
		}
		String msg = "user has pressed back on " + getName();
		// Returns to whichever state was shown before this one, using the backward animation.
		getController().switchToPriorState(UIStates.UIDirection.Backward);
	}


	/**
	 * Go back to the next higher {@link AbsUIS} (according to backstack).
	 */
	protected void goBackUpAction() {
		if (!isStateSwitchAllowed()) {
			return;
		}
		// The current state's class is passed so the controller can find the next state above it
		// in the back stack.
		Class c = mController.getCurrentUIS().getClass();
		mController.switchToUpState(UIStates.UIDirection.Backward, c);
	}

	/**
	 * Go to shoppingcart page.
	 *
	 * @param back Show shoppingcart page with backanimation.
	 */
	protected final void gotoShoppingcart(final boolean back) {
		if (!isStateSwitchAllowed()) {
			return;
		}
		if (back) {
			getController().switchToUIStateShoppingCart(UIStates.UIDirection.Backward);
		} else {
			getController().switchToUIStateShoppingCart(UIStates.UIDirection.Forward);
		}
	}

	/**
	 * Go to start page.
	 *
	 * @param back Show start page with backanimation.
	 */
	protected final void gotoStartscreen(final boolean back) {
		if (!isStateSwitchAllowed()) {
			return;
		}
		if (back) {
			getController().switchToUIStateStart(UIStates.UIDirection.Backward);
		} else {
			getController().switchToUIStateStart(UIStates.UIDirection.Forward);
		}
	}

	public View getStandardSideMenu(boolean showStartElement) {
		// The action bar is set to a full-height side menu before the menu view is built.
		getActionbarConfigurator().setSideMenuToFullHeight(true);
		return StandardSideMenu.getDefaultSideMenu(getContext(), showStartElement);
	}

	/**
	 * Generate a value suitable for use in {@link View#setId(int)}. This value will not collide with
	 * ID values generated at build time by aapt for R.id.
	 *
	 * @return a generated ID value
	 */
	public static int generateViewId() {
		return Compat.generateViewId();
	}

	/**
	 * Recursively removes all child views of the given views.
	 *
	 * @param v the views to be destroyed (recursive)
	 */
	public static void destroyRecursive(List<View> v) {
		// Walks the list from the last element to the first and destroys each view in turn.
		for (int i = v.size() - 1; i >= 0; i--) {
			destroyRecursive(v.get(i));
		}
	}

	/**
	 * Recursively removes all child views of the given view.
	 *
	 * @param v the view to be destroyed (recursive)
	 */
	public static void destroyRecursive(View v) {
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Children are destroyed from the last to the first and depth-first, so every nested
			// group is emptied before its parent calls removeAllViews. Views that are not
			// ViewGroups are left untouched.
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				destroyRecursive(g.getChildAt(i));
			}
			g.removeAllViews();
		}
	}

	@Override
	public void activityOnResume() {
		super.activityOnResume();
		// Observation is active only between resume and pause, and it is restarted on each resume.
		ThreadObserver2.getInstance().startObserving(getContext());
	}

	@Override
	public void activityOnPause() {
		super.activityOnPause();
		ThreadObserver2.getInstance().stopObserving();
	}

	@Override
	protected boolean releasePriorStateChange(final Runnable finishAsynchronousRelease) {
		// Always returns false and never calls finishAsynchronousRelease.
		return false;
	}

	@Override
	protected void release() {
	}

	@Override
	public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		// Gives every tracked view the same bounds as the whole state, so the views overlap rather
		// than stack.
		for (View v : mViews) {
			v.layout(left, top, right, bottom);
		}
	}

	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		for (View v : mViews) {
			v.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected boolean addView(View v, int index) {
		// A view is tracked only after the superclass accepts it, so mViews mirrors the views that
		// were actually added.
		if (super.addView(v, index)) {
			mViews.add(v);
			return true;
		}
		return false;
	}

	@Override
	protected boolean removeView(View v, boolean animated) {
		if (super.removeView(v, animated)) {
			mViews.remove(v);
			return true;
		}
		return false;
	}

	protected boolean hasView(View v) {
		// Only sees views added through these overrides, not views added by other means.
		return mViews.contains(v);
	}

	@Override
	protected boolean addView(View v) {
		if (super.addView(v)) {
			mViews.add(v);
			return true;
		}
		return false;
	}
}
