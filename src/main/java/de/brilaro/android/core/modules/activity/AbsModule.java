/*
 * Base module that adapts the generic IModule calls to hooks typed with ActivityModuleManager,
 * most of them no-ops or returning false, and acts as an IHandler by forwarding to the manager.
 * The manager reference is stored by onActivityCreate and cleared by onActivityDestroy, which also
 * sets a destroyed flag. getContext and getModuleManager throw outside that window, so subclasses
 * overriding these hooks need to call super.
 */
package de.brilaro.android.core.modules.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import de.brilaro.android.core.app.ActivityModuleManager;
import de.brilaro.android.core.app.IApplication;
import de.brilaro.core.app.IModule;
import de.brilaro.core.app.ModuleDependency;
import de.brilaro.core.app.ModuleLifecycle;
import de.brilaro.core.concurrent.IHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * @deprecated use IModule instead
 */
@Deprecated
public class AbsModule implements IModule,IHandler
{
	/**
	 * Null only when the constructor receives a null array and addModuleDependency is never
	 * called; a call with no arguments yields an empty list.
	 */
	private List<ModuleDependency>	mModuleDependencies;
	private String					mId;
	private boolean					mDestroyed;

	/**
	 * Set only by onActivityCreate and cleared on destroy; every context access goes through it.
	 */
	private ActivityModuleManager			mActivityModuleManager;

	/**
	 * The Object overloads cast to ActivityModuleManager, so any other manager type fails with
	 * ClassCastException before the typed hook runs.
	 */
	@Override
	public ModuleLifecycle onModuleCreate(Object mgm)
	{
		return onModuleCreate((ActivityModuleManager) mgm);
	}

	@Override
	public void onModuleReady(Object mgm)
	{
		onModuleReady((ActivityModuleManager) mgm);
	}

	@Override
	public void reset(Object mgm)
	{
		reset((ActivityModuleManager) mgm);
	}

	public AbsModule(String id, ModuleDependency... dep)
	{
		if ( dep!=null )
		{
			mModuleDependencies = new ArrayList<ModuleDependency>(dep.length);
			for ( ModuleDependency md : dep )
			{
				mModuleDependencies.add( md );
			}
		}
		
		mId = id;
	}

	/**
	 * Subclasses overriding this must call super, otherwise getContext and getModuleManager keep
	 * throwing.
	 */
	public void onActivityCreate(ActivityModuleManager mgm)
	{
		mActivityModuleManager = mgm;

	}

	/**
	 * Creates the list lazily for modules constructed with a null dependency array.
	 */
	protected final void addModuleDependency(ModuleDependency dep)
	{
		if ( mModuleDependencies == null )
		{
			mModuleDependencies = new ArrayList<ModuleDependency>();
		}
		mModuleDependencies.add(dep);
	}

	/**
	 * Marks the module as destroyed and releases the ActivityModuleManager.
	 */
	public void onActivityDestroy(ActivityModuleManager mgm)
	{
		// Nothing here resets the flag, so every later getContext or getModuleManager call throws
		// even if onActivityCreate stored a manager again.
		mDestroyed = true;
		mActivityModuleManager = null;
	}

	public void onActivityCloseOptionsMenu(ActivityModuleManager mgm)
	{

	}

	public void onActivityConfigurationChanged(ActivityModuleManager mgm, Configuration newConfig)
	{

	}

	public boolean onActivityCreateOptionsMenu(ActivityModuleManager mgm,Menu menu)
	{
		return false;
	}

	public boolean onActivityCreatePanelMenu(ActivityModuleManager mgm,int featureId, Menu menu)
	{
		return false;
	}

	public boolean onActivityDispatchKeyEvent(ActivityModuleManager mgm,KeyEvent event)
	{
		return false;
	}

	public boolean onActivityKeyDown(ActivityModuleManager mgm,int keyCode, KeyEvent event)
	{
		return false;
	}

	public boolean onActivityKeyUp(ActivityModuleManager mgm,int keyCode, KeyEvent event)
	{
		return false;
	}

	public boolean onActivityMenuItemSelected(ActivityModuleManager mgm,int featureId, MenuItem item)
	{
		return false;
	}

	public boolean onActivityMenuOpened(ActivityModuleManager mgm,int featureId, Menu menu)
	{
		return false;
	}

	public void onActivityOpenOptionsMenu(ActivityModuleManager mgm)
	{

	}

	public boolean onActivityOptionsItemSelected(ActivityModuleManager mgm,MenuItem item)
	{
		return false;
	}

	public void onActivityPanelClosed(ActivityModuleManager mgm,int featureId, Menu menu)
	{

	}

	public void onActivityPause(ActivityModuleManager mgm)
	{

	}

	public void onActivityPostCreate(ActivityModuleManager mgm,Bundle savedInstanceState)
	{

	}

	public void onActivityPostResume(ActivityModuleManager mgm)
	{

	}

	public boolean onActivityPrepareOptionsMenu(ActivityModuleManager mgm,Menu menu)
	{
		return false;
	}

	public boolean onActivityPreparePanel(ActivityModuleManager mgm,int featureId, View v, Menu menu)
	{
		return false;
	}

	public void onActivityRestart(ActivityModuleManager mgm)
	{

	}

	public void onActivityRestoreInstanceState(ActivityModuleManager mgm,Bundle savedInstanceState)
	{

	}

	public void onActivityResume(ActivityModuleManager mgm)
	{

	}

	public void onActivitySaveInstanceState(ActivityModuleManager mgm,Bundle outState)
	{

	}

	public void onActivityStart(ActivityModuleManager mgm)
	{

	}

	public void onActivityStop(ActivityModuleManager mgm)
	{

	}

	public void onActivityTitleChanged(ActivityModuleManager mgm,	CharSequence title, int color)
	{

	}

	public void onCrash(ActivityModuleManager mgm,Thread thread, Throwable ex)
	{

	}

	public void onModuleReady(ActivityModuleManager mgm)
	{
	}

	public void reset(ActivityModuleManager mgm)
	{
		
	}

	public boolean onActivityResult(ActivityModuleManager mgm,int requestCode,
									int resultCode,
									Intent data)
	{
		// AbsModIntent overrides this and returns true only for request codes it issued.
		return false;
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
	}

	public ModuleLifecycle onModuleCreate(ActivityModuleManager context)
	{
		// Reports this module's initialization as complete before returning, matching the
		// SYNCHRONOUS lifecycle value.
		context.setInitComplete(AbsModule.this);
		return ModuleLifecycle.SYNCHRONOUS;
	}

	@Override
	public String getId()
	{
		return mId;
	}

	@Override
	public List<ModuleDependency> getDependencies()
	{
		// May be null; see the field.
		return mModuleDependencies;
	}

	@Override
	public int getPriority()
	{
		return 0;
	}

	public IApplication getIApplication()
	{
		Activity activity = getContext();
		// getContext throws first if the module is not attached; otherwise this fails when the
		// application class does not implement IApplication.
		if ( !( activity.getApplication() instanceof IApplication ) )
		{
			throw new RuntimeException(
					"parent application is not an IApplication." );
		}

		return (IApplication) activity.getApplication();
	}

	public ActivityModuleManager getModuleManager()
	{
		if ( mDestroyed )
		{
			throw new RuntimeException("the activity is already destroyed");
		}
		if ( mActivityModuleManager == null )
		{
			throw new RuntimeException("context is null, check if module has been already initialized and that you called super in each method");

		}

		return mActivityModuleManager;
	}

	/**
	 * @return Activity
	 */
	public Activity getContext()
	{

		// Checked before the null test so that a destroyed module gets the more specific message.
		if ( mDestroyed )
		{
			throw new RuntimeException("the activity is already destroyed");
		}
		if ( mActivityModuleManager == null )
		{
			throw new RuntimeException("context is null, check if module has been already initialized and that you called super in each method");

		}

		return mActivityModuleManager.getContext();
	}

	@Override
	public boolean post(Runnable r)
	{
		// Posting after destroy returns false instead of throwing; before onActivityCreate it
		// still throws through getModuleManager.
		if (mDestroyed)
		{
			return false;
		}

		return getModuleManager().post(r);
	}

	@Override
	public boolean postDelayed(Runnable r, long delay)
	{
		if (mDestroyed)
		{
			return false;
		}

		return getModuleManager().postDelayed(r,delay);
	}

	@Override
	public void removeCallbacks(Runnable r)
	{
		// Unlike post, this has no destroyed check, so it throws once the module is destroyed.
		getModuleManager().removeCallbacks(r);
	}
}
