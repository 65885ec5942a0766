/*
 * Accepts design-document payloads dropped onto the project engine. droppedInSection records the
 * drop section reported by the drag targets view. importData then extracts the DesignDocument from
 * a DnDTransferableDesignDocument and gives it, with that section, to the controller's setContent,
 * returning the result. If an exception is thrown, it is printed and shown in a dialog, and false
 * is returned. The order matters: the section must be reported before the data is imported.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dnd;

import de.brilaro.android.core.ui.dnd.DataFlavor;
import de.brilaro.android.core.ui.dnd.DragSource;
import de.brilaro.android.core.ui.dnd.DropTarget;
import de.brilaro.android.core.ui.dnd.ImportHandler;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.AbsPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewDragTargets;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.svg_designs.elements.DesignDocument;
import de.brilaro.core.lang.Assert;

public class DnDIHandlerDesignDocuments extends ImportHandler implements ViewDragTargets.IDragTargets {

	private final AbsPrjEngineCtrl mPrjEngineController;
	public final static DataFlavor[] FLAVORS = { DnDTransferableDesignDocument.DESIGN_DOCUMENT_FLAVOR };
	/**
	 * Holds the last reported section; null before any report, and not cleared after an import.
	 */
	private ViewDragTargets.DropSection mDropSection;

	public DnDIHandlerDesignDocuments(AbsPrjEngineCtrl prjEngineController) {
		this.mPrjEngineController = prjEngineController;
	}


	@Override
	public DataFlavor[] getSupportedDataFlavors() {
		return FLAVORS;
	}

	@Override
	public boolean importData(DragSource dragSource, DropTarget dropTarget, Transferable transferable) {
		try{
		// Only DnDTransferableDesignDocument payloads are imported; other transferable types raise
		// an assertion error.
		if(transferable instanceof DnDTransferableDesignDocument){

		// The transfer data is cast to DesignDocument, so a payload holding anything else throws
		// ClassCastException, which the catch reports.
		DesignDocument document = (DesignDocument) transferable.getTransferData(DnDTransferableDesignDocument.DESIGN_DOCUMENT_FLAVOR);
		return mPrjEngineController.setContent(document, mDropSection);
		}
		else{

					throw new Assert.AssertionFailedError("Expecting design documents here!");
		}
		}
		catch(Exception e){
			e.printStackTrace();
			 DefaultFutureManager.showExceptionDialog(mPrjEngineController.getController().getContext(), e, null, null, null);
		}
		return false;
	}


	/**
	 * Stores the section for the next importData call; later reports replace it.
	 */
	@Override
	public void droppedInSection(ViewDragTargets.DropSection section) {
		this.mDropSection = section;
		
	}

}
