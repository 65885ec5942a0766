package de.brilaro.android.core.ui.mvw.modlay;

import android.view.View.MeasureSpec;

import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;
import de.brilaro.core.lang.RefInt;

import std.Optional;

/**
 * A vertical list: each item takes the full width and its own measured height, with the inner
 * padding between two items.
 */
public class MLListVert extends MLCells
{
	private final RefInt mW = new RefInt();
	private final RefInt mH = new RefInt();

	public MLListVert(final ModularViewGroup mvg)
	{
		super(mvg);
	}

	@Override
	protected void computeCells(final int widthSpec, final int heightSpec, final int itemCount)
	{
		mWidth = MeasureSpec.getSize(widthSpec);
		final int width = Math.max(0, mWidth - mPaddingLeft - mPaddingRight);
		int top = mPaddingTop;
		for (int i = 0; i < itemCount; i++)
		{
			mMVG.obtainViewSize(i, mW, mH);
			mCells[i].set(mPaddingLeft, top, mPaddingLeft + width, top + mH.get());
			top += mH.get() + (i < itemCount - 1 ? mPaddingInner : 0);
		}
		mHeight = top + mPaddingBottom;
	}

	@Override
	public void childMeasure(final android.view.View v, final de.brilaro.android.core.ui.mvw.views.ModularLayoutParams lp)
	{
		// the width is always that of the list; the height is the item's own unless a cell gives it
		final int width = Math.max(0, mWidth - mPaddingLeft - mPaddingRight);
		v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected String getName()
	{
		return "Modular Layout List Vertical";
	}

	public Optional<android.view.View> getFirstVisibleChild()
	{
		for (int i = 0; i < mCells.length; i++)
		{
			if (mCells[i].bottom >= mTop)
			{
				final Integer id = getViewIdByItemPosition(i);
				return id == null ? Optional.none() : Optional.some(mVG.findViewById(id));
			}
		}
		return Optional.none();
	}
}
