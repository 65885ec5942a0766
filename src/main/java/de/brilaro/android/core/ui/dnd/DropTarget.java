package de.brilaro.android.core.ui.dnd;

import android.view.MotionEvent;

public interface DropTarget
{
	public ImportHandler getImportHandler();
	
	public DropTargetListener getDropTargetListener();
	
	/**
	 * Checked together with the import handler before a drop is offered.
	 */
	public boolean canImport();
	
	/**
	 * This method should check again intersection which point of a dragged data object. this method
	 * returns true if the target can import data at the current position of the given MotionEvent in
	 * its coordinate system or false if it cant import data at the given position. Returns false
	 * if there is nothing under that MotionEvent!
	 * 
	 * @param ev
	 * @return
	 */
	public boolean movedOver(MotionEvent ev);

}
