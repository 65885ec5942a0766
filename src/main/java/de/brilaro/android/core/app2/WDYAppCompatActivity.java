/*
 * Forwards lifecycle, input, menu and result callbacks to the dispatcher of a lazily created
 * ServiceActivityEvents. Setup callbacks run the framework first and then the dispatcher, pause
 * and stop dispatch before the framework, and onDestroy destroys the events instead of
 * dispatching. For back, activity result, key and menu-item events the dispatcher goes first, and
 * the framework runs only when no listener handled the event.
 */
package de.brilaro.android.core.app2;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import de.brilaro.android.core.app2.service.ServiceActivityEvents;

import std.services.ServiceContainer;
import std.services.ServiceContainerHolder;

/**
 * An AppCompatActivity that hands its lifecycle to a ServiceActivityEvents, so that services
 * register for the activity's events instead of the activity overriding them. Its service
 * container is the application's, when the application holds one.
 */
public class WDYAppCompatActivity extends AppCompatActivity implements ServiceContainerHolder
{
	/**
	 * Shared by getActivityEvents, dispatch and onDestroy; null until first use.
	 */
	private ServiceActivityEvents<WDYAppCompatActivity> mEvents;

	/**
	 * Created on first use, which must come after the activity is attached to its application.
	 */
	@SuppressWarnings("unchecked")
	public <A extends WDYAppCompatActivity> ServiceActivityEvents<A> getActivityEvents()
	{
		if (mEvents == null)
		{
			mEvents = new ServiceActivityEvents<>(this);
		}
		// The cast is unchecked because A is erased at runtime.
		return (ServiceActivityEvents<A>) mEvents;
	}

	private ServiceActivityEvents.ActivityEventCallback<WDYAppCompatActivity> dispatch()
	{
		// Goes through getActivityEvents, so the first dispatched callback creates the events if
		// nothing has done so before.
		return this.<WDYAppCompatActivity>getActivityEvents().getEventDispatcher();
	}

	@Override
	public ServiceContainer getServiceContainer()
	{
		return getActivityEvents().getServiceContainer();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		dispatch().onActivityCreate(this, savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		dispatch().onActivityPostCreate(this, savedInstanceState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		dispatch().onActivityStart(this);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		dispatch().onActivityRestart(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		dispatch().onActivityResume(this);
	}

	@Override
	protected void onPause()
	{
		// The dispatcher sees the pause while the activity is still resumed, the reverse of
		// onResume's order.
		dispatch().onActivityPause(this);
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		dispatch().onActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Destroys the events rather than dispatching a callback, before the framework's own
		// destroy runs.
		getActivityEvents().destroy();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		dispatch().onActivityNewIntent(this, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A listener returning true consumes the result, and the framework's handling is skipped.
		if (!dispatch().onActivityResult(this, requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		dispatch().onActivityRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	public void onBackPressed()
	{
		if (!dispatch().onActivityBackPressed(this))
		{
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// When a listener handles the key, super.onKeyDown is never called.
		return dispatch().onActivityKeyDown(this, keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return dispatch().onActivityKeyUp(this, keyCode, event) || super.onKeyUp(keyCode, event);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		dispatch().onLowMemory(this);
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		dispatch().onActivityConfigurationChanged(this, newConfig);
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Listeners add to outState after the framework has written its own state.
		dispatch().onActivitySaveInstanceState(this, outState);
	}

	@Override
	protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		dispatch().onActivityRestoreInstanceState(this, savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The non-short-circuit | makes super.onCreateOptionsMenu run even when a listener builds
		// the menu, and the menu is shown if either side asks for it.
		return dispatch().onActivityCreateOptionsMenu(this, menu) | super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item)
	{
		// Unlike menu creation, a handled item skips super.onOptionsItemSelected.
		return dispatch().onActivityOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
	}
}
