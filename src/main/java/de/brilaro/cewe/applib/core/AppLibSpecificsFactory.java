/*
 * Loads the application-specific implementation of IAppLibSpecifics by reflection, once, and hands
 * it out through a lazily created singleton. If the class cannot be found or instantiated, the
 * error is logged and getAppSpecifics returns null.
 */
package de.brilaro.cewe.applib.core;

import org.slf4j.LoggerFactory;

/**
 * The Specifics Factory, which at first creates the specifics on instantiation.
 */
public class AppLibSpecificsFactory
{
  private IAppLibSpecifics mSpecifics;

  private static AppLibSpecificsFactory sInstance;

  private AppLibSpecificsFactory()
  {
    try
    {
      // The implementation is found by its fixed class name. It needs a public no-argument
      // constructor for newInstance to succeed.
      Class<?> clazz = Class.forName("de.brilaro.cewe.AppSpecifics");
      LoggerFactory.getLogger(getClass()).info("active app specifics: " + clazz.getName());
      mSpecifics = (IAppLibSpecifics) clazz.newInstance();
    }
    catch (Exception e)
    {
      LoggerFactory.getLogger(AppLibSpecificsFactory.class).error("failed to instantiate AppLibSpecifics", e);
    }
  }

  public static AppLibSpecificsFactory getInstance()
  {
    // Creation happens on the first call; every later call returns the same instance, including
    // one whose specifics failed to load.
    if (sInstance == null)
    {
      sInstance = new AppLibSpecificsFactory();
    }
    return sInstance;
  }

  private IAppLibSpecifics getSpecifics()
  {
    return mSpecifics;
  }

  public static IAppLibSpecifics getAppSpecifics()
  {
    return getInstance().getSpecifics();
  }
}
