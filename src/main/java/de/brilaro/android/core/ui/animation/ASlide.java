/*
 * Slides a view between a closed offset and an open offset by reusing one AnimationAlpha whose
 * interpolated alpha value is read as a position, not as an opacity. open() and close() set the
 * animation's range, start it, and move the state to OPENING or CLOSING. The animation's end
 * callback then completes the move to OPEN or CLOSED and hides the view if visibility changes are
 * enabled. Each phase is reported to an optional SlideListener.
 */
package de.brilaro.android.core.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * The slide view plays scrolling- and slide-in animations to a view.
 */
public class ASlide
{
	// Parameter ////////////////////////////////////////////////////////////////////////////////////////////////////
	private final long			DURATION_ANIM_OPENCLOSE	= 400;
	/**
	 * Starts at 400 ms; setDuration changes this field and the live animation together.
	 */
	private long				mDuration				= DURATION_ANIM_OPENCLOSE;
	private View				mView;
	/**
	 * Fixed at construction; decides whether the idle animation rests at mTo (open) or mFrom
	 * (closed).
	 */
	private final boolean		mOpenAtStart;
	// //////////////////////////////////////

	// Variables ////////////////////////////////////////////////////////////////////////////////////////////////////
	private int					mFrom					= 0;
	/**
	 * open() animates mFrom to mTo and close() animates mTo to mFrom.
	 */
	private int					mTo						= 0;
	private AnimationAlpha		mAnimOpenClose;
	/**
	 * Reused buffer for getPositionOffset, so sampling allocates nothing per call.
	 */
	private Transformation		mTrans					= new Transformation();
	private SlideListener		mListener;
	// //////////////////////////////////////

	// States ///////////////////////////////////////////////////////////////////////////////////////////////////////
	private int					mState					= 0;
	private final int			OPEN					= 2;
	private final int			OPENING					= 1;
	private final int			CLOSED					= 0;
	private final int			CLOSING					= 3;
	private boolean				mChangeVisibility		= true;
	/**
	 * When true, the animation is only started and the view reads offsets through
	 * getPositionOffset during layout; when false, the animation is handed to View.startAnimation.
	 */
	private boolean				mIsLayoutAnimation		= true;

	// Methods //////////////////////////////////////////////////////////////////////////////////////////////////////
	public ASlide(View f_view, int f_from, int f_to, boolean f_openAtStart, boolean f_changeVisibility,
			boolean f_isLayoutAnimation)
	{
		mOpenAtStart = f_openAtStart;
		mView = f_view;
		mFrom = f_from;
		mTo = f_to;
		mChangeVisibility = f_changeVisibility;
		mIsLayoutAnimation = f_isLayoutAnimation;

		// Sets the visibility to gone in case of animation
		if (!f_openAtStart && f_changeVisibility)
			f_view.setVisibility(View.GONE);

		// Must follow the field assignments, because initAnimation reads mOpenAtStart, mFrom and
		// mTo.
		initAnimation();

		// The state is set directly, so no listener callback fires for the initial position.
		if (f_openAtStart)
			mState = OPEN;
		else
			mState = CLOSED;
	}

	public ASlide(View f_view, int f_from, int f_to, boolean f_openAtStart)
	{
		this(f_view, f_from, f_to, f_openAtStart, true, true);
	}

	/**
	 * Acts only on a real change and resets the animation to rest at one end without changing
	 * mState; for example, 0 to 200, closed at start, gives the range 0..0, so the offset reads 0.
	 */
	public void setTranslocation(int f_from, int f_to)
	{
		if (mFrom != f_from || mTo != f_to)
		{
			mFrom = f_from;
			mTo = f_to;
			if (mOpenAtStart)
				mAnimOpenClose.set(f_to, mTo);
			else
				mAnimOpenClose.set(f_from, f_from);
		}
	}

	/**
	 * From equals to, so before any open or close the offset stays at the rest position;
	 * fill-after keeps the last value once an animation has ended.
	 */
	private void initAnimation()
	{
		if (mOpenAtStart)
			mAnimOpenClose = new AnimationAlpha(mTo, mTo);
		else
			mAnimOpenClose = new AnimationAlpha(mFrom, mFrom);

		mAnimOpenClose.setInterpolator(new DecelerateInterpolator());
		mAnimOpenClose.setDuration(mDuration);
		mAnimOpenClose.setFillAfter(true);
		mAnimOpenClose.startNow();

		mAnimOpenClose.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{}

			@Override
			public void onAnimationRepeat(Animation animation)
			{}

			// Android invokes this from getTransformation once the duration has passed; only a
			// CLOSING or OPENING state advances, so the end of the idle animation changes nothing.
			@Override
			public void onAnimationEnd(Animation animation)
			{
				if (mState == CLOSING)
				{
					mState = CLOSED;
					// Hidden only after the slide-out finishes, so the view stays drawn while
					// closing.
					if (mChangeVisibility)
						mView.setVisibility(View.GONE);

					// Send a notification that view is closed now:
					if (mListener != null)
						mListener.onClosed();
				}
				else if (mState == OPENING)
				{
					mState = OPEN;

					// Send a notification that view is open now:
					if (mListener != null)
						mListener.onOpened();
				}
			}
		});
	}

	public void setChangeVisibility(boolean f_changeVisibility)
	{
		this.mChangeVisibility = f_changeVisibility;
	}

	public void setDuration(long f_duration)
	{
		if (mAnimOpenClose != null)
			mAnimOpenClose.setDuration(f_duration);
		this.mDuration = f_duration;
	}

	/**
	 * Samples the animation at the animation clock and truncates the value; for 0 to 200 with the
	 * decelerate curve, 200 ms into 400 ms gives 0.75, so 150.
	 */
	public int getPositionOffset()
	{
		mAnimOpenClose.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTrans);
		return (int) mTrans.getAlpha();
	}

	/**
	 * Returns false when already open or opening; from CLOSING it restarts at mFrom, not at the
	 * current offset.
	 */
	public boolean open()
	{
		if (mState != OPEN && mState != OPENING)
		{
			// Made visible before starting, so the slide-in is drawn.
			if (mChangeVisibility)
				mView.setVisibility(View.VISIBLE);
			if (mIsLayoutAnimation)
				mView.requestLayout();

			mAnimOpenClose.set(mFrom, mTo);

			if (mIsLayoutAnimation)
				mAnimOpenClose.start();
			else
				mView.startAnimation(mAnimOpenClose);

			mState = OPENING;

			// Send a notification that view is opening now:
			if (mListener != null)
				mListener.onOpen();

			return true;
		}
		return false;
	}

	public boolean close()
	{
		if (mState != CLOSED && mState != CLOSING)
		{
			if (mIsLayoutAnimation)
				mView.requestLayout();

			mAnimOpenClose.set(mTo, mFrom);
			mAnimOpenClose.start();

			if (mIsLayoutAnimation)
				mAnimOpenClose.start();
			else
				mView.startAnimation(mAnimOpenClose);

			mState = CLOSING;

			// Send a notification that view is closing now:
			if (mListener != null)
				mListener.onClose();

			return true;
		}
		return false;
	}

	public boolean animHasEnded()
	{
		return mAnimOpenClose.hasEnded();
	}

	/**
	 * OPENING counts as open, so toggling during an opening closes the view.
	 */
	public void openClose()
	{
		if (mState == CLOSED || mState == CLOSING)
			open();
		else
			close();
	}

	public boolean isOpenOrOpening()
	{
		return (mState == OPEN || mState == OPENING);
	}

	public boolean isCloseOrClosing()
	{
		return (mState == CLOSED || mState == CLOSING);
	}

	public boolean isOpening()
	{
		return mState == OPENING;
	}

	public boolean isClosing()
	{
		return mState == CLOSING;
	}

	public void setSlideListener(SlideListener f_listener)
	{
		this.mListener = f_listener;
	}

	// Interface ////////////////////////////////////////////////////////////////////////////////////////////////////
	public interface SlideListener
	{
		/**
		 * onOpen and onClose fire as open() and close() start the animation; onOpened and onClosed
		 * fire from its end callback.
		 */
		public abstract void onOpen();

		public abstract void onOpened();

		public abstract void onClose();

		public abstract void onClosed();
	}
}
