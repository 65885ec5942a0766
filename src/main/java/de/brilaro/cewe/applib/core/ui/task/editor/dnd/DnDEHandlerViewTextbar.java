/*
 * Produces drag payloads for the text bar. The pressed position and view come from the bar's
 * pressed handler, and the FontSettings item at that position comes from the adapter. Both are
 * stored, the view inside a reusable DnDViewSimple, in one DnDTransferableFontSettings that every
 * call returns. The context is taken from the bar's view, and canExport answers false for every
 * pair.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dnd;

import android.view.View;

import de.brilaro.android.core.ui.dnd.DnDAbleView;
import de.brilaro.android.core.ui.dnd.DnDViewSimple;
import de.brilaro.android.core.ui.dnd.DragSource;
import de.brilaro.android.core.ui.dnd.DropTarget;
import de.brilaro.android.core.ui.dnd.ExportHandler;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.cewe.applib.core.ui.model.FontSettings;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.IBarDnD;
import de.brilaro.core.log.Log;

public class DnDEHandlerViewTextbar extends ExportHandler {

	/**
	 * Shared across drags: each call refills this object, so only the most recent font settings
	 * are held.
	 */
	private DnDTransferableFontSettings mTrans;
	private final IBarDnD mDndBar;
	private DnDViewSimple mDnDView;

	public DnDEHandlerViewTextbar(IBarDnD dndBar) {
		super(dndBar.getView().getContext());
		this.mTrans = new DnDTransferableFontSettings();

		this.mDndBar = dndBar;
	}

	@Override
	public Transferable createTransferable(DragSource dragSource) {
		Integer pressedPosition = mDndBar.getPressedHandler().getPressedItemPosition();
		View pressedView = mDndBar.getPressedHandler().getPressedView();

		// An incomplete press state, such as a null view or position -1, returns null so that no
		// font payload is created.
		if (pressedPosition == null || pressedPosition.intValue() < 0 || pressedView == null) {
			Log.d(getClass(), "Something went wrong ... A transferable for Image Container Export Handler could not have been created");
			return null;
		}

		// The adapter must supply FontSettings objects; any other item type throws
		// ClassCastException.
		FontSettings item = (FontSettings) mDndBar.getAdapter().getItem(pressedPosition);
		if(pressedView instanceof DnDAbleView){
			DnDAbleView dndView = (DnDAbleView) pressedView;
			
			// Created on the first drag-capable press, then rebound; presses on other view types
			// reuse the previous wrapper.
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
