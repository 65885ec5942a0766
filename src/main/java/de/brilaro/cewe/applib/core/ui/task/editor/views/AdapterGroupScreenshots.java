/*
 * Contract for supplying a bitmap of one group at a requested size.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.views;

import android.graphics.Bitmap;

public interface AdapterGroupScreenshots
{
	public Bitmap getScreenshot(int pGroupIndex, int pWidth,
			int pHeight,Bitmap pRecycle);
}
