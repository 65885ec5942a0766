/*
 * Starts a drag from the text bar. The bar's pressed handler supplies a position and a view. The
 * position picks a TextItem from the bar's adapter, whose text settings are wrapped with the
 * pressed view in a DnDTransferableText.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor.dndbars.photobook;

import android.content.Context;
import android.view.View;

import de.brilaro.android.core.ui.dnd.DnDAbleView;
import de.brilaro.android.core.ui.dnd.DragSource;
import de.brilaro.android.core.ui.dnd.DropTarget;
import de.brilaro.android.core.ui.dnd.ExportHandler;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDTransferableText;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.IBarDnD;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.adapter.AdapterPhotobookDesignStyleTexts;
import de.brilaro.core.log.Log;

/**
 * Drags a text box of the design style from the photo book's text bar onto the page.
 */
public class DnDEHandlerDesignStyleText extends ExportHandler {
	private final IBarDnD mDndBar;

	public DnDEHandlerDesignStyleText(Context context, IBarDnD dndBar) {
		super(context);
		mDndBar = dndBar;
	}

	@Override
	public Transferable createTransferable(DragSource dragSource) {
		Integer pressedPosition = mDndBar.getPressedHandler().getPressedItemPosition();
		View pressedView = mDndBar.getPressedHandler().getPressedView();
		// A missing or negative position, or a view that cannot be dragged, gives null rather than
		// a transferable.
		if (pressedPosition == null || pressedPosition < 0 || !(pressedView instanceof DnDAbleView)) {
			Log.d(getClass(), "no text box pressed, nothing to drag");
			return null;
		}
		// Assumes the bar's adapter holds TextItem objects; any other item type throws
		// ClassCastException.
		AdapterPhotobookDesignStyleTexts.TextItem item = (AdapterPhotobookDesignStyleTexts.TextItem) mDndBar.getAdapter().getItem(pressedPosition);
		return new DnDTransferableText(mContext, item.textSettings, (DnDAbleView) pressedView);
	}

	@Override
	public boolean canExport(DragSource dragSource, DropTarget dropTarget) {
		// Returns false for every source and target pair.
		return false;
	}
}
