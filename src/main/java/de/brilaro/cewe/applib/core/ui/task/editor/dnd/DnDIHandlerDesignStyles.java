/*
 * Imports a dragged design style into the project as a background for one page or for all pages,
 * depending on where it was dropped. The drag-target view reports the section through
 * droppedInSection, which stores it. importData then reads that stored section, unpacks the
 * DesignStyleBackground from the transferable, sets its all-pages flag from the section and passes
 * both to the engine controller. A failure in any step is printed, shown in an exception dialog
 * and reported as false.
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

public class DnDIHandlerDesignStyles extends ImportHandler implements ViewDragTargets.IDragTargets {
    public static final DataFlavor[] FLAVORS = new DataFlavor[]{
            DnDTransferableDesignStyle.DESIGN_STYLE_FLAVOR
    };

    private final AbsPrjEngineCtrl mPrjEngineController;
    /**
     * Holds the last section passed to droppedInSection; importData reads it, so the section has
     * to be reported before the drop is imported.
     */
    private ViewDragTargets.DropSection mDropSection;

    public DnDIHandlerDesignStyles(final AbsPrjEngineCtrl c) {
        mPrjEngineController = c;
    }

    @Override
    public DataFlavor[] getSupportedDataFlavors() {
        return FLAVORS;
    }

    @Override
    public boolean importData(final DragSource comp, final DropTarget target, final Transferable t) {
        try {
            if (!(t instanceof DnDTransferableDesignStyle))
                throw new Assert.AssertionFailedError("Expecting backgrounds here!");

            final Object transferData = t.getTransferData(DnDTransferableDesignStyle.DESIGN_STYLE_FLAVOR);
            if (!(transferData instanceof DnDTransferableDesignStyle.DesignStyleBackground)) {
                throw new RuntimeException("invalid type of background");
            }

            final DnDTransferableDesignStyle.DesignStyleBackground background = (DnDTransferableDesignStyle.DesignStyleBackground) transferData;
            // Each getTransferData call builds a new DesignStyleBackground whose flag starts
            // false, so any section other than the two listed leaves it false. The flag is set on
            // the same object that is then handed to setContent.
            switch (mDropSection) {
                case BACKGROUND_FOR_ALL:
                    background.setForAllPages(true);
                    break;
                case BACKGROUND_FOR_ONE:
                    background.setForAllPages(false);
                    break;
            }
            return mPrjEngineController.setContent(transferData, mDropSection);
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
