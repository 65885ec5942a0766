/*
 * Hosts screens either in one pane or, on a tablet in landscape, in two panes split by a divider;
 * the choice is fixed when the view is constructed. addMainView replaces the left pane's content.
 * addSubView puts new content into the right pane when it exists, and into the left pane
 * otherwise. Before a sub view is added, the pane's first child fades out and is removed when the
 * fade ends while the new view slides in; with animations off the old child is removed at once.
 * The fade state in mLastView, mAnimationDisappear and mHasDisappearAnimationEnded is shared by
 * both panes.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.UtilOrientation;

public class ViewContainerFragmentLike extends LinearLayout
{

	/**
	 * Always created, while the right container exists only in the two-pane layout, so a null
	 * check on it tells the two modes apart.
	 */
	private RelativeLayout														mLeftContainer;
	private RelativeLayout														mRightContainer;
	/**
	 * Child faded out by the latest animateDisappear call; the animation listener removes it from
	 * its container when the fade ends.
	 */
	private View																			mLastView;
	private Animation																	mAnimationDisappear;
	/**
	 * False from the start of a fade until its end, so a new call can remove a view that is still
	 * fading instead of waiting.
	 */
	private boolean																		mHasDisappearAnimationEnded	= true;
	private boolean																		mAnimate										= true;


	public ViewContainerFragmentLike(Context context)
	{
		super(context);
		setOrientation(HORIZONTAL);

		if (isTabletView())
		{
			createTabletContainerView();
		} else
		{
			createPhoneContainerView();
		}
	}

	/**
	 * Reads the orientation on each call, while the panes are built only once in the constructor.
	 */
	public boolean isTabletView()
	{
		return UIProperties.IsScreenTablet() && UtilOrientation.isDeviceInLandscapeMode(getContext());
	}
	
	/**
	 * Clears the left pane first, so it holds only the given view; the views it replaces are
	 * removed without any animation.
	 */
	public void addMainView(View v)
	{
		// always add content to left container
		if(mLeftContainer != null)
		{
			mLeftContainer.removeAllViews();
			mLeftContainer.addView(v, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * direction only matters in the one-pane layout, where it picks the slide-in direction; the
	 * right pane always uses the forward slide.
	 */
	public void addSubView(View v, UIStates.UIDirection direction)
	{
		// view will be added to right container in tablet view
		// rel layout to animate disappear/appear
		if (mRightContainer != null)
		{
			animateDisappear(mRightContainer);
			addToRightContainer(v);
		} else if (mLeftContainer != null)
		{
			// view will be added to left container in phone view
			animateDisappear(mLeftContainer);
			addToLeftContainer(v, direction);
		}
	}

	/**
	 * If an earlier fade has started and not ended, its view is removed at once. The container's
	 * first child then becomes mLastView and either fades out over 500 ms and is removed at the
	 * end, or is removed at once when animations are off. Must run before the new view is added,
	 * because child 0 is taken as the outgoing view.
	 */
	private void animateDisappear(final RelativeLayout container)
	{
		if (mAnimationDisappear != null && !mHasDisappearAnimationEnded)
		{
			removeViewFromContainer(container, mLastView);
		}

		if (container.getChildCount() > 0)
		{
			mLastView = container.getChildAt(0);
		} else
		{
			mLastView = null;
		}

		if (mAnimate)
		{
			mAnimationDisappear = createAnimDisappear();
			mAnimationDisappear.setAnimationListener(new Animation.AnimationListener()
			{

				@Override
				public void onAnimationStart(Animation animation)
				{
					mHasDisappearAnimationEnded = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					removeViewFromContainer(container, mLastView);
					mHasDisappearAnimationEnded = true;
				}
			});

			// On an empty container no animation starts, so the listener never fires and the ended
			// flag keeps its value.
			if (mLastView != null)
			{
				mLastView.startAnimation(mAnimationDisappear);
			}
		} else
		{
			removeViewFromContainer(container, mLastView);
		}
	}

	/**
	 * A null view means the container had no earlier child to remove.
	 */
	private void removeViewFromContainer(final ViewGroup container, final View oldView)
	{
		if (oldView == null)
		{
			return;
		}else
		{
			container.removeView(oldView);	
		}
	}

	/**
	 * Appends the view, so it lies above any previous child that is still fading. With animations
	 * on it slides in across the display width, forward or reversed by direction.
	 */
	private void addToLeftContainer(View v, UIStates.UIDirection direction)
	{
		mLeftContainer.addView(v, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		if (mAnimate)
		{
			int displayWidth = getContext().getResources().getDisplayMetrics().widthPixels;

			Animation appear = direction == UIStates.UIDirection.Forward ?
					AbsUserInterfaceState.createAnimAppear(displayWidth) :
					AbsUserInterfaceState.createAnimAppearReverse(displayWidth);
			v.startAnimation(appear);
		}

	}

	private Animation createAnimDisappear()
	{
		AlphaAnimation anim = new AlphaAnimation(1f, 0f);
		anim.setDuration(500);
		anim.setInterpolator(new DecelerateInterpolator());
		return anim;
	}

	private void addToRightContainer(View v)
	{
		mRightContainer.addView(v, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		if (mAnimate)
		{
			int displayWidth = getContext().getResources().getDisplayMetrics().widthPixels;
			Animation appear = AbsUserInterfaceState.createAnimAppear(displayWidth);
			v.startAnimation(appear);
		}
	}

	/**
	 * Adds the left pane, the divider and the right pane in that order, which fixes their
	 * placement from left to right.
	 */
	private void createTabletContainerView()
	{
		mLeftContainer = new RelativeLayout(getContext());
		mRightContainer = new RelativeLayout(getContext());

		android.widget.LinearLayout.LayoutParams leftGravity = new LinearLayout.LayoutParams(
				0,
				LayoutParams.MATCH_PARENT);
		// The weights with a zero width split the row 62 to 38, with a 1 dp divider between the
		// two sides.
		leftGravity.weight = 0.62f;
		addView(mLeftContainer, leftGravity);

		View separator = new View(getContext());
		separator.setBackgroundColor(getContext().getResources().getColor(R.color.pricelist_divider_color));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIProperties.dipToPix(1), LayoutParams.MATCH_PARENT);
		addView(separator, layoutParams);

		LinearLayout.LayoutParams rightGravity = new LinearLayout.LayoutParams(
				0,
				LayoutParams.MATCH_PARENT);
		rightGravity.weight = 0.38f;
		addView(mRightContainer, rightGravity);
	}

	/**
	 * One-pane layout: mRightContainer stays null, and that is how addSubView routes content to
	 * the left pane.
	 */
	private void createPhoneContainerView()
	{
		mLeftContainer = new RelativeLayout(getContext());
		addView(mLeftContainer);
	}

	/**
	 * Affects only calls made afterwards; a fade that is already running finishes as started.
	 */
	public void enableAnimations()
	{
		mAnimate = true;
	}
	
	public void disableAnimations()
	{
		mAnimate = false;
	}
}
