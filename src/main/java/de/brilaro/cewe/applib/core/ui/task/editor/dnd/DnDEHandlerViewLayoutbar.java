/*
 * Produces drag payloads for the layout bar. The pressed position from the bar's pressed handler
 * picks a Template from the bar's adapter. That template and a wrapper around the pressed view go
 * into one DnDTransferableLayout that every call reuses and returns. The context comes from the
 * bar's view, and canExport answers false for every pair.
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
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.core.log.Log;

public class DnDEHandlerViewLayoutbar extends ExportHandler {

	/**
	 * Lives for the whole handler; each call overwrites its content through set, so earlier
	 * returns see the new template.
	 */
	private DnDTransferableLayout mTrans;
	private final IBarDnD mDndBar;
	private DnDViewSimple mDnDView;

	public DnDEHandlerViewLayoutbar(IBarDnD barDnD) {
		super(barDnD.getView().getContext());
		this.mTrans = new DnDTransferableLayout();

		this.mDndBar = barDnD;
	}

	@Override
	public Transferable createTransferable(DragSource dragSource) {
		Integer pressedPosition = mDndBar.getPressedHandler().getPressedItemPosition();
		View pressedView = mDndBar.getPressedHandler().getPressedView();

		// Without a valid press (null or negative position, or no view), no template can be
		// chosen, so the method returns null.
		if (pressedPosition == null || pressedPosition.intValue() < 0 || pressedView == null) {
			Log.d(getClass(), "Something went wrong ... A transferable for Image Container Export Handler could not have been created");
			
			return null;
			
		}

			// Only Template items are valid; another adapter item type makes this cast throw
			// ClassCastException.
			Template item = (Template) mDndBar.getAdapter().getItem(pressedPosition);
			// A view that is not a DnDAbleView leaves mDnDView as it was, so the payload may carry
			// the previous drag's view or null.
			if(pressedView instanceof DnDAbleView){
				DnDAbleView dndView = (DnDAbleView) pressedView;
				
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
