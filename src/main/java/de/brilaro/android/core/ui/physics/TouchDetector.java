/*
 * Turns raw MotionEvents on a view into click, long-click, scroll and fling callbacks on a
 * TouchListener. While the finger is down it scrolls the view directly; on release it hands the
 * negated scroll offset and the release velocity to a Dynamics. computeScrollOffset then steps
 * that Dynamics each time it is called and reports the fling start and the idle state.
 * m_touchState goes from 1 (down) to 2 (immediate scroll) to 3 (late scroll), or to 4 after a
 * consumed long click. setDynamics must be called before the first ACTION_DOWN, because startTouch
 * calls into m_dynamics without a null check.
 */
package de.brilaro.android.core.ui.physics;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

/**
 * The Class TouchDetector.
 */
public class TouchDetector implements ITouchDetector, View.OnTouchListener
{
	private int m_touchStartX;
	private int m_touchStartY;
	private long m_touchStartTime;
	private int m_scrollStartX;
	private int m_scrollStartY;
	// 0 none, 1 down, 2 immediate scroll, 3 late scroll, 4 long click consumed
	private int m_touchState = 0;
	// 0 none, 1 fling, 2 immediate scroll, 3 late scroll
	private int m_scrollState = 0;
	private boolean mIsFlingAllowed;
	/**
	 * Replaced in the constructor by the scaled touch slop.
	 */
	private int m_touchImmediateScrollThreshold = 10;
	/**
	 * Late scroll needs the finger outside this many pixels and held longer than
	 * m_touchLateScrollTime milliseconds.
	 */
	private int m_touchLateScrollThreshold = 60;
	private int m_touchLateScrollTime = 300;
	private ITouchDetector.TouchListener m_target;

	private View m_targetView;
	private boolean m_scrollAlways = false;
	/**
	 * 0 scrolls and flings along Y; any other value uses X.
	 */
	private int mLayoutMode = 0;
	private float mLastVelocity = 0;

	private float m_maximumVelocity;

	private Dynamics m_dynamics;
	/**
	 * The view that computeScrollOffset moves after a release; while it is null, no scrolling or
	 * callbacks happen.
	 */
	private View mViewEndTouch;
	private VelocityTracker m_velocityTracker;
	private boolean m_isScrollAllowed;

	private Runnable m_longPressRunnable;

	private final Handler mHandler;

	/**
	 * Instantiates a new input handler.
	 */
	public TouchDetector(ITouchDetector.TouchListener l, final View view, int layoutMode)
	{
		// A null listener is rejected immediately, since every touch path calls it without
		// checking.
		if(l == null)
		{
			throw new IllegalStateException();
		}
		// Posted long-press checks run on the looper of the thread that builds this detector.
		mHandler = new Handler(Looper.myLooper());
		m_target = l;
		
		m_maximumVelocity = ViewConfiguration.get(view.getContext()).getScaledMaximumFlingVelocity();
		m_touchImmediateScrollThreshold = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
		m_targetView = view;
		mLayoutMode = layoutMode;
	}

	@Override
	public void snapTo(int i)
	{
		// If both limits are already at the target, nothing happens; otherwise both are pinned
		// there and the release logic runs with the distance to the limit as the velocity.
		if(m_dynamics.getCurrentMinPosition() == i && m_dynamics.getCurrentMaxPosition() == i)
		{
			return;
		}
		setScrollingIsAllowed(true);
		m_dynamics.setCurrentMaxPosition(i);
		m_dynamics.setCurrentMinPosition(i);
		scrollInsideLimitsIfNeeded();
	}

	/*
	 * Scroll on every move, without waiting for a scroll gesture to be detected.
	 */
	@Override
	public void setScrollAlways(boolean b)
	{
		m_scrollAlways = b;
	}

	/*
	 * Enqueue the hold check over the time.
	 */
	private void startLongPressCheck(final View view)
	{
		if (m_longPressRunnable == null)
		{
			m_longPressRunnable = new Runnable()
			{
				public void run()
				{
					// Fires only if the touch is still in the plain down state; scrolling, release
					// or cancel has already moved the state away from 1.
					if (m_touchState == 1)
					{
						if(m_target.TD_longClickAt(screen2ViewX(view,m_touchStartX), screen2ViewY(view, m_touchStartY)))
						{
							// State 4 makes the later ACTION_UP skip TD_clickAt, and it blocks the
							// immediate-scroll check.
							m_touchState = 4;
						}
					}
				}
			};
		}
		
		mHandler.postDelayed(m_longPressRunnable, ViewConfiguration.getLongPressTimeout());
	}

	/*
	 * Setup all touch coordinates needed later for comparisons
	 */
	private void startTouch(final View view, final MotionEvent event)
	{
		// Recycles any previous tracker and detaches the view from a running fling, so the fling
		// stops driving the scroll.
		stop();
		m_touchStartX = (int) event.getX();
		m_touchStartY = (int) event.getY();
		m_touchStartTime = SystemClock.uptimeMillis();
		m_scrollStartX = view.getScrollX();
		m_scrollStartY = view.getScrollY();
		startLongPressCheck(view);
		m_velocityTracker = VelocityTracker.obtain();
		m_velocityTracker.addMovement(event);
		m_touchState = 1;
		m_isScrollAllowed = true;
		mIsFlingAllowed = true;
		m_dynamics.resetMaxMinPosition();
	}

	public void setScrollingIsAllowed(boolean b)
	{
		m_isScrollAllowed = b;
	}

	/**
	 * Stop.
	 */
	@Override
	public void stop()
	{
		m_isScrollAllowed = false;
		if (m_targetView != null)
		{
			mViewEndTouch = null;
		}
		if (m_velocityTracker != null)
		{
			m_velocityTracker.recycle();
			m_velocityTracker = null;
		}
		m_scrollState = 0;
	}

	private void endTouch(final View view, final float vX)
	{
		if (m_velocityTracker != null)
		{
			m_velocityTracker.recycle();
			m_velocityTracker = null;
		}
		if (m_longPressRunnable != null)
		{
			mHandler.removeCallbacks(m_longPressRunnable);
		}
		mLastVelocity = vX;
		if (m_dynamics != null)
		{
			if (mLayoutMode == 0)
			{
				// Dynamics positions are negated scroll offsets, so a finger moving down (positive
				// velocity) lowers scrollY and raises the position in the same direction.
				m_dynamics.setState(-view.getScrollY(), vX, AnimationUtils.currentAnimationTimeMillis());
			}
			else
			{
				m_dynamics.setState(-view.getScrollX(), vX, AnimationUtils.currentAnimationTimeMillis());
			}
			mViewEndTouch = view;
			view.invalidate();
		}
		m_touchState = 0;
	}

	@Override
	public boolean computeScrollOffset()
	{
		if (m_dynamics != null && m_isScrollAllowed && mViewEndTouch != null)
		{
			boolean alive;
			alive = m_dynamics.update(AnimationUtils.currentAnimationTimeMillis());
			// The view keeps following the dynamics while they run, or while a touch or scroll
			// state is still set.
			if (alive || m_touchState != 0 || m_scrollState != 0)
			{
				if (mLayoutMode == 0)
					mViewEndTouch.scrollTo(0, -(int) m_dynamics.getPosition());
				else
					mViewEndTouch.scrollTo(-(int) m_dynamics.getPosition(), 0);

				if (alive)
				{
					// notify the start of the fling once
					if (mIsFlingAllowed && m_scrollState != 1)
					{
						m_scrollState = 1;
						if (mLayoutMode == 0)
						{
							m_target.TD_onFling(0, mLastVelocity);
						}
						else
						{
							m_target.TD_onFling(mLastVelocity, 0);
						}
					}
					return true;
				}
				else
				{
					// Clearing the view makes later calls return false until the next release.
					mViewEndTouch = null;
					m_scrollState = 0;
					m_target.TD_onIdle();
					return false;
				}
			}
		}
		return false;

	}

	/**
	 * The view coordinates versus the screen coordinates. Screen coordinates are always seen from the top. View coordinates may have a different origin
	 */
	public int screen2ViewX(final View view, int screenX)
	{
		return screenX + view.getScrollX();
	}

	public int screen2ViewY(final View view, int screenY)
	{
		return screenY + view.getScrollY();
	}

	/**
	 * Sets the dynamics.
	 * 
	 * @param scrollerValues
	 *            the new dynamics
	 */
	@Override
	public void setDynamics(Dynamics scrollerValues)
	{
		if (m_dynamics != null)
		{
			// Carries the old position and velocity over, so swapping dynamics mid-animation
			// continues smoothly.
			scrollerValues.setState(m_dynamics.getPosition(), m_dynamics.getVelocity(), AnimationUtils.currentAnimationTimeMillis());
		}
		m_dynamics = scrollerValues;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		m_targetView = v;
		int screenX = (int) event.getX();
		int screenY = (int) event.getY();
		// Raw getAction is used, so a second pointer or a cancel reaches default and ends the
		// touch with zero velocity.
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				startTouch(v, event);
				m_target.TD_downAt(screen2ViewX(v,screenX), screen2ViewY(v, screenY));
				break;
			case MotionEvent.ACTION_MOVE:
				if (m_touchState == 2)
				{
					if (m_velocityTracker != null && startLateScrollIfNeeded(v, screenX, screenY))
					{
						m_velocityTracker.addMovement(event);
						m_target.TD_onLateTouch(m_velocityTracker.getXVelocity(), m_velocityTracker.getYVelocity());
					}
				}
				else if (m_touchState == 1 && m_velocityTracker != null && startImmediateScrollIfNeeded(v, screenX, screenY))
				{
					m_velocityTracker.addMovement(event);
					m_velocityTracker.computeCurrentVelocity(1000, m_maximumVelocity);
					m_target.TD_onImmediateTouch(m_velocityTracker.getXVelocity(), m_velocityTracker.getYVelocity());
				}

				// Follows the finger: a start scrollY of 200 and a finger moving from y 500 to 450
				// gives scrollTo(0, 250).
				if ((m_scrollAlways || m_touchState == 2 || m_touchState == 3) && m_isScrollAllowed)
				{
					if (m_velocityTracker != null)
					{
						m_velocityTracker.addMovement(event);
					}

					if (mLayoutMode == 0)
						v.scrollTo(0, m_scrollStartY + (m_touchStartY - screenY));
					else
						v.scrollTo(m_scrollStartX + (m_touchStartX - screenX), 0);
				}

				break;
			case MotionEvent.ACTION_UP:
				{
					float velocity = 0;
					// Still in state 1 on release means no scroll or long click happened, so this
					// counts as a click; velocity stays 0.
					if (m_touchState == 1)
					{

						m_target.TD_clickAt(screen2ViewX(v,screenX), screen2ViewY(v, screenY));
						mIsFlingAllowed = false;
					}
					else if (m_touchState >= 2)
					{
						if (m_velocityTracker != null)
						{
							m_velocityTracker.addMovement(event);
							// Pixels per second, capped at the system's maximum fling velocity.
							m_velocityTracker.computeCurrentVelocity(1000, m_maximumVelocity);
							if (mLayoutMode == 0)
								velocity = m_velocityTracker.getYVelocity();
							else
								velocity = m_velocityTracker.getXVelocity();
						}
					}

					// Runs for clicks too, so the dynamics can settle any out-of-limit position.
					endTouch(v, velocity);

					m_target.TD_upAt(screen2ViewX(v,screenX), screen2ViewY(v, screenY));

				}

				break;
			default:
				endTouch(v, 0);
				break;
		}
		return true;
	}

	private boolean startImmediateScrollIfNeeded(View view, int screenX, int screenY)
	{
		// Leaving a square of half-width slop around the start begins scrolling; for example, with
		// a slop of 16 and a start x of 100, a move to x 117 triggers it and cancels the long
		// press.
		if (screenX < m_touchStartX - m_touchImmediateScrollThreshold || screenX > m_touchStartX + m_touchImmediateScrollThreshold || screenY < m_touchStartY
				- m_touchImmediateScrollThreshold || screenY > m_touchStartY + m_touchImmediateScrollThreshold)
		{
			mHandler.removeCallbacks(m_longPressRunnable);
			m_touchState = 2;
			m_scrollState = 2;
			return true;
		}

		return false;
	}

	/*
	 * Detect a scroll that leaves the late scroll margin after the touch was held longer than the late scroll time.
	 */
	private boolean startLateScrollIfNeeded(View view, int screenX, int screenY)
	{
		// Example: a finger 70 px from the start after 350 ms enters late scroll, but the same
		// move at 250 ms does not.
		long touchDuration = SystemClock.uptimeMillis() - m_touchStartTime;

		if (screenX >= m_touchStartX - m_touchLateScrollThreshold && screenX <= m_touchStartX + m_touchLateScrollThreshold && screenY >= m_touchStartY - m_touchLateScrollThreshold
				&& screenY <= m_touchStartY + m_touchLateScrollThreshold)
		{
			return false;
		}

		if (touchDuration > m_touchLateScrollTime)
		{
			m_touchState = 3;
			m_scrollState = 3;
			return true;
		}
		return false;

	}

	public void scrollInsideLimitsIfNeeded()
	{
		if (m_dynamics == null || m_targetView == null)
		{
			return;
		}
		float distanceToLimit = m_dynamics.getDistanceToLimit();
		// A nonzero distance is used directly as the release velocity, which starts the dynamics
		// moving back toward the limit.
		if (distanceToLimit != 0)
		{

			endTouch(m_targetView, distanceToLimit);

		}

	}
}
