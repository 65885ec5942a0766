package de.brilaro.android.core.ui.physics;

/**
 * The motion of a scroll position after the finger is lifted: a subclass moves mPosition in
 * onUpdate (a fling, or a snap back while the position lies outside its limits, mState 2).
 * The limits are the ones set with setMin/MaxPosition, unless setCurrentMin/MaxPosition narrowed
 * them for a snap.
 */
public abstract class Dynamics
{
	protected float mPosition;
	protected float mVelocity;
	protected float mStartPosition;
	protected long mStartTime;
	/** 1: moving freely, 2: snapping back into the limits. */
	protected int mState = 1;
	private long mLastTime;
	private float mMinPosition = -Float.MAX_VALUE;
	private float mMaxPosition = Float.MAX_VALUE;
	private float mCurrentMinPosition = -Float.MAX_VALUE;
	private float mCurrentMaxPosition = Float.MAX_VALUE;

	public void setState(final float position, final float velocity, final long now)
	{
		mPosition = position;
		mStartPosition = position;
		mVelocity = velocity;
		mStartTime = now;
		mLastTime = now;
		mState = isWithinLimits() ? 1 : 2;
		onStart();
	}

	protected void onStart()
	{
	}

	/**
	 * Advances the motion to now.
	 *
	 * @return true while the motion goes on
	 */
	public boolean update(final long now)
	{
		final long difference = now - mLastTime;
		mLastTime = now;
		final boolean alive = onUpdate(now, difference);
		if (mState == 1 && !isWithinLimits())
		{
			mState = 2;
			return true;
		}
		return alive;
	}

	protected abstract boolean onUpdate(long millis, long difference);

	public float getPosition()
	{
		return mPosition;
	}

	public float getVelocity()
	{
		return mVelocity;
	}

	public boolean isWithinLimits()
	{
		return mPosition <= mCurrentMaxPosition && mPosition >= mCurrentMinPosition;
	}

	/** How far the position must move to be inside the limits: 0 inside, negative above the maximum. */
	public float getDistanceToLimit()
	{
		if (mPosition > mCurrentMaxPosition)
		{
			return mCurrentMaxPosition - mPosition;
		}
		if (mPosition < mCurrentMinPosition)
		{
			return mCurrentMinPosition - mPosition;
		}
		return 0;
	}

	public void setMinPosition(final float minPosition)
	{
		mMinPosition = minPosition;
		mCurrentMinPosition = minPosition;
	}

	public void setMaxPosition(final float maxPosition)
	{
		mMaxPosition = maxPosition;
		mCurrentMaxPosition = maxPosition;
	}

	public float getCurrentMinPosition()
	{
		return mCurrentMinPosition;
	}

	public float getCurrentMaxPosition()
	{
		return mCurrentMaxPosition;
	}

	public void setCurrentMinPosition(final float position)
	{
		mCurrentMinPosition = position;
	}

	public void setCurrentMaxPosition(final float position)
	{
		mCurrentMaxPosition = position;
	}

	public void resetMaxMinPosition()
	{
		mCurrentMinPosition = mMinPosition;
		mCurrentMaxPosition = mMaxPosition;
	}
}
