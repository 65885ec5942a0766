/*
 * Creates drag payloads for a bar of design styles. The bar's pressed handler supplies the pressed
 * position and view. The adapter item at that position must be a String and is stored, with a
 * wrapper around the pressed view, in one DnDTransferableDesignStyle reused across drags. The
 * context is given by the caller, and canExport answers false for every pair.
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
import de.brilaro.core.log.Log;

public class DnDEHandlerViewDesignStylesBar extends ExportHandler {

	
	/**
	 * Single payload object: each drag calls set on it again and returns the same reference.
	 */
	private DnDTransferableDesignStyle mTrans;
	private final IBarDnD mDndBar;
	private DnDViewSimple mDnDView;

	public DnDEHandlerViewDesignStylesBar(IBarDnD barDnD, Context ctx) {
		super(ctx);
		this.mTrans = new DnDTransferableDesignStyle();

		this.mDndBar = barDnD;
	}

	@Override
	public Transferable createTransferable(DragSource dragSource) {
		Integer pressedPosition = mDndBar.getPressedHandler().getPressedItemPosition();
		View pressedView = mDndBar.getPressedHandler().getPressedView();

		// Drag start is abandoned with null whenever the press state is incomplete, e.g. a
		// position of -1.
		if (pressedPosition == null || pressedPosition.intValue() < 0 || pressedView == null) {
			Log.d(getClass(), "Something went wrong ... A transferable for Image Container Export Handler could not have been created");
			return null;
		}

		// Adapter items must be Strings here; any other type throws ClassCastException before the
		// payload is touched.
		String item = (String) mDndBar.getAdapter().getItem(pressedPosition);
		// If the pressed view is not drag-capable, the payload gets the previously wrapped view,
		// or null if none was wrapped yet.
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
