package de.brilaro.android.core.ui.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Help class for using the Animation for the alpha of a view for any reason you want.
 */
public class AnimationAlpha extends Animation
{
	/**
	 * Holds an arbitrary float such as a pixel offset, not limited to 0..1.
	 */
	private float	mFromAlpha;
	private float	mToAlpha;
	private boolean	mInverted	= false;

	public AnimationAlpha(float f_fromAlpha, float f_toAlpha)
	{
		this.mFromAlpha = f_fromAlpha;
		this.mToAlpha = f_toAlpha;
		// Initialised here with zero sizes, so getTransformation works without the animation ever
		// being attached to a view.
		initialize(0, 0, 0, 0);
	}

	/**
	 * Does not restart the animation; the caller must start it for the new range to play.
	 */
	public void set(float f_fromAlpha, float f_toAlpha)
	{
		this.mFromAlpha = f_fromAlpha;
		this.mToAlpha = f_toAlpha;
	}

	public float getToAlpha()
	{
		return mToAlpha;
	}

	@Override
	protected void applyTransformation(float f_interpolatedTime, Transformation t)
	{
		float alpha = mFromAlpha;
		// Linear blend of the range. From 0 to 200 at interpolated time 0.25 gives 50.
		t.setAlpha(alpha + ((mToAlpha - alpha) * f_interpolatedTime));
	}

	@Override
	public boolean willChangeTransformationMatrix()
	{
		// Only the alpha value is animated
		return false;
	}

	@Override
	public boolean willChangeBounds()
	{
		return false;
	}
}
