/*
 * Lays out items in a vertical grid of equal cells inside MLCells' measure and layout pass.
 * computeCells derives the column count, cell width and cell height, places every cell below an
 * optional header, and sets the total height including an optional footer. layoutNormal first lets
 * MLCells add and remove the item views for the visible cells, then positions the header and
 * footer itself. Every setter funnels through set, which replaces all four sizing values and
 * requests a new layout.
 */
package de.brilaro.android.core.ui.mvw.modlay;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

/**
 * A vertically scrolling grid of equal cells. The column count follows from the desired column
 * width unless it is given; the row height is given or follows from an aspect ratio. An optional
 * header and footer view take the full width above and below the grid.
 */
public class MLGridVertFixedSize extends MLCells
{
	private int mColumnWidth;
	private int mRowHeight;
	/**
	 * 0 means the column count is derived from mColumnWidth in computeCells.
	 */
	private int mColumnCount;
	/**
	 * 0 means mRowHeight is used; a positive value derives the height from the cell width.
	 */
	private float mWidth2Height;
	private View mHeader;
	private View mFooter;

	public MLGridVertFixedSize(final ModularViewGroup mvg, final int columnWidth, final int rowHeight)
	{
		super(mvg);
		mColumnWidth = columnWidth;
		mRowHeight = rowHeight;
	}

	public void setDesiredSize(final int widthColumn, final int heightRow)
	{
		set(widthColumn, heightRow, 0, 0f);
	}

	public void setDesiredSizeAndColumnCount(final int widthColumn, final int heightRow, final int columnCount)
	{
		set(widthColumn, heightRow, columnCount, 0f);
	}

	public void setDesiredColumnsCountAndRowHeight(final int columnsCount, final int heightRow)
	{
		set(mColumnWidth, heightRow, columnsCount, 0f);
	}

	public void setDesiredColumnsCountAndAspectRatio(final int columnsCount, final float width2height)
	{
		set(mColumnWidth, mRowHeight, columnsCount, width2height);
	}

	public void setDesiredColumnWidthAndAspectRatio(final int width, final float width2height)
	{
		set(width, mRowHeight, 0, width2height);
	}

	private void set(final int columnWidth, final int rowHeight, final int columnCount, final float width2Height)
	{
		mColumnWidth = columnWidth;
		mRowHeight = rowHeight;
		mColumnCount = columnCount;
		mWidth2Height = width2Height;
		mVG.requestLayout();
	}

	public void setHeaderView(final View header)
	{
		mHeader = header;
		mVG.requestLayout();
	}

	public void setFooterView(final View footer)
	{
		mFooter = footer;
		mVG.requestLayout();
	}

	private int measureExtra(final View v, final int width)
	{
		if (v == null)
		{
			return 0;
		}
		if (!(v.getLayoutParams() instanceof MLListLayoutParams))
		{
			// not an adapter item: never recycled
			v.setLayoutParams(new MLListLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, -1));
		}
		// Header and footer are measured at the inner width exactly and at whatever height they
		// want.
		v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return v.getMeasuredHeight();
	}

	@Override
	protected void computeCells(final int widthSpec, final int heightSpec, final int itemCount)
	{
		mWidth = MeasureSpec.getSize(widthSpec);
		final int avail = Math.max(0, mWidth - mPaddingLeft - mPaddingRight);
		// With a width of 1080, no side padding, an inner padding of 16 and a column width of 200:
		// (1080 + 16) / 216 gives 5 columns. The cell width is (1080 − 64) / 5 = 203, and with a
		// ratio of 1.5 the cell height is 135.
		final int columns = mColumnCount > 0 ? mColumnCount : Math.max(1, (avail + mPaddingInner) / Math.max(1, mColumnWidth + mPaddingInner));
		final int cellW = Math.max(0, (avail - (columns - 1) * mPaddingInner) / columns);
		final int cellH = mWidth2Height > 0f ? Math.round(cellW / mWidth2Height) : mRowHeight;
		// The header's height pushes every cell down; header and footer heights come from their
		// measure here.
		final int top = mPaddingTop + measureExtra(mHeader, avail);
		for (int i = 0; i < itemCount; i++)
		{
			final int l = mPaddingLeft + (i % columns) * (cellW + mPaddingInner);
			final int t = top + (i / columns) * (cellH + mPaddingInner);
			mCells[i].set(l, t, l + cellW, t + cellH);
		}
		// The row count rounds up: 11 items in 5 columns need 3 rows.
		final int rows = (itemCount + columns - 1) / columns;
		final int bottom = top + rows * cellH + Math.max(0, rows - 1) * mPaddingInner;
		// The height comes from the content alone; the height spec is not consulted.
		mHeight = bottom + measureExtra(mFooter, avail) + mPaddingBottom;
	}

	@Override
	protected void layoutNormal(final boolean layout)
	{
		// The item views are placed first, then the header at the top padding and the footer flush
		// with the bottom padding.
		super.layoutNormal(layout);
		place(mHeader, mPaddingTop);
		place(mFooter, mHeight - mPaddingBottom - (mFooter == null ? 0 : mFooter.getMeasuredHeight()));
	}

	private void place(final View v, final int top)
	{
		if (v == null)
		{
			return;
		}
		if (v.getParent() == null)
		{
			// A view without a parent is inserted at index 0; one already attached is only laid
			// out again.
			mVG.addView(v, 0, v.getLayoutParams());
		}
		v.layout(mPaddingLeft, top, mPaddingLeft + v.getMeasuredWidth(), top + v.getMeasuredHeight());
	}

	@Override
	protected String getName()
	{
		return "Modular Layout Grid Vertical Fixed Size";
	}
}
