/*
 * Imports a dragged layout template into the project at the section where it was dropped.
 * droppedInSection stores the section reported by the drag-target view. importData passes the
 * template from the transferable, together with that stored section, to the engine controller's
 * setContent. Any failure, including a transferable that is not a layout, is printed, shown in an
 * exception dialog and returned as false.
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

public class DnDIHandlerLayouts extends ImportHandler implements ViewDragTargets.IDragTargets {
    public static final DataFlavor[] FLAVORS = new DataFlavor[]{
            DnDTransferableLayout.LAYOUT_FLAVOR
    };

    private final AbsPrjEngineCtrl mPrjEngineController;
    private ViewDragTargets.DropSection mDropSection;

    public DnDIHandlerLayouts(final AbsPrjEngineCtrl c) {
        mPrjEngineController = c;
    }

    @Override
    public DataFlavor[] getSupportedDataFlavors() {
        return FLAVORS;
    }

    @Override
    public boolean importData(final DragSource comp, final DropTarget target, final Transferable t) {
        try {
            // The assertion error is thrown inside the try, so a wrong transferable ends in the
            // dialog and a false result instead of propagating to the caller.
            if (!(t instanceof DnDTransferableLayout))
                throw new Assert.AssertionFailedError("Expecting layouts here!");

            return mPrjEngineController.setContent(t.getTransferData(DnDTransferableLayout.LAYOUT_FLAVOR), mDropSection);
        } catch (Exception e) {
            e.printStackTrace();
            DefaultFutureManager.showExceptionDialog(mPrjEngineController.getController().getContext(), e, null, null, null);
        }

        return false;
    }

    @Override
    public void droppedInSection(final ViewDragTargets.DropSection section) {
        mDropSection = section;
    }
}
