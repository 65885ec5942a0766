/*
 * Declares one no-argument method, startAnimIfNeeded, for implementing views to provide.
 */
package de.brilaro.android.core.ui;

public interface IViewHasSelectionAnimation
{
	void startAnimIfNeeded();
}
