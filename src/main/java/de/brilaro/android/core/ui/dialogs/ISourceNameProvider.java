/*
 * Dlg hands this to error dialogs, which use it to turn passedName into the name to display, given
 * a Context.
 */
package de.brilaro.android.core.ui.dialogs;

import android.content.Context;

public interface ISourceNameProvider
{

	String getSourceName(Context context, String passedName);

}
