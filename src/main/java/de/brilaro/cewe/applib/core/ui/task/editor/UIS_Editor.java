/*
 * Abstract Android screen state that builds the project editor: a tool bar on top, the project
 * engine view with a tool overlay and a draw view, drag-and-drop bars and menu bars at the bottom,
 * page navigation (plain or storyboard style), a loading bar, help overlays and an all-out
 * fullscreen mode. The constructor creates most views, action bar actions and listeners, but the
 * engine controller is only created in onAppear through initViewEditor, so code reaching
 * mProjectEngineController or mViewProjectEngine earlier must tolerate null. Subclasses supply the
 * bar controller, the engine controller and the project navigation. A page change runs through
 * dispatchChangeGrpId to navigation, bars, engine padding and registered listeners. History events
 * refresh the action bar, previews and navigation states, and onMeasure, onLayout and
 * resetOrderOfViews place and stack every child by hand.
 */
package de.brilaro.cewe.applib.core.ui.task.editor;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.filter.FilterSettings;

import de.brilaro.android.core.api.API;
import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDEvent;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.android.core.ui.dnd.DnDViewWrapper;
import de.brilaro.android.core.ui.dnd.DragSourceAdapter;
import de.brilaro.android.core.ui.dnd.ExportHandler;
import de.brilaro.android.core.ui.dnd.ImportHandler;
import de.brilaro.android.core.ui.lifecycle.StandardActionbarConfigurator;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.utils.Destroyables;
import de.brilaro.android.views.colorpicker.RecentColorController;
import de.brilaro.cewe.UtilArea;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.AppState;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.EditorAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.StoryboardAction;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.photobucket.DataSourcePhotoBucket;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.help.IDynamicHelp;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.developercfg.ViewManagementConsole;
import de.brilaro.cewe.applib.core.ui.task.editor.configuration.ViewConfiguration;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.AbsPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.IViewProjectEngineCewe;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDEHandlerPrjEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDTransferableArea;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.IBarDnD;
import de.brilaro.cewe.applib.core.ui.task.editor.draw.DrawController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ToolMode;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.PEE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.PTE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.SelectionFilterArea;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.MenuBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.AbsProjectEngineController;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IGroupPreviewEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectTouchEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.views.IViewNavigation;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarLoading;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewHelpInformation;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewNavigation;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewTools;
import de.brilaro.cewe.applib.core.ui.task.editor.views.flownavigation.ViewFlowNavigation;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AreaIssue;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue;
import de.brilaro.cewe.applib.core.ui.views.filepicker.PhotoBucket;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.ui.views.sidemenu.UtilSideMenu;
import de.brilaro.cewe.applib.core.utils.DSStateChecker;
import de.brilaro.cewe.applib.core.utils.PerfCtr;
import de.brilaro.cewe.applib.core.utils.SimpleEvent;
import de.brilaro.cewe.applib.core.utils.UtilFaceDetection;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.DTArticles;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.LayoutProvider;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaRefinement;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.DTDependencies;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.concurrent.TriggerValue;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.log.Log;
import de.brilaro.projectmanager.Scrapers;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

import std.Callable;
import std.Lang;
import std.None;
import std.Result;
import std.concurrent.Exec;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * The type parameters bind the UI controller, hosting activity, project document and engine
 * controller together, so getPrjEngineCtrl and createPrjEngineCtrl work with the subclass's
 * concrete engine controller type.
 */
public abstract class UIS_Editor<UICtrl extends UIController<?>, Activity extends WDYActivity, PrjDoc extends ProjectDocument, PrjEngineCtrl extends AbsPrjEngineCtrl<PrjDoc>>
		extends AbsUIS_Editor<UICtrl, Activity, PrjDoc> {
	public static boolean DEBUG_DYNAMIC_HELP = false;
	public static final int PHOTOBAR_HEIGHT_DIP = 96;
	/**
	 * When set, the engine view's touch listener logs the name of every motion action, but only on
	 * API level 19 or higher, where MotionEvent.actionToString exists.
	 */
	private static boolean DEBUG_TOUCH_EVENTS = false;
	/**
	 * Persisted under the key "showHelpInfo" by onSaveInstanceState and read back by the Bundle
	 * constructor; also passed to createDynamicHelp after a configuration change.
	 */
	protected boolean mShowHelpInfo;
	private ViewTools mViewTools;
	private RecentColorController mRecentColorController;
	private RecentColorController mRecentBackgroundColorController;
	private final ImageController mImageController;
	protected IViewNavigation mViewNavigation;
	private ViewBarTools mViewBarTools;
	/**
	 * Fixed tool bar height of 40 dip converted to pixels; onMeasure gives the tool bar exactly
	 * this height, whatever the parent offers.
	 */
	private int mViewBarToolsHeight;
	private ViewBarLoading mViewBarLoading;
	/**
	 * Tool types whose bar shows the help info when it opens; null when help is off. An entry is
	 * removed as soon as an item of that bar type is dragged, so help no longer appears for that
	 * bar during this editor session.
	 */
	private Set<Class<? extends ViewBarTools.ToolType>> mShowHelpInfoPerBarType;
	private ViewHelpInformation mHelpInfo;
	private DnDViewLayer mViewDnDLayer;
	/**
	 * Engine view, assigned in initViewEditor; onMeasure and onLayout skip it while it is still
	 * null.
	 */
	private View mViewProjectEngine;
	/**
	 * Created in initViewEditor, so listener lambdas registered in the constructor only
	 * dereference it when they are invoked, never when they are created.
	 */
	private PrjEngineCtrl mProjectEngineController;
	/**
	 * Time in milliseconds of the back press that last showed the leave hint. Starting at 0 makes
	 * the first legacy back press only show the hint, because the current time is far more than
	 * 3500 ms after 0.
	 */
	private long mTimeFirstBackButtonClick = 0;
	private DnDContext mDnDContext;
	/** Toplevel menubars */
	private MenuBarController mMenuBarController;
	private ViewConfiguration mViewConfig;
	protected Dialog mDialogConfig;
	/** DragAndDrop: bar at the bottom of the device */
	protected AbsBarController mDnDBarController;
	/**
	 * Overview makes the up arrow and back press leave at once; Legacy requires a second back
	 * press within 3500 ms.
	 */
	protected EditorContext mEditorContext = null;
	/**
	 * Notified in registration order by dispatchChangeGrpId, after navigation, bars and padding
	 * have been updated.
	 */
	private List<GroupIdChangeListener> mGroupIdChangeListeners = new ArrayList<>();
	/**
	 * Storyboard thumbnail engine, created three seconds after onAppear and only when the
	 * storyboard style is enabled; otherwise it stays null, which is why the undo and redo
	 * handlers check it first.
	 */
	private IGroupPreviewEngine mPrevEngine;
	private final AreaHelper mAreaHelper;
	private DrawController mDrawController;
	/**
	 * All-out (fullscreen) flag; doAllOut changes state only when the requested value differs from
	 * this one.
	 */
	protected boolean mDoAllOutEnabled = false;
	private LayoutProvider.LayoutFilterRef mLayoutFilterRef;

	/**
	 * Collected helpers destroyed together in release.
	 */
	protected Destroyables mDestroyables = new Destroyables();
	private IDynamicHelp mDynamicHelp;
	/**
	 * Selects which of the two stacking orders resetOrderOfViews applies to the navigation view
	 * relative to tools and bars.
	 */
	private boolean mStoryboardIsInForeground = false;
	/**
	 * Captured on ACTION_DOWN in the engine's touch listener and later handed to
	 * mMenuBarController.edit, so the click handler knows whether the menu bar was visible when
	 * the gesture began.
	 */
	private boolean mMenuBarVisibleOnTouchDown;
	/**
	 * The project passed to the constructor, kept for getProjectManager.
	 */
	private final CWProject mPrjManager;
	/**
	 * Exists only while all-out mode is on; it is added and removed in runnables posted to the
	 * controller.
	 */
	private LeaveFullscreenButton mLeaveFullscreenButton;
	/**
	 * Registered with the engine controller through a WeakReference in initViewEditor; this field
	 * holds the strong reference that keeps the listener reachable for the editor's lifetime. Both
	 * methods do nothing while no bar controller exists.
	 */
	AbsPrjEngineCtrl.InvalidateDnDBars mInvalidateDnDBars = new AbsPrjEngineCtrl.InvalidateDnDBars() {

		@Override
		public void invalidate() {
			if (mDnDBarController != null){
				mDnDBarController.invalidate();
			}
		}

		@Override
		public void setProjectGroupId(GroupId grpId) {
			if (mDnDBarController != null){
				mDnDBarController.setProjectGroupId(grpId);
			}
		}
	};

	// -----------------------------------------------------
	protected UIS_Editor(UICtrl controller, String actionName, CWProject<PrjDoc> project, boolean showHelpInfo,
			EditorContext editorContext, View... viewsToExclude) throws SwitchingException {
		super(controller, actionName, project, viewsToExclude);
		mEditorContext = editorContext;
		PhotoBucket photoBucket = new PhotoBucket(project);
		// The pool lookup is unwrapped with get() and cast, so the project's pool must provide a
		// DataSourcePhotoBucket under the name "PhotoBucket"; the data source then serves files
		// through the new bucket.
		DataSourcePhotoBucket photoBucketDs = (DataSourcePhotoBucket) project.getDSPool().getDataSource("PhotoBucket").get();
		photoBucketDs.setPhotoBucket(photoBucket);

		Tracking.logState(state -> {
			state.put(AppState.Field.CategoryLevel1, AppState.FieldValue.getTEST(AppState.Field.CategoryLevel1, "editor"));
		});
		// view with the structured background (not added to the layout)
		View background = new View(getContext());
		background.setBackgroundDrawable(controller.getContext().getResources().getDrawable(R.drawable.default_structured_background));

		// Layout filters are loaded once here and kept in mLayoutFilterRef for the editor's
		// lifetime.
		mLayoutFilterRef = controller.getCEWE().getModule(CWMResources.class).getFactory().getLayoutProvider().loadLayoutFilters();
		((UIController) mController).getActivity().getWindow().getDecorView().setBackgroundDrawable(controller.getContext().getResources().getDrawable(R
				.drawable.default_structured_background));
		// Project and model are required; failing here stops construction before any view or
		// listener depends on them.
		if (getProject() == null || getProject().getModel() == null) {
			throw new NullPointerException();
		}

		// Runs after the null check, because it reads the article id from the project model.
		enableOrDisableVideo(controller);

		mShowHelpInfo = showHelpInfo;
		mAreaHelper = AreaHelper.CreateWithProject(getProject());
		// Recent colors persist in the project data as JSON, one file for foreground colors and a
		// separate one for background colors.
		mRecentColorController = new RecentColorController(getProject().getData(), Path.create("recent_color.json"));
		mRecentBackgroundColorController = new RecentColorController(getProject().getData(), Path.create("recent_bg_color.json"));

		mPrjManager = project;
		mViewBarToolsHeight = UIProperties.dipToPix(40);
		// Images are resolved from the project's own pool merged with the controller's global VFS
		// pool.
		mImageController = ImageController.create(controller.getGraphicsForEngines(),
				DataSourcePool.merge(getProject().getDSPool(), ((UIController) mController).getGlobalVFSPool()));
		// --------------
		// setup actionbarconfigurator
		UIController.CWActionbarConfigurator actionbarConfigurator = getActionbarConfigurator();
		Log.w(getClass(), "Setting ActionBarCustomViewTitle from UIS_Editor! (Title: " + getRString(R.string.nav_editor) + ")");

		actionbarConfigurator.setTitle(R.string.nav_editor);
		actionbarConfigurator.setRespectInLayout(true);
		// Only the overview context maps the up arrow to the back logic; the legacy context gets
		// no up action here.
		if (mEditorContext == EditorContext.Overview) {
			actionbarConfigurator.setHierarchyUpAction(item -> dispatchBackButtonClick());
		}
		actionbarConfigurator.setActionbarMenu(getActionBarMenu());
		// Ordering is ignored while a state switch is running, so a second tap during a transition
		// starts no second order flow.
		actionbarConfigurator.addAction(R.id.action_cart, item -> {
			if (!isStateSwitchAllowed()) {
				// just skip any action if we are currently switching
				return;
			}
			order(getProject());
		});
		// Face detection runs over the current page using the global pool with the shared VFS
		// cache; when it finishes, the callback runs on the main thread and invalidates the engine
		// so it redraws with the detection results.
		actionbarConfigurator.addAction(R.id.action_center_faces, item -> {
			DataSourcePool pool = DataSourcePool.merge(((UIController) mController).getGlobalVFSPool());
			pool.setCache(VFS.getCache());
			UtilFaceDetection.runFaceDetection(mContext, pool, getProjectData(), getPrjEngineCtrl().getCurrentPrjGrpId()).whenDone(Exec.inMain(), o -> {
				mProjectEngineController.invalidate();
				return Result.none();
			});
		});
		// Resets pan and zoom with animation and logs the reset.
		actionbarConfigurator.addAction(R.id.action_reset_matrix, item -> {
			mProjectEngineController.resetViewMatrix(true);
			Tracking.logAction(new TrackingAction(EditorAction.RESET_VIEW.name(), ActionType.LOG_ONLY));
		});
		actionbarConfigurator.addAction(R.id.action_all_out, item -> {
			doAllOut(true);
		});
		actionbarConfigurator.addAction(R.id.action_undo, item -> {
			mProjectEngineController.undo();
		});
		actionbarConfigurator.addAction(R.id.action_redo, item -> {
			mProjectEngineController.redo();
		});
		// Logs the state being switched to (OFF when snapping is currently on), flips snapping,
		// then reapplies the action bar so onCreateOptionsMenu swaps the magnet icon.
		actionbarConfigurator.addAction(R.id.action_switch_helpline, item -> {
			if (mProjectEngineController.isSnappingEnabled()){
				Tracking.logAction(new TrackingAction(EditorAction.SNAP_OFF.name(), ActionType.LOG_ONLY));
			} else {
				Tracking.logAction(new TrackingAction(EditorAction.SNAP_ON.name(), ActionType.LOG_ONLY));
			}
			mProjectEngineController.setSnappingEnabled(!mProjectEngineController.isSnappingEnabled());
			getActionbarConfigurator().apply();
		});
		// The configuration action is registered only when a subclass enables
		// showActionbarConfigProduct; onCreateOptionsMenu also hides the item in that case.
		if (showActionbarConfigProduct()) {
			actionbarConfigurator.addAction(R.id.action_config, item -> {
				onClickActionbarConfigProduct();
			});
		}
		addSpecificActions(actionbarConfigurator);
		// onCreateOptionsMenu refreshes enabled states and icons each time the menu is built.
		actionbarConfigurator.setListenerOnCreateOptionsMenu(this::onCreateOptionsMenu);
		actionbarConfigurator.enableSideMenu(getStandardSideMenu(true));
		actionbarConfigurator.apply();
		// ------------------
		// add views
		mViewBarTools = createViewBarTools();
		addView(mViewBarTools);
		// Tapping empty tool bar space clears the current selection.
		mViewBarTools.setOnClickListener(view -> {
			mProjectEngineController.clearSelection();
		});
		((UIController) mController).post(()->{
			getToolBar().setOnClickListener(view -> {
				mProjectEngineController.clearSelection();
			});
		});

		mViewBarLoading = new ViewBarLoading(mContext);
		addView(mViewBarLoading);
		mViewDnDLayer = new DnDViewLayer(mContext);
		addView(mViewDnDLayer);
		// ------------------
		// drag and drop
		mDnDContext = new DnDContext();

		// ------------------
		// bottom menu: bar controller
		long tmBarController = PerfCtr.startMeasure();
		// The subclass chooses the bar controller for the project model kind; the time taken is
		// recorded under "barController".
		mDnDBarController = createBarController(getProject().getProjectModelKind(), this, mViewDnDLayer, mViewBarTools, mDnDContext);
		PerfCtr.stopMeasure("barController",tmBarController);

		mDnDBarController.setListenerBar(new AbsBarController.ListenerBar() {

			@Override
			public void onDropEffect() {
			}

			@Override
			public void onBarOpen(IBarDnD bar) {
				// Help appears only when help is enabled and this bar type has not yet been
				// dragged from.
				if (mHelpInfo != null && mShowHelpInfoPerBarType != null && mShowHelpInfoPerBarType.contains(bar.getBarType())) {
					mHelpInfo.show();
				}
			}

			@Override
			public void onBarOpened(IBarDnD bar) {
				UIS_Editor.this.onDnDBarOpened(bar);
			}

			@Override
			public void onBarClose(IBarDnD bar) {
				if (mHelpInfo != null) {
					mHelpInfo.hide();
				}
			}

			@Override
			public void onBarClosed(IBarDnD bar) {
				UIS_Editor.this.onDnDBarClosed(bar);
			}

			@Override
			public void onDragStart(Class<? extends ViewBarTools.ToolType> barType, GroupId grpId, boolean inTarget) {
				// hide help info if ToolBarItem is dragged
				if (mShowHelpInfoPerBarType != null) {
					mShowHelpInfoPerBarType.remove(barType);
				}
			}

			@Override
			public void onDragEnd(Class<? extends ViewBarTools.ToolType> barType, GroupId grpId, boolean inTarget) {
			}
		});
		// Each bar view is added once; addDndBar skips views that are already children.
		for (IBarDnD dndBar : mDnDBarController.getBarViews()) {
			addDndBar(dndBar);
		}
		addView(mDnDBarController.getExpandedImageView());
		// ------------------
		// bottom menu: top level menu controller
		mMenuBarController = createMenuBarController(this, getProject());
		for (View view : mMenuBarController.getViews()) {
			addView(view);
		}
		// The storyboard-style navigation is chosen by customization; it needs the engine
		// controller for touch and hint questions, and a callback to move itself in front of the
		// tools.
		if (controller.getCEWE().getModule(CWMCustomization.class).getConfiguration().isFancyStoryboardEnabled()){
			mViewNavigation = new ViewFlowNavigation(controller, getPrjNavigation(), new ViewFlowNavigation.ViewFlowNavigationProvider() {
				@Override
				public boolean isTouchEventHandledByViewEngine(MotionEvent me, int topPadding) {
					// Evaluated when the navigation asks, so it relies on initViewEditor having
					// created the engine controller by then.
					return UIS_Editor.this.mProjectEngineController.isTouchOnSelected(me, topPadding);
				}

				@Override
				public boolean isEmptyDoublePageAppendedAfterPageDelete() {
					return UIS_Editor.this.mProjectEngineController.isEmptyDoublePageAppendedAfterPageDelete();
				}

				@Override
				public boolean shouldShowStoryboardHints() {
					return UIS_Editor.this.mProjectEngineController.shouldShowStoryboardHints();
				}
			}, moveToForeground -> UIS_Editor.this.moveStoryboardToForeground(moveToForeground));
		} else{
			mViewNavigation = new ViewNavigation(getContext(), getPrjNavigation());
		}
		
		// Navigation actions are forwarded to the engine controller; a group index change takes
		// the full dispatchChangeGrpId path instead.
		mViewNavigation.setListener(new IViewNavigation.ListenerNavBar() {

			@Override
			public void onPrev() {
				mProjectEngineController.gotoPrevPrjGrpId();
			}

			@Override
			public void onNext() {
				mProjectEngineController.gotoNextPrjGrpId();
			}

			@Override
			public boolean trySwitchToNextSubgroup(boolean animated, boolean rightBeside) {
				return mProjectEngineController.trySwitchToNextSubgroup(animated, rightBeside);
			}

			@Override
			public boolean trySwitchToPrevSubgroup(boolean animated, boolean leftBeside) {
				return mProjectEngineController.trySwitchToPrevSubgroup(animated, leftBeside);
			}

			@Override
			public void switchToMainSubgroup(boolean animated) {
				mProjectEngineController.resetViewMatrix(animated, true);
			}

			@Override
			public void onGroupIndexChange(final GroupId index) {
				dispatchChangeGrpId(index);
			}

			@Override
			public void onSwapGroup(final GroupId idxFrom, final GroupId idxTo) {
				mProjectEngineController.movePrjGrp(idxFrom, idxTo);
				// Page moves and deletes are tracked only for the storyboard-style navigation.
				if (mViewNavigation instanceof ViewFlowNavigation) {
					Tracking.logAction(new TrackingAction(StoryboardAction.PAGE_MOVE.name(), ActionType.LOG_ONLY));
				}
			}

			@Override
			public void onRemoveGroup(final GroupId idxGrpToRemove) {
				if (mViewNavigation instanceof ViewFlowNavigation) {
					Tracking.logAction(new TrackingAction(StoryboardAction.PAGE_DELETE.name(), ActionType.LOG_ONLY));
				}
				mProjectEngineController.removePrjGrp(idxGrpToRemove);
			}
		});
		// Returning false leaves every touch to the navigation view's own handling.
		mViewNavigation.setOnTouchListener((v, event) -> {
			return false;
		});
		addView(mViewNavigation.getView());
		// Hidden for single-page projects; updateNavigation reevaluates this on each invalidate
		// and group change.
		if (getPrjNavigation().getGroupCount() < 2) {
			mViewNavigation.hide();
		}
		// The group the engine already shows is only redrawn; any other group is switched to
		// without animation. GroupIds are compared by reference here.
		addGroupIdChangeListener(grpIdFrom -> {
			if (mProjectEngineController != null) {
				if (grpIdFrom == mProjectEngineController.getCurrentPrjGrpId()) {
					mProjectEngineController.invalidate();
				} else {
					mProjectEngineController.gotoPrjGrpId(grpIdFrom, false);
				}
			}
		});
		// The tool overlay asks the engine to draw tools and reports false while no engine
		// controller exists.
		mViewTools = new ViewTools(mContext, canvas -> {
			return mProjectEngineController != null && mProjectEngineController.drawTools(canvas);
		});
		addView(mViewTools);
		// With help enabled, every tool type of the tool bar starts in the help set; without it
		// the set and the help view stay null.
		this.mShowHelpInfoPerBarType = showHelpInfo ? mViewBarTools.getToolTypeSet() : null;
		if (mShowHelpInfoPerBarType != null) {
			mHelpInfo = new ViewHelpInformation(mContext);
			mHelpInfo.setVisibility(View.GONE);
			addView(mHelpInfo);
		}
		mDrawController = new DrawController(this);
		// Draw mode hides the engine view and delays high-resolution render jobs; leaving it
		// restores visibility, refreshes navigation page states and lets those jobs run again.
		mDrawController.setListener(new DrawController.ListenerDrawController() {
			@Override
			public void onDrawModeEnabled() {
				mViewProjectEngine.setVisibility(View.GONE);
				getPrjEngineCtrl().getEngineRender().setDelayHighResJobs(true);
			}

			@Override
			public void onDrawModeDisabled() {
				mViewProjectEngine.setVisibility(View.VISIBLE);
				if (mViewNavigation != null && mViewNavigation.isVisible()) {
					mViewNavigation.updateAllGroupStates();
				}
				getPrjEngineCtrl().getEngineRender().setDelayHighResJobs(false);
			}
		});
		// Broken and drawing areas are repaired in the model before the engine controller is
		// created, so the engine loads the repaired areas.
		AreaHelper.fixBrokenAreas(getProject().getModel().get());
		AreaHelper.fixDrawingAreas(getProject().getModel().get());
		Tracking.logAction(new TrackingAction("clear_color_profile_tracking_queue", ActionType.LOG_ONLY));

		((UIController) mController).postDelayed(() -> {
			if (mDnDBarController != null) {
				mDnDBarController.unselectViewBarToolsItems();
			}
		}, 500);
		getController().postDelayed(() -> updateFilepickerSelection(true), 500);
	}

	/**
	 * Legacy entry point: same as the full constructor with EditorContext.Legacy.
	 */
	public UIS_Editor(UICtrl controller, String actionName, CWProject<PrjDoc> project, boolean showHelpInfo, View... viewsToExclude)
			throws SwitchingException {
		this(controller, actionName, project, showHelpInfo, EditorContext.Legacy, viewsToExclude);
	}

	public UIS_Editor(UICtrl controller, Bundle state) throws SwitchingException, InterruptedException {
		// Restores from a saved Bundle: the project is reloaded from the state, help info defaults
		// to false and a missing or invalid context falls back to Legacy.
		this(controller, UIS_Editor.class.getName(), projectFromBundle(controller.getContext(), state), state.getBoolean("showHelpInfo", false), EditorContext.from(state));

	}

	/**
	 * Stores the help info flag and the editor context in addition to the state of the super class.
	 */
	@Override
	public Bundle onSaveInstanceState() {
		// The keys written here must match those read by the Bundle constructor and
		// EditorContext.from.
		Bundle state = super.onSaveInstanceState();
		state.putBoolean("showHelpInfo", mShowHelpInfo);
		mEditorContext.store(state);
		return state;
	}

	/**
	 * Moves the storyboard in front of or behind the editor tool views.
	 *
	 * @param moveToForeGround
	 */
	private void moveStoryboardToForeground(boolean moveToForeGround) {
		// Stores the flag and restacks all views at once so the new order takes effect.
		mStoryboardIsInForeground = moveToForeGround;
		resetOrderOfViews();
	}

	public void addDndBar(IBarDnD barDnD) {
		if (!hasView(barDnD.getView())) {
			addView(barDnD.getView());
		}
	}

	private void removeView(View v) {
		super.removeView(v,false);
	}

	/**
	 * Returns false and does nothing when already in the requested state; otherwise switches and
	 * returns true. For example doAllOut(true) twice in a row changes state once and returns true,
	 * then false.
	 */
	public boolean doAllOut(boolean enable) {
		if (enable == mDoAllOutEnabled) {
			return false;
		}
		if (enable) {
			StandardActionbarConfigurator actionbarConfigurator = getActionbarConfigurator();
			// The action bar is applied before hiding it, so the hide acts on the current
			// configuration.
			actionbarConfigurator.apply();
			actionbarConfigurator.hide();
			mViewBarTools.hide();
			mDnDBarController.close();
			mDoAllOutEnabled = true;

			((UIController) mController).post(() -> {
				mProjectEngineController.resetViewMatrix(true);
				addView(mLeaveFullscreenButton = new LeaveFullscreenButton(mContext));
			});
			// Any side menu navigation first leaves fullscreen.
			UtilSideMenu.setActionBeforeNavigation(getContext(), view -> {
				doAllOut(false);
			});
			onAllOutEnabled();
		} else {
			StandardActionbarConfigurator actionbarConfigurator = getActionbarConfigurator();
			actionbarConfigurator.apply();
			actionbarConfigurator.show();
			mViewBarTools.show();
			mDoAllOutEnabled = false;
			actionbarConfigurator.finishActionMode();
			((UIController) mController).post(() -> {
				removeView(mLeaveFullscreenButton);
				mLeaveFullscreenButton = null;
				mProjectEngineController.resetViewMatrix(true);
			});

			// Null removes the side menu hook set when entering fullscreen.
			UtilSideMenu.setActionBeforeNavigation(getContext(), null);
			onAllOutDisabled();
		}

		return true;
	}

	/**
	 * @return true if we are on fullscreen/allout currently.
	 */
	private boolean isAllOutEnabled() {
		return mDoAllOutEnabled;
	}

	/**
	 * Enables video only if the article has video addons and the project is a postcard or a book.
	 *
	 * @param controller
	 */
	protected void enableOrDisableVideo(UICtrl controller) {
		// Video is enabled when the article has at least one video addon category, disabled when
		// it has none or the article is not found, and then forced off for every model kind other
		// than postcard and book. A book with two video addon categories ends enabled; another
		// kind with addons ends disabled.
		CWResourcesFactory factory = controller.getCEWE().getModule(CWMResources.class).getFactory();
		try {
			int numberOfVideoAddons = factory.getArticleProvider().getAddonCategories(getProject().getModel().get().getArticleIdAsInt(),
					PEE_Cewe.ADDONS_VIDEO_STORAGE).size();
			boolean isProductVideoSupported = numberOfVideoAddons > 0;
			if (isProductVideoSupported) {
				controller.setVideoEnabled(true);
			} else {
				controller.setVideoEnabled(false);
			}
		} catch (EntityNotFoundException e) {
			controller.setVideoEnabled(false);
			Log.d(getClass(), "Article not found: " + (getProject().getModel().get().getArticleIdAsInt()) + " " + e.getStackTrace());
		}
		if (!getProject().getProjectModelKind().equals("cwpostcard") && !getProject().getProjectModelKind().equals("cwbook")) {
			controller.setVideoEnabled(false);
		}
	}

	public RecentColorController getRecentColorController() {
		return mRecentColorController;
	}

	/**
	 * See {@link #getRecentColorController()}
	 *
	 * @return The recent background colors
	 */
	public RecentColorController getRecentBackgroundColorController() {
		return mRecentBackgroundColorController;
	}

	public IBitmap createScreenshotFromEngine() {
		return createScreenshotFromEngine(null, null);
	}

	/**
	 * Sets the leave-out and on-top lists on the render engine, draws once into a bitmap of the
	 * engine view's current size, then clears both lists so normal rendering is unaffected. It
	 * needs initViewEditor to have run, because the engine view is cast to IViewProjectEngineCewe.
	 */
	public IBitmap createScreenshotFromEngine(Collection<String> elementsToLeaveOut, Collection<String> elementsToDrawOnTop) {
		PRE_Cewe projectRenderEngine = ((IViewProjectEngineCewe) mViewProjectEngine).getProjectRenderEngine();
		projectRenderEngine.setElementsToDrawOnTop(elementsToDrawOnTop);
		projectRenderEngine.setElementsToLeaveOut(elementsToLeaveOut);
		AndroidBitmap bmp = AndroidGraphics.getInstance().createBitmap(mViewProjectEngine.getWidth(), mViewProjectEngine.getHeight());
		projectRenderEngine.draw(AndroidGraphics.getInstance().createCanvas(bmp));
		projectRenderEngine.setElementsToLeaveOut(null);
		projectRenderEngine.setElementsToDrawOnTop(null);
		return bmp;
	}

	protected ImageController getImageController() {
		return mImageController;
	}

	protected DnDContext getDnDContext() {
		return mDnDContext;
	}

	protected int getActionBarMenu() {
		return R.menu.editor;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Without the reset item this is not the editor menu, so nothing else is touched and false
		// is returned.
		if (menu.findItem(R.id.action_reset_matrix) == null) {
			return false;
		}
		// Reset view is disabled while the engine view is in fullscreen and enabled otherwise; the
		// item keeps its state when no touch engine exists yet.
		if (mProjectEngineController != null && mProjectEngineController.getEngineTouch() != null) {
			boolean enabled = false;
			if (this.mProjectEngineController.getEngineTouch().isViewFullscreen()) {
				enabled = false;
			} else {
				enabled = true;
			}
			menu.findItem(R.id.action_reset_matrix).setEnabled(enabled);
		}
		CWProject project = getProject();
		int itemIdCF = R.id.action_center_faces;
		MenuItem itemCF = menu.findItem(itemIdCF);
		// The face detection action is always enabled but only visible when the developer console
		// turns face detection on.
		if (itemCF != null) {
			itemCF.setEnabled(true);
			if (ViewManagementConsole.facedetectorEnabled()) {
				itemCF.setVisible(true);
			} else {
				itemCF.setVisible(false);
			}
		}
		// enable undo/redo buttons depending on the history
		menu.findItem(R.id.action_undo).setEnabled(project.getHistoryProvider(getProject()).canUndo());
		menu.findItem(R.id.action_redo).setEnabled(project.getHistoryProvider(getProject()).canRedo());
		menu.findItem(R.id.action_config).setVisible(showActionbarConfigProduct());

		int snappingSwitch = R.id.action_switch_helpline;
		MenuItem switchSnapping = menu.findItem(snappingSwitch);
		// The magnet icon reflects the current snapping state; it is left alone while no engine
		// controller exists.
		if (switchSnapping != null && mProjectEngineController != null) {
			switchSnapping.setIcon(mProjectEngineController.isSnappingEnabled() ? R.drawable.uis_editor_ic_action_magnet_on
					: R.drawable.uis_editor_ic_action_magnet_off);
		}
		return true;
	}

	/**
	 * Default factory; subclasses override it to supply their own menu bar controller.
	 */
	protected MenuBarController createMenuBarController(UIS_Editor uisEditor, CWProject<PrjDoc> project) {
		return new MenuBarController(this, getProject(), getImageController());
	}

	/**
	 * Returns the relevant article id for the configuration view.
	 *
	 * @return the article id
	 */
	protected int getArticleIdForConfigView() {
		return getProject().getModel().get().getArticleIdAsInt();
	}

	protected void addSpecificsToConfigView(ViewConfiguration mViewConfig) {
	}

	protected boolean isProductNameEditable() {
		return true;
	}

	/**
	 * Each click replaces any earlier configuration view, destroying it first, and builds a new
	 * one for the current article and project.
	 */
	protected void onClickActionbarConfigProduct() {
		if (mViewConfig != null) {
			mViewConfig.destroy();
		}
		mViewConfig = new ViewConfiguration((UIController) mController, getArticleIdForConfigView(), getProject(), isProductNameEditable());
		addSpecificsToConfigView(mViewConfig);
		View contentView = mViewConfig.getContentView();
		// The shipping notice link closes the dialog and moves forward to the price list screen
		// with the current project.
		mViewConfig.setOnShippingNoticeListener((view) -> {
			mDialogConfig.dismiss();
			ProjectSpecifics.switchToUISPriceList(UIStates.UIDirection.Forward, (UIController) mController, "", ((UIController) mController
					).getPriceListCategoriesForStandardSideMenu(), getPriceListSelectedCategory(), getProject());
		});

		// A subclass title wins; null falls back to the generic configurations string.
		String configTitle = getConfigTitle();
		if (configTitle == null) {
			configTitle = mContext.getString(R.string.actionbar_configurations);
		}
		boolean isLandscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		DialogBuilderContent.SizeSpecDlg dlgResize;
		float widthRatio = 0.8f;
		// Landscape asks for a minimum content width of two thirds of the controller width,
		// portrait a minimum height of half the controller height. With a 1200 px wide landscape
		// controller the minimum width is 800 px.
		if (isLandscape){
			dlgResize = DialogBuilderContent.SizeSpecDlg.contentMinWidth((((UIController) mController).getWidth() * 2) / 3);
		} else{
			dlgResize = DialogBuilderContent.SizeSpecDlg.contentMinHeight((((UIController) mController).getHeight() * 1) / 2);
		}
		mDialogConfig = UtilDialog.createOptionalFullscreenWrapped(getContext(), contentView, configTitle,widthRatio , dlgResize)
				.setBackButtonListener((dialog) -> {
					mDialogConfig.dismiss();
				}).setNextButtonListener((dialog) -> {
					String projectName = mViewConfig.getProjectName();
					// The name is saved only when non-empty and different from the current display
					// name, as a maintenance save that writes just the project name.
					if (projectName.length() > 0 && !projectName.equals(getProject().getDisplayName())) {
						getProject().save(CWProject.SafeKind.Maintenance, (transaction) -> {
							return Scrapers.writeProjectName(transaction, projectName);
						});
					}
					// After the optional rename, the video state is reevaluated and the product
					// name refreshed before the dialog closes.
					onChangedConfigurations();
					mViewConfig.updateProductName(getArticleIdForConfigView());
					mDialogConfig.dismiss();
				}).create();
		mDialogConfig.show();
	}

	/**
	 * Called when leaving the ProductConfigDialog with Nextbutton (labeled "Okay")
	 */
	protected void onChangedConfigurations() {
		enableOrDisableVideo(mController);
	}

	protected String getConfigTitle() {
		return null;
	}

	protected boolean showActionbarConfigProduct() {
		return false;
	}

	protected ArticleCategory getPriceListSelectedCategory() {
		throw new NotYetImplementedException();
	}

	private ViewBarTools createViewBarTools() {
		return new ViewBarTools((UIController) mController);
	}

	@Override
	protected void onIssuesAction(List<Issue> issues) {
		if (issues.isEmpty()) {
			return;
		}

		Issue onlyShowFirstOne = issues.get(0);
		updateFilepickerSelection(true);
		mProjectEngineController.dontRemoveTagsDuringNextPageChange();
		if (onlyShowFirstOne.getGroupId() != null) {
			String id = onlyShowFirstOne instanceof AreaIssue ? ((AreaIssue) onlyShowFirstOne).getAreaId() : null;
			mProjectEngineController.select(onlyShowFirstOne.getGroupId(), id);
		}
	}

	@Override
	protected IProductPreviewEngine getProductPreviewEngine() {
		// Null until the engine controller exists.
		return mProjectEngineController == null ? null : mProjectEngineController.getProductPreviewEngine();
	}

	@Override
	protected CWProject getProjectManager() {
		return mPrjManager;
	}

	DTArticles getDTArticles() {
		// Article ids are turned into strings by concatenation with an empty string; ids 7 and 12
		// become "7" and "12".
		List<?> aids = getProject().getArticleIds();
		String[] aidsAsString = new String[aids.size()];
		for (int i = 0; i < aidsAsString.length; i++) {
			aidsAsString[i] = aids.get(i) + "";
		}
		return new DTArticles(DTArticles.CWArticles.create(aidsAsString));
	}

	@Override
	protected Result<None, DSErr> doSave(CWProject.SafeKind safeKind) throws InterruptedException {
		// The bars save their state and the current page is stored as the active group before the
		// model is written.
		mDnDBarController.onSave();
		if (mProjectEngineController != null) {
			getProject().getModel().get().getEditorSettings().setActiveGroup(mProjectEngineController.getCurrentPrjGrpId());
		}
		// Dependencies are gathered and the save runs while holding the document's monitor, so
		// other code synchronizing on the same document waits. The articles are written first, and
		// the dependencies only if that write succeeded.
		synchronized (getProjectData()) {
			DTDependencies.CCWDependencies acc = new DTDependencies.CCWDependencies();
			getProjectData().gatherDependencies(acc);
			return getProject().save(safeKind, (transaction -> CWProjectIndex.writeProjectArticles(transaction, getDTArticles())
					.ifOk(o -> CWProjectIndex.writeProjectDependencies(transaction, new DTDependencies(acc)))));
		}
	}

	@Override
	protected boolean needsSave() {
		// The editor always reports that it needs saving.
		return true;
	}

	@Override
	protected void onOrder(CWProject<PrjDoc> project) {
		// Before ordering, the image cache is cleared, the selection dropped and the bars closed.
		super.onOrder(project);
		mImageController.clear();
		mProjectEngineController.clearSelection();
		mDnDBarController.close();
	}

	@Override
	public void activityOnResume() {
		super.activityOnResume();
		if (mProjectEngineController != null) {
			// Error tags are removed from the visible page on resume; the engine redraws only if
			// any were removed.
			if (mProjectEngineController.removeErrorTagsFromActiveGroup()) {
				mProjectEngineController.invalidate();
			}
		}
	}

	public void addDynamicHelp(IDynamicHelp dynamicHelp) {
		// A replacement help inherits the active page and visibility of the current one; without a
		// current help it starts at page 0 with its own visibility. An old help on page 2 that was
		// hidden makes the new one start hidden on page 2.
		int activePage = 0;
		if (mDynamicHelp != null) {
			activePage = mDynamicHelp.getActivePage();
			dynamicHelp.getView().setVisibility(mDynamicHelp.getView().getVisibility());
		}
		removeDynamicHelp();
		mDynamicHelp = dynamicHelp;
		if (dynamicHelp != null) {
			mDynamicHelp.setActivePage(activePage);
		}
		addView(dynamicHelp.getView());

	}

	public void removeDynamicHelp() {
		// Failures while removing the old help view are ignored; the field is cleared in any case.
		if (mDynamicHelp != null) {
			try {
				removeView(mDynamicHelp.getView());
			} catch (Exception e) {
			}
		}
		mDynamicHelp = null;
	}

	public IDynamicHelp getDynamicHelp() {
		return mDynamicHelp;
	}

	@Override
	protected void onAppear() {
		super.onAppear();
		// initViewEditor creates the engine controller here, so everything below may use it.
		initViewEditor();
		final int maxStoryBoardHeight = UIProperties.dipToPix(60);
		// Storyboard thumbnails of at most 60 dip in both directions are created three seconds
		// after appearing, and only for the storyboard-style navigation.
		if(((UIController) mController).getCEWE().getModule(CWMCustomization.class).getConfiguration().isFancyStoryboardEnabled()) {
			((UIController) mController).postDelayed(() -> {
				mPrevEngine = mProjectEngineController.createPreviewEngine(maxStoryBoardHeight, maxStoryBoardHeight);
				mViewNavigation.setPreviewEngine(mPrevEngine);
			}, 3000);
		}
		// With help enabled, the photos bar opens first, then the help info is shown.
		if (mHelpInfo != null) {
			openDndBarPhotos();
			mHelpInfo.show();
		}
		((UIController) mController).postDelayed(() -> {
			mProjectEngineController.getEngineEdit().setDrawViewToolsActive(true);
			mProjectEngineController.postInvalidateView();
		}, 2000);
		if(mProjectEngineController != null){
			mProjectEngineController.setupDesignStyles();
		}
	}

	/**
	 * Each bringToFront puts a view above all earlier ones, so the call order is the final
	 * stacking from bottom to top: engine, draw view, preview, loading bar, then navigation,
	 * tools, bars, tool bar and toolbar in one of two orders, then menu bar views, leave button,
	 * help views, extra views, DnD layer, dynamic help and the expanded image on top.
	 */
	public void resetOrderOfViews() {
		mViewProjectEngine.bringToFront();
		if (mDrawController.isDrawModeEnabled()) {
			mDrawController.getView().bringToFront();
		}
		onBroughtToFrontPrjEngine();
		View viewPreview = mMenuBarController.getViewPreview();
		viewPreview.bringToFront();
		mViewBarLoading.bringToFront();
		// With the storyboard in the foreground the navigation goes above tools, bars and tool
		// bar; otherwise it stays below them.
		if (mStoryboardIsInForeground) {
			mViewTools.bringToFront();
			mDnDBarController.bringToFront();
			mViewBarTools.bringToFront();
			bringToolBarToFront();
			mViewNavigation.getView().bringToFront();
		} else {
			mViewNavigation.getView().bringToFront();
			mViewTools.bringToFront();
			mDnDBarController.bringToFront();
			mViewBarTools.bringToFront();
			bringToolBarToFront();
		}
		onBroughtToFrontNavigation();
		for (View view : mMenuBarController.getViews()) {
			if (view == viewPreview) {
				continue;
			}
			view.bringToFront();
		}
		
		// from here: no storyboard or navigation views anymore
		if (mLeaveFullscreenButton != null) {
			mLeaveFullscreenButton.bringToFront();
		}

		if (mHelpInfo != null) {
			mHelpInfo.bringToFront();
		}
		onBroughtToFrontHelpInfos();
		for (View v : mExtraViews) {
			v.bringToFront();
		}
		mViewDnDLayer.bringToFront();
		if (mDynamicHelp != null) {
			mDynamicHelp.getView().bringToFront();
		}
		mDnDBarController.getExpandedImageView().bringToFront();
	}

	protected void onBroughtToFrontHelpInfos() {
	}

	protected void onBroughtToFrontNavigation() {
	}

	protected void onBroughtToFrontPrjEngine() {
	}

	/**
	 * Creates the engine controller and registers every engine listener before its view is added,
	 * then stacks views, refreshes buttons, hands the project to the bars and opens the file
	 * picker unless cached actions were handled.
	 */
	private void initViewEditor() {
		mProjectEngineController = createPrjEngineCtrl(getController());
		// Bar invalidation events reach the editor only through the weak reference to
		// mInvalidateDnDBars.
		SimpleEvent.register(mProjectEngineController.invalidateDnDBars, new WeakReference<AbsPrjEngineCtrl.InvalidateDnDBars>(mInvalidateDnDBars));

		mProjectEngineController.setListenerTools(new ViewTools.ListenerTools() {

			@Override
			public void drawTools() {
				if (mViewTools != null) {
					mViewTools.invalidate();
				}
			}
		});
		mProjectEngineController.setListenerRender(new AbsProjectEngineController.ListenerOnRender<GroupId>() {

			// The first completed render places the navigation, and for projects with more than
			// one page also requests a layout, recomputes padding and resets the view matrix,
			// since the navigation height changes the engine's bottom padding.
			boolean mRenderedFirstTime = false;

			@Override
			public void onRender() {
				mViewBarLoading.setProgress(0);
			}

			@Override
			public void onRender(float progress) {
				mViewBarLoading.setProgress(progress);
			}

			@Override
			public void onRendered(GroupId grpId) {
				mViewBarLoading.setProgress(1);
				if (!mRenderedFirstTime) {
					mRenderedFirstTime = true;
					updateNavigation(getPrjNavigation().getCurrentGrpId());
					if (getPrjNavigation().getGroupCount() > 1) {
						((UIController) mController).requestLayout();
						setPrjEnginePadding(grpId);
						mProjectEngineController.resetViewMatrix(true);
					}
				}
			}

			@Override
			public void onRenderFailed(Throwable t) {
			}

		});
		mProjectEngineController.setListenerOnSelectObject(new AbsProjectEngineController.ListenerOnSelectObject() {

			@Override
			public void onSelectObject(String objId) {
				mMenuBarController.open(objId);
			}

			@Override
			public void onClearSelection() {
				// Closing the menu bar runs on the main thread, whichever thread cleared the
				// selection.
				main.runNow(() -> {
					mMenuBarController.close();
				});
			}
		});
		mProjectEngineController.setListenerOnToolModeChanged(new PTE_Cewe.ListenerOnToolModeChanged() {
			// Remembers the previous mode so that returning to NONE after a swap leaves the menu
			// bar as the swap toggle left it.
			ToolMode mLastToolMode = ToolMode.NONE;

			@Override
			public void onToolModeChanged(ToolMode toolMode) {
				// Any mode other than NONE or swap hides the menu bar; swap toggles it; NONE shows
				// it unless the previous mode was swap. For example NONE to swap toggles, and swap
				// back to NONE changes nothing.
				if (toolMode != ToolMode.NONE && toolMode != ToolMode.SEL_AREA_SWAP_CONTENT) {
					mMenuBarController.hide();
				} else {
					if (toolMode == ToolMode.SEL_AREA_SWAP_CONTENT) {
						mMenuBarController.toggle();
					} else {
						if (mLastToolMode != ToolMode.SEL_AREA_SWAP_CONTENT) {
							mMenuBarController.show();
						}
					}
				}
				mLastToolMode = toolMode;
			}
		});
		mProjectEngineController.setOnSwapArea(() -> mDnDBarController.updateBars());
		// The menu bar hides while the user pans or zooms and reappears when the gesture ends.
		mProjectEngineController.setListenerViewMatrix(new IProjectTouchEngine.ListenerViewMatrix() {
			@Override
			public void onViewMatrixStart() {
				mMenuBarController.hide();
			}

			@Override
			public void onViewMatrixEnd() {
				mMenuBarController.show();
			}

			@Override
			public void onViewMatrixChanged(IMatrix matrix) {
			}
		});
		mProjectEngineController.getView(mContext).setOnTouchListener(new View.OnTouchListener() {

			// True when the DOWN of the current gesture closed a bar or the effects preview; every
			// later event of that gesture is then consumed, so the engine never sees it.
			boolean handled = false;
			// Latched once the engine reports content swapping; from then until UP or CANCEL every
			// event is forwarded to the DnD context.
			private boolean isSwapping = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (DEBUG_TOUCH_EVENTS) {
					if (API.SDK_CURRENT >= 19) {
						Log.d(getClass(), "### ViewPrjEngineCewe: " + MotionEvent.actionToString(event.getAction()));
					}
				}
				int action = event.getAction();
				// A DOWN first resets the gesture state and records the menu bar visibility; an
				// open bar or effects preview is closed and the gesture is consumed.
				if (action == MotionEvent.ACTION_DOWN) {
					isSwapping = false;
					mMenuBarVisibleOnTouchDown = mMenuBarController.isMenuBarVisible();
					handled = false;
					if (mDnDBarController.isOpen()) {
						mDnDBarController.close();
						handled = true;
						return true;
					}
					if (mMenuBarController.isEffectsPreviewVisible()) {
						mMenuBarController.cancelEffectsPreview();
						handled = true;
						return true;
					}
				}
				// The UP or CANCEL ending a consumed gesture is swallowed too, and the flag is
				// cleared for the next gesture.
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					isSwapping = false;
					if (handled) {
						handled = false;
						return true;
					}
				}
				if (handled) {
					return true;
				}
				if (!isSwapping) {
					isSwapping = mProjectEngineController.isSwappingContent();
				}
				if (isSwapping) {
					mDnDContext.onTouch(event);
				}
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					isSwapping = false;
				}
				// Returning false lets the engine view process the event even while it is also fed
				// to the DnD context.
				return false;
			}
		});
		mProjectEngineController.setListenerOnModifyArea(new AbsPrjEngineCtrl.ListenerOnModifyArea() {
			@Override
			public void onModifyStart(String objId, AbsPrjEngineCtrl.ListenerOnModifyArea.ModifyType modifyType) {
				Area selArea = mProjectEngineController.getSelArea();
				if (selArea != null) {
					// do not show tool infos for html areas, as for this area type, inner matrix is equal to the normal matrix
					if (modifyType != AbsPrjEngineCtrl.ListenerOnModifyArea.ModifyType.INNER_MATRIX || !selArea.hasAbstraction(AreaHtml.class)) {
						mDnDBarController.showToolInfos(modifyType);
					}
				}
			}

			@Override
			public void onModify(String objId, AbsPrjEngineCtrl.ListenerOnModifyArea.ModifyType modifyType) {
				updateInfoBar();
			}

			@Override
			public void onModifyEnd(String objId, AbsPrjEngineCtrl.ListenerOnModifyArea.ModifyType modifyType) {
				mDnDBarController.hideToolInfos();
			}
		});
		mProjectEngineController.setListenerOnClickObjSel(selectedObjectId -> {
			// The engine view is disabled for 500 ms while the menu bar switches to editing, so
			// taps in that window are ignored.
			mViewProjectEngine.setEnabled(false);
			mMenuBarController.edit(mMenuBarVisibleOnTouchDown);
			((UIController) mController).postDelayed(() -> {
				mViewProjectEngine.setEnabled(true);
			}, 500);
		});
		mProjectEngineController.setListenerOnInvalidate(this::onInvalidate);
		// A viewport change recomputes padding for the current page.
		mProjectEngineController.setListenerOnSetViewport((viewW, viewH) -> {
			setPrjEnginePadding(mProjectEngineController.getCurrentPrjGrpId());
		});
		mProjectEngineController.setListenerOnImage(new PEE_Cewe.ListenerOnFile() {

			@Override
			public void onFileRemove(Id file) {
				// Removing a file unmarks it in the bars and refreshes the picker silently; adding
				// marks it and queues a preview update from the project pool.
				mDnDBarController.remImageToSelection(file);
				updateFilepickerSelection(true);
			}

			@Override
			public void onFileAdd(Id file) {
				mDnDBarController.addImageToSelection(file);
				getPrjEngineCtrl().getImagePreviews().queuePreviewUpdate(getProject().getDSPool(), file);

			}
		});
		mProjectEngineController.setListenerOnVideo((image, video, once) -> {
			mMenuBarController.configureTranscoding(video);
			mMenuBarController.onAreaEditVideo(image, video, once);
		});
		mProjectEngineController.setListenerHistory(new AbsProjectEngineController.ListenerHistory() {

			@Override
			public void onUndoSnapshot() {
				updateUndoRedoButtons();
				autoSaveIfNeeded();
				if (mViewNavigation.isVisible()){
					mViewNavigation.updateAllGroupStates();
				}
			}

			@Override
			public void onUndo(HistoryAction ha) {
				updateUndoRedoButtons();
				mDnDBarController.updateFilePickerSelection(false);

				onUndoneRedone(ha);
				mDnDBarController.close();

				// Page size or project setting changes reset the view matrix; onUndoneRedone has
				// already invalidated the bounds for those cases.
				if (ha == HistoryAction.RESIZE_PAGE || ha == HistoryAction.PROJECT_SETTINGS_CHANGED) {
					mProjectEngineController.resetViewMatrix(true);
				}
				// Page list or multi-page background changes can affect any page, so every page
				// preview is invalidated, if the preview engine exists.
				if (ha == HistoryAction.ADD_PAGES || ha == HistoryAction.REMOVE_PAGES || ha == HistoryAction.SWAP_PAGES
						|| ha == HistoryAction.MULTIPLE_BACKGROUNDS_CHANGED) {
					if (mPrevEngine != null) {
						for (Group group : getProjectData().getGroups()) {
							mPrevEngine.invalidateGroupPreview(group.getId());
						}
					}
				}
				if (mViewNavigation != null && mViewNavigation.isVisible()) {
					mViewNavigation.updateAllGroupStates();
				}
				// A toast such as "Undo: text" appears only when the action has a non-empty
				// display text.
				if (!ha.getDisplayedText(mContext).isEmpty()) {
					Toast.makeText(mContext, mContext.getString(R.string.actionbar_undo) + ": " + ha.getDisplayedText(mContext), Toast.LENGTH_SHORT)
							.show();
				}
			}

			// Same sequence as onUndo, with the redo label in the toast.
			@Override
			public void onRedo(HistoryAction ha) {
				updateUndoRedoButtons();
				mDnDBarController.updateFilePickerSelection(false);

				onUndoneRedone(ha);
				mDnDBarController.close();

				if (ha == HistoryAction.RESIZE_PAGE || ha == HistoryAction.PROJECT_SETTINGS_CHANGED) {
					mProjectEngineController.resetViewMatrix(true);
				}
				if (ha == HistoryAction.ADD_PAGES || ha == HistoryAction.REMOVE_PAGES || ha == HistoryAction.SWAP_PAGES
						|| ha == HistoryAction.MULTIPLE_BACKGROUNDS_CHANGED) {
					if (mPrevEngine != null) {
						for (Group group : getProjectData().getGroups()) {
							mPrevEngine.invalidateGroupPreview(group.getId());
						}
					}
				}
				if (mViewNavigation != null && mViewNavigation.isVisible()) {
					mViewNavigation.updateAllGroupStates();
				}
				if (!ha.getDisplayedText(mContext).isEmpty()) {
					Toast.makeText(mContext, mContext.getString(R.string.actionbar_redo) + ": " + ha.getDisplayedText(mContext), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// Orientation changes are forwarded to both menu bars and bars; the DnD bars also receive
		// the flag telling them which tool bits to keep.
		mProjectEngineController.setListenerOnPrjOrientationChanged((ori, keepToolBits) -> {
			mMenuBarController.notifyOrientationChanged(ori);
			mDnDBarController.notifyOrientationChanged(ori, keepToolBits);
		});
		mProjectEngineController.setSwapDiffGroupProvider(area -> {
			// Maps the navigation rectangle of the area's page into engine view coordinates. With
			// an element at y 20, a navigation top of 600 and an engine top of 40, y becomes 20 -
			// 40 + 600 = 580.
			RectF rect = mViewNavigation.getViewRectOfNavElement(area.getParentGroup().getId());
			rect.offset(0, -mViewProjectEngine.getTop() + mViewNavigation.getView().getTop());
			// A width or height below 0.001 is widened to 1 pixel so the target rectangle never
			// collapses to zero size.
			if (rect.width() < 0.001) {
				rect.right = rect.left + 1;
			}
			if (rect.height() < 0.001) {
				rect.bottom = rect.top + 1;
			}
			return rect;
		});
		mProjectEngineController.setListenerOnContent((image) -> {
			// There is always the original filter in the filterstate, but only the filter list inside the image defines if the image has any effects at all
			// (there can be other filters applied)
			List<FilterSettings> effects = image.getImageEffects();
			// A null effect list, or one with a single entry (the original filter), counts as no
			// effects; with two or more entries the effects preview is shown.
			boolean bShown = effects == null || effects.size() == 1;
			// effects can contain the original filter
			mMenuBarController.showEffectsPreview(!bShown);
		});
		// Fullscreen changes reapply the action bar; in all-out mode it is hidden again afterwards
		// in a posted call, matching the apply-then-hide order of doAllOut.
		mProjectEngineController.getEngineTouch().setListenerOnFullscreenChanged((isInFullscreen) -> {
			getActionbarConfigurator().apply();
			if (mDoAllOutEnabled) {
				getController().post(() -> {
					getActionbarConfigurator().hide();
				});
			}
		});
		// The starting page is dispatched once so navigation, bars, padding and listeners match
		// the engine's current page.
		dispatchChangeGrpId(mProjectEngineController.getCurrentPrjGrpId());
		mViewProjectEngine = mProjectEngineController.getView(mContext);
		addView(mViewProjectEngine);
		addView(mDrawController.getView());
		mDnDBarController.setViewProjectEngine(mViewProjectEngine);
		initDnDSwapContent();
		// The engine's lazy initialization future is handed to the default future manager.
		DefaultFutureManager.getInstance(((UIController) mController).getContext()).prepare(mProjectEngineController.lazyInit()).attach();

		// Runs after the engine and draw views are added, so they take their place in the stacking
		// order.
		resetOrderOfViews();
		updateUndoRedoButtons();
		mDnDBarController.setProject((CWProject) getProject());
		// When no cached action is pending, the editor opens with the file picker bar.
		if (!checkCachedActions()) {
			mDnDBarController.open(AbsBarController.TT_FilePicker.class);
		}
		if (mViewNavigation != null && mViewNavigation.isVisible()) {
			mViewNavigation.updateAllGroupStates();
		}
	}

	/**
	 * Starts authentication for the image's file and returns at once; when it completes or fails,
	 * areas using the same data source are rechecked.
	 */
	None resolveAreaImageDoingAuth(Area aClicked, AreaImage ai) {
		revolveDoAuth(ai.getImage(), mContext.getResources().getQuantityString(R.plurals.pb_check_files_could_not_access, 1)).addCallback(
				new PostFutureCallback<DTO>() {
			@Override
			protected void onCompleted(DTO result) {
				super.onCompleted(result);
				checkAreaAuthentication(ai.getImage().getDataSourceId());
			}

			@Override
			protected void onFailed(Throwable cause) {
				super.onFailed(cause);
				checkAreaAuthentication(ai.getImage().getDataSourceId());
			}
		});
		return None.NIL;
	}

	/**
	 * Walks every non-empty image area of every page; areas on the given data source whose stored
	 * exception has an authentication-denied DSErr in its trace are reset to ALL_OK, their issue
	 * flags cleared and the exception removed. Other exceptions are left as they are. The picker
	 * and engine are refreshed afterwards.
	 */
	private void checkAreaAuthentication(String dataSource) {
		for (Group grp : getProjectData().getGroups()) {
			for (Area a : grp.getSortedAreas()) {
				if (a.hasAbstraction(AreaImage.class)) {
					AreaImage ai = a.getAbstraction(AreaImage.class);
					if (ai.isEmpty()) {
						continue;
					}
					String certainDs = ai.getImage().getDataSourceId();
					if (certainDs.equals(dataSource)) {
						Throwable ex = getProjectData().getException(a.getId());
						if (ex != null) {
							Lang.matchTrace(ex, Lang.unmatched(e1 -> Result.none()), Lang.is(DSErr.class, DSErr.DSErrType.AuthenticationDenied, dsErr -> {
								mAreaHelper.clearAllIssueFlags(a);
								a.getMarkerHelper().changeStateTo(Markers.AreaState.ALL_OK);
								getProjectData().removeException(a.getId());
								return Result.none();
							}));
						}
					}
				}
			}
		}
		updateFilepickerSelection(true);
		mProjectEngineController.invalidate();
	}

	/**
	 * Use this method if it is necessary to set the area to missing manually.
	 *
	 * @param dataSource
	 */
	private void setMissingAreaAuthentication(String dataSource) {
		for (Group grp : getProjectData().getGroups()) {
			for (Area a : grp.getSortedAreas()) {
				if (a.hasAbstraction(AreaImage.class)) {
					AreaImage ai = a.getAbstraction(AreaImage.class);
					if (ai.isEmpty()) {
						continue;
					}
					String certainDs = ai.getImage().getDataSourceId();
					if (certainDs.equals(dataSource)) {
						AreaHelper.setIssueResMissing(ai, new DSErr(DSErr.DSErrType.AuthenticationDenied).asException());
					}
				}
			}
		}
		updateFilepickerSelection(true);
		mProjectEngineController.invalidate();
	}

	/**
	 * Without a selection nothing is updated. Image areas show position, size, rotation, DPI cut
	 * to an integer and a resolution warning; other areas show the same geometry without DPI and
	 * warning.
	 */
	private void updateInfoBar() {
		Area selArea = mProjectEngineController.getSelArea();
		if (selArea != null) {
			if (selArea.getType() == AreaType.Image) {
				AreaImage abstraction = selArea.getAbstraction(AreaImage.class);
				AreaHelper.ResQuality quality = mAreaHelper.checkResQuality(abstraction);
				int dpi = (int) abstraction.getDPI();
				mDnDBarController.getInfoBar().setInfoAreaImage(selArea.getLeft(), selArea.getTop(), selArea.getWidth(), selArea.getHeight(), selArea
						.getRotation(), dpi, mProjectEngineController.isSnappingEnabled());
				mDnDBarController.getInfoBar().setWarningResState(quality);
			} else {
				mDnDBarController.getInfoBar().setInfoArea(selArea.getLeft(), selArea.getTop(), selArea.getWidth(), selArea.getHeight(), selArea.getRotation(), mProjectEngineController.isSnappingEnabled());
			}

		}
	}

	/**
	 * Called after an action was undone or redone.
	 */
	protected void onUndoneRedone(HistoryAction ha) {
		// Bounds are invalidated before the matrix reset, so the reset works with the new page
		// size.
		if (ha == HistoryAction.RESIZE_PAGE || ha == HistoryAction.PROJECT_SETTINGS_CHANGED) {
			mProjectEngineController.getEngineTouch().invalidateBounds();
			mProjectEngineController.resetViewMatrix(true);
		}
	}


	/**
	 * Persisted by ordinal, so reordering the constants changes how saved states are read.
	 */
	public enum EditorContext {
		Legacy, Overview;

		static EditorContext from(Bundle state) {
			int intValue = state.getInt("EditorContext", -1);
			// A missing key (-1) or an out-of-range value falls back to Legacy; a stored 1 gives
			// Overview, a stored 5 gives Legacy.
			if (intValue > -1 && intValue < values().length) {
				return values()[intValue];
			}
			return Legacy;
		}

		void store(Bundle state) {state.putInt("EditorContext",this.ordinal());}
	}

	/**
	 * A visible navigation is hidden for fewer than two pages unless forced, otherwise moved to
	 * the page; a hidden one is shown for more than one page or when forced. One page and visible
	 * leads to hiding; three pages and hidden leads to showing. The duration is recorded under
	 * "updateNavigation".
	 */
	private void updateNavigation(final GroupId grpId) {
		long tm = PerfCtr.startMeasure();
		if (mViewNavigation.isVisible()) {
			if (getPrjNavigation().getGroupCount() < 2 && !forceShowNavigation()) {
				mViewNavigation.hide();
			} else {
				mViewNavigation.setGroupId(grpId);
			}
		} else {
			if (getPrjNavigation().getGroupCount() > 1 || forceShowNavigation()) {
				mViewNavigation.setGroupId(grpId);
				mViewNavigation.show();
			}
		}
		PerfCtr.stopMeasure("updateNavigation",tm);
	}

	protected boolean forceShowNavigation() {
		return false;
	}

	protected void onInvalidate(GroupId grpId) {
		updateNavigation(grpId);
	}

	/**
	 * Navigation updates first, so the bottom padding computed next sees its new visibility;
	 * listeners run last. Padding needs the engine controller, so this path assumes initViewEditor
	 * has run.
	 */
	private void dispatchChangeGrpId(GroupId grpId) {
		updateNavigation(grpId);
		mDnDBarController.setProjectGroupId(grpId);
		setPrjEnginePadding(grpId);
		for (GroupIdChangeListener l : mGroupIdChangeListeners) {
			l.changeGroup(grpId);
		}
	}

	protected void setPrjEnginePadding(GroupId grpId) {
		mProjectEngineController.setPadding(getPaddingLeft(grpId), getPaddingTop(grpId), getPaddingRight(grpId), getPaddingBottom(grpId));
	}

	protected float getPaddingLeft(GroupId grpId) {
		return UIProperties.dipToPix(12);
	}

	protected float getPaddingTop(GroupId grpId) {
		return UIProperties.dipToPix(8);
	}

	protected float getPaddingRight(GroupId grpId) {
		return UIProperties.dipToPix(12);
	}

	protected float getPaddingBottom(GroupId grpId) {
		// With a visible navigation that takes layout space, the engine's bottom padding equals
		// the navigation's solid height; otherwise 8 dip.
		return mViewNavigation.isVisible() && mViewNavigation.getRespectInLayout() ? mViewNavigation.getSolidHeight() : UIProperties.dipToPix(8);
	}

	private void updateUndoRedoButtons() {
		// Undo and redo states live in onCreateOptionsMenu, so reapplying the action bar
		// configuration refreshes them.
		getActionbarConfigurator().apply();
	}

	private void initDnDSwapContent() {
		// The engine view becomes an export-only drag source: dragged content comes from
		// DnDEHandlerPrjEngine, drops onto it are not accepted, and drag progress is handled by
		// DnDListenerSwapContent.
		final IViewProjectEngineCewe viewPrj = (IViewProjectEngineCewe) mProjectEngineController.getView(mContext);
		new DnDViewWrapper((View) viewPrj, mDnDContext, false, 0) {
			DnDEHandlerPrjEngine mDndExporter = new DnDEHandlerPrjEngine(mContext, viewPrj, mProjectEngineController);

			@Override
			public ExportHandler getExportHandler() {
				return mDndExporter;
			}

			@Override
			public boolean canExport() {
				return true;
			}

			@Override
			public boolean canImport() {
				return false;
			}

			@Override
			public ImportHandler getImportHandler() {
				return null;
			}
		}.setDragSourceListener(new DnDListenerSwapContent());
	}

	/**
	 * Contains the actions that are responsible when dragging a storyboard (swap) or an image area (swap image in the project) from or to the toolbar.
	 */
	private class DnDListenerSwapContent extends DragSourceAdapter {

		/**
		 * Whether the drag is currently over the target, and whether it is over the navigation
		 * bar, so crossings between engine and navigation can be turned into synthetic DOWN and UP
		 * events.
		 */
		private boolean mInTarget, mInNavBar;

		public DnDListenerSwapContent() {
		}

		@Override
		public void dragStart(DnDEvent dragAndDropEvent) {
			// The DnD layer is shifted down by the tool bar height, as the drag coordinates are
			// relative to the engine view below the tool bar.
			mViewDnDLayer.setOffset(0, mViewBarTools.getMeasuredHeight());
			mViewDnDLayer.dragStart(dragAndDropEvent);
			if (dragAndDropEvent.getTransferable() instanceof DnDTransferableArea) {
				DnDTransferableArea t = (DnDTransferableArea) dragAndDropEvent.getTransferable();
				try {
					String areaId = t.getTransferData(DnDTransferableArea.AREA_FLAVOR);
					final Area sourceArea = getProjectData().getArea(areaId);
					// Restricts drop targets to areas of the source's type whose refinement fits:
					// a refined source needs a refinable target, and a refined target needs a
					// refinable source. A failure here is logged and the drag continues without
					// this filter.
					getPrjEngineCtrl().enableDnDMode(new SelectionFilterArea(getProjectData().getArea(areaId).getType()) {
						@Override
						public boolean appliesTo(Area a) {
							if (!super.appliesTo(a)) {
								return false;
							}
							final AreaRefinement refinement = sourceArea.getAbstractionOrNull(AreaRefinement.class);
							if (refinement != null && refinement.isRefinementEnabled()) {
								if (!AreaHelper.canBeRefined(a)) {
									return false;
								}
							} else {
								if (a.hasAbstraction(AreaRefinement.class) && a.getAbstraction(AreaRefinement.class).isRefinementEnabled()) {
									if (!AreaHelper.canBeRefined(sourceArea)) {
										return false;
									}
								}
							}
							return true;
						}
					});
				} catch (Exception e) {
					Log.e(getClass(), e);
				}
			}
			// if already on the editor or dnd source
			MotionEvent motionEvent = dragAndDropEvent.getMotionEvent();
			// The assignment records the target state and reports drag enter in one step.
			if (mInTarget = isOutsideDnDBar(motionEvent)) {
				mViewDnDLayer.dragEnter(dragAndDropEvent);
			}
			mViewNavigation.enableDnDMode();
			// check if starting inside navigation bar
			if (isInsideNavigationBar(motionEvent)) {
				mInNavBar = true;
				mViewNavigation.getView().dispatchTouchEvent(motionEvent);
			} else {
				mInNavBar = false;
			}
		}

		// every position counts as outside of the dnd bar
		private boolean isOutsideDnDBar(MotionEvent motionEvent) {
			return true;
		}

		private boolean isOutsideEditor(MotionEvent motionEvent) {
			return !isOutsideDnDBar(motionEvent);
		}

		/**
		 * @param motionEvent
		 * @return true if the event lies below the top of the solid part of the navigation bar
		 */
		private boolean isInsideNavigationBar(MotionEvent motionEvent) {
			// Compares the engine-relative y with the navigation's bottom minus its solid height
			// minus the engine top. With bottom 1000, solid height 120 and engine top 40 the
			// threshold is 840, so y 850 counts as inside.
			return motionEvent.getY() > mViewNavigation.getView().getBottom() - mViewNavigation.getSolidHeight() - mViewProjectEngine.getTop();
		}

		@Override
		public void onDrag(DnDEvent dragAndDropEvent) {
			MotionEvent motionEvent = dragAndDropEvent.getMotionEvent();
			mViewDnDLayer.onDrag(dragAndDropEvent);
			// Drag enter is reported once per entry, only on the transition into the target.
			if (!mInTarget && (mInTarget = isOutsideDnDBar(motionEvent))) {
				// we just entered the target area
				mViewDnDLayer.dragEnter(dragAndDropEvent);
			}
			if (mInTarget) {
				if (isOutsideEditor(motionEvent)) {
					// the event has left the target area
					mInTarget = false;
					getPrjEngineCtrl().remMark();
					mViewDnDLayer.dragExit(dragAndDropEvent);
				} else {
					boolean inNavBarNow = isInsideNavigationBar(motionEvent);
					// On crossing into the navigation a synthetic DOWN is sent, on leaving it a
					// synthetic UP, with y shifted by the engine top into navigation coordinates.
					// Action and location are restored afterwards because the same event object is
					// still used by the caller.
					if (mInNavBar != inNavBarNow) {
						// switch between NavigationBar and ProjectEngine View
						mInNavBar = inNavBarNow;
						int actionNow = motionEvent.getAction();
						if (inNavBarNow) {
							motionEvent.setAction(MotionEvent.ACTION_DOWN);
						} else {
							motionEvent.setAction(MotionEvent.ACTION_UP);
						}
						float x = motionEvent.getX();
						float y = motionEvent.getY();
						// pass the event to NavigationBar
						motionEvent.setLocation(x, mViewProjectEngine.getTop() + y);
						mViewNavigation.getView().dispatchTouchEvent(motionEvent);
						motionEvent.setAction(actionNow);
						motionEvent.setLocation(x, y);
					} else if (mInNavBar) {
						mViewNavigation.getView().dispatchTouchEvent(motionEvent);
					}
				}
			}
		}

		@Override
		public void dragDropEnd(DnDEvent dragAndDropEvent) {
			MotionEvent motionEvent = dragAndDropEvent.getMotionEvent();
			// DnD modes are switched off on both engine and navigation; a drop over the navigation
			// bar is forwarded there with shifted coordinates before swapping ends.
			mViewDnDLayer.dragDropEnd(dragAndDropEvent);
			mInTarget = false;
			getPrjEngineCtrl().disableDnDMode();
			mViewNavigation.disableDnDMode();
			if (isInsideNavigationBar(motionEvent)) {
				float x = motionEvent.getX();
				float y = motionEvent.getY();
				motionEvent.setLocation(x, mViewProjectEngine.getTop() + y);
				mViewNavigation.getView().dispatchTouchEvent(motionEvent);
				motionEvent.setLocation(x, y);
			}
			getPrjEngineCtrl().endDnDSwapping();
			// After the drop a visible navigation refreshes its page states and moves back behind
			// the tools.
			if (mViewNavigation != null && mViewNavigation.isVisible()) {
				mViewNavigation.updateAllGroupStates();
				moveStoryboardToForeground(false);
			}
		}


	}

	/**
	 * Lays out top to bottom: the tool bar at t when visible, then engine, tool overlay and draw
	 * view starting below it. Bars lay out from that top and report their bottom, where the
	 * loading bar goes; the menu bars start at 0 in all-out mode and below the tool bar otherwise.
	 */
	@Override
	public void onLayout(boolean changed, int l, int t, int rParent, int bParent) {
		int top = t;
		if (mViewBarTools.getVisibility() == View.VISIBLE) {
			mViewBarTools.layout(0, top, 0 + mViewBarTools.getMeasuredWidth(), top + mViewBarTools.getMeasuredHeight());
			top += mViewBarTools.getMeasuredHeight();
		}
		if (mViewProjectEngine != null && mViewProjectEngine.getVisibility() != View.GONE) {
			mViewProjectEngine.layout(0, top, 0 + mViewProjectEngine.getMeasuredWidth(), top + mViewProjectEngine.getMeasuredHeight());
		}
		if (mViewTools != null && mViewTools.getVisibility() != View.GONE) {
			mViewTools.layout(0, top, 0 + mViewTools.getMeasuredWidth(), top + mViewTools.getMeasuredHeight());
		}
		if (mDrawController.isDrawModeEnabled()) {
			mDrawController.getView().layout(0, top, 0 + mDrawController.getView().getMeasuredWidth(), top + mDrawController.getView().getMeasuredHeight());
		}
		// bottom menu: dnd bar
		int barsBottom = mDnDBarController.onLayout(top);
		mViewBarLoading.layout(0, barsBottom, 0 + mViewBarLoading.getMeasuredWidth(), barsBottom + mViewBarLoading.getMeasuredHeight());
		// When the bar controller needs another pass, a new layout request is posted instead of
		// being made during this one.
		if(mDnDBarController.needMoreLayout()){
			((UIController)mController).postRequestLayout();
		}
		mViewDnDLayer.layout(0, t, 0 + mViewDnDLayer.getMeasuredWidth(), t + mViewDnDLayer.getMeasuredHeight());
		int r = ((UIController) mController).getWidth();
		int b = ((UIController) mController).getHeight();
		int menuViewTop = isAllOutEnabled() ? 0 : mViewBarTools.getBottom();
		mMenuBarController.onLayout(0, menuViewTop, r, b, mDnDBarController.getBarHeightCurrent());
		if (mViewNavigation.isVisible()) {
			// The navigation spans from 0 down to the controller height b, its bottom edge
			// anchored at b; it is told where the tool area starts.
			int navTop = b - mViewNavigation.getView().getMeasuredHeight();
			mViewNavigation.getView().layout(0, 0, 0 + mViewNavigation.getView().getMeasuredWidth(), navTop + mViewNavigation.getView().getMeasuredHeight());
			mViewNavigation.setStartOfViewTools(top);
		}
		if (mLeaveFullscreenButton != null) {
			// The leave button sits in the top-right corner, its right edge at r and its bottom
			// one margin below its height.
			final int margin = UIProperties.GetMarginMin();
			mLeaveFullscreenButton.layout(r - mLeaveFullscreenButton.getMeasuredWidth() - margin, 0, r, margin + mLeaveFullscreenButton.getMeasuredHeight());
			mLeaveFullscreenButton.bringToFront();
		}

		if (mHelpInfo != null) {
			mHelpInfo.layout(0, t, mHelpInfo.getMeasuredWidth(), mHelpInfo.getMeasuredHeight());
		}

		if (mDynamicHelp != null) {
			// Dynamic help covers the whole controller area, padded at the top by the tool bar
			// height plus t so its content starts below the tool bar.
			mDynamicHelp.getView().setPadding(0, mViewBarTools.getMeasuredHeight() + t, 0, 0);
			mDynamicHelp.getView().layout(l, 0, r, b);
			mDynamicHelp.getView().bringToFront();
		}

		for (View v : mExtraViews) {
			v.layout(l, t, rParent, bParent);
		}
	}

	@Override
	public void onMeasure(int wSpecParent, int hSpecParent) {
		int w = View.MeasureSpec.getSize(wSpecParent);
		int hParent = View.MeasureSpec.getSize(hSpecParent);
		int h = hParent;
		{
			int hSpec = View.MeasureSpec.makeMeasureSpec(mViewBarToolsHeight, View.MeasureSpec.EXACTLY);
			int wSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
			mViewBarTools.measure(wSpec, hSpec);
		}
		int hL = mViewBarTools.getVisibility() == View.VISIBLE ? mViewBarTools.getMeasuredHeight() : 0;
		int hSpec;
		int wSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
		mViewBarLoading.measure(wSpec, hSpecParent);
		mDnDBarController.onMeasure(wSpecParent, hSpecParent);
		if (mViewProjectEngine != null) {
			wSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
			hSpec = View.MeasureSpec.makeMeasureSpec(hParent - hL, View.MeasureSpec.EXACTLY);
			mViewProjectEngine.measure(wSpec, hSpec);
		}
		if (mViewTools != null) {
			wSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
			hSpec = View.MeasureSpec.makeMeasureSpec(hParent - hL, View.MeasureSpec.EXACTLY);
			mViewTools.measure(wSpec, hSpec);
		}
		if (mDrawController.isDrawModeEnabled()) {
			wSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
			hSpec = View.MeasureSpec.makeMeasureSpec(hParent - hL, View.MeasureSpec.EXACTLY);
			mDrawController.getView().measure(wSpec, hSpec);
		}
		mMenuBarController.onMeasure(w, hParent - hL, mDnDBarController.getBarHeightCurrent());

		wSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
		hSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
		mViewDnDLayer.measure(wSpec, hSpec);
		// The navigation and dynamic help may use the toolbar's height in addition when the
		// toolbar is visible and respected in layout.
		if (getToolBar().isRespectInLayout() && getToolBar().getVisibility() == View.VISIBLE) {
			h += getToolBar().getMeasuredHeight();
		}
		if (mViewNavigation.getView().getVisibility() == View.VISIBLE) {
			hSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST);
			mViewNavigation.getView().measure(wSpec, hSpec);
		}
		if (mDynamicHelp != null) {
			wSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST);
			hSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST);
			mDynamicHelp.getView().measure(wSpec, hSpec);
		}

		if (mHelpInfo != null) {
			wSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST);
			hSpec = View.MeasureSpec.makeMeasureSpec(hParent, View.MeasureSpec.AT_MOST);
			mHelpInfo.measure(wSpec, hSpec);
		}

		if (mLeaveFullscreenButton != null) {
			// The leave button is a square of half the minimum UI size.
			wSpec = View.MeasureSpec.makeMeasureSpec(UIProperties.GetMinSize() / 2, View.MeasureSpec.EXACTLY);
			hSpec = View.MeasureSpec.makeMeasureSpec(UIProperties.GetMinSize() / 2, View.MeasureSpec.EXACTLY);
			mLeaveFullscreenButton.measure(wSpec, hSpec);
		}

		for (View v : mExtraViews) {
			v.measure(wSpecParent, hSpecParent);
		}
	}

	@Override
	public String getName() {
		return UIS_Editor.class.getName();
	}

	@Override
	protected void release() {
		// The engine controller, bars and collected destroyables are released before the tool bar
		// subtree and the superclass.
		mProjectEngineController.destroy();
		mDnDBarController.destroy();
		mDestroyables.destroy();
		AbsUIS.destroyRecursive(mViewBarTools);
		super.release();
	}

	@Override
	protected final boolean releasePriorStateChange(final Runnable runnable) {
		if (mPrevEngine != null) {
			mPrevEngine.destroy();
		}
		if (mViewConfig != null) {
			mViewConfig.destroy();
			mViewConfig = null;
		}
		if (mViewNavigation != null) {
			mViewNavigation.destroy();
		}
		return super.releasePriorStateChange(runnable);
	}

	/**
	 * Closes open bars, the dynamic help or the allout mode first; otherwise leaves the editor (in legacy context only after a second click
	 * within a short time). {@inheritDoc}
	 */
	@Override
	public boolean dispatchBackButtonClick() {
		// Each step consumes the press when it acts: the expanded image first, then the bars, then
		// a visible dynamic help, then all-out mode; only then does the editor context decide.
		if (mDnDBarController.getExpandedImageView().onBackButtonPress()) {
			return true;
		}
		if (mDnDBarController.onBackButtonPress()) {
			return true;
		}
		if (mDynamicHelp != null && mDynamicHelp.getView().getVisibility() == View.VISIBLE) {
			mDynamicHelp.getView().setVisibility(View.GONE);
			return true;
		}
		if (isAllOutEnabled()) {
			doAllOut(false);
			return true;
		}
		switch (mEditorContext) {
			case Overview:
				// We came from editor overview
				goBackToPriorUIState();
				return true;
			default:
				// Legacy context: a press at time T shows the hint; a press at T+2000 leaves; a
				// press at T+4000 instead shows the hint again and starts a new 3500 ms window.
				if ((System.currentTimeMillis() - mTimeFirstBackButtonClick) < 3500) {
					goBackToPriorUIState();
				} else {
					mTimeFirstBackButtonClick = System.currentTimeMillis();
					Toast.makeText(getContext(), getContext().getResources().getString(R.string.editor_note_leave_editor), Toast.LENGTH_SHORT)
							.show();
				}
				return true;
		}
	}

	public ViewBarTools getViewToolsBar() {
		return mViewBarTools;
	}

	public PrjEngineCtrl getPrjEngineCtrl() {
		return mProjectEngineController;
	}

	/**
	 * @return the bottom position of the loadingbar.
	 */
	public int getBottomOfLoadingBar() {
		return mViewBarLoading.getBottom();
	}

	/**
	 * Shortcut to the project document held by the project model.
	 */
	protected final PrjDoc getProjectData() {
		return getProject().getModel().get();
	}

	@Override
	protected void onCheckCancel(CWProject<PrjDoc> project) {
		// After cancelling the check, the picker selection is refreshed non-silently, the engine
		// redraw is posted and the cached data source states are cleared.
		super.onCheckCancel(project);
		mDnDBarController.updateFilePickerSelection(false);
		((UIController) mController).post(() -> {
			getPrjEngineCtrl().invalidate();
		});
		DSStateChecker.get().clear();
	}

	public void openDndBarPhotos() {
		openDnDBarPhotos(null);

	}

	/**
	 * Always opens the file picker bar; a non-null file additionally opens that file's image
	 * source.
	 */
	public void openDnDBarPhotos(Id file) {
		mDnDBarController.open(AbsBarController.TT_FilePicker.class);
		if (file != null) {
			mDnDBarController.openImageSource(file);
		}
	}

	public void closeDnDBar() {
		mDnDBarController.close();
	}

	public DrawController getDrawController() {
		return mDrawController;
	}

	public void showNavigation() {
		// Goes through updateNavigation, so the navigation still stays hidden for single-page
		// projects unless forced.
		updateNavigation(mProjectEngineController.getCurrentPrjGrpId());
	}

	public void hideNavigation() {
		mViewNavigation.hide();
	}

	/**
	 * The preview tool at the bottom of the editor will give feedback about the state of the group.
	 *
	 * @param groupId Id of the group
	 * @return The state can be empty (no user areas), full (all user areas are filled) and partially filled (if there is atleast one user area filled)
	 */
	protected IProjectNavigation.GroupState getGroupStateForUserAreas(GroupId groupId) {
		// Only areas in the user subgroup that hold an image or HTML content count. All of them
		// empty gives EMPTY, none empty gives FULL, a mix gives PARTIALLY_FILLED; three user areas
		// with one empty give PARTIALLY_FILLED. A page without user areas is EMPTY, because all()
		// over an empty list is true.
		List<Area> areas = getProjectData().getGroup(groupId).getSortedAreas();
		List<Area> userAreas = CollectionsKt.filter(areas, area -> area.getParentSubGroup().getId().equals(SubGroupId.USER()) && (area.hasAbstraction(AreaImage.class) || area.hasAbstraction(AreaHtml.class)));
		List<Boolean> areasEmpty = CollectionsKt.map(userAreas, area -> UtilArea.isEmptyIncludingEntangledAreas(area));
		if (CollectionsKt.all(areasEmpty, item -> item == true)) {
			return IProjectNavigation.GroupState.EMPTY;
		}
		if (CollectionsKt.none(areasEmpty, item -> item == true)) {
			return IProjectNavigation.GroupState.FULL;
		}
		return IProjectNavigation.GroupState.PARTIALLY_FILLED;
	}

	public void select(String areaId) {
		// Selects the area in the engine, opens its menu bar and switches straight to editing.
		mProjectEngineController.select(areaId);
		mMenuBarController.open(areaId);
		mMenuBarController.edit(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		((UIController) mController).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mProjectEngineController != null) {
					mProjectEngineController.resetViewMatrix(false, true);
				} else {
					((UIController) mController).postDelayed(this, 100);
				}
				createDynamicHelp(mShowHelpInfo);
			}
		}, 100);
	}

	public void updateFilepickerSelection(boolean silently) {
		// Does nothing while no bar controller exists, which covers the delayed call made from the
		// constructor.
		if (mDnDBarController != null) {
			mDnDBarController.updateFilePickerSelection(silently);
		}
	}

	protected void onDnDBarOpened(IBarDnD bar) {
	}

	protected void onDnDBarClosed(IBarDnD bar) {
	}

	protected void addSpecificActions(UIController.CWActionbarConfigurator ac) {
	}

	protected void createDynamicHelp(boolean setVisible) {
	}

	@Override
	protected void setProject(CWProject<PrjDoc> prj) {
		super.setProject(prj);
		// A replaced project also refreshes the picker selection silently.
		updateFilepickerSelection(true);
	}

	@Override
	public int getScreenOrientation() {
		// Rotatable customizations follow the user's orientation; otherwise the editor is held in
		// landscape, still following the user between the two landscape directions.
		if (getCEWE().getModule(CWMCustomization.class).getConfiguration().isScreenRotatable()) {
			return ActivityInfo.SCREEN_ORIENTATION_USER;
		}
		return ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
	}

	public void addGroupIdChangeListener(GroupIdChangeListener groupIdChangeListener) {
		mGroupIdChangeListeners.add(groupIdChangeListener);
	}

	protected abstract AbsBarController createBarController(String projectModelKind, final UIS_Editor controller, DnDViewLayer viewDnDLayer, ViewBarTools
			viewBarTools, DnDContext dnDContext);

	protected abstract PrjEngineCtrl createPrjEngineCtrl(UICtrl controller);

	protected abstract IProjectNavigation getPrjNavigation();

	/**
	 * Runs the callable on a forked thread and blocks the caller until a value is set, ignoring
	 * interrupts. A failure still sets the trigger to null so the wait ends, and it is rethrown
	 * wrapped in a RuntimeException; a callable that returns null gives null without an exception.
	 */
	protected static <T> T doInitInBackgroundAndWait(Callable<T> r) {
		TriggerValue<T> val = new TriggerValue<>();
		Throwable[] failure = new Throwable[1];
		Forked.forkIgnoreInterrupt(() -> {
			try {
				val.set(r.call());
			} catch (Throwable t) {
				failure[0] = t;
				val.set(null);
			}
		});
		T result = val.getUninterruptibly();
		if (failure[0] != null) {
			throw new RuntimeException(failure[0]);
		}
		return result;
	}

	/**
	 * Receives the target group after navigation, bars and padding have been updated for it.
	 */
	public interface GroupIdChangeListener {

		void changeGroup(final GroupId targetIdx);
	}

	/**
	 * Page-level view of the project used by the navigation: count, order, movability,
	 * removability, fill state, cover page, page number labels and current page.
	 */
	public interface IProjectNavigation {

		public enum GroupState {
			EMPTY, FULL, PARTIALLY_FILLED
		}

		int getGroupCount();

		List<GroupId> getGroupIdsOrdered();

		boolean isGroupMovable(final GroupId idxGrpRef);

		boolean isGroupRemovable(final GroupId idxGrpRef);

		public GroupState getGroupState(GroupId grpId);

		public GroupId getGroupIdCover();

		String getFormattedPageNumber(int index);

		public GroupId getCurrentGrpId();
	}

	/**
	 * Transparent close icon scaled to fit; clicking it leaves all-out mode, which removes the
	 * button again.
	 */
	private class LeaveFullscreenButton extends AppCompatImageView implements View.OnClickListener {

		public LeaveFullscreenButton(Context context) {
			super(context);
			
			setOnClickListener(this);
			setImageResource(R.drawable.icon_close);
			setBackgroundColor(Color.TRANSPARENT);
			setScaleType(ImageView.ScaleType.FIT_CENTER);
			
		}

		@Override
		public void onClick(View v) {
			doAllOut(false);
		}
		
	}

	protected void onAllOutDisabled() { }

	protected void onAllOutEnabled() { }
	
}
