/*
 * Draws a strip of page dots along the bottom of the editor, one dot per group, and animates them
 * frame by frame. onDraw runs beginAnimations, which eases every dot toward a target computed from
 * the touch point, then drawDots, which paints page previews for the active dot and its neighbours
 * and plain shapes for the rest, then endAnimations, which measures the frame time and asks for
 * another frame while anything still moves. onTouch turns taps into page switches and long presses
 * into drag states: a movable page lifted above the detach threshold can be reordered, and one
 * pulled above the delete threshold is removed. Group add and remove callbacks and
 * updateAllGroupStatesAsync fetch group states off the main thread and feed setDotCount, which
 * resizes the dot array and starts add or delete animations. Drawing, touch and update paths
 * synchronize on the view, and the async paths also release mStateLock when done.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.views.flownavigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.Toast;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.StoryboardAction;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.utils.PerfCtr;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.wdg.android.AndroidCanvas;
import de.brilaro.wdg.android.AndroidPaint;

import java.util.ArrayList;
import java.util.List;

import std.Lang;
import std.None;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;

// View handles sorting, moving and deleting of the different pages.
public class ViewFlowVectorNavPage extends ViewAbsFlowNavPage {

    private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    /**
     * Delay before hovering a dragged item over another dot switches to that page, and the full
     * length of the countdown arc in drawTimer. With a 100 ms tap timeout and a 500 ms long-press
     * timeout it is (100 + 500) * 2 = 1200 ms.
     */
    private static final int DND_PAGE_SWITCH_TIMEOUT = (TAP_TIMEOUT + LONGPRESS_TIMEOUT) * 2;

    /**
     * Static, so every instance shares one value. It divides the easing step in
     * calculateVectorDotPosition, so a larger value means slower motion. The constructor resets it
     * to 100 and showSetSpeedDialog overwrites it.
     */
    private static float speed = 100.0f;
    private final float standardSpeed = 100.0f;
    /**
     * Used during add and delete animations. At a 16 ms frame the divisor is 400 / 16 = 25, so a
     * dot covers 4% of its remaining distance per frame, against 16% at the standard speed of 100.
     */
    private final float deleteAddAnimationSpeed = 400f;

    /**
     * One entry per group, in the order of mPrjNav.getGroupIdsOrdered(). It is replaced as a whole
     * by createNewDotArray, and entries can be null until setDotValues fills them.
     */
    private Dot[] dots = new Dot[0];
    /**
     * Scale applied to the active dot while it is lifted. beginAnimations sets it to 11.5 above
     * the detach threshold and 7.5 below it. Newly added dots also start at this multiple of the
     * radius, and getDetachedDotTopOffset grows with it.
     */
    private float mDetachedMainDotSize = 2.25f;

    private boolean inDeleteAnimation;
    private boolean inMultiDotDeleteAnimation;
    /**
     * Horizontal shift subtracted from dots right of the active dot while a delete runs. It is one
     * spacing per removed dot and goes back to 0 when the delete completes.
     */
    private float xAxisRemoveOffset = 0.0f;
    /**
     * Set when this view removed a group itself, so the next setDotCount with fewer groups does
     * not also start a multi-dot delete animation. setDotCount clears it on every call.
     */
    private boolean afterNormalDelete;
    private int nrOfRemovedDots;

    /**
     * Milliseconds between the last two frames, written by endAnimations and read by the easing in
     * calculateVectorDotPosition.
     */
    private float deltaTime;

    private long lastSystemTime;
    private long dnDStartTime;

    /**
     * True from an accepted ACTION_DOWN until the gesture ends. endAnimations keeps requesting
     * frames while it holds.
     */
    private boolean afterActionDown;
    /**
     * False only after a single-page delete completes. It lets the next setDotCount with an
     * unchanged dot count refresh the dot values.
     */
    private boolean dotsSet = true;
    /**
     * Marks that the finger tried to lift a group that isn't movable, so the same press doesn't
     * retry the detach until the finger returns below the detach threshold.
     */
    private boolean mTriedToChangeUnchangebleGroup;

    private boolean indexOfPageToMoveSelected;
    private int mPrevI;
    /**
     * mDotGrabbed is the slot the dragged dot currently occupies, mDotSelected is the slot of the
     * selected (current) page during a drag, and mIndexOfPageToMove is the slot where the drag
     * started.
     */
    private int mDotGrabbed, mDotSelected, mIndexOfPageToMove;
    private int mDotActiveLast, mDotActiveAtTouchDown;
    /**
     * Scratch dot reused by every easing call. Callers copy its values into the dots array at
     * once, because the next call overwrites it.
     */
    private Dot tempDot = new Dot();
    /**
     * Slot where dots were last inserted or removed. It decides which dots blend in, which dots
     * rise during a multi-dot delete, and which two dots hasAnimationEnded waits for.
     */
    private int dotAddRemovalPosition;
    private float lastAttachedY;
    /**
     * Amount subtracted in calculateDotScale. It ramps toward 4 after release so lifted previews
     * shrink back, and it is 0 while the finger is down.
     */
    private float mDecreaseDotSize;
    private Runnable mRunChangePage;

    /**
     * Set at the end of setDotCount and consumed by onGroupAdded, which only then recomputes the
     * insertion slot.
     */
    private boolean setDotCountCalled;
    private boolean dotsAdded;
    /**
     * Makes the next setDotValues start the dots at the insertion slot enlarged at the top of the
     * view, so they fall into place.
     */
    private boolean blendInLastDots;
    private boolean screenTouched;
    /**
     * Number of neighbours on each side of the active dot drawn with a page preview. It also sizes
     * the mask bitmap pool.
     */
    private int nrOfDrawnBitmapsOnEachSide = 1;
    /**
     * Set while the active dot is or was raised above the line. setMainDotPosition uses it to
     * detect the landing after release and then commits the drag.
     */
    private boolean dotsLifted;
    // shows a timer on the active page before a switch is allowed
    private boolean drawDnDTimer;

    /**
     * Both start as already-completed tasks, so updateAllGroupStatesAsync can call interrupt() on
     * the first run.
     */
    Task<List<GetGroupStateResult>> mGetGroupStatesTask = Task.create(Result.ok(new ArrayList<>()));
    Task<None> mUpdateGroupStatesTask = Task.create(Result.none());

    /**
     * Scratch rectangles reused during drawing, so no objects are allocated per frame for them.
     */
    private RectF drawingRect = new RectF();
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();

    /**
     * Set on release and consumed once by calculateDotScale to pick the starting shrink offset for
     * the falling previews.
     */
    private boolean animateMissingFramesInFalling;
    /**
     * animationEnded combines the three flags below, which hasAnimationEnded updates as each dot
     * is eased.
     */
    private boolean animationEnded = true;
    private boolean activeDotAnimationEnded = true;

    private boolean dotAfterRemovedDotAnimationEnded = true;
    private boolean removedDotAnimationEnded = true;

    private boolean activePageHasChanged;

    /**
     * When true, setDotCount sets the preview range to one sixteenth of the dot count.
     */
    private static boolean DEBUG_CHANGE_NR_OF_DRAWN_BITMAPS_DYNAMICALLY = false;

    /**
     * Y target of a page being deleted. beginAnimations hides the dot once it reaches this height
     * or goes above it.
     */
    private float mainDotMaxHeight;
    /**
     * Shared instance returned by getViewRectOfNavElement, so each call overwrites the rectangle
     * from the previous call.
     */
    private com.brilaro.wdg.RectF viewRectOfSelectedDot = new com.brilaro.wdg.RectF();
    private UIController mController;
    private Paint bitmapPaint;

    private Bitmap trashBitmap;
    /**
     * mPaintMaskDst paints the opaque rounded shape of a preview. mPaintMaskSrc uses SRC_IN, so
     * the preview lands only where that shape is already opaque. mBmpMask is the pool of
     * off-screen bitmaps those two draw into.
     */
    private Paint mPaintMaskDst;
    private Paint mPaintMaskSrc;
    private Bitmap[] mBmpMask;

    /**
     * Text paint whose shader tiles a background bitmap, so page numbers are filled with that
     * texture instead of a flat color.
     */
    private Paint mPaintPageNumber;


    public ViewFlowVectorNavPage(UIController controller, UIS_Editor.IProjectNavigation prjNav) {
        super(controller.getContext(), prjNav);
        // Resets the shared static speed, undoing any value set through showSetSpeedDialog.
        speed = 100.0f;
        bitmapPaint = new Paint();

        trashBitmap = BitmapFactory.decodeResource(controller.getContext().getResources(),
                R.drawable.storyboard_remove_page);

        mPaintMaskDst = new Paint();
        mPaintMaskDst.setColor(Color.WHITE);
        mPaintMaskDst.setAntiAlias(true);

        mPaintMaskSrc = new Paint();
        mPaintMaskSrc.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mPaintMaskSrc.setAntiAlias(true);

        mPaintPageNumber = new Paint();
        int number = getContext().getResources().getColor(R.color.fg_80);
        // REPEAT on both axes tiles the bitmap across any text size.
        mPaintPageNumber.setShader(new BitmapShader(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.bg_80), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

        mController = controller;
        // mBmpMask is still null here, so this call always allocates the mask pool, sized from the
        // current mDotStandardRadius.
        updateNumberOfDrawnBitmaps(nrOfDrawnBitmapsOnEachSide);

    }

    /**
     * Rotates red and blue up by 64 and green down by 64, wrapping modulo 256, with alpha forced
     * to 255. For example, red 200 becomes 8 and green 10 becomes (10 + 256 - 64) % 256 = 202.
     */
    int complementaryColor(int color) {
        return Color.argb(255, (Color.red(color) + 64) % 256, (Color.green(color) +256 - 64) % 256, (Color.blue(color) + 64) % 256);
    }

    /**
     * Rebuilds the pool only when it is missing or the count changes, with one bitmap for each
     * preview slot (2n + 1). Each bitmap is 23 radii square, enough for a preview scaled by 11.5;
     * a radius of 6 px gives 138 x 138.
     */
    private void updateNumberOfDrawnBitmaps(int nrOfDrawnBitmapsOnEachSide) {
        if (mBmpMask == null || nrOfDrawnBitmapsOnEachSide != this.nrOfDrawnBitmapsOnEachSide) {
            this.nrOfDrawnBitmapsOnEachSide = Math.max(1, nrOfDrawnBitmapsOnEachSide);
            int dim = (int) (11.5f * mDotStandardRadius * 2f);
            mBmpMask = new Bitmap[2 * nrOfDrawnBitmapsOnEachSide + 1];
            for (int i = 0; i < mBmpMask.length; i++) {
                mBmpMask[i] = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888);
            }
        }

    }

    /**
     * Returns the first dot flagged selected, or 0 when no dot is flagged.
     */
    private int getSelectedDotIndex() {
        for (int i = 0, len = dots.length; i < len; i++) {
            if (dots[i] != null && dots[i].isSelected())
                return i;
        }
        return 0;
    }

    /**
     * Offset from the active dot to the midpoint of its two neighbours. With neighbours at x 100
     * and 140 and the active dot at 110, the midpoint is 100 + (140 - 100) / 2 = 120, so the
     * result is 10. It stays 0 unless the active index is at least 2 and has a right neighbour.
     */
    private float getDiffToNextDot() {
        float maxDiff = 0f;
        if (mDotActive - 1 > 0 && mDotActive + 1 < dots.length) {
            maxDiff = (dots[mDotActive + 1].getxPosition() - dots[mDotActive - 1].getxPosition()) / 2;
            maxDiff += dots[mDotActive - 1].getxPosition();
        }
        if (maxDiff > 0)
            maxDiff -= dots[mDotActive].getxPosition();
        return maxDiff;
    }


    /**
     * Debug dialog that sets the shared animation speed for all instances. Text that doesn't
     * parse, including empty input, counts as 0 and only shows the toast.
     */
    public static void showSetSpeedDialog(final Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString().trim();
                float newSpeed;
                try {
                    newSpeed = Float.parseFloat(value);
                } catch (NumberFormatException e) {
                    newSpeed = 0f;
                }
                if (newSpeed > 0)
                    speed = newSpeed;
                else
                    Toast.makeText(context, "Only values > 0 are allowed!", Toast.LENGTH_SHORT).show();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();
    }


    @Override
    public synchronized void setGrpId(GroupId grpId) {
        super.setGrpId(grpId);
    }

    @Override
    protected synchronized void show() {
        // Drawing is re-enabled first; hide() turns it off, and setDotCount checks willNotDraw
        // before posting a frame.
        setWillNotDraw(false);
        // Puts every dot on the base line at size 0, so the easing grows the dots back to their
        // radius after the view appears.
        for (int i = 0; i < mDotCount && i < dots.length; i++) {
            dots[i].setyPosition(getStandardDotHeight());
            dots[i].setSize(0f);
        }
        // Restarts the frame clock so the first deltaTime doesn't include the time the view was
        // hidden.
        lastSystemTime = System.currentTimeMillis();
        dotsLifted = true;
        isInXBoundaries = false;
        setGrpId(mPrjNav.getCurrentGrpId());
        invalidate();
    }

    @Override
    protected synchronized void hide() {
        setWillNotDraw(true);
    }

    @Override
    protected void onGroupAdded(GroupId grpId) {
        // Fetches the new group states first. The block below runs on mExec and only computes
        // where the new dot goes and wakes the animation.
        updateAllGroupStatesAsync();
        Task.create(mExec,() -> {
                try {
                    // Interruption while waiting for the lock drops this update without touching
                    // view state.
                    mStateLock.lock();
                } catch (InterruptedException e) {
                    // can be ignored
                    return Result.none();
                }
                synchronized (this) {
                    try {
                        // A still-running multi-dot delete is finished first, so the insertion
                        // slot refers to the final array.
                        if (inMultiDotDeleteAnimation) {
                            afterMultiDotDelete();
                        }
                        if (setDotCountCalled) {
                            // Slot of the new group, or the end of the dots when the group isn't
                            // found. It is only updated after setDotCount has run since the last
                            // add.
                            dotAddRemovalPosition = getGrpIndex(grpId);
                            if (dotAddRemovalPosition < 0) {
                                dotAddRemovalPosition =  mDotCount;
                            }
                            if (dotAddRemovalPosition < 0) {
                                dotAddRemovalPosition = 0;
                            }
                            setDotCountCalled = false;
                        }
                        // When everything is idle, the frame clock is reset so the next frame
                        // doesn't see the whole idle time as one huge deltaTime.
                        if (animationEnded && dotsHaveReachedGround()) {
                            lastSystemTime = System.currentTimeMillis();
                        }
                    } finally {
                        // Runs even if the block throws, so the lock is always released once
                        // taken.
                        postInvalidate();
                        mStateLock.unlock();
                    }
                }
                return Result.none();
        });
    }


    @Override
    protected synchronized void onGroupRemoved(GroupId grpId) {
        // Like onGroupAdded, this refetches states and then, on mExec under mStateLock, records
        // the removal slot.
        updateAllGroupStatesAsync();
        Task.create(mExec,() -> {
            try {
                mStateLock.lock();
            } catch (InterruptedException e) {
                // can be ignored
                return Result.none();
            }
            try {
                synchronized (ViewFlowVectorNavPage.this) {
                    // A group no longer in the order counts as removed at the end, the group count
                    // slot.
                    if (getGrpIndex(grpId) == -1) {
                        dotAddRemovalPosition = mPrjNav.getGroupCount();
                    } else
                        dotAddRemovalPosition = getGrpIndex(grpId);
                    if (animationEnded && dotsHaveReachedGround()) {
                        lastSystemTime = System.currentTimeMillis();
                        postInvalidate();
                    }
                }
            } finally {
                mStateLock.unlock();
            }
            return Result.none();
        });
    }

    /**
     * Updates the dots to the given group states and starts the add or delete animation
     * if the number of groups has changed.
     *
     * @param count       number of groups (the size of groupStates is used instead)
     * @param groupStates current states of all groups
     */
    @Override
    synchronized protected void setDotCount(int count, List<GetGroupStateResult> groupStates) {
        // The count parameter is not used; the size of groupStates decides. The superclass is
        // updated first, so mDotCount already reflects the new size below.
        int newDotCount = groupStates.size();
        super.setDotCount(newDotCount, groupStates);
        int oldDotCount = dots.length;
        // clear dots if they were deleted
        if (newDotCount < oldDotCount && !afterNormalDelete) { //dots were deleted
            startMultidotDeleteAnimation(oldDotCount, newDotCount);
            dotsSet = true;
        } else if (newDotCount > oldDotCount) { //dot was added
            // More dots: the array grows, the new dots blend in from dotAddRemovalPosition, and
            // the add speed slows the animation.
            int nrOfNewDots = newDotCount - oldDotCount;
            dotsAdded = true;
            speed = deleteAddAnimationSpeed;
            // The touch x is moved to the standard position of the insertion slot.
            currentTouchX = getStandardDotValue(dotAddRemovalPosition).getxPosition();
            createNewDotArray(newDotCount, oldDotCount);
            if (dotAddRemovalPosition == dots.length - 2)
                dotAddRemovalPosition = mPrjNav.getGroupCount() - 2;
            invalidatePreviews(mDotSelected, mDotCount - 1);
            blendInLastDots = true;
            dotsSet = true;
            setmDotActive(getGrpIndex(mPrjNav.getCurrentGrpId()));
            setDotValues(nrOfNewDots, groupStates);
            // Dots from the insertion slot on are moved one spacing left of where they were, so
            // the easing slides them right into their new slots.
            for (int i = dotAddRemovalPosition; i < dots.length; i++) {
                dots[i].setxPosition(dots[i].getxPosition() - mDotStandardDistance);

            }


        } else if (!dotsSet && !inDeleteAnimation && !inMultiDotDeleteAnimation) {
            // if dot count not has seen changes for the dots (filling in images etc.)
            dots[dots.length - 1].setxPosition(getStandardDotValue(dots.length - 1).getxPosition());
            if (newDotCount == oldDotCount) {
                blendInLastDots = true;
                invalidatePreviews(mIndexToInvalidateAfterMove, mDotCount - 1);
            } else {
                createNewDotArray(newDotCount, oldDotCount);
                invalidatePreviews(0, mDotCount - 1);
            }
            dotsSet = true;
            setDotValues(1, groupStates);
        }
        afterNormalDelete = false;
        setSelectedDot();
        setDotCountCalled = true;

        // Shrinks the radius when dots crowd. With more than 2 dots and a spacing under two
        // standard sizes, the radius becomes half the per-dot width in integer math; 720 px and 90
        // dots give 720 / 90 = 8, then 8 / 2 = 4.
        if (mDotCount > 2 && mDotStandardDistance < (getDotStandardSize() * 2)) {
            mDotStandardRadius = ((int) mWidth / mDotCount) / 2;
        } else
            mDotStandardRadius = getDotStandardSize();
        if (DEBUG_CHANGE_NR_OF_DRAWN_BITMAPS_DYNAMICALLY)
            updateNumberOfDrawnBitmaps(dots.length / 16);
        // Restarts the frame clock so the add or delete animation starts from a small deltaTime.
        lastSystemTime = System.currentTimeMillis();
        if (!willNotDraw())
            postInvalidate();
    }

    /**
     * @return rect at the bottom of the standard dot of the group, or a small rect in the middle if the group has no dot
     */
    @Override
    public com.brilaro.wdg.RectF getViewRectOfNavElement(GroupId grpId) {
        // Returns a zero-width rectangle at the bottom edge of the group's resting dot (y + size).
        // Otherwise it returns a 2 x 2 px rectangle centred on the dot line.
        int i = getGrpIndex(grpId);
        if (i < dots.length) {
            Dot standardDotValue = getStandardDotValue(i);
            viewRectOfSelectedDot.set(standardDotValue.getxPosition(), standardDotValue.getyPosition() + standardDotValue.getSize(), standardDotValue.getxPosition(), standardDotValue.getyPosition() + standardDotValue.getSize());

        } else
            // if group has no dot
            viewRectOfSelectedDot.set(getMeasuredWidth() / 2 - 1, getStandardDotHeight() - 1, getMeasuredWidth() / 2 + 1, getStandardDotHeight() + 1);
        return viewRectOfSelectedDot;
    }

    @Override
    public void updateGroupState(GroupId grpId) {
        updateDotGroupState(getGrpIndex(grpId));
        invalidate();
    }

    @Override
    public void updateAllGroupStates() {
        updateAllGroupStatesAsync();
    }


    private void startMultidotDeleteAnimation(int oldDotCount, int newDotCount) {
        xAxisRemoveOffset = mDotStandardDistance * (oldDotCount - newDotCount);
        nrOfRemovedDots = oldDotCount - newDotCount;
        speed = deleteAddAnimationSpeed;
        inMultiDotDeleteAnimation = true;
    }

    private void createNewDotArray(int newDotCount, int oldDotCount) {
        Dot[] newDots = new Dot[newDotCount];
        for (int i = 0; i < oldDotCount && i < newDotCount; i++) {
            newDots[i] = new Dot();
            if (dots[i] != null) {
                newDots[i].copy(dots[i]);
            }
        }
        dots = newDots;
    }


    @Override
    protected void setSelectedDot() {
        for (int i = 0, len = dots.length; i < len; i++) {
            if (dots[i] != null) {
                if ((i == mDotActive && !inSortingMode) || (i == mIndexOfPageToMove && inSortingMode))
                    dots[i].setSelected(true);
                else
                    dots[i].setSelected(false);
            }
        }

        if (mIndexToInvalidateAfterMove != -1)
            invalidatePreviews(mIndexToInvalidateAfterMove, mDotCount - 1);
        else
            invalidatePreviews(mIndexOfPageToMove, mDotActive);
        // invalidate old active Dot
        invalidatePreviews(mDotActiveLast, mDotActive);


    }

    /**
     * @param nrOfNewDots only >= 0 are allowed
     */
    private synchronized void setDotValues(int nrOfNewDots, List<GetGroupStateResult> groupStates) {
        long st = PerfCtr.startMeasure();

        float startHeight = getStandardDotHeight();
        float startValue = getStartOfDots();
        List<GroupId> orderedGrpIdList = mPrjNav.getGroupIdsOrdered();
        for (int i = 0; i < dots.length; i++) {
            UIS_Editor.IProjectNavigation.GroupState myGroupState = null;
            for (GetGroupStateResult gsr : groupStates) {
                if (gsr.groupId.equals(orderedGrpIdList.get(i))) {
                    myGroupState = gsr.groupState;
                    break;
                }
            }
            if (myGroupState == null) {
                continue;
            }

            boolean gsValid = orderedGrpIdList != null && orderedGrpIdList.size() > i && orderedGrpIdList.get(i) != null;
            if (dots[i] == null)
                dots[i] = new Dot();
            if (dots[i].getxPosition() == (float) -1)
                dots[i].setxPosition(startValue);
            dots[i].setVisible(true);
            dots[i].setDrawBitmap(false);
            dots[i].setAngle(0.0);
            if (gsValid)
                dots[i].setGroupState(myGroupState);
            if (dots[i].getyPosition() == (float) -1)
                dots[i].setyPosition(startHeight);
            // newly added dots start enlarged at the top and fall into place
            if (i >= dotAddRemovalPosition && i < dotAddRemovalPosition + nrOfNewDots && blendInLastDots) {
                dots[i].setSize(mDotStandardRadius * mDetachedMainDotSize);
                dots[i].setyPosition(0);
            } else if (dots[i].getSize() == (float) -1)
                dots[i].setSize(mDotStandardRadius);
            startValue += mDotStandardDistance;
        }
        blendInLastDots = false;

        PerfCtr.stopMeasure("setDotValues", st);
    }


    private void setDotValuesAfterDelete(int indexOfPageToMove, int length) {
        xAxisRemoveOffset = 0;
        for (int i = 0; i < length; i++) {
            if (i > indexOfPageToMove)
                dots[i].setxPosition(dots[i + 1].getxPosition());

        }
    }


    private Dot getStandardDotValue(int index) {
        float startValue = getStartOfDots();
        float heightValue = getStandardDotHeight();
        Dot dot = new Dot();
        dot.setxPosition(startValue + index * mDotStandardDistance);
        // only valid for dots, that have no animation
        dot.setyPosition(heightValue);
        dot.setSize(mDotStandardRadius);
        return dot;
    }


    @Override
    public boolean isHit(MotionEvent event) {
        // A touch counts only in the bottom band of height getSolidHeight. Points above it are
        // rejected.
        return !(event.getY() < getMeasuredHeight() - getSolidHeight());
    }

    @Override
    synchronized public boolean onTouch(MotionEvent event) {
        // Only ACTION_DOWN and ACTION_MOVE reach the drag logic in the else branch. UP, CANCEL and
        // other actions end or reset the gesture here.
        if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
            // if gesture was long touch & switch page OR if sorting mode was active
            if (event.getAction() == MotionEvent.ACTION_UP && (screenTouched)) {

                if (mWasInDnDMode) {
                    // In drag-and-drop mode the active dot returns to the one active at touch
                    // down.
                    setmDotActive(mDotActiveAtTouchDown);
                    mWasInDnDMode = false;
                }

                cancelLongPageSwitchTimer();

                currentTouchX = event.getX();
                currentTouchY = event.getY();
                if (groupState == ATTACHMENT_STATE.DETACHED && currentTouchY >= getDetachThreshold()) {
                    // Setting groupsSwitched stops animateGroupSwitch from swapping again while
                    // the page falls.
                    groupsSwitched = true;
                    startFallingAnimation();
                    animateMissingFramesInFalling = true;
                } else if (groupState == ATTACHMENT_STATE.DETACHED && currentTouchY < getDeleteThreshold()) {
                    startDeleteAnimation();
                    animateMissingFramesInFalling = true;
                } else {
                    animateMissingFramesInFalling = true;
                    startFallingAnimation();
                }
                screenTouched = false;
                afterActionDown = false;
                afterTouchInXBoundaries = false;
                mListenerViewHints.hideHints();

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Plain tap release: the page under the finger is opened unless a reorder is
                // running.
                afterActionDown = false;
                if (isInXBoundaries && !inSortingMode) {
                    switchPage(activePageHasChanged, false);
                    activePageHasChanged = false;
                }

                setSelectedDot();
                afterTouchInXBoundaries = false;
                mListenerViewHints.hideHints();

            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Cancel sends every dot back to the line without committing a move.
                startFallingAnimation();
                screenTouched = false;
                afterActionDown = false;
                afterTouchInXBoundaries = false;
                currentTouchY = getCompleteHeight();
                mListenerViewHints.hideHints();

            } else if (mIsInDnDMode) {
                // do nothing

            } else {
                // Any other action resets the gesture and reports it as not consumed.
                inSortingMode = false;
                groupState = ATTACHMENT_STATE.ATTACHED;
                screenTouched = false;
                afterActionDown = false;
                afterTouchInXBoundaries = false;
                currentTouchY = getCompleteHeight();
                mListenerViewHints.hideHints();
                if (animationEnded && dotsHaveReachedGround()) {
                    lastSystemTime = System.currentTimeMillis();
                    invalidate();
                }
                return false;
            }
        } else {
            // dnd filter
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A press above the strip is refused unless a drag-and-drop or long press is
                // already in progress.
                if ((event.getY() < getMeasuredHeight() - getSolidHeight()) && !mIsInDnDMode && !screenTouched)
                    return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                inSortingMode = false;
                groupState = ATTACHMENT_STATE.ATTACHED;
                afterTouchInXBoundaries = false;
                screenTouched = false;
                afterActionDown = true;
                // The event time is recorded so isLongTouched can tell a long press from a tap on
                // later events.
                touchStartTime = event.getEventTime();
                mDotActiveAtTouchDown = mDotActive;
                mDotActiveLast = mDotActiveAtTouchDown;
                mTriedToChangeUnchangebleGroup = false;
            }
            if (afterActionDown || mIsInDnDMode) {
                currentTouchX = event.getX();
                // Before the long press the dots stay on the line (target y = full height) while
                // the active dot follows the finger horizontally.
                if (!isLongTouched(event.getEventTime())) {
                    currentTouchY = getCompleteHeight();
                    calculateActiveDot(event.getX(), false, inSortingMode);
                    afterTouchInXBoundaries = false;
                    lastSystemTime = System.currentTimeMillis();
                    mListenerViewHints.hideHints();
                    invalidate();
                    return true;
                } else {
                    // on long touch
                    if (mPrjNav.getGroupIdsOrdered().size() <= 1) {
                        return false;
                    }
                    // The finger's y is only followed once the dot is lifted, is detached, or is
                    // an unmovable group being pulled up for the first time.
                    if ((currentTouchY >= getDetachThreshold() && groupState == ATTACHMENT_STATE.ATTACHED) || groupState == ATTACHMENT_STATE.DETACHED
                            || (!(mPrjNav.isGroupMovable(mPrjNav.getGroupIdsOrdered().get(mDotActive)) && !mTriedToChangeUnchangebleGroup) && event.getY() >= getDetachThreshold())) {
                        currentTouchY = event.getY();
                        // The y is clamped one pixel short of full height, so
                        // dotsHaveReachedGround stays false while the finger is down.
                        if (currentTouchY >= getCompleteHeight()) {
                            currentTouchY = getCompleteHeight() - 1;
                        }
                    }
                    // init default value of lastAttachedY when animation to detach has not ended and touch event is already send
                    if (lastAttachedY == (float) 0)
                        lastAttachedY = getDetachThreshold();

                    if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                        screenTouched = true;
                        if (animationEnded && dotsHaveReachedGround()) {
                            lastSystemTime = System.currentTimeMillis();
                            invalidate();
                        }
                    }

                    if (screenTouched) {
                        // Touch after LongTouch was processed and now moved -> detach group from line and look for groupswitch
                        if (event.getAction() == MotionEvent.ACTION_MOVE && currentTouchY < getDetachThreshold() && groupState == ATTACHMENT_STATE.ATTACHED && afterTouchInXBoundaries) {
                            mDotSelected = getSelectedDotIndex();
                            mDotGrabbed = mDotActive;
                            mIndexOfPageToMove = mDotActive;

                            if (mIndexToInvalidateAfterMove == -1)
                                mIndexToInvalidateAfterMove = mDotActive;
                            mIndexToInvalidateAfterMove = Math.min(mIndexToInvalidateAfterMove, mDotActive);

                            indexOfPageToMoveSelected = dots[mIndexOfPageToMove].isSelected();
                            // Only movable groups detach and enter sorting. Others are marked so
                            // the press doesn't keep retrying.
                            if (mPrjNav.isGroupMovable(mPrjNav.getGroupIdsOrdered().get(mDotActive)) && !mTriedToChangeUnchangebleGroup) {
                                startDetachAnimation();
                                if (!mIsInDnDMode)
                                    inSortingMode = true;
                            }// groups that are not movable can be marked as tried changed
                            else {
                                mTriedToChangeUnchangebleGroup = true;
                            }
                        }
                        // if group is attached again and before it was detached, reset detachMovement
                        else if (event.getAction() == MotionEvent.ACTION_MOVE && currentTouchY >= getDetachThreshold() && groupState == ATTACHMENT_STATE.DETACHED) {
                            startDetachAnimation();
                        } else if (mTriedToChangeUnchangebleGroup && currentTouchY >= getDetachThreshold()) {
                            mTriedToChangeUnchangebleGroup = false;
                        }

                        calculateActiveDot(currentTouchX, false, inSortingMode);

                        // Hints show all help lines for a movable group and only the dimmed
                        // background otherwise. Sorting and drag-and-drop show no hint here.
                        if (!inSortingMode && !mIsInDnDMode && mPrjNav.isGroupMovable(mPrjNav.getGroupIdsOrdered().get(mDotActive)) && !mTriedToChangeUnchangebleGroup)
                            mListenerViewHints.showHintWithAllHelpLines();
                        else if (!inSortingMode && !mIsInDnDMode)
                            mListenerViewHints.showOnlyDarkBackground();


                        // While sorting, the grabbed dot trades places with the dot under the
                        // finger.
                        animateGroupSwitch(mDotGrabbed, mDotActive);


                        // long touch on another page than before -> switch page after DND_PAGE_SWITCH_TIMEOUT milli seconds
                        if (mDotActiveLast != mDotActive && mIsInDnDMode) {
                            mDotActiveLast = mDotActive;
                            cancelLongPageSwitchTimer();
                            if (mDotActive != getSelectedDotIndex()) {
                                postDelayed(mRunChangePage = new Runnable() {
                                    @Override
                                    public void run() {
                                        // don't draw timer after delay
                                        drawDnDTimer = false;
                                        switchPage(true);
                                        Tracking.logAction(new TrackingAction(StoryboardAction.PHOTO_MOVE.name(), ActionType.LOG_ONLY));
                                        activePageHasChanged = false;
                                        setSelectedDot();
                                        mDotActiveAtTouchDown = mDotActive;
                                        cancelLongPageSwitchTimer();
                                        lastSystemTime = System.currentTimeMillis();
                                        invalidate();
                                    }
                                }, DND_PAGE_SWITCH_TIMEOUT);
                                dnDStartTime = System.currentTimeMillis();
                                drawDnDTimer = true;
                                if (animationEnded) {
                                    lastSystemTime = System.currentTimeMillis();
                                    invalidate();
                                }
                            }
                        }
                    } else {
                        if (animationEnded && dotsHaveReachedGround()) {
                            lastSystemTime = System.currentTimeMillis();
                            invalidate();
                        }
                        if (!mIsInDnDMode) {
                            return false;
                        }
                    }
                }
            } else {
                return false;
            }
        }
        // Wakes the frame loop when it had gone idle and resets the clock so the first step is
        // small.
        if (animationEnded && dotsHaveReachedGround()) {
            lastSystemTime = System.currentTimeMillis();
            invalidate();
        }
        return true;
    }

    protected void switchPage(boolean activePageHasChanged, boolean withPreview) {
        // track only if action was really performed
        if (indexSwitchedFrom != mDotActive || activePageHasChanged) {
            if (withPreview) {
                Tracking.logAction(new TrackingAction(StoryboardAction.GOTO_PREVIEW.name(), ActionType.LOG_ONLY));
            } else {
                Tracking.logAction(new TrackingAction(StoryboardAction.GOTO_TAP.name(), ActionType.LOG_ONLY));
            }
        }
        super.switchPage(true);
    }

    private void cancelLongPageSwitchTimer() {
        // Clears the countdown arc along with the pending runnable, so a cancelled switch leaves
        // no timer drawn.
        if (mRunChangePage != null) {
            drawDnDTimer = false;
            removeCallbacks(mRunChangePage);
            mRunChangePage = null;
        }
    }

    /**
     * @return difference between top of standard sized dot and the detached dots' top
     */
    private float getDetachedDotTopOffset() {
        // Negative y offset that raises a lifted dot. Its size scales with mDetachedMainDotSize,
        // so a dot at 11.5 rises further than one at 7.5.
        return -getMainDotYOffset() * UIProperties.dipToPix(mDetachedMainDotSize/3, mDetachedMainDotSize/3, mDetachedMainDotSize/3, mDetachedMainDotSize/6);
    }

    private void startDetachAnimation() {
        // Toggles the attachment state around the detach threshold. Reattaching works in
        // drag-and-drop mode, but detaching does not.
        if (groupState == ATTACHMENT_STATE.DETACHED && currentTouchY >= getDetachThreshold()) {
            groupState = ATTACHMENT_STATE.ATTACHED;
        } else if (groupState == ATTACHMENT_STATE.ATTACHED && currentTouchY < getDetachThreshold() && !mIsInDnDMode) {
            groupState = ATTACHMENT_STATE.DETACHED;
            // Vibration marks the first lift only, not re-lifts during sorting.
            if (!inSortingMode)
                vibrator.vibrate(vibrationDuration);
            if (!mIsInDnDMode)
                mListenerViewHints.showHintWithDeleteLineOnly();
        }
    }


    private void startFallingAnimation() {
        // A target y at full height makes every dot ease back down to the line.
        currentTouchY = getCompleteHeight();
    }

    private void startDeleteAnimation() {
        // The dot is sent to the top and slowed down. A one-spacing offset lets the dots on the
        // right close the gap while it rises.
        currentTouchY = mainDotMaxHeight;
        lastAttachedY = getCompleteHeight();
        xAxisRemoveOffset = mDotStandardDistance;
        speed = deleteAddAnimationSpeed;
        inDeleteAnimation = true;
    }

    @Override
    protected void animateGroupSwitch(int indexDeleted, int indexAdded) {
        // Only movable targets are swapped, and only while sorting and before the drop. The
        // grabbed entry and the entry under the finger trade places, and the selection flags are
        // moved so the highlight stays on the current page.
        if (inSortingMode && !groupsSwitched && mPrjNav.isGroupMovable(mPrjNav.getGroupIdsOrdered().get(indexAdded))) {
            Dot tmpDot = dots[mDotGrabbed];
            boolean tmpState = dots[mDotGrabbed].isSelected();
            boolean indexIsSelected = dots[mDotActive].isSelected();
            dots[mDotGrabbed] = dots[mDotActive];
            if (!indexOfPageToMoveSelected && !indexIsSelected)
                dots[mDotGrabbed].setSelected(tmpState);
            else if (indexIsSelected && indexDeleted != indexAdded) {
                // When the page under the finger is the selected one, the selected slot shifts by
                // the distance moved. Grabbed 5 moved onto selected 4 gives 4 + (5 - 4) = 5.
                mDotSelected += indexDeleted - indexAdded;
                activePageHasChanged = true;
            }


            dots[mDotActive] = tmpDot;
            if (!indexOfPageToMoveSelected && !indexIsSelected)
                dots[mDotActive].setSelected(indexIsSelected);
            super.animateGroupSwitch(indexDeleted, indexAdded);
            mDotGrabbed = indexAdded;
            groupsSwitched = true;
            // When the grabbed dot itself was the selected page, the selection follows it to its
            // new slot.
            if (indexOfPageToMoveSelected)
                mDotSelected = indexAdded;
        }


    }

    @Override
    synchronized protected void onDraw(Canvas canvas) {
        // With no groups nothing is drawn and no further frame is requested.
        if (mPrjNav.getGroupCount() == 0)
            return;

        long st = PerfCtr.startMeasure();
        try {
            beginAnimations();
            // An out-of-range active index returns before endAnimations, so this pass requests no
            // follow-up frame.
            if (mDotActive < 0 || mDotActive >= dots.length) {
                return;
            }
            drawDots(canvas);
            endAnimations();
        } finally {
            PerfCtr.stopMeasure("ViewFlowVectorNavPage.onDraw", st);
        }
    }


    private float getStandardDotHeight() {
        // Resting line of the dots, in the middle of the bottom band.
        return getMeasuredHeight() - getSolidHeight() / 2;
    }


    private synchronized Dot calculateVectorDotPosition(int index, float targetX, float targetY, float targetSize) {
        // Undoes the 11-size x offset the callers add, so a dot at rest keeps its exact slot. The
        // detach offset is added to y.
        float offset = getDotStandardSize() * 11;
        float heightOffset = getDetachedDotTopOffset();
        targetX -= offset;
        targetY += heightOffset;

        float differenceXPosition = Math.abs(targetX - dots[index].getxPosition());
        float differenceYPosition = Math.abs(targetY - dots[index].getyPosition());
        float differenceSize = Math.abs(targetSize - dots[index].getSize());
        tempDot.clear();

        if (differenceXPosition == 0 && differenceYPosition == 0) {
            tempDot.setAngle(dots[index].getAngle());
            tempDot.setxPosition(dots[index].getxPosition());
            tempDot.setyPosition(dots[index].getyPosition());
        } else {
            // Eases by a fraction 1 / max(2, speed / deltaTime) of the remaining distance. At x
            // 300, target 200, speed 100 and a 20 ms frame, the divisor is 5 and x becomes 280. A
            // 100 ms frame is clamped to 2 and moves halfway, to 250, never past the target.
            tempDot.setxPosition(dots[index].getxPosition() - (dots[index].getxPosition() - targetX) / Math.max(2f, (speed / deltaTime)));
            tempDot.setyPosition(dots[index].getyPosition() - (dots[index].getyPosition() - targetY) / Math.max(2f, (speed / deltaTime)));
        }
        // The completion flags persist across calls, so the result tracks the active dot and the
        // two dots at the insertion or removal slot, whichever dot is being eased.
        animationEnded = hasAnimationEnded(index, differenceXPosition, differenceYPosition, differenceSize);
        if (differenceSize != 0f)
            tempDot.setSize(dots[index].getSize() - (dots[index].getSize() - targetSize) / Math.max(2f, (speed / deltaTime)));
        else
            tempDot.setSize(dots[index].getSize());
        tempDot.setDrawBitmap(dots[index].isDrawBitmap());
        tempDot.setVisible(dots[index].isVisible());
        tempDot.setSelected(dots[index].isSelected());
        tempDot.setGroupState(dots[index].getGroupState());
        return tempDot;
    }


    /**
     * A dot counts as arrived within 0.25 px per axis. The slot flags are forced true when the
     * insertion or removal slot lies outside the current dots.
     */
    synchronized private boolean hasAnimationEnded(int index, float differenceXPosition, float differenceYPosition, float differenceSize) {
        // active Dot is interpolating to destination point
        if (index == mDotActive && (differenceXPosition > 0.25f || differenceYPosition > 0.25f || differenceSize > 0.25f))
            activeDotAnimationEnded = false;
            // active Dot has reached destination point
        else if (index == mDotActive)
            activeDotAnimationEnded = true;
        // Dot after the Dot that is animated to vanish is interpolating to new position after Dot delete
        if (dotAddRemovalPosition + 1 < mDotCount && index == dotAddRemovalPosition + 1 && (differenceXPosition > 0.25f || differenceYPosition > 0.25f))
            dotAfterRemovedDotAnimationEnded = false;
            // Dot after the Dot that is animated to vanish has reached new position after Dot delete
        else if (dotAddRemovalPosition + 1 >= mDotCount || index == dotAddRemovalPosition + 1)
            dotAfterRemovedDotAnimationEnded = true;
        //Dot that is animated to vanish is interpolating to new position after Dot delete
        if (dotAddRemovalPosition < mDotCount && index == dotAddRemovalPosition && (differenceXPosition > 0.25f || differenceYPosition > 0.25f))
            removedDotAnimationEnded = false;
            //Dot that is animated to vanish has reached new position after Dot delete
        else if (dotAddRemovalPosition >= mDotCount || index == dotAddRemovalPosition)
            removedDotAnimationEnded = true;

        return activeDotAnimationEnded && dotAfterRemovedDotAnimationEnded && removedDotAnimationEnded;
    }

    private void setMainDotPosition(float xPosition, float yPosition, int activeDotIndex) {
        float heightValue = getStandardDotHeight();
        float sizeValue;
        float offset = getDotStandardSize() * 11;
        float factor = 1f;
        float sizeFactor;
        boolean useBitmap;

        // Three cases. Above the detach threshold the dot is a lifted preview at
        // mDetachedMainDotSize. On the ground, or before the finger entered the x bounds, it
        // returns to its slot as a plain dot. Otherwise it is a sliding preview scaled by the
        // finger distance.
        if (currentTouchY < getDetachThreshold()) {
            factor = mDetachedMainDotSize;
            dotsLifted = true;
            xPosition += offset;
            sizeValue = getDotStandardSize();
            sizeFactor = 1f;
            useBitmap = true;

        } // dot placed to line
        else if (dotsHaveReachedGround() || !afterTouchInXBoundaries) {
            sizeValue = mDotStandardRadius;
            xPosition = getStandardDotValue(activeDotIndex).getxPosition() + offset;
            yPosition = getStandardDotValue(activeDotIndex).getyPosition() - getDetachedDotTopOffset();
            sizeFactor = 1f;
            useBitmap = false;
        } else {
            //controls the size so that a dot drops
            float dotDiff = calculateDotDifferenceToFinger(activeDotIndex);
            // The scale is calculateDotScale times 2.25, and the sizeFactor of 0.75 below gives a
            // final size of standard size * scale * 1.6875.
            factor = calculateDotScale(heightValue, dots[mDotActive].getyPosition(), dotDiff) * 3 * 0.75f;
            dotsLifted = true;
            yPosition -= getMainDotYOffset();
            xPosition += offset;
            sizeValue = getDotStandardSize();
            sizeFactor = 0.75f;
            useBitmap = true;
        }
        // While sorting, the dragged dot is pulled two thirds of the way toward the midpoint of
        // its neighbours.
        if (inSortingMode)
            xPosition += getDiffToNextDot() / 1.5f;

        tempDot.clear();
        tempDot = calculateVectorDotPosition(activeDotIndex, xPosition, yPosition, sizeValue * factor * sizeFactor);
        tempDot.setDrawBitmap(useBitmap);
        tempDot.setVisible(dots[activeDotIndex].isVisible());
        tempDot.setSelected(dots[activeDotIndex].isSelected());
        tempDot.setGroupState(dots[activeDotIndex].getGroupState());
        dots[activeDotIndex].copy(tempDot);

        // check if group was detached and now is in attached state - on new touch, old screenTouched state hasn't been reset, there was no startFallingAnimation called
        if (dotsLifted && !screenTouched && dotHaveReachedLineHeight() && animationEnded && !mIsInDnDMode) {
            dotsLifted = false;
            if (inSortingMode) {
                switchGroups(mIndexOfPageToMove, mDotActive);
                if (mDotActive == mDotSelected)
                    switchPage(activePageHasChanged, true);
            }

            groupState = ATTACHMENT_STATE.ATTACHED;

            if (inSortingMode || inDeleteAnimation) {
                setmDotActive(mDotSelected);
            } else {
                switchPage(activePageHasChanged, true);
                activePageHasChanged = false;
            }

            inSortingMode = false;
            setSelectedDot();
        }

        else if (dotsLifted && dotHaveReachedLineHeight() && animationEnded && mIsInDnDMode)
            mDotActiveLast = -1;

    }

    private boolean dotHaveReachedLineHeight() {
        // Looser ground test with a 30 dip tolerance, used to detect that a falling or deleted dot
        // has come back down.
        return dotsHaveReachedGround(UIProperties.dipToPix(30f));
    }

    private boolean dotsHaveReachedGround() {
        return dotsHaveReachedGround(UIProperties.dipToPix(105f, 105f, 115f, 40f));
    }

    private int getMainDotYOffset() {
        return UIProperties.dipToPix(10f, 10f, 5f, 5f);
    }


     /**
      * Computes the eased target of a non-active dot. The lift wave, x spreading and size depend
      * on where the finger is and on the delete state.
      */
     private void calculateSideDot(int sideDotIndex, float yNull) {
        float heightValue = getStandardDotHeight();
        float sizeValue = mDotStandardRadius;
        float offset = getDotStandardSize() * 11;
        float heightOffsetFactor;
        float radiusValue = 0f;
        boolean useBitmap = false;

        heightOffsetFactor = -UIProperties.dipToPix(90f, 90f, 90f, 45f);
        // The lift grows as yNull moves up the view: at the bottom the factor is 6 - 5 = 1, and at
        // the top it is 6, so -90 dip becomes -540 dip.
        heightOffsetFactor *= (6 - yNull * 5 / getMeasuredHeight());
        float dotDiff = calculateDotDifferenceToFinger(sideDotIndex);
        float realDotScale = calculateDotScale(heightValue, dots[sideDotIndex].getyPosition(), dotDiff);
        float dotScale = realDotScale;
        float maxDotHeight = calculateDotHeight(heightValue, dots[sideDotIndex].getyPosition(), dotDiff);
        radiusValue = -getDetachedDotTopOffset();
        float totalOffset = getStandardDotValue(sideDotIndex).getxPosition() + offset;

        // During deletes, adds, or with the finger above the delete threshold, side dots keep the
        // standard radius and are not lifted.
        if (currentTouchY < getDeleteThreshold() || xAxisRemoveOffset != 0 || inMultiDotDeleteAnimation || dotsAdded) {
            sizeValue = mDotStandardRadius;
            radiusValue += 0f;
        } else if (sideDotIndex >= mDotActive - nrOfDrawnBitmapsOnEachSide && sideDotIndex <= mDotActive + nrOfDrawnBitmapsOnEachSide && !dotsHaveReachedGround() && afterTouchInXBoundaries && inSortingMode) {
            useBitmap = true;
            sizeValue = getDotStandardSize() * dotScale * 2.0f;
            radiusValue += heightOffsetFactor * 0.75f * maxDotHeight;
        } else if (sideDotIndex >= mDotActive - nrOfDrawnBitmapsOnEachSide && sideDotIndex <= mDotActive + nrOfDrawnBitmapsOnEachSide && !dotsHaveReachedGround() && afterTouchInXBoundaries) {
            useBitmap = true;
            sizeValue = getDotStandardSize() * dotScale;
            radiusValue += heightOffsetFactor * 0.75f * maxDotHeight;
        } else if (!dotsHaveReachedGround() && afterTouchInXBoundaries) {
            sizeValue = mDotStandardRadius * realDotScale;
            radiusValue += heightOffsetFactor * 0.75f * maxDotHeight;
        }



        // position next to a moved active dot, when it changed it's place in touch movement
        if (sideDotIndex > mDotActive && currentTouchY >= getDeleteThreshold())
            totalOffset -= xAxisRemoveOffset;


        // While held, dots spread away from the active dot by its size in dip per index step, plus
        // a fixed gap. Steps are capped at dots.length / 24; with 48 dots, neighbours beyond 2
        // steps all get the 2-step offset.
        if (sideDotIndex > mDotActive && currentTouchY >= getDeleteThreshold() && screenTouched)
            if (sideDotIndex - mDotActive > dots.length / 24)
                totalOffset += (dots[mDotActive].getSize() / UIProperties.dipToPix(1f)) * (dots.length / 24) + (getDotStandardSize() * 10 - mDotStandardDistance);
            else
                totalOffset += (dots[mDotActive].getSize() / UIProperties.dipToPix(1f)) * (sideDotIndex - mDotActive) + (getDotStandardSize() * 10 - mDotStandardDistance);
        else if (currentTouchY >= getDeleteThreshold() && screenTouched) {
            if (mDotActive - sideDotIndex > dots.length / 24)
                totalOffset -= (dots[mDotActive].getSize() / UIProperties.dipToPix(1f)) * (dots.length / 24) + (getDotStandardSize() * 10 - mDotStandardDistance);
            else
                totalOffset -= (dots[mDotActive].getSize() / UIProperties.dipToPix(1f)) * (mDotActive - sideDotIndex) + (getDotStandardSize() * 10 - mDotStandardDistance);
        } else if (sideDotIndex > mDotActive && currentTouchY < getDeleteThreshold())
            totalOffset -= mDotStandardDistance;

        // radiusValue so far is a lift offset; adding the resting y makes it an absolute target y.
        radiusValue = getStandardDotValue(sideDotIndex).getyPosition() + radiusValue;

        // use new Dot to pass targetPosition to the dot array updater
        tempDot.clear();
        tempDot = calculateVectorDotPosition(sideDotIndex, totalOffset, radiusValue, sizeValue);
        tempDot.setDrawBitmap(useBitmap);
        tempDot.setVisible(dots[sideDotIndex].isVisible());
        tempDot.setSelected(dots[sideDotIndex].isSelected());
        tempDot.setGroupState(dots[sideDotIndex].getGroupState());
        // save new dot values of side dot in dots array
        dots[sideDotIndex].copy(tempDot);
    }

    private float calculateDotDifferenceToFinger(int dotIndex) {
        // value to normalize on percentage Value
        float noVal = dots[dotIndex].getxPosition() + getLeftOffsetCorrection() - currentTouchX;
        float percentageMove = noVal / UIProperties.dipToPix(1200f);
        return percentageMove;
    }


    @Override
    synchronized protected void beginAnimations() {
        if (dots == null || dots.length <= 0)
            return;
        for (int i = 0; i < dots.length; i++) {
            // Every dot except the active one is eased here. The active dot is too when it is the
            // removal slot of a multi-dot delete, and it is then skipped below.
            if (dots[i] != null && (i != mDotActive || (i == dotAddRemovalPosition && inMultiDotDeleteAnimation))) {
                // dot to "inside Array move to 0 y value" when multiDot delete animation is active
                if (inMultiDotDeleteAnimation && i >= dotAddRemovalPosition && i < nrOfRemovedDots+dotAddRemovalPosition && dotAddRemovalPosition >= 0) {
                    float offset = getDotStandardSize() * 11;
                    tempDot.clear();
                    tempDot = calculateVectorDotPosition(i, getStandardDotValue(i).getxPosition() + offset, 0, mDotStandardRadius * mDetachedMainDotSize);
                    tempDot.setDrawBitmap(false);
                    tempDot.setVisible(true);
                    tempDot.setSelected(dots[i].isSelected());
                    dots[i].copy(tempDot);
                    if (dots[dotAddRemovalPosition].getyPosition() <= UIProperties.dipToPix(10f)) {
                        afterMultiDotDelete();
                    }
                } else if (groupState == ATTACHMENT_STATE.DETACHED)
                    calculateSideDot(i, lastAttachedY);
                else
                    calculateSideDot(i, currentTouchY);
            }
        }

        // Keeps the active index inside the array after it shrank.
        while (mDotActive >= dots.length)
            setmDotActive(dots.length - 1);

        if (mDotActive < 0)
            return;

        if (mDotActive != dotAddRemovalPosition || !inMultiDotDeleteAnimation)
            setMainDotPosition(currentTouchX, currentTouchY, mDotActive);
        // After release the shrink offset climbs 0.2 per frame up to 4, about 20 frames from 0. It
        // is 4 when nothing is held and 0 while the finger is down.
        if (dotsLifted && !screenTouched)
            mDecreaseDotSize = Math.min(4f, mDecreaseDotSize + 0.2f);
        else if (!screenTouched)
            mDecreaseDotSize = 4f;
        else
            mDecreaseDotSize = 0f;

        // A page lifted above the detach threshold grows to 11.5 and freezes the side-dot lift at
        // full height. Below the threshold it uses 7.5 and follows the finger.
        if (groupState == ATTACHMENT_STATE.DETACHED && currentTouchY < getDetachThreshold()) {
            lastAttachedY = getCompleteHeight();
            mDetachedMainDotSize = 11.5f;
        } else if (currentTouchY >= getDetachThreshold()
                && mDotGrabbed < sortedGrpIdList.size() && sortedGrpIdList.get(mDotGrabbed) != null && mPrjNav.getGroupIdsOrdered() != null && mDotGrabbed < mPrjNav.getGroupCount() && mPrjNav.getGroupIdsOrdered().get(mDotGrabbed) != null) {
            lastAttachedY = currentTouchY;
            mDetachedMainDotSize = 7.5f;
        }

        // Once nothing moves and no multi-dot delete runs, the standard speed returns and the add
        // state ends.
        if (!inMultiDotDeleteAnimation && animationEnded) {
            speed = standardSpeed;
            dotsAdded = false;
        }

        if (inDeleteAnimation) {
            // deleted dot has reached the top: hide it and return to standard speed
            if (dots[mDotActive].getyPosition() <= mainDotMaxHeight) {
                dots[mDotActive].setVisible(false);
                speed = standardSpeed;

                // for resetting xPosition of dot in inDeleteAnimation
                groupState = ATTACHMENT_STATE.ATTACHED;
                inSortingMode = false;

                currentTouchY = getCompleteHeight() + getMainDotYOffset();
                dots[mDotActive].setSize(mDotStandardRadius);
            }
            // Once settled, the delete is committed. The last dot is hidden, the positions shift
            // left, the group is removed, the active index follows when the removed slot was
            // before it, and group states deferred during the animation are applied.
            if (dotHaveReachedLineHeight() && animationEnded) {
                inDeleteAnimation = false;
                // when dot which should be deleted has reached line height
                dots[dots.length - 1].setVisible(false);
                dotAddRemovalPosition = dots.length - 1;

                // Each dot right of the removed slot takes the x of its right neighbour. Stopping
                // at length - 1 keeps i + 1 in range.
                setDotValuesAfterDelete(mIndexOfPageToMove, dots.length - 1);
                dotsSet = false;
                afterNormalDelete = true;
                removeGroup(mIndexOfPageToMove);
                if (mIndexOfPageToMove < mDotActive) {
                    setmDotActive(mDotActive - 1);
                    setSelectedDot();
                }
                // after delete a group -> update all dots that the image loader has yet finished to load or dots who are not visible in viewport during delete and cannot be updated after loading
                if (updateGroupStatesAfterEndOfAnimation && mCurrentGroupStates != null) {
                    for (int i = 0; i < mCurrentGroupStates.size(); i++) {
                        dots[i].setGroupState(mCurrentGroupStates.get(i).groupState);
                    }
                    updateGroupStatesAfterEndOfAnimation = false;
                }
            }
        }

    }

     /**
      * Finishes a multi-dot delete. The array keeps its first length - removed entries, their
      * values are rebuilt from mCurrentGroupStates, and dots from the removal slot on snap
      * straight to their resting positions instead of easing.
      */
     private synchronized void afterMultiDotDelete() {
        speed = standardSpeed;
        inMultiDotDeleteAnimation = false;
        xAxisRemoveOffset = 0;
        // If no dot would remain, the array keeps its current size.
        if (dots.length - nrOfRemovedDots > 0)
            createNewDotArray(dots.length - nrOfRemovedDots, dots.length);
        setDotValues(1, mCurrentGroupStates);

        // if inside Array dots have moved to old positions on delete, they will be visible even if they are actual out of view, so do this after dotMove
        for (int i = dotAddRemovalPosition; i < dots.length; i++) {
            dots[i].setxPosition(getStandardDotValue(i).getxPosition());
            dots[i].setyPosition(getStandardDotValue(i).getyPosition());
            dots[i].setSize(getStandardDotValue(i).getSize());
        }
        setSelectedDot();
    }

    @Override
    protected void endAnimations() {
        long systemTime = System.currentTimeMillis();
        // The frame duration used by the next easing step. The clock restarts elsewhere when the
        // loop wakes, so idle time isn't counted.
        deltaTime = systemTime - lastSystemTime;
        lastSystemTime = systemTime;
        // Another frame is requested while any animation, gesture or add is still in progress.
        // Otherwise the loop stops until something invalidates.
        if (!animationEnded || inMultiDotDeleteAnimation || inDeleteAnimation || !dotHaveReachedLineHeight() || afterActionDown || dotsAdded || blendInLastDots)
            invalidate();
    }

    /**
     * draws the dots that are on the outside first and the center last to guarantee bitmaps will be drawn above
     *
     * @param canvas
     */
    private void drawDots(Canvas canvas) {
        // draw the outer dots
        for (int i = 0; i < dots.length; i++) {
            // Outer dots are drawn first. With one preview per side and active dot 5, the order is
            // 0 to 3 and 7 onward, then 4, then 6, then 5.
            if (i < mDotActive - nrOfDrawnBitmapsOnEachSide || i > mDotActive + nrOfDrawnBitmapsOnEachSide) {
                drawDot(canvas, i);
            }
        }

        int i = mDotActive - nrOfDrawnBitmapsOnEachSide;
        while (i < mDotActive) {
            if (i >= 0) {
                drawDot(canvas, i);
            }
            i++;
        }

        int j = mDotActive + nrOfDrawnBitmapsOnEachSide;
        while (j > mDotActive) {
            if (j < dots.length) {
                drawDot(canvas, j);
            }
            j--;
        }


        // and last the very middle dot, if we are overlapping
        drawDot(canvas, mDotActive);



    }

    /**
     * Draws one dot in its own translated and rotated frame. Dots in the preview range that want a
     * bitmap get a masked page preview; all others are plain shapes.
     */
    private void drawDot(Canvas canvas, int i) {
        if (i < 0 || i >= dots.length) {
            return;
        }

        Dot dot = dots[i];
        if (!dot.isVisible()) {
            return;
        }

        int save = canvas.save();

        canvas.translate(dot.getxPosition(), dot.getyPosition());
        canvas.rotate((float) dot.getAngle());

        // draw bitmap
        if (i >= mDotActive - nrOfDrawnBitmapsOnEachSide && i <= mDotActive + nrOfDrawnBitmapsOnEachSide && dot.isDrawBitmap()) {

            // The dragged preview is semi-transparent (alpha 150) while sorting and still on the
            // line.
            if (i == mDotActive && inSortingMode && groupState == ATTACHMENT_STATE.ATTACHED)
                bitmapPaint.setAlpha(150);
            else
                bitmapPaint.setAlpha(255);

            // Takes the next mask bitmap from the pool in turn, so each preview in a frame uses a
            // separate bitmap while there are no more previews than pool slots.
            Bitmap bmpMask = mBmpMask[mPrevI++];
            mPrevI = mPrevI % mBmpMask.length;
            bmpMask.eraseColor(0x00000000);
            Canvas tmp = new Canvas(bmpMask);
            // The preview rectangle is 2 * size wide and tall, sitting above the dot's anchor
            // point: (-s, -2s) to (s, 0).
            RectF b = new RectF(-dot.getSize(), dot.getSize() * -2f, dot.getSize(), 0);

            float dx = -b.left;
            float dy = -b.top;

            b.offset(dx, dy);
            // The mask shape is centred in the bitmap. The preview is then drawn with SRC_IN and
            // scaled so a 60 dip preview fills the 2 * size shape.
            tmp.translate(bmpMask.getWidth() / 2 - b.width() / 2, bmpMask.getHeight() / 2 - b.height() / 2);
            tmp.drawRoundRect(b, 20, 20,
                    mPaintMaskDst);
            if(sortedGrpIdList.size() > i && previewEngine != null) {
                tmp.scale(dot.getSize() * 2 / UIProperties.dipToPix(60f), dot.getSize() * 2 / UIProperties.dipToPix(60f));
                previewEngine.draw(new AndroidCanvas(tmp), new AndroidPaint(mPaintMaskSrc), sortedGrpIdList.get(i));
            }


            // A frame 1 dip larger on every side, in the selected or normal page color, sits
            // behind the preview.
            canvas.drawRoundRect(new RectF(-dot.getSize() - UIProperties.dipToPix(1f), dot.getSize() * -2f - UIProperties.dipToPix(1f), dot.getSize() + UIProperties.dipToPix(1f), UIProperties.dipToPix(1f)), 20, 20,
                    dot.isSelected() ? mPaintPageDotActive : mPaintPageDot);

            if (previewEngine != null) {
                // Offsets the bitmap by minus half its width, so the centred mask shape lands
                // exactly at (-size, -2 * size) to (size, 0).
                canvas.drawBitmap(bmpMask, -dx - bmpMask.getWidth() / 2 + b.width() / 2, -dy - bmpMask.getHeight() / 2 + b.height() / 2, null);
            }


            // draw trash bin
            if (groupState == ATTACHMENT_STATE.DETACHED && i == mDotActive && currentTouchY < getDeleteThreshold()) {
                // Above the delete threshold a trash icon covers the dragged preview, inset 8 px.
                srcRect.set(0, 0, trashBitmap.getWidth(), trashBitmap.getHeight());
                dstRect.set((int) (-dot.getSize()) + 8, (int) (dot.getSize() * -2f + 8f), (int) (dot.getSize() - 8f), -8);
                canvas.drawBitmap(trashBitmap, srcRect, dstRect, bitmapPaint);
            }


            // draw timer
            if (drawDnDTimer && i == mDotActive)
                drawTimer(canvas, dot);

            // draw number
            if (i == mDotActive) {
                // display the target position of the page
                drawPageNumber(canvas, !(currentTouchY >= getDeleteThreshold()) ? mIndexOfPageToMove : i, mPaintPageNumber, 0, (int) (-dot.getSize() * 2) - UIProperties.dipToPix(8f), dot.getSize() / 2.5f);
            }
        }
        // draw dot without bitmap
        else
            drawDotWithoutBitmap(canvas, i);

        canvas.restore();
    }

    /**
     * Draws a page label centred on xAdd, with its baseline at yAdd. A null label draws nothing.
     */
    private void drawPageNumber(Canvas canvas, int i, Paint paint, int xAdd, int yAdd, float textSize) {
        String str = mPrjNav.getFormattedPageNumber(i);
        if (str == null)
            return;
        Rect boundingBox = new Rect();
        int padding = UIProperties.dipToPix(3f);


        paint.setTextSize(textSize);
        paint.getTextBounds(str, 0, str.length(), boundingBox);
        // draw background for number
        canvas.drawRoundRect(new RectF(xAdd - (boundingBox.right - boundingBox.left) / 2.0f - padding, yAdd - (boundingBox.bottom - boundingBox.top) - padding, xAdd + (boundingBox.right - boundingBox.left) / 2.0f + padding, yAdd + padding), UIProperties.dipToPix(3f), UIProperties.dipToPix(3f), mPaintPageDotActive);
        // draw number
        canvas.drawText(str, xAdd + (xAdd - boundingBox.left) - (boundingBox.right - boundingBox.left) / 2.0f, yAdd, paint);

    }

    private void drawTimer(Canvas canvas, Dot dot) {
        // Inset by a quarter of the size inside the preview. The countdown arc starts at the top
        // (270 degrees) and shrinks as time runs; halfway through the delay the sweep is 180
        // degrees.
        drawingRect.set((int) (-dot.getSize()) + dot.getSize() / 4, (int) (dot.getSize() * -2f + dot.getSize() / 4), (int) (dot.getSize() - dot.getSize() / 4), -dot.getSize() / 4);
        float phase = (float) (System.currentTimeMillis() - dnDStartTime) / DND_PAGE_SWITCH_TIMEOUT;
        canvas.drawArc(drawingRect, 270, 360 * (1.f - phase), true, mPaintPageDotActive);

    }

    /**
     * The dot at index mDotCover is drawn as a square and all others as circles. Each starts as an
     * outline; a partially filled group fills the left half and a full group fills all of it.
     */
    private void drawDotWithoutBitmap(Canvas canvas, int i) {
        Dot dot = dots[i];
        List<GroupId> orderedGrpIdList = mPrjNav.getGroupIdsOrdered();
        boolean gsValid = mPrjNav != null && orderedGrpIdList != null && orderedGrpIdList.size() > i && orderedGrpIdList.get(i) != null;
        bitmapPaint.setAlpha(255);
        if (mDotCover == i) {
            // The two paints are shared, so their style is switched to STROKE for the outline and
            // set back to FILL_AND_STROKE before the fill.
            mPaintPageDot.setStyle(Paint.Style.STROKE);
            mPaintPageDotActive.setStyle(Paint.Style.STROKE);
            canvas.drawRect(-dot.getSize(), -dot.getSize(), dot.getSize(), dot.getSize(), (dot.isSelected() ? mPaintPageDotActive : mPaintPageDot));
            mPaintPageDot.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaintPageDotActive.setStyle(Paint.Style.FILL_AND_STROKE);
            if (gsValid) {
                UIS_Editor.IProjectNavigation.GroupState groupState = dot.getGroupState();
                if (groupState == UIS_Editor.IProjectNavigation.GroupState.PARTIALLY_FILLED) {
                    canvas.drawRect(-dot.getSize(), -dot.getSize(), 0, dot.getSize(), (dot.isSelected() ? mPaintPageDotActive : mPaintPageDot));
                } else if (groupState == UIS_Editor.IProjectNavigation.GroupState.FULL) {
                    canvas.drawRect(-dot.getSize(), -dot.getSize(), dot.getSize(), dot.getSize(), (dot.isSelected() ? mPaintPageDotActive : mPaintPageDot));
                }
            }
        } else {
            mPaintPageDot.setStyle(Paint.Style.STROKE);
            mPaintPageDotActive.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(0f, 0f, dots[i].getSize(), (dots[i].isSelected() ? mPaintPageDotActive : mPaintPageDot));
            mPaintPageDot.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaintPageDotActive.setStyle(Paint.Style.FILL_AND_STROKE);
            if (gsValid) {
                UIS_Editor.IProjectNavigation.GroupState groupState = dot.getGroupState();
                if (groupState == UIS_Editor.IProjectNavigation.GroupState.PARTIALLY_FILLED) {
                    drawingRect.set(-dot.getSize(), -dot.getSize(), dot.getSize(), dot.getSize());
                    // The arc from 90 to 270 degrees fills the left half of the circle.
                    canvas.drawArc(drawingRect, 90, 180, true, (dot.isSelected() ? mPaintPageDotActive : mPaintPageDot));
                } else if (groupState == UIS_Editor.IProjectNavigation.GroupState.FULL) {
                    canvas.drawCircle(0f, 0f, dot.getSize(), (dot.isSelected() ? mPaintPageDotActive : mPaintPageDot));
                }
            }
        }
    }


    /**
     * Returns max(1, 4 - |16 * distance - shrink offset|). At distance 0 and no offset the scale
     * is 4; at 0.1 it is 4 - 1.6 = 2.4; at 0.25 or with the offset at 4 it is 1. On the ground it
     * is always 1.
     */
    private float calculateDotScale(float standardHeightValue, float currentYPosition, float dotDifferenceToFinger) {
        float factor;

        if (animateMissingFramesInFalling && isInsideXBoundaries(currentTouchX, false)) {
            animateMissingFramesInFalling = false;
            if (pointerIsInStoryboardMovingArea(standardHeightValue, currentYPosition))
                mDecreaseDotSize = 0.f;
            else if (!isInsideXBoundaries(currentTouchX, false))
                mDecreaseDotSize = 2.5f;
        }


        if (!dotsHaveReachedGround())
            factor = Math.max(1f, 4f - Math.abs(dotDifferenceToFinger * 16 - mDecreaseDotSize));
        else
            factor = 1f;
        return factor;
    }


    /**
     * True when the active dot is within addingYHeight of the bottom and the finger target is at
     * full height. A missing or out-of-range active dot counts as grounded.
     */
    private boolean dotsHaveReachedGround(float addingYHeight) {
        if (mDotActive < 0 || mDotActive >= dots.length)
            return true;

        if (dots[mDotActive] == null)
            return true;

        return (dots[mDotActive].getyPosition() + getMainDotYOffset() >= getCompleteHeight() - addingYHeight
                && currentTouchY >= getCompleteHeight());

    }


    /**
     * Lift amount for a side dot: 1 - (8 * distance)^2 * 1 dip, clamped at 0. With distance 0.05
     * and 1 dip = 1 px the result is 1 - 0.16 = 0.84. Outside the x bounds it also loses
     * diffToBoundaries / 20 dip, so 10 dip outside takes off 0.5.
     */
    private float calculateDotHeight(float yNullValue, float currentYPosition, float dotDifferenceToFinger) {
        float factor, outDiff = 0f;
        // dots cannot be outside of the boundaries
        if (pointerIsInStoryboardMovingArea(yNullValue, currentYPosition) || isInsideXBoundaries(currentTouchX, false)) {
            factor = 1f;
            outDiff = 0f;
        } else {
            factor = 1f / (diffToBoundaries() / UIProperties.dipToPix(20f));
            outDiff = 1f;
        }
        dotDifferenceToFinger = Math.abs(dotDifferenceToFinger);
        dotDifferenceToFinger *= 8f;
        if (!dotsHaveReachedGround())
            return Math.max(0f, 1f - dotDifferenceToFinger * dotDifferenceToFinger * UIProperties.dipToPix(1f) - outDiff / factor);
        else
            return 0f;
    }


    private void updateAllGroupStatesAsync() {
        // if there yet a task to get GroupStates is running, it have to be interrupted
        mGetGroupStatesTask.interrupt();
        // new async task to get updated GroupStates from the API
        mGetGroupStatesTask = getGroupStatesAsync();
        // The result is handled on the main thread. An interrupted fetch returns without touching
        // mStateLock; any other error releases it and passes the error on.
        mUpdateGroupStatesTask = mGetGroupStatesTask.whenDone(Exec.inMain(), result -> {
                            if (result.hasErr()) {
                                boolean isInterruptedError = Lang.matchTrace(result.getErr(), Lang.unmatched(err -> false), Lang.is(AsyncErr.class, AsyncErr.AsyncErrType.Interrupted, err -> true));
                                if (isInterruptedError) {
                                    return Result.none();
                                } else {
                                    mStateLock.unlock();
                                    return Result.err(result.getErr());
                                }
                            }
                            try {
                                long st = PerfCtr.startMeasure();
                                try {
                                    synchronized (ViewFlowVectorNavPage.this) {
                                        mCurrentGroupStates = result.get();
                                        // Resizes and animates the dots first. Per-dot states are
                                        // then applied at once, or deferred until a delete
                                        // animation ends so the moving dots keep their states.
                                        setDotCount(mCurrentGroupStates.size(), mCurrentGroupStates);
                                        if (dots != null && !inDeleteAnimation && !inMultiDotDeleteAnimation)
                                            for (int i = 0; i < mCurrentGroupStates.size(); i++) {
                                                dots[i].setGroupState( mCurrentGroupStates.get(i).groupState);
                                            }
                                        else
                                            updateGroupStatesAfterEndOfAnimation = true;
                                        if (mDotActive >= mCurrentGroupStates.size())
                                            setmDotActive(mCurrentGroupStates.size() - 1);
                                        return Result.none();
                                    }
                                } finally {
                                    PerfCtr.stopMeasure("updateAllGroupStatesAsync", st);
                                }
                            } finally {
                                // Releases the lock and redraws even if applying the states
                                // throws.
                                mStateLock.unlock();
                                invalidate();
                            }

                        });
    }


    private void updateDotGroupState(int dotNr) {
        throw new NotYetImplementedException("Refactor");
    }

}
