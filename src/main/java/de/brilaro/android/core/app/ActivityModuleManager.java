package de.brilaro.android.core.app;

import android.app.Activity;

import de.brilaro.android.core.modules.activity.AbsModule;
import de.brilaro.core.app.AbsModuleManager;

import java.util.List;

/**
 * The module manager of one activity: it creates the activity's modules in the order of their
 * dependencies and gives them the activity as their context.
 */
public class ActivityModuleManager extends AbsModuleManager<AbsModule>
{
	private final Activity mActivity;

	public ActivityModuleManager(final Activity activity, final List<AbsModule> modules)
	{
		super(modules);
		mActivity = activity;
	}

	public Activity getContext()
	{
		return mActivity;
	}

	@Override
	public boolean postDelayed(final Runnable r, final long delayMillis)
	{
		return mHandler.postDelayed(r, delayMillis);
	}

	@Override
	public void removeCallbacks(final Runnable r)
	{
		mHandler.removeCallbacks(r);
	}
}
