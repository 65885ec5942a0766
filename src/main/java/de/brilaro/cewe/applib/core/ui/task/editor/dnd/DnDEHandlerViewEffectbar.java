/*
 * Produces drag payloads for the effects bar. createTransferable takes the pressed position and
 * view from the bar's pressed handler and reads an AdapterEffects.Effect from the bar's adapter.
 * It stores that effect and a wrapper around the pressed view in one DnDTransferableEffect that
 * every call returns. The context is taken from the bar's view, and canExport answers false for
 * every source and target.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dnd;

import android.view.View;

import de.brilaro.android.core.ui.dnd.DnDAbleView;
import de.brilaro.android.core.ui.dnd.DnDViewSimple;
import de.brilaro.android.core.ui.dnd.DragSource;
import de.brilaro.android.core.ui.dnd.DropTarget;
import de.brilaro.android.core.ui.dnd.ExportHandler;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterEffects;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.IBarDnD;
import de.brilaro.core.log.Log;

public class DnDEHandlerViewEffectbar extends ExportHandler {

	/**
	 * Created once in the constructor and refilled on every drag, so all callers hold the same
	 * instance.
	 */
	private DnDTransferableEffect mTrans;
	private final IBarDnD mDndBar;
	private DnDViewSimple mDnDView;

	
	public DnDEHandlerViewEffectbar(IBarDnD dndbar) {
		super(dndbar.getView().getContext());
		
		this.mTrans = new DnDTransferableEffect();
		this.mDndBar = dndbar;
	}
	
	@Override
	public Transferable createTransferable(DragSource dragSource) {
		Integer pressedPosition = mDndBar.getPressedHandler().getPressedItemPosition();
		View pressedView = mDndBar.getPressedHandler().getPressedView();

		// A null or negative position, or no pressed view, means no effect is selected, so null is
		// returned after logging.
		if (pressedPosition == null || pressedPosition.intValue() < 0 || pressedView == null) {
			Log.d(getClass(),
					"Something went wrong ... A transferable for Image Container Export Handler could not have been created");

			return null;
			
		}

		// The adapter must hold AdapterEffects.Effect items; anything else throws
		// ClassCastException here.
		AdapterEffects.Effect item = (AdapterEffects.Effect) mDndBar.getAdapter().getItem(pressedPosition);
		
		if(pressedView instanceof DnDAbleView){
			DnDAbleView dndView = (DnDAbleView) pressedView;
			
			// Lazily created on the first drag from a DnDAbleView and rebound afterwards; a press
			// on any other view type keeps the old binding.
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
