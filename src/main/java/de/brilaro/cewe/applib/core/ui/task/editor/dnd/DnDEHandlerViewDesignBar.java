/*
 * Builds the drag payload when an entry in a design bar is pressed. The pressed position from the
 * bar's pressed handler selects a DesignDocument from the bar's adapter. That document and a
 * wrapper around the pressed view are stored in one DnDTransferableDesignDocument, which every
 * call returns. The caller passes the context in explicitly instead of it being read from the
 * bar's view. canExport answers false for any source and target.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dnd;

import android.content.Context;
import android.view.View;

import de.brilaro.android.core.ui.dnd.DnDAbleView;
import de.brilaro.android.core.ui.dnd.DnDViewSimple;
import de.brilaro.android.core.ui.dnd.DragSource;
import de.brilaro.android.core.ui.dnd.DropTarget;
import de.brilaro.android.core.ui.dnd.ExportHandler;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.IBarDnD;
import de.brilaro.cewe.svg_designs.elements.DesignDocument;
import de.brilaro.core.log.Log;

public class DnDEHandlerViewDesignBar extends ExportHandler {

	
	/**
	 * Shared by all drags; set refills this instance on each call, and the same reference is
	 * returned every time.
	 */
	private DnDTransferableDesignDocument mTrans;
	private final IBarDnD mDndBar;
	private DnDViewSimple mDnDView;

	public DnDEHandlerViewDesignBar(IBarDnD barDnD, Context ctx) {
		super(ctx);
		this.mTrans = new DnDTransferableDesignDocument();

		this.mDndBar = barDnD;
	}

	@Override
	public Transferable createTransferable(DragSource dragSource) {
		Integer pressedPosition = mDndBar.getPressedHandler().getPressedItemPosition();
		View pressedView = mDndBar.getPressedHandler().getPressedView();

		// A missing or negative position, or a missing pressed view, ends the drag start with null
		// after a debug log.
		if (pressedPosition == null || pressedPosition.intValue() < 0 || pressedView == null) {
			Log.d(getClass(), "Something went wrong ... A transferable for Image Container Export Handler could not have been created");
			return null;
		}

		// The cast requires the adapter to hold DesignDocument items; any other type throws
		// ClassCastException, while a null item passes through to set.
		DesignDocument item = (DesignDocument) mDndBar.getAdapter().getItem(pressedPosition);
		// A pressed view that is not a DnDAbleView leaves the wrapper from the last drag in place,
		// or null before the first drag.
		if(pressedView instanceof DnDAbleView){
			DnDAbleView dndView = (DnDAbleView) pressedView;
			
			if(mDnDView == null){
				mDnDView = new DnDViewSimple(mContext, dndView);
			}
			else{
				mDnDView.setDnDAble(dndView);
			}
			
		}	

		
		mTrans.set(item, mDnDView);
		return mTrans;
	}

	@Override
	public boolean canExport(DragSource dragSource, DropTarget dropTarget) {
		return false;
	}
}
