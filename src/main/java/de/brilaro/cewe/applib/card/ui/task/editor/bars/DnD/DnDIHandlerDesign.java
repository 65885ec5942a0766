package de.brilaro.cewe.applib.card.ui.task.editor.bars.DnD;

import de.brilaro.android.core.ui.dnd.DataFlavor;
import de.brilaro.android.core.ui.dnd.DragSource;
import de.brilaro.android.core.ui.dnd.DropTarget;
import de.brilaro.android.core.ui.dnd.ImportHandler;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.cewe.applib.card.ui.task.editor.engines.PrjEngineCtrlCard;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;

import std.datasource.abstractions.dao.Id;

/**
 * Takes a card design dropped on the card: the project engine gets it as a {@link DropDesign},
 * which the card's edit engine lays onto the card.
 */
public class DnDIHandlerDesign extends ImportHandler {

    public static final DataFlavor[] FLAVORS = {DnDTransferableDesign.DESIGN_FLAVOR};

    private final PrjEngineCtrlCard mPrjEngineController;

    public DnDIHandlerDesign(PrjEngineCtrlCard prjEngineController) {
        mPrjEngineController = prjEngineController;
    }

    @Override
    public DataFlavor[] getSupportedDataFlavors() {
        return FLAVORS;
    }

    @Override
    public boolean importData(DragSource dragSource, DropTarget dropTarget, Transferable transferable) {
        if (!(transferable instanceof DnDTransferableDesign)) {
            return false;
        }
        try {
            Id designId = (Id) transferable.getTransferData(DnDTransferableDesign.DESIGN_FLAVOR);
            return mPrjEngineController.setContent(new DropDesign(designId));
        } catch (Exception e) {
            e.printStackTrace();
            DefaultFutureManager.showExceptionDialog(mPrjEngineController.getController().getContext(), e, null, null, null);
        }
        return false;
    }

    /**
     * The content handed to the edit engine: the id of the design to lay onto the card.
     */
    public static class DropDesign {
        public final Id designId;

        public DropDesign(Id designId) {
            this.designId = designId;
        }
    }
}
