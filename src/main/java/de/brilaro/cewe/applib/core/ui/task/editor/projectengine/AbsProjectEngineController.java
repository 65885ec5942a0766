/*
 * Abstract controller that joins a project model to three engines (render, touch and edit), an
 * optional storyboard render engine and a lazily created Android view. Subclasses call setEngines
 * once after construction. It hands the project to every engine, moves to the first group, and
 * wires touch events into edit and render calls, view-matrix changes into the engines, and render
 * progress onto the main thread. Group navigation, selection, content placement, z-order and undo
 * each fan out to the engines, record undo snapshots through abstract hooks and finish with
 * postInvalidateView, which queues view redraws on the main looper. Each listener field holds a
 * single listener and is null-checked before every call.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.projectengine;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.RectF;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreview;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreviews;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectEditEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectRenderEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectTouchEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.ISelectionFilter;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewDragTargets;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableProgressFuture;
import de.brilaro.core.concurrent.ProgressCallable;
import de.brilaro.core.math.Vec2f;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.LoggerFactory;

import std.Optional;

/**
 * A ProjectEngineController is a bridge between a usual View (ImageView,TextView...) and an IProjectEngine
 * <p>
 * The View has a Viewmatrix, which does not warp the project in some way (zoom,width-height-scale, etc..)
 * During editing it is useful to know which Area was touched and what properties it has. So the
 * Editor may interact with Project-Coordinates. Both correspond to each other (Project-Coordinates
 * are scaling up the limited View-Size). Furthermore the Project is oriented just to make the
 * display of Projects in the Editor easier.
 */
public abstract class AbsProjectEngineController<ProjectType, ObjType, PrjGrpId> {
	/**
	 * Hook for custom drawing inside the view's draw pass; returning true stops further custom
	 * listeners.
	 */
	public interface ListenerOnDraw {
		/**
		 * this is called inside onDraw() and may be overwritten
		 *
		 * @param canvas
		 * @return true if this consumes this event and no further custom listeners will be informed
		 */
		boolean onDraw(Canvas canvas);
	}

	/**
	 * History callbacks: onUndo and onRedo receive the action reported by doUndo or doRedo, and
	 * onUndoSnapshot follows each dispatchUndoSnapshot.
	 */
	public interface ListenerHistory {
		void onUndo(HistoryAction action);

		void onRedo(HistoryAction action);

		void onUndoSnapshot();
	}

	/**
	 * Receives the view's size whenever the view reports a new viewport, after the edit engine has
	 * already been given it.
	 */
	public interface ListenerOnSetViewport {
		void onSetViewport(int width, int height);
	}

	/**
	 * Notification for a change of the current project group.
	 */
	public interface ListenerOnChangeGroupId<PrjGrpId> {
		void onChangeGroupId(PrjGrpId prjGrpId);
	}

	/**
	 * Render progress callbacks; the controller always delivers them to its registered listener
	 * through the main-thread handler, never directly from the engine's thread.
	 */
	public interface ListenerOnRender<PrjGrpId> {
		void onRender();

		void onRender(float progress);

		void onRendered(PrjGrpId groupId);

		void onRenderFailed(Throwable t);
	}

	/**
	 * Called at the end of invalidate() with the group that was current at that time.
	 */
	public interface ListenerOnInvalidate<PrjGrpId> {
		void onInvalidate(PrjGrpId groupId);
	}

	/**
	 * Brackets a content placement: start is sent before the edit engine is asked, end is sent
	 * once the placement finished or was refused.
	 */
	public interface ListenerOnSettingContent {
		void onSettingContentStart(Object content);

		void onSettingContentEnd(Object content);
	}

	/**
	 * Informs about selection changes made by touch or by the select and clearSelection methods.
	 */
	public interface ListenerOnSelectObject {
		void onSelectObject(String objId);

		void onClearSelection();
	}

	/**
	 * Called when an already selected object is clicked again.
	 */
	public interface ListenerOnClickObjSel {
		void onClickObjSel(String objId);
	}

	/**
	 * widthHeightSwapped is true only when the old and new orientation differ in whether they swap
	 * width and height.
	 */
	public interface ListenerOnPrjOrientationChanged {
		void onPrjOrientationChanged(UtilWDYPPM.Orientation prjOrientation, boolean widthHeightSwapped);
	}

	/**
	 * a CewePhotobook has groups (contents). A Project PrjGrpId normally corresponds to only
	 * one cewe-PrjGrpId. To update the CewePrjGrpIdIndex that corresponds to
	 * a ProjectPrjGrpId please refer to your concrete IProjectEditEngine-Implementation
	 */
	protected PrjGrpId mCurrentPrjGrpId;
	/**
	 * Starts at DEFAULT; setProjectOrientation compares against it to skip unchanged values and to
	 * compute the swap flag.
	 */
	private UtilWDYPPM.Orientation mProjectOrientation = UtilWDYPPM.Orientation.DEFAULT;

	/**
	 * This object holds all different graphical representations of the current selected PrjGrp
	 */
	protected ImagePreviews mImagePreviews;

	/**
	 * Created by getView or supplied by setView; postInvalidateView does nothing while it is null.
	 */
	private IViewProjectEngine mViewProjectEngine;
	/**
	 * Bound to the main looper so render and history callbacks posted through it run on the UI
	 * thread.
	 */
	private final Handler mHandler;

	// Listener
	private ListenerOnRender<PrjGrpId> mListenerOnRender;
	private ListenerOnSelectObject mListenerOnSelectObject;
	private ListenerOnClickObjSel mListenerOnClickObjSel;
	private ListenerOnSetViewport mListenerOnSetViewport;
	private ListenerHistory mListenerHistory;
	private ListenerOnPrjOrientationChanged mListenerOnPrjOrientationChanged;
	private ListenerOnInvalidate<PrjGrpId> mListenerOnInvalidate;
	private ListenerOnSettingContent mListenerOnSettingContent;
	private IProjectTouchEngine.ListenerViewMatrix mListenerViewMatrix;
	/**
	 * The one project shared by every engine; setEngines passes it to each of them.
	 */
	private final CWProject<ProjectType> mProject;
	protected IGraphics mGraphics;

	/**
	 * Engines are not attached here; setEngines must run before most methods, because they use the
	 * engine fields without a null check.
	 */
	public AbsProjectEngineController(IGraphics graphics,
			CWProject<ProjectType> project) {
		mHandler = new Handler(Looper.getMainLooper());
		mProject = project;
		mGraphics = graphics;
	}

	/**
	 * this attaches all Engines to the ProjectEngine and powers on each Engine's Listener
	 */
	protected void
	setEngines(
			final IProjectRenderEngine<?, PrjGrpId> er,
			final IProjectTouchEngine<ObjType, PrjGrpId> et,
			final IProjectEditEngine<?, PrjGrpId> ee) throws ExecutionException, InterruptedException {
		// Makes setEngines take effect once: after the first call the render engine is set and
		// later calls return without rewiring.
		if (mEngineRender != null) {
			return;
		}
		mEngineRender = er;
		mEngineTouch = et;
		mEngineEdit = ee;

		// The storyboard engine only receives the project if a subclass assigned it before this
		// call.
		mEngineRender.setProject(mProject);
		mEngineTouch.setProject(mProject);
		mEngineEdit.setProject(mProject);
		if (mStoryboardRenderEngine != null) {
			mStoryboardRenderEngine.setProject(mProject);
		}

		// Must run after the engine fields are set, because it dispatches the first group and the
		// new view matrix to all three engines.
		resetSettings();

		// Any invalidation reported by the render engine becomes a coalesced view redraw.
		mEngineRender.setListenerOnInvalidated(this::postInvalidateView);

		// Forwards render progress; each dispatch method posts to the main thread, and only
		// onRender also requests a redraw.
		mEngineRender.setListenerOnRender(new ListenerOnRender<PrjGrpId>() {
			@Override
			public void onRender() {
				dispatchOnRender();
				postInvalidateView();
			}

			@Override
			public void onRender(float pc) {
				dispatchOnRender(pc);
			}

			@Override
			public void onRendered(PrjGrpId prjGrpId) {
				dispatchOnRendered(prjGrpId);
			}

			@Override
			public void onRenderFailed(Throwable t) {
				dispatchOnRenderFailed(t);
			}
		});

		// Translates touch gestures into state changes: mark and select go to the edit engine
		// (select and deselect also to the render engine), then a redraw, then the protected hooks
		// and, for selection, the external listener.
		mEngineTouch.setListenerTouchEngine(new IProjectTouchEngine.ListenerTouchEngine() {

			@Override
			public void onMark(String objId) {
				mEngineEdit.mark(objId);
				postInvalidateView();
				AbsProjectEngineController.this.onMark(objId);
			}

			@Override
			public void onRemMark(String objId) {
				mEngineEdit.remMark(objId);
				postInvalidateView();
				AbsProjectEngineController.this.onRemMark(objId);
			}

			@Override
			public void onSelect(String objId) {
				mEngineEdit.select(objId);
				mEngineRender.select(objId);
				postInvalidateView();
				AbsProjectEngineController.this.onSelect(objId);
				if (mListenerOnSelectObject != null) {
					mListenerOnSelectObject.onSelectObject(objId);
				}
			}

			@Override
			public void onRemSelect(String objId) {
				mEngineEdit.remSelect(objId);
				// A deselect clears the whole render selection rather than removing just objId.
				mEngineRender.clearSelection();
				postInvalidateView();
				AbsProjectEngineController.this.onRemSelect(objId);
				if (mListenerOnSelectObject != null) {
					mListenerOnSelectObject.onClearSelection();
				}
			}

			@Override
			public void onClickSelected(String objId) {
				if (mListenerOnClickObjSel != null) {
					mListenerOnClickObjSel.onClickObjSel(objId);
				}
			}

			@Override
			public void onClickLeftOfPrj() {
			}

			@Override
			public void onClickRightOfPrj() {
			}
		});

		// View-matrix changes from gestures are pushed to render and edit engines; the touch
		// engine produced the matrix, so it is not told again.
		mEngineTouch.setListenerViewMatrix(new IProjectTouchEngine.ListenerViewMatrix() {

			@Override
			public void onViewMatrixStart() {
				if (mListenerViewMatrix != null) {
					mListenerViewMatrix.onViewMatrixStart();
				}
				postInvalidateView();
			}

			@Override
			public void onViewMatrixChanged(IMatrix m) {
				mEngineRender.setViewMatrix(m);
				mEngineEdit.setViewMatrix(m);
				if (mListenerViewMatrix != null) {
					mListenerViewMatrix.onViewMatrixChanged(m);
				}
				postInvalidateView();
			}

			@Override
			public void onViewMatrixEnd() {
				if (mListenerViewMatrix != null) {
					mListenerViewMatrix.onViewMatrixEnd();
				}
				postInvalidateView();
			}
		});

		// The edit engine reports dirty state: a single preview invalidation calls only the
		// onInvalidate hook, a full dirty state runs invalidate(), and a redraw request only
		// repaints.
		mEngineEdit.setListenerOnDirtyObjects(new IProjectEditEngine.ListenerOnDirtyObjects() {

			@Override
			public void onPreviewInvalidated(GroupId gid) {
				// The cast is unchecked, so the hook receives the GroupId as whatever PrjGrpId the
				// subclass uses.
				AbsProjectEngineController.this.onInvalidate((PrjGrpId) gid);
			}

			@Override
			public void onDirtyObjectsAll() {
				invalidate();
			}

			@Override
			public void onRedraw() {
				postInvalidateView();
			}
		});

		// Last step, so subclasses can rely on engines, project and first group being set when the
		// hook runs.
		onLazyInitialize(mProject);
	}

	/**
	 * overwrite this if you want to initialize sth. or prefetch bounds, etc for all Areas
	 */
	protected void onLazyInitialize(final CWProject<ProjectType> prj) {
	}

	public void setProjectOrientation(UtilWDYPPM.Orientation prjOrientation) {
		if (mProjectOrientation == prjOrientation) {
			return;
		}

		// Example: if the old orientation swaps width and height and the new one does not, the two
		// checks differ and the flag is true; two swapping orientations give false.
		boolean widthHeightSwapped = UtilWDYPPM.Orientation.isWidthHeightSwapped(mProjectOrientation) !=
				UtilWDYPPM.Orientation.isWidthHeightSwapped(prjOrientation);
		this.mProjectOrientation = prjOrientation;
		// The storyboard engine is invalidated between render and touch updates; the listener is
		// told last, after every engine knows the new orientation.
		mEngineEdit.setProjectOrientation(prjOrientation);
		mEngineRender.setProjectOrientation(prjOrientation);
		invalidateStoryboardEngine();
		mEngineTouch.setProjectOrientation(prjOrientation);
		if (mListenerOnPrjOrientationChanged != null) {
			mListenerOnPrjOrientationChanged.onPrjOrientationChanged(prjOrientation, widthHeightSwapped);
		}
	}

	public UtilWDYPPM.Orientation getProjectOrientation() {
		return mProjectOrientation;
	}

	/**
	 * Returns the current viewMatrix (clone)
	 *
	 * @return ViewMatrix A copy of the matrix
	 */
	public final IMatrix getViewMatrix() {
		// Builds a fresh matrix and copies the values into it, so callers can change the result
		// without touching the controller's matrix.
		IMatrix m = mMatrixView.getGraphics().createMatrix();
		m.set(mMatrixView);
		return m;
	}

	public void gotoNextPrjGrpId() {
		if (mProject == null) {
			return;
		}
		// The subclass decides the neighbour; returning the same instance (compared by identity)
		// means there is no next group.
		final PrjGrpId loc = getGroupIdNext(mCurrentPrjGrpId, getData());
		if (loc == mCurrentPrjGrpId) {
			return;// already at the end
		}

		// Unlike gotoPrjGrpId, listeners hear of the change before the engines get the new group
		// id.
		mCurrentPrjGrpId = loc;
		dispatchOnChangedPrjGrpId(mCurrentPrjGrpId);
		dispatchPrjGrpIdIndex(mCurrentPrjGrpId, true);
	}

	public final void gotoPrevPrjGrpId() {
		if (mProject == null) {
			return;
		}
		// Same end check as gotoNextPrjGrpId: an identical instance means already at the first
		// group.
		final PrjGrpId loc = getGroupIdPrev(mCurrentPrjGrpId, getData());
		if (loc == mCurrentPrjGrpId) {
			return;
		}

		mCurrentPrjGrpId = loc;
		dispatchOnChangedPrjGrpId(mCurrentPrjGrpId);
		dispatchPrjGrpIdIndex(mCurrentPrjGrpId, true);
	}

	protected final boolean gotoPrjGrpId(final PrjGrpId index) {
		return gotoPrjGrpId(index, false);
	}

	/**
	 * Switches to the given group; returns false if the group is not present, already current
	 * (unless forced) or there is no project
	 */
	public final boolean gotoPrjGrpId(final PrjGrpId index, final boolean forceInvalidate) {
		// Checks run in order: group presence, then sameness with the current group, then project
		// presence. Passing forceInvalidate re-dispatches the current group, which also clears the
		// selection.
		if (!isGroupIdPresent(index)) {
			return false;
		}
		if (mCurrentPrjGrpId == index && !forceInvalidate) {
			return false;
		}
		if (mProject == null) {
			return false;
		}
		mCurrentPrjGrpId = index;
		// Engines receive the group and the selection is cleared before listeners are told of the
		// change.
		dispatchPrjGrpIdIndex(index, true);
		dispatchOnChangedPrjGrpId(mCurrentPrjGrpId);
		return true;
	}

	private void resetSettings() {
		// A new matrix from mGraphics replaces any previous one and is handed to every engine
		// after the first group is set.
		mMatrixView = mGraphics.createMatrix();
		mCurrentPrjGrpId = getFirstPrjGrpId();
		dispatchOnChangedPrjGrpId(mCurrentPrjGrpId);
		dispatchPrjGrpIdIndex(mCurrentPrjGrpId, true);
		dispatchMatrix(mMatrixView);
	}

	/**
	 * returns the visible part in view coords
	 *
	 * @return
	 */
	public RectF getViewportInViewCoordinates() {
		// Maps the view's top-left corner (0,0) and bottom-right corner (measured width, height)
		// through the inverse of mMatrixView. Example: a matrix scaling by 2 and a view measuring
		// 800 by 600 gives the rect 0,0,400,300. Needs setEngines (for the matrix) and a view that
		// is an Android View.
		float[] mapPoints = new float[4];
		IMatrix invViewMatrix = mGraphics.createMatrix();
		mMatrixView.invert(invViewMatrix);
		mapPoints[0] = 0;
		mapPoints[1] = 0;
		mapPoints[2] = ((View) mViewProjectEngine).getMeasuredWidth();
		mapPoints[3] = ((View) mViewProjectEngine).getMeasuredHeight();
		invViewMatrix.mapPoints(mapPoints);
		return new RectF(mapPoints[0], mapPoints[1], mapPoints[2], mapPoints[3]);
	}

	public void invalidate() {
		// Does nothing before setEngines has attached the engines.
		if (mEngineRender == null) {
			return;
		}
		// Order: subclass hook before the engines reset, all engines, storyboard, redraw request,
		// hook after, then the listener, all for the group current at call time.
		onInvalidate(mCurrentPrjGrpId);
		mEngineRender.invalidate();
		mEngineTouch.invalidate();
		mEngineEdit.invalidate();
		invalidateStoryboardEngine();
		postInvalidateView();
		onInvalidated(mCurrentPrjGrpId);
		if (mListenerOnInvalidate != null) {
			mListenerOnInvalidate.onInvalidate(mCurrentPrjGrpId);
		}
	}

	/**
	 * Resets the three engines without storyboard, redraw, hooks or listener.
	 */
	public final void invalidateJustValues() {
		if (mEngineRender == null) {
			return;
		}
		mEngineRender.invalidate();
		mEngineTouch.invalidate();
		mEngineEdit.invalidate();
	}

	/**
	 * Bound caches are dropped in every engine and a redraw is requested; unlike invalidate there
	 * is no null guard, so engines must be set.
	 */
	public final void invalidateBounds() {
		mEngineRender.invalidateBounds();
		mEngineTouch.invalidateBounds();
		mEngineEdit.invalidateBounds();
		postInvalidateView();
	}

	protected void onInvalidate(PrjGrpId mCurrentPrjGrpId) {
	}

	protected void onInvalidated(PrjGrpId mCurrentPrjGrpId) {
	}

	protected void onSelect(String id) {
	}

	protected void onRemSelect(String id) {
	}

	protected void onMark(String id) {
	}

	protected void onRemMark(String id) {
	}

	/**
	 * Group selected by resetSettings when the engines are attached.
	 */
	protected abstract PrjGrpId getFirstPrjGrpId();

	/**
	 * Checked by gotoPrjGrpId and select before any state changes.
	 */
	protected abstract boolean isGroupIdPresent(PrjGrpId id);

	/**
	 * just to notify the GUI Components
	 *
	 * @param mCurrentPrjGrpId
	 */
	protected abstract void dispatchOnChangedPrjGrpId(PrjGrpId mCurrentPrjGrpId);

	/**
	 * update the internal cewe prj group Id
	 */
	protected void dispatchPrjGrpIdIndex(final PrjGrpId index, final boolean clearSelection) {
		// Skipped before setEngines; resetSettings runs after the engine fields are set, so its
		// call gets through.
		if (mEngineRender == null) {
			return;
		}
		mEngineRender.setProjectGroupId(index);
		mEngineTouch.setProjectGroupId(index);
		mEngineEdit.setProjectGroupId(index);

		if (clearSelection) {
			// The selection is cleared through the concurrency helper main rather than directly,
			// since this may be called from outside the UI thread.
			main.runNow(this::clearSelection);
		}
		postInvalidateView();
	}

	/**
	 * Touch, render and edit engines all receive the same matrix instance.
	 */
	private final void dispatchMatrix(final IMatrix m) {
		mEngineRender.setViewMatrix(m);
		mEngineTouch.setViewMatrix(m);
		mEngineEdit.setViewMatrix(m);
	}

	/**
	 * informs the render listener on the main thread
	 */
	private final void dispatchOnRender() {
		// The listener field is read when the posted task runs, so a listener replaced in between
		// gets the event.
		mHandler.post(() -> {
			if (mListenerOnRender != null) {
				mListenerOnRender.onRender();
			}
		});
	}

	private final void dispatchOnRender(final float pc) {
		mHandler.post(() -> {
			if (mListenerOnRender != null) {
				mListenerOnRender.onRender(pc);
			}
		});
	}

	private final void dispatchOnRendered(final PrjGrpId prjGrpId) {
		mHandler.post(() -> {
			if (mListenerOnRender != null) {
				mListenerOnRender.onRendered(prjGrpId);
			}
		});
	}

	private final void dispatchOnRenderFailed(final Throwable t) {
		mHandler.post(() -> {
			if (mListenerOnRender != null) {
				mListenerOnRender.onRenderFailed(t);
			}
		});
	}

	/**
	 * submits an empty background task
	 *
	 * @return
	 */
	public final ListenableProgressFuture<Float, Void> lazyInit() {
		// Submits a background task whose body returns null immediately; callers only use its
		// future for completion.
		return GCD.submit("setting project", new ProgressCallable<Float, Void>() {
			@Override
			public Void call() throws Exception {

				return null;
			}
		});
	}

	/**
	 * Engine fields are set only in setEngines; methods that use them without checks require that
	 * call first.
	 */
	private IProjectTouchEngine<ObjType, PrjGrpId> mEngineTouch;
	private IProjectEditEngine<?, PrjGrpId> mEngineEdit;
	private IProjectRenderEngine<?, PrjGrpId> mEngineRender;
	/**
	 * Optional and protected: a subclass may assign it, and setEngines null-checks it before
	 * passing the project.
	 */
	protected IProjectRenderEngine<?, PrjGrpId> mStoryboardRenderEngine;

	/**
	 * Hook for subclasses that keep a storyboard engine; called after orientation changes,
	 * invalidation and content removal.
	 */
	protected void invalidateStoryboardEngine() {
	}

	public ProjectType getData() {
		// Reads the project's current model on every call, so it reflects the latest document.
		return mProject.getModel().get();
	}

	protected final CWProject<ProjectType> getProject() {
		return mProject;
	}

	/**
	 * the current matrix that translates from document to view coords
	 */
	private IMatrix mMatrixView;

	/**
	 * Destroys the three main engines; the storyboard engine is not destroyed here.
	 */
	public void destroy() {
		mEngineRender.destroy();
		mEngineTouch.destroy();
		mEngineEdit.destroy();
	}

	/**
	 * shall construct an instance of ViewProjectEngine
	 *
	 * @param context
	 * @return
	 */
	protected ViewProjectEngine createView(Context context, IProjectRenderEngine er, IProjectTouchEngine
			et, IProjectEditEngine ee) {
		// Engines are handed to the view once at creation, so getView should follow setEngines or
		// the view receives null engines.
		return new ViewProjectEngine(context, er, et, ee);
	}

	/**
	 * Get the Projects View
	 *
	 * @param context
	 * @return A android View based on the ViewProjectEngine implementation of this platform
	 */
	public View getView(Context context) {
		// The view is created once and reused; a view given through setView is returned instead of
		// creating one.
		if (mViewProjectEngine == null) {
			mViewProjectEngine = createView(context, mEngineRender, mEngineTouch, mEngineEdit);
			// Viewport changes reach the edit engine through onSetViewport before the external
			// listener is told.
			mViewProjectEngine.setListenerOnSetViewport((width, height) -> {
				onSetViewport(width, height);
				if (mListenerOnSetViewport != null) {
					mListenerOnSetViewport.onSetViewport(width, height);
				}
			});
		}
		return (View) mViewProjectEngine;
	}

	/**
	 * the invalidate that you can be call
	 * * in BackgroundThread or MainThread
	 * * very often
	 * <p>
	 * The wrapper cares for the call in main-thread
	 * and limit the amount of calls, so the GUI-Thread won't be overflooded with Redraws
	 */
	private AtomicLong mInvalidateQueue = new AtomicLong(Long.MIN_VALUE);
	/**
	 * Used together with mInvalidateQueue inside postInvalidateView to limit how many queued
	 * requests are dropped.
	 */
	private AtomicInteger mSkips = new AtomicInteger(0);

	public final void postInvalidateView() {
		if (mViewProjectEngine != null) {
			// Each request takes the next number from the shared counter; the posted task compares
			// it with the newest number when it runs on the main thread.
			final long i = mInvalidateQueue.incrementAndGet();
			// A new handler on the main looper makes the view invalidate run on the UI thread
			// whichever thread called.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(() -> {
				// only the latest request redraws, unless too many have been skipped
				if (i != mInvalidateQueue.get() && mSkips.get() % 100 != 0) {
					mSkips.incrementAndGet();
					return;
				}
				((View) mViewProjectEngine).invalidate();
				// A request that did redraw resets the skip count.
				mSkips.set(0);
			});
		}
	}

	/**
	 * you can overwrite onDraw by yourself or set a custom draw listener
	 */
	protected final void setListenerOnDraw(Context ctx, ListenerOnDraw l) {
		// Ensures the view exists first; the cast requires the view to be a ViewProjectEngine,
		// which holds for views made by createView.
		getView(ctx);
		((ViewProjectEngine) mViewProjectEngine).setListenerOnDraw(l);
	}

	// hook called after an object got selected
	protected void prepareSelectedObject(String selObjId) {
	}

	protected void onContentRemoved(String id) {
	}

	/**
	 * forwards the viewport size to the edit engine
	 *
	 * @param viewportW
	 * @param viewportH
	 */
	protected void onSetViewport(int viewportW, int viewportH) {
		// Keeps the edit engine's viewport equal to the view size reported by the view.
		mEngineEdit.setViewPort(viewportW, viewportH);
	}

	public void resetViewMatrix(boolean animated) {
		// All three overloads delegate to the touch engine, whose view-matrix listener then pushes
		// the new matrix to render and edit engines.
		mEngineTouch.resetViewMatrix(animated);
	}

	public void resetViewMatrix(boolean animated, boolean focusOnMainSubgroup) {
		mEngineTouch.resetViewMatrix(animated, focusOnMainSubgroup);
	}

	public void resetViewMatrix(boolean animated, ObjType obj, Float padding) {
		mEngineTouch.resetViewMatrix(animated, obj, padding);
	}

	public void setListenerRender(ListenerOnRender l) {
		mListenerOnRender = l;
	}

	public void setListenerOnSelectObject(ListenerOnSelectObject l) {
		mListenerOnSelectObject = l;
	}


	/**
	 * switches the touch engine into drag and drop mode
	 */
	public void enableDnDMode(ISelectionFilter filter) {
		// The hook runs before the touch engine switches modes, so subclasses see the old mode.
		onEnableDnDMode();
		mEngineTouch.setTouchModeDnD(filter);
	}

	protected void onEnableDnDMode() {
	}

	protected void onDisableDnDMode() {
	}

	public final void disableDnDMode() {
		// Mirrors enableDnDMode: hook first, then the touch engine returns to normal mode.
		onDisableDnDMode();
		mEngineTouch.setTouchModeNormal();
	}

	public boolean isDnDModeEnabled() {
		return mEngineTouch.isTouchModeDnD();
	}

	/**
	 * returns the selected object
	 * or null (nothing selected)
	 *
	 * @return
	 */
	public final ObjType getSelArea() {
		// The touch engine holds the selection state; render and edit engines only mirror it.
		return mEngineTouch.getObjSelected();
	}

	/**
	 * returns the marked object
	 * or null (no markation)
	 *
	 * @return
	 */
	protected final ObjType getObjMarked() {
		return mEngineTouch.getObjMarked();
	}

	public void remMark() {
		// Only the touch engine is told; its mark listener then updates the edit engine.
		mEngineTouch.remMark();
	}

	/**
	 * @return the current group id or null if it is not set
	 */
	public final PrjGrpId getCurrentPrjGrpId() {
		return mCurrentPrjGrpId;
	}

	/**
	 * The end event is sent exactly once per call on the shown paths: from the callback after the
	 * undo snapshot and onContentSet, or directly below when the edit engine refuses to start.
	 */
	public boolean setContent(Object data, ViewDragTargets.DropSection section) {
		if (mListenerOnSettingContent != null) {
			mListenerOnSettingContent.onSettingContentStart(data);
		}
		mEngineEdit.setContentSection(section);
		// The drop point is the last touch position in view coordinates; only y is truncated to
		// int, so 12.7 becomes 12 while x keeps its fraction.
		boolean goodStart = mEngineEdit.setContent(data, new Vec2f(mEngineTouch.getLastXView(), (int) mEngineTouch
				.getLastYView()), (areaId, historyActionType) -> {
			dispatchUndoSnapshot(historyActionType);
			onContentSet(areaId);
			if (mListenerOnSettingContent != null) {
				mListenerOnSettingContent.onSettingContentEnd(data);
			}
		});
		if (goodStart) {
			return true;
		}
		else {
			if (mListenerOnSettingContent != null) {
				mListenerOnSettingContent.onSettingContentEnd(data);
			}
			return false;
		}
	}

	/**
	 * A null section leaves the drop section unset for the edit engine.
	 */
	public boolean setContent(Object content) {
		return setContent(content, null);
	}

	/**
	 * Same start and end protocol as setContent, but the edit engine chooses the target area
	 * through the filter instead of a touch position.
	 */
	public boolean setContentIntoEmptyArea(Object content, ISelectionFilter selectionFilter) {
		if (mListenerOnSettingContent != null) {
			mListenerOnSettingContent.onSettingContentStart(content);
		}
		boolean result = mEngineEdit.setContent(content, selectionFilter, (areaId, historyActionType) -> {
			dispatchUndoSnapshot(historyActionType);
			onContentSet(areaId);
			if (mListenerOnSettingContent != null) {
				mListenerOnSettingContent.onSettingContentEnd(content);
			}
		});
		if (result) {
			return true;
		}
		else {
			if (mListenerOnSettingContent != null) {
				mListenerOnSettingContent.onSettingContentEnd(content);
			}
			return false;
		}
	}

	protected void onContentSet(Optional<String> areaId) {
	}

	/**
	 * removing content, clears view
	 *
	 * @return id of the deleted objId
	 */
	public final String removeContent(boolean updateAllEngines) {
		// A null id from the edit engine means nothing was removed: no hook, no invalidation and
		// no undo snapshot.
		final String areaId = mEngineEdit.removeContent();
		if (areaId == null) {
			return null;
		}

		onContentRemoved(areaId);
		mEngineRender.invalidate();
		invalidateStoryboardEngine();
		dispatchUndoSnapshot(HistoryAction.REMOVE_CONTENT);

		// The removed id is selected again after clearing, so all engines agree on the area that
		// just lost its content.
		if (updateAllEngines) {
			clearSelection();
			select(areaId);
		}
		return areaId;
	}

	/**
	 * removing content, clears view
	 *
	 * @param objId
	 * @return id of the deleted obj
	 */
	protected final String removeContent(final String objId, boolean createUndo) {
		// Unlike the boolean-only overload, the edit engine's result is not checked; the given id
		// is returned as removed.
		if (objId == null) {
			return null;
		}
		mEngineEdit.removeContent(objId);
		onContentRemoved(objId);
		mEngineRender.invalidate();
		invalidateStoryboardEngine();
		if (createUndo) {
			dispatchUndoSnapshot(HistoryAction.REMOVE_CONTENT);
		}
		return objId;
	}

	public final void
	select(final PrjGrpId prjGrpId, final String objId) {

		// An unknown group stops here before anything changes.
		if (!isGroupIdPresent(prjGrpId)) {
			return;
		}
		// Switching to a different group clears the selection through dispatchPrjGrpIdIndex;
		// staying in the same group keeps it.
		gotoPrjGrpId(prjGrpId);

		// A null id only switches the group.
		if (objId == null) {
			return;
		}

		try {
			// Touch, render and edit engines are told in this order; if one throws
			// ValidationException the catch clears all three, so a partial selection is not kept.
			mEngineTouch.select(objId);
			mEngineRender.select(objId);
			mEngineEdit.select(objId);

			if (mListenerOnSelectObject != null) {
				mListenerOnSelectObject.onSelectObject(objId);
			}
			prepareSelectedObject(objId);
			postInvalidateView();
		}
		catch (ProjectDocument.ValidationException e) {
			LoggerFactory.getLogger(AbsProjectEngineController.class).error("Tried to select area.", e);
			// Clear the selection, could be inconsistent
			clearSelection();
		}
	}

	public void select(final String objId) {
		select(mCurrentPrjGrpId, objId);
	}

	/**
	 * selects the marked object, or the last marked one if nothing is marked right now
	 */
	public final void selectMarkedObj() {
		// Falls back to the last marked object; if both are null, select only re-checks the
		// current group.
		String idSel = mEngineTouch.getObjMarkedId();
		if (idSel == null) {
			idSel = mEngineTouch.getObjMarkedLastId();
		}
		select(mCurrentPrjGrpId, idSel);
	}

	public final void clearSelection() {
		// Every engine is cleared and the listener is told even when nothing was selected.
		mEngineTouch.clearSelection();
		mEngineRender.clearSelection();
		mEngineEdit.clearSelection();
		if (mListenerOnSelectObject != null) {
			mListenerOnSelectObject.onClearSelection();
		}
		postInvalidateView();
	}

	public void delete() {
		// Deletes through the edit engine, then clears the selection, refreshes render and
		// storyboard and records one undo step.
		mEngineEdit.delete();
		clearSelection();
		mEngineRender.invalidate();
		invalidateStoryboardEngine();
		dispatchUndoSnapshot(HistoryAction.REMOVE_OBJECT);
	}

	public void setListenerViewMatrix(IProjectTouchEngine.ListenerViewMatrix l) {
		mListenerViewMatrix = l;
	}

	protected abstract PrjGrpId getGroupIdPrev(PrjGrpId currentId, ProjectType data);

	protected abstract PrjGrpId getGroupIdNext(PrjGrpId currentId, ProjectType data);

	public void setListenerOnClickObjSel(ListenerOnClickObjSel objClicked) {
		this.mListenerOnClickObjSel = objClicked;
	}

	public boolean changeZUp() {
		// The undo snapshot is recorded even when the engine reports no change.
		boolean change = mEngineEdit.changeZUp();
		postInvalidateView();
		dispatchUndoSnapshot(HistoryAction.Z_UP);
		return change;
	}

	public boolean changeZDown() {
		boolean change = mEngineEdit.changeZDown();
		postInvalidateView();
		dispatchUndoSnapshot(HistoryAction.Z_DOWN);
		return change;
	}

	public boolean canChangeZUp() {
		return mEngineEdit.canChangeZUp();
	}

	public boolean canChangeZDown() {
		return mEngineEdit.canChangeZDown();
	}

	public final void dispatchUndoSnapshot(HistoryAction type) {
		// The snapshot is created on the calling thread; only the listener notification is moved
		// to the main thread when needed.
		createUndoSnapshot(type);
		final Runnable r = () -> {
			if (mListenerHistory != null) {
				mListenerHistory.onUndoSnapshot();
			}
		};
		// Off the main thread the notification is posted; on it the notification runs at once,
		// before this method returns.
		if (Looper.getMainLooper() != Looper.myLooper()) {
			mHandler.post(r);
		}
		else {
			r.run();
		}
	}

	protected abstract void createUndoSnapshot(HistoryAction type);

	protected abstract HistoryAction doUndo();

	protected abstract HistoryAction doRedo();

	public void setListenerHistory(ListenerHistory l) {
		this.mListenerHistory = l;
	}

	public void setPadding(float padXLeft, float padYTop, float padXRight, float padYBottom) {
		mEngineTouch.setPadding(padXLeft, padYTop, padXRight, padYBottom);
	}

	public float getFullViewportScale(boolean respectPadding) {
		return mEngineTouch.getFullViewportScale(respectPadding);
	}

	/**
	 * returns the image previews, may be null
	 *
	 * @return
	 */
	public ImagePreviews getImagePreviews() {
		return mImagePreviews;
	}

	public void updateImagePreviews() {
		// Previews stay alive only while some image area in the document uses them; anything left
		// after the scan is removed.
		ImagePreviews imagePreviews = getImagePreviews();
		if (imagePreviews == null) {
			return;
		}
		// collect all previews, then drop the ones still used by an image area
		final List<ImagePreview> allPreviews = imagePreviews.getAllPreviews();
		// Requires ProjectType to be a ProjectDocument at runtime; the cast is unchecked against
		// the type parameter.
		final ProjectDocument doc = (ProjectDocument) getData();

		for (Group group : doc.getGroups()) {
			List<Area> areas = group.getSortedAreas();
			for (Area area : areas) {
				if (area.hasAbstraction(AreaImage.class)) {
					AreaImage areaImg = area.getAbstraction(AreaImage.class);
					if (!areaImg.isEmpty()) {
						// Areas are matched to previews by the hash of the image's string form.
						// Example: two areas showing the same image keep two previews with that
						// hash, if two exist, because each area removes at most one.
						int hash = areaImg.getImage().toString().hashCode();
						// and now we check the corresponding preview
						for (ImagePreview imagePreview : allPreviews) {
							if (imagePreview.getHashOfURI() == hash) {
								// Removing and then breaking at once leaves the loop before the
								// list is iterated again.
								allPreviews.remove(imagePreview);
								break;
							}
						}
					}
				}
			}
		}

		// whatever is left is not used anymore
		for (ImagePreview imagePreview : allPreviews) {
			// Removal goes through imagePreviews, so the container drops each preview no area
			// matched.
			imagePreviews.removePreview(imagePreview);
		}
	}

	public void setListenerOnSetViewport(ListenerOnSetViewport l) {
		this.mListenerOnSetViewport = l;
	}

	public void undo() {
		// The selection is cleared first, so undo never acts on objects that may no longer exist.
		clearSelection();
		HistoryAction d = doUndo();
		// A null action means nothing was undone and the listener is not told.
		if (d != null && mListenerHistory != null) {
			mListenerHistory.onUndo(d);
		}
	}

	public void redo() {
		// Same order as undo: clear the selection, run the subclass redo, report a non-null
		// action.
		clearSelection();
		HistoryAction d = doRedo();
		if (d != null && mListenerHistory != null) {
			mListenerHistory.onRedo(d);
		}
	}

	public void hideEditTools() {
		mEngineEdit.hideEditTools();
	}

	public void showEditTools() {
		mEngineEdit.showEditTools();
	}

	public void hideSelection() {
		mEngineEdit.hideSelection();
	}

	public void showSelection() {
		mEngineEdit.showSelection();
	}

	public RectF getSelAreaWindowBounds() {
		// Bounds come from the edit engine in window coordinates.
		return mEngineEdit.getBoundsWnd();
	}

	public void setListenerOnPrjOrientationChanged(ListenerOnPrjOrientationChanged l) {
		this.mListenerOnPrjOrientationChanged = l;
	}

	public void setListenerOnInvalidate(ListenerOnInvalidate<PrjGrpId> l) {
		this.mListenerOnInvalidate = l;
	}

	public void setListenerOnSettingContent(ListenerOnSettingContent l) {
		mListenerOnSettingContent = l;
	}

	/**
	 * Implemented by subclasses, which own the group structure of the model.
	 */
	public abstract void removePrjGrp(PrjGrpId prjGrpId);

	public abstract void movePrjGrp(PrjGrpId prjGrpId, PrjGrpId maxPrjGroupId);

	/**
	 * Replaces the view getView would create; postInvalidateView and the viewport methods then act
	 * on this view.
	 */
	public void setView(IViewProjectEngine view) {
		this.mViewProjectEngine = view;
	}
}
