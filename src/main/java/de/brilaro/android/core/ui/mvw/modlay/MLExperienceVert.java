/*
 * Arranges items in justified rows for a vertically scrolling ModularViewGroup. measure collects
 * each item's natural size once into a cache and builds rows whose children are scaled to one
 * desired height. Each full row is then rescaled to span the available width, and the total height
 * is derived from the last row. During layout only rows that intersect the viewport get attached
 * views. The range from mRowTop to mRowBot is shared by all fill and remove steps, and it grows up
 * and down or is refilled. When a child measures to a different width than planned, its cached
 * size is updated and a size change is reported so the rows are rebuilt.
 */
package de.brilaro.android.core.ui.mvw.modlay;

import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;
import de.brilaro.core.lang.RefBoolean;
import de.brilaro.core.lang.RefInt;
import de.brilaro.core.log.Log;

import java.util.ArrayList;

import std.Optional;

/**
 * A vertical layout which packs the items into rows. Each item is scaled to the desired row height, and every full row is then scaled so that it
 * fills the available width.
 */
public class MLExperienceVert extends MLBasic<MLListLayoutParams> {

	/**
	 * Only CENTER is listed; the base class additionally accepts NO_GRAVITY.
	 */
	private static int[] SUPPORTED_GRAVITY = new int[] { Gravity.CENTER };

	protected int mWidth;
	protected int mHeight;
	/**
	 * Index range of rows that currently have attached views, kept by the fill methods and
	 * narrowed by removeNonVisibleViews.
	 */
	private int mRowTop;
	private int mRowBot;
	/**
	 * Content width, that is, the measure width minus horizontal padding; rows are scaled to
	 * exactly this width.
	 */
	private int mParentWidth;
	/**
	 * Desired height of each row
	 */
	private int mRowHeightDesired;
	private int mChildMinWidth;

	/**
	 * Output flag from obtainView, passed on as the addView argument of childAddMeasureLayout.
	 */
	private RefBoolean mPointerBoolean1;

	private static class ViewDim {
		final RefInt w;
		final RefInt h;

		public ViewDim() {
			w = new RefInt();
			h = new RefInt();
		}
	}

	/**
	 * Natural item sizes indexed by item position; rebuilt only when the item count changes and
	 * corrected in place by checkIfRelayoutNeeded.
	 */
	private ViewDim[] mViewDimCache;

	/**
	 * Vertical band of the layout. top and bottom are absolute offsets including top padding, and
	 * pos equals the row's index in mRows.
	 */
	private class Row {
		int top;
		int bottom;
		/**
		 * The position/index of this row
		 */
		int pos;

		ArrayList<RowChild> children = new ArrayList<RowChild>();

		Row(final int pos) {
			this.pos = pos;
		}
	}

	/**
	 * Planned placement of one item within a row: its x offset, scaled width and adapter position;
	 * view is set once the item is laid out and cleared when its row is removed.
	 */
	private class RowChild {

		View view;
		Row row;
		int position;
		int width;
		int left;

		RowChild(final Row row, final int position, final int width) {
			this.row = row;
			this.position = position;
			this.width = width;
		}

	}

	private ArrayList<Row> mRows;
	private int mPaddingInner;

	public MLExperienceVert(final ModularViewGroup mvg) {
		super(mvg);

		mRows = new ArrayList<Row>();

		mWidth = 0;
		mHeight = 0;
		mPaddingInner = UIProperties.dipToPix(2f);

		// The minimum child width is at least 48 dp and never less than half the desired row
		// height.
		final int minHeight = UIProperties.dipToPix(180f, 150f, 120f);
		mRowHeightDesired = minHeight;
		mChildMinWidth = Math.max(UIProperties.dipToPix(48f), mRowHeightDesired / 2);
		mPointerBoolean1 = new RefBoolean();
	}

	public void setPaddingInner(final int paddingInner) {
		mPaddingInner = paddingInner;
	}

	public int getPaddingInner() {
		return mPaddingInner;
	}

	@Override
	public void measure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Left padding here is the value that createExperienceLayout resets to 0, so after the
		// first measure only the right padding is subtracted unless setPadding is called again.
		mParentWidth = MeasureSpec.getSize(widthMeasureSpec) - mPaddingLeft - mPaddingRight;
		mWidth = MeasureSpec.getSize(widthMeasureSpec);

		// it is vertical scroll list, so no height available yet
		mHeight = -1;

		final int itemCount = mMVG.getItemCount();
		if (itemCount < 1) {
			return;
		}
		// Sizes are fetched from the group only when the cache is missing or the item count
		// changed, so a corrected cache entry survives later measures.
		if (mViewDimCache == null || mViewDimCache.length != itemCount) {
			mViewDimCache = new ViewDim[itemCount];
			for (int i = 0; i < itemCount; i++) {
				final ViewDim dim = new ViewDim();
				mMVG.obtainViewSize(i, dim.w, dim.h);
				mViewDimCache[i] = dim;
			}
		}

		mRows = createExperienceLayout(mParentWidth, mViewDimCache);
		// Always has a last row, because createExperienceLayout never returns an empty list for at
		// least one item.
		mHeight = mRows.get(mRows.size() - 1).bottom + mPaddingBottom;

	}

	@Override
	public void clear() {
		super.clear();
		mViewDimCache = null;
		mRows.clear();
	}

	/**
	 * Greedy packing. Each item is scaled to the desired row height, with at least mChildMinWidth,
	 * and x tracks the next free position including the inner gap. When an item overflows, it
	 * either stays and the row is shrunk to fit, or it starts the next row and the finished row is
	 * enlarged to fill the width. For example, with width 1000, gap 4 and height 200, three
	 * 400-wide items give x = 1212. The third item's center test fails, so the row is scaled by
	 * 1000/804. Its height becomes 249 and the second child's left becomes 502.
	 */
	private ArrayList<Row> createExperienceLayout(final int parentWidth, final ViewDim[] viewDimCache) {
		final ArrayList<Row> buf = new ArrayList<MLExperienceVert.Row>();

		// Forces rows to start at x = 0, and this also overwrites the left padding stored by
		// setPadding.
		mPaddingLeft = 0;

		int startTop = mPaddingTop;
		int x = mPaddingLeft;

		Row r = new Row(0);
		r.top = startTop;

		buf.add(r);

		for (int i = 0; i < viewDimCache.length; i++) {
			final ViewDim d = viewDimCache[i];
			// Ratio that brings the item to the desired height, so its width keeps the aspect
			// ratio.
			final float defaultHeightScale = (float) mRowHeightDesired / d.h.get();
			final int scaledW = Math.round(d.w.get() * defaultHeightScale);
			final int fixedWidth = Math.max(scaledW, mChildMinWidth);
			x += fixedWidth + mPaddingInner;

			if (x > parentWidth) {
				// The item stays in the row if the row is empty, so an over-wide first item is
				// never alone in a row of its own, or if its center still lies inside the width.
				final boolean rightAligned = r.children.isEmpty() || (x - fixedWidth / 2 - mPaddingInner) < parentWidth;
				if (rightAligned) {
					// The factor is below 1 here: the row including this item, without its
					// trailing gap, is squeezed to exactly parentWidth, and row height shrinks by
					// the same factor.
					final float scale = ((float) parentWidth / (x - mPaddingInner));
					r.bottom = startTop + Math.round(mRowHeightDesired * scale);

					final RowChild rc = new RowChild(r, i, fixedWidth);
					rc.left = x - rc.width - mPaddingInner;
					r.children.add(rc);

					// downscale previous rowchildren
					for (final RowChild c : r.children) {
						c.width = Math.round(c.width * scale);
						c.left = Math.round(c.left * scale);
					}

					// right align
					rc.left = parentWidth - rc.width;

					startTop = r.bottom + mPaddingInner;

					final Row rx = new Row(buf.size());
					rx.top = startTop;
					buf.add(rx);
					r = rx;

					x = mPaddingLeft;
				} else {
					// Divides by the row's width without the overflowing item and its two gaps.
					// This gives a factor of at least 1, which stretches the finished row and its
					// height.
					final float scale = ((float) parentWidth / (x - (fixedWidth + mPaddingInner + mPaddingInner)));
					r.bottom = startTop + Math.round(mRowHeightDesired * scale);
					// downscale previous rowchildren
					for (final RowChild c : r.children) {
						c.width = Math.round(c.width * scale);
						c.left = Math.round(c.left * scale);
					}

					startTop = r.bottom + mPaddingInner;

					final Row rx = new Row(buf.size());
					rx.top = startTop;
					buf.add(rx);
					r = rx;

					// The overflowing item opens the new row at the left edge, and x continues
					// after it.
					final RowChild rc = new RowChild(r, i, fixedWidth);
					rc.left = mPaddingLeft;

					r.children.add(rc);

					x = mPaddingLeft + fixedWidth + mPaddingInner;
				}

			} else {
				final RowChild rc = new RowChild(r, i, fixedWidth);
				rc.left = x - rc.width - mPaddingInner;
				r.children.add(rc);
			}
		}

		// A row finished by the last item leaves an empty row behind, which is dropped here.
		if (buf.get(buf.size() - 1).children.isEmpty()) {
			buf.remove(buf.size() - 1);
		}

		// An unfinished last row was never scaled, so its bottom is still 0; it gets the unscaled
		// desired height.
		if (buf.get(buf.size() - 1).bottom == 0) {
			buf.get(buf.size() - 1).bottom = buf.get(buf.size() - 1).top + mRowHeightDesired;
		}
		return buf;
	}

	@Override
	public void childMeasure(final View v, final MLListLayoutParams lp) {
		final int childWidthSpec;
		// Width and height values below 1 cover WRAP_CONTENT, MATCH_PARENT and 0. They fall back
		// to the content width as an upper bound and to the desired row height as an exact height.
		if (lp.width < 1) {
			childWidthSpec = MeasureSpec.makeMeasureSpec(mParentWidth, MeasureSpec.AT_MOST);
		} else {
			childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
		}

		final int childHeightSpec;
		if (lp.height < 1) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(mRowHeightDesired, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		}

		v.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public MLListLayoutParams createLayoutParams() {
		return new MLListLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public MLListLayoutParams getLayoutParams(final View v) {
		MLListLayoutParams lp = (MLListLayoutParams) v.getLayoutParams();

		if (lp == null) {
			lp = createLayoutParams();
			v.setLayoutParams(lp);
		} else {
			// for measure spec forwarding resolve
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		return lp;
	}

	@Override
	public int getMeasuredWidth() {
		return mWidth;
	}

	@Override
	public int getMeasuredHeight() {
		return mHeight;
	}

	@Override
	protected int[] getSupportedGravityModes() {
		return SUPPORTED_GRAVITY;
	}

	private void childAddMeasureLayout(final View v, final RowChild rowChild, final boolean atFirst, final boolean addView, final boolean forceFullReAdd) {
		// All fill methods pass forceFullReAdd as true, so the view is re-measured on every add.
		final boolean requestReMeasureAndLayout = forceFullReAdd || v.isLayoutRequested();

		final MLListLayoutParams lp = getLayoutParams(v);
		lp.width = rowChild.width;
		lp.height = rowChild.row.bottom - rowChild.row.top;

		setPos(v, rowChild.position);

		// A view already added once and reported by obtainView as needing an add is re-attached
		// instead of added again.
		if (addView && lp.viewAdded) {
			// re-attach a view that was already added before
			mMVG.attachViewToParent(v, atFirst ? -1 : 0, lp);
			// Not requesting layout, but since this is external to us, invalidate is needed
			v.invalidate();
		} else {
			mMVG.addViewInLayout(v, atFirst ? -1 : 0, lp, true);
			// mark as added, so it can be re-attached later
			lp.viewAdded = true;
		}
		if (requestReMeasureAndLayout) {
			v.forceLayout();
			childMeasure(v, lp);
		} else {
			mMVG.cleanupLayoutState(v);
		}

		final int w = v.getMeasuredWidth();
		final int h = v.getMeasuredHeight();

		// The rectangle uses the planned left and row top, but the view's measured size, so a
		// mismatch shows up in checkIfRelayoutNeeded.
		final int l = rowChild.left + lp.leftMargin;
		final int t = rowChild.row.top + lp.topMargin;
		final int r = rowChild.left + +w + lp.leftMargin;
		final int b = rowChild.row.top + h + lp.topMargin;
		v.layout(l, t, r, b);

		rowChild.view = v;
		mMVG.restoreState(v);

		if (mOnAddViewListener != null) {
			mOnAddViewListener.onAddView(v);
		}

		if (mLayoutListener != null) {
			// With a single item, position 0 is also the last one, but only onAddingFirstChild
			// fires because of the else branch.
			if (rowChild.position == 0) {
				mLayoutListener.onAddingFirstChild();
			} else if (rowChild.position == mMVG.getItemCount() - 1) {
				mLayoutListener.onAddingLastChild();
			}
		}
	}

	@Override
	protected void layoutNormal(final boolean dueToAlayoutCall) {

		// Nothing is placed before measure has built the rows.
		if (mRows.size() < 1) {
			return;
		}

		// With no attached children, the visible rows are filled from scratch.
		if (mVG.getChildCount() == 0) {
			fillList(mTop, mBottom, false);
		} else {
			// A pending layout request on the group triggers a full relayout instead of an
			// incremental update.
			if (mMVG.isLayoutRequested()) {
				relayout();
			} else {
				// Rows that scrolled out are detached first, so the fill steps below continue from
				// the remaining range.
				removeNonVisibleViews();
				if (mVG.getChildCount() == 0) {
					fillList(mTop, mBottom, false);
				} else {
					fillListUp(mTop);
					fillListDown(mBottom);
				}
			}
		}
	}

	private void fillList(final int top, final int bottom, final boolean rebindIfNeeded) {
		mRowTop = 0;
		mRowBot = 0;
		boolean needsFullRelayoutAfterwards = false;

		for (final Row row : mRows) {

			// Rows are ordered by position, so rows ending above the viewport are skipped and
			// mRowTop moves past them.
			if (row.bottom < top) {
				mRowTop = row.pos + 1;
				// since the rows are ordered and they will only occupy more room, we can skip it here
				continue;
			}

			mRowBot = row.pos;

			for (final RowChild rowChild : row.children) {
				final View v = mMVG.obtainView(rowChild.position, mPointerBoolean1, rebindIfNeeded, false);

				childAddMeasureLayout(v, rowChild, false, mPointerBoolean1.get(), true);

				needsFullRelayoutAfterwards |= checkIfRelayoutNeeded(rowChild);
			}

			// The row that crosses the bottom edge is still filled before stopping, so partly
			// visible rows are complete.
			if (row.bottom > bottom) {
				break;
			}
		}

		if (mLayoutListener != null) {
			mLayoutListener.onLayoutFilled();
		}

		// a measured width differs from the computed one, so run the relayout again
		if (needsFullRelayoutAfterwards) {
			mSizedChanged = true;
			relayout();
		}
	}

	private void fillListDown(final int bottom) {
		boolean needsFullRelayoutAfterwards = false;

		// Continues below the last attached row and adds rows whose top still lies within the
		// viewport.
		int rowIndex = mRowBot + 1;
		while (rowIndex < mRows.size()) {
			// do not process the last row again

			final Row row = mRows.get(rowIndex);

			if (row.top > bottom) {
				break;
			}

			mRowBot = row.pos;

			for (final RowChild rowChild : row.children) {

				final View v = mMVG.obtainView(rowChild.position, mPointerBoolean1, false, false);

				childAddMeasureLayout(v, rowChild, false, mPointerBoolean1.get(), true);

				needsFullRelayoutAfterwards |= checkIfRelayoutNeeded(rowChild);
			}

			rowIndex++;
		}

		if (needsFullRelayoutAfterwards) {
			mSizedChanged = true;
			relayout();
		}
	}

	private void fillListUp(final int top) {

		boolean needsFullRelayoutAfterwards = false;
		// Walks upward from the row above the first attached one and stops at the first row that
		// ends above the viewport.
		int rowIndex = mRowTop - 1;
		while (rowIndex >= 0) {
			final Row row = mRows.get(rowIndex);
			if (row.bottom < top) {
				break;
			}
			mRowTop = row.pos;

			for (final RowChild rowChild : row.children) {

				final View v = mMVG.obtainView(rowChild.position, mPointerBoolean1, false, false);
				childAddMeasureLayout(v, rowChild, true, mPointerBoolean1.get(), true);
				needsFullRelayoutAfterwards |= checkIfRelayoutNeeded(rowChild);
			}
			rowIndex--;
		}

		if (needsFullRelayoutAfterwards) {
			mSizedChanged = true;
			relayout();
		}
	}

	private void removeNonVisibleViews() {
		// Checks only the attached range; rowBot is kept as a copy because mRowBot may shrink
		// inside the loop.
		int rowIndex = mRowTop;
		final int rowBot = mRowBot;

		while (rowIndex <= rowBot) {
			final Row row = mRows.get(rowIndex);
			if (row.bottom < mTop) {
				// For example, with rows 3 to 8 attached and rows 3 and 4 now above the viewport,
				// mRowTop becomes 5.
				mRowTop = Math.max(mRowTop, rowIndex + 1);
				for (final RowChild rowChild : row.children) {
					mMVG.removeChild(rowChild.view);
					rowChild.view = null;
				}
				Log.d(MLExperienceVert.class, "remove top row: " + row.pos);
			} else if (row.top > mBottom) {
				// The first row found below the viewport sets mRowBot to the row before it; later
				// rows below give larger values, which min ignores.
				mRowBot = Math.min(mRowBot, rowIndex - 1);
				for (final RowChild rowChild : row.children) {
					mMVG.removeChild(rowChild.view);
					rowChild.view = null;
				}
				Log.d(MLExperienceVert.class, "remove bot row: " + row.pos);
			}
			rowIndex++;
		}
	}

	/**
	 * Returns true, if a full relayout is needed, because the measured width of the child differs from the computed one. In that case the cached
	 * size of the child is updated with its measured size.
	 */
	private boolean checkIfRelayoutNeeded(final RowChild child) {
		final ViewDim cd = mViewDimCache[child.position];
		final View view = child.view;
		// A difference of up to 2 px is tolerated as rounding. Beyond that, the measured size
		// replaces the cached natural size and drives the next row build.
		if (Math.abs(child.width - view.getMeasuredWidth()) > 2) {
			cd.h.set(view.getMeasuredHeight());
			cd.w.set(view.getMeasuredWidth());
			return true;
		}
		return false;
	}

	@Override
	public void setViewRect(final int left, final int top, final int right, final int bottom, final float z) {
		// Both borders are 0, so the bounds pass to the base class unchanged.
		final int borderHeight = 0;
		final int borderWidth = 0;

		super.setViewRect(left + borderWidth, top + borderHeight, right + borderWidth, bottom + borderHeight, z);
	}

	@Override
	protected String getName() {
		return "Modular Layout Grid Vertical Fixed Size";
	}

	public Optional<Integer> getSpecificItemTop(final int pos) {
		// Linear search over all rows; returns the top of the row that holds the position, or none
		// if no row has it.
		for (final Row r : mRows) {
			for (final RowChild rc : r.children) {
				if (rc.position == pos) {
					return std.Optional.some(r.top);
				}
			}
		}
		return std.Optional.none();
	}

	/**
	 * Obtains the current "first" item, or none if there are no rows
	 * 
	 * @return
	 */
	public Optional<View> getFirstVisibleChild() {
		// first visible area at top
		final int firstTop = mTop + mPaddingTop;
		int i = 0;
		Row r = null;
		while (i < mRows.size()) {
			r = mRows.get(i);
			if (r.bottom >= firstTop) {
				break;
			}
			i++;
		}
		// r is null only when there are no rows. If no row reaches the line, the last row is used.
		// Its first child's view field is null when that row has no attached views.
		if (r == null) {
			return Optional.none();
		}
		return Optional.<View> some(r.children.get(0).view);

	}
}
