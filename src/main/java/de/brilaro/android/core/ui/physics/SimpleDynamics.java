/*
 * Computes a fling from the start velocity once in onStart and then, on each onUpdate, places the
 * position along a precomputed spline so it slows to a stop at the projected distance. When the
 * inherited state is 2, onUpdate instead moves the position toward the limit at a speed
 * proportional to the remaining distance, and returns to state 1 once that speed is small and the
 * position is within limits. The static fields derived from the display density are shared by
 * every instance, and each constructor call overwrites them.
 */
package de.brilaro.android.core.ui.physics;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

/**
 * The Class SimpleDynamics.
 */
public class SimpleDynamics extends Dynamics
{
	private int mFinal;
	/**
	 * Per-instance friction; it scales both the deceleration term and the fling distance.
	 */
	private float mFlingFriction = ViewConfiguration.getScrollFriction();
	/**
	 * In snap-back, a velocity at or below this ends the snap once the position is within limits.
	 */
	private static float	MINIMUM_VELOCITY_FOR_SNAPPING = 0.5f;
	static float GRAVITY;
	private static float mPhysicalCoeff;

	/**
	 * log(0.78)/log(0.9) is about 2.358, so the decelMinusOne used in the formulas below is about
	 * 1.358.
	 */
	private static float DECELERATION_RATE = (float) (Math.log(0.78) / Math.log(0.9));

	/**
	 * Velocity from the latest onStart or onUpdate, in position units per second.
	 */
	float	mCurrVelocity;

	private int mSplineDistance;

	private float m_snapToFactor;

	private int mSplineDuration;

	int mDuration;

	static void initializeFromContext(Context context)
	{

		// Example: a density of 1.5 gives 240.
		final float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
		final float physicalCoeff = ppi * 386.0878f; // earth gravity in inches per second squared
		GRAVITY = ViewConfiguration.getScrollFriction() * physicalCoeff;
		mPhysicalCoeff = physicalCoeff * 0.84f;
	}
	/**
	 * Instantiates a new simple dynamics.
	 * 
	 * @param context
	 *            used to read the display density
	 * @param snapToFactor
	 *            the factor applied to the distance to the limit to get the snap back velocity
	 */
	public SimpleDynamics(Context context, float snapToFactor)
	{

		// Overwrites the static coefficients for every instance, so the most recently built
		// instance's density wins.
		initializeFromContext(context);
		this.m_snapToFactor = snapToFactor;
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		mCurrVelocity = mVelocity;
		mSplineDuration = 0;
		mDuration = 0;
		double distance = 0;
		if (mVelocity != 0)
		{
			
			// The velocity is truncated to an int first, so a start velocity of 0.5 becomes 0;
			// log(0) is negative infinity, and both the duration and the distance then come out as
			// 0.
			mDuration = mSplineDuration = getSplineFlingDuration((int) mVelocity);
			distance = getSplineFlingDistance((int) mVelocity);
		}
		// The spline formulas use the absolute velocity, so the sign is put back here to set the
		// direction.
		mSplineDistance = (int) (distance * Math.signum(mVelocity));
		mFinal = (int) (mStartPosition + mSplineDistance);
	}

	private int getSplineFlingDuration(int velocity) 
	{
		final double l = getSplineDeceleration(velocity);
		final double decelMinusOne = DECELERATION_RATE - 1.0;
		// This is 1000 * exp(l / 1.358), in milliseconds.
		return (int)(1000.0 * Math.exp(l / decelMinusOne));
	}

	private double getSplineDeceleration(int velocity) 
	{
		return Math.log(INFLEXION * Math.abs(velocity) / (mFlingFriction * mPhysicalCoeff));
	}

	private double getSplineFlingDistance(int velocity) {
		final double l = getSplineDeceleration(velocity);
		final double decelMinusOne = DECELERATION_RATE - 1.0;
		// Since l is log(c*|v|), this equals friction*coeff*(c*|v|)^(2.358/1.358), so the distance
		// grows roughly as |v| to the power 1.74.
		return mFlingFriction * mPhysicalCoeff * Math.exp(DECELERATION_RATE / decelMinusOne * l);
	}

	
	
	
	@Override
	protected boolean onUpdate(long millis, long difference)
	{
		float distanceToLimit = getDistanceToLimit();
		
		
		// snap back
		if (mState == 2) 
		{
			
			// Example: a remaining distance of 100 with a factor of 5 gives 500 units per second,
			// so a 16 ms step moves the position by 8.
			float newVelocity = distanceToLimit * m_snapToFactor;
			
			
			mCurrVelocity = newVelocity;				
			mPosition += newVelocity * difference / 1000;
			
			
						
			// A negative newVelocity never passes the first test, so in that direction only being
			// outside the limits keeps the snap running.
			if (newVelocity > MINIMUM_VELOCITY_FOR_SNAPPING || !isWithinLimits())
			{
				
				return true;
			}
			else
			{
				mState = 1;
				return false;
			}
	
		}
		final long timePassed = AnimationUtils.currentAnimationTimeMillis() - mStartTime;
		if(timePassed == 0)
		{
			// At zero elapsed time the animation counts as alive only if a fling duration was
			// computed.
			return mDuration > 0;
		}
		if (timePassed > mDuration)
			return false;
		
		final int timeSinceStart = (int) timePassed;
		// Example: 150 ms into a 600 ms fling gives a fraction of 0.25 and sample index 25.
		final float segmentDuration = (float) timeSinceStart / mSplineDuration;
		final int index = (int) (segmentDuration * NUM_SAMPLES);
		float distance = 1;
		float lastVelocity = 0;
		// The index reaches NUM_SAMPLES only when the elapsed time equals the duration; distance
		// then stays 1 and the final position is exact.
		if (index < NUM_SAMPLES)
		{
			final float start = (float) index / NUM_SAMPLES;
			final float end = (float) (index+1) / NUM_SAMPLES;
			final float startDistance = SPLINE_POSITION[index];
			final float endDistance = SPLINE_POSITION[index+1];

			final float segmentDistance = endDistance - startDistance;
			final float segmentSDuration = end - start;
			final float segmentCDuration = segmentDuration - start;
			lastVelocity = segmentDistance / segmentSDuration;
			distance = (startDistance + (segmentCDuration * lastVelocity));
		}

		// lastVelocity is the slope of the table in fraction per fraction; multiplying by distance
		// over duration in ms, then by 1000, gives units per second.
		mCurrVelocity = lastVelocity * mSplineDistance / mSplineDuration * 1000.0f;
		
		mPosition = mStartPosition + (int) Math.round((double) (distance * mSplineDistance));

		
		
		return true;
	}

	private static final float INFLEXION = 0.35f;
	private static final int NUM_SAMPLES = 100;
	private static final float START_TENSION = 0.5f;
	private static final float P1 = 0.175f;
	private static final float P2 = 0.35000002f;
	private static final float SPLINE_POSITION[];
	private static final float SPLINE_TIME[];

	/**
	 * For each evenly spaced alpha, bisection finds the parameter where the P1/P2 cubic equals
	 * alpha to within 1e-5, and the START_TENSION cubic is then evaluated there; SPLINE_TIME is
	 * built the same way with the two cubics swapped.
	 */
	static
	{
		SPLINE_TIME = new float[NUM_SAMPLES + 1];
		SPLINE_POSITION = new float[NUM_SAMPLES + 1];
		// the lower search bounds carry over between samples since the values grow with i
		float x_min = 0.0f;
		float y_min = 0.0f;
		float y_max = 1.0f;
		for (int i = 0; i < NUM_SAMPLES; i++)
		{
			final float alpha = (float) i / NUM_SAMPLES;

			float x_max = 1.0f;
			float x, tx, coef;
			while (true)
			{
				x = x_min + (x_max - x_min) / 2.0f;
				coef = 3.0f * x * (1.0f - x);
				tx = coef * ((1.0f - x) * P1 + x * P2) + x * x * x;
				if (Math.abs(tx - alpha) < 1E-5)
					break;
				if (tx > alpha)
					x_max = x;
				else
					x_min = x;
			}
			SPLINE_POSITION[i] = coef * ((1.0f - x) * START_TENSION + x) + x * x * x;

			float y = 0.0f;
			y_max = 1.0f;
			while (true)
			{
				y = y_min + (y_max - y_min) / 2.0f;
				coef = 3.0f * y * (1.0f - y);
				tx = coef * ((1.0f - y) * START_TENSION + y) + y * y * y;
				if (Math.abs(tx - alpha) < 1E-5)
					break;
				if (tx > alpha)
					y_max = y;
				else
					y_min = y;
			}
			SPLINE_TIME[i] = coef * ((1.0f - y) * P1 + y * P2) + y * y * y;
		}
		// The loops fill only indices below NUM_SAMPLES, so both endpoints are pinned to exactly
		// 1.
		SPLINE_POSITION[NUM_SAMPLES] = 1.0f;
		SPLINE_TIME[NUM_SAMPLES] = 1.0f;
	}
}
