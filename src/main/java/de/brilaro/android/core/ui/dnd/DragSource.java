package de.brilaro.android.core.ui.dnd;

import android.view.View;

public interface DragSource
{
	/**
	 * May be consulted before a drag starts to build the transferred data.
	 */
	public ExportHandler getExportHandler();
	
	public DragSourceListener getDragSourceListener();
	
	public boolean canExport();
	
	/**
	 * add an OnTouchListener to the underlying android View.
	 * @param l the l which should be notified in future for touch events
	 */
	public void addOnTouchListener(View.OnTouchListener l);
}
