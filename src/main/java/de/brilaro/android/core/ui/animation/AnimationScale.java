/*
 * Scales a view's matrix on each axis between start and end factors around a pivot given in
 * absolute pixels. initialize resolves the pivot into mPivotX and mPivotY, and applyTransformation
 * interpolates each factor linearly.
 */
package de.brilaro.android.core.ui.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Scale animation of a view around an absolute pivot point.
 * 
 */
public class AnimationScale extends Animation
{
	/**
	 * Always ABSOLUTE, so resolveSize returns the pivot values unchanged.
	 */
	private int		mPivotXType	= ABSOLUTE;
	private int		mPivotYType	= ABSOLUTE;
	private float	mPivotXValue	= 0.0f;
	private float	mPivotYValue	= 0.0f;

	private float	mFromX;
	private float	mToX;
	private float	mFromY;
	private float	mToY;

	private float	mPivotX;
	private float	mPivotY;

	public AnimationScale(float f_fromX, float f_toX, float f_fromY, float f_toY, float f_pivotXValue, float f_pivotYValue)
	{
		this.mFromX = f_fromX;
		this.mToX = f_toX;
		this.mFromY = f_fromY;
		this.mToY = f_toY;
		mPivotXType = ABSOLUTE;
		mPivotYType = ABSOLUTE;
		mPivotXValue = f_pivotXValue;
		mPivotYValue = f_pivotYValue;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		float sx = 1.0f;
		float sy = 1.0f;

		// An axis whose start and end factors are both 1 keeps 1; otherwise, for example, 0.5 to
		// 1.5 at time 0.5 gives 1.0.
		if (mFromX != 1.0f || mToX != 1.0f)
		{
			sx = mFromX + ((mToX - mFromX) * interpolatedTime);
		}
		if (mFromY != 1.0f || mToY != 1.0f)
		{
			sy = mFromY + ((mToY - mFromY) * interpolatedTime);
		}

		// A pivot at the origin scales about the top-left corner, which the plain setScale already
		// does.
		if (mPivotX == 0 && mPivotY == 0)
		{
			t.getMatrix().setScale(sx, sy);
		}
		else
		{
			t.getMatrix().setScale(sx, sy, mPivotX, mPivotY);
		}
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);
		mPivotX = resolveSize(mPivotXType, mPivotXValue, width, parentWidth);
		mPivotY = resolveSize(mPivotYType, mPivotYValue, height, parentHeight);
	}
}
