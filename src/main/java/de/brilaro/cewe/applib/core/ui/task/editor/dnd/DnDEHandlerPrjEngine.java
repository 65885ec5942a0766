/*
 * Builds drag payloads for the project engine view. On each drag start, createTransferable fetches
 * the current draggable view from the view provider and puts it into one DnDViewSimple wrapper
 * that is kept and rebound across drags. It pairs that wrapper with the source object id from the
 * area provider in a new DnDTransferableArea. Export is allowed for any source and target.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dnd;

import android.content.Context;

import de.brilaro.android.core.ui.dnd.DnDAbleView;
import de.brilaro.android.core.ui.dnd.DnDViewSimple;
import de.brilaro.android.core.ui.dnd.DragSource;
import de.brilaro.android.core.ui.dnd.DropTarget;
import de.brilaro.android.core.ui.dnd.ExportHandler;
import de.brilaro.android.core.ui.dnd.Transferable;

/**
 * Export Handler for the {@link DnDAbleView} (Project Engine View)
 */
public class DnDEHandlerPrjEngine extends ExportHandler implements IDnDViewProvider {

	private final IDnDViewProvider mDnDAbleViewProvider;
	private final IDnDAreaProvider mDndSwapProvider;
	
	/**
	 * Created on the first drag and rebound to the provider's current view on later drags, so one
	 * wrapper serves every payload this handler builds.
	 */
	private DnDViewSimple mDnDView;

	public DnDEHandlerPrjEngine(Context context,IDnDViewProvider dndProv,IDnDAreaProvider dndSwapProvider) {
		super(context);
		this.mDnDAbleViewProvider = dndProv;
		this.mDndSwapProvider = dndSwapProvider;
	}
	
	/**
	 * Returns a new DnDTransferableArea on every call, but all of them point to the same mDnDView
	 * wrapper, which the next drag rebinds.
	 */
	@Override
	public Transferable createTransferable(DragSource dragSource) {

		if (mDnDView == null) {
			mDnDView = new DnDViewSimple(mContext, mDnDAbleViewProvider.getDnDView());
		}
		else {
			mDnDView.setDnDAble(mDnDAbleViewProvider.getDnDView());
		}

		DnDTransferableArea trans = new DnDTransferableArea();
		trans.set(mDndSwapProvider.getDnDObjIdSource(), mDnDView);

		return trans;
	}


	@Override
	public boolean canExport(DragSource dragSource, DropTarget dropTarget) {
		return true;
	}


	@Override
	public DnDAbleView getDnDView() {
		
		return null;
	}

}
