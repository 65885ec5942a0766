/*
 * Abstract Android view that draws a row of page dots for a project's groups and turns touch
 * positions, drags and next/previous calls into group navigation, swaps and removals sent to a
 * listener. Group data comes from a snapshot list built on a single-thread executor by
 * getGroupStatesAsync and applied on the main thread in setGrpId. The wrapper mPrjNav answers
 * navigation queries from that snapshot. mStateLock is held from the start of a load until its
 * result is applied, and switchGroups and removeGroup skip their work while it is taken.
 * Subclasses supply drawing, touch handling and animations on top of the shared geometry.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.views.flownavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.RectF;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IGroupPreviewEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.views.IViewNavigation;
import de.brilaro.cewe.wdyppm.v1.GroupId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import std.Err;
import std.Lang;
import std.None;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.FlatLock;
import std.concurrent.Task;

public abstract class ViewAbsFlowNavPage extends View {
    /**
     * Live project navigation, read directly only by the background load and by mPrjNav while the
     * snapshot is null.
     */
    protected final UIS_Editor.IProjectNavigation mRealPrjNav;
    /**
     * Navigation wrapper that the rest of the view queries, so dot indices match the last applied
     * snapshot rather than the live project.
     */
    protected final UIS_Editor.IProjectNavigation mPrjNav;
    protected GroupId mCurrentGrpId;
    protected float mWidth;
    protected int mDotStandardRadius;
    protected int mDotCount;
    protected float mDotStandardDistance;
    protected int mDotCover;
    protected int mDotActive;
    protected IViewNavigation.ListenerNavBar mListener;
    protected float currentTouchX;
    protected float currentTouchY;
    protected boolean inSortingMode;
    protected long touchStartTime;
    /**
     * Starts ATTACHED; DETACHED is the other value of ATTACHMENT_STATE.
     */
    protected ATTACHMENT_STATE groupState = ATTACHMENT_STATE.ATTACHED;
    protected boolean isInXBoundaries;
    protected boolean afterTouchInXBoundaries;
    protected ViewHints.ListenerViewHints mListenerViewHints;
    protected boolean groupsSwitched = false;
    protected long storyboardLeftOffset = 0;
    protected int indexSwitchedFrom;
    protected boolean mIsInDnDMode = false;
    protected boolean mWasInDnDMode = false;
    /**
     * The <b>previewEngine</b> renders previews from StoryboardGroups. Its previews are invalidated through invalidateGroupPreview(GroupId groupId).
     */
    protected IGroupPreviewEngine<ICanvas, IPaint, GroupId> previewEngine;
    protected List<GroupId> sortedGrpIdList;
    /**
     * Most recent load and its main-thread apply step; setGrpId replaces both on each call without
     * cancelling the earlier ones.
     */
    protected Task<List<GetGroupStateResult>> mSetGrpIdGroupStatesTask = null;
    protected Task<None> mSetGrpIdTask = null;
    /**
     * Starts as an empty list, so mPrjNav reports zero groups until the first load has been
     * applied.
     */
    protected List<GetGroupStateResult> mCurrentGroupStates = new ArrayList<>();
    protected boolean updateGroupStatesAfterEndOfAnimation = false;
    protected final FlatLock mStateLock = new FlatLock();
    /**
     * Single thread, so group-state loads run one after another in the order setGrpId queued them.
     */
    protected final Executor mExec = Exec.from(Executors.newSingleThreadExecutor());
    /**
     * -1 means no index is pending; invalidatePreviews sets it back to -1.
     */
    protected int mIndexToInvalidateAfterMove = -1;
    protected Paint mPaintPageDot;
    protected Paint mPaintPageDotActive;
    // Touch Vibrator Stuff
    protected long vibrationDuration;
    protected Vibrator vibrator;

    public ViewAbsFlowNavPage(Context context, UIS_Editor.IProjectNavigation prjNav) {
        super(context);
        setWillNotDraw(true);
        mRealPrjNav = prjNav;
        mPrjNav = new UIS_Editor.IProjectNavigation() {
            @Override
            public int getGroupCount() {
                // A null snapshot makes every method here fall back to the live navigation.
                if (mCurrentGroupStates != null) {
                    return mCurrentGroupStates.size();
                } else {
                    return mRealPrjNav.getGroupCount();
                }
            }

            @Override
            public GroupId getCurrentGrpId() {
                return mRealPrjNav.getCurrentGrpId();
            }

            @Override
            public GroupId getGroupIdCover() {
                return mRealPrjNav.getGroupIdCover();
            }

            @Override
            public List<GroupId> getGroupIdsOrdered() {
                if (mCurrentGroupStates == null) {
                    return mRealPrjNav.getGroupIdsOrdered();
                }

                List<GroupId> ids = new ArrayList<>(mCurrentGroupStates.size());
                for (GetGroupStateResult e : mCurrentGroupStates) {
                    ids.add(e.groupId);
                }
                return ids;
            }

            @Override
            public boolean isGroupRemovable(GroupId grpId) {
                if (mCurrentGroupStates == null) {
                    return mRealPrjNav.isGroupMovable(grpId);
                }
                for (GetGroupStateResult e : mCurrentGroupStates) {
                    if (e.groupId.equals(grpId)) {
                        return e.isRemoveable;
                    }
                }
                return false;
            }

            @Override
            public boolean isGroupMovable(GroupId grpId) {
                if (mCurrentGroupStates == null) {
                    return mRealPrjNav.isGroupMovable(grpId);
                }

                for (GetGroupStateResult e : mCurrentGroupStates) {
                    if (e.groupId.equals(grpId)) {
                        return e.isMoveable;
                    }
                }
                return false;
            }

            @Override
            public GroupState getGroupState(GroupId grpId) {
                if (mCurrentGroupStates == null) {
                    return mRealPrjNav.getGroupState(grpId);
                }
                for (GetGroupStateResult e : mCurrentGroupStates) {
                    if (e.groupId.equals(grpId)) {
                        return e.groupState;
                    }
                }
                // Unknown ids count as EMPTY; the lookups above likewise answer false for unknown
                // ids.
                return GroupState.EMPTY;
            }

            @Override
            public String getFormattedPageNumber(int grpIndex) {
                // Indices past the snapshot's end go to the live navigation.
                if (mCurrentGroupStates != null && grpIndex < mCurrentGroupStates.size()) {
                    return mCurrentGroupStates.get(grpIndex).formattedPageNumber;
                }
                return mRealPrjNav.getFormattedPageNumber(grpIndex);
            }
        };

        int color = getContext().getResources().getColor(R.color.fg_80);
        mPaintPageDot = new Paint();
        // Inactive dots use the foreground color at alpha 80 of 255; the active paint below keeps
        // full alpha and a 2 dip stroke instead of 1 dip.
        mPaintPageDot.setColor(Color.argb(80, Color.red(color), Color.green(color), Color.blue(color)));
        mPaintPageDot.setAntiAlias(true);
        mPaintPageDot.setDither(true);
        mPaintPageDot.setStrokeWidth(UIProperties.dipToPix(1));

        mPaintPageDotActive = new Paint();
        mPaintPageDotActive.setColor(color);
        mPaintPageDotActive.setAntiAlias(true);
        mPaintPageDotActive.setDither(true);
        mPaintPageDotActive.setStrokeWidth(UIProperties.dipToPix(2));

        mDotStandardRadius = getDotStandardSize();
        mDotCount = 0;
        vibrationDuration = 40;
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Returns 0 for a null id and -1 when the id is not in mPrjNav's order. Ids are compared with
     * ==, so only the same instance matches.
     */
    protected int getGrpIndex(GroupId grpId) {
        if (grpId == null) return 0;

        int index = -1;
        List<GroupId> list = mPrjNav.getGroupIdsOrdered();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == grpId) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Calc and memoize if x-coordinates of current touch is in boundariesX
     *
     * @param x                 x-coordinate of the touch
     * @param lockViewToPointer moves the left boundary behind the first dot
     * @return true if x lies inside the boundaries
     */
    protected boolean isInsideXBoundaries(float x, boolean lockViewToPointer) {
        // With start S, distance D, radius r and n dots the window is (S - D, S + (n - 2) * D + 2D
        // + r), or (S + 2r, ...) when locked. Example: S=100, D=20, r=10, n=5 gives (80, 210),
        // locked (120, 210).
        float start = getStartOfDots();
        float leftOffset = mDotStandardDistance;
        float startDrawingDotAt = start - leftOffset;
        float endDrawingDotAt = startDrawingDotAt + (mDotCount - 1) * mDotStandardDistance;

        startDrawingDotAt = (lockViewToPointer) ? startDrawingDotAt + mDotStandardDistance + mDotStandardRadius * 2 : startDrawingDotAt;
        endDrawingDotAt = endDrawingDotAt + mDotStandardDistance * 2 + mDotStandardRadius;

        isInXBoundaries = x > startDrawingDotAt && x < endDrawingDotAt;
        if (isInXBoundaries) {
            // afterTouchInXBoundaries is only ever set here, never cleared, so it records that
            // some touch entered the window.
            afterTouchInXBoundaries = true;
        }
        return isInXBoundaries;
    }

    /**
     * This switches the group IDs in the mPrjNav
     *
     * @param mIndexOfPageToMove The page at this index will be MOVED to destinationIndex
     * @param destinationIndex   The page at this index will be REPLACED by pageToMove
     */
    protected void switchGroups(int mIndexOfPageToMove, int destinationIndex) {
        // If a load holds the lock, the swap is dropped rather than applied to a snapshot that is
        // about to be replaced.
        if (!mStateLock.tryLock()) {
            return;
        }
        try {
            Log.i("Test", "mIndexOfPageToMove: " + mIndexOfPageToMove + ", mDotActive: " + destinationIndex);
            // Both groups must be movable in the current snapshot; otherwise nothing is reported.
            if (mPrjNav.isGroupMovable(mPrjNav.getGroupIdsOrdered().get(destinationIndex)) && mPrjNav.isGroupMovable(mPrjNav.getGroupIdsOrdered().get(mIndexOfPageToMove))) {
                mListener.onSwapGroup(mPrjNav.getGroupIdsOrdered().get(mIndexOfPageToMove), mPrjNav.getGroupIdsOrdered().get(destinationIndex));
                // The reload started here takes mStateLock on the executor thread, so it proceeds
                // once this method's finally block has released it.
                setGrpId(mCurrentGrpId); // update states
            }
        } finally {
            mStateLock.unlock();
        }
    }

    protected void invalidatePreviews(int start, int end) {
        // The range is order-independent and clamped to the dot range. Example: start=5, end=2,
        // mDotCount=4 gives 2..3.
        int from = Math.max(Math.min(start, end), 0);
        int to = Math.min(Math.max(start, end), mDotCount - 1);
        if (previewEngine != null && mCurrentGroupStates != null && to < mCurrentGroupStates.size() && from >= 0 && from <= to) {
            for (int i = from; i <= to; i++) {
                previewEngine.invalidateGroupPreview(mCurrentGroupStates.get(i).groupId);
            }
        }
        mIndexToInvalidateAfterMove = -1;
    }

    protected void animateGroupSwitch(int pageToMove, int destinationActiveIndex) {
        // Only the local display order changes here; the project order changes through
        // switchGroups.
        Collections.swap(sortedGrpIdList, pageToMove, destinationActiveIndex);

        // Screen y grows downward, so this buzzes once the pointer is at or below height / 2.15
        // while sorting.
        if (inSortingMode && currentTouchY >= getDeleteThreshold()) {
            vibrator.vibrate(vibrationDuration);
        }
    }

    protected abstract void beginAnimations();

    protected abstract void onGroupAdded(GroupId grpId);

    protected synchronized void removeGroup(final int groupIndexToRemove) {
        if (!mStateLock.tryLock()) {
            return;
        }
        try {
            // The snapshot entry is removed at once so the dot count drops without waiting for a
            // reload.
            if (mPrjNav.isGroupRemovable(mPrjNav.getGroupIdsOrdered().get(groupIndexToRemove))) {
                mListener.onRemoveGroup(mPrjNav.getGroupIdsOrdered().get(groupIndexToRemove));
                mCurrentGroupStates.remove(groupIndexToRemove);
            }

            // setDotCount ignores a count of zero, so removing the last group leaves the old dot
            // geometry in place.
            setDotCount(mCurrentGroupStates.size(), mCurrentGroupStates);
            Log.i("Test", "Removed page: " + groupIndexToRemove);
        } finally {
            mStateLock.unlock();
        }
    }

    protected abstract void onGroupRemoved(GroupId grpId);

    protected abstract void show();

    protected abstract void hide();

    public float diffToBoundaries() {
        // Inside (start, end) the result is 0. Otherwise it is the distance to the nearer edge, at
        // least 1. Example: start=100, end=200, x=90 gives min(10, 110) = 10; x exactly at 100
        // gives 1.
        float start = getStartOfDots() + getLeftOffsetCorrection();
        float end = start + (mDotCount - 1) * mDotStandardDistance + mDotStandardRadius;
        if (currentTouchX > start && currentTouchX < end) return 0;
        float s = Math.abs(currentTouchX - start);
        float e = Math.abs(currentTouchX - end);
        return Math.min(Math.max(s, 1), Math.max(e, 1));
    }

    /**
     * Tells if indicator is in area of the scroll view, if draggin an storyboard group this could only be when overlapping the scroll view. Then testing which dot
     * is
     * next to relative x.
     * This function does not switch storyboardgroups, it deals only with absolute Position X to next Dot from mDotActive.
     *
     * @param x relative to Center
     */
    public synchronized void calculateActiveDot(final float x, final boolean lockViewToPointer, final boolean inSortingMode) {
        // Touches outside the x window leave mDotActive unchanged.
        int activeDot = 0;
        int firstDot = 0;
        float drawingStart = getStartOfDots() + getLeftOffsetCorrection();

        if (isInsideXBoundaries(x, lockViewToPointer)) {
            if (inSortingMode) {
                // In sorting mode the default is the first movable group, dot 0 is skipped and
                // positions shift one distance right.
                while (!mPrjNav.isGroupMovable(mPrjNav.getGroupIdsOrdered().get(activeDot))) {
                    activeDot++;
                }
                drawingStart += mDotStandardDistance;
                firstDot = 1;
            }
            for (int i = firstDot; i < mDotCount; i++) {
                // Dot i wins when x is past the midpoint between its position and the previous
                // one, and later dots overwrite earlier ones. Example: start=100, D=20, n=4, x=135
                // marks dots 0, 1 and 2 but not 3 at 160, giving 2.
                boolean isActiveDot = Math.abs(x - drawingStart) < Math.abs(x - (drawingStart - mDotStandardDistance));
                if (isActiveDot) {
                    if (inSortingMode) {
                        // An unmovable dot keeps the previous candidate, so a sort cannot land on
                        // it.
                        if (mPrjNav.isGroupMovable(mPrjNav.getGroupIdsOrdered().get(i))) {
                            activeDot = i;
                        }
                    } else {
                        activeDot = i;
                    }
                }
                drawingStart += mDotStandardDistance;
            }
            setmDotActive(activeDot);
        }
    }

    /**
     * Measures (the space starting from left boundary of the surrounding layout grid...+ snap to max 10 times standardDotSize
     *
     * @return mDotDistance
     */
    protected float getDotDistance() {
        int standardSize = getDotStandardSize();
        // Spreads the width minus two dot sizes over count + 1 gaps, capped at ten dot sizes.
        // Example: size 10 px, width 500, 4 dots gives min(100, 480 / 5) = 96.
        return Math.min(standardSize * 10, (float) (getMeasuredWidth() - 2 * standardSize) / (mDotCount + 1));
    }

    protected int getDotStandardSize() {
        return UIProperties.dipToPix(5);
    }

    protected int getCompleteHeight() {
        return getMeasuredHeight();
    }

    public void setStoryboardLeftOffset(final int leftOffset) {
        storyboardLeftOffset = leftOffset;
    }

    public void setListenerViewHints(ViewHints.ListenerViewHints l) {
        mListenerViewHints = l;
    }

    /**
     * @return Boolean if pointer of currentTouchEvent is in the defined movingArea defined by the upper left corner, the distance between two dots, the completeHeight
     * of the view and the dot index
     */
    protected boolean pointerIsInStoryboardMovingArea(float activeDotPosX, float currentTouchY) {
        // The second parameter shadows the field currentTouchY, while currentTouchX is the field.
        // Both isInsideXBoundaries calls also update isInXBoundaries as a side effect.
        return (currentTouchY < getCompleteHeight() && isInsideXBoundaries(currentTouchX, true)) || (!isInsideXBoundaries(currentTouchX, true) && currentTouchY < activeDotPosX - mDotStandardDistance);
    }

    protected Task<List<GetGroupStateResult>> getGroupStatesAsync() {
        return Task.create(mExec, () -> {
            // The build runs on mExec; the lock is taken here and on every failure path is
            // released before returning.
            List<GetGroupStateResult> ret = new ArrayList<>(64);
            try {
                mStateLock.lock();
            } catch (InterruptedException e) {
                return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted));
            }
            // on success the lock stays held until the result has been applied in setGrpId
            try {
                try {
                    List<GroupId> prjIds = mRealPrjNav.getGroupIdsOrdered();
                    for (GroupId g : prjIds) {
                        // Interruption is checked for each group and once more at the end, turning
                        // into an Interrupted error.
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException();
                        }
                        UIS_Editor.IProjectNavigation.GroupState groupState = mRealPrjNav.getGroupState(g);
                        GetGroupStateResult s = new GetGroupStateResult();
                        s.groupId = g;
                        s.groupState = groupState;
                        s.isMoveable = mRealPrjNav.isGroupMovable(g);
                        s.isRemoveable = mRealPrjNav.isGroupRemovable(g);
                        // The page number uses the group's first index in the live list.
                        s.formattedPageNumber = mRealPrjNav.getFormattedPageNumber(prjIds.indexOf(g));
                        ret.add(s);
                    }

                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }
                } catch (InterruptedException e) {
                    mStateLock.unlock();
                    return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted));
                }
            } catch (Throwable e) {
                mStateLock.unlock();
                return AsyncErr.failed(new Err<>(e, e));
            }

            // An empty result counts as a failure, so an applied snapshot never comes from an
            // empty load.
            if (ret.size() == 0) {
                mStateLock.unlock();
                return AsyncErr.failed(new Err<>(Throwable.class, new Throwable()));
            }
            Log.d(this.getClass().getName(), "set count:" + ret.size());
            return Result.ok(ret);
        });
    }

    public synchronized void setGrpId(final GroupId grpId) {
        // A pending load is not interrupted: one cancelled after it had taken the lock would lose
        // its result and with it the callback's unlock. The loads apply in turn, the newest last.
        mCurrentGrpId = grpId;
        mSetGrpIdGroupStatesTask = getGroupStatesAsync();
        mSetGrpIdTask = mSetGrpIdGroupStatesTask.whenDone(Exec.inMain(), (o) -> {
            if (o.hasErr()) {
                // An Interrupted error resolves quietly to none; any other error is passed on.
                // Those paths unlocked already in getGroupStatesAsync.
                return Lang.matchTrace(
                        o.getErr()
                        ,
                        Lang.unmatched(e -> false),
                        Lang.is(
                                AsyncErr.class,
                                AsyncErr.AsyncErrType.Interrupted,
                                e -> true
                        )
                ) ? Result.none() : Result.err(o.getErr());
            } else {
                try {
                    if (Thread.currentThread().isInterrupted()) {
                        return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted));
                    }
                    synchronized (ViewAbsFlowNavPage.this) {
                        // The snapshot is assigned first because getGrpIndex and setDotCount read
                        // it through mPrjNav.
                        mCurrentGroupStates = o.get();
                        int activeDot = getGrpIndex(grpId);
                        // setDotCount may clamp the active dot, but the index computed above then
                        // overrides it, including -1 if the id was not matched.
                        setDotCount(o.get().size(), o.get());
                        setmDotActive(activeDot);
                        setSelectedDot();
                    }
                    return Result.none();
                } finally {
                    // Releases the lock held since the load succeeded, so the next queued load or
                    // a swap or removal can proceed.
                    mStateLock.unlock();
                }
            }
        });
    }

    public void enableDnDMode() {
        mIsInDnDMode = true;
        // mWasInDnDMode stays true after disableDnDMode and records that drag-and-drop happened.
        mWasInDnDMode = true;
    }

    public void disableDnDMode() {
        mIsInDnDMode = false;
    }

    protected abstract void setSelectedDot();

    @Override
    protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dot distance depends on measured width, so the geometry is recomputed. The touch y is
        // reset to the bottom of the view.
        setDotCount(mCurrentGroupStates.size(), mCurrentGroupStates);
        currentTouchY = getCompleteHeight();
    }

    /**
     * Updates the dot count, the dot distance, the width and the sorted group ids.
     */
    protected void setDotCount(final int dotCount, List<GetGroupStateResult> groupState) {
        // A zero count changes nothing, leaving the previous geometry and lists.
        if (dotCount > 0) {
            int oldDotCount = mDotCount;
            mDotCount = dotCount;
            mDotStandardDistance = getDotDistance();
            mWidth = mDotStandardDistance * mDotCount;
            // The cover index and list object are only rebuilt when the count changes. The list
            // contents are refilled from mPrjNav on every call.
            if (oldDotCount != dotCount || sortedGrpIdList == null) {
                mDotCover = getGrpIndex(mPrjNav.getGroupIdCover());
                sortedGrpIdList = new ArrayList<>();
            }
            sortedGrpIdList.clear();
            if (mPrjNav.getGroupIdsOrdered() != null) {
                sortedGrpIdList.addAll(mPrjNav.getGroupIdsOrdered());
            }
            // Keeps the active dot inside 0..mDotCount - 1 after a shrink.
            if (mDotActive >= mDotCount) {
                setmDotActive(mDotCount - 1);
            }
        }
    }

    protected boolean isLongTouched(long actualEventTime) {
        // A touch is long once more than 150 time units pass after touchStartTime, in the same
        // units as the event time passed in.
        return (actualEventTime - touchStartTime) > 150;
    }

    /**
     * @param grpId The storyboard group
     * @return The RectF equivalent inside the storyboard group view
     */
    public abstract RectF getViewRectOfNavElement(final GroupId grpId);

    protected float getDetachThreshold() {
        // About 74% of the height. Example: 200 px gives 148.1, against 93.0 for the delete
        // threshold below (about 46.5%).
        return getMeasuredHeight() / 1.35f;
    }

    protected float getDeleteThreshold() {
        return getMeasuredHeight() / 2.15f;
    }

    public int getSolidHeight() {
        return UIProperties.dipToPix(50);
    }

    /**
     * Gets the left margin for the first of the dots
     */
    protected float getStartOfDots() {
        // Centers the row: with width 500, 4 dots and D=96, mWidth is 384 and the first dot is at
        // 250 - 192 + 48 = 106 (plus offset). The dots sit at 106, 202, 298 and 394, centered on
        // 250.
        return getMeasuredWidth() / 2 - mWidth / 2 + mDotStandardDistance / 2 + storyboardLeftOffset;
    }

    protected float getLeftOffsetCorrection() {
        // Added to getStartOfDots, this cancels storyboardLeftOffset and shifts by eleven dot
        // sizes, 110 px at a 10 px size.
        return getDotStandardSize() * 11 - storyboardLeftOffset;
    }

    public void switchToNextGroup() {
        if (mDotCount > 0) {
            // Wraps from the last dot to 0. The page switch is skipped while the last touch lay
            // inside the dot window.
            setmDotActive((mDotActive + 1) % mDotCount);
            if (!isInXBoundaries)
                switchPage(false);
        }
        invalidate();
    }

    public void switchToPreviousGroup() {
        if (mDotActive > 0) {
            setmDotActive(mDotActive - 1);
        } else if (mDotActive - 1 < 0) {
            // Wraps from dot 0 to the last dot.
            setmDotActive(mDotCount - 1);
        }
        if (!isInXBoundaries)
            switchPage(false);
        invalidate();
    }

    protected synchronized void setmDotActive(final int dotActive) {
        if (mDotActive != dotActive) {
            // groupsSwitched is reset only when the index really changes.
            groupsSwitched = false;
            mDotActive = dotActive;
        }
    }

    protected synchronized void switchPage(final boolean switchToCoverMode) {
        if (mPrjNav.getGroupCount() == 0) {
            return;
        }
        // remember old active dot
        indexSwitchedFrom = getGrpIndex(mPrjNav.getCurrentGrpId());

        // update view
        if (mPrjNav.getCurrentGrpId() != null) {
            // switch to the active dot, or to the last group if the active dot is out of range
            if (mListener != null) {
                // An out-of-range active dot, such as -1, selects the last group instead.
                if (mDotActive < mPrjNav.getGroupCount() && mDotActive >= 0) {
                    mListener.onGroupIndexChange(mPrjNav.getGroupIdsOrdered().get(mDotActive));
                } else {
                    mListener.onGroupIndexChange(mPrjNav.getGroupIdsOrdered().get(mPrjNav.getGroupCount() - 1));
                }
            }
        }
        // switch only to 1st (left) subGroup without changing page
        if (switchToCoverMode && mListener != null) {
            // Called with false whenever cover mode is requested and a listener is set.
            mListener.switchToMainSubgroup(false);
        }
    }

    protected abstract void endAnimations();

    public IViewNavigation.ListenerNavBar getListenerNavBar() {
        return mListener;
    }

    public void setListenerNavBar(IViewNavigation.ListenerNavBar l) {
        mListener = l;
    }

    public void setPreviewEngine(IGroupPreviewEngine previewEngine) {
        this.previewEngine = previewEngine;
        if (previewEngine != null) {
            // Marks every dot's preview stale for a newly set engine.
            invalidatePreviews(0, mDotCount - 1);
        }
    }

    public abstract void updateGroupState(GroupId groupId);

    public abstract void updateAllGroupStates();

    public abstract boolean onTouch(MotionEvent event);

    public abstract boolean isHit(MotionEvent event);

    protected enum ATTACHMENT_STATE {
        DETACHED, ATTACHED
    }

    /**
     * One snapshot row per group, filled by getGroupStatesAsync and read by the mPrjNav wrapper.
     */
    protected static class GetGroupStateResult {
        /**
         * The id of the storyboard group
         */
        GroupId groupId;

        /**
         * If the storyboard group is empty or not
         */
        UIS_Editor.IProjectNavigation.GroupState groupState;

        boolean isRemoveable;

        boolean isMoveable;

        /**
         * The formatted page number.
         */
        String formattedPageNumber;
    }
}
