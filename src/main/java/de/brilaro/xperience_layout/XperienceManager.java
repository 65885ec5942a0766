/*
 * Arranges RecyclerView items in justified rows of roughly equal height, like a photo grid. Rows
 * are built downward by fillNextRow and upward by fillPreviousRow. Both hand a range of positions
 * to fitRowToSize, which measures and places the views and returns the row height. Rows scrolled
 * off the top are dropped, but their start position and height go onto two paired stacks so that
 * scrolling back rebuilds them the same way. mFirstIndex, mLastIndex and mScrolled track the
 * laid-out range and scroll offset, and cached averages of item height turn them into scroll-bar
 * and jump estimates. Item widths come either from measuring views or from a
 * ViewAspectRatioProvider, chosen by mUseProvider.
 */
package de.brilaro.xperience_layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Recycler;

import de.brilaro.xperiencelayout.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Only vertical scrolling is supported. All layout state lives in this object and is rebuilt on
 * the next onLayoutChildren after a structure change.
 */
public class XperienceManager extends RecyclerView.LayoutManager {


    //Sizes
    private int mMinHeight;
    /**
     * Height at which every item is first measured; the widths at this height decide how many
     * items share a row.
     */
    private int mTargetHeight;
    /**
     * setTargetHeight resets this to 1.2 times the target, so it must be set after the target. It
     * also serves as the probe height for detecting the stretch mode and as the margin that
     * decides whether an upward row gets attached.
     */
    private int mMaxHeight;

    private int mSpacingHorizontal = 0;
    private int mSpacingVertical = 0;


    private boolean virtualStateChange = false;
    /**
     * When set, widths come from aspect ratios and views need not be fetched just to measure them.
     */
    private ViewAspectRatioProvider mProvider = null;
    /**
     * Mirrors provider != null and selects the provider branches everywhere.
     */
    private boolean mUseProvider = false;

    //saves the most precise Value, calculated up to a given Position
    private Pair<Integer, Integer> mMostPreciseHeightPerItem = new Pair<>(0, 0);
    /**
     * Pair of (mLastIndex when computed, total scroll range). It is cached the same way as the
     * average height.
     */
    private Pair<Integer, Integer> mMostPreciseScrollRange = new Pair<>(0, 0);

    private final Logger mLogger = Logger.getLogger(XperienceManager.class.getName());
    /**
     * Pending target of scrollToPosition or revalidateLayout; Integer.MIN_VALUE means none. It is
     * consumed at the end of onLayoutChildren.
     */
    private int mJumpPosition = Integer.MIN_VALUE;

    /**
     * Extra pixels above and below the padded area that still count as layout area in
     * layoutAreaTop and layoutAreaBottom.
     */
    private int mPreloadMargin = 0;

    /**
     * Adapter position of the first view in the first row of mRows.
     */
    private int mFirstIndex = 0;
    /**
     * Pixels scrolled from the content top. Returned as the scroll offset and added into the
     * content-height estimates.
     */
    private int mScrolled = 0;
    /**
     * Adapter position of the last item placed by the latest fillNextRow that updates it.
     */
    private int mLastIndex = 0;
    /**
     * -1 means not yet determined, 666 means widths do not depend on height, 333 means widths
     * scale with height. It can be preset by the layout_mode attribute and is saved with the
     * instance state.
     */
    private int mStretchMode = -1;
    /**
     * -9999 is the sentinel for no restored offset. onLayoutChildren reads it once and then resets
     * it.
     */
    private int mRestoredOffset = -9999;
    /**
     * Item count snapshot taken at a fresh layout; row filling stops at this bound.
     */
    private int mAvailableViews;

    /* Remembers the adapter position of every view currently handled by this layout manager */
    private final HashMap<Integer, View> mViewMap = new HashMap<>();

    /**
     * Attached rows from top to bottom, each holding its views left to right. Row height is read
     * from a row's first view, so empty rows must not be kept.
     */
    private final LinkedList<LinkedList<View>> mRows = new LinkedList<>();
    /**
     * Stack of start positions of rows above the first attached row, with the most recently
     * scrolled-off row on top. It stays paired element for element with mStartingHeights.
     */
    private final LinkedList<Integer> mStartingIndices = new LinkedList<>();
    /**
     * Stack of heights matching mStartingIndices. fillPreviousRow pops both together.
     */
    private final LinkedList<Integer> mStartingHeights = new LinkedList<>();


    public XperienceManager(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setInitialHeights(context);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RecyclerView);

            try {
                mSpacingHorizontal = ta.getDimensionPixelSize(R.styleable.RecyclerView_spacing_horizontal, 0);
                mSpacingVertical = ta.getDimensionPixelSize(R.styleable.RecyclerView_spacing_vertical, 0);

                setMinHeight(ta.getDimensionPixelSize(R.styleable.RecyclerView_rowMinHeight, mMinHeight));
                setTargetHeight(ta.getDimensionPixelSize(R.styleable.RecyclerView_rowTargetHeight, mTargetHeight));
                setMaxHeight(ta.getDimensionPixelSize(R.styleable.RecyclerView_rowMaxHeight, mMaxHeight));

                // Presetting a stretch mode skips the automatic detection in fitRowToSize.
                mStretchMode = ta.getInt(R.styleable.RecyclerView_layout_mode, -1);

            } finally {
                ta.recycle();
            }
        }


    }


    @Override
    public XperienceParams generateDefaultLayoutParams() {
        // Every child uses XperienceParams, because row breaking casts layout params to read
        // startsNewLine.
        return new XperienceParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context p, AttributeSet attrs) {
        return new XperienceParams(p, attrs);
    }


    /**
     * Set a {@link ViewAspectRatioProvider} which gets used to determine aspectRatios of views.
     * Using this provider, views will not be getting attached as long as there is no need to draw
     * them.
     */
    public void setProvider(@Nullable ViewAspectRatioProvider provider) {
        // The provider itself is held as given; the flag below decides which code paths use it.
        mProvider = provider;
        mUseProvider = provider != null;
    }


    /**
     * Minimum 40dp and target 100dp, converted with the display density. At density 2 that gives
     * 80px and 200px, and setTargetHeight then makes the max 240px.
     */
    private void setInitialHeights(Context context) {
        setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics()));
        int target = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics());
        setTargetHeight(target);
    }

    public void setTargetHeight(int height) {
        mTargetHeight = height;
        // For example, height 150 gives Math.round(180.0) = 180.
        mMaxHeight = Math.round(height * 1.2f);
    }

    public void setMinHeight(int height) {
        mMinHeight = height;
    }

    public void setMaxHeight(int height) {
        mMaxHeight = height;
    }


    private void notifyRangeMeasurementChange(int heightDifferenceOfLastRow) {
        // Lowering the cached index makes the next call to getCalculatedAverageHeightPerItem
        // recompute, unless mLastIndex has also fallen.
        mMostPreciseHeightPerItem = new Pair<>(mMostPreciseHeightPerItem.first - 1, mMostPreciseHeightPerItem.second);
        // The cached range is corrected right away by the row's height change, and it is also
        // marked for recomputation.
        mMostPreciseScrollRange = new Pair<>(mMostPreciseScrollRange.first - 1, mMostPreciseScrollRange.second + heightDifferenceOfLastRow);
    }

    @Override
    public void onLayoutChildren(Recycler recycler, RecyclerView.State state) {
        // A restored offset is used for one layout only; otherwise the first row starts at the top
        // padding.
        int offset = mRestoredOffset;
        mRestoredOffset = -9999;
        if (offset == -9999) {
            offset = getPaddingTop();
        }

        //Detect large structure changes
        if (state.didStructureChange() || virtualStateChange) {
            virtualStateChange = false;
            mRows.clear();
            mMostPreciseHeightPerItem = new Pair<>(0, 0);
            mMostPreciseScrollRange = new Pair<>(0, 0);
        }


        // Fresh path: every attached view is scrapped and the position map cleared, then rows are
        // filled from mFirstIndex down until the offset passes the padded height plus the preload
        // margin.
        if (mRows.isEmpty() || mRows.getFirst().isEmpty()) {
            //reset and begin with an fresh layout
            mRows.clear();
            detachAndScrapAttachedViews(recycler);
            mViewMap.clear();
            if (state.getItemCount() == 0)
                return;

            // After the data shrinks, a stale first index would point past the end, so the layout
            // restarts at position 0.
            if (state.getItemCount() <= mFirstIndex)
                mFirstIndex = 0;
            int currentStartingPosition = mFirstIndex;

            mAvailableViews = state.getItemCount();
            while (currentStartingPosition < mAvailableViews && offset < getPaddedHeight() + mPreloadMargin) {
                // fillNextRow returns (next start position, row height). The offset moves by the
                // height plus the vertical spacing.
                Pair<Integer, Integer> val = fillNextRow(recycler, currentStartingPosition, offset, true);
                currentStartingPosition = val.first;
                offset += val.second + mSpacingVertical;
            }
            //In the rare case, that suddenly more views than the recycler wants to display pop up
            while (currentStartingPosition < mAvailableViews && wasAlreadyMapped(currentStartingPosition)) {
                View unused = getView(recycler, currentStartingPosition);
                recycle(recycler, unused, currentStartingPosition);
                currentStartingPosition++;
            }
        } else {
            //The last state was valid and we had no structure change: only relayout the changed rows
            this.relayoutAsNeeded(recycler, state);
        }


        // The jump runs after layout because it scrolls through rows that must already exist.
        int jumpPos = mJumpPosition;
        if (jumpPos != Integer.MIN_VALUE) {
            mJumpPosition = Integer.MIN_VALUE;
            internalJumpToPosition(recycler, state, jumpPos, offset);
        }

    }


    @Override
    public void scrollToPosition(int position) {
        // The jump is deferred; onLayoutChildren performs it once rows exist.
        mJumpPosition = position;
        requestLayout();
    }

    /**
     * If there were changes in the provider, the layout needs to be (re)validated
     */
    public void revalidateLayout() {
        // The top position is remembered as a jump target, so after the full reset the next layout
        // scrolls back to about the same item.
        if (mUseProvider) {
            int currentTop = mFirstIndex;
            mRows.clear();
            mScrolled = 0;
            mFirstIndex = 0;
            mLastIndex = 0;
            mMostPreciseHeightPerItem = new Pair<>(0, 0);
            mMostPreciseScrollRange = new Pair<>(0, 0);
            mJumpPosition = currentTop;

            requestLayout(); //Calls onLayoutChildren

        } else {
            throw new IllegalStateException("Cannot revalidate without provider");
        }
    }

    /**
     * Jumps in steps estimated from the average item height until pos lies within the laid-out
     * range, then scrolls so pos's view top meets the top padding. For example, with mLastIndex
     * 20, pos 50 and an average of 60px, the first step scrolls 1800px. pos is clamped to the last
     * item first.
     */
    private void internalJumpToPosition(Recycler recycler, RecyclerView.State state, int pos, int currentOffset) {
        pos = Math.min(pos, state.getItemCount() - 1);
        while (pos < mFirstIndex || mLastIndex < pos) {
            int heightPerItem = getCalculatedAverageHeightPerItem();
            if (pos > mLastIndex) {
                int posCut = pos - mLastIndex;
                scrollVerticallyBy(posCut * heightPerItem, recycler, state);
            }

            if (pos < mFirstIndex) {
                // posCut is negative here, so this scrolls up.
                int posCut = pos - mFirstIndex;
                scrollVerticallyBy(posCut * heightPerItem, recycler, state);
            }
        }
        // The view at pos is laid out by now, so getView returns the attached instance from the
        // map.
        scrollVerticallyBy(getView(recycler, pos).getTop() - getPaddingTop(), recycler, state);
    }

    /**
     * Walks the rows top to bottom and rebuilds each row that needs it in place. A rebuilt row can
     * take items from the next row or push items into it, and height changes shift every later
     * row. Afterwards holes at the bottom are filled, and the list scrolls to cancel height
     * changes of rows above the visible top.
     */
    private void relayoutAsNeeded(Recycler recycler, RecyclerView.State state) {

        // shift is the running vertical displacement for later rows. scrollAdjust is the height
        // change above the top padding that gets scrolled away at the end.
        int shift = 0;
        int scrollAdjust = 0;
        ListIterator<LinkedList<View>> rowIter = mRows.listIterator();


        LinkedList<View> row = null;
        LinkedList<View> nextRow = null;
        // After a rebuild, a positive value is the number of items pushed into the next row and a
        // negative value the number pulled up from it. For example, a row of 4 rebuilt as 3 gives
        // 1, and the next row's expected size then counts its own views plus that 1.
        int rowHandledItems = 0;
        // Stays -1 until the first rebuilt row; from then on it holds the adapter position where
        // the next row starts.
        int rowStartingPosition = -1;
        int heightOfOldRow = 0;

        if (rowIter.hasNext())
            row = rowIter.next();

        while (row != null) {
            if (rowIter.hasNext())
                nextRow = rowIter.next();
            else
                nextRow = null;


            //Determine if we actually need to relayout the current row
            boolean relayout = rowHandledItems != 0 || shift != 0;
            if (!relayout) {
                for (View v : row) {
                    if (v.isLayoutRequested()) {
                        relayout = true;
                        break;
                    }
                }
            }
            if (!relayout) {
                //No adjustments to be made to this row
                if (rowStartingPosition != -1)
                    rowStartingPosition += row.size();
                row = nextRow;
                continue;
            }


            if (nextRow != null) {
                // The next row's height before any rebuild, needed if that row empties and
                // disappears.
                heightOfOldRow = nextRow.getFirst().getHeight();
            }
            int top = row.getFirst().getTop();
            int initialRowSize = row.size();
            // getPosition can return -1 for a view that is being removed, so later views in the
            // row are tried.
            if (rowStartingPosition == -1)
                rowStartingPosition = getPosition(row.getFirst());
            if (rowStartingPosition == -1) {
                Iterator<View> iter = row.iterator();
                iter.next();
                int counter = 0;
                while (rowStartingPosition == -1 && iter.hasNext()) {
                    rowStartingPosition = getPosition(iter.next());
                    counter += 1;
                }
                if (rowStartingPosition == -1) {
                    throw new RuntimeException("Could not get Position for a specific view. \nRowsize was " + (counter + 1));
                }
                // Each later view adds 1 to counter. For example, if the second view gives -1 and
                // the third gives 12, counter is 2 and the row starts at 10.
                rowStartingPosition -= counter;
            }
            final int iniStartPos = rowStartingPosition;
            int oldRowMaxHeight = row.getFirst().getHeight();

            // Only pushed-in items enlarge the expected size; pulled items were already taken off
            // this row's count by the previous row.
            rowHandledItems = Math.max(rowHandledItems, 0);
            initialRowSize += rowHandledItems;

            // A height change in a row above the top padding would move the visible content, so it
            // is later cancelled by scrolling.
            boolean wasAbove = top < getPaddingTop();

            row.clear();
            // The row is refilled into the same list at its shifted top. mLastIndex is updated
            // only when this is the last row, so rebuilding middle rows does not move it.
            Pair<Integer, Integer> temp = fillNextRow(recycler, row, rowStartingPosition, top + shift, true, nextRow == null);
            rowStartingPosition = temp.first;


            int newMaxRowHeight = row.getFirst().getHeight();
            // For example, a row growing from 200 to 230 adds 30 to shift and moves every later
            // row down by 30.
            if (newMaxRowHeight != oldRowMaxHeight) {
                //Some views changed their height!
                int adjust = newMaxRowHeight - oldRowMaxHeight;
                shift += adjust;
                notifyRangeMeasurementChange(adjust);
                if (wasAbove) {
                    scrollAdjust += adjust;
                }
            }


            //Determine how many Views we need to touch in the next row
            int movedUp = row.size() - initialRowSize;
            rowHandledItems = -movedUp;


            //row-size is increased, views of the next row moved up into this row
            int hChange = 0;
            // Each pulled-up item is removed from the front of the next row, since its view now
            // belongs to this row. A row left empty is dropped, its height comes off the shift,
            // and the walk moves on to the row after it.
            while (movedUp > 0) {
                if (nextRow != null) {
                    nextRow.removeFirst();
                    if (nextRow.isEmpty()) {
                        shift -= heightOfOldRow;

                        //in this case, we have to scroll to maintain the position
                        if (top + oldRowMaxHeight + mSpacingVertical + hChange < getPaddingTop()) {
                            scrollAdjust -= heightOfOldRow;
                        }


                        hChange += heightOfOldRow;
                        rowIter.remove();
                        if (rowIter.hasNext()) {
                            nextRow = rowIter.next();
                            heightOfOldRow = nextRow.getFirst().getHeight();
                        } else {
                            // Now the last row: the view at the next start position, fetched to
                            // test the fit while this row was not yet last, is scrapped and
                            // unmapped.
                            if (rowHandledItems < 0 && rowStartingPosition < mAvailableViews) {
                                View unused = getView(recycler, rowStartingPosition);
                                scrap(recycler, unused, rowStartingPosition);
                            }
                            mLastIndex = rowStartingPosition - 1;
                            nextRow = null;
                        }
                    }
                }
                movedUp -= 1;
            }
            // The rebuilt row must cover exactly the positions from iniStartPos up to
            // rowStartingPosition - 1.
            assertTrue(iniStartPos + row.size() == rowStartingPosition);
            row = nextRow;
        }

        assertTrue(rowStartingPosition + rowHandledItems <= mAvailableViews);


        // Bottom of the last row, read from its first view.
        int currentBottom = mRows.getLast().getFirst().getBottom();
        // Items pushed out of the last row get new rows while there is room; any left over are
        // recycled.
        if (rowHandledItems > 0) {
            while (rowHandledItems > 0 && currentBottom < layoutAreaBottom()) {
                // row-size was decreased, lets fill this hole
                Pair<Integer, Integer> val = fillNextRow(recycler, rowStartingPosition, currentBottom + mSpacingVertical, true);
                currentBottom += val.second;
                // val.first minus the start is the number of items the new row took.
                rowHandledItems -= val.first - rowStartingPosition;
                rowStartingPosition = val.first;
            }

            //if there is a recyclable row STILL pending, then recycle it
            while (rowHandledItems > 0 && rowStartingPosition < mAvailableViews) {
                View unused = getView(recycler, rowStartingPosition);
                recycle(recycler, unused, rowStartingPosition);
                rowHandledItems -= 1;
                rowStartingPosition += 1;
            }
        }

        // Scrolling by the summed height change keeps the visible content still while rows above
        // the top changed size.
        if (scrollAdjust != 0) {
            mLogger.info("Scrolling as a result of relayout: " + scrollAdjust);
            scrollVerticallyBy(scrollAdjust, recycler, state);
        }
    }


    private Pair<Integer, Integer> fillNextRow(Recycler recycler, int startingPosition, int offset, boolean atBottom) {
        // Appends a new row to mRows and updates mLastIndex.
        return fillNextRow(recycler, null, startingPosition, offset, atBottom, true);
    }


    /**
     * Greedily adds items while each one brings the row width closer to the padded width, using
     * widths at the target height. It stops at an item that starts a new line or at the end of the
     * data, then lets fitRowToSize size and place the row. With atBottom false nothing is
     * attached; only the start and height are pushed onto the stacks. It returns (next start
     * position, row height).
     */
    private Pair<Integer, Integer> fillNextRow(Recycler recycler, @Nullable LinkedList<View> row, int startingPosition, int offset, boolean atBottom, boolean updateLastIndex) {
        if (atBottom) {
            if (mRows.isEmpty())
                mFirstIndex = startingPosition;
            if (row == null) {
                row = new LinkedList<>();
                mRows.add(row);
            }
        } else {
            mStartingIndices.push(startingPosition);
        }


        View currentViewItem = null;
        int wSums = 0;
        if (mUseProvider)
            wSums = getWidthAtTargetHeight(startingPosition);
        else {
            currentViewItem = getView(recycler, startingPosition); //TODO is this the single bottleneck?
            wSums = measureWidthAtTargetHeight(currentViewItem);
        }


        int maxHeight;

        int i = startingPosition;
        // A first item wider than the row at target height gets a row of its own.
        if (wSums <= getPaddedWidth()) {
            //currentViewItem fits into the row
            int rowWidth = 0;
            boolean closeRow = false;
            boolean lastRow = false;
            // For example, with a padded width of 1000, rowWidth 700, spacing 10 and a next width
            // of 250, the distance falls from 300 to 40, so the item joins. A further item of 400
            // would raise it to 370, so the row stops there.
            while (Math.abs(getPaddedWidth() - rowWidth) > Math.abs(getPaddedWidth() - (rowWidth + wSums + mSpacingHorizontal))) {
                rowWidth += wSums + mSpacingHorizontal;
                i++;
                if (i >= mAvailableViews) {
                    closeRow = true;
                    lastRow = true;
                    break;
                } else {
                    if (mUseProvider) {
                        if (!mProvider.isStartOfNewRow(i))
                            wSums = getWidthAtTargetHeight(i);
                        else {
                            closeRow = true;
                            break;
                        }
                    } else {
                        currentViewItem = getView(recycler, i);
                        XperienceParams tempLp = ((XperienceParams) currentViewItem.getLayoutParams());
                        if (tempLp.startsNewLine()) {
                            closeRow = true;
                            break;
                        } else {
                            wSums = measureWidthAtTargetHeight(currentViewItem);
                        }

                    }
                }
            }
            // The look-ahead view at i, fetched only to test the fit, is scrapped and unmapped so
            // that the next row fetches it afresh.
            if (updateLastIndex && !lastRow && !mUseProvider)
                scrap(recycler, currentViewItem, i);


            //now we can build our row
            maxHeight = fitRowToSize(recycler, row, startingPosition, i - 1, offset, atBottom, false, !closeRow);
            // i now points at the last item in the row.
            i--;

        } else {
            //this item is too wide: it fills a row on its own
            maxHeight = fitRowToSize(recycler, row, startingPosition, startingPosition, offset, atBottom, false, true);
        }


        //Determine rowheight
        if (!atBottom) {
            mStartingHeights.push(maxHeight);
        }

        if (updateLastIndex)
            mLastIndex = i;
        return new Pair<>(i + 1, maxHeight);
    }


    /**
     * Pops the stored start and height of the row above and lays out positions from that start to
     * targetPosition with offset as the row's bottom edge, because addToEnd subtracts each view's
     * height. With atBottom false only the height is computed. A height that differs from the
     * stored one changes the content above, so mScrolled is corrected.
     */
    private Pair<Integer, Integer> fillPreviousRow(Recycler recycler, int targetPosition, int offset, boolean atBottom, boolean from_top) {
        //This function does not know how long the upper row could be (it can be larger then its regular size)
        //Therefore, it can not be assured that it ends within the borders of this row
        //So we NEED the offset, this function is more difficult to calculate

        int startingPosition = mStartingIndices.pop();
        int lastRowH = mStartingHeights.pop();
        int maxRowHeight;
        if (atBottom) {
            LinkedList<View> row = new LinkedList<>();
            //This call is VERY simple: targetPosition is the one from where to pull !BACK! upwards
            maxRowHeight = fitRowToSize(recycler, row, startingPosition, targetPosition, offset, true, true, from_top);
            if (row.size() == 0) {
                mLogger.log(Level.WARNING, "XperienceLayout managed to attach an empty row above.| (start,end,stretch,offset): "
                        + startingPosition + ", " + targetPosition + ", " + from_top + ", " + offset);
            }
            // New upper rows go to the front, keeping mRows in top-to-bottom order.
            mRows.push(row);
        } else {
            maxRowHeight = fitRowToSize(recycler, null, startingPosition, targetPosition, offset, false, true, from_top);
        }


        if (maxRowHeight != lastRowH) {
            // For example, a stored height of 200 and a new height of 180 lower mScrolled by 20.
            mScrolled -= (lastRowH - maxRowHeight);
            mLogger.info("changed scrollvalue in FillPreviousRow: prevHeight: " + lastRowH + ", now: " + maxRowHeight);
        }


        return new Pair<>(startingPosition, maxRowHeight);
    }


    /**
     * Sums decorated widths with each view forced to height h and free in width; spacing is not
     * included.
     */
    private int measureWidthOfRowWithGivenHeight(Recycler recycler, int start, int end, int h) {
        int w_needed = 0;
        int picWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int picHeight = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);

        for (int i = start; i < end + 1; i++) {
            View temp = getView(recycler, i);
            temp.measure(picWidth, picHeight);
            w_needed += getDecoratedMeasuredWidth(temp);
        }
        return w_needed;
    }

    /**
     * Detects the stretch mode once, from the widths at max and min height. It then justifies rows
     * that end for lack of width, and rows that overflow, either by stretching widths at target
     * height (666) or by scaling the whole row (333). Other rows are placed unstretched at target
     * height. With topToBottom false it only computes the height and recycles the views it
     * fetched, and it returns the row height.
     */
    private int fitRowToSize(Recycler recycler, @Nullable LinkedList<View> row, int start,
                             int end, int verticalOffset, boolean topToBottom, boolean scrolled, boolean last) {

        if (mStretchMode == -1) {
            int wSumsEnd = measureWidthOfRowWithGivenHeight(recycler, start, end, mMaxHeight);
            int wSumsTop = measureWidthOfRowWithGivenHeight(recycler, start, end, mMinHeight);

            if (wSumsEnd == wSumsTop) {
                mStretchMode = 666; //widths do not depend on the height
            } else {
                // Width per 100px of height. For example, widths of 160 at 80px and 480 at 240px
                // both give 200, so the mode becomes proportional. A mode still at -1 leaves ret
                // at -1 for rows that need stretching.
                int diff = (int) ((((float) wSumsTop) / mMinHeight) * 100);
                if (Math.abs((int) ((((float) wSumsEnd / mMaxHeight) * 100)) - diff) < 2) {
                    mStretchMode = 333; //widths are proportional to the height
                }
            }
        }


        int ret = -1;
        int currentStartX = this.getPaddingStart();

        int wSumsTarget = 0;
        if (mUseProvider)
            wSumsTarget = getWidthOfRowWithGivenHeight(start, end, mTargetHeight);
        else {
            wSumsTarget = measureWidthOfRowWithGivenHeight(recycler, start, end, mTargetHeight);
        }


        // last && end != mAvailableViews - 1 means the row ended for lack of width and is not the
        // final one. wSumsTarget above the padded width covers a single item that is too wide.
        if ((last && end != mAvailableViews - 1) || wSumsTarget > getPaddedWidth()) {

            if (mStretchMode == 666) { //stretch the widths, keep the target height
                if (topToBottom) {
                    // The missing width is spread in proportion to each width. For example, with a
                    // sum of 900 and 90 to spare, a 300px view gains 30px.
                    int widthSum = measureWidthOfRowWithGivenHeight(recycler, start, end, mTargetHeight);
                    int overSize = getPaddedWidth() - widthSum;

                    int picHeight = View.MeasureSpec.makeMeasureSpec(mTargetHeight, View.MeasureSpec.EXACTLY);
                    int picWidth = View.MeasureSpec.makeMeasureSpec(getPaddedWidth(), View.MeasureSpec.AT_MOST);

                    for (int i = start; i < end + 1; i++) {
                        View temp = getView(recycler, i);
                        temp.measure(picWidth, picHeight);
                        int w = getDecoratedMeasuredWidth(temp);
                        int toAdd = (int) ((((float) w / widthSum) * overSize));
                        temp.measure(View.MeasureSpec.makeMeasureSpec(w + toAdd, View.MeasureSpec.EXACTLY), picHeight);
                        layoutView(row, temp, i, currentStartX, verticalOffset, scrolled);
                        currentStartX += getDecoratedMeasuredWidth(temp) + mSpacingHorizontal;
                    }
                }
                ret = mTargetHeight;

            } else if (mStretchMode == 333) { //scale the whole row proportionally

                // The factor maps target widths onto the width left after the gaps. For example, a
                // padded width of 1000 with 3 items and spacing 10 leaves 980; 980 / 700 gives
                // 1.4, so a 200px target becomes a 280px row.
                float resFactor = ((float) (getPaddedWidth() - ((end - start) * mSpacingHorizontal))) / wSumsTarget;
                if (topToBottom) {
                    int currentSetHeight = 0;
                    for (int i = start; i < end + 1; i++) {
                        View temp = getView(recycler, i);
                        if (mUseProvider) {
                            float rawWidth = getWidthForGivenHeight(i, mTargetHeight) * resFactor;
                            int width = Math.round(rawWidth);
                            int height = Math.round(mTargetHeight * resFactor);

                            layoutView(row, temp, i, currentStartX, verticalOffset, width, height, scrolled);
                            currentStartX += width;
                            currentSetHeight = height;
                        } else {
                            // First the natural width at target height, then the exact size scaled
                            // by the factor.
                            temp.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(mTargetHeight, View.MeasureSpec.EXACTLY));

                            temp.measure(View.MeasureSpec.makeMeasureSpec((int) (getDecoratedMeasuredWidth(temp) * resFactor), View.MeasureSpec.EXACTLY),
                                    View.MeasureSpec.makeMeasureSpec((int) (mTargetHeight * resFactor), View.MeasureSpec.EXACTLY));

                            layoutView(row, temp, i, currentStartX, verticalOffset, scrolled);
                            currentSetHeight = getDecoratedMeasuredHeight(temp);
                            currentStartX += getDecoratedMeasuredWidth(temp);
                        }
                        currentStartX += mSpacingHorizontal;
                    }
                    // The row height is that of the last view placed.
                    ret = currentSetHeight;

                } else {
                    ret = (int) (resFactor * mTargetHeight);
                }
            }

        } else {
            // Unstretched row: each view is capped at its natural width and the target height, and
            // the row height is that of the tallest view. 0 falls back to the target height.
            if (topToBottom) {
                int maxHeight = 0;
                for (int i = start; i < end + 1; i++) {
                    View temp = getView(recycler, i);
                    if (mUseProvider) {
                        layoutView(row, temp, i, currentStartX, verticalOffset, getWidthForGivenHeight(i, mTargetHeight), mTargetHeight, scrolled);
                        currentStartX += getDecoratedMeasuredWidth(temp) + mSpacingHorizontal;

                    } else {
                        measureWidthAtTargetHeight(temp);
                        temp.measure(View.MeasureSpec.makeMeasureSpec(getDecoratedMeasuredWidth(temp), View.MeasureSpec.AT_MOST),
                                View.MeasureSpec.makeMeasureSpec(mTargetHeight, View.MeasureSpec.AT_MOST));

                        layoutView(row, temp, i, currentStartX, verticalOffset, scrolled);
                        currentStartX += getDecoratedMeasuredWidth(temp) + mSpacingHorizontal;
                    }
                    int currentH = getDecoratedMeasuredHeight(temp);
                    if (currentH > maxHeight) {
                        maxHeight = currentH;
                    }
                }
                if (maxHeight == 0) {
                    maxHeight = mTargetHeight;
                }
                ret = maxHeight;
            } else {
                ret = mTargetHeight;
            }

        }
        // Height-only pass: views fetched during measurement are recycled and unmapped. Provider
        // mode fetched none for this pass.
        if (!topToBottom && !mUseProvider) {
            for (int i = start; i < end + 1; i++) {
                View temp = getView(recycler, i);
                recycle(recycler, temp, i);
            }
        }

        if (ret == -1) {
            throw new RuntimeException("No fitting mode found for row");
        }
        return ret;
    }

    /**
     * Measures the view within width x height. With addToEnd, verticalOffset is the row's bottom
     * edge, so the view is placed its own height above it.
     */
    private void layoutView(LinkedList<View> row, View view, int posInAdapter, int currentPositionX, int verticalOffset, int width, int height, boolean addToEnd) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        // The second argument is a child index for addView.
        addView(view, posInAdapter);
        row.add(view);
        if (addToEnd) {
            verticalOffset -= getDecoratedMeasuredHeight(view);
        }
        layoutDecorated(view, currentPositionX, verticalOffset,
                currentPositionX + getDecoratedMeasuredWidth(view),
                verticalOffset + getDecoratedMeasuredHeight(view));
    }



    /**
     * Uses the view's current measurement. With addToEnd the offset is again treated as the bottom
     * edge. Returns the decorated height.
     */
    private int layoutView(LinkedList<View> row, View view, int posInAdapter, int currentPositionX, int verticalOffset, boolean addToEnd) {

        addView(view, posInAdapter);
        row.add(view);
        int h = getDecoratedMeasuredHeight(view);
        if (addToEnd) {
            verticalOffset -= h;
        }
        layoutDecorated(view, currentPositionX, verticalOffset,
                currentPositionX + getDecoratedMeasuredWidth(view),
                verticalOffset + h);
        return h;
    }

    /**
     * Exact target height and unbounded width; returns the decorated width.
     */
    private int measureWidthAtTargetHeight(View w) {
        w.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(mTargetHeight, View.MeasureSpec.EXACTLY));

        return getDecoratedMeasuredWidth(w);
    }


    @Override
    public boolean canScrollVertically() {
        return true;
    }


    /**
     * Clamps dy at the content top and, once the last item is laid out, at the last row's bottom,
     * then moves the children. Scrolling down recycles rows above the area, onto the stacks, and
     * adds rows below; it refills upward if the content ends too early. Scrolling up corrects
     * overscroll, recycles rows below the area and rebuilds rows above from the stacks. The
     * consumed dy is added to mScrolled.
     */
    @Override
    public int scrollVerticallyBy(int dy, Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0)
            return 0;
        // For example, mScrolled 50 and dy -80 give dy -50, which lands exactly at the top.
        if (mScrolled + dy < 0) {
            dy = -mScrolled;
        }
        if (mLastIndex == mAvailableViews - 1) {
            LinkedList<View> lastRow = mRows.getLast();
            // The limit lines up the last row's bottom with the padded bottom. For example, with a
            // height of 1000, no padding and the last bottom at 1100, dy is capped at 100.
            if ((dy > lastRow.getFirst().getBottom() - getPaddedHeight() - getPaddingTop())) {
                dy = lastRow.getFirst().getBottom() - getPaddedHeight() - getPaddingTop();
            }
        }
        if (dy == 0) {
            return dy;
        }
        offsetChildrenVertical(dy * -1);
        if (dy > 0) {
            // Where the next row below would start, after the children were moved.
            int bottomOffset = mRows.getLast().getFirst().getBottom() + mSpacingVertical;
            while (!mRows.isEmpty() && mRows.getFirst().getFirst().getBottom() < layoutAreaTop()) { //cleanup towards top
                // The row leaving the top is pushed last, so fillPreviousRow pops it first.
                mStartingIndices.push(mFirstIndex);
                mStartingHeights.push(mRows.getFirst().getFirst().getHeight());
                LinkedList<View> r_one = mRows.removeFirst();
                while (!r_one.isEmpty()) {
                    recycle(recycler, r_one.pop(), mFirstIndex);
                    mFirstIndex++;
                }

                while (!mRows.isEmpty() && mRows.getFirst().isEmpty())
                    mRows.removeFirst();
            }

            while (bottomOffset < layoutAreaBottom() && mLastIndex + 1 < mAvailableViews) {
                //ADD ROWS TO BOTTOM
                Pair<Integer, Integer> val = fillNextRow(recycler, mLastIndex + 1,
                        bottomOffset,
                        bottomOffset + mMaxHeight >= layoutAreaTop()); //Some rows are only added to have an estimate for scrollbars.

                bottomOffset += val.second + mSpacingVertical;
            }
            //CHECK FOR UNDEREXTENDED LIST
            if (bottomOffset < getPaddedHeight() + getPaddingTop()) {
                //Part 1: Calculate needed dy and adjust everything
                dy -= (getPaddedHeight() + getPaddingTop() - bottomOffset);
                int offset;
                boolean fromBottom;
                // Every row was recycled, so rebuilding upward starts from the padded bottom edge.
                if (mRows.isEmpty()) {
                    //This means the old bottomOffset was very(!) negative
                    offset = getPaddedHeight() + getPaddingTop();
                    mFirstIndex = mLastIndex;
                    if (!mUseProvider) {
                        View vw = getView(recycler, mLastIndex);
                        // Whether the row above gets stretched depends on whether the current
                        // first item starts a new line. The view is fetched only to read its
                        // params and is recycled again.
                        fromBottom = !((XperienceParams) vw.getLayoutParams()).startsNewLine();
                        recycle(recycler, vw, mFirstIndex);
                        //it will get calculated later again
                    } else {
                        fromBottom = !mProvider.isStartOfNewRow(mLastIndex);
                    }
                } else { //Normal routine below here:
                    //Restore our surplus for offset
                    offsetChildrenVertical(getPaddedHeight() + getPaddingTop() - bottomOffset);
                    offset = mRows.getFirst().getFirst().getTop();

                    if (mUseProvider) {
                        fromBottom = !mProvider.isStartOfNewRow(getPosition(mRows.getFirst().getFirst()));
                    } else {
                        fromBottom = !((XperienceParams) mRows.getFirst().getFirst().getLayoutParams()).startsNewLine();
                    }
                }

                // Rebuilds rows above while there is room, a position before mFirstIndex, and
                // stored row data.
                while (offset > layoutAreaTop() && mFirstIndex != 0 && !mStartingIndices.isEmpty()) {
                    //Part 2: Boring procedure of filling up
                    Pair<Integer, Integer> val = fillPreviousRow(recycler, mFirstIndex - 1, offset, true, fromBottom);
                    offset -= val.second + mSpacingVertical;
                    mFirstIndex = val.first;
                }

                // If the rebuilt content begins below the top padding, everything moves up to
                // close the gap.
                if (!mRows.isEmpty() && offset + mSpacingVertical > getPaddingTop()) {
                    //The first row starts below the top padding: move everything back up
                    offsetChildrenVertical(-(offset + mSpacingVertical - (getPaddingTop())));
                }
            }
        } else {

            int priorOffset = mRows.getFirst().getFirst().getTop();
            if (mStartingIndices.isEmpty() && priorOffset > getPaddingTop()) {
                //This means we scrolled past the edge a bit
                mLogger.info("Was overscrolled");
                offsetChildrenVertical(getPaddingTop() - priorOffset);
                dy -= (getPaddingTop() - priorOffset);
                mScrolled = -dy;
            }

            while (!mRows.isEmpty() && mRows.getLast().isEmpty()) { // Remove empty rows at the bottom
                mRows.removeLast();
            }
            // Rows whose top has passed below the layout area are recycled, and mLastIndex steps
            // back one view at a time.
            while (!mRows.isEmpty() && mRows.getLast().getFirst().getTop() > layoutAreaBottom()) {
                // cleanup rows
                LinkedList<View> r_one = mRows.removeLast();
                while (!r_one.isEmpty()) {
                    recycle(recycler, r_one.removeLast(), mLastIndex);
                    mLastIndex--;
                }

                while (!mRows.isEmpty() && mRows.getLast().isEmpty()) { // Remove empty rows at the bottom
                    mLogger.info("REMOVED AN EMPTY ROW! SUSPICIOUS!");
                    mRows.removeLast();
                }
            }
            // True when every row was recycled by a very fast upward scroll.
            boolean lastRow = mRows.isEmpty();
            priorOffset -= mSpacingVertical;

            while (priorOffset > layoutAreaTop() && mFirstIndex != 0 && !mStartingIndices.isEmpty()) {
                // A row is attached only if its top estimate, priorOffset minus mMaxHeight,
                // reaches into the area. If all rows were gone, mLastIndex is reset to just before
                // the first rebuilt row.
                boolean maxHeightAffectsViewBound = priorOffset - mMaxHeight < layoutAreaBottom();
                if (lastRow && maxHeightAffectsViewBound) {
                    lastRow = false;
                    mLastIndex = mFirstIndex - 1;
                    mLogger.info("Reset LastIndex due to fast scroll up. New Index: " + mLastIndex);
                }

                boolean fromBottom;
                if (mRows.isEmpty()) {
                    if (!mUseProvider) {
                        View vw = getView(recycler, mFirstIndex);
                        fromBottom = !((XperienceParams) vw.getLayoutParams()).startsNewLine();
                        recycle(recycler, vw, mFirstIndex);
                        //it will get calculated later again
                    } else {
                        fromBottom = !mProvider.isStartOfNewRow(mFirstIndex);
                    }
                } else {
                    if (mUseProvider) {
                        fromBottom = !mProvider.isStartOfNewRow(getPosition(mRows.getFirst().getFirst()));
                    } else {
                        fromBottom = !((XperienceParams) mRows.getFirst().getFirst().getLayoutParams()).startsNewLine();
                    }
                }
                // priorOffset is the bottom edge for the row above. Its height plus the spacing
                // moves the edge up.
                Pair<Integer, Integer> val = fillPreviousRow(recycler, mFirstIndex - 1, priorOffset, maxHeightAffectsViewBound, fromBottom);
                priorOffset = priorOffset - val.second - mSpacingVertical;
                mFirstIndex = val.first;
            }

        }
        mScrolled += dy;
        //TODO check if I really have to consume everything!
        return dy;
    }

    /**
     * Caches one view per adapter position, so repeated measuring of a position reuses the same
     * instance. A second mapping for a position throws.
     */
    private View getView(Recycler recycler, int pos) {
        synchronized (mViewMap) {
            View retV;
            if (mViewMap.containsKey(pos)) {
                retV = mViewMap.get(pos);
            } else {
                retV = recycler.getViewForPosition(pos);
                View prior = mViewMap.put(pos, retV);
                if (prior != null) {
                    throw new RuntimeException("Doubled mapping-position: " + pos + " with " + ((XperienceParams) prior.getLayoutParams()).getViewLayoutPosition());
                }
            }
            return retV;
        }
    }

    /**
     * Detaches into the scrap and unmaps without recycling, so the recycler can hand the same view
     * back for that position.
     */
    private void scrap(Recycler recycler, View v, int pos) {
        synchronized (mViewMap) {
            if (v.getParent() != null) {
                detachAndScrapView(v, recycler);
            }
            mViewMap.remove(pos);
        }
    }

    /**
     * Like scrap, but also recycles the view, so a later getView gets a freshly bound one.
     */
    private void recycle(Recycler recycler, View v, int pos) {
        synchronized (mViewMap) {
            if (v.getParent() != null) {
                detachAndScrapView(v, recycler);
            }
            mViewMap.remove(pos);
            recycler.recycleView(v);
        }
    }

    private boolean wasAlreadyMapped(int pos) {
        return mViewMap.containsKey(pos);
    }


    private int getPaddedHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getPaddedWidth() {
        return getWidth() - getPaddingStart() - getPaddingEnd();
    }


    /**
     * Layout area top: the top padding minus the preload margin.
     */
    private int layoutAreaTop() {
        return getPaddingTop() - mPreloadMargin;
    }

    /**
     * Layout area bottom: the bottom padding edge plus the preload margin.
     */
    private int layoutAreaBottom() {
        return getHeight() - getPaddingBottom() + mPreloadMargin;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle mem = new Bundle();
        mem.putParcelable("superstate", super.onSaveInstanceState());
        mem.putInt("firstvisible", mFirstIndex);
        mem.putInt("scrolled", mScrolled);
        mem.putInt("mode", mStretchMode);
        if (!mRows.isEmpty() && !mRows.getFirst().isEmpty())
            mem.putInt("offset", getDecoratedTop(mRows.getFirst().getFirst()));

        Integer stIndexA[] = new Integer[mStartingIndices.size()];
        int _stIndexB[] = new int[mStartingIndices.size()];
        Integer stHeightA[] = new Integer[mStartingHeights.size()];
        int _stHeightB[] = new int[mStartingHeights.size()];
        mStartingIndices.toArray(stIndexA);
        mStartingHeights.toArray(stHeightA);

        int i = 0;
        for (int val : stIndexA)
            _stIndexB[i++] = val;
        i = 0;

        for (int val : stHeightA)
            _stHeightB[i++] = val;

        mem.putIntArray("starting_indices", _stIndexB);
        mem.putIntArray("starting_heights", _stHeightB);
        return mem;
    }

    @Override
    public void onRestoreInstanceState(Parcelable memory) {
        Bundle mem = (Bundle) memory;
        super.onRestoreInstanceState(mem.getParcelable("superstate"));
        mFirstIndex = mem.getInt("firstvisible");
        mScrolled = mem.getInt("scrolled");
        // A restored mode skips stretch detection; it defaults to -1 when absent.
        mStretchMode = mem.getInt("mode", -1);
        mRestoredOffset = mem.getInt("offset", mRestoredOffset);

        int[] stIndex = mem.getIntArray("starting_indices");
        int[] stHeight = mem.getIntArray("starting_heights");

        // Appending in saved head-first order keeps the top of each stack on top; the values are
        // added to whatever the stacks already hold.
        if (stIndex != null) {
            for (int index : stIndex)
                mStartingIndices.add(index);
        }
        if (stHeight != null) {
            for (int h : stHeight)
                mStartingHeights.add(h);
        }
    }


    @Override
    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state,
                                                 LayoutPrefetchRegistry layoutPrefetchRegistry) {
        if (!mRows.isEmpty()) {
            int totalDy = dy + state.getRemainingScrollVertical();
            if (totalDy > 0 && !mRows.getLast().isEmpty()) {
                //scrolling down
                int remainingSpace = dy + state.getRemainingScrollVertical() + mRows.getLast().getLast().getBottom()
                        - (getPaddingTop() + getPaddedHeight());
                if (remainingSpace > 0) {
                    int i = 1;

                    int heightPerItem = getCalculatedAverageHeightPerItem();
                    while (!(i * heightPerItem > remainingSpace) && (mLastIndex + i < state.getItemCount())) {
                        layoutPrefetchRegistry.addPosition(mLastIndex + i, i * heightPerItem);
                        i++;
                    }
                }

            } else if (totalDy < 0 && !mRows.getFirst().isEmpty()) {
                //scrolling UP
                int remainingSpace = dy + state.getRemainingScrollVertical() + mRows.getFirst().getFirst().getTop();
                if (remainingSpace < 0) {
                    int i = 1;

                    int heightPerItem = getCalculatedAverageHeightPerItem();
                    while (!(i * heightPerItem < remainingSpace) && (mFirstIndex - i > 0)) {
                        layoutPrefetchRegistry.addPosition(mFirstIndex - i, i * heightPerItem);
                        i++;
                    }
                }
            }
        }
    }


    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        // The viewport height, capped at the scroll range when every item is laid out and they fit
        // on screen.
        int size = getPaddedHeight();
        if (mFirstIndex == 0 && mLastIndex == state.getItemCount() - 1) {
            //All data residing on one screen
            int totalScrollRange = computeVerticalScrollRange(state);
            if (size > totalScrollRange)
                size = totalScrollRange;
        }
        return size;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return mScrolled;
    }

    /**
     * Measured content height down to the last row's bottom, plus an estimate of at least the
     * target height for the items not yet laid out. For example, 2000px with mLastIndex 19 gives
     * an average of 100; with 100 items the hidden 80 add 8000, for 10000.
     */
    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        if (mRows.isEmpty())
            return 0;

        if (mLastIndex > mMostPreciseScrollRange.first) {
            int scrollRange = 0 + getContentHeightAboveLayoutBottom();
            int hiddenRange = state.getItemCount() - 1 - mLastIndex;
            if (hiddenRange > 0) {
                scrollRange += Math.max(hiddenRange * getCalculatedAverageHeightPerItem(), mTargetHeight);
            }
            mMostPreciseScrollRange = new Pair<>(mLastIndex, scrollRange);
        }
        return mMostPreciseScrollRange.second;
    }



    /**
     * The content height above the layout bottom divided by the number of items up to mLastIndex.
     * It is cached until mLastIndex grows.
     */
    private int getCalculatedAverageHeightPerItem() {
        if (mLastIndex > mMostPreciseHeightPerItem.first) {
            mMostPreciseHeightPerItem = new Pair<>(mLastIndex, getContentHeightAboveLayoutBottom() / (mLastIndex + 1));
        }
        return mMostPreciseHeightPerItem.second;
    }


    private int getContentHeightAboveLayoutBottom() {
        // Scrolled pixels plus the last row's bottom measured from the top padding.
        int retval = 0 + mScrolled;
        if (!mRows.isEmpty() && !mRows.getLast().isEmpty())
            retval += mRows.getLast().getFirst().getBottom() - getPaddingTop();
        return retval;
    }


    private int getWidthAtTargetHeight(int index) {
        return getWidthForGivenHeight(index, mTargetHeight);
    }


    /**
     * The aspect ratio is treated as height over width. For example, h 200 at ratio 0.5 gives 400.
     * A ratio of 0 gives the full padded width, so such an item fills a row alone.
     */
    private int getWidthForGivenHeight(int index, int h) {
        float aspectRatio = mProvider.getAspectRatio(index);
        if (aspectRatio == 0)
            return getPaddedWidth();
        return Math.round(((float) h) / aspectRatio);
    }

    /**
     * Sums provider widths from p0 to p1 inclusive at height h, using the same zero-ratio rule as
     * getWidthForGivenHeight.
     */
    private int getWidthOfRowWithGivenHeight(int p0, int p1, int h) {
        int sum = 0;
        for (int i = p0; i < p1 + 1; i++) {
            float aspectRatio = mProvider.getAspectRatio(i);
            int temp;
            if (aspectRatio == 0)
                temp = getPaddedWidth();
            else
                temp = Math.round(((float) h) / mProvider.getAspectRatio(i));
            sum += temp;
        }
        return sum;
    }


    private void assertTrue(boolean b) {
        assertTrue(b, "Assertion not met");
    }

    /**
     * Joins the messages line by line and throws an AssertionError only when b is false.
     */
    private void assertTrue(boolean b, Object... objects) {
        StringBuilder sb = new StringBuilder();
        for (Object o : objects) {
            if (o.getClass() == String.class) {
                sb.append(o);
            } else {
                sb.append(o.toString());
            }
            sb.append("\n");
        }
        if (!b) {
            throw new AssertionError(sb.toString());
        }
    }


}
