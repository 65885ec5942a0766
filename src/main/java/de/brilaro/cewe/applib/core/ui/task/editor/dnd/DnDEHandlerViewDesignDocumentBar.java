/*
 * Creates drag payloads for a bar of design documents. At drag start it reads the pressed position
 * and view from the bar's pressed handler, takes the DesignDocument at that position from the
 * adapter, and stores it with a reusable DnDViewSimple in one long-lived
 * DnDTransferableDesignDocument. The context comes from the bar's own view. canExport answers
 * false for every source and target.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dnd;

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

public class DnDEHandlerViewDesignDocumentBar extends ExportHandler {

	/**
	 * Reused for every drag, so a payload returned by an earlier call is the same object that the
	 * next call refills.
	 */
	private DnDTransferableDesignDocument mTrans;
	private final IBarDnD mDndBar;
	private DnDViewSimple mDnDView;

	public DnDEHandlerViewDesignDocumentBar(IBarDnD barDnD) {
		
		super(barDnD.getView().getContext());
		this.mTrans = new DnDTransferableDesignDocument();

		this.mDndBar = barDnD;
	}

	@Override
	public Transferable createTransferable(DragSource dragSource) {
		Integer pressedPosition = mDndBar.getPressedHandler().getPressedItemPosition();
		View pressedView = mDndBar.getPressedHandler().getPressedView();

		// Example: with no item pressed, the position is null or -1, so the method logs and
		// returns null and no drag payload exists.
		if (pressedPosition == null || pressedPosition.intValue() < 0 || pressedView == null) {
			Log.d(getClass(), "Something went wrong ... A transferable for Image Container Export Handler could not have been created");
			return null;
		}

		// Only DesignDocument items are valid here; any other adapter item type makes the cast
		// throw ClassCastException.
		DesignDocument item = (DesignDocument) mDndBar.getAdapter().getItem(pressedPosition);
		if(pressedView instanceof DnDAbleView){
			DnDAbleView dndView = (DnDAbleView) pressedView;
			
			// Built once from the first pressed DnDAbleView, then only rebound, so one wrapper
			// serves all drags of this bar.
			if(mDnDView == null){
				mDnDView = new DnDViewSimple(mContext, dndView);
			}
			else{
				mDnDView.setDnDAble(dndView);
			}
			
		}		
		
		mTrans.set(item,mDnDView);
		return mTrans;
	}

	@Override
	public boolean canExport(DragSource dragSource, DropTarget dropTarget) {
		return false;
	}
}
