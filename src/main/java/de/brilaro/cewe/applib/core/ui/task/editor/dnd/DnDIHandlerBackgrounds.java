/*
 * Accepts background payloads dropped onto the project engine. The drag target view reports the
 * section that was hit through droppedInSection, which stores it. importData then reads the
 * background from a DnDTransferableBackground and passes it, with that stored section, to the
 * controller's setContent, returning its result. A failure is printed, shown in an exception
 * dialog and reported as false.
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
import de.brilaro.core.lang.Assert;

public class DnDIHandlerBackgrounds extends ImportHandler implements ViewDragTargets.IDragTargets {

	private final AbsPrjEngineCtrl mPrjEngineController;
	public final static DataFlavor[] FLAVORS = { DnDTransferableBackground.BACKGROUND_FLAVOR };
	/**
	 * Section from the latest droppedInSection call; null until the first call, and kept across
	 * drops until replaced.
	 */
	private ViewDragTargets.DropSection mDropSection;

	public DnDIHandlerBackgrounds(AbsPrjEngineCtrl prjEngineController) {
		this.mPrjEngineController = prjEngineController;
	}


	@Override
	public DataFlavor[] getSupportedDataFlavors() {
		return FLAVORS;
	}

	@Override
	public boolean importData(DragSource dragSource, DropTarget dropTarget, Transferable transferable) {
		try{
		// Any other transferable type is rejected with an assertion error instead of being
		// imported.
		if(transferable instanceof DnDTransferableBackground){

		return mPrjEngineController.setContent(transferable.getTransferData(DnDTransferableBackground.BACKGROUND_FLAVOR),mDropSection);
		}
		else{

					throw new Assert.AssertionFailedError("Expecting backgrounds here!");
		}
		}
		catch(Exception e){
			// The dialog uses the controller's context; execution then falls through to return
			// false, meaning nothing was imported.
			e.printStackTrace();
			 DefaultFutureManager.showExceptionDialog(mPrjEngineController.getController().getContext(), e, null, null, null);
		}
		return false;
	}


	/**
	 * Must run before importData for the drop to land in the chosen section; otherwise the section
	 * stored by the previous drop is used.
	 */
	@Override
	public void droppedInSection(ViewDragTargets.DropSection section) {
		this.mDropSection = section;
		
	}

}
