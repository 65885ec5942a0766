package de.brilaro.android.core.ui.dnd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import de.brilaro.android.core.R;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.animation.AnimationScale;

/**
 * A generic view to express a drag and drop and its state to the user.
 * This view intends to be a very cheap way not to create drawing chaches or something like this.
 * If the dragged component knows its overall size, here is a possibility to create
 * a simple bitmap to represent the view during a dnd operation.
 */
public class DnDViewSimple extends DnDView 
{
	private Bitmap mCache;
	private int mWidth;
	private int mHeight;
	private Paint mPaint;
	
	public DnDViewSimple(Context context, DnDAbleView dndView)
	{
		super(context);		
		setDnDAble(dndView);		
		mState = 1;
		setWillNotDraw(false);
		mPaint = new Paint();
		mPaint.setAlpha(200);
		setBackgroundResource(R.drawable.shadow_rect);
	}
	

	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (mCache == null)
		{
			return ;
		}
		// Drawing continues after the view is made GONE until the scale animation has ended.
		if (getVisibility() == View.VISIBLE || (getAnimation() != null && !getAnimation().hasEnded()))
		{
			canvas.drawBitmap(mCache, getPaddingLeft(), getPaddingTop(), mPaint);
		}
	}
	
	/**
	 * Associates the DnDView with a dnd able component which is a good approximation of what the user sees. 
	 * This method must be called before the first measurement happens.
	 * @param dndView
	 */
	public void setDnDAble(DnDAbleView dndView)
	{
		if (mCache == null)
		{
			// The bitmap is at least the minimum size on each side; sizes below 1 leave no cache,
			// so nothing is drawn.
			int w = Math.max(dndView.getDnDWidth(), UIProperties.GetMinSize());
			int h = Math.max(dndView.getDnDHeight(), UIProperties.GetMinSize());	
			if (w <1 || h < 1)
			{
				return;
			}
			mCache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			if (mCache == null)
			{
				return ;
			}
		}
		// The cache only ever grows, reused while it covers the requested size.
		if (mCache.getWidth() >= dndView.getDnDWidth() && mCache.getHeight() >= dndView.getDnDHeight())
		{
			// everything is fine, no recreate, cache is valid
		}
		else
		{
			// we need more space ...
			mCache = Bitmap.createBitmap(Math.max(mCache.getWidth(),dndView.getDnDWidth()),
					Math.max(mCache.getHeight(), dndView.getDnDHeight()), 
					Bitmap.Config.ARGB_8888);
			if (mCache == null)
			{
				return ;
			}
		}
		// Clearing before drawing keeps old pixels out of a reused, larger cache.
		mCache.eraseColor(Color.TRANSPARENT);		
		dndView.drawDnD(new Canvas(mCache));
		int w = Math.max(dndView.getDnDWidth(), UIProperties.GetMinSize());
		int h = Math.max(dndView.getDnDHeight(), UIProperties.GetMinSize());
		// Measured size follows the requested size, not the cache size, so a grown cache shows
		// only its top-left part.
		if (mWidth != w|| mHeight != h)
		{
			mWidth = w;
			mHeight = h;
			forceLayout();
		}
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (mCache == null)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return ;
		}
		setMeasuredDimension(mWidth + getPaddingLeft() + getPaddingRight(), mHeight + getPaddingTop() + getPaddingBottom());
	}

	@Override
	public void switchState(final int newState, boolean fledLeft)
	{
		if (mState == newState)
			return;
		// Leaving sideways only records the new state and stops any running animation.
		if (fledLeft)
		{

			mState = newState;
			setAnimation(null);
			return;
		}
		if (3 == newState)
		{
			// just do a minimize and disappear animation
			Animation a1 = new AnimationScale(1f, 0f, 1f, 0f, getWidth() / 2, getHeight() / 2);
			a1.setDuration(250);
			a1.setFillAfter(true);
			a1.setInterpolator(new DecelerateInterpolator());
			startAnimation(a1);
		}
		mState = newState;
	}

}
