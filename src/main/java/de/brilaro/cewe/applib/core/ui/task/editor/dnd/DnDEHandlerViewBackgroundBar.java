/*
 * Turns a press in a background bar into a drag payload. createTransferable reads the pressed
 * position and view from the bar's pressed handler and looks up the item in the bar's adapter. It
 * stores that item, with a wrapper around the pressed view, in one DnDTransferableBackground that
 * lives as long as the handler. Items that implement the IUnexportable marker yield no payload,
 * and canExport answers false for every pair.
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
import de.brilaro.core.log.Log;

public class DnDEHandlerViewBackgroundBar extends ExportHandler {

	/**
	 * One object serves every drag: each call hands new values to set on the same instance that
	 * earlier calls returned.
	 */
	private DnDTransferableBackground mTrans;
	
	private final IBarDnD mDndBar;
	private DnDViewSimple mDnDView;

	/**
	 * Marker with no members: an adapter item that implements it makes createTransferable return
	 * null, so no drag payload exists for it.
	 */
	public interface IUnexportable {
	}

	public DnDEHandlerViewBackgroundBar(IBarDnD dndbar) {
		super(dndbar.getView().getContext());
		this.mTrans = new DnDTransferableBackground();
		
		this.mDndBar = dndbar;
	}
	
	@Override
	public Transferable createTransferable(DragSource dragSource) {
		Integer pressedPosition = mDndBar.getPressedHandler().getPressedItemPosition();
		View pressedView = mDndBar.getPressedHandler().getPressedView();

		// A position of -1, a null position or no pressed view all mean nothing is selected, so
		// the method logs and returns null.
		if (pressedPosition == null || pressedPosition.intValue() < 0 || pressedView == null) {
			Log.d(getClass(), "Something went wrong ... A transferable for Image Container Export Handler could not have been created");
			return null;
		}

		if (mDndBar.getAdapter().getItem(pressedPosition) instanceof IUnexportable) {
			return null;
		}

		Object item = mDndBar.getAdapter().getItem(pressedPosition);
		
		// If the pressed view is not a DnDAbleView, mDnDView keeps the wrapper from the previous
		// drag, or stays null before the first drag.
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
