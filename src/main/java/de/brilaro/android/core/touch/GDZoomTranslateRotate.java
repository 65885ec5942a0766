/*
 * Turns a stream of touch events into one transformation matrix and reports it to a listener. Each
 * down, pointer-down or pointer-up event takes a baseline: the current matrix plus the start
 * position, distance and angle of up to two pointers. Each move rebuilds the matrix from that
 * baseline, so the change is never summed step by step. The listener hears start, change and end
 * with fromUser true for touches. setScaleTranslate sets the matrix from code, at once or through
 * a ValueAnimator, and reports with fromUser false. A new touch-down cancels a running animation.
 */
package de.brilaro.android.core.touch;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns touches into a matrix: one finger pans, two fingers pan, zoom about their middle and
 * rotate, each as the options allow. Moves below the touch slop (times the slop factor) are not
 * taken for a gesture. The scale stays between the minimum and the maximum.
 */
public class GDZoomTranslateRotate
{
	public interface GDListener
	{
		void onInteractionStart(boolean fromUser);

		void onMatrixChanged(Matrix cur_matrix, boolean fromUser);

		void onInteractionEnd(boolean fromUser);
	}

	public static class GDOptions
	{
		public boolean panMatrixWith1Pointer;
		public boolean panMatrixWith2Pointers;
		public boolean zoomMatrixWith2Pointers;
		public boolean rotateMatrixWith2Pointers;
		/** With two fingers, a zoom needs the distance between them to change by the slop first. */
		public boolean scaleCheckSlop2Pointer;
		/** With two fingers, a pan needs their middle to move by the slop first. */
		public boolean panCheckSlop2Pointer;
		/** With two fingers, a rotation needs them to turn by the slop (as an arc) first. */
		public boolean rotateCheckSlop2Pointer;
	}

	private static final long ANIMATION_MS = 300;

	private final float mTouchSlop;
	private final Matrix mMatrix = new Matrix();
	private final Matrix mStartMatrix = new Matrix();
	/**
	 * Scratch buffer for currentScale, overwritten on each call so reading the scale allocates
	 * nothing.
	 */
	private final float[] mValues = new float[9];
	private GDListener mListener;
	private GDOptions mOptions = new GDOptions();
	/**
	 * The clamp is applied only by the two-finger zoom in move; setScaleTranslate sets any scale
	 * it is given.
	 */
	private float mMinScale = 0f;
	private float mMaxScale = Float.MAX_VALUE;
	private float mSlopFactor = 1f;
	private boolean mMultiTouchSinceTouchDown;
	/**
	 * Set by the first matrix change of a gesture and cleared on up or cancel, so
	 * onInteractionStart and onInteractionEnd come at most once per gesture.
	 */
	private boolean mInteracting;
	private boolean mPanStarted;
	private boolean mScaleStarted;
	private boolean mRotateStarted;
	private float mStartX;
	private float mStartY;
	private float mStartDistance;
	private float mStartAngle;
	private ValueAnimator mAnimator;

	public GDZoomTranslateRotate(final Context context)
	{
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnGestureListener(final GDListener listener)
	{
		mListener = listener;
	}

	public void setGestureOptions(final GDOptions options)
	{
		mOptions = options;
	}

	public void setMinScale(final float minScale)
	{
		mMinScale = minScale;
	}

	public void setMaxScale(final float maxScale)
	{
		mMaxScale = maxScale;
	}

	public void setSlopFactor(final float slopFactor)
	{
		mSlopFactor = slopFactor;
	}

	public boolean isMultiTouchSinceTouchDown()
	{
		return mMultiTouchSinceTouchDown;
	}

	public boolean hasAnimationEnded()
	{
		return mAnimator == null || !mAnimator.isRunning();
	}

	public void setCurrentMatrix(final Matrix matrix)
	{
		// This only copies into mMatrix and tells the listener nothing. During a gesture the next
		// move rebuilds from mStartMatrix, so the value set here takes effect once the next
		// baseline is taken.
		mMatrix.set(matrix);
	}

	public void setCurrentMatrix(final float[] values)
	{
		mMatrix.setValues(values);
	}

	private float slop()
	{
		// For example, a touch slop of 16 px with a factor of 2 needs 32 px of movement.
		return mTouchSlop * mSlopFactor;
	}

	/** Restarts the gesture from the pointers now down, except the one going up. */
	private void baseline(final MotionEvent e, final int skip)
	{
		// The snapshot is the base that every move until the next baseline is built from.
		mStartMatrix.set(mMatrix);
		int first = -1;
		int second = -1;
		// Takes the first two pointer indices other than skip; a third finger is ignored.
		for (int i = 0; i < e.getPointerCount(); i++)
		{
			if (i == skip)
			{
				continue;
			}
			if (first < 0)
			{
				first = i;
			}
			else if (second < 0)
			{
				second = i;
			}
		}
		if (first < 0)
		{
			return;
		}
		if (second < 0)
		{
			mStartX = e.getX(first);
			mStartY = e.getY(first);
		}
		else
		{
			mStartX = (e.getX(first) + e.getX(second)) / 2f;
			mStartY = (e.getY(first) + e.getY(second)) / 2f;
			// The distance and angle, in degrees in (-180, 180], are measured from the first
			// pointer to the second. move computes them the same way, so the differences are
			// comparable.
			mStartDistance = (float) Math.hypot(e.getX(second) - e.getX(first), e.getY(second) - e.getY(first));
			mStartAngle = (float) Math.toDegrees(Math.atan2(e.getY(second) - e.getY(first), e.getX(second) - e.getX(first)));
		}
		// The slop gates reset with each baseline, so a finger added or lifted must pass the slop
		// again. An option set to false opens its gate at once.
		mPanStarted = !mOptions.panCheckSlop2Pointer;
		mScaleStarted = !mOptions.scaleCheckSlop2Pointer;
		mRotateStarted = !mOptions.rotateCheckSlop2Pointer;
	}

	private void begin()
	{
		if (!mInteracting)
		{
			mInteracting = true;
			if (mListener != null)
			{
				mListener.onInteractionStart(true);
			}
		}
	}

	private float currentScale(final Matrix m)
	{
		m.getValues(mValues);
		// The scale is the length of the matrix's first column, so rotation does not change it.
		// Scale 2 rotated by 30° gives scaleX 1.732 and skewY 1.0, and hypot gives 2.
		return (float) Math.hypot(mValues[Matrix.MSCALE_X], mValues[Matrix.MSKEW_Y]);
	}

	public boolean onTouchEvent(final MotionEvent e)
	{
		switch (e.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				// Touching stops a running animation where it is. The end is reported only if the
				// animation was still running.
				if (mAnimator != null)
				{
					final boolean wasRunning = mAnimator.isRunning();
					mAnimator.cancel();
					if (wasRunning && mListener != null)
					{
						mListener.onInteractionEnd(false);
					}
				}
				mMultiTouchSinceTouchDown = false;
				mInteracting = false;
				baseline(e, -1);
				return true;
			case MotionEvent.ACTION_POINTER_DOWN:
				mMultiTouchSinceTouchDown = true;
				baseline(e, -1);
				return true;
			case MotionEvent.ACTION_POINTER_UP:
				// The lifting pointer is still in this event, so it is skipped. The remaining
				// fingers become the new baseline and the matrix does not jump.
				baseline(e, e.getActionIndex());
				return true;
			case MotionEvent.ACTION_MOVE:
				return move(e);
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A tap that never moved the matrix produces no start and no end.
				if (mInteracting)
				{
					mInteracting = false;
					if (mListener != null)
					{
						mListener.onInteractionEnd(true);
					}
				}
				return true;
			default:
				return false;
		}
	}

	private boolean move(final MotionEvent e)
	{
		final Matrix m = new Matrix(mStartMatrix);
		if (e.getPointerCount() == 1)
		{
			final float dx = e.getX(0) - mStartX;
			final float dy = e.getY(0) - mStartY;
			// Before the gesture has begun, a finger must move past the slop. Once it has begun,
			// every move follows. With a slop of 16, a move of (10, 10) is 14.1 px and is ignored,
			// while (12, 12) is 17 px and starts the pan.
			if (!mOptions.panMatrixWith1Pointer || (!mInteracting && Math.hypot(dx, dy) < slop()))
			{
				return false;
			}
			m.postTranslate(dx, dy);
		}
		else
		{
			final float midX = (e.getX(0) + e.getX(1)) / 2f;
			final float midY = (e.getY(0) + e.getY(1)) / 2f;
			final float distance = (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
			final float angle = (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
			// The gates stay open until the next baseline. The rotation test uses arc length: the
			// angle in radians times half the distance is how far each finger travelled around the
			// middle. At 200 px apart, 10° gives 17.5 px.
			mPanStarted |= Math.hypot(midX - mStartX, midY - mStartY) >= slop();
			mScaleStarted |= Math.abs(distance - mStartDistance) >= slop();
			mRotateStarted |= Math.abs(Math.toRadians(angle - mStartAngle)) * distance / 2 >= slop();
			boolean changed = false;
			if (mOptions.zoomMatrixWith2Pointers && mScaleStarted && mStartDistance > 0)
			{
				final float start = currentScale(mStartMatrix);
				// Suppose the start scale is 1, the start distance 100 and the distance now 150.
				// The target is 1.5; with a maximum of 1.2 it becomes 1.2, and postScale
				// multiplies by 1.2.
				float target = start * distance / mStartDistance;
				target = Math.max(mMinScale, Math.min(mMaxScale, target));
				// Zoom and rotation both pivot on the starting midpoint and are applied before the
				// translation, so the pinched spot follows the fingers' middle.
				m.postScale(target / start, target / start, mStartX, mStartY);
				changed = true;
			}
			if (mOptions.rotateMatrixWith2Pointers && mRotateStarted)
			{
				m.postRotate(angle - mStartAngle, mStartX, mStartY);
				changed = true;
			}
			if (mOptions.panMatrixWith2Pointers && mPanStarted)
			{
				m.postTranslate(midX - mStartX, midY - mStartY);
				changed = true;
			}
			// If no allowed component is past its slop, the matrix is left unchanged and the event
			// is not consumed.
			if (!changed)
			{
				return false;
			}
		}
		// begin runs before the matrix is set, so onInteractionStart always precedes the first
		// onMatrixChanged of a gesture.
		begin();
		mMatrix.set(m);
		if (mListener != null)
		{
			// The listener receives mMatrix itself, so changing that object changes this class's
			// state.
			mListener.onMatrixChanged(mMatrix, true);
		}
		return true;
	}

	/**
	 * Sets the matrix to the scale and translation, at once or animated, telling the listener as
	 * a change not made by the user; the runnable (may be null) runs when the matrix is there.
	 *
	 * @return false if the matrix is there already
	 */
	public boolean setScaleTranslate(final float sx, final float sy, final float tx, final float ty, final boolean animated, final Runnable r)
	{
		final Matrix target = new Matrix();
		target.setScale(sx, sy);
		target.postTranslate(tx, ty);
		// Matrix.equals compares all nine values exactly. A target already reached still runs the
		// runnable but reports nothing.
		if (target.equals(mMatrix))
		{
			if (r != null)
			{
				r.run();
			}
			return false;
		}
		if (mAnimator != null)
		{
			// Cancelling leaves mMatrix where the old animation stopped, and the new animation
			// starts from there.
			mAnimator.cancel();
		}
		if (mListener != null)
		{
			mListener.onInteractionStart(false);
		}
		if (!animated)
		{
			mMatrix.set(target);
			finish(r);
			return true;
		}
		final float[] from = new float[9];
		final float[] to = new float[9];
		final float[] now = new float[9];
		mMatrix.getValues(from);
		target.getValues(to);
		mAnimator = ValueAnimator.ofFloat(0f, 1f);
		mAnimator.setDuration(ANIMATION_MS);
		// Each of the nine values moves linearly by the animated fraction. Scale 1 to 3 passes
		// through 2 at f = 0.5, although ValueAnimator's default easing reaches that f later than
		// half the duration.
		mAnimator.addUpdateListener(a -> {
			final float f = (float) a.getAnimatedValue();
			for (int i = 0; i < 9; i++)
			{
				now[i] = from[i] + (to[i] - from[i]) * f;
			}
			mMatrix.setValues(now);
			if (mListener != null)
			{
				mListener.onMatrixChanged(mMatrix, false);
			}
			// The last frame has f = 1. Clearing mAnimator first makes hasAnimationEnded true
			// before the end callback and the runnable run.
			if (f >= 1f)
			{
				mAnimator = null;
				if (mListener != null)
				{
					mListener.onInteractionEnd(false);
				}
				if (r != null)
				{
					r.run();
				}
			}
		});
		mAnimator.start();
		return true;
	}

	private void finish(final Runnable r)
	{
		if (mListener != null)
		{
			mListener.onMatrixChanged(mMatrix, false);
			mListener.onInteractionEnd(false);
		}
		if (r != null)
		{
			r.run();
		}
	}
}
