/*
 * Draws a thin divider: a LinearLayout filled with the given background colour and at least mSize
 * pixels tall.
 */
package de.brilaro.android.views;

import android.content.Context;
import android.widget.LinearLayout;

import de.brilaro.android.core.ui.UIProperties;

public class ViewSplitter extends LinearLayout {
	
	private int mSize = UIProperties.dipToPix(1);

	public ViewSplitter(Context context, int backgroundColor) {
		super(context);
		setBackgroundColor(backgroundColor);
		// Only a minimum height is set, so a parent layout may still stretch the splitter taller.
		setMinimumHeight(mSize);
	}
	
}
