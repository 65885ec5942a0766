/*
 * Float progress callback that can also take a text to display.
 */
package de.brilaro.android.core.ui.dialogs;

import de.brilaro.core.lang.ProgressCallback;

public interface ProgressWithTextCallback extends ProgressCallback<Float>
{
	void setText(CharSequence cs);
}
