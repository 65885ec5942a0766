package de.brilaro.android.core.ui.mvw.modlay;

import android.view.View.MeasureSpec;

import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

/**
 * A horizontally scrolling grid of equal cells, filled column by column. The row count follows
 * from the desired row height unless it is given; the column width is given or follows from an
 * aspect ratio.
 */
public class MLGridHorzFixedSize extends MLCells
{
	private int mColumnWidth;
	private int mRowHeight;
	private int mRowCount;
	private float mWidth2Height;

	public MLGridHorzFixedSize(final ModularViewGroup mvg, final int columnWidth, final int rowHeight)
	{
		super(mvg);
		mColumnWidth = columnWidth;
		mRowHeight = rowHeight;
	}

	public void setDesiredRowsCountAndAspectRatio(final int rows, final float width2Height)
	{
		mRowCount = rows;
		mWidth2Height = width2Height;
		mVG.requestLayout();
	}

	@Override
	protected void computeCells(final int widthSpec, final int heightSpec, final int itemCount)
	{
		mHeight = MeasureSpec.getSize(heightSpec);
		final int avail = Math.max(0, mHeight - mPaddingTop - mPaddingBottom);
		final int rows = mRowCount > 0 ? mRowCount : Math.max(1, (avail + mPaddingInner) / Math.max(1, mRowHeight + mPaddingInner));
		final int cellH = Math.max(0, (avail - (rows - 1) * mPaddingInner) / rows);
		final int cellW = mWidth2Height > 0f ? Math.round(cellH * mWidth2Height) : mColumnWidth;
		for (int i = 0; i < itemCount; i++)
		{
			final int l = mPaddingLeft + (i / rows) * (cellW + mPaddingInner);
			final int t = mPaddingTop + (i % rows) * (cellH + mPaddingInner);
			mCells[i].set(l, t, l + cellW, t + cellH);
		}
		final int columns = (itemCount + rows - 1) / rows;
		mWidth = mPaddingLeft + columns * cellW + Math.max(0, columns - 1) * mPaddingInner + mPaddingRight;
	}

	@Override
	protected String getName()
	{
		return "Modular Layout Grid Horizontal Fixed Size";
	}
}
