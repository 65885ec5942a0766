/*
 * Abstract base that builds a Transferable from a DragSource and decides for each source and
 * target pair whether export is allowed.
 */
package de.brilaro.android.core.ui.dnd;

import android.content.Context;

/**
 * creates a Transferable from a drag source.
 */
public abstract class ExportHandler
{
	protected Context mContext;
	
	public ExportHandler(Context con)
	{
		mContext = con;
	}
	public abstract Transferable createTransferable(DragSource source);
		
	public abstract boolean canExport(DragSource source, DropTarget target);
}
