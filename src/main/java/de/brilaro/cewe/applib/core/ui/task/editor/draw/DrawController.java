/*
 * Runs the editor's freehand drawing mode for one target area of the project document. Entry
 * (enableDrawMode, then startDrawMode) blocks touches and zooms the view to the area. A background
 * task then loads the vector drawing entangled with that area, and the main thread maps its
 * strokes to screen coordinates and shows a drawing view over a screenshot of the page, with the
 * pen toolbar as action mode. Exit (disableDrawingMode) maps the strokes back, saves them as a new
 * data-store file or removes an empty drawing area, records an undo snapshot and tears the views
 * down. Both paths share mTargetArea, mDrawingArea, mToolbar and the view container, and each
 * background task hands its UI work to the main thread with a post and a wait on a monitor.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.draw;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.TextStyle;

import de.brilaro.android.core.api.Devices;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.android.core.ui.dialogs.androidstandard.progress.ViewProgressTaskList;
import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.AbsProjectEngineController;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaDrawing;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneCategory;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.core.log.Log;
import de.brilaro.renreria.model.Drawing;
import de.brilaro.renreria.model.PenSettings;
import de.brilaro.renreria.model.Stroke;
import de.brilaro.renreria.ui.DrawingAreas;
import de.brilaro.renreria.ui.DrawingToolbar;
import de.brilaro.renreria.ui.IDrawingArea;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.FlatLock;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

public class DrawController {

    /**
     * Opaque black in ARGB. It is the pen colour used when neither the html text of the target
     * area nor the template font supplies a non-zero colour.
     */
    public static int DefaultForegroundColor = 0xFF000000;
    private final UIS_Editor mEditor;
    private final Context mContext;
    /**
     * Holds the live drawing view. It is set in startDrawMode's main-thread setup and set back to
     * null during teardown in disableDrawingMode.
     */
    private IDrawingArea mDrawingArea;
    private ListenerDrawController mListener;
    private LayoutFrame mViewContainer;
    private IMatrix mViewMatrix;
    private DrawingToolbar mToolbar;
    /**
     * Filled from the strokes of the last non-empty drawing that disableDrawingMode saves. Each is
     * then replaced by a new PenSettings built from it.
     */
    private PenSettings mMostRecentPen = null;
    private PenSettings mMostRecentEraser;
    private PenSettings mMostRecentSettings;
    /**
     * True when loadDrawing failed and a new empty Drawing was made. In that case the setup saves
     * the drawing at once so the drawing area gets a data-store Id.
     */
    private boolean mDrawingIsEmpty = true;
    /**
     * Set by enableDrawMode and dereferenced by acquireAreaDrawing, getEntangledDrawingArea and
     * both matrix helpers, so it must be set before any of them runs.
     */
    private Area mTargetArea;
    private FlatLock mDrawModeLock = new FlatLock();

    /**
     * Only stores the editor and its context. The container starts GONE, so isDrawModeEnabled
     * reports false until startDrawMode makes it visible.
     */
    public DrawController(UIS_Editor editor) {
        mEditor = editor;
        mContext = editor.getContext();

        // the view container is created once and only filled/emptied when the draw mode changes
        mViewContainer = new LayoutFrame(mContext);
        mViewContainer.setVisibility(View.GONE);
    }

    //initialize Stuff needed for Drawing or maybe saving the drawing
    private AreaDrawing acquireAreaDrawing() {
        AreaDrawing drawing;
        // Reuses the drawing area already entangled with the target. Only when none is found is a
        // new Drawing area added, either to the current page group's USER subgroup or beside the
        // target area. Both areas then get the target id in their entangled marker sets, which is
        // what getEntangledDrawingArea matches on next time.
        drawing = getEntangledDrawingArea();

        AbsProjectEngineController ctrl = mEditor.getPrjEngineCtrl();

        ProjectDocument prj = (ProjectDocument) mEditor.getProject().getModel().get();
        if (drawing == null) {
            Area area;
            if (mTargetArea == null) {
                area = prj.addArea((GroupId) ctrl.getCurrentPrjGrpId(), SubGroupId.USER(), AreaType.Drawing);
            } else {
                area = prj.addArea(mTargetArea.getParentGroup().getId(), mTargetArea.getParentSubGroup().getId(), AreaType.Drawing);
            }
            area.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).put(mTargetArea.getId());
            mTargetArea.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).put(mTargetArea.getId());

            drawing = area.getAbstraction(AreaDrawing.class);
            // The z-order of the entangled pair is restored only right after a new drawing area
            // has been created.
            mEditor.getPrjEngineCtrl().getEngineEdit().restoreZOrderForEntangledAreas(mTargetArea);

        }

        // The drawing area is resized on every call to the first BLEED/FULL plane of its parent
        // group, so strokes can reach into the bleed and the area follows later group changes.
        // get(0) expects at least one such plane to exist.
        RectF parentTrimPotFromProject = prj.getGroup(drawing.getArea().getParentGroup().getId()).filterPlanes(new AbsBarController.CategoryAndCond(PlaneCategory.BLEED, PlaneCategory.FULL)).get(0).getInset().asRectF();
        ctrl.getViewportInViewCoordinates();

        drawing.setLeft(parentTrimPotFromProject.left);
        drawing.setTop(parentTrimPotFromProject.top);
        drawing.setWidth(parentTrimPotFromProject.width());
        drawing.setHeight(parentTrimPotFromProject.height());

        // Every caller of getDrawingAreaOuterMatrix in this class runs this method first, so
        // mViewMatrix is set by the time that method reads it.
        mViewMatrix = ctrl.getViewMatrix();
        return drawing;
    }

    /**
     * Returns the inverse of the engine's view matrix after that matrix has been pre-rotated by
     * the project orientation. A view point is therefore first mapped by the inverse view matrix
     * and then rotated back by the orientation angle. The Matrix is first filled from mViewMatrix,
     * but its values are replaced at the end, so only the inverted rotated matrix is returned.
     */
    protected Matrix getDrawingAreaOuterMatrix(AreaDrawing areaDrawing) {
        final float[] viewMatrixValues = new float[9];
        mViewMatrix.getValues(viewMatrixValues);

        final Matrix viewMatrix = new Matrix();
        viewMatrix.setValues(viewMatrixValues);

        AbsProjectEngineController ctrl = mEditor.getPrjEngineCtrl();

        // First: Take the view matrix and rotate it to match exactly the areas parent groups rotation.
        final UtilWDYPPM.Orientation projectOrientation = mEditor.getPrjEngineCtrl().getProjectOrientation();


        // preRotate and invert below act on this object in place.
        IMatrix clone = ctrl.getViewMatrix();

        final float[] vals = new float[9];


        ProjectDocument prj = (ProjectDocument) mEditor.getProject().getModel().get();
        // The rotation pivots on the centre of the target group's first CUT/FULL plane.
        RectF cutRectProject = prj.getGroup(mTargetArea.getParentGroup().getId()).filterPlanes(new AbsBarController.CategoryAndCond(PlaneCategory.CUT, PlaneCategory.FULL)).get(0).getInset().asRectF();

        // For example, with a 90 degree orientation and a cut rect from (0,0) to (200,100), the
        // pivot is (100,50).
        clone.preRotate(projectOrientation.getRotationDegree(), cutRectProject.centerX(), cutRectProject.centerY());
        clone.invert(clone);

        clone.getValues(vals);

        viewMatrix.setValues(vals);

        return viewMatrix;
    }

    /**
     * Because preConcat makes the last added matrix apply first, a point passes through
     * outerMatrix, then the inverse of the drawing area's outer matrix, then the target-to-drawing
     * transform, then the area's outer matrix, then the inverse of outerMatrix. The result is that
     * transform conjugated into view space. The method can add a drawing area to the project,
     * because it goes through acquireAreaDrawing.
     */
    protected Matrix getDrawingAreaInnerMatrix() {
        AreaDrawing dr = acquireAreaDrawing();

        Matrix mapTargetAreaIntoOuter = AreaHelper.convertTransform(mTargetArea, dr.getArea());
        Matrix mapIntoOuter_container_self_1 = new Matrix();
        mapTargetAreaIntoOuter.invert(mapIntoOuter_container_self_1);

        Matrix mapOuterIntoNormInner = AreaHelper.getOuterMatrix(dr.getArea());
        Matrix mapOuterIntoNormInner_container = new Matrix();
        mapOuterIntoNormInner.invert(mapOuterIntoNormInner_container);

        Matrix outerMatrix = getDrawingAreaOuterMatrix(dr);
        Matrix container_self = new Matrix();
        outerMatrix.invert(container_self);

        Matrix result = new Matrix();
        result.preConcat(container_self);
        result.preConcat(mapOuterIntoNormInner);
        result.preConcat(mapTargetAreaIntoOuter);
        result.preConcat(mapOuterIntoNormInner_container);
        result.preConcat(outerMatrix);

        return result;
    }

    /**
     * Dismantles a view tree depth-first. Children are handled before their parent is emptied, and
     * the view's own listeners and background are cleared last.
     */
    static void shred(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            // dispatch to children
            for (int i = vg.getChildCount() - 1; i >= 0; i--) {
                View child = vg.getChildAt(i);
                shred(child);
            }
            // preserve focus and remove children
            if (vg instanceof AdapterView) {
                try {
                    ((AdapterView) vg).setOnItemClickListener(null);
                } catch (Throwable th) {
                }
                vg.removeAllViewsInLayout();
                vg.setFocusableInTouchMode(true);
                vg.setFocusable(true);
                vg.requestFocus();
            } else {

                // For other groups, a throwaway focusable child is added, focused and removed
                // again. This leaves focus on a view inside this group while its real children are
                // gone.
                vg.removeAllViews();
                View focusDummy = new View(vg.getContext());
                focusDummy.setFocusableInTouchMode(true);
                focusDummy.setFocusable(true);
                vg.addView(focusDummy);
                focusDummy.requestFocus();
                vg.removeAllViews();
            }
        }
        // AdapterView throws from setOnClickListener, so the call is wrapped and its exception
        // ignored.
        try {
            v.setOnClickListener(null);
        } catch (Throwable th) {

        }

        v.setOnTouchListener(null);
        v.setBackgroundDrawable(null);
    }

    /**
     * Writes the drawing to a new file named with a random UUID plus ".vec" under "drawings". It
     * then reads that path back to get the data-store Id and stores the Id on the area. Only a
     * failed read-back makes it return false; a failed write is logged, and it throws only in
     * debug builds.
     */
    boolean saveDrawing(final AreaDrawing drawingArea, final Drawing drawing) {

        // A fresh name on every save means an edited drawing gets a new file and Id rather than
        // overwriting the previous one.
        final UUID uuid = UUID.randomUUID();
        Path path = Path.create("drawings", uuid.toString() + ".vec");
        final Result<?, DSErr> wr = DS.write(mEditor.getProject().getData(), path,
                (outputStream) -> {
                    drawing.writeToStream(outputStream);
                    return Result.none();
                });

        if (!wr.isOk()) {
            wr.logErr();
            if (mEditor.getController().isDebug()) {
                throw new RuntimeException(wr.getErr().asException());
            }

        }

        // The Id comes from the DTId part of the read-back DTO and becomes the area's drawing
        // reference, which loadDrawing later reads.
        final Result<DTO, DSErr> read = DS.get(mEditor.getProject().getData(), path);
        if (read.isOk()) {
            Id id = read.get().get(DTId.class).get();
            drawingArea.setDrawing(id);
            return true;
        }

        return false;
    }

    public void disableDrawingMode() {
        // With no children the draw mode is not shown, or is already torn down, so repeated calls
        // do nothing.
        if (mViewContainer.getChildCount() == 0) {
            return;
        }

        // the drawing is stored in a background task; the ui teardown is posted
        // to the main thread and the task waits until it has run
        final AreaDrawing drawing;

        if (mTargetArea != null && mDrawingArea != null) {
            // Runs on the calling thread before the task starts, and may add a drawing area if
            // none is entangled yet.
            drawing = acquireAreaDrawing();
        } else {
            drawing = null;
        }

        final AbsProjectEngineController ctrl = mEditor.getPrjEngineCtrl();

        // TODO quit early if no drawing and no view around yet
        FlatLock lock = new FlatLock();

        // A fresh lock is held here and released only after Dlg.showTask returns. The task's
        // lock() below therefore cannot pass until the progress dialog has been shown.
        lock.tryLock();
        Task task = Task.create(Exec.inLimitedBackground(), () -> {

            if (mTargetArea != null && mDrawingArea != null) {

                ProjectDocument prj = (ProjectDocument) mEditor.getProject().getModel().get();

                // For an empty drawing, the target's entangled marker entry is dropped and the
                // drawing area is removed, so nothing empty is stored.
                if (mDrawingArea.getCurrentDrawing().isEmpty()) {
                    // an empty drawing is not kept, so just delete the AreaDrawing

                    mTargetArea.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).remove(mTargetArea.getId());

                    prj.removeArea(drawing.getArea().getId());
                } else {

                    Matrix mapIntoOuter = AreaHelper.getOuterMatrix(drawing.getArea());
                    Matrix convertTransformFromAreaToTargetAreaNorm = AreaHelper.convertTransform(mTargetArea, mapIntoOuter);
                    // The matrix built from here is the inverse of the view rotation, then the
                    // drawing area's outer matrix, then the area-to-target transform. After the
                    // invert, it is the exact inverse of the forward matrix startDrawMode applied,
                    // as long as the view, orientation and area geometry are unchanged.
                    Matrix outerMapIntoInner = getDrawingAreaOuterMatrix(drawing);

                    Matrix fix = new Matrix();
                    outerMapIntoInner.invert(fix);

                    // we draw in the world coordinates, but want to store our drawing
                    // as a normalized transform, so the view transformation is reversed

                    fix.preConcat(mapIntoOuter);
                    fix.preConcat(convertTransformFromAreaToTargetAreaNorm);

                    // For example, if the forward matrix doubled coordinates and shifted them by
                    // (10,0), a stroke point at (30,40) on screen returns to (10,20).
                    fix.invert(fix);

                    // android Matrix > float[] > IMatrix
                    IMatrix inIMatrix = AndroidGraphics.getInstance().createMatrix();


                    float[] iMatrixVal = new float[9];
                    fix.getValues(iMatrixVal);
                    inIMatrix.setValues(iMatrixVal);

                    // The strokes are changed in place before they are written, so the view's
                    // drawing is in stored coordinates from here on.
                    mDrawingArea.getCurrentDrawing().applyMatrix(inIMatrix);

                    // save the matrix

                    float[] values = new float[9];
                    convertTransformFromAreaToTargetAreaNorm.getValues(values);
                    // Only the area-to-target transform is stored beside the drawing Id; it does
                    // not include the view or orientation parts.
                    drawing.setDrawingMatrix(values);

                    // save the drawing to the ds
                    if (!saveDrawing(drawing, mDrawingArea.getCurrentDrawing())) {
                        if (mEditor.getController().isDebug()) {
                            throw new RuntimeException("Saving drawing failed");
                        } else {

                            drawing.getArea().getParentDocument().removeArea(drawing.getArea().getId());
                        }
                    }

                    // After the loop, the fields hold the last eraser, the last non-eraser pen and
                    // the last pen of either kind. A field keeps its earlier value when the
                    // drawing has no stroke of that kind.
                    for (Stroke stroke : mDrawingArea.getCurrentDrawing().getStrokes()) {
                        PenSettings pen = stroke.pen();
                        if (pen.isEraser()) {
                            mMostRecentEraser = pen;
                        } else {
                            mMostRecentPen = pen;
                        }
                        mMostRecentSettings = pen;
                    }

                    if (mMostRecentPen != null) {
                        mMostRecentPen = new PenSettings(mMostRecentPen);
                    }
                    if (mMostRecentEraser != null) {
                        mMostRecentEraser = new PenSettings(mMostRecentEraser);
                    }
                    if (mMostRecentSettings != null) {
                        mMostRecentSettings = new PenSettings(mMostRecentSettings);
                    }
                }

                // One undo snapshot is taken per exit whenever a target area and a drawing view
                // existed, whether the area was removed or saved.
                mEditor.getPrjEngineCtrl().dispatchUndoSnapshot(HistoryAction.DRAWING_CHANGED);
            }

            try {
                // Blocks until disableDrawingMode has shown the dialog and released the lock.
                lock.lock();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            final Object notify = new Object();

            // Read here so the posted runnable knows whether the app toolbar was hidden at entry
            // and must be shown again.
            boolean dynamicallyChangeToolbarVisibility = mContext.getResources().getBoolean(
                    R.bool.drawing_mode_change_toolbar_visibility_dynamically);

            // The monitor is held while posting, so the runnable's notifyAll cannot run until
            // wait() below releases it, and the wake-up cannot be lost.
            synchronized (notify) {
                mEditor.getController().postDelayed(() -> {
                    try {
                        mEditor.getActionbarConfigurator().setActionMode((View) null).apply();
                        if (dynamicallyChangeToolbarVisibility) {
                            mEditor.getController().getToolBar().setVisibility(View.VISIBLE);
                        }
                        // The drawing view is dismantled and destroyed before the container is
                        // emptied. Nulling it makes a second teardown skip this step.
                        if (mDrawingArea != null) {
                            shred(mDrawingArea.getMainView());
                            mDrawingArea.destroy();
                            mDrawingArea = null;
                        }
                        shred(mViewContainer);
                        mViewContainer.removeAllViews();
                        mViewContainer.setVisibility(View.GONE);
                        mEditor.showNavigation();
                        mEditor.getViewToolsBar().show();

                        ctrl.invalidate();

                        // explicit removal of a focusable dummy view
                        mViewContainer.addView(new View(mContext));
                        mViewContainer.getChildAt(0).setFocusable(true);
                        mViewContainer.getChildAt(0).setFocusableInTouchMode(true);
                        mViewContainer.getChildAt(0).requestFocus();

                        // After this the container has no children again, which lets
                        // enableDrawMode start a new session.
                        mViewContainer.removeAllViews();

                        // explicit shred of buttons
                        shred(mToolbar.getMainLayout());
                        mToolbar = null;

                        if (mListener != null) {
                            mListener.onDrawModeDisabled();
                        }

                        // Pairs with lockOrientation in enableDrawMode.
                        mEditor.getController().unlockOrientation();
                        // Posted separately, so the view matrix reset and redraw run after this
                        // teardown runnable has finished.
                        mEditor.getController().post(new Runnable() {
                            @Override
                            public void run() {
                                mEditor.getPrjEngineCtrl().resetViewMatrix(true);
                                mEditor.getPrjEngineCtrl().invalidate();
                            }
                        });

                        // Pairs with setStateSwitchAllowed(false) in enableDrawMode.
                        mEditor.setStateSwitchAllowed(true);
                    } finally {
                        // The finally block always releases the waiting task, even when part of
                        // the teardown throws.
                        synchronized (notify) {
                            notify.notifyAll();
                        }
                    }

                }, 50);

                try {
                    notify.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();

                }
            }

            return Result.none();
        });

        // The dialog cannot be cancelled, so the task always runs through the save and the
        // teardown.
        Dlg.showTask(mContext, Optional.none(), ViewProgressTaskList.TaskType.NOT_CANCELABLE, task);
        lock.unlock();
    }

    /**
     * For each id in the target's entangled marker set, scans the sorted areas of the current page
     * group, skipping the target itself. It returns the first area that has an AreaDrawing and
     * whose own entangled set contains that id. It returns null when the target has no such marker
     * set or nothing matches.
     */
    private AreaDrawing getEntangledDrawingArea() {
        AbsProjectEngineController ctrl = mEditor.getPrjEngineCtrl();

        ProjectDocument prj = (ProjectDocument) mEditor.getProject().getModel().get();

        //Area already has a drawing?
        Markers.MarkerSet<String> mrkGrp = mTargetArea.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED);
        if (mrkGrp != null) {
            for (String areaId : mrkGrp) {
                List<Area> sortedAreas = prj.getGroup((GroupId) ctrl.getCurrentPrjGrpId()).getSortedAreas();
                for (Area tmp : sortedAreas) {
                    if (tmp == mTargetArea) {
                        continue;
                    }
                    if (tmp.hasAbstraction(AreaDrawing.class)) {
                        if (tmp.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).has(areaId)) {
                            return tmp.getAbstraction(AreaDrawing.class);
                        }
                    }
                }
            }
        }
        return null;
    }

    public void toggleDrawMode() {
        // Chooses the branch by the container's visibility, through isDrawModeEnabled.
        if (isDrawModeEnabled()) {
            disableDrawingMode();
        } else {
            enableDrawMode();
        }
    }

    public void enableDrawMode() {
        // Passes no area. The overload below returns at once for a null area, so drawing starts
        // only through enableDrawMode(Area).
        enableDrawMode(null);
    }

    public void enableDrawMode(final Area area) {


        // The container still has children while a previous session is being torn down.
        if (mViewContainer.getChildCount() > 0) {
            // the draw mode view is still in use, so we cant do much here
            return;
        }

        // drawing needs a target area for its toolbar and placement
        if (area == null) {
            return;
        }

        // block touches until the drawing ui is set up
        ((Activity) mEditor.getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        mEditor.getPrjEngineCtrl().getEngineTouch().setIgnoreAllEvents(true);

        mEditor.setStateSwitchAllowed(false);

        mEditor.getController().lockOrientation();

        // Must be set before startDrawMode runs, since every step of that setup reads it.
        this.mTargetArea = area;

        if (area != null) {
            // The toolbar starts with default pen settings. startDrawMode later sets its pen,
            // eraser and pen to edit from the loaded drawing.
            PenSettings penSettings = new PenSettings();

            mToolbar = new DrawingToolbar(mContext, penSettings, mEditor.getRecentColorController());
            // A minimum width of 200 dp, converted to pixels for the current display.
            mToolbar.setSettingsViewMinWidth(UIProperties.dipToPix(200f));

            mToolbar.setSettingsClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // detach the settings layout from its previous parent
                    if (mToolbar.getToolSettingsLayout().getParent() != null) {
                        ((ViewGroup) mToolbar.getToolSettingsLayout().getParent()).removeView(mToolbar.getToolSettingsLayout());
                    }

                    Dlg.buildContent(mContext)
                        .setTitle(R.string.button_settings)
                        .setContent(mToolbar.getToolSettingsLayout())
                        .addButton(TextRes.from(R.string.button_okay), new OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();

                }
            });
            mEditor.getPrjEngineCtrl().clearSelection();
            mEditor.getViewToolsBar().hide();
            mEditor.hideNavigation();

            // The view is first zoomed to the area. startDrawMode is scheduled only after that
            // reset, because its setup reads the engine's view matrix.
            mEditor.getController().post(() -> {
                mEditor.getPrjEngineCtrl().resetViewMatrix(true, area, 50f);

                startDrawMode(400);
            });
        } else {
            startDrawMode(0);
        }
    }

    /**
     * Throws when no entangled drawing area exists or the stored drawing cannot be read.
     * startDrawMode catches every failure and starts from an empty Drawing instead.
     */
    private Drawing loadDrawing() throws Exception {
        AreaDrawing areaDrawing = getEntangledDrawingArea();
        if (areaDrawing == null) {
            throw new Exception("AreaDrawing is null, so the drawing cannot be loaded");
        }

        final Result<Drawing, DSErr> read = DS.read(mEditor.getProject().getData(), areaDrawing.getDrawing(),
                (inputStream) -> {
                    Drawing d = new Drawing();

                    try {
                        d.readFromStream(inputStream);
                    } catch (Exception e) {
                        // Wrapped as IOException so that any parse error can leave the reader
                        // lambda.
                        throw new IOException(e);
                    }

                    return Result.ok(d);
                });
        if (read.isOk()) {
            return read.get();
        } else {
            throw new Exception(read.getErr().asException());
        }
    }

    /**
     * After the given delay, on the main thread, shows a non-cancelable progress dialog for a
     * background task. That task loads the drawing and chooses pens, then posts the view setup
     * back to the main thread and waits for it.
     */
    private void startDrawMode(final int delayedMillis) {
        mEditor.getController().postDelayed(() -> {
            FlatLock lock = new FlatLock();
            try {
                // Held until Dlg.showTask has returned, so the task's second lock() waits for the
                // dialog.
                lock.lock();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }

            Task task = Task.create(Exec.inBackground(), () -> {
                // tries to read the Drawing from the AreaDrawing.
                // if any error occurs, a empty drawing is created

                Drawing loadedDrawing;
                try {
                    loadedDrawing = loadDrawing();
                    // mDrawingIsEmpty marks whether the drawing came from storage or is a new one,
                    // which the setup uses to decide on an immediate save.
                    mDrawingIsEmpty = false;
                } catch (Exception e) {
                    Log.d(getClass(), "can't load drawing of area: " + (mTargetArea != null ? mTargetArea.getId() : "null"), e);
                    mDrawingIsEmpty = true;
                    loadedDrawing = new Drawing();
                }
                final Drawing drawing = loadedDrawing;

                // take the last pen and the last eraser of the drawing, if any
                PenSettings penToEdit = null;
                PenSettings recentPenSettings = null;
                PenSettings recentEraserSettings = null;
                if (!drawing.isEmpty()) {

                    // Take strokes pen A, eraser E, pen B: after the loop the pen is a copy of B,
                    // the eraser a copy of E, and the pen to edit B. With only erasers, the pen to
                    // edit stays null.
                    for (Stroke stroke : drawing.getStrokes()) {

                        PenSettings pen = stroke.pen();

                        if (pen.isEraser()) {
                            recentEraserSettings = new PenSettings(pen);
                        } else {
                            recentPenSettings = new PenSettings(pen);

                        }
                        penToEdit = recentPenSettings; // so when it ends, take a pen at least
                    }
                }

                // Without a drawing pen, any eraser found is dropped too. Otherwise the last
                // drawing pen is the one edited.
                if (recentPenSettings == null) {
                    recentEraserSettings = null;
                } else {
                    penToEdit = recentPenSettings;
                }

                if (drawing.isEmpty() && penToEdit != null && penToEdit.isEraser()) {
                    penToEdit = recentPenSettings;
                }

                // Default pen, 10 wide. For an html area the colour is the first colour of its
                // text, with zero treated as none and replaced by black. For other areas it is the
                // template font colour, or black when there is no template.
                if (penToEdit == null) {
                    int color = 0x00000000;
                    if (mTargetArea.hasAbstraction(AreaHtml.class)) {
                        color = IHtmlTextEditorPPM.editHTML(mTargetArea.getAbstraction(AreaHtml.class)).getFirstColor();
                        if (color == 0x00000000) {
                            color = DefaultForegroundColor;
                        }
                    } else {
                        TextStyle templateFontConfig = mEditor.getPrjEngineCtrl().getEngineEdit().getTemplateFontConfig();

                        if (templateFontConfig != null) {
                            color = templateFontConfig.getColor();
                        } else {
                            color = DefaultForegroundColor;
                        }
                    }

                    penToEdit = new PenSettings();
                    penToEdit.setWidth(10f);
                    penToEdit.setColor(color);
                    // the default pen is also used as the toolbar pen
                    recentPenSettings = penToEdit;
                }

                if (recentEraserSettings != null) {
                    // The eraser, pen and pen to edit each reach the toolbar as a new PenSettings
                    // built from the chosen one.
                    mToolbar.setEraser(new PenSettings(recentEraserSettings));
                }

                if (recentPenSettings != null) {
                    mToolbar.setPen(new PenSettings(recentPenSettings));
                }

                mToolbar.setPenToEdit(new PenSettings(penToEdit));

                try {
                    // Waits until startDrawMode's main-thread part has shown the dialog and
                    // released the lock.
                    lock.lock();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return Result.none();
                }

                final Object notify = new Object();


                final boolean dynamicallyChangeToolbarVisibility = mContext.getResources().getBoolean(
                        R.bool.drawing_mode_change_toolbar_visibility_dynamically);

                // The same post-and-wait handoff as in disableDrawingMode, so the task ends only
                // after the UI setup has run.
                synchronized (notify) {
                    mEditor.getController().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // May add the drawing area now, if loading found none.
                                AreaDrawing areaDrawing = acquireAreaDrawing();
                                if (mDrawingIsEmpty) {

                                    // save the new empty drawing right away
                                    if (!saveDrawing(areaDrawing, drawing)) {
                                        if (mEditor.getController().isDebug()) {
                                            throw new RuntimeException("Saving drawing failed");
                                        } else {

                                            areaDrawing.getArea().getParentDocument().removeArea(areaDrawing.getArea().getId());

                                            mEditor.showNavigation();
                                            mEditor.getViewToolsBar().show();
                                            mEditor.getController().unlockOrientation();
                                            mEditor.setStateSwitchAllowed(true);
                                            disableDrawingMode();
                                            return;
                                        }
                                    }
                                }

                                // Ids of the other areas in the target's group that intersect the
                                // target, collected while the parent document is locked.
                                Set<String> bgAreas = new TreeSet<>();
                                synchronized (mTargetArea.getParentDocument()) {
                                    for (Area a : mTargetArea.getParentGroup().getSortedAreas()) {
                                        if (a != areaDrawing && AreaHelper.areasIntersect(a, mTargetArea)) {
                                            bgAreas.add(a.getId());
                                        }
                                    }
                                }

                                Matrix mapFromAtoOuter = AreaHelper.getOuterMatrix(areaDrawing.getArea());

                                Matrix convertTransformFromAreaToTargetAreaNorm = AreaHelper.convertTransform(mTargetArea, mapFromAtoOuter);

                                Matrix outerMatrix = getDrawingAreaOuterMatrix(areaDrawing);

                                Matrix fromAreaToMovie = new Matrix();

                                outerMatrix.invert(fromAreaToMovie);

                                fromAreaToMovie.preConcat(mapFromAtoOuter);

                                // For a stroke point, the area-to-target transform applies first,
                                // then the drawing area's outer matrix, then the orientation
                                // rotation and the view matrix. This takes stored coordinates to
                                // screen pixels, and disableDrawingMode applies the inverse.
                                fromAreaToMovie.preConcat(convertTransformFromAreaToTargetAreaNorm);




                                // this is the forward
                                final IMatrix fmmovie = AndroidGraphics.getInstance().createMatrix();
                                float[] b = new float[9];

                                fromAreaToMovie.getValues(b);
                                fmmovie.setValues(b);

                                // so if i apply fmMovie to the drawing, it should be ok

                                drawing.applyMatrix(fmmovie);


                                if (dynamicallyChangeToolbarVisibility) {
                                    mEditor.getController().getToolBar().setVisibility(View.GONE);
                                }

                                mDrawingArea = DrawingAreas.createTextureViewArea(mContext, drawing, mToolbar);
                                mDrawingArea.getMainView().setBackground(mEditor.getContext().getResources().getDrawable(R.drawable.default_structured_background));
                                mDrawingArea.setSmoothAll(true);


                                View mainView = mDrawingArea.getMainView();

                                mViewContainer.setGravity(Gravity.FILL);
                                // From here isDrawModeEnabled reports true, and the child count
                                // makes enableDrawMode refuse a new session.
                                mViewContainer.setVisibility(View.VISIBLE);
                                mViewContainer.addView(mainView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
                                TreeSet<String> high = new TreeSet<>();
                                TreeSet<String> low = new TreeSet<>();

                                high.add(areaDrawing.getArea().getId());
                                low.add(mTargetArea.getId());

                                mEditor.getPrjEngineCtrl().getEngineRender().updateEntangledAreas(mTargetArea.getId());
                                mEditor.getPrjEngineCtrl().getEngineRender().setElementsToDrawInHighRes(bgAreas);


                                // The screenshot is taken with the drawing area's id in one set
                                // and the target's id in the other. The intersecting areas are
                                // marked for high-resolution rendering only for this call.
                                final IBitmap normInner = mEditor.createScreenshotFromEngine(high, low);




                                mEditor.getPrjEngineCtrl().getEngineRender().setElementsToDrawInHighRes(null);

                                // The cast assumes the engine's screenshot is backed by an Android
                                // bitmap.
                                AndroidBitmap androidBitmap = (AndroidBitmap) normInner;
                                Bitmap
                                    toShow =
                                    Bitmap.createBitmap(androidBitmap.getWidth(), androidBitmap.getHeight(), Bitmap.Config.ARGB_8888);

                                Canvas canvas = new Canvas(toShow);

                                Paint paint = new Paint();
                                paint.setAntiAlias(false);
                                paint.setFilterBitmap(false);

                                Bitmap bmp = androidBitmap.getDelegate();
                                // The copy is shifted by (-1,-2), and the second draw wraps the
                                // top two rows to the bottom. For a height of 100, rows 0 to 97
                                // come from source rows 2 to 99, and rows 98 to 99 from source
                                // rows 0 to 1. The rightmost column stays transparent. Filtering
                                // and anti-aliasing are off, so pixels copy one to one.
                                canvas.drawBitmap(bmp, -1, -2, paint);
                                canvas.drawBitmap(bmp, -1, androidBitmap.getHeight() - 2, paint);


                                mDrawingArea.setBackgroundBitmap(toShow);

                                if (dynamicallyChangeToolbarVisibility) {
                                    mEditor.getController().getToolBar().setVisibility(View.GONE);
                                    mToolbar.getMainLayout().setBackgroundDrawable(mEditor.getController().getContext().getResources().getDrawable(R.drawable.action_bar_background));
                                }
                                // The toolbar becomes the action mode. When that mode is
                                // destroyed, draw mode is left, the side buttons come back and the
                                // engine redraws.
                                mEditor.getActionbarConfigurator().setActionMode(mToolbar.getMainLayout());
                                mEditor.getActionbarConfigurator().setListenerOnDestroyActionMode((e) -> {
                                    disableDrawingMode();
                                    mEditor.getPrjEngineCtrl().getEngineEdit().enableSideButtons();
                                    mEditor.getPrjEngineCtrl().invalidate();
                                });
                                mEditor.getActionbarConfigurator().apply();

                                if (mListener != null) {
                                    mListener.onDrawModeEnabled();
                                }

                            } finally {
                                // Always runs: it wakes the waiting task and removes the touch
                                // block added in enableDrawMode, also when the setup fails.
                                synchronized (notify) {
                                    notify.notifyAll();
                                }
                                ((Activity) mEditor.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                mEditor.getPrjEngineCtrl().getEngineTouch().setIgnoreAllEvents(false);
                            }

                        }
                    }, 50);
                    try {
                        notify.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return Result.none();
            });

            Dlg.showTask(mContext, Optional.none(), ViewProgressTaskList.TaskType.NOT_CANCELABLE, task);
            // Releasing the lock lets the task, which waits on its second lock(), continue.
            lock.unlock();
        }, delayedMillis);
    }

    /**
     * Returns true if the draw mode is enabled
     */
    public boolean isDrawModeEnabled() {
        // VISIBLE is set only by the setup in startDrawMode, and GONE by the constructor and
        // teardown.
        return mViewContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the view of the draw mode. Add this view to the main layout of
     * the applications UI.
     */
    public View getView() {
        // The same container instance is returned for the controller's whole lifetime; only its
        // children change.
        return mViewContainer;
    }


    public void setListener(ListenerDrawController l) {
        // Holds a single listener; a new call replaces the previous one.
        this.mListener = l;
    }

    public static boolean isDrawingSupported() {

        // Drawing is reported unsupported on devices that Devices flags with
        // BROKEN_DRAWING_LIFECYCLE.
        return !Devices.Bug.BROKEN_DRAWING_LIFECYCLE.isAffected();
    }

    /**
     * Both callbacks are called from runnables posted to the editor's controller, after the setup
     * or teardown has been applied.
     */
    public interface ListenerDrawController {
        void onDrawModeEnabled();

        void onDrawModeDisabled();
    }
}
