package de.brilaro.android.core.app;

/**
 * Marks an application that the activity modules may ask for (AbsModule.getIApplication).
 */
public interface IApplication
{
}
