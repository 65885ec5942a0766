package de.brilaro.android.core.ui.mvw.modlay;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import de.brilaro.android.core.ui.mvw.views.ModularLayoutParams;
import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;
import de.brilaro.core.lang.RefBoolean;

import std.Optional;

/**
 * Base of the modular layouts whose items sit in cells computed in advance (lists and grids):
 * measure computes a cell for every item, layout adds the views of the cells that intersect the
 * visible window and removes the others.
 */
abstract class MLCells extends MLBasic<ModularLayoutParams>
{
	protected int mWidth;
	protected int mHeight;
	protected int mPaddingInner;
	/** One cell per adapter position, in content coordinates. */
	protected Rect[] mCells = new Rect[0];
	private final View[] mNoViews = new View[0];
	private View[] mViews = mNoViews;
	private final RefBoolean mReused = new RefBoolean();

	MLCells(final ModularViewGroup mvg)
	{
		super(mvg);
	}

	public void setPaddingInner(final int paddingInner)
	{
		mPaddingInner = paddingInner;
	}

	public int getPaddingInner()
	{
		return mPaddingInner;
	}

	/**
	 * Fills mCells for the given item count and sets mWidth and mHeight.
	 */
	protected abstract void computeCells(int widthSpec, int heightSpec, int itemCount);

	@Override
	public void measure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		final int itemCount = mMVG.getItemCount();
		if (mCells.length != itemCount)
		{
			mCells = new Rect[itemCount];
		}
		for (int i = 0; i < itemCount; i++)
		{
			mCells[i] = new Rect();
		}
		computeCells(widthMeasureSpec, heightMeasureSpec, itemCount);
	}

	@Override
	public void clear()
	{
		super.clear();
		mViews = mNoViews;
	}

	@Override
	public int getMeasuredWidth()
	{
		return mWidth;
	}

	@Override
	public int getMeasuredHeight()
	{
		return mHeight;
	}

	@Override
	public void childMeasure(final View v, final ModularLayoutParams lp)
	{
		final int w = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		final int h = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
	}

	@Override
	public ModularLayoutParams createLayoutParams()
	{
		return new MLListLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ModularLayoutParams getLayoutParams(final View v)
	{
		final ViewGroup.LayoutParams p = v.getLayoutParams();
		if (p instanceof MLListLayoutParams)
		{
			return (MLListLayoutParams) p;
		}
		final MLListLayoutParams lp = new MLListLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(lp);
		return lp;
	}

	/**
	 * The cells take the full cross size of the list, which is Gravity.FILL.
	 */
	@Override
	protected int[] getSupportedGravityModes()
	{
		return new int[]{Gravity.FILL};
	}

	private boolean isVisible(final Rect cell)
	{
		return cell.bottom >= mTop && cell.top <= mBottom && cell.right >= mLeft && cell.left <= mRight;
	}

	@Override
	protected void layoutNormal(final boolean layout)
	{
		final int count = Math.min(mCells.length, mMVG.getItemCount());
		if (mViews.length != count)
		{
			mMVG.removeAllChildren();
			mViews = new View[count];
		}
		// drop the views that left the window, and forget those the view group removed itself
		for (int i = 0; i < count; i++)
		{
			if (mViews[i] != null && mViews[i].getParent() != mVG)
			{
				mViews[i] = null;
			}
			else if (mViews[i] != null && !isVisible(mCells[i]))
			{
				mMVG.removeChild(mViews[i]);
				mViews[i] = null;
			}
		}
		for (int i = 0; i < count; i++)
		{
			if (mViews[i] == null && isVisible(mCells[i]))
			{
				mViews[i] = addCell(i, obtain(i));
			}
			else if (mViews[i] != null && mViews[i].isLayoutRequested())
			{
				// a cell whose content changed since it was added (an image set in later) is measured and laid out again
				childMeasure(mViews[i], getLayoutParams(mViews[i]));
				mViews[i].layout(mCells[i].left, mCells[i].top, mCells[i].left + mViews[i].getMeasuredWidth(), mCells[i].top + mViews[i].getMeasuredHeight());
			}
		}
		if (mLayoutListener != null)
		{
			mLayoutListener.onLayoutFilled();
		}
	}

	private View addCell(final int position, final View v)
	{
		final Rect cell = mCells[position];
		final MLListLayoutParams lp = (MLListLayoutParams) getLayoutParams(v);
		lp.width = cell.width();
		lp.height = cell.height();
		setPos(v, position);
		if (mReused.get() && lp.viewAdded)
		{
			mMVG.attachViewToParent(v, -1, lp);
			v.invalidate();
		}
		else
		{
			mMVG.addViewInLayout(v, -1, lp, true);
			lp.viewAdded = true;
		}
		v.forceLayout();
		childMeasure(v, lp);
		v.layout(cell.left, cell.top, cell.left + v.getMeasuredWidth(), cell.top + v.getMeasuredHeight());
		mMVG.restoreState(v);
		if (mOnAddViewListener != null)
		{
			mOnAddViewListener.onAddView(v);
		}
		if (mLayoutListener != null)
		{
			if (position == 0)
			{
				mLayoutListener.onAddingFirstChild();
			}
			else if (position == mMVG.getItemCount() - 1)
			{
				mLayoutListener.onAddingLastChild();
			}
		}
		return v;
	}

	/** The view of the item, taken from the recycle bin where possible. */
	View obtain(final int position)
	{
		return mMVG.obtainView(position, mReused, false, false);
	}

	public Optional<Integer> getSpecificItemTop(final int pos)
	{
		return pos >= 0 && pos < mCells.length && mCells[pos] != null ? Optional.some(mCells[pos].top) : Optional.none();
	}

	public Optional<Integer> getSpecificItemLeft(final int pos)
	{
		return pos >= 0 && pos < mCells.length && mCells[pos] != null ? Optional.some(mCells[pos].left) : Optional.none();
	}

	public Optional<Integer> getSpecificItemHeight(final int pos)
	{
		return pos >= 0 && pos < mCells.length && mCells[pos] != null ? Optional.some(mCells[pos].height()) : Optional.none();
	}
}
