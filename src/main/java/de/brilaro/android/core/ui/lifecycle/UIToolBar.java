package de.brilaro.android.core.ui.lifecycle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;

import androidx.appcompat.widget.Toolbar;

import de.brilaro.android.core.R;

/**
 * A custom subclass for toolbar which is aware about the standard actionbar and will block all touch
 * events if the action mode is active
 */
public class UIToolBar extends Toolbar implements CustomSwitchingAnimation
{

	private StandardActionbarConfigurator actionbarConfigurator = null;
	private boolean mRespectInLayout = true;

	public UIToolBar(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public UIToolBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, R.attr.toolbarStyle);
	}

	/**
	 * Set the standard action bar configurator which will be checked for the action mode status
	 */
	public void setActionBarConfigurator(StandardActionbarConfigurator configurator)
	{
		actionbarConfigurator = configurator;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Returning false drops the whole gesture while action mode is active, so toolbar items
		// cannot be pressed under the action mode bar.
		if (actionbarConfigurator != null && actionbarConfigurator.isActionModeActive())
		{
			return false;
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Also detaches the configurator, so touch blocking is off until a new one is set.
	 */
	public void clear()
	{
		removeAllViews();
		actionbarConfigurator = null;
	}

	/**
	 * Only stored here; the layout code reading it decides what it means.
	 */
	public void setRespectInLayout(boolean respectInLayout)
	{
		mRespectInLayout = respectInLayout;
	}

	public boolean isRespectInLayout()
	{
		return mRespectInLayout;
	}

	/**
	 * Null means this toolbar uses no custom appear or disappear animation during state switches.
	 */
	@Override
	public Animation getAppearAnimation(Context ctx, boolean asContinuation)
	{
		return null;
	}

	@Override
	public Animation getDisappearAnimation(Context ctx, boolean asContinuation)
	{
		return null;
	}

}
