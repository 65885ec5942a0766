package de.brilaro.android.core.ui.dialogs;

import android.content.Context;

/**
 * Each new DialogBuilder{@link de.brilaro.android.core.ui.dialogs.DialogBuilder} must implement this container to be able
 * to set situation independent opening positions.
 * 
 */
public interface ContextContainer
{
	/**
	 * Defines the context for opening position etc. of dialogs by builders.
	 * 
	 * @param f_context Context to be bounded on the caller activity.
	 */
	public void onCreate(Context f_context);
}
