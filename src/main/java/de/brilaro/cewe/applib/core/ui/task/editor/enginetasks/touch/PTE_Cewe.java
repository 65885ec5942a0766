/*
 * Turns touch events on the editor canvas into marking, selection and handle gestures on project
 * areas, and into pan and zoom of the view matrix. onTouch routes each event to onTouchDefault or,
 * in drag-and-drop mode, to onTouchDnD. A down hit-tests view tools, area infos and the selected
 * area's handles, then marks the topmost area; moves drive onTouchMoveTool by mToolMode; up or
 * cancel ends the tool or turns a tap into a selection. Results go out through ListenerTools and
 * the other listeners. Scratch arrays, matrices and rectangles are shared, so read each result
 * before the next helper overwrites it.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch;

import android.content.Context;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.RectF;

import de.brilaro.android.core.touch.GDZoomTranslateRotate;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.UtilArea;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AbsEngineTask;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ImagePreviewsCallbacks;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.OutsideToolLocation;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ToolMode;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.infoproviders.IAreaInfoProvider;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectTouchEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.ISelectionFilter;
import de.brilaro.cewe.applib.core.utils.MatrixKt;
import de.brilaro.cewe.applib.core.utils.PerfCtr;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaHtmlWithAddress;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaSVG;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.SubGroupCategory;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.core.lang.Predicate;
import de.brilaro.core.lang.RefFloat;
import de.brilaro.core.log.Log;
import de.brilaro.core.math.UtilMath;
import de.brilaro.core.math.Vec2f;
import de.brilaro.wdg.android.AndroidMatrix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;

public class PTE_Cewe extends AbsEngineTask implements IProjectTouchEngine<Area, GroupId> {
    /**
     * Used by snapEveryAngle: a rotation within ROTATION_TOLERANCE_TO_SNAP_DEGREE of a multiple of
     * this value is pulled onto it, so 88.5 becomes 90 and 181 becomes 180, while 45 stays as it
     * is.
     */
    private static final float ROTATION_SNAPPING_DEGREE = 90;
    private static final float ROTATION_TOLERANCE_TO_SNAP_DEGREE = 3f;
    /**
     * Thresholds for the replay on up or cancel in onTouchDefault. Recorded moves newer than
     * TIME_IGNORE_LAST_MOVES milliseconds and within DISTANCE_IGNORE_LAST_MOVES_DIP of the up
     * point are skipped, and the newest move outside both limits is fed to onTouchMove once more.
     */
    private static final long DISTANCE_IGNORE_LAST_MOVES_DIP = 10;
    private static final long TIME_IGNORE_LAST_MOVES = 150;
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_LOG_ROTATION = false;
    /**
     * Squared before dipToPix in the constructor to give mMinDistToStartRot. That value is the
     * limit on the scaled distance from the diagonal at which a corner scale turns into a
     * rotation, which only happens while the outside rotate handle is disabled.
     */
    private static final float MIN_DIST_TO_START_ROTATION_DIP = 5.5f;
    public static final boolean ENABLE_SCALE_TOOLS_ON_THE_OUTSIDE = true;
    /**
     * Converted to pixels as mSnapDistance. snapToCustomLines divides it by the view scale so the
     * catch range stays the same on screen at any zoom.
     */
    private static final float SNAPPING_DISTANCE_DIP = 6;
    /**
     * Null or empty means every tool type passes isToolModeAllowed. Once addAllowedToolMode has
     * added types, only those pass, and onTouchDown also stops marking areas because
     * hasToolModeFilter becomes true.
     */
    private HashSet<ToolMode.TMType> mAllowedToolsFilter;
    /**
     * Write index into mLastMoves; the entries below it belong to the current gesture, with the
     * newest at mLastMovesIdxEnd - 1.
     */
    private int mLastMovesIdxEnd;
    /**
     * Set once the ring buffer has wrapped. The slots from mLastMovesIdxEnd to the end of the
     * array then also hold moves of this gesture, older than those below the index.
     */
    private boolean mLastMovesLooping;
    /**
     * The down event of the current default-mode gesture. It is later copied with
     * MotionEvent.obtainNoHistory to hand the view matrix a synthetic ACTION_DOWN when a custom
     * view tool gives up.
     */
    private MotionEvent mTouchDownMotionEvent;
    /**
     * Where a down landed relative to the cut rectangle; onTouchUpOrCancel fires a side click only
     * when the up lands on the same side.
     */
    private enum TouchLoc {NONE, LEFT_OF_PRJ, RIGHT_OF_PRJ, PRJ}

    /**
     * Width and height at the moment a scale enters edit mode. All later deltas in
     * onTouchMoveToolScale and the inner matrix scale factor are computed against these start
     * values, not against the live size.
     */
    private float mLastObjSelHeight;

    private float mLastObjSelWidth;

    /**
     * Cached content size of the selected image. It is cleared whenever the selection changes and
     * filled lazily by getObjSelImgSize.
     */
    private Dimension mObjSelectedImageSize;

    /**
     * Left and top of the selected area at the start of a move. Each move sets the position to
     * this start plus the finger offset from the down point, so errors do not accumulate from move
     * to move.
     */
    private float mLastObjSelTop;

    private float mLastObjSelLeft;

    /**
     * Center of the selected area in view coordinates when a rotation starts; the rotation angle
     * is measured around this point.
     */
    private float mTouchDownPivotY;

    private float mTouchDownPivotX;

    /**
     * True when the rotate touch started in the lower-right or upper-left quadrant around the
     * pivot. It decides whether the measured angle offset is added to or subtracted from the start
     * rotation.
     */
    private boolean mInvertRotation;

    /**
     * Down position in view coordinates; the move and rotate tools measure the finger offset and
     * the edit-mode slop from it.
     */
    private TouchLoc mTouchDownLoc = TouchLoc.NONE;
    protected float mTouchDownXView;
    protected float mTouchDownYView;
    /**
     * Position, in object coordinates, of the scale handle that won the hit test;
     * onTouchMoveToolScale measures the width and height deltas from it.
     */
    private float mTouchDownXObj;
    private float mTouchDownYObj;
    /**
     * True while the view shows the whole project as set by the reset path; the start of a view
     * gesture clears it through setIsViewFullscreen.
     */
    private boolean mIsViewFullscreen = false;

    /**
     * Line from the selected area's center to the down point of a corner scale. The finger's
     * distance from this line decides the switch from scaling to rotation.
     */
    private Vec2f mTouchDownDiagP1;
    private Vec2f mTouchDownDiagP2;

    /**
     * Selected area. Its handles are hit-tested on down, and the scale, move, rotate and inner
     * matrix tools act on it.
     */
    private Area mObjSelected;
    /**
     * Area marked under the finger during the current gesture. A tap ends with it becoming
     * selected; in inner matrix and drag-and-drop modes it is the swap or drop target.
     */
    private Area mObjMarked;
    /**
     * Area that was marked before the latest change, reported through getObjMarkedLastId; it is
     * set even when the previous mark was null.
     */
    private Area mObjMarkedLast;


    private enum TouchMode {DEFAULT, DRAG_AND_DROP}

    /**
     * Chooses between onTouchDefault and onTouchDnD in onTouch; it changes only through
     * setTouchModeNormal and setTouchModeDnD.
     */
    private TouchMode mTouchMode = TouchMode.DEFAULT;

    /**
     * Filter for picking under the finger. setTouchModeDnD sets it, and a down inside the selected
     * area's content replaces it with a filter for that area's type, which onTouchDefault then
     * uses to find swap targets.
     */
    private ISelectionFilter mFilterDnD;
    /**
     * Rotation of the selected area when a rotate drag enters edit mode. Each move computes the
     * new angle from this start, not from the previous move.
     */
    private float mLastRotation;
    /**
     * First area hit during the current drag-and-drop gesture; each later area is checked against
     * it in isSwappingForbiddenForProductSpecificReasons.
     */
    private Area mObjSelectedOnDnDStart;


    /**
     * One recorded move in view coordinates, with its SystemClock.uptimeMillis time stamp, stored
     * in mLastMoves.
     */
    private class LastMove {
        final float x;
        final float y;
        final long time;

        public LastMove(final float x, final float y, final long time) {
            this.x = x;
            this.y = y;
            this.time = time;
        }

    }


    /**
     * Pans and zooms the view matrix; it gets the raw window-space events whenever no area tool
     * owns the gesture.
     */
    protected GDZoomTranslateRotate mGDviewMatrix;

    /**
     * Drives the inner matrix of the selected area. onTouchDefault feeds it events remapped into
     * the area's unrotated frame, and containsToolInnerMatrix seeds it with the area's current
     * matrix on down.
     */
    private GDZoomTranslateRotate mGDinnerMatrix;

    /**
     * Active tool of the current gesture. Change it through setToolMode so edit-mode and listener
     * bookkeeping stay in step.
     */
    protected ToolMode mToolMode = ToolMode.NONE;
    /**
     * Ring buffer of moves for the replay on up. When all 1000 entries are full, writing restarts
     * at 0 and mLastMovesLooping is set.
     */
    private LastMove[] mLastMoves = new LastMove[1000]; //the moves till mLastMovesIdxEnd-1
    private float mLastXView;
    private float mLastYView;
    /**
     * Inner matrix of the selected area at scale start; setNewSize rebuilds each scaled inner
     * matrix from these values.
     */
    private final float[] mLastObjSelInnerMatrixValues = new float[9];
    /**
     * Where the move and rotate handles sit around the selected area. relocateToolsIfNeeded
     * changes them to keep the handles inside the viewport and off mRectToAvoidPlacingTools.
     */
    private OutsideToolLocation mToolLocMove = OutsideToolLocation.RIGHT;
    private OutsideToolLocation mToolLocRotate = OutsideToolLocation.BOTTOM;
    /**
     * Optional snap lines for custom view tools, in view coordinates before mSnapOffsetX and
     * mSnapOffsetY are added.
     */
    private List<Float> mCustomSnapLinesH;
    private List<Float> mCustomSnapLinesV;
    private float mSnapOffsetX;
    private float mSnapOffsetY;

    /**
     * Gates SnapController and border snapping in the move and scale tools.
     */
    private boolean mEnabledSnappingBorders = true;
    /**
     * True once the current tool has passed the touch slop or a long-press swap has begun. Before
     * that, move, rotate and scale only test the slop and change nothing.
     */
    private boolean mIsInToolEditMode;


    /**
     * Called without a null check by both gesture helpers' view callbacks and by
     * dispatchViewMatrix, so it must be set before touches arrive.
     */
    private IProjectTouchEngine.ListenerViewMatrix mListenerViewMatrix;
    /**
     * Receives mark, select and click events. mark, dispatchSelect and the up handling call it
     * without a null check, so it must be set before touches arrive.
     */
    protected ListenerTouchEngine mListenerTouchEngine;
    /**
     * Receives start, set and end events for every area tool; it is called without a null check.
     */
    private ListenerTools mListenerTools;
    private ListenerOnChangedLocTool mListenerOnChangedLocTool;
    /**
     * Viewport rectangle, in the same pixels as the handle positions from getToolViewportLoc, that
     * the move and rotate handles should not cover.
     */
    private RectF mRectToAvoidPlacingTools;


    /**
     * Default pick filter for marking and tapping, limited to Image, Html, HtmlWithAddress and SVG
     * areas.
     */
    protected SelectionFilterArea mFilterDefaultPick = new SelectionFilterArea(AreaType.Image, AreaType.Html, AreaType.HtmlWithAddress, AreaType.SVG);
    private ListenerOnEditingMode mOnEditingMode;
    private boolean mOutsideToolRotateEnabled = true;
    /**
     * Swap area captured when the long-press timer is posted; the timer only acts if getSwapArea
     * still returns the same area.
     */
    private Area mAreaSwapSource;
    /**
     * Delay in milliseconds before checkScale's runnable turns an undecided handle touch into a
     * scale tool.
     */
    private long mScaleTimeThreshold = 100;
    /**
     * Finger travel from the down point that a scale drag must exceed before any resize; the
     * constructor replaces this default with the scaled touch slop.
     */
    private float mScaleMoveThreshold = 5;
    private ListenerOnFullscreenChanged mListenerOnFullscreenChanged;
    /**
     * Only areas whose subgroup carries the EDITABLE category pass filterAreas, and so only they
     * can be picked.
     */
    private Predicate<SubGroupId> mSubGroupFilter = id -> id.getCategories().contains(SubGroupCategory.EDITABLE);
    /**
     * When true, onTouch reports every handled event as consumed, whatever the handlers returned.
     */
    private boolean mOnTouchReturnsTrue = true;
    protected ListenerOnMarkPlane mListenerOnMarkPlane;
    private ListenerOnToolModeChanged mListenerOnToolModeChanged;
    private ListenerSnapping mListenerSnapping;
    /**
     * Number of move or scale events in the current gesture that snapped to a border. It is reset
     * on down and by any move that did not snap, and reported on up through onSnappedBorder.
     */
    private int mSnapBorderCounter;

    /**
     * Scratch rectangle. The hit tests set and move it, so its contents are only valid until the
     * next hit-test helper runs.
     */
    private final RectF mTmpRectF = new RectF();
    private final RectF mTmpRectF2 = new RectF();
    /**
     * Shared point buffer. convertViewToObjSel and convertViewToObj return it, and several methods
     * reassign this field to the returned array, so copy the two values before calling another
     * helper.
     */
    private float[] mTmpPointValues = new float[2];
    private final float[] mTmpRectValues1 = new float[8];
    private final float[] mTmpRectValues2 = new float[8];
    /**
     * A counter rather than a flag, so nested callers of setIgnoreAllEvents can each ignore and
     * release events; onTouch drops events while it is above zero.
     */
    private AtomicInteger mIgnoreAllEvents = new AtomicInteger(0);
    /**
     * Down point of a scale touch. Once a move gets farther than mScaleMoveThreshold from it, it
     * is replaced by (Float.MIN_VALUE, Float.MIN_VALUE), and later moves are compared with that
     * point instead.
     */
    private Vec2f mScaleStartPoint = new Vec2f(0, 0);
    protected ImagePreviewsCallbacks mImagePreviewsCallbacks;
    /**
     * Maps view coordinates into the unrotated frame of the selected area, or of the marked area
     * inside onTouchDown. It is rebuilt before each use by a translate plus a rotation around the
     * area center.
     */
    private final IMatrix mInvertedObjSelMatrix;
    /**
     * Rebuilt by many helpers (convertViewToObj, move snapping, the solid-area checks, handle
     * placement), so no value can be kept in it across helper calls.
     */
    private final IMatrix mTmpMatrix1;
    private final IMatrix mTmpMatrix2;
    protected final AreaHelper mAreaHelper;
    private float mPaddingTop;
    private float mPaddingBottom;
    private float mPaddingRight;
    private float mPaddingLeft;
    /**
     * Distance of the outside handles from the area edge in view pixels; it is divided by the view
     * scale when placed in object coordinates.
     */
    private final int mOutsideToolOffset;
    /**
     * Extra hit margin around each handle, 10 dip. Like mToolRadius, it is divided by the view
     * scale before the hit tests.
     */
    final float mToolRadiusHitPadding;
    final float mToolRadius;
    private final int mMinDistToStartRot;
    private final int mSnapDistance;
    /**
     * Squared scaled touch slop, compared with squared distances in checkIfEditMode so no square
     * root is needed.
     */
    private int mTouchSlopSquare;
    /**
     * System long-press timeout, used as the delay before checkSwapContent's runnable starts a
     * swap.
     */
    private final long mTimeLongPress;
    /**
     * Adjusts move and scale positions toward snap targets; cleared on every up or cancel.
     */
    private final SnapController mSnapController;
    private final AreaInfosTouch mAreaInfos;
    /**
     * Candidate tool found by the down hit tests. It becomes mToolMode only when onTouchDown
     * accepts it or a delayed check promotes it.
     */
    protected ToolMode mNextToolMode;
    /**
     * Pending delayed checks. Each is removed from mHandler before a new one is posted, and again
     * on every up or cancel.
     */
    private Runnable mRunCheckScale;
    private Runnable mRunCheckSwap;
    /**
     * Center of the selected area, recomputed by both corner-snapping methods as the origin of the
     * diagonal.
     */
    private float mTouchDownSnappingY;
    private float mTouchDownSnappingX;


    /**
     * When false, the rotate handle is neither hit-tested nor placed, and a corner scale dragged
     * far enough off its diagonal turns into a rotation instead.
     */
    public void setOutsideToolRotateEnabled(boolean enabled) {
        mOutsideToolRotateEnabled = enabled;

    }

    /**
     * Adding the first type creates the filter, which from then on rejects every tool type not
     * added here.
     */
    public final void addAllowedToolMode(final ToolMode tm) {
        if (mAllowedToolsFilter == null) {
            mAllowedToolsFilter = new HashSet<>();
        }
        mAllowedToolsFilter.add(tm.type);

    }

    /**
     * Null restores the state in which every tool type is allowed.
     */
    public final void clearAllowedToolModeList() {
        mAllowedToolsFilter = null;
    }


    /**
     * All view-sized values are converted from dip here. initGestureDetector runs last because its
     * listeners use the matrices and helpers set up above.
     */
    public PTE_Cewe(Context ctx, final IGraphics g, final int outsideToolDistance, float toolRadiusDip, final AreaHelper areaHelper, SnapController snapController, ImagePreviewsCallbacks imagePreviewsCallbacks) {
        super(g);
        mImagePreviewsCallbacks = imagePreviewsCallbacks;

        // Scratch matrices come from the graphics backend. fitInnerMatrix and the inner matrix
        // listener cast them to AndroidMatrix, so the backend must create that type.
        mInvertedObjSelMatrix = mGraphics.createMatrix();
        mTmpMatrix1 = mGraphics.createMatrix();
        mTmpMatrix2 = mGraphics.createMatrix();
        mAreaHelper = areaHelper;
        // Default paddings of 8 dip on every side, used by computeFillScale and the reset
        // centering until setPadding replaces them.
        mPaddingLeft = UIProperties.dipToSubPix(8);
        mPaddingTop = UIProperties.dipToSubPix(8);
        mPaddingRight = UIProperties.dipToSubPix(8);
        mPaddingBottom = UIProperties.dipToSubPix(8);
        mOutsideToolOffset = outsideToolDistance;
        mToolRadiusHitPadding = UIProperties.dipToSubPix(10);
        mToolRadius = toolRadiusDip;
        mMinDistToStartRot = UIProperties.dipToPix(MIN_DIST_TO_START_ROTATION_DIP * MIN_DIST_TO_START_ROTATION_DIP);
        mSnapDistance = UIProperties.dipToPix(SNAPPING_DISTANCE_DIP);
        // The scaled touch slop serves twice: squared for checkIfEditMode, and plain as the travel
        // a scale drag needs before resizing.
        int scaledTouchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
        mTouchSlopSquare = scaledTouchSlop * scaledTouchSlop;
        mScaleMoveThreshold = scaledTouchSlop;
        mTimeLongPress = ViewConfiguration.getLongPressTimeout();
        mSnapController = snapController;
        mAreaInfos = new AreaInfosTouch(this);
        initGestureDetector(ctx);
    }


    /**
     * Builds two gesture helpers. One drives the view matrix with one- and two-finger pan and
     * two-finger zoom; the other drives the inner matrix of the selected area, and its listener
     * sends every new matrix to ListenerTools.
     */
    private void initGestureDetector(Context ctx) {
        mGDviewMatrix = new GDZoomTranslateRotate(ctx);
        mGDviewMatrix.setOnGestureListener(new GDZoomTranslateRotate.GDListener() {
            @Override
            public void onInteractionStart(final boolean fromUser) {

                // A start that is not from the user during a swap gesture only notifies. Otherwise
                // the engine enters editing, switches to VIEW_VIEW, drops the mark so that no tap
                // selects it on up, and leaves fullscreen.
                mListenerViewMatrix.onViewMatrixStart();
                if (mToolMode != ToolMode.SEL_AREA_SWAP_CONTENT || fromUser) {
                    setIsEditing(true);
                    if (mToolMode != ToolMode.VIEW_VIEW) {

                        setToolMode(ToolMode.VIEW_VIEW);
                        if (mObjMarked != null) {
                            mListenerTouchEngine.onRemMark(mObjMarked.getId());
                            mObjMarkedLast = mObjMarked;
                            mObjMarked = null;
                        }
                        if (mIsViewFullscreen) {
                            setIsViewFullscreen(false);
                        }
                    }
                }


            }

            @Override
            public void onMatrixChanged(Matrix cur_matrix, boolean fromUser) {
                // Copies the Android matrix into the engine's own IMatrix, created on first use,
                // applies it and informs the listener, then calls the onViewMatrixChangedByGD hook
                // for subclasses.
                cur_matrix.getValues(mTmpMatrixValuesA);
                if (mViewMatrix == null) {
                    mViewMatrix = mGraphics.createMatrix();
                }
                mViewMatrix.setValues(mTmpMatrixValuesA);
                setViewMatrix(mViewMatrix);
                mListenerViewMatrix.onViewMatrixChanged(mViewMatrix);
                onViewMatrixChangedByGD(mViewMatrix);

            }

            @Override
            public void onInteractionEnd(final boolean fromUser) {
                // Only an end that is not from the user resets VIEW_VIEW and editing here; for
                // user gestures, onTouchUpTool puts the tool back to NONE on up.
                mListenerViewMatrix.onViewMatrixEnd();
                if (!fromUser) {
                    if (mToolMode == ToolMode.VIEW_VIEW) {
                        setToolMode(ToolMode.NONE);
                    }
                    if (mToolMode != ToolMode.SEL_AREA_SWAP_CONTENT) {
                        setIsEditing(false);
                    }
                }
            }


        });

        GDZoomTranslateRotate.GDOptions gdOptions = new GDZoomTranslateRotate.GDOptions();
        gdOptions.panMatrixWith1Pointer = true;
        gdOptions.panMatrixWith2Pointers = true;
        gdOptions.zoomMatrixWith2Pointers = true;

        // Two-finger rotation of the view is off, so the view matrix only pans and zooms.
        gdOptions.rotateMatrixWith2Pointers = false;
        mGDviewMatrix.setGestureOptions(gdOptions);

        mGDinnerMatrix = new GDZoomTranslateRotate(ctx);
        // The content can be zoomed in at most 20 times.
        mGDinnerMatrix.setMaxScale(20);
        mGDinnerMatrix.setOnGestureListener(new GDZoomTranslateRotate.GDListener() {
            @Override
            public void onInteractionStart(final boolean fromUser) {

                // These callbacks dereference mObjSelected, so the helper must only get events
                // while an area is selected, which onTouchDefault checks before forwarding.
                mListenerTools.onInnerMatrixStart(mObjSelected.getId());
                setToolMode(ToolMode.SEL_AREA_INNER_MATRIX);
            }

            @Override
            public void onMatrixChanged(final Matrix cur_matrix, final boolean fromUser) {
                ((AndroidMatrix) mTmpMatrix1).set(cur_matrix);
                // Image content is refitted to the area size and image size on each change; other
                // content sends the matrix as the gesture produced it.
                if (mObjSelected.hasAbstraction(AreaImage.class)) {
                    fitInnerMatrix(mTmpMatrix1, mObjSelected.getWidth(), mObjSelected.getHeight(), getObjSelImgSize());
                }

                mTmpMatrix1.getValues(mTmpMatrixValuesA);
                setIsEditing(true);
                mListenerTools.onInnerMatrixSet(mObjSelected.getId(), mTmpMatrixValuesA);
            }

            @Override
            public void onInteractionEnd(final boolean fromUser) {
                // The multi-touch flag tells the listener whether a second finger took part since
                // the down.
                mListenerTools.onInnerMatrixEnd(mObjSelected.getId(), mGDinnerMatrix.isMultiTouchSinceTouchDown());
            }


        });
        GDZoomTranslateRotate.GDOptions gdOptions2 = new GDZoomTranslateRotate.GDOptions();
        gdOptions2.panMatrixWith1Pointer = true;
        gdOptions2.panMatrixWith2Pointers = true;
        gdOptions2.zoomMatrixWith2Pointers = true;
        // Two-finger scale, pan and rotate only start after their slop; containsToolInnerMatrix
        // sets the slop factor to the inverse view scale.
        gdOptions2.scaleCheckSlop2Pointer = true;
        gdOptions2.panCheckSlop2Pointer = true;
        gdOptions2.rotateCheckSlop2Pointer = true;

        mGDinnerMatrix.setGestureOptions(gdOptions2);

    }

    /**
     * Leaves only one-finger panning of the view: two-finger pan, zoom and rotation are turned
     * off.
     */
    public void disallowViewMatrixGestures() {
        GDZoomTranslateRotate.GDOptions gdOptions = new GDZoomTranslateRotate.GDOptions();
        gdOptions.panMatrixWith1Pointer = true;
        gdOptions.panMatrixWith2Pointers = false;
        gdOptions.zoomMatrixWith2Pointers = false;
        gdOptions.rotateMatrixWith2Pointers = false;
        mGDviewMatrix.setGestureOptions(gdOptions);
    }

    /**
     * Pushes an externally computed view matrix into the gesture helper so the next gesture starts
     * from it, then applies and announces it. Unlike gesture-driven changes,
     * onViewMatrixChangedByGD is not called.
     */
    protected void dispatchViewMatrix(IMatrix m) {
        m.getValues(mTmpMatrixValuesA);
        Matrix m2 = new Matrix();
        m2.setValues(mTmpMatrixValuesA);
        mGDviewMatrix.setCurrentMatrix(m2); //TODO is that safe ?
        setViewMatrix(m);
        mListenerViewMatrix.onViewMatrixChanged(m);
    }


    @Override
    public void setListenerTouchEngine(ListenerTouchEngine l) {
        mListenerTouchEngine = l;
    }

    public void setOnTouchReturnsTrue(boolean on) {
        mOnTouchReturnsTrue = on;
    }


    /**
     * Events are refused with false while setIgnoreAllEvents holds the counter above zero.
     * Otherwise the handler's result counts only after setOnTouchReturnsTrue(false), and PerfCtr
     * measures the time spent on each handled event.
     */
    @Override
    public boolean onTouch(MotionEvent me) {
        if (mIgnoreAllEvents.get() > 0) {
            return false;
        }
        long start = PerfCtr.startMeasure();
        try {

            boolean r;
            switch (mTouchMode) {
                case DRAG_AND_DROP:
                    r = onTouchDnD(me);
                    break;
                case DEFAULT:
                default: {
                    r = onTouchDefault(me);
                }
                break;
            }

            return mOnTouchReturnsTrue || r;
        } finally {
            PerfCtr.stopMeasure("PTE_Cewe::onTouch", start);
        }

    }

    public boolean isIgnoringAllEvent() {
        return mIgnoreAllEvents.get() > 0;
    }

    /**
     * Each true must be balanced by one false; two true calls need two false calls before events
     * flow again.
     */
    public void setIgnoreAllEvents(boolean ignore) {
        if (ignore) {
            mIgnoreAllEvents.incrementAndGet();
        } else {
            mIgnoreAllEvents.decrementAndGet();
        }
    }


    /**
     * A non-empty filter makes onTouchDown skip marking.
     */
    private boolean hasToolModeFilter() {
        return mAllowedToolsFilter != null && !mAllowedToolsFilter.isEmpty();
    }


    /**
     * Records moves, updates the tool state, hands the event to the matching gesture helper and
     * handles up or cancel. The result is true when a tool is active or when the mark or selection
     * changed during this event.
     */
    protected boolean onTouchDefault(final MotionEvent me) {
        // Kept only for the final comparison that decides the return value.
        final Area objSelected = mObjSelected;
        final Area objActive = mObjMarked;

        mObjSelectedOnDnDStart = null;
        final float xWin = me.getX ();
        final float yWin = me.getY ();
        mTmpPointValues [0] = xWin;
        mTmpPointValues [1] = yWin;
        // Converts in place from window coordinates to view coordinates before any hit test.
        convertRotWindowToView (mTmpPointValues);
        final float xView = mTmpPointValues [0];
        final float yView = mTmpPointValues [1];
        final int action = me.getAction();

        mLastXView = xView;
        mLastYView = yView;

        switch (action) {
            // A new gesture empties the move ring buffer.
            case MotionEvent.ACTION_DOWN:
                mTouchDownMotionEvent = me;

                mLastMovesLooping = false;
                mLastMovesIdxEnd = 0;

                onTouchDown(xView, yView);
                break;


            case MotionEvent.ACTION_MOVE:
                // Wraps the ring buffer: after 1000 moves, writing restarts at slot 0 and the
                // looping flag keeps the older slots valid for the replay search.
                if (mLastMovesIdxEnd >= mLastMoves.length) {
                    mLastMovesIdxEnd = 0;
                    mLastMovesLooping = true;
                }


                mLastMoves[mLastMovesIdxEnd++] = new LastMove(xView, yView, SystemClock.uptimeMillis());
                onTouchMove(xView, yView);
                break;
        }

        // Gesture-based area tools (inner matrix, area info, custom, and swap with a selection)
        // feed the inner matrix helper. Scale, move and rotate are driven only by onTouchMove
        // above. NONE, VIEW_VIEW and swap without a selection pan and zoom the view. ANY_AREA_INFO
        // modes come from a call taking an identifier, so they are tested by type.
        if (mToolMode != ToolMode.NONE && mToolMode != ToolMode.VIEW_VIEW && (mToolMode != ToolMode.SEL_AREA_SWAP_CONTENT || mObjSelected != null)) { //TODO gd options instead ?
            if (mToolMode == ToolMode.SEL_AREA_INNER_MATRIX || mToolMode.type == ToolMode.TMType.ANY_AREA_INFO || mToolMode == ToolMode.SEL_AREA_CUSTOM ||
                    (mToolMode == ToolMode.SEL_AREA_SWAP_CONTENT && mObjSelected != null)) {
                Area objTop = null;
                // While only one finger has been down, finds the areas under the finger with the
                // swap filter set on down. The selected area wins when it is among the hits, so
                // dragging inside it never marks an area lying on top.
                if (!mGDinnerMatrix.isMultiTouchSinceTouchDown() && mFilterDnD instanceof SelectionFilterArea) {
                    List<Area> objs = pickAreas(getGroup(), xView, yView, (SelectionFilterArea) mFilterDnD);
                    objTop = getAreaOnTop(objs);
                    for (Area obj : objs) {
                        if (obj == mObjSelected) {
                            objTop = mObjSelected;
                            break;
                        }
                    }
                }
                final Area objMarked = mObjMarked;
                // Acts only once editing has started and the finger has moved onto a different
                // area. In this class innerMatrixSwapAllowed returns false, so unless a subclass
                // overrides it the first branch applies and the mark is cleared.
                if (objTop != objMarked && mIsInToolEditMode) { //todo hier prüfen ob dieses Element getauscht werden darf
                    //kein tauschen erlaubt, falls mindestens einer der beiden nicht tauschbar ist
                    if (isSwappingForbiddenForProductSpecificReasons(mObjSelected, objTop != null ? objTop : objMarked) ||
                            (objTop != null && objTop.getMarkerHelper().isFixedContentSwappable()) ||
                            !innerMatrixSwapAllowed()) {
                        mark(null);
                    } else if (objTop == mObjSelected) {
                        // Back over the selected area, the previous target's preview ends, unless
                        // that target had no preview because its content is fixed or it has a
                        // variable background.
                        if (objMarked != null && !(objMarked.getMarkerHelper().isFixedContentSwappable()) && !(objMarked.getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_CONTENT_VARIABLE_BACKGROUND))) {
                            mark(null);
                            mListenerTools.onSwapInnerMatrixPreviewEnd(mObjSelected.getId(), objMarked.getId());
                        }
                    } else {
                        mark(objTop);
                        // After mark(objTop), the mark is null only when objTop was null, so
                        // objMarked is the previous non-null target here and its preview ends.
                        // Otherwise a preview starts for the new target when both sides allow
                        // swapping.
                        if (mObjMarked == null && !(objMarked.getMarkerHelper().isFixedContentSwappable()) && !(mObjSelected.getMarkerHelper().isFixedContentSwappable()) && !(mObjSelected.getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_CONTENT_VARIABLE_BACKGROUND))) {
                            mListenerTools.onSwapInnerMatrixPreviewEnd(mObjSelected.getId(), objMarked.getId());
                        } else if (!(mObjSelected.getMarkerHelper().isFixedContentSwappable()) && !(mObjMarked.getMarkerHelper().isFixedContentSwappable()) && !(mObjMarked.getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_CONTENT_VARIABLE_BACKGROUND))) {
                            mListenerTools.onSwapInnerMatrixPreviewStart(mObjSelected.getId(), mObjMarked.getId());
                        }
                    }
                }
                final GDZoomTranslateRotate gdInnerMatrix = mGDinnerMatrix;


                // The inner matrix is driven only while nothing is marked. The inverse transform
                // first translates by the area's top-left, then undoes its rotation around its
                // center: for an unrotated area at (100, 50), view point (130, 70) becomes (30,
                // 20). The event's window location is restored afterwards so the remapping stays
                // local to this step.
                if (mObjMarked == null && mObjSelected != null) {
                    mInvertedObjSelMatrix.setTranslate(-mObjSelected.getLeft(), -mObjSelected.getTop());
                    //calculate matrix to compensate rotation of object:
                    mInvertedObjSelMatrix.postRotate(-mObjSelected.getRotation(), mObjSelected.getWidth() / 2f, mObjSelected.getHeight() / 2f);
                    float[] xyTouchOnObj = convertViewToObjSel(xView, yView);

                    mTmpPointValues = xyTouchOnObj;
                    me.setLocation(mTmpPointValues[0], mTmpPointValues[1]);
                    gdInnerMatrix.onTouchEvent(me);
                    me.setLocation(xWin, yWin);
                } else if (mToolMode == ToolMode.SEL_AREA_SWAP_CONTENT) {
                    // With a target marked during a swap, further events pan and zoom the view.
                    mGDviewMatrix.onTouchEvent(me);
                }
            }
        } else {
            // No area tool owns the gesture, so the event pans or zooms the view.
            mGDviewMatrix.onTouchEvent(me);
        }

        // Up and cancel replay one recorded move before ending the tool, so the tool ends at that
        // move's position.
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                long cur_time = SystemClock.uptimeMillis();

                {
                    // Searches newest first. With the up at (100, 100) at t = 1000 and moves (99,
                    // 100) at 980, (95, 100) at 900 and (80, 100) at 800, the first two are within
                    // 150 ms and 10 units and are skipped, so (80, 100) is replayed. A gesture
                    // without moves replays nothing.
                    final int len = mLastMovesIdxEnd;
                    LastMove lastMoveGoodEnough = null;
                    // find the latest move that is old enough or far enough away from the up position
                    if (len > 0 || mLastMovesLooping) { //skip up only event
                        for (int i = len - 1; i >= 0; i--) {
                            final double distToLastMoveBack = getDistance(xView, yView, mLastMoves[i].x, mLastMoves[i].y);
                            if ((cur_time - mLastMoves[i].time) > TIME_IGNORE_LAST_MOVES ||
                                    distToLastMoveBack > DISTANCE_IGNORE_LAST_MOVES_DIP) {
                                lastMoveGoodEnough = mLastMoves[i];
                                break;
                            }
                        }
                        // After a wrap, the older part of the buffer is searched too, from the end
                        // of the array down to mLastMovesIdxEnd.
                        if (lastMoveGoodEnough == null && mLastMovesLooping) {
                            for (int i = mLastMoves.length - 1; i >= mLastMovesIdxEnd; i--) {
                                final double distToLastMoveBack = getDistance(xView, yView, mLastMoves[i].x, mLastMoves[i].y);
                                if ((cur_time - mLastMoves[i].time) > TIME_IGNORE_LAST_MOVES ||
                                        distToLastMoveBack > DISTANCE_IGNORE_LAST_MOVES_DIP) {
                                    lastMoveGoodEnough = mLastMoves[i];
                                    break;
                                }
                            }

                        }
                        if (lastMoveGoodEnough != null) {
                            onTouchMove(lastMoveGoodEnough.x, lastMoveGoodEnough.y);
                        }
                    }
                }
                // Runs after the replay, which may still change the tool state, for instance by
                // switching a corner scale to rotation.
                onTouchUpOrCancel(xView, yView);

                break;
        }

        return mToolMode != ToolMode.NONE || mObjMarked != objActive || mObjSelected != objSelected;
    }


    /**
     * Notifies the removal of the old mark before the new mark, and always records the old mark in
     * mObjMarkedLast. Marking the already marked area, null included, does nothing.
     */
    public void mark(Area obj) {
        if (obj == mObjMarked) {
            return;
        }
        if (mObjMarked != null) {
            mListenerTouchEngine.onRemMark(mObjMarked.getId());
        }
        if (obj != null) {

            mListenerTouchEngine.onMark(obj.getId());
        }
        mObjMarkedLast = mObjMarked;
        mObjMarked = obj;
    }

    /**
     * Uses mInvertedObjSelMatrix as last built, so callers must first set it for the intended
     * area. Returns the shared mTmpPointValues array, which the next conversion overwrites.
     */
    private float[] convertViewToObjSel(final float xView, final float yView) {
        mTmpPointValues[0] = xView;
        mTmpPointValues[1] = yView;

        mInvertedObjSelMatrix.mapPoints(mTmpPointValues);
        return mTmpPointValues;
    }

    /**
     * Rebuilds mTmpMatrix1 as the inverse of the area's placement and maps the point into the
     * area's unrotated frame: an unrotated area at (10, 20) maps view (15, 30) to (5, 10).
     * Overwrites mTmpMatrix1 and returns the shared point buffer.
     */
    final float[] convertViewToObj(Area obj, final float xView, final float yView) {
        mTmpMatrix1.setTranslate(-obj.getLeft(), -obj.getTop());
        mTmpMatrix1.postRotate(-obj.getRotation(), obj.getWidth() / 2f, obj.getHeight() / 2f);
        mTmpPointValues[0] = xView;
        mTmpPointValues[1] = yView;

        mTmpMatrix1.mapPoints(mTmpPointValues);

        return mTmpPointValues;
    }

    /**
     * Drag-and-drop handling. Every event clears the selection; down and move mark the plane or
     * area under the finger according to the filter type; up clears every mark. The event is
     * always reported as consumed.
     */
    protected boolean onTouchDnD(final MotionEvent me) {
        final float xWin = me.getX ();
        final float yWin = me.getY ();
        mTmpPointValues [0] = xWin;
        mTmpPointValues [1] = yWin;
        convertRotWindowToView (mTmpPointValues);
        final float xView = mTmpPointValues [0];
        final float yView = mTmpPointValues [1];
        final int action = me.getAction();


        mLastXView = xView;
        mLastYView = yView;
        dispatchSelect(null);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A plane filter marks the first matching plane whose inset contains the point,
                // and clears the plane mark when none does.
                if (mFilterDnD instanceof SelectionFilterPlane) {
                    final Plane prjPlane = pickPlane(xView, yView, (SelectionFilterPlane) mFilterDnD);
                    if (prjPlane == null) {


                        mListenerOnMarkPlane.onClearPlaneMark();
                    } else { //TODO deselec prev.


                        mListenerOnMarkPlane.onMarkPlane(prjPlane);

                    }
                } else if (mFilterDnD instanceof SelectionFilterArea) {
                    final Area obj = pickAreaOnTop(xView, yView, (SelectionFilterArea) mFilterDnD);
                    // The first non-null area hit in this gesture becomes the reference that later
                    // hits are checked against.
                    if (mObjSelectedOnDnDStart == null) {
                        mObjSelectedOnDnDStart = obj;
                    }
                    // Fixed-content areas, and pairs forbidden together with the start area, keep
                    // the current mark instead of marking the new area.
                    if (obj != null && obj.getMarkerHelper() != null && (obj.getMarkerHelper().isFixedContentSwappable() || isSwappingForbiddenForProductSpecificReasons(obj, mObjSelectedOnDnDStart))) {
                        break;
                    }
                    if (obj == mObjMarked) {
                        break;
                    }
                    mark(obj);
                }
                break;
            case MotionEvent.ACTION_UP:
                onDndActionUp();
                break;
        }

        return true;
    }

    /**
     * Reports the removal of any mark, clears the plane mark and resets the drag-and-drop
     * reference area.
     */
    private void onDndActionUp() {
        if (mObjMarked != null) {
            mListenerTouchEngine.onRemMark(mObjMarked.getId());
            mObjMarkedLast = mObjMarked;

        }
        mListenerOnMarkPlane.onClearPlaneMark();
        mObjMarked = null;
        mObjSelectedOnDnDStart = null;


    }

    /**
     * True while the view matrix helper is still animating, so further invalidation is requested.
     */
    @Override
    public boolean needMoreInvalidate() {
        return !mGDviewMatrix.hasAnimationEnded();
    }

    /**
     * Drops the selection and the mark without notifying ListenerTouchEngine, unlike
     * dispatchSelect and mark; the cached image size is cleared along with the selection.
     */
    @Override
    public void clearSelection() {
        if (mObjSelected != null) {
            mObjSelected = null;
            mObjSelectedImageSize = null;
        }
        if (mObjMarked != null) {
            mObjMarkedLast = mObjMarked;
            mObjMarked = null;
        }

    }

    /**
     * Looks the area up by id and sets it silently; neither onSelect nor onRemSelect is sent.
     */
    @Override
    public void select(final String id) {
        mObjSelected = getData().getArea(id);
        mObjSelectedImageSize = null;
    }

    /**
     * Sends onRemSelect for the old selection before onSelect for the new one, and clears the
     * cached image size. Selecting the current area again does nothing.
     */
    public void dispatchSelect(final Area obj) {
        if (mObjSelected == obj) {
            return;
        }
        if (mObjSelected != null) {
            mListenerTouchEngine.onRemSelect(mObjSelected.getId());
        }

        mObjSelected = obj;
        mObjSelectedImageSize = null;
        if (obj != null) {
            mListenerTouchEngine.onSelect(obj.getId());
        }
    }

    private boolean isToolModeAllowed(ToolMode tm) {
        return isToolModeAllowed(tm.type);
    }

    /**
     * With no filter, or an empty one, every type is allowed.
     */
    protected boolean isToolModeAllowed(ToolMode.TMType tmtype) {
        return mAllowedToolsFilter == null || mAllowedToolsFilter.isEmpty() || mAllowedToolsFilter.contains(tmtype);
    }

    /**
     * Runs the down hit tests for view tools and the selected area's handles without committing a
     * tool, for a caller asking whether a down would hit one; y is shifted up by insetTop first.
     * The tests still have side effects: touch-down fields, mFilterDnD and the delayed scale and
     * swap checks can be set, and a rotate or move hit sends onRotateStart or onMoveStart.
     */
    public boolean isTouchOnSelected(MotionEvent me, int insetTop) {
        final int action = me.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            final float xWin = me.getX();
            final float yWin = me.getY() - insetTop;

            mTmpPointValues[0] = xWin;
            mTmpPointValues[1] = yWin;
            convertRotWindowToView(mTmpPointValues);
            final float xView = mTmpPointValues[0];
            final float yView = mTmpPointValues[1];
            mNextToolMode = ToolMode.NONE;
            mSnapBorderCounter = 0;

            // - - view tools - - -
            Vec2f snapPos = snapToCustomLines(xView, yView);
            onTouchDownViewTool(snapPos.x, snapPos.y, Float.MAX_VALUE);

            // - - other tools, for selected area- - -

            if (mNextToolMode == ToolMode.NONE && mObjSelected != null) {
                mInvertedObjSelMatrix.setTranslate(-mObjSelected.getLeft(), -mObjSelected.getTop());
                //calculate matrix to compensate rotation of object:
                mInvertedObjSelMatrix.postRotate(-mObjSelected.getRotation(), mObjSelected.getWidth() / 2f, mObjSelected.getHeight() / 2f);
                float[] xyTouchOnObj = convertViewToObjSel(xView, yView);
                mTmpPointValues = xyTouchOnObj;
                onTouchDownToolSelected(xView, yView, mTmpPointValues[0], mTmpPointValues[1]);
            }
            boolean hit_tool = mNextToolMode != ToolMode.NONE;
            // A swap candidate without a selection does not count as a hit.
            if (mObjSelected == null && mNextToolMode == ToolMode.SEL_AREA_SWAP_CONTENT) {
                hit_tool = false;
            }
            // Reset so the dry run leaves no candidate behind for the next real down.
            mNextToolMode = ToolMode.NONE;
            return hit_tool;
        }
        return false;
    }

    /**
     * Asks the area info overlay for a hit anywhere in the project group; a hit selects an
     * ANY_AREA_INFO mode that carries its identifier.
     */
    private void onTouchDownAreaInfos(float xView, float yView) {
        Optional<String> identifier = mAreaInfos.getHit(xView, yView, mPrjGroupId);
        if (identifier.isPresent()) {
            mNextToolMode = ToolMode.ANY_AREA_INFO(identifier.get());
        }
    }

    /**
     * Hit-tests in a fixed order, each stage running only when nothing was found before: view
     * tools at the snapped point, then area info markers, then the handles and content of the
     * selected area. A candidate is committed and marking skipped, unless it is a swap or inner
     * matrix candidate while the topmost picked area at the finger is not the selected one.
     */
    protected void onTouchDown(final float xView, final float yView) {
        setToolMode(ToolMode.NONE);
        mTouchDownXView = xView;
        mTouchDownYView = yView;

        //- - view tools - - -
        mNextToolMode = ToolMode.NONE;
        mSnapBorderCounter = 0;
        // View tools see the position after snapping to the custom snap lines.
        Vec2f snapPoints = snapToCustomLines(xView, yView);
        onTouchDownViewTool(snapPoints.x, snapPoints.y, Float.MAX_VALUE);

        // - - infos - - -

        if (mNextToolMode == ToolMode.NONE)
            onTouchDownAreaInfos(xView, yView);

        // - - other tools, for selected area- - -

        if (mNextToolMode == ToolMode.NONE && mObjSelected != null) {
            mInvertedObjSelMatrix.setTranslate(-mObjSelected.getLeft(), -mObjSelected.getTop());
            //calculate matrix to compensate rotation of object:
            mInvertedObjSelMatrix.postRotate(-mObjSelected.getRotation(), mObjSelected.getWidth() / 2f, mObjSelected.getHeight() / 2f);
            float[] xyTouchOnObj = convertViewToObjSel(xView, yView);
            mTmpPointValues = xyTouchOnObj;

            onTouchDownToolSelected(xView, yView, mTmpPointValues[0], mTmpPointValues[1]);
        }
        //  - - - default: selection and markers --- - - - - - - -

        // - - first: select prj object on top - - -

        Area selObj = pickAreaOnTop(xView, yView, mFilterDefaultPick);
        // swap or inner matrix on another area than the selected one falls through to marking
        if (mNextToolMode != ToolMode.NONE && (selObj == mObjSelected || (mNextToolMode != ToolMode.SEL_AREA_SWAP_CONTENT && mNextToolMode != ToolMode.SEL_AREA_INNER_MATRIX))) {
            setToolMode(mNextToolMode);
            return;
        }
        // With a tool filter, marking is skipped and the existing mark stays.
        if (!hasToolModeFilter()) {
            if (selObj != null) {
                if (mObjMarked != null) {
                    mListenerTouchEngine.onRemMark(mObjMarked.getId());
                    mObjMarkedLast = mObjMarked;

                }
                mListenerTouchEngine.onMark(selObj.getId());
                mObjMarked = selObj;
                mTouchDownLoc = TouchLoc.PRJ;
            } else {
                if (mObjMarked != null) {
                    mListenerTouchEngine.onRemMark(mObjMarked.getId());
                    mObjMarkedLast = mObjMarked;
                }
                mObjMarked = null;
                // A down outside every pickable area records which side of the project it hit, for
                // the side click on up.
                mTouchDownLoc = getDownLoc(xView, yView);

            }

            // A marked area other than the selected one is tested for a long-press swap; this
            // overwrites mInvertedObjSelMatrix with the marked area's inverse transform.
            if (mObjMarked != null && mObjMarked != mObjSelected) {
                mInvertedObjSelMatrix.setTranslate(-mObjMarked.getLeft(), -mObjMarked.getTop());
                //calculate matrix to compensate rotation of object:
                mInvertedObjSelMatrix.postRotate(-mObjMarked.getRotation(), mObjMarked.getWidth() / 2f, mObjMarked.getHeight() / 2f);
                float[] xyTouchOnObj = convertViewToObjSel(xView, yView);

                mTmpPointValues = xyTouchOnObj;
                onTouchDownToolMarked(mTmpPointValues[0], mTmpPointValues[1]);
            }
        }
    }

    /**
     * In this class containsToolViewCustom returns false, so only subclasses get a hit here. The
     * squared distance to the center of mTmpRectF, as that test leaves it, must beat minDistance
     * for the tool to become the candidate, while the custom down hook runs for any allowed hit.
     */
    private void onTouchDownViewTool(float xView, float yView, float minDistance) {
        // - - view custom tools- - -
        if (containsToolViewCustom(xView, yView)) {
            final ToolMode tm = ToolMode.VIEW_CUSTOM;
            if (isToolModeAllowed(tm)) {
                final float distance = getDistance(mTmpRectF, xView, yView);
                if (distance < minDistance) {
                    mNextToolMode = tm;
                }

                onTouchDownViewToolCustom(xView, yView);
            }
        }
    }

    /**
     * Runs only when no candidate was found. An area with empty content is skipped, and for Image
     * and Html only when it also has no entangled area. A touch inside a usable marked area
     * switches straight to swap mode and starts the long-press check.
     */
    private void onTouchDownToolMarked(float xObj, float yObj) {
        final float w = mObjMarked.getWidth();
        final float h = mObjMarked.getHeight();
        if (mNextToolMode == ToolMode.NONE) {
            switch (mObjMarked.getType()) {
                case Image:
                    if (mObjMarked.getAbstraction(AreaImage.class).isEmpty() && mAreaHelper.getFirstEntangledArea(mObjMarked) == null) {
                        return;
                    }
                    break;

                case Html:
                    if (mObjMarked.getAbstraction(AreaHtml.class).isEmpty() && mAreaHelper.getFirstEntangledArea(mObjMarked) == null) {
                        return;
                    }
                    break;

                case HtmlWithAddress:
                    if (mObjMarked.getAbstraction(AreaHtmlWithAddress.class).isEmpty()) {
                        return;
                    }
                    break;
                case SVGCalendarium:
                case SVG:
                    if (mObjMarked.getAbstraction(AreaSVG.class).isEmpty()) {
                        return;
                    }
                    break;
                // Marking a ProductionBackground area ends in an UnsupportedOperationException.
                case ProductionBackground:
                    throw new UnsupportedOperationException();
                default:
                    break;
            }
            if (containsToolInner(w, h, xObj, yObj)) {
                setToolMode(ToolMode.SEL_AREA_SWAP_CONTENT);
                checkSwapContent();
            }
        }
    }

    /**
     * Hit-tests the selected area's handles in its unrotated frame, keeps the closest hit by
     * squared distance in dSel, and prepares state for the winner. Radius and padding are divided
     * by the view scale so handles keep their screen size: radius 20 and padding 30 at scale 2
     * give a 50 by 50 test box. Returns the winning squared distance, or Float.MAX_VALUE when
     * nothing was hit.
     */
    private float onTouchDownToolSelected(float xView, float yView, float xObj, float yObj) {
        // Each new down starts outside edit mode.
        mIsInToolEditMode = false;
        final float r = mToolRadius / mViewMatrixS;
        final float rPadding = mToolRadiusHitPadding / mViewMatrixS;
        final float a = mObjSelected.getWidth();
        final float a2 = mObjSelected.getWidth() / 2f;
        final float b = mObjSelected.getHeight();
        final float b2 = mObjSelected.getHeight() / 2f;


        // The handle tests below keep this box size and only move the box.
        mTmpRectF.set(-r - rPadding, -r - rPadding, r + rPadding, r + rPadding);

        float dSel = Float.MAX_VALUE;
        // Corner handles need a resizable area that is not loading; side handles also need a free
        // aspect ratio.
        if (!mObjSelected.getMarkerHelper().isFixedWidthHeight() && !mObjSelected.getMarkerHelper().hasAreaFlag(Markers.AreaFlag.LOADING)) {
            if (!mObjSelected.getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_ASPECT_RATIO)) {
                if (isToolModeAllowed(ToolMode.SEL_AREA_SCALE_TOP))
                    dSel = containsToolScale(a2, 0, xObj, yObj, dSel, rPadding, ToolMode.SEL_AREA_SCALE_TOP);
                if (isToolModeAllowed(ToolMode.SEL_AREA_SCALE_LEFT))
                    dSel = containsToolScale(0, b2, xObj, yObj, dSel, rPadding, ToolMode.SEL_AREA_SCALE_LEFT);
                if (isToolModeAllowed(ToolMode.SEL_AREA_SCALE_RIGHT))
                    dSel = containsToolScale(a, b2, xObj, yObj, dSel, rPadding, ToolMode.SEL_AREA_SCALE_RIGHT);
                if (isToolModeAllowed(ToolMode.SEL_AREA_SCALE_BOTTOM))
                    dSel = containsToolScale(a2, b, xObj, yObj, dSel, rPadding, ToolMode.SEL_AREA_SCALE_BOTTOM);
            }
            if (isToolModeAllowed(ToolMode.SEL_AREA_SCALE_TOPLEFT))
                dSel = containsToolScale(0, 0, xObj, yObj, dSel, rPadding, ToolMode.SEL_AREA_SCALE_TOPLEFT);
            if (isToolModeAllowed(ToolMode.SEL_AREA_SCALE_TOPRIGHT))
                dSel = containsToolScale(a, 0, xObj, yObj, dSel, rPadding, ToolMode.SEL_AREA_SCALE_TOPRIGHT);
            if (isToolModeAllowed(ToolMode.SEL_AREA_SCALE_BOTTOMLEFT))
                dSel = containsToolScale(0, b, xObj, yObj, dSel, rPadding, ToolMode.SEL_AREA_SCALE_BOTTOMLEFT);
            if (isToolModeAllowed(ToolMode.SEL_AREA_SCALE_BOTTOMRIGHT))
                dSel = containsToolScale(a, b, xObj, yObj, dSel, rPadding, ToolMode.SEL_AREA_SCALE_BOTTOMRIGHT);
            // A scale hit is not committed at once. The diagonal and start point are recorded, the
            // candidate becomes UNDECIDED, and checkScale posts the real decision after
            // mScaleTimeThreshold. Because dSel keeps the scale distance, a closer rotate, move,
            // info or custom handle found below still wins.
            if (isToolModeScale(mNextToolMode)) {
                if (isToolModeScaleProportional(mNextToolMode)) {
                    mTouchDownDiagP1 = new Vec2f(mObjSelected.getLeft() + mObjSelected.getWidth() / 2f, mObjSelected.getTop() + mObjSelected.getHeight() / 2f);
                    mTouchDownDiagP2 = new Vec2f(xView, yView);

                }
                //start timer to check long press scale
                mScaleStartPoint = new Vec2f(xView, yView);
                //reset mNextToolMode Tool mode will allow all rot and move tools
                mNextToolMode = ToolMode.UNDECIDED;
                checkScale(xObj, yObj);
            }
        }
        // Outside handles are tested at the locations chosen by relocateToolsIfNeeded.
        if (mOutsideToolRotateEnabled && !mObjSelected.getMarkerHelper().isFixedRotation()) {
            if (isToolModeAllowed(ToolMode.SEL_AREA_ROTATE))
                dSel = containsToolOutside(mToolLocRotate, xObj, yObj, dSel, ToolMode.SEL_AREA_ROTATE);
        }

        if (!mObjSelected.getMarkerHelper().isFixedTopLeft()) {
            if (isToolModeAllowed(ToolMode.SEL_AREA_MOVE))
                dSel = containsToolOutside(mToolLocMove, xObj, yObj, dSel, ToolMode.SEL_AREA_MOVE);
        }


        float areaInfoDist = dSel;
        // Area info markers can only be hit on areas that have issues and are not loading; a hit
        // sets the distance the custom tool must beat.
        if (mAreaHelper.hasIssues(mObjSelected) && !mObjSelected.getMarkerHelper().hasAreaFlag(Markers.AreaFlag.LOADING)) {
            if (isToolModeAllowed(ToolMode.TMType.ANY_AREA_INFO)) {
                final float infoDist = mAreaInfos.containsToolAreaInfo(mObjSelected, xObj, yObj, dSel);
                if (infoDist < dSel) {
                    areaInfoDist = infoDist;
                    mNextToolMode = ToolMode.ANY_AREA_INFO(mObjSelected.getId());
                }
            }
        }

        // - - custom tools- - -
        if (containsToolCustom(xObj, yObj)) {
            // In this class containsToolCustom returns false; subclasses supply the hit test and
            // leave its box in mTmpRectF for the distance.
            final ToolMode tm = ToolMode.SEL_AREA_CUSTOM;
            if (isToolModeAllowed(tm)) {
                final float distance = getDistance(mTmpRectF, xObj, yObj);
                if (distance < areaInfoDist) {
                    mNextToolMode = tm;
                }
            }
        }
        // An info hit needs no further preparation.
        if (mNextToolMode.type == ToolMode.TMType.ANY_AREA_INFO) {
            return areaInfoDist;
        }
        if (isToolModeScaleProportional(mNextToolMode)) {
            mTouchDownDiagP1 = new Vec2f(mObjSelected.getLeft() + mObjSelected.getWidth() / 2f, mObjSelected.getTop() + mObjSelected.getHeight() / 2f);
            mTouchDownDiagP2 = new Vec2f(xView, yView);
            mTouchDownPivotX = mObjSelected.getLeft() + mObjSelected.getWidth() / 2f;
            mTouchDownPivotY = mObjSelected.getTop() + mObjSelected.getHeight() / 2f;
            // Example: with pivot (100, 100), a down at (150, 160) lies in the lower-right
            // quadrant, so the offset is added; a down at (150, 60) subtracts it.
            mInvertRotation = (xView > mTouchDownPivotX && yView > mTouchDownPivotY) || (xView < mTouchDownPivotX && yView < mTouchDownPivotY);
        } else if (mNextToolMode == ToolMode.SEL_AREA_ROTATE) {
            mTouchDownPivotX = mObjSelected.getLeft() + mObjSelected.getWidth() / 2f;
            mTouchDownPivotY = mObjSelected.getTop() + mObjSelected.getHeight() / 2f;
            mInvertRotation = (xView > mTouchDownPivotX && yView > mTouchDownPivotY) || (xView < mTouchDownPivotX && yView < mTouchDownPivotY);
            // onRotateStart goes out on the down itself, before the slop is passed.
            mListenerTools.onRotateStart(mObjSelected.getId());
        } else if (mNextToolMode == ToolMode.SEL_AREA_MOVE) {
            // The start position for the move is taken here, and onMoveStart is likewise sent on
            // the down.
            mLastObjSelLeft = mObjSelected.getLeft();
            mLastObjSelTop = mObjSelected.getTop();
            mListenerTools.onMoveStart(mObjSelected.getId());
        } else if (mObjSelected.hasAbstraction(AreaImage.class)) { //TODO any other abstractions allowing innerMatrix ?
            // On images, a content touch starts the swap check when the candidate is still open
            // (UNDECIDED, NONE, swap or custom) and the touch lies inside the area.
            // containsToolInnerMatrix also sets the swap candidate and seeds the inner matrix
            // helper.
            final ToolMode tm = ToolMode.SEL_AREA_SWAP_CONTENT;

            if (mNextToolMode == ToolMode.UNDECIDED || mNextToolMode == ToolMode.NONE || mNextToolMode == tm || mNextToolMode == ToolMode.SEL_AREA_CUSTOM) {
                if (containsToolInnerMatrix(mObjSelected, a, b, xObj, yObj)) {
                    // From here on, onTouchDefault picks swap targets of the same area type.
                    mFilterDnD = new SelectionFilterArea(mObjSelected.getType());
                    if (isToolModeAllowed(tm)) {
                        checkSwapContent();
                    }
                }
            }
        } else if (mObjSelected.hasAbstraction(AreaHtml.class)) {
            if (mNextToolMode == ToolMode.UNDECIDED || mNextToolMode == ToolMode.NONE || mNextToolMode == ToolMode.SEL_AREA_SWAP_CONTENT || mNextToolMode == ToolMode.SEL_AREA_CUSTOM) {
                final AreaHtml htmlObj = mObjSelected.getAbstraction(AreaHtml.class);

                if (containsToolInnerMatrix(mObjSelected, a, b, xObj, yObj)) {
                    mFilterDnD = new SelectionFilterArea(mObjSelected.getType());
                    if (isToolModeAllowed(ToolMode.SEL_AREA_SWAP_CONTENT)) {
                        checkSwapContent();
                    }
                }
            }
        } else if (mObjSelected.hasAbstraction(AreaSVG.class)) {
            // SVG content takes part only without the FIXED_CONTENT_SWAPPABLE restriction.
            if (!mObjSelected.getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_CONTENT_SWAPPABLE)) {
                final ToolMode tm = ToolMode.SEL_AREA_SWAP_CONTENT;

                if (mNextToolMode == ToolMode.UNDECIDED || mNextToolMode == ToolMode.NONE || mNextToolMode == tm || mNextToolMode == ToolMode.SEL_AREA_CUSTOM) {
                    if (containsToolInnerMatrix(mObjSelected, a, b, xObj, yObj)) {

                        mFilterDnD = new SelectionFilterArea(mObjSelected.getType());
                        if (isToolModeAllowed(ToolMode.SEL_AREA_SWAP_CONTENT)) {
                            checkSwapContent();
                        }
                    }
                }
            }
        }
        return areaInfoDist;
    }

    /**
     * Replaces any pending scale check with one posted after mScaleTimeThreshold, so a drag on a
     * scale handle does nothing until then. The runnable gives up if the selection changed or a
     * definite tool is active; a swap that has not begun editing counts as undecided and can be
     * taken over. It re-runs the corner, then the side hit tests at the down point and commits a
     * scale hit.
     */
    private void checkScale(final float xObj, final float yObj) {
        if (mRunCheckScale != null) {
            mHandler.removeCallbacks(mRunCheckScale);
        }
        mRunCheckScale = null;

        final Area scaleArea = mObjSelected;
        mRunCheckScale = new Runnable() {
            @Override
            public void run() {
                // The area captured when the check was posted must still be selected.
                if (scaleArea != mObjSelected) {
                    return;
                }
                if ((mToolMode != ToolMode.SEL_AREA_SWAP_CONTENT || mIsInToolEditMode)
                        && mToolMode != ToolMode.NONE && mToolMode != ToolMode.UNDECIDED) {
                    return;
                }
                final float r = mToolRadius / mViewMatrixS;
                final float rPadding = mToolRadiusHitPadding / mViewMatrixS;
                final float a = mObjSelected.getWidth();
                final float a2 = mObjSelected.getWidth() / 2f;
                final float b = mObjSelected.getHeight();
                final float b2 = mObjSelected.getHeight() / 2f;

                mTmpRectF.set(-r - rPadding, -r - rPadding, r + rPadding, r + rPadding);

                // Starts from MAX_VALUE so the closest scale handle wins on its own. With equal
                // distances the earlier test, corners here, is kept, because only a strictly
                // smaller distance replaces it.
                float dSel = Float.MAX_VALUE;
                if (isToolModeAllowed(ToolMode.SEL_AREA_SCALE_TOPLEFT))
                    dSel = containsToolScale(0, 0, xObj, yObj, dSel, rPadding, ToolMode.SEL_AREA_SCALE_TOPLEFT);
                if (isToolModeAllowed(ToolMode.SEL_AREA_SCALE_TOPRIGHT))
                    dSel = containsToolScale(a, 0, xObj, yObj, dSel, rPadding, ToolMode.SEL_AREA_SCALE_TOPRIGHT);
                if (isToolModeAllowed(ToolMode.SEL_AREA_SCALE_BOTTOMLEFT))
                    dSel = containsToolScale(0, b, xObj, yObj, dSel, rPadding, ToolMode.SEL_AREA_SCALE_BOTTOMLEFT);
                if (isToolModeAllowed(ToolMode.SEL_AREA_SCALE_BOTTOMRIGHT))
                    dSel = containsToolScale(a, b, xObj, yObj, dSel, rPadding, ToolMode.SEL_AREA_SCALE_BOTTOMRIGHT);

                if (!mObjSelected.getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_ASPECT_RATIO)) {
                    if (isToolModeAllowed(ToolMode.SEL_AREA_SCALE_TOP))
                        dSel = containsToolScale(a2, 0, xObj, yObj, dSel, rPadding, ToolMode.SEL_AREA_SCALE_TOP);
                    if (isToolModeAllowed(ToolMode.SEL_AREA_SCALE_LEFT))
                        dSel = containsToolScale(0, b2, xObj, yObj, dSel, rPadding, ToolMode.SEL_AREA_SCALE_LEFT);
                    if (isToolModeAllowed(ToolMode.SEL_AREA_SCALE_RIGHT))
                        dSel = containsToolScale(a, b2, xObj, yObj, dSel, rPadding, ToolMode.SEL_AREA_SCALE_RIGHT);
                    if (isToolModeAllowed(ToolMode.SEL_AREA_SCALE_BOTTOM))
                        dSel = containsToolScale(a2, b, xObj, yObj, dSel, rPadding, ToolMode.SEL_AREA_SCALE_BOTTOM);
                }
                if (isToolModeScale(mNextToolMode)) {
                    setToolMode(mNextToolMode);
                }
            }
        };
        mHandler.postDelayed(mRunCheckScale, mScaleTimeThreshold);
    }

    /**
     * Captures the swap area and posts a check after the long-press timeout. The check fires only
     * if the tool is still swap, nothing has been dragged, and getSwapArea returns the same area;
     * then editing starts and onSwapLongPressStart reports that area.
     */
    private void checkSwapContent() {
        if (mRunCheckSwap != null) {
            mHandler.removeCallbacks(mRunCheckSwap);
        }
        mAreaSwapSource = this.getSwapArea();
        mRunCheckSwap = () -> {
            if (mToolMode != ToolMode.SEL_AREA_SWAP_CONTENT || mIsInToolEditMode) {
                return;
            }
            Area swapArea = this.getSwapArea();
            if (mAreaSwapSource != swapArea) {
                return;
            }
            if (swapArea != null) {
                setToolMode(ToolMode.SEL_AREA_SWAP_CONTENT);
                setIsEditing(true);
                mListenerTools.onSwapLongPressStart(swapArea.getId());
            }
        };
        mHandler.postDelayed(mRunCheckSwap, mTimeLongPress);
    }

    /**
     * The marked area takes precedence over the selected one; an area with fixed swappable content
     * or a variable background yields null.
     */
    @Override
    public Area getSwapArea() {
        Area swapArea = mObjMarked;
        if (swapArea == null) {
            swapArea = this.mObjSelected;
        }
        if (swapArea == null) {
            return null;
        }
        if (!swapArea.getMarkerHelper().isFixedContentSwappable() && !swapArea.getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_CONTENT_VARIABLE_BACKGROUND)) {
            return swapArea;
        }
        return null;
    }

    /**
     * True for Html content that is non-empty or has entangled-area markers, provided its resource
     * is not missing.
     */
    protected boolean htmlCheckToolInnerMatrix(Area obj) {
        final AreaHtml htmlObj;
        if (obj.hasAbstraction(AreaHtml.class)) {
            htmlObj = obj.getAbstraction(AreaHtml.class);

            if (!htmlObj.isEmpty() || (htmlObj.getArea().getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).getSize() != 0)) {

                if (!obj.getMarkerHelper().hasState(Markers.AreaState.ERR_RES_MISSING)) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * A loading area never gets the tool. The current inner matrix is read for images that have
     * content or entangled areas and no missing resource, and for Html passing
     * htmlCheckToolInnerMatrix. A touch inside the area then sets the swap candidate and seeds the
     * inner matrix helper with that matrix, so the gesture continues from the area's present
     * state.
     */
    private boolean containsToolInnerMatrix(final Area obj, final float a, final float b, final float xObj, final float yObj) {
        if (obj.getMarkerHelper().hasAreaFlag(Markers.AreaFlag.LOADING)) {
            return false;
        }

        float[] matrixValues = new float[9];

        if (obj.hasAbstraction(AreaImage.class)) {
            final AreaImage idObj = obj.getAbstraction(AreaImage.class);

            if (!(idObj.isEmpty() && idObj.getArea().getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).getSize() == 0) && !obj.getMarkerHelper().hasState(Markers.AreaState.ERR_RES_MISSING)) {


                idObj.getImageMatrix(matrixValues);
            } else {
                return false;

            }
        } else if (htmlCheckToolInnerMatrix(obj)) {


            obj.getAbstraction(AreaHtml.class).getInnerMatrix(matrixValues);
        }
        if (containsToolInner(a, b, xObj, yObj)) {
            mNextToolMode = ToolMode.SEL_AREA_SWAP_CONTENT;
            // The slop factor is the inverse view scale, matching the conversion of the handle
            // radius.
            mGDinnerMatrix.setSlopFactor(1f / mViewMatrixS);

            System.arraycopy(matrixValues, 0, mTmpMatrixValuesA, 0, mTmpMatrixValuesA.length);

            mGDinnerMatrix.setCurrentMatrix(mTmpMatrixValuesA);
            return true;
        }
        return false;
    }

    /**
     * Bounds test in the area's unrotated frame; it overwrites mTmpRectF.
     */
    private boolean containsToolInner(final float a, final float b, final float xObj, final float yObj) {


        mTmpRectF.set(0, 0, a, b);

        if (mTmpRectF.contains(xObj, yObj)) {
            return true;
        }
        return false;
    }

    /**
     * Squared distance from the rectangle's center, with no square root, so compare it only with
     * other values from this method: center (0, 0) and point (3, 4) give 25.
     */
    final float getDistance(final RectF r, final float xView, final float yView) {
        float d;
        final float xDiff = r.centerX() - xView;
        final float yDiff = r.centerY() - yView;


        d = xDiff * xDiff + yDiff * yDiff;

        return d;
    }


    /**
     * Plain Euclidean distance, used by the replay search on up.
     */
    private double getDistance(float x1, float y1, float x2, float y2) {

        return Math.sqrt(Math.abs(y1 - y2) * Math.abs(y1 - y2) + Math.abs(x1 - x2) * Math.abs(x1 - x2));
    }

    /**
     * Without a known image size the matrix is left alone; otherwise MatrixKt.fitMatrix adjusts
     * the underlying Android matrix for the area size and the image size.
     */
    private void fitInnerMatrix(IMatrix m, float w, float h, Dimension imgSize) {
        if (imgSize == null) {
            return;
        }
        Matrix rawMatrix = ((AndroidMatrix) m).getDelegate();
        MatrixKt.fitMatrix(rawMatrix, w, h, imgSize.getWidth(), imgSize.getHeight());
    }

    /**
     * Tests one scale handle at (pX, pY) with a box of the size left in mTmpRectF, shifted
     * outward: with r = 10 and padding 15 the box is 50 wide, and the top handle's box spans y
     * from pY - 35 to pY + 15. Corner boxes shift outward by a third of the radius and exclude a
     * box-sized square inside the area: at corner (0, 0), touch (-5, 5) hits while (5, 5) does
     * not.
     */
    private float containsToolScale(final float pX, final float pY, final float xObj, final float yObj, float dSel, float rPadding, ToolMode scaleTM) {
        float rw = mTmpRectF.width() - 2 * rPadding;
        float rh = mTmpRectF.height() - 2 * rPadding;
        mTmpRectF2.setEmpty();//for inner
        switch (scaleTM.type) {
            case SEL_AREA_SCALE_TOP:
                rw /= 2;
                break;
            case SEL_AREA_SCALE_LEFT:
                rh /= 2;
                break;
            case SEL_AREA_SCALE_RIGHT:
                rw = 0; //only y matters
                rh /= 2;
                break;
            case SEL_AREA_SCALE_BOTTOM:
                rh = 0; //only x matters
                rw /= 2;
                break;
            case SEL_AREA_SCALE_TOPLEFT: {
                rw *= (2f / 3f);
                rh *= (2f / 3f);
                mTmpRectF2.set(mTmpRectF);
                mTmpRectF2.offsetTo(0, 0);
            }
            break;
            case SEL_AREA_SCALE_BOTTOMLEFT: {
                rw *= (2f / 3f);
                rh *= (1f / 3f);
                mTmpRectF2.set(mTmpRectF);
                mTmpRectF2.offsetTo(0, -mTmpRectF2.height());
            }
            break;
            case SEL_AREA_SCALE_TOPRIGHT: {
                rw *= (1f / 3f);
                rh *= (2f / 3f);
                mTmpRectF2.set(mTmpRectF);
                mTmpRectF2.offsetTo(-mTmpRectF2.width(), 0);
            }
            break;
            case SEL_AREA_SCALE_BOTTOMRIGHT: {
                rw *= (1f / 3f);
                rh *= (1f / 3f);
                mTmpRectF2.set(mTmpRectF);
                mTmpRectF2.offsetTo(-mTmpRectF2.width(), -mTmpRectF2.height());
            }
            break;
            default:
                rw /= 2;
                rh /= 2;
                break;
        }

        mTmpRectF.offsetTo(pX - rw - rPadding, pY - rh - rPadding);
        if (mTmpRectF.contains(xObj, yObj)) {
            if (!mTmpRectF2.isEmpty()) {
                mTmpRectF2.offset(pX, pY);
                if (mTmpRectF2.contains(xObj, yObj)) {
                    return dSel;
                }
            }
            float dist = getDistance(mTmpRectF, xObj, yObj);
            if (dist < dSel) {
                mNextToolMode = scaleTM;
                dSel = dist;

                // Remembered so the scale deltas are measured from the handle point, not from the
                // finger's exact down point.
                mTouchDownXObj = pX;
                mTouchDownYObj = pY;
            }
        }
        return dSel;
    }

    /**
     * Tests a move or rotate handle whose center lies mOutsideToolOffset screen pixels beyond an
     * edge midpoint, or inside the edge for the INSIDE locations. An area of 200 by 100 with
     * offset 60 at scale 2 puts RIGHT at (230, 50) and BOTTOM at (100, 130). Any other location
     * leaves mTmpRectF where the previous test put it.
     */
    private float containsToolOutside(OutsideToolLocation action, float xObj, float yObj, float dSel, final ToolMode tm) {

        final float rx2 = mTmpRectF.width() / 2;
        final float ry2 = mTmpRectF.height() / 2;

        final float pX;
        final float pY;

        final float a = mObjSelected.getWidth();
        final float b = mObjSelected.getHeight();

        float controlPointDistance = this.mOutsideToolOffset / mViewMatrixS;


        switch (action) {
            case RIGHT_INSIDE:
                pX = a - controlPointDistance;
                pY = b / 2;

                mTmpRectF.offsetTo(pX - rx2, pY - ry2);
                break;
            case RIGHT:
                pX = a + controlPointDistance;
                pY = b / 2;

                mTmpRectF.offsetTo(pX - rx2, pY - ry2);
                break;
            case BOTTOM:
                pX = a / 2;
                pY = b + controlPointDistance;

                mTmpRectF.offsetTo(pX - rx2, pY - ry2);
                break;
            case BOTTOM_INSIDE:
                pX = a / 2;
                pY = b - controlPointDistance;

                mTmpRectF.offsetTo(pX - rx2, pY - ry2);
                break;

            case LEFT:
                pX = -controlPointDistance;
                pY = b / 2;

                mTmpRectF.offsetTo(pX - rx2, pY - ry2);
                break;
            case TOP:
                pX = a / 2;
                pY = -controlPointDistance;

                mTmpRectF.offsetTo(pX - rx2, pY - ry2);
                break;
            default:
                break;
        }

        if (mTmpRectF.contains(xObj, yObj)) {
            float dist = getDistance(mTmpRectF, xObj, yObj);

            if (dist < dSel) {
                mNextToolMode = tm;
                dSel = dist;
            }
        }
        return dSel;
    }


    /**
     * Classifies a point as left or right of the cut rectangle. When project width and height are
     * swapped the axis turns, so above the rectangle counts as left and below counts as right.
     */
    private TouchLoc getDownLoc(final float xView, final float yView) {
        RectF fullRectCut = getFullRectCut();

        if (isProjectWidthHeightSwapped()) {

            if (yView < fullRectCut.top) {
                return TouchLoc.LEFT_OF_PRJ;
            } else if (yView > fullRectCut.bottom) {
                return TouchLoc.RIGHT_OF_PRJ;
            }


        } else {
            if (xView < fullRectCut.left) {
                return TouchLoc.LEFT_OF_PRJ;
            } else if (xView > fullRectCut.right) {
                return TouchLoc.RIGHT_OF_PRJ;
            }
        }
        return TouchLoc.NONE;
    }

    /**
     * VIEW_VIEW is handled by the view matrix helper and NONE needs nothing, so only the other
     * tools reach onTouchMoveTool.
     */
    private void onTouchMove(final float xView, final float yView) {

        if (mToolMode == ToolMode.VIEW_VIEW) {
            return;
        } else if (mToolMode != ToolMode.NONE) {
            onTouchMoveTool(xView, yView);
        }
    }

    /**
     * Squared distance, multiplied once by the view scale, is compared with the squared slop. With
     * a slop of 16 (256 squared), a move of 10 units at scale 2 gives 200 and does not start
     * editing, while 12 units give 288 and do.
     */
    protected final boolean checkIfEditMode(float orgX, float orgY, float x, float y) {
        float dx = (orgX - x);
        float dy = (orgY - y);
        float dist = (dx * dx + dy * dy);
        return (int) (dist * mViewMatrixS) > mTouchSlopSquare;   //change data according to zoom
    }

    /**
     * Forwards to ListenerOnEditingMode only on an actual change.
     */
    private void setIsEditing(boolean enable) {
        if (enable == mIsInToolEditMode) {
            return;
        }
        mIsInToolEditMode = enable;
        if (mOnEditingMode != null) {
            mOnEditingMode.setEditingMode(enable);
        }
    }


    /**
     * Applies the active tool to one move. Every tool except VIEW_CUSTOM first waits for its
     * threshold, travel for scale and slop for move and rotate, without changing the area.
     */
    private void onTouchMoveTool(float xView, float yView) {
        switch (mToolMode.type) {

            case SEL_AREA_SCALE_TOPLEFT:
            case SEL_AREA_SCALE_TOPRIGHT:
            case SEL_AREA_SCALE_BOTTOMLEFT:
            case SEL_AREA_SCALE_BOTTOMRIGHT: {

                // moving far away from the diagonal switches from scaling to rotation
                Vec2f newPos = new Vec2f(xView, yView);
                // Corner scales start only after the finger has travelled mScaleMoveThreshold from
                // the down point.
                if (mScaleStartPoint.sub(newPos).length() > mScaleMoveThreshold) {
                    mScaleStartPoint = new Vec2f(Float.MIN_VALUE, Float.MIN_VALUE);
                    Vec2f p = new Vec2f(xView, yView);
                    Vec2f p1 = mTouchDownDiagP1;
                    Vec2f p2 = mTouchDownDiagP2;
                    float d = (float) UtilMath.distPointToLine(p, p1, p2);
                    d *= mViewMatrixS;
                    // Only without the outside rotate handle: a finger more than
                    // mMinDistToStartRot (scaled distance) off the center-to-down diagonal ends
                    // the scale and starts a rotation around the area center from the current
                    // position and angle.
                    if (!mOutsideToolRotateEnabled && d > mMinDistToStartRot) {
                        mListenerTools.onScaleEnd(mObjSelected.getId());
                        mTouchDownXView = xView;
                        mTouchDownYView = yView;

                        mTouchDownPivotX = mObjSelected.getLeft() + mObjSelected.getWidth() / 2f;
                        mTouchDownPivotY = mObjSelected.getTop() + mObjSelected.getHeight() / 2f;

                        mInvertRotation = (xView > mTouchDownPivotX && yView > mTouchDownPivotY) || (xView < mTouchDownPivotX && yView < mTouchDownPivotY);
                        mListenerTools.onRotateStart(mObjSelected.getId());
                        setToolMode(ToolMode.SEL_AREA_ROTATE);
                        setIsEditing(true);
                        mLastRotation = mObjSelected.getRotation();

                        mLastRotation = mObjSelected.getRotation();
                        return;
                    }
                    onTouchMoveToolScale(xView, yView);

                }
            }
            break;
            case SEL_AREA_SCALE_TOP:
            case SEL_AREA_SCALE_LEFT:
            case SEL_AREA_SCALE_RIGHT:
            case SEL_AREA_SCALE_BOTTOM: {

                Vec2f newPos = new Vec2f(xView, yView);
                if (mScaleStartPoint.sub(newPos).length() > mScaleMoveThreshold) {

                    mScaleStartPoint = new Vec2f(Float.MIN_VALUE, Float.MIN_VALUE);

                    onTouchMoveToolScale(xView, yView);
                }
            }
            break;
            case SEL_AREA_ROTATE: {

                // The first move past the slop only enters editing and records the start angle;
                // rotation begins with the next move.
                if (!mIsInToolEditMode) {
                    setIsEditing(checkIfEditMode(mTouchDownXView, mTouchDownYView, xView, yView));
                    if (mIsInToolEditMode) {
                        mLastRotation = mObjSelected.getRotation();
                    }
                    return;

                }


                // The angle between pivot-to-down and pivot-to-finger from UtilMath.getAngle is
                // applied to the start rotation with the sign chosen at down, then snapped to
                // multiples of 90 and corrected against solid areas.
                float rotOffset = (float) UtilMath.getAngle(mTouchDownPivotX, mTouchDownPivotY, mTouchDownXView, mTouchDownYView, xView, yView);

                final float rotationRaw = mLastRotation + (mInvertRotation ? rotOffset : -rotOffset);

                float rotation = snapEveryAngle(rotationRaw);

                rotation = avoidSolidAreasByRotating(rotation);

                dispatchRotationSet(rotation);
            }
            break;
            case SEL_AREA_MOVE: {
                // As with rotate, the move that passes the slop only enters editing.
                if (!mIsInToolEditMode) {
                    setIsEditing(checkIfEditMode(mTouchDownXView, mTouchDownYView, xView, yView));

                    return;

                }


                // Start position plus finger offset: left 100, down x 300 and finger x 340 give a
                // new left of 140.
                float newX = mLastObjSelLeft + xView - mTouchDownXView;
                float newY = mLastObjSelTop + yView - mTouchDownYView;

                //snapping
                if (mEnabledSnappingBorders) {
                    RefFloat x1 = new RefFloat(newX);
                    RefFloat y1 = new RefFloat(newY);
                    // SnapController may adjust the position at the current view scale; the
                    // rotated bounds at that position are then snapped to the safe, cut and bleed
                    // borders.
                    mSnapController.moveToSnap(getProjectGroupId(), mViewMatrixS, mObjSelected, x1, y1);
                    newX = x1.get();
                    newY = y1.get();

                    mTmpPointValues[0] = newX;
                    mTmpPointValues[1] = newY;
                    // Bounding box of the rotated area at the new position, in plane coordinates,
                    // as borderSnap_move expects.
                    mTmpMatrix1.setTranslate(newX, newY);
                    mTmpMatrix1.postRotate(mObjSelected.getRotation(), newX + mObjSelected.getWidth() / 2f, newY + mObjSelected.getHeight() / 2f);
                    mTmpRectF.set(0, 0, mObjSelected.getWidth(), mObjSelected.getHeight());
                    mTmpMatrix1.mapRect(mTmpRectF);
                    if (borderSnap_move(mTmpPointValues, mTmpRectF, mObjSelected)) {
                        dispatchSnapBorder();
                    } else {
                        dispatchUnSnapBorder();
                    }

                    // The adjusted position travels in mTmpPointValues, which
                    // avoidSolidAreasByMoving may change in place.
                    avoidSolidAreasByMoving(mTmpPointValues);
                    newX = mTmpPointValues[0];
                    newY = mTmpPointValues[1];

                }
                mListenerTools.onMoveSet(mObjSelected.getId(), newX, newY);
            }
            break;
            // Custom view tool. When the subclass hook declines the move, control passes to view
            // panning, and the helper gets a copy of the original down event so its drag starts
            // from there.
            case VIEW_CUSTOM: {
                Vec2f p2 = snapToCustomLines(xView, yView);

                if (!onTouchMoveViewToolCustom(p2.x, p2.y)) {
                    setToolMode(ToolMode.VIEW_VIEW);
                    //so mGDviewMatrix enters its own dragging mode
                    MotionEvent simEvent = MotionEvent.obtainNoHistory(mTouchDownMotionEvent);
                    simEvent.setAction(MotionEvent.ACTION_DOWN);
                    mGDviewMatrix.onTouchEvent(simEvent);
                    simEvent.recycle();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Only solid areas are corrected. If the rotated corners leave the safe rect or overlap
     * another solid area, this tries angles alternating around the requested one with growing
     * offsets: +0.1, then -0.1, then +0.2 and so on. It returns the first angle that leaves the
     * plane clear and adds no new overlapping areas. The search stops after half a turn to each
     * side; if no such angle is found, the area keeps its current rotation.
     */
    private float avoidSolidAreasByRotating(float rotation) {

        // cancel if not solid
        if (!mObjSelected.getMarkerHelper().isSolid()) {
            return rotation;
        }

        // Corners are stored as x, y pairs (top-left, top-right, bottom-left, bottom-right), each
        // rotated around the area center into plane coordinates.
        float[] values = new float[8];
        float dir = 0.1f;
        float currentRotation = rotation;

        // map object to plane coordinates
        mTmpMatrix1.setRotate(rotation, mObjSelected.getLeft() + mObjSelected.getWidth() / 2f, mObjSelected.getTop() + mObjSelected.getHeight() / 2f);
        values[0] = mObjSelected.getLeft();
        values[1] = mObjSelected.getTop();
        values[2] = mObjSelected.getLeft() + mObjSelected.getWidth();
        values[3] = mObjSelected.getTop();
        values[4] = mObjSelected.getLeft();
        values[5] = mObjSelected.getTop() + mObjSelected.getHeight();
        values[6] = mObjSelected.getLeft() + mObjSelected.getWidth();
        values[7] = mObjSelected.getTop() + mObjSelected.getHeight();
        mTmpMatrix1.mapPoints(values);

        boolean isColliding = isAreaCollidingWithPlane(values, false);

        // Solid areas already overlapped at the requested angle; only these are checked inside the
        // search loop.
        List<Area> intersectingAreas = getIntersectingAreasSolid(mObjSelected, values);

        if (isColliding || !intersectingAreas.isEmpty()) {
            while (true) {
                // The inner loop tries angles until both the plane and the known overlaps are
                // clear. The outer loop then looks for newly overlapped solid areas, adds them to
                // the known list and keeps searching from the current angle.
                do {
                    // try alternately on both sides with growing offsets
                    currentRotation = currentRotation + dir;
                    if (Math.abs(currentRotation - rotation) > 180) {
                        return mObjSelected.getRotation();
                    }

                    dir = -(float) (dir < 0 ? dir - 0.1 : dir + 0.1);
                    // map object to plane coordinates
                    mTmpMatrix1.setRotate(currentRotation, mObjSelected.getLeft() + mObjSelected.getWidth() / 2f, mObjSelected.getTop() + mObjSelected.getHeight() / 2f);
                    values[0] = mObjSelected.getLeft();
                    values[1] = mObjSelected.getTop();
                    values[2] = mObjSelected.getLeft() + mObjSelected.getWidth();
                    values[3] = mObjSelected.getTop();
                    values[4] = mObjSelected.getLeft();
                    values[5] = mObjSelected.getTop() + mObjSelected.getHeight();
                    values[6] = mObjSelected.getLeft() + mObjSelected.getWidth();
                    values[7] = mObjSelected.getTop() + mObjSelected.getHeight();
                    mTmpMatrix1.mapPoints(values);

                    boolean rotated = false;
                    // A collision with any known overlap is passed in as the starting result of
                    // the plane check, so one test covers both.
                    for (Area area : intersectingAreas) {

                        UtilArea.getAreaConverted(area, mTmpRectValues1, mTmpMatrix1);
                        if (UtilMath.areRectsColliding(mTmpRectValues1, values)) {
                            rotated = true;
                            break;
                        }
                    }

                    isColliding = isAreaCollidingWithPlane(values, rotated);

                } while (isColliding);

                // check if there are new overlapping areas after rotation
                List<Area> newIntersectingAreas = getIntersectingAreasSolid(mObjSelected, values);
                if (newIntersectingAreas.isEmpty()) {
                    return currentRotation;
                }
                intersectingAreas.addAll(newIntersectingAreas);
            }
        }

        return rotation;
    }

    /**
     * True when the flag is already set or any of the four x, y corner pairs lies outside the safe
     * rectangle.
     */
    protected boolean isAreaCollidingWithPlane(float[] values, boolean rotated) {
        boolean isColliding = rotated;
        RectF fullRectSafe = getFullRectSafe();
        int i = 0;
        while (i < 8) {
            if (values[i] < fullRectSafe.left
                    || values[i] > fullRectSafe.right
                    || values[i + 1] < fullRectSafe.top
                    || values[i + 1] > fullRectSafe.bottom) {
                isColliding = true;
                break;
            }
            i += 2;
        }
        return isColliding;
    }


    /**
     * Corrects the requested position in values[0..1] for solid areas. The rotated corners are
     * first shifted into the safe rectangle, and that position is used if no solid area overlaps
     * it. Otherwise positions around the area's current place are sampled at distances 1 to 25 in
     * eight directions, each pulled into the safe rectangle, keeping the free one closest to the
     * request; if none is free, the current position is kept.
     */
    private void avoidSolidAreasByMoving(float[] values) {

        // cancel if not solid
        if (!mObjSelected.getMarkerHelper().isSolid()) {
            return;
        }

        float[] points = new float[8];
        RectF fullRectSafe = getFullRectSafe();

        // get offset
        float currentLeft = values[0];
        float currentTop = values[1];

        // map object to plane coordinates
        mTmpMatrix1.setRotate(mObjSelected.getRotation(), mObjSelected.getWidth() / 2F + currentLeft, mObjSelected.getHeight() / 2F + currentTop);
        points[0] = currentLeft;
        points[1] = currentTop;
        points[2] = mObjSelected.getWidth() + currentLeft;
        points[3] = currentTop;
        points[4] = currentLeft;
        points[5] = mObjSelected.getHeight() + currentTop;
        points[6] = mObjSelected.getWidth() + currentLeft;
        points[7] = mObjSelected.getHeight() + currentTop;
        mTmpMatrix1.mapPoints(points);

        // Corners are handled in turn. A corner outside the safe rectangle shifts the position and
        // all corners by the overshoot, so later corners are checked in their shifted place.
        int i = 0;
        while (i < 8) {
            if (points[i] < fullRectSafe.left) {
                currentLeft += fullRectSafe.left - points[i];
                movePoints(points, fullRectSafe.left - points[i], 0F);
            } else if (points[i] > fullRectSafe.right) {
                currentLeft += fullRectSafe.right - points[i];
                movePoints(points, fullRectSafe.right - points[i], 0F);
            }
            if (points[i + 1] < fullRectSafe.top) {
                currentTop += fullRectSafe.top - points[i + 1];
                movePoints(points, 0F, fullRectSafe.top - points[i + 1]);
            } else if (points[i + 1] > fullRectSafe.bottom) {
                currentTop += fullRectSafe.bottom - points[i + 1];
                movePoints(points, 0F, fullRectSafe.bottom - points[i + 1]);
            }
            i += 2;
        }

        boolean noChangeNeeded = getIntersectingAreasSolid(mObjSelected, points).isEmpty();
        if (noChangeNeeded) {
            values[0] = currentLeft;
            values[1] = currentTop;
            return;
        }

        // closest free position found so far, and the one accepted after a round without improvement
        float closest = Float.MAX_VALUE;
        // closest holds the best free candidate so far. best is updated only at the top of each
        // round, so the search stops after a round that finds free positions without improving on
        // it.
        float closestLeft = mObjSelected.getLeft();
        float closestTop = mObjSelected.getTop();
        float bestDist = Float.MAX_VALUE;
        float bestLeft = closestLeft;
        float bestTop = closestTop;

        // vector of last point minus first point
        Vec2f mFrom = new Vec2f(currentLeft - mObjSelected.getLeft(), currentTop - mObjSelected.getTop());
        // Search directions derive from the requested move: along it, against it, both
        // perpendiculars and the four diagonals between them.
        mFrom.normalizeEqual();

        Vec2f mTo = new Vec2f(-mFrom.getX(), -mFrom.getY());
        Vec2f mRot90 = new Vec2f(-mFrom.getY(), mFrom.getX());
        Vec2f mRed90 = new Vec2f(mFrom.getY(), -mFrom.getX());
        Vec2f[] mDirections = new Vec2f[8];
        mDirections[0] = mFrom;
        mDirections[1] = mFrom.add(mRed90).normalize();
        mDirections[2] = mRed90;
        mDirections[3] = mTo.add(mRed90).normalize();
        mDirections[4] = mTo;
        mDirections[5] = mTo.add(mRot90).normalize();
        mDirections[6] = mRot90;
        mDirections[7] = mFrom.add(mRot90).normalize();

        boolean intersecting = true;
        int scale = 1;


        // Continues while the last round found no free position, or found a closer one.
        while (intersecting || closest < bestDist) {
            if (closest < bestDist) {
                bestDist = closest;
                bestLeft = closestLeft;
                bestTop = closestTop;
            }
            intersecting = true;

            // loop through the search directions
            for (int k = 0; k < 8; k++) {
                Vec2f direction = mDirections[k].mul(scale);
                // Candidates lie around the area's current position, one unit farther out each
                // round.
                currentLeft = mObjSelected.getLeft() + direction.getX();
                currentTop = mObjSelected.getTop() + direction.getY();

                // map object to plane coordinates
                mTmpMatrix1.setRotate(mObjSelected.getRotation(), mObjSelected.getWidth() / 2F + currentLeft, mObjSelected.getHeight() / 2F + currentTop);
                points[0] = currentLeft;
                points[1] = currentTop;
                points[2] = mObjSelected.getWidth() + currentLeft;
                points[3] = currentTop;
                points[4] = currentLeft;
                points[5] = mObjSelected.getHeight() + currentTop;
                points[6] = mObjSelected.getWidth() + currentLeft;
                points[7] = mObjSelected.getHeight() + currentTop;
                mTmpMatrix1.mapPoints(points);


                int j = 0;
                while (j < 8) {


                    if (points[j] < fullRectSafe.left) {

                        currentLeft += fullRectSafe.left - points[j];
                        movePoints(points, fullRectSafe.left - points[j], 0F);
                    } else if (points[j] > fullRectSafe.right) {

                        currentLeft += fullRectSafe.right - points[j];
                        movePoints(points, fullRectSafe.right - points[j], 0F);
                    }
                    if (points[j + 1] < fullRectSafe.top) {

                        currentTop += fullRectSafe.top - points[j + 1];
                        movePoints(points, 0F, fullRectSafe.top - points[j + 1]);
                    } else if (points[j + 1] > fullRectSafe.bottom) {

                        currentTop += fullRectSafe.bottom - points[j + 1];
                        movePoints(points, 0F, fullRectSafe.bottom - points[j + 1]);
                    }
                    j += 2;
                }

                if (getIntersectingAreasSolid(mObjSelected, points).isEmpty()) {
                    // The distance is measured to the requested position, not to the current one.
                    Vec2f origToNew = new Vec2f(currentLeft - values[0], currentTop - values[1]);
                    float dist = origToNew.length();
                    if (dist < closest) {
                        closestTop = currentTop;
                        closestLeft = currentLeft;
                        closest = dist;

                    }

                    intersecting = false;
                }
            }
            // At most 25 rounds.
            if (++scale > 25) {
                break;
            }
        }
        values[0] = bestLeft;
        values[1] = bestTop;


    }


    /**
     * Shifts every x, y pair by the same offset.
     */
    private void movePoints(float[] points, float xMove, float yMove) {
        for (int i = 0; i < points.length; i += 2) {
            points[i] += xMove;
            points[i + 1] += yMove;
        }
    }

    /**
     * Returns the solid areas of the same parent group, other than the area itself by id, whose
     * converted corners collide with values. A null values array uses the area's own converted
     * corners in mTmpRectValues1.
     */
    private List<Area> getIntersectingAreasSolid(Area area, float[] values) {
        List<Area> lookFromList = area.getParentGroup().getSortedAreas();
        List<Area> intersectingAreas = new ArrayList<>();
        if (values == null) {
            values = mTmpRectValues1;
            UtilArea.getAreaConverted(area, values, mTmpMatrix1);
        }

        for (Area currentToCheck : lookFromList) {
            // check if area intersects ids but not itself
            if (!currentToCheck.getId().equals(area.getId()) && currentToCheck.getMarkerHelper().isSolid()) {
                UtilArea.getAreaConverted(currentToCheck, mTmpRectValues2, mTmpMatrix1);
                if (UtilMath.areRectsColliding(values, mTmpRectValues2)) {
                    intersectingAreas.add(currentToCheck);
                }
            }
        }
        return intersectingAreas;
    }


    private Vec2f snapToCustomLines(float xView, float yView) {

        float tmpLeft = xView;
        float tmpTop = yView;
        // the closest vertical line also narrows the distance allowed for the horizontal lines
        float distResult = mSnapDistance / mViewMatrixS;
        float dist;


        if (mCustomSnapLinesV != null) {
            for (Float line : mCustomSnapLinesV) {
                dist = Math.abs(xView - line - mSnapOffsetX);
                if (dist < distResult) {
                    tmpLeft = line + mSnapOffsetX;
                    distResult = dist;
                }
            }
        }
        if (mCustomSnapLinesH != null) {
            for (Float line : mCustomSnapLinesH) {
                dist = Math.abs(yView - line - mSnapOffsetY);
                if (dist < distResult) {
                    tmpTop = line + mSnapOffsetY;
                    distResult = dist;
                }
            }
        }
        return new Vec2f(tmpLeft, tmpTop);
    }


    /**
     * Counts the snap and notifies the snapping listener at once; the total is sent on up.
     */
    private void dispatchSnapBorder() {
        mSnapBorderCounter++;
        mListenerSnapping.onSnapBorder();
    }

    /**
     * A move without a border snap restarts the count.
     */
    private void dispatchUnSnapBorder() {
        mSnapBorderCounter = 0;

    }


    /**
     * Turns the finger position into a new size. With snapping enabled and the area rotated by a
     * multiple of 90, the point is snapped first: corner handles along the diagonal through
     * SnapController and the corner border snap, side handles through SnapController and the side
     * border snap. The point is then mapped into the area's frame and turned into width and height
     * deltas for the handle.
     */
    private void onTouchMoveToolScale(float xView, float yView) {

        ///////////// corner snapping

        if (mEnabledSnappingBorders) {

            float[] mNewScale = mTmpPointValues;


            // Normalized into 0..360, so -90 and 270 count alike; other angles skip snapping.
            float mRotation = (mObjSelected.getRotation() + 360) % 360;
            if ((mRotation % 90) == 0) {
                if (isToolModeScaleProportional()) {

                    // p1 is the opposite, fixed corner and p2 the dragged one, both rotated into
                    // plane coordinates for SnapController.
                    Vec2f p1 = null, p2 = null;
                    switch (mToolMode.type) {
                        case SEL_AREA_SCALE_TOPLEFT: {
                            p1 = new Vec2f(mObjSelected.getLeft() + mObjSelected.getWidth(), mObjSelected.getTop() + mObjSelected.getHeight());
                            p2 = new Vec2f(mObjSelected.getLeft(), mObjSelected.getTop());
                            break;
                        }
                        case SEL_AREA_SCALE_TOPRIGHT: {
                            p1 = new Vec2f(mObjSelected.getLeft(), mObjSelected.getTop() + mObjSelected.getHeight());
                            p2 = new Vec2f(mObjSelected.getLeft() + mObjSelected.getWidth(), mObjSelected.getTop());
                            break;
                        }
                        case SEL_AREA_SCALE_BOTTOMLEFT: {
                            p1 = new Vec2f(mObjSelected.getLeft() + mObjSelected.getWidth(), mObjSelected.getTop());
                            p2 = new Vec2f(mObjSelected.getLeft(), mObjSelected.getTop() + mObjSelected.getHeight());
                            break;
                        }
                        case SEL_AREA_SCALE_BOTTOMRIGHT: {
                            p1 = new Vec2f(mObjSelected.getLeft(), mObjSelected.getTop());
                            p2 = new Vec2f(mObjSelected.getLeft() + mObjSelected.getWidth(), mObjSelected.getTop() + mObjSelected.getHeight());
                            break;
                        }
                        default:
                            break;
                    }
                    Matrix m = new Matrix();
                    m.preRotate(mObjSelected.getRotation(), mObjSelected.getLeft() + mObjSelected.getWidth() / 2f,
                            mObjSelected.getTop() + mObjSelected.getHeight() / 2f);
                    Vec2f[] points = {p1, p2};
                    for (Vec2f point : points) {
                        float[] pts = {point.x, point.y};
                        m.mapPoints(pts);
                        point.x = pts[0];
                        point.y = pts[1];
                    }


                    RefFloat x = new RefFloat(xView);
                    RefFloat y = new RefFloat(yView);
                    mSnapController.scaleCornerToSnap(getProjectGroupId(), mObjSelected.getId(), mViewMatrixS, p1, p2, x, y);
                    mNewScale[0] = x.get();
                    mNewScale[1] = y.get();

                    // The border snap runs a second time when it snapped, catching a band the
                    // first adjustment moved the point into. If that pass also snapped,
                    // borderSnap_scale_corners_justEnlarge pushes the point out to the bleed edge.
                    int bordersSnapped = borderSnap_scale_corners(mNewScale);
                    if (bordersSnapped > 0) {
                        dispatchSnapBorder();
                        bordersSnapped = borderSnap_scale_corners(mNewScale);
                    }

                    if (bordersSnapped > 0) {
                        borderSnap_scale_corners_justEnlarge(mNewScale);
                    }
                    xView = mNewScale[0];
                    yView = mNewScale[1];
                }
                if (isToolModeScaleUnproportional()) {

                    RefFloat x = new RefFloat(xView);
                    RefFloat y = new RefFloat(yView);


                    mSnapController.scaleSideToSnap(getProjectGroupId(), mObjSelected.getId(), mViewMatrixS, x, y);
                    mNewScale[0] = x.get();
                    mNewScale[1] = y.get();

                    if (borderSnap_scale_sides(mNewScale)) {
                        dispatchSnapBorder();
                    }
                    xView = mNewScale[0];

                    yView = mNewScale[1];
                }
            }
        }

        ///////////////


        final float[] xyTouchOnObj;
        // Mapped with mInvertedObjSelMatrix as last built, normally at the down, so the deltas
        // refer to the area's frame at the start of the gesture.
        xyTouchOnObj = convertViewToObjSel(xView, yView);
        mTmpPointValues = xyTouchOnObj;

        float xObj = mTmpPointValues[0];
        float yObj = mTmpPointValues[1];

        float deltaX = 0;
        float deltaY = 0;
        // Deltas are positive when the area grows: the bottom-right handle at (200, 100) dragged
        // to (220, 110) gives (20, 10), and the top-left handle dragged from (0, 0) to (-20, -10)
        // gives the same. Side handles pin the other coordinate to the handle's.
        switch (mToolMode.type) {
            case SEL_AREA_SCALE_TOPLEFT:
                deltaX = mTouchDownXObj - xObj;
                deltaY = mTouchDownYObj - yObj;
                break;
            case SEL_AREA_SCALE_TOP:
                deltaY = mTouchDownYObj - yObj;
                xObj = mTouchDownXObj;
                break;
            case SEL_AREA_SCALE_TOPRIGHT:
                deltaX = xObj - mTouchDownXObj;
                deltaY = mTouchDownYObj - yObj;
                break;
            case SEL_AREA_SCALE_LEFT:
                deltaX += mTouchDownXObj - xObj;
                yObj = mTouchDownYObj;
                break;
            case SEL_AREA_SCALE_RIGHT:
                deltaX = xObj - mTouchDownXObj;
                yObj = mTouchDownYObj;
                break;
            case SEL_AREA_SCALE_BOTTOMLEFT:
                deltaX = mTouchDownXObj - xObj;
                deltaY = yObj - mTouchDownYObj;
                break;
            case SEL_AREA_SCALE_BOTTOM:
                deltaY = yObj - mTouchDownYObj;

                xObj = mTouchDownXObj;
                break;
            case SEL_AREA_SCALE_BOTTOMRIGHT:
                deltaX = xObj - mTouchDownXObj;
                deltaY = yObj - mTouchDownYObj;
                break;
            default:
                break;

        }

        // The first edit-mode check compares the handle point and the finger in the area's frame.
        // Once it passes, the start size, start inner matrix and onScaleStart are recorded, and
        // this move changes nothing.
        if (!mIsInToolEditMode) {
            setIsEditing(checkIfEditMode(mTouchDownXObj, mTouchDownYObj, xObj, yObj));
            if (mIsInToolEditMode) {
                mLastObjSelWidth = mObjSelected.getWidth();
                mLastObjSelHeight = mObjSelected.getHeight();
                if (mObjSelected.hasAbstraction(AreaImage.class)) {
                    mObjSelected.getAbstraction(AreaImage.class).getImageMatrix(mLastObjSelInnerMatrixValues);
                } else if (mObjSelected.hasAbstraction(AreaHtml.class)) {
                    mObjSelected.getAbstraction(AreaHtml.class).getInnerMatrix(mLastObjSelInnerMatrixValues);


                }
                mListenerTools.onScaleStart(mObjSelected.getId());
            }
            return;
        }


        // Projects (deltaX, deltaY) onto the diagonal direction (width, height): for a 200 by 100
        // area, (20, 0) becomes (16, 8). A zero projection is replaced so the result is (1, height
        // / width) rather than zero.
        if (isToolModeScaleProportional()) { // project the drag onto the diagonal to keep the aspect ratio
            float tmpW = mLastObjSelWidth / mLastObjSelHeight;
            float temp = (float) Math.sqrt(tmpW * tmpW + 1);
            final float delta2 = (deltaY + deltaX * mLastObjSelWidth / mLastObjSelHeight) / (mLastObjSelWidth / mLastObjSelHeight + mLastObjSelHeight / mLastObjSelWidth);
            final float delta2NonZero = (delta2 != 0) ? delta2 : 1;
            final float delta2H = mLastObjSelHeight / mLastObjSelWidth * delta2NonZero;
            final float delta2HP = (float) Math.sqrt(delta2NonZero * delta2NonZero + delta2H * delta2H);
            deltaY = delta2HP * (delta2NonZero / Math.abs(delta2NonZero)) / temp;
            deltaX = deltaY * tmpW;
        }

        float dbgValA = mLastObjSelWidth + deltaX;
        float dbgValB = mLastObjSelHeight + deltaY;

        // getAreaMinSize and getAreaMaxSize bound the size. Proportional scales clamp with the
        // current aspect, width then height then width again, before both sides are clamped on
        // their own.
        float mMinObjSize = getAreaMinSize();
        float mMaxObjSize = getAreaMaxSize();

        if (isToolModeScaleProportional()) {
            if (dbgValA < mMinObjSize) {
                dbgValB = mObjSelected.getHeight() * mMinObjSize / mObjSelected.getWidth();
                dbgValA = mMinObjSize;
            }
            if (dbgValB < mMinObjSize) {
                dbgValA = mObjSelected.getWidth() * mMinObjSize / mObjSelected.getHeight();
                dbgValB = mMinObjSize;
            }
            if (dbgValA < mMinObjSize) {
                dbgValA = mMinObjSize;
                dbgValB = mObjSelected.getHeight() * mMinObjSize / mObjSelected.getWidth();
            }
            if (dbgValA > mMaxObjSize) {
                dbgValA = mMaxObjSize;
                dbgValB = mObjSelected.getHeight() * mMaxObjSize / mObjSelected.getWidth();
            }
            if (dbgValB > mMaxObjSize) {
                dbgValB = mMaxObjSize;
                dbgValA = mObjSelected.getWidth() * mMaxObjSize / mObjSelected.getHeight();
            }
            if (dbgValA > mMaxObjSize) {
                dbgValA = mMaxObjSize;
                dbgValB = mObjSelected.getHeight() * mMaxObjSize / mObjSelected.getWidth();
            }
        }

        dbgValA = checkMinMaxSize(dbgValA);
        dbgValB = checkMinMaxSize(dbgValB);
        setNewSize(dbgValA, dbgValB);


    }


    /**
     * Example: a bleed rectangle of 3000 by 2000 at view scale 0.5 allows up to 3000 + 200 = 3200.
     */
    private float getAreaMaxSize() {
        // larger side of the bleed plane plus a buffer of 100 view pixels
        return Math.max(getFullRectBleed().width(), getFullRectBleed().height()) + 100 / mViewMatrixS;
    }

    /**
     * Clamps one side into the range from getAreaMinSize() to getAreaMaxSize().
     */
    private float checkMinMaxSize(float in) {
        float dbgValA;
        float mMaxObjSize = getAreaMaxSize();
        float mMinObjSize = getAreaMinSize();
        dbgValA = in;
        dbgValA = Math.max(dbgValA, mMinObjSize);
        dbgValA = Math.min(dbgValA, mMaxObjSize);
        return dbgValA;
    }


    /**
     * Reports the new size with a left and top that keep the opposite edge or corner in place, and
     * an inner matrix derived from the start one. The fixed point's offset is rotated around the
     * old center and compared with the new top-left rotated around the new center. An unrotated
     * 200 by 100 area scaled at the top-left to 220 by 110 gives (-20, -10), so the bottom-right
     * corner stays put.
     */
    private void setNewSize(float a, float b) {

        mTmpPointValues[0] = 0;
        mTmpPointValues[1] = 0;

        IMatrix tmpTMatrix = mTmpMatrix1;
        // Corner handles scale the start inner matrix uniformly by new width over start width; top
        // and left handles shift it by the size change so the content stays put; right and bottom
        // keep it unchanged.
        switch (mToolMode.type) {
            case SEL_AREA_SCALE_TOPLEFT: {
                mTmpPointValues[0] = mObjSelected.getWidth() - a;
                mTmpPointValues[1] = mObjSelected.getHeight() - b;
                float scale = a / mLastObjSelWidth;
                tmpTMatrix.setValues(mLastObjSelInnerMatrixValues);
                tmpTMatrix.postScale(scale, scale, 0, 0);
            }
            break;
            case SEL_AREA_SCALE_TOP: {
                mTmpPointValues[1] += mObjSelected.getHeight() - b;
                tmpTMatrix.setValues(mLastObjSelInnerMatrixValues);
                tmpTMatrix.postTranslate(0, -mLastObjSelHeight + b);
            }
            break;

            case SEL_AREA_SCALE_TOPRIGHT: {
                mTmpPointValues[1] += mObjSelected.getHeight() - b;
                float scale = a / mLastObjSelWidth;
                tmpTMatrix.setValues(mLastObjSelInnerMatrixValues);
                tmpTMatrix.postScale(scale, scale, 0, 0);
            }
            break;
            case SEL_AREA_SCALE_LEFT: {
                mTmpPointValues[0] += mObjSelected.getWidth() - a;
                tmpTMatrix.setValues(mLastObjSelInnerMatrixValues);
                tmpTMatrix.postTranslate(-mLastObjSelWidth + a, 0);
            }
            break;
            case SEL_AREA_SCALE_RIGHT: {

                tmpTMatrix.setValues(mLastObjSelInnerMatrixValues);
            }
            break;
            case SEL_AREA_SCALE_BOTTOMLEFT: {
                mTmpPointValues[0] += mObjSelected.getWidth() - a;
                float scale = a / mLastObjSelWidth;
                tmpTMatrix.setValues(mLastObjSelInnerMatrixValues);
                tmpTMatrix.postScale(scale, scale, 0, 0);
            }
            break;
            case SEL_AREA_SCALE_BOTTOM: {
                tmpTMatrix.setValues(mLastObjSelInnerMatrixValues);
            }
            break;
            case SEL_AREA_SCALE_BOTTOMRIGHT: {

                float scale = a / mLastObjSelWidth;
                tmpTMatrix.setValues(mLastObjSelInnerMatrixValues);
                tmpTMatrix.postScale(scale, scale, 0, 0);
            }
            break;
            default:
                break;


        }

        // Where the unrotated offset of the fixed point lands after rotating around the old
        // center.
        mTmpMatrix2.setRotate(mObjSelected.getRotation(), mObjSelected.getWidth() / 2f, mObjSelected.getHeight() / 2f);
        mTmpMatrix2.mapPoints(mTmpPointValues);
        float oldPivotRotatedX = mTmpPointValues[0];
        float oldPivotRotatedY = mTmpPointValues[1];
        mTmpPointValues[0] = 0;
        mTmpPointValues[1] = 0;
        // Where the new top-left origin lands after rotating around the new center; the difference
        // moves left and top.
        mTmpMatrix2.setRotate(mObjSelected.getRotation(), a / 2f, b / 2f);
        mTmpMatrix2.mapPoints(mTmpPointValues);
        float newPivotRotatedX = mTmpPointValues[0];
        float newPivotRotatedY = mTmpPointValues[1];

        float deltaX = oldPivotRotatedX - newPivotRotatedX;
        float deltaY = oldPivotRotatedY - newPivotRotatedY;
        // Image content is refitted to the new size; the fit needs the image size, which is
        // fetched on first use.
        if (mObjSelected.hasAbstraction(AreaImage.class)) {
            AreaImage imgObj = mObjSelected.getAbstraction(AreaImage.class);
            if (!imgObj.isEmpty()) {
                fitInnerMatrix(tmpTMatrix, a, b, getObjSelImgSize());
            }
        }
        tmpTMatrix.getValues(mTmpMatrixValuesA);
        // The values array is the shared mTmpMatrixValuesA, which later events overwrite.
        mListenerTools.onScale(mObjSelected.getId(), a, b, mObjSelected.getLeft() + deltaX, mObjSelected.getTop() + deltaY, mTmpMatrixValuesA);
    }


    private boolean isToolModeScaleProportional() {
        return isToolModeScaleProportional(mToolMode);
    }

    /**
     * The four corner handles scale with a fixed aspect ratio; the four side handles change one
     * dimension.
     */
    private boolean isToolModeScaleProportional(ToolMode mode) {
        return mode == ToolMode.SEL_AREA_SCALE_TOPLEFT || mode == ToolMode.SEL_AREA_SCALE_TOPRIGHT || mode == ToolMode.SEL_AREA_SCALE_BOTTOMLEFT || mode == ToolMode.SEL_AREA_SCALE_BOTTOMRIGHT;
    }

    private boolean isToolModeScaleUnproportional() {
        return isToolModeScaleUnproportional(mToolMode);
    }

    private boolean isToolModeScaleUnproportional(ToolMode mode) {
        return mode == ToolMode.SEL_AREA_SCALE_TOP || mode == ToolMode.SEL_AREA_SCALE_RIGHT || mode == ToolMode.SEL_AREA_SCALE_LEFT || mode == ToolMode.SEL_AREA_SCALE_BOTTOM;
    }

    private boolean isToolModeScale(ToolMode mode) {

        return isToolModeScaleProportional(mode) || isToolModeScaleUnproportional(mode);
    }

    /**
     * Fetches the image size once per selection through ImagePreviewsCallbacks on a background
     * executor and blocks until the fetch finishes. A failure is logged and leaves null, so
     * fitting is skipped and the next call tries again; without callbacks the size stays null.
     */
    private Dimension getObjSelImgSize() { //TODO move me to utilArea ?
        if (mObjSelectedImageSize == null) {
            if(mImagePreviewsCallbacks != null) {
                try {
                    Task.create(Exec.inBackground(), () -> {
                        mObjSelectedImageSize = mImagePreviewsCallbacks.getImageSizeOf(mObjSelected);
                        return Result.none();
                    }).await();
                } catch (Throwable e) {
                    Log.e(getClass(), e);
                }
            }

        }
        return mObjSelectedImageSize;
    }


    private void dispatchRotationEnd() {
        mListenerTools.onRotateEnd(mObjSelected.getId());
    }

    private void dispatchRotationSet(float rot) {
        mListenerTools.onRotateSet(mObjSelected.getId(), rot);
    }

    /**
     * Ends a gesture: pending timers and snaps are cleared, and the border snap count is reported.
     * An active tool is finished, and if it reports done, any mark is dropped. Otherwise a marked
     * area tapped again at the up point becomes selected, or reports onClickSelected if it already
     * is. With no mark and no tool, a tap away from the selected area deselects it, and with
     * nothing selected, a tap beside the project on the down's side reports a side click.
     */
    private void onTouchUpOrCancel(float xView, float yView) {
        if (mRunCheckSwap != null) {
            mHandler.removeCallbacks(mRunCheckSwap);
            mRunCheckSwap = null;
        }
        if (mRunCheckScale != null) {
            mHandler.removeCallbacks(mRunCheckScale);
            mRunCheckScale = null;
        }
        mAreaSwapSource = null;
        mSnapController.clearSnaps();

        if (mSnapBorderCounter > 0 && mListenerSnapping != null) {
            mListenerSnapping.onSnappedBorder(mSnapBorderCounter);
        }

        if (mToolMode != ToolMode.NONE) {
            // onTouchUpTool returns false only for a swap that did not become a drag on the
            // selected area; in that case the tap handling below still runs.
            boolean hitTool = onTouchUpTool(xView, yView);
            if (hitTool) {
                if (mObjMarked != null) {
                    mListenerTouchEngine.onRemMark(mObjMarked.getId());
                    mObjMarkedLast = mObjMarked;
                    mObjMarked = null;
                }

                return;
            }
        }

        if (mObjMarked != null) {
            mListenerTouchEngine.onRemMark(mObjMarked.getId());

            //when user clicked twice on same area: select it
            final Area areaOnTouch = pickAreaOnTop(xView, yView, mFilterDefaultPick);
            // Selects only when the same area is still on top at the up point, so a finger that
            // slid off selects nothing.
            if (areaOnTouch == mObjMarked) {
                if (areaOnTouch != mObjSelected) {
                    dispatchSelect(areaOnTouch);
                } else {
                    mListenerTouchEngine.onClickSelected(mObjMarked.getId());
                }
            }
            mObjMarkedLast = mObjMarked;
            mObjMarked = null;

        } else if (mToolMode == ToolMode.NONE) { //no marker, no mov obj, no scaling: click in empty space
            final Area obj = pickAreaOnTop(xView, yView, mFilterDefaultPick);

            if (mObjSelected != null) { //UP without anything happening means: click and maybe unselect.

                if (mObjSelected != obj) {
                    dispatchSelect(null);
                }
            } else { //UP without view/obj changes
                final TouchLoc clickPlaceInUpAction = getDownLoc(xView, yView);
                if (clickPlaceInUpAction == mTouchDownLoc) {
                    switch (clickPlaceInUpAction) {
                        case LEFT_OF_PRJ:
                            mListenerTouchEngine.onClickLeftOfPrj();
                            break;
                        case RIGHT_OF_PRJ:
                            mListenerTouchEngine.onClickRightOfPrj();
                            break;
                        default:
                            break;
                    }

                }
                // The down side is consumed so a later up does not reuse it.
                mTouchDownLoc = TouchLoc.NONE;
            }
        }

    }

    /**
     * Called on ACTION_UP and ACTION_CANCEL
     */
    private boolean onTouchUpTool(final float xView, final float yView) {

        // A tap on selected Html content (swap mode before editing, or an undecided touch) is
        // turned into the inner matrix tool and handled as that tool's tap below. mToolMode is
        // assigned directly here, without setToolMode.
        if (mObjSelected != null && (mObjMarked == mObjSelected || mObjMarked == null)) {
            //HACK, inner html object to be scaled first by pressing innerMatrix to select box, then swap
            //TODO: transfer innerMatrix code from AreaHtml to engine
            if (mObjSelected.hasAbstraction(AreaHtml.class) && ((mToolMode == ToolMode.SEL_AREA_SWAP_CONTENT && !mIsInToolEditMode) || mToolMode == ToolMode.UNDECIDED)) {

                mTmpPointValues = convertViewToObjSel(xView, yView);
                final float w = mObjSelected.getWidth();
                final float h = mObjSelected.getHeight();
                if (containsToolInner(w, h, mTmpPointValues[0], mTmpPointValues[1])) {
                    mToolMode = ToolMode.SEL_AREA_INNER_MATRIX;
                    setIsEditing(false);
                    mIsInToolEditMode = false;
                    mark(null);
                }


            }
        }

        // Sends the end event for the active tool. Every branch except a swap that ends without a
        // drag on the selected area falls through to resetting the tool to NONE.
        switch (mToolMode.type) {

            case SEL_AREA_SCALE_TOPLEFT:
            case SEL_AREA_SCALE_TOP:
            case SEL_AREA_SCALE_TOPRIGHT:
            case SEL_AREA_SCALE_LEFT:
            case SEL_AREA_SCALE_RIGHT:
            case SEL_AREA_SCALE_BOTTOMLEFT:
            case SEL_AREA_SCALE_BOTTOM:
            case SEL_AREA_SCALE_BOTTOMRIGHT:
                mListenerTools.onScaleEnd(mObjSelected.getId());
                break;
            case SEL_AREA_ROTATE:
                dispatchRotationEnd();
                break;
            case SEL_AREA_MOVE:

                mListenerTools.onMoveEnd(mObjSelected.getId());
                break;
            case VIEW_CUSTOM: {
                Vec2f p2 = snapToCustomLines(xView, yView);
                onTouchUpViewToolCustom(p2.x, p2.y);
            }
            break;
            case ANY_AREA_INFO:
                // An info mode without its own identifier falls back to the selected area's id.
                mListenerTools.onAreaInfo(mToolMode.id.isPresent() ? mToolMode.id.get() : mObjSelected.getId());
                break;
            case SEL_AREA_CUSTOM:
                onTouchUpObjToolCustom(mObjSelected.getId());
                break;
            case SEL_AREA_SWAP_CONTENT: {
                if (mIsInToolEditMode) {
                    mListenerTools.onSwapLongPressEnd();
                }
                // A swap counts as handled only if it reached editing and the finger is still over
                // the selected area; otherwise the mode is reset and false is returned.
                final Area objTmp = pickAreaOnTop(xView, yView, mFilterDefaultPick);
                if (mObjSelected == null || !mIsInToolEditMode || mObjSelected != objTmp) {
                    setToolMode(ToolMode.NONE);
                    return false;
                }
            }
            break;
            case SEL_AREA_INNER_MATRIX: {
                // A marked drop target with swappable content on both sides, and swapping allowed,
                // performs the swap. A marked target that fails these checks ends the preview. No
                // target and no drag counts as a tap on the selected area.
                if (mObjMarked != null
                        && !mObjSelected.getMarkerHelper().isFixedContentSwappable()
                        && !mObjMarked.getMarkerHelper().isFixedContentSwappable()
                        && !mObjMarked.getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_CONTENT_VARIABLE_BACKGROUND)
                        && innerMatrixSwapAllowed()) {
                    mListenerTools.onSwapInnerMatrixDoIt(mObjSelected.getId(), mObjMarked.getId());
                } else if (mObjMarked != null) {
                    mListenerTools.onSwapInnerMatrixNotPossible(mObjSelected.getId()); //to stop preview
                } else {
                    //single tap mechanism if innerMatrix was called by click (no creation of innerMatrix in GD)
                    if (!mIsInToolEditMode) {
                        mListenerTouchEngine.onClickSelected(mObjSelected.getId());
                    }
                }
            }
            break;
            default:
                break;


        }
        setToolMode(ToolMode.NONE);
        if (mListenerOnToolModeChanged != null) {
            mListenerOnToolModeChanged.onToolModeChanged(mToolMode);
        }
        return true;
    }


    /**
     * Ignores repeats. Leaving a swap that has started editing ends the long press first, and NONE
     * also ends editing. The onToolModeChanged hook runs only while a ListenerOnToolModeChanged is
     * set.
     */
    private void setToolMode(ToolMode tm) {
        if (mToolMode == tm) {
            return;
        }

        if (mToolMode == ToolMode.SEL_AREA_SWAP_CONTENT && mIsInToolEditMode) {
            mListenerTools.onSwapLongPressEnd();
        }

        mToolMode = tm;
        if (tm == ToolMode.NONE) {

            setIsEditing(false);
        }
        if (mListenerOnToolModeChanged != null) {
            mListenerOnToolModeChanged.onToolModeChanged(tm);
            onToolModeChanged(tm);
        }
    }


    ////////////////   picking //////////////


    protected Plane pickPlane(final float xView, final float yView, final SelectionFilterPlane filter) {
        // Returns the first plane, in the filter's type order, whose inset rectangle contains the
        // point, or null.
        Plane obj;

        for (int i = 0; i < filter.getPlaneTypes().length; i++) {
            obj = getData().getPlane(mPrjGroupId, filter.getPlaneTypes()[i]);

            if (obj != null && obj.getInset().asRectF().contains(xView, yView)) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Topmost area under the point that matches the filter, or null.
     */
    protected Area pickAreaOnTop(final float xView, final float yView, SelectionFilterArea filter) {
        List<Area> objs = pickAreas(getGroup(), xView, yView, filter);

        if (objs.size() < 1) {

            return null;
        }
        Area obj = getAreaOnTop(objs);

        return obj;
    }

    private Area getAreaOnTop(List<Area> objs) {
        if (objs.size() < 1) {
            return null;
        }

        Area obj;
        // Works on a sorted copy and takes its first element as the top. Html areas with a
        // variable background are removed first, so they are never returned.
        ArrayList<Area> arr = new ArrayList<>(objs);
        getData().sort(arr);

        Iterator<Area> it = arr.iterator();
        while (it.hasNext()) {
            obj = it.next();
            if (obj.hasAbstraction(AreaHtml.class) && obj.getAbstraction(AreaHtml.class).getArea().getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_CONTENT_VARIABLE_BACKGROUND)) {
                it.remove();
            }
        }

        if (arr.size() < 1) {
            return null;
        }

        return arr.get(0);
    }

    /**
     * Blocked ids never match; otherwise true when the area's type is among the filter's types.
     */
    private boolean isAreaType(Area obj, SelectionFilterArea filter) {

        for (AreaType type : filter.getAreaTypes()) {

            if (filter.isIdBlocked(obj.getId())) {
                continue;
            }

            if (type == obj.getType()) {
                return true;
            }
        }
        return false;
    }

    protected List<Area> filterAreas(Group group) {
        return group.filterAreasBySubGroupId(mSubGroupFilter);
    }

    /**
     * Collects the areas from filterAreas (by default the editable subgroups) that lie under the
     * point. A non-null filter also applies its own rule, its type list if non-empty and
     * isObjPickable, and unless allowed drops empty Image, Html and SVG placeholders. The point is
     * mapped into each area's unrotated frame, overwriting mTmpMatrix1, mTmpRectF and the point
     * buffer.
     */
    private List<Area> pickAreas(Group group, final float xView, final float yView, SelectionFilterArea filter) {
        List<Area> result = new ArrayList<>();
        Area obj;
        List<Area> objsTmp = filterAreas(group);

        for (int i = 0; i < objsTmp.size(); i++) {
            obj = objsTmp.get(i);

            if (filter != null && !filter.appliesTo(obj)) {
                continue;
            }
            if (filter != null && filter.getAreaTypes().length > 0 && !isAreaType(obj, filter)) {
                continue;
            }

            if (filter != null && !isObjPickable(obj)) {
                continue;
            }
            if (filter != null && !filter.isEmptyPlaceholderAllowed()) {
                if (obj.getType() == AreaType.Image && obj.getAbstraction(AreaImage.class).isEmpty()) {

                    continue;
                }
                if (obj.getType() == AreaType.Html && obj.getAbstraction(AreaHtml.class).isEmpty()) {

                    continue;
                }

                if (obj.getType() == AreaType.SVG && obj.getAbstraction(AreaSVG.class).isEmpty()) {

                    continue;
                }
            }
            mTmpPointValues = convertViewToObj(obj, xView, yView);
            mTmpRectF.set(0, 0, obj.getWidth(), obj.getHeight());
            if (mTmpRectF.contains(mTmpPointValues[0], mTmpPointValues[1])) {
                result.add(obj);
            }
        }
        return result;
    }


    /**
     * Only an area with all six fixed flags set (content removal, area removal, rotation,
     * position, size and z) is excluded.
     */
    protected boolean isObjPickable(Area obj) {
        if (obj.getMarkerHelper().isFixedRemovalContent() && obj.getMarkerHelper().isFixedRemovalArea() && obj.getMarkerHelper().isFixedRotation() && obj.getMarkerHelper().isFixedTopLeft() && obj.getMarkerHelper().isFixedWidthHeight() && obj.getMarkerHelper().isFixedZ()) {
            return false;
        }

        return true;
    }


    ////////////////////// DRAWING  /////////////////////////////////


    protected final float computeFillScale(final float wPrj, final float hPrj, final int wViewport, final int hViewport, boolean keepPaddingInMind) {
        // Fits the project into the viewport. When width and height are not swapped, the two
        // dimensions trade places before the comparisons, which pair the first with the viewport
        // height. Not swapped, a 300 by 200 project in a 1000 by 800 viewport with paddings of 8
        // gives s = 784 / 200 = 3.92; since 3.92 * 300 exceeds 984, s = 984 / 300 = 3.28.
        float wPrj_ = wPrj;
        float hPrj_ = hPrj;
        if (!isProjectWidthHeightSwapped()) {
            float tmp = wPrj_;
            wPrj_ = hPrj_;
            hPrj_ = tmp;
        }
        if (keepPaddingInMind) {
            float s = (hViewport - mPaddingTop - mPaddingBottom) / wPrj_;
            if (s * hPrj_ > wViewport - mPaddingLeft - mPaddingRight) {
                s = (wViewport - mPaddingLeft - mPaddingRight) / hPrj_;
            }
            return s;
        } else {
            float s = hViewport / wPrj_;
            if (s * hPrj_ > wViewport) {
                s = wViewport / hPrj_;
            }
            return s;
        }
    }

    /**
     * The same fit for the current viewport size.
     */
    public float computeFillScale(float wPrj, float hPrj, boolean keepPaddingInMind) {
        return computeFillScale(wPrj, hPrj, mViewPortWidth, mViewPortHeight, keepPaddingInMind);
    }

    protected float getPrjWidthToResetViewMatrix() {
        return getFullRectCut().width();
    }

    protected float getPrjHeightToResetViewMatrix() {
        return getFullRectCut().height();
    }

    private boolean setMinMaxZoomAndCenterView(final int wViewport, final int hViewport, boolean animated) {
        return setMinMaxZoomAndCenterView(wViewport, hViewport, animated, false);
    }

    /**
     * A no-op returning false while already fullscreen. The fullscreen flag is set through the
     * runnable handed to setScaleTranslate, or at once when that call returns false.
     */
    private boolean setMinMaxZoomAndCenterView(final int wViewport, final int hViewport, boolean animated, boolean maybeUpdatePrjGroup) {
        if (mIsViewFullscreen) {
            return false;
        }
        boolean res = setMinMaxZoomAndCenterView(getPrjWidthToResetViewMatrix(),
                getPrjHeightToResetViewMatrix(), wViewport, hViewport, animated, new Runnable() {
                    @Override
                    public void run() {
                        setIsViewFullscreen(true);

                    }
                }, maybeUpdatePrjGroup);
        if (!res) {
            setIsViewFullscreen(true);
        }
        return res;
    }

    protected float getPrjTopToResetViewMatrix(final float hPrj) {
        return hPrj / 2f;
    }

    protected float getPrjLeftToResetViewMatrix(final float wPrj) {
        return wPrj / 2f;
    }

    /**
     * Centers the project in the padded viewport at fill scale. With the 300 by 200 example at
     * scale 3.28 and the default centers of half width and half height, x = 8 + 492 - 150 * 3.28 =
     * 8 and y = 8 + 392 - 100 * 3.28 = 72.
     */
    protected boolean setMinMaxZoomAndCenterView(final float wPrj, final float hPrj, final int wViewport,
                                                 final int hViewport, boolean animated, Runnable r, boolean maybeUpdatePrjGroup) {

        if (getGroup() == null) {
            return false;
        }

        final float s = computeFillScale(wPrj, hPrj, wViewport, hViewport, true);

        final float x = mPaddingLeft + (wViewport - mPaddingLeft - mPaddingRight) / 2f - getPrjLeftToResetViewMatrix(wPrj) * s;
        final float y = mPaddingTop + (hViewport - mPaddingTop - mPaddingBottom) / 2f - getPrjTopToResetViewMatrix(hPrj) * s;
        return mGDviewMatrix.setScaleTranslate(s, s, x, y, animated, r);
    }


    private final boolean setMinMaxZoomAndCenterView(Area obj, final int wViewport, final int hViewport, boolean animated, Float padding, Runnable r) {
        RectF rect = getBounds(obj);
        return setMinMaxZoomAndCenterView(rect, wViewport, hViewport, animated, padding, null, r);
    }


    /**
     * Zooms to a rectangle. An explicit padding p replaces the padding fields. pRight narrows the
     * usable width by its absolute value and shifts the center left by half of it, so a negative
     * value shifts it right. The rectangle's center is rotated with the project around the cut
     * center before centering.
     */
    private final boolean setMinMaxZoomAndCenterView(RectF rect, final int wViewport, final int hViewport, boolean animated, Float p, Float pRight, Runnable r) {
        // Any targeted zoom leaves fullscreen, even when no group is set.
        setIsViewFullscreen(false);
        if (getGroup() == null) {
            return false;
        }
        float padding = 0;
        boolean keepPaddingInMind = true;
        if (p != null) {
            padding = p;
            keepPaddingInMind = false;
        }

        float centerX = (rect.width()) / 2f + rect.left;
        float centerY = rect.height() / 2f + rect.top;

        mTmpPointValues[0] = centerX;
        mTmpPointValues[1] = centerY;

        //rotate center point
        mTmpMatrix1.reset();
        mTmpMatrix1.postRotate(getProjectRotation(), getFullRectCut().centerX(), getFullRectCut().centerY());

        mTmpMatrix1.mapPoints(mTmpPointValues);

        float w = rect.width();
        float h = rect.height();
        //pRight can be negative
        int wVpForCalc = (int) (wViewport - padding * 2 - (pRight != null ? Math.abs(pRight) : 0));
        final float s = computeFillScale(w, h, wVpForCalc, (int) (hViewport - padding * 2), keepPaddingInMind);

        final float x = wViewport / 2 - mTmpPointValues[0] * s - (pRight != null ? pRight / 2f : 0);
        final float y = hViewport / 2 - mTmpPointValues[1] * s;

        return mGDviewMatrix.setScaleTranslate(s, s, x, y, animated, r);
    }

    /**
     * Zoom range from half to eight times the fill scale.
     */
    private void resetMinMaxZoom() {
        final float fillScale = computeFillScale(getPrjWidthToResetViewMatrix(), getPrjHeightToResetViewMatrix(), mViewPortWidth, mViewPortHeight, true);
        mGDviewMatrix.setMinScale(fillScale / 2f);
        mGDviewMatrix.setMaxScale(fillScale * 8f);
    }


    @Override
    protected void onInitialized() {
        super.onInitialized();
        resetMinMaxZoom();
    }

    @Override
    public void resetViewMatrix(boolean animated) {
        resetViewMatrix(animated, false);
    }

    /**
     * Ignored before initialization. The fullscreen flag is cleared directly so
     * setMinMaxZoomAndCenterView does not return early, and it is set again once the reset lands.
     */
    @Override
    public void resetViewMatrix(boolean animated, boolean maybeUpdateSubGroupIsAllowed) {
        if (!isInitialized()) {
            return;
        }

        mIsViewFullscreen = false;
        setMinMaxZoomAndCenterView(mViewPortWidth, mViewPortHeight, animated, maybeUpdateSubGroupIsAllowed);
    }

    @Override
    public void resetViewMatrix(final boolean animated, final Area obj, Float padding) {
        RectF r = getBounds(obj);
        resetViewMatrix(animated, r, padding, null);

    }

    /**
     * Ignored before initialization; the fullscreen flag is cleared directly, as in the
     * whole-project reset.
     */
    public void resetViewMatrix(final boolean animated, final RectF r, Float padding, Float paddingRight) {
        if (!isInitialized()) {
            return;
        }
        mIsViewFullscreen = false;
        setMinMaxZoomAndCenterView(r, mViewPortWidth, mViewPortHeight, animated, padding, paddingRight, null);

    }

    ///////// getter and setter ///////

    public boolean isViewFullscreen() {
        return mIsViewFullscreen;
    }

    /**
     * The listener fires only on an actual change.
     */
    protected void setIsViewFullscreen(boolean is) {
        boolean oldIs = mIsViewFullscreen;
        mIsViewFullscreen = is;
        if (is != oldIs) {
            if (mListenerOnFullscreenChanged != null) {
                mListenerOnFullscreenChanged.onFullscreenChanged(is);
            }
        }
    }

    @Override
    public int getViewportWidth() {
        return mViewPortWidth;
    }

    @Override
    public int getViewportHeight() {
        return mViewPortHeight;
    }


    @Override
    public void setTouchModeNormal() {
        mTouchMode = TouchMode.DEFAULT;
    }

    /**
     * The filter's class decides what onTouchDnD picks: planes for SelectionFilterPlane, areas for
     * SelectionFilterArea.
     */
    @Override
    public void setTouchModeDnD(ISelectionFilter filter) {
        mTouchMode = TouchMode.DRAG_AND_DROP;
        mFilterDnD = filter;

    }

    @Override
    public boolean isTouchModeDnD() {
        return mTouchMode == TouchMode.DRAG_AND_DROP;
    }

    @Override
    public Area getObjSelected() {
        return mObjSelected;
    }

    @Override
    public String getObjSelectedId() {
        return mObjSelected == null ? null : mObjSelected.getId();
    }

    @Override
    public Area getObjMarked() {
        return mObjMarked;
    }

    @Override
    public String getObjMarkedId() {
        return mObjMarked == null ? null : mObjMarked.getId();
    }

    @Override
    public String getObjMarkedLastId() {
        return mObjMarkedLast == null ? null : mObjMarkedLast.getId();
    }

    /**
     * Clears the area mark, with notification, and the plane mark.
     */
    @Override
    public void remMark() {
        mark(null);
        mListenerOnMarkPlane.onClearPlaneMark();
    }


    @Override
    public float getLastXView() {
        return mLastXView;
    }

    @Override
    public float getLastYView() {
        return mLastYView;
    }

    @Override
    public void setListenerViewMatrix(final IProjectTouchEngine.ListenerViewMatrix l) {
        mListenerViewMatrix = l;
    }

    /**
     * Takes effect on the next fill or reset; the current view matrix is not changed.
     */
    @Override
    public void setPadding(float paddingLeft, float paddingTop, float paddingRight, float paddingBottom) {
        mPaddingLeft = paddingLeft;
        mPaddingTop = paddingTop;
        mPaddingRight = paddingRight;
        mPaddingBottom = paddingBottom;
    }

    protected float getPaddingLeft()  {
        return mPaddingLeft;
    }

    protected float getPaddingTop()  {
        return mPaddingTop;
    }

    protected float getPaddingRight()  {
        return mPaddingRight;
    }

    protected float getPaddingBottom()  {
        return mPaddingBottom;
    }

    /**
     * Fill scale for the project size used by the view reset.
     */
    @Override
    public float getFullViewportScale(final boolean keepPaddingInMind) {
        return computeFillScale(getPrjWidthToResetViewMatrix(), getPrjHeightToResetViewMatrix(), mViewPortWidth, mViewPortHeight, keepPaddingInMind);
    }

    public void setListenerTools(ListenerTools l) {
        mListenerTools = l;
    }

    public void setListenerOnMarkPlane(final ListenerOnMarkPlane l) {
        mListenerOnMarkPlane = l;
    }

    public void setListenerOnToolModeChanged(final ListenerOnToolModeChanged l) {
        mListenerOnToolModeChanged = l;
    }

    public void setListenerSnapping(ListenerSnapping l) {
        mListenerSnapping = l;
    }


    /**
     * Snaps a corner handle. The touch point is projected onto the diagonal through the area
     * center, then pulled out of the bands between the safe, cut and bleed rectangles, which the
     * checks treat as nested with safe innermost. A point in the safe-to-cut band moves just
     * inside the safe edge; one in the cut-to-bleed band moves just outside the bleed edge.
     * Returns how many adjustments were made.
     */
    private int borderSnap_scale_corners(float[] newScale) {
        // - - - - corner snapping- - - -
        float x = newScale[0];
        float y = newScale[1];

        float sum = (mObjSelected.getRotation() + 360) % 360;
        // center of the selected object
        mTouchDownSnappingX = mObjSelected.getLeft() + mObjSelected.getWidth() * 0.5f;
        mTouchDownSnappingY = mObjSelected.getTop() + mObjSelected.getHeight() * 0.5f;

        //we need slope of moving object
        float deltaX, deltaY;
        // Called only for rotations that are multiples of 90; at 90 and 270 the diagonal direction
        // swaps width and height.
        if (sum % 180f == 0) {
            deltaX = mObjSelected.getWidth();
            deltaY = mObjSelected.getHeight();
        } else { // is 90
            deltaX = -mObjSelected.getHeight();
            deltaY = mObjSelected.getWidth();
        }
        float orgX = mTouchDownSnappingX, orgY = mTouchDownSnappingY;
        float m, mPerp, b, x1, y1;
        int snapCounter = 0;
        // slope of the diagonal through the dragged corner
        m = ((mToolMode == ToolMode.SEL_AREA_SCALE_TOPLEFT || mToolMode == ToolMode.SEL_AREA_SCALE_BOTTOMRIGHT) ? deltaY : -deltaY) / deltaX;
        // m is the slope of the dragged diagonal, negative for the top-right and bottom-left
        // handles; b places the line through the area center.
        mPerp = -1f / m;
        b = -m * orgX + orgY;
        // project the touch point onto the diagonal
        x1 = (-mPerp * x + y - b) / (m - mPerp);
        // Foot of the perpendicular from the touch to the diagonal: with the center at (0, 0), a
        // square area and the top-left handle, m = 1, and touch (10, 0) projects to (5, 5).
        y1 = m * x1 + b;

        if (x1 > getFullRectSafe().right &&
                x1 <= getFullRectCut().right) { // FIXME in case that x1 > bleed right
            // The 0.001 offset leaves the point outside the band it came from, so the repeat call
            // in onTouchMoveToolScale only counts bands this adjustment moved it into. With safe
            // right 290, cut right 300 and bleed right 310, 295 becomes 289.999 and 305 becomes
            // 310.001.
            x1 = getFullRectSafe().right - .001f;
            y1 = m * x1 + b;
            snapCounter++;
        }
        if (x1 > getFullRectCut().right &&
                x1 < getFullRectBleed().right) {
            x1 = getFullRectBleed().right + .001f;
            y1 = m * x1 + b;
            snapCounter++;
        }
        if (x1 < getFullRectSafe().left &&
                x1 >= getFullRectCut().left) {
            x1 = getFullRectSafe().left + .001f;
            y1 = m * x1 + b;
            snapCounter++;
        }
        if (x1 < getFullRectCut().left &&
                x1 > getFullRectBleed().left) {
            x1 = getFullRectBleed().left - .001f;
            y1 = m * x1 + b;
            snapCounter++;
        }
        if (y1 > getFullRectSafe().bottom &&
                y1 <= getFullRectCut().bottom) {
            y1 = getFullRectSafe().bottom - .001f;
            x1 = (y1 - b) / m;
            snapCounter++;
        }
        if (y1 > getFullRectCut().bottom &&
                y1 < getFullRectBleed().bottom) {
            y1 = getFullRectBleed().bottom + .001f;
            x1 = (y1 - b) / m;
            snapCounter++;
        }
        if (y1 < getFullRectSafe().top &&
                y1 >= getFullRectCut().top) {
            y1 = getFullRectSafe().top + .001f;
            x1 = (y1 - b) / m;
            snapCounter++;
        }
        if (y1 < getFullRectCut().top &&
                y1 > getFullRectBleed().top) {
            y1 = getFullRectBleed().top - .001f;
            x1 = (y1 - b) / m;
            snapCounter++;
        }
        newScale[0] = x1;
        newScale[1] = y1;

        return snapCounter;
    }

    /**
     * Same projection as borderSnap_scale_corners, but a point still between the safe and bleed
     * edges moves exactly onto the bleed edge. Two passes catch an x change that pushes y into a
     * band, or the reverse.
     */
    private void borderSnap_scale_corners_justEnlarge(float[] newScale) {
        // - - - - corner snapping- - - -
        float x = newScale[0];
        float y = newScale[1];

        float sum = (mObjSelected.getRotation() + 360) % 360;
        // center of the selected object
        mTouchDownSnappingX = mObjSelected.getLeft() + mObjSelected.getWidth() * 0.5f;
        mTouchDownSnappingY = mObjSelected.getTop() + mObjSelected.getHeight() * 0.5f;

        //we need slope of moving object
        float deltaX, deltaY;
        if (sum % 180f == 0) {
            deltaX = mObjSelected.getWidth();
            deltaY = mObjSelected.getHeight();
        } else { // is 90
            deltaX = -mObjSelected.getHeight();
            deltaY = mObjSelected.getWidth();
        }
        float orgX = mTouchDownSnappingX, orgY = mTouchDownSnappingY;
        float m, mPerp, b, x1, y1;

        // slope of the diagonal through the dragged corner
        m = ((mToolMode == ToolMode.SEL_AREA_SCALE_TOPLEFT || mToolMode == ToolMode.SEL_AREA_SCALE_BOTTOMRIGHT) ? deltaY : -deltaY) / deltaX;
        mPerp = -1f / m;
        b = -m * orgX + orgY;
        // project the touch point onto the diagonal
        x1 = (-mPerp * x + y - b) / (m - mPerp);
        y1 = m * x1 + b;


        // if we cross the boundaries of the bleed area, we move the point there:
        for (int i = 0; i < 2; i++) {
            if (x1 > getFullRectSafe().right &&
                    x1 < getFullRectBleed().right) {
                x1 = getFullRectBleed().right;
                y1 = m * x1 + b;
            }
            if (x1 < getFullRectSafe().left &&
                    x1 > getFullRectBleed().left) {
                x1 = getFullRectBleed().left;
                y1 = m * x1 + b;
            }
            if (y1 > getFullRectSafe().bottom &&
                    y1 < getFullRectBleed().bottom) {
                y1 = getFullRectBleed().bottom;
                x1 = (y1 - b) / m;
            }
            if (y1 < getFullRectSafe().top && y1 > getFullRectBleed().top) {
                y1 = getFullRectBleed().top;
                x1 = (y1 - b) / m;
            }

        }

        newScale[0] = x1;
        newScale[1] = y1;

    }

    /**
     * Snaps a side handle's point on each axis: between the safe and cut edges to the safe edge,
     * between the cut and bleed edges to the bleed edge, bounds inclusive. With bottom edges at
     * 290, 300 and 310, y = 295 becomes 290 and y = 305 becomes 310. Returns whether anything
     * snapped.
     */
    private boolean borderSnap_scale_sides(float[] newScale) {
        float x = newScale[0];
        float y = newScale[1];
        // - - - - side snapping- - - -
        boolean snapped = false;


        if (y > getFullRectSafe().bottom &&
                y <= getFullRectCut().bottom) {
            y = getFullRectSafe().bottom;
            snapped = true;
        }
        if (y > getFullRectCut().bottom &&
                y <= getFullRectBleed().bottom) {
            y = getFullRectBleed().bottom;
            snapped = true;

        }
        if (y < getFullRectSafe().top &&
                y >= getFullRectCut().top) {
            y = getFullRectSafe().top;
            snapped = true;

        }
        if (y < getFullRectCut().top &&
                y >= getFullRectBleed().top) {
            y = getFullRectBleed().top;
            snapped = true;

        }

        if (x < getFullRectSafe().left &&
                x >= getFullRectCut().left) {
            x = getFullRectSafe().left;
            snapped = true;

        }
        if (x < getFullRectCut().left &&
                x >= getFullRectBleed().left) {
            x = getFullRectBleed().left;
            snapped = true;

        }

        if (x > getFullRectSafe().right &&
                x <= getFullRectCut().right) {
            x = getFullRectSafe().right;
            snapped = true;

        }
        if (x > getFullRectCut().right && x <= getFullRectBleed().right) {
            x = getFullRectBleed().right;
            snapped = true;

        }
        newScale[0] = x;
        newScale[1] = y;
        return snapped;
    }

    /**
     * Shifts the proposed position so each edge of the rotated bounding box moves out of the
     * safe-to-cut band onto the safe edge, and out of the cut-to-bleed band onto the bleed edge.
     * With safe left 10, cut left 0 and bleed left -10, a box left of 5 moves right by 5, and a
     * box left of -5 moves left by 5. The third case for each edge handles a box edge lying near
     * the opposite border.
     */
    protected boolean borderSnap_move(float[] newXY, RectF box, Area obj) {
        boolean used = false;

        boolean safeToBleed_left = box.left < getFullRectSafe().left && box.left > getFullRectCut().left;
        boolean cutToBleed_left = box.left < getFullRectCut().left && box.left > getFullRectBleed().left;
        boolean safeToBleed_right = box.left > getFullRectSafe().right && box.left < getFullRectBleed().right;
        if (safeToBleed_left) {
            newXY[0] += getFullRectSafe().left - box.left;
            used = true;
        } else if (cutToBleed_left) {
            newXY[0] -= box.left - getFullRectBleed().left;
            used = true;

        } else if (safeToBleed_right) {
            // A left edge past the safe right goes to the safe right while still inside the cut,
            // and otherwise to the bleed right.
            if (box.left < getFullRectCut().right) {
                newXY[0] -= box.left - getFullRectSafe().right;
            } else {
                newXY[0] += getFullRectBleed().right - box.left;
            }
            used = true;
        }

        boolean safeToBleed_right_right = box.right > getFullRectSafe().right && box.right < getFullRectCut().right;
        boolean cutToBleed_right = box.right > getFullRectCut().right && box.right < getFullRectBleed().right;
        boolean safeTobleed_right_left = box.right < getFullRectSafe().left && box.right > getFullRectBleed().left;
        if (safeToBleed_right_right) {
            newXY[0] -= box.right - getFullRectSafe().right;
            used = true;
        } else if (cutToBleed_right) {
            newXY[0] += getFullRectBleed().right - box.right;
            used = true;
        } else if (safeTobleed_right_left) {
            if (box.right < getFullRectCut().left) {
                newXY[0] -= box.right - getFullRectBleed().left;
            } else {
                newXY[0] += getFullRectSafe().left - box.right;
            }
            used = true;
        }
        boolean safeToBleed_bottom_bottom = box.bottom > getFullRectSafe().bottom && box.bottom < getFullRectCut().bottom;
        boolean cutToBleed_bottom = box.bottom > getFullRectCut().bottom && box.bottom < getFullRectBleed().bottom;
        boolean safeToBleed_bottom_top = box.bottom < getFullRectSafe().top && box.bottom > getFullRectBleed().top;
        if (safeToBleed_bottom_bottom) {
            newXY[1] -= box.bottom - getFullRectSafe().bottom;
            used = true;

        } else if (cutToBleed_bottom) {
            newXY[1] += getFullRectBleed().bottom - box.bottom;
            used = true;
        } else if (safeToBleed_bottom_top) {
            if (box.bottom < getFullRectCut().top) {
                newXY[1] -= box.bottom - getFullRectBleed().top;
            } else {
                newXY[1] += getFullRectSafe().top - box.bottom;
            }
            used = true;
        }

        boolean safeToBleed_top_top = (box.top < getFullRectSafe().top) && (box.top > getFullRectCut().top);
        boolean cutToBleed_top = (box.top < getFullRectCut().top) && (box.top > getFullRectBleed().top);
        boolean safeToBleed_top_bottom = (box.top > getFullRectSafe().bottom) && (box.top < getFullRectBleed().bottom);
        if (safeToBleed_top_top) {
            newXY[1] += getFullRectSafe().top - box.top;
            used = true;
        } else if (cutToBleed_top) {
            newXY[1] -= box.top - getFullRectBleed().top;
            used = true;
        } else if (safeToBleed_top_bottom) {
            if (box.top < getFullRectCut().bottom) {
                newXY[1] -= box.top - getFullRectSafe().bottom;
            } else {
                newXY[1] += getFullRectBleed().bottom - box.top;
            }
            used = true;
        }

        return used;
    }


    ///// for customtools

    private void relocateToolsIfNeeded() {
        // Chooses handle locations in view pixels. The move handle tries RIGHT, LEFT and TOP,
        // dropping each that leaves the viewport or hits the avoid rectangle, and falls back to
        // RIGHT_INSIDE when TOP leaves the viewport. The rotate handle tries BOTTOM, LEFT, TOP,
        // then BOTTOM_INSIDE, also avoiding the move handle's place. Listeners hear only changed
        // locations. Its only caller is setRectToAvoidPlacingTools.
        if (mObjSelected == null) {
            return;
        }

        // set default locations:
        OutsideToolLocation ld = mToolLocMove;
        mToolLocMove = OutsideToolLocation.RIGHT;

        // check for collision with viewport:
        getToolViewportLoc(mToolLocMove, mTmpPointValues);
        if (isToolLocOutsideViewport(mTmpPointValues) || isToolLocHittingAvoidRect(mTmpPointValues)) {
            mToolLocMove = OutsideToolLocation.LEFT;
        }

        // check for collision with viewport:
        getToolViewportLoc(mToolLocMove, mTmpPointValues);
        if (isToolLocOutsideViewport(mTmpPointValues) || isToolLocHittingAvoidRect(mTmpPointValues)) {
            mToolLocMove = OutsideToolLocation.TOP;
        }

        // check for collision with viewport:
        getToolViewportLoc(mToolLocMove, mTmpPointValues);
        if (isToolLocOutsideViewport(mTmpPointValues)) {
            mToolLocMove = OutsideToolLocation.RIGHT_INSIDE;
        }

        // inform:
        if (mListenerOnChangedLocTool != null && mToolLocMove != ld) {
            mListenerOnChangedLocTool.onChangeToolLocMove(mToolLocMove);
        }



        if (mOutsideToolRotateEnabled) {
            // set default locations:
            ld = mToolLocRotate;
            mToolLocRotate = OutsideToolLocation.BOTTOM;

            // check for collision with viewport or move tool:
            getToolViewportLoc(mToolLocRotate, mTmpPointValues);
            if (isToolLocOutsideViewport(mTmpPointValues) || isToolLocHittingAvoidRect(mTmpPointValues)) {
                mToolLocRotate = OutsideToolLocation.LEFT;
            }

            // check for collision with viewport or move tool:
            getToolViewportLoc(mToolLocRotate, mTmpPointValues);
            if (mToolLocRotate == mToolLocMove || isToolLocOutsideViewport(mTmpPointValues) || isToolLocHittingAvoidRect(mTmpPointValues)) {
                mToolLocRotate = OutsideToolLocation.TOP;
            }

            // check for collision with viewport or move tool:
            getToolViewportLoc(mToolLocRotate, mTmpPointValues);
            if (mToolLocRotate == mToolLocMove || isToolLocOutsideViewport(mTmpPointValues) || isToolLocHittingAvoidRect(mTmpPointValues)) {
                mToolLocRotate = OutsideToolLocation.BOTTOM_INSIDE;
                // When the move handle already sits inside the area, rotate falls back to BOTTOM
                // instead.
                if (mToolLocMove == OutsideToolLocation.RIGHT_INSIDE) {
                    mToolLocRotate = OutsideToolLocation.BOTTOM;
                }
            }

            // inform:
            if (mListenerOnChangedLocTool != null && mToolLocRotate != ld) {
                mListenerOnChangedLocTool.onChangeToolLocRotate(mToolLocRotate);
            }
        }
    }

    /**
     * Position of a handle in viewport pixels: placed beyond the edge midpoint in plane
     * coordinates, rotated with the area around its center, then with the project around the cut
     * center, then mapped by the view matrix. An area at (100, 50) of 200 by 100, with offset 60
     * at scale 2, puts RIGHT at (330, 100) before the rotations. Inside locations leave f as
     * given.
     */
    private void getToolViewportLoc(OutsideToolLocation loc, float[] f) {
        float ol = mObjSelected.getLeft();
        float ot = mObjSelected.getTop();
        float ow = mObjSelected.getWidth();
        float oh = mObjSelected.getHeight();
        float step = mOutsideToolOffset / mViewMatrixS;
        switch (loc) {
            case LEFT:
                f[0] = ol - step;
                f[1] = ot + oh / 2F;
                break;
            case TOP:
                f[0] = ol + ow / 2F;
                f[1] = ot - step;
                break;
            case RIGHT:
                f[0] = ol + ow + step;
                f[1] = ot + oh / 2F;
                break;
            case BOTTOM:
                f[0] = ol + ow / 2F;
                f[1] = ot + oh + step;
                break;
            default:
                break;
        }
        // rotate around:
        mTmpMatrix1.setRotate(mObjSelected.getRotation(), ol + ow / 2F, ot + oh / 2F);
        // rotate with plane
        mTmpMatrix1.postRotate(getProjectRotation(), getFullRectCut().centerX(), getFullRectCut().centerY());
        mTmpMatrix1.mapPoints(f);
        // scale and move with view
        mViewMatrix.mapPoints(f);
    }

    /**
     * Outside when the handle's circle of radius mToolRadius crosses any viewport edge.
     */
    private boolean isToolLocOutsideViewport(float[] f) {
        float margin = mToolRadius;
        return (f[0] - margin < 0 || f[0] + margin > mViewPortWidth ||
                f[1] - margin < 0 || f[1] + margin > mViewPortHeight);
    }

    /**
     * A hit when the handle center falls inside the avoid rectangle grown by the handle radius; no
     * rectangle means no hit. Overwrites mTmpRectF.
     */
    private boolean isToolLocHittingAvoidRect(float[] f) {
        if (mRectToAvoidPlacingTools == null) {
            return false;
        }
        float r = mToolRadius;
        mTmpRectF.set(mRectToAvoidPlacingTools.left - r,
                mRectToAvoidPlacingTools.top - r,
                mRectToAvoidPlacingTools.right + r,
                mRectToAvoidPlacingTools.bottom + r);
        return mTmpRectF.contains(f[0], f[1]);
    }


    ////////////////////


    public interface ListenerOnChangedLocTool {
        /**
         * Receives the handle location changes made by relocateToolsIfNeeded.
         */
        void onChangeToolLocMove(OutsideToolLocation loc);

        void onChangeToolLocRotate(OutsideToolLocation loc);
    }

    public interface ListenerOnEditingMode {
        /**
         * Receives each change of mIsInToolEditMode.
         */
        void setEditingMode(boolean b);
    }

    public void setListenerOnChangedLocTool(ListenerOnChangedLocTool l) {
        mListenerOnChangedLocTool = l;
    }

    public void setListenerOnEditingMode(ListenerOnEditingMode l) {
        mOnEditingMode = l;
    }

    public ToolMode getToolMode() {
        return mToolMode;
    }

    /**
     * Repositions the handles at once for the new rectangle.
     */
    public void setRectToAvoidPlacingTools(RectF r) {
        mRectToAvoidPlacingTools = r;
        relocateToolsIfNeeded();
    }

    public float getViewScale() {
        return mViewMatrixS;
    }

    /**
     * Vertical lines snap x in snapToCustomLines.
     */
    public void setForCustomToolSnapLinesV(List<Float> posX) {
        mCustomSnapLinesV = posX;
    }

    public void setForCustomToolCustomSnapLinesH(List<Float> posY) {
        mCustomSnapLinesH = posY;
    }

    /**
     * Added to every custom snap line before distances are measured.
     */
    public void setSnapOffset(float x, float y) {
        mSnapOffsetX = x;
        mSnapOffsetY = y;
    }

    @Override
    protected void onSetProjectGroupId(GroupId prjGrpIdOld, GroupId prjGrpIdNew) {
        super.onSetProjectGroupId(prjGrpIdOld, prjGrpIdNew);
        // Deferred to a later run of mHandler, then the view is reset with animation.
        mHandler.post(() -> resetViewMatrix(true));

    }


    /**
     * Receives each change of the tool mode.
     */
    public interface ListenerOnToolModeChanged {
        void onToolModeChanged(ToolMode tm);
    }

    /**
     * Receives changes of the fullscreen flag.
     */
    public interface ListenerOnFullscreenChanged {
        void onFullscreenChanged(boolean fullscreenIs);
    }

    public void setListenerOnFullscreenChanged(ListenerOnFullscreenChanged l) {
        mListenerOnFullscreenChanged = l;
    }

    @Override
    public void addAreaInfo(Area area, IAreaInfoProvider.IAreaInfo areaInfo) {
        mAreaInfos.add(area, areaInfo);
    }

    @Override
    public void clearAreaInfos() {
        mAreaInfos.clear();
    }

    // snaps the rotation to the next multiple of 90 degrees when it is within the tolerance
    private float snapEveryAngle(float rotation) {
        // Examples: 2.5 gives 0, 88 gives 90, 45 stays, -88 gives -90 and 182 gives 180. A
        // remainder of 0 takes the negative branch and returns the angle unchanged.
        float snap = ROTATION_SNAPPING_DEGREE;
        float rest = rotation % ROTATION_SNAPPING_DEGREE;
        if (rest > 0) {
            if (rest < ROTATION_TOLERANCE_TO_SNAP_DEGREE) {
                rotation -= rest;
                return rotation;
            }
            if (!(rest > ROTATION_SNAPPING_DEGREE - ROTATION_TOLERANCE_TO_SNAP_DEGREE)) {
                return rotation;
            }
        } else {
            if (rest > -ROTATION_TOLERANCE_TO_SNAP_DEGREE) {
                rotation -= rest;
                return rotation;
            }
            if (!(rest < -(ROTATION_SNAPPING_DEGREE - ROTATION_TOLERANCE_TO_SNAP_DEGREE))) {
                return rotation;
            }
            snap = -ROTATION_SNAPPING_DEGREE;
        }
        rotation += snap - rest;
        return rotation;
    }


    /**
     * Hook for subclasses; this default reports no custom object tool hit.
     */
    protected boolean containsToolCustom(float xObj, float yObj) {
        return false;
    }

    /**
     * Hook for subclasses; this default reports no custom view tool hit.
     */
    protected boolean containsToolViewCustom(float xView, float yView) {
        return false;
    }

    protected void onToolModeChanged(ToolMode newToolMode) {
    }


    protected void onTouchDownViewToolCustom(float xView, float yView) {
    }

    /**
     * Returning false hands the gesture to view panning on the first move.
     */
    protected boolean onTouchMoveViewToolCustom(float xView, float yView) {
        return false;
    }

    protected void onTouchUpObjToolCustom(final String areaId) {
    }

    protected void onTouchUpViewToolCustom(float xView, float yView) {

    }

    /**
     * Called after each gesture-driven view matrix change.
     */
    protected void onViewMatrixChangedByGD(IMatrix viewMatrix) {
    }

    @Override
    public void remAreaInfo(String areaId) {
    }

    /**
     * Returning false blocks inner matrix swap previews and swaps in onTouchDefault and
     * onTouchUpTool.
     */
    protected boolean innerMatrixSwapAllowed() {
        return false;
    }

    /**
     * Never forbids in this class; onTouchDefault and onTouchDnD consult it for each pair of start
     * area and area under the finger.
     */
    public boolean isSwappingForbiddenForProductSpecificReasons(final Area objSelectedOnDnDStart, final Area objUnderFinger) {
        return false;

    }

    /**
     * Receives the tool lifecycle for the selected area: a start on down or on entering edit mode,
     * a set for each move, and an end on up.
     */
    public interface ListenerTools {
        void onScaleStart(String areaId);

        /**
         * w and h are the new size, l and t the new top-left that keeps the fixed corner or edge
         * in place, and matrixValues holds the nine inner matrix values.
         */
        void onScale(String areaId, float w, float h, float l, float t, float[] matrixValues);

        void onScaleEnd(String id);

        void onMoveStart(String id);

        void onMoveSet(String id, float l, float t);

        void onMoveEnd(String id);

        void onRotateStart(String id);

        void onRotateSet(String id, float r);

        void onRotateEnd(String id);

        void onInnerMatrixSet(String id, float[] values);

        void onInnerMatrixStart(String id);

        /**
         * multiTouch tells whether a second pointer took part since the down.
         */
        void onInnerMatrixEnd(String id, boolean multiTouch);

        void onSwapLongPressStart(final String id);

        void onSwapLongPressEnd();

        /**
         * Sent as the finger enters and leaves a possible swap target during an inner matrix drag.
         */
        void onSwapInnerMatrixPreviewStart(String firstId, String secondId);

        void onSwapInnerMatrixPreviewEnd(String firstId, String secondId);

        /**
         * Sent on up over a valid target; otherwise onSwapInnerMatrixNotPossible ends the preview.
         */
        void onSwapInnerMatrixDoIt(String firstId, String secondId);

        void onSwapInnerMatrixNotPossible(String id);

        void onAreaInfo(String id);
    }

    public interface ListenerOnClick {
        void onClick(GroupId id);
    }

    /**
     * Plane marks from drag-and-drop with a plane filter.
     */
    public interface ListenerOnMarkPlane {
        void onMarkPlane(Plane plane);

        void onClearPlaneMark();
    }

    /**
     * onSnapBorder fires for each snapped event, and onSnappedBorder gets the count once on up.
     */
    public interface ListenerSnapping {
        void onSnapBorder();

        void onSnappedBorder(int countSnaps);
    }

}
