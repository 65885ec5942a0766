package de.brilaro.android.core.ui.mvw.modlay;

import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;

import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;
import de.brilaro.core.lang.RefInt;

/**
 * A horizontal list: each item takes the full height and its own measured width, with the inner
 * padding between two items.
 */
public class MLListHorz extends MLCells
{
	private final RefInt mW = new RefInt();
	private final RefInt mH = new RefInt();

	public MLListHorz(final ModularViewGroup mvg)
	{
		super(mvg);
	}

	@Override
	protected void computeCells(final int widthSpec, final int heightSpec, final int itemCount)
	{
		mHeight = MeasureSpec.getSize(heightSpec);
		final int height = Math.max(0, mHeight - mPaddingTop - mPaddingBottom);
		int left = mPaddingLeft;
		for (int i = 0; i < itemCount; i++)
		{
			mMVG.obtainViewSize(i, mW, mH);
			mCells[i].set(left, mPaddingTop, left + mW.get(), mPaddingTop + height);
			left += mW.get() + (i < itemCount - 1 ? mPaddingInner : 0);
		}
		mWidth = left + mPaddingRight;
		// Centred, a row narrower than the list moves to the middle of it.
		final int free = MeasureSpec.getSize(widthSpec) - mWidth;
		if (mGravity == Gravity.CENTER && free > 0 && MeasureSpec.getMode(widthSpec) != MeasureSpec.UNSPECIFIED)
		{
			for (int i = 0; i < itemCount; i++)
			{
				mCells[i].offset(free / 2, 0);
			}
		}
	}

	/**
	 * The items take the full height (Gravity.FILL); Gravity.CENTER also centres a short row.
	 */
	@Override
	protected int[] getSupportedGravityModes()
	{
		return new int[]{Gravity.FILL, Gravity.CENTER};
	}

	@Override
	public void childMeasure(final View v, final de.brilaro.android.core.ui.mvw.views.ModularLayoutParams lp)
	{
		final int height = Math.max(0, mHeight - mPaddingTop - mPaddingBottom);
		v.measure(lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, height > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected String getName()
	{
		return "Modular Layout List Horizontal";
	}
}
