package de.brilaro.android.core.app2;

import android.app.Application;

import std.services.ContainerFactory;
import std.services.ServiceContainer;
import std.services.ServiceContainerHolder;
import std.services.ServiceDSL;

/**
 * Base class of the application: it holds the application wide service container, which the
 * activities share, and exports itself as the Application service.
 */
public class WDYApplication extends Application implements ServiceContainerHolder
{
	private final ServiceContainer mContainer = ContainerFactory.create();

	@Override
	public void onCreate()
	{
		super.onCreate();
		mContainer.declare(new ServiceDSL.Module()
		{
			ServiceDSL.export<Application> app = () -> WDYApplication.this;
		}).start();
	}

	@Override
	public ServiceContainer getServiceContainer()
	{
		return mContainer;
	}
}
