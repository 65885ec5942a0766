/*
 * Takes a background drop in the calendar editor. ViewDragTargets first reports the section the
 * drop landed in through droppedInSection. importData then reads the background from the
 * transferable and passes it, with that section, to the project engine's setContent. Any failure,
 * including a transferable of the wrong type, is shown as an exception dialog and returns false.
 */
package de.brilaro.cewe.applib.calendar.ui.task.editor.dnd;

import de.brilaro.android.core.ui.dnd.DataFlavor;
import de.brilaro.android.core.ui.dnd.DragSource;
import de.brilaro.android.core.ui.dnd.DropTarget;
import de.brilaro.android.core.ui.dnd.ImportHandler;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.cewe.applib.calendar.ui.task.editor.adapter.AdapterCalendarColorSchemes;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.AbsPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDTransferableBackground;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewDragTargets;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.core.lang.Assert;

/**
 * Import handler of the calendar editor's colour scheme drop targets: a scheme dropped on "this
 * page" or "all pages" is applied to the current page or to every page.
 */
public class DnDIBackground extends ImportHandler implements ViewDragTargets.IDragTargets {
    /**
     * The only flavor this handler accepts.
     */
    public static final DataFlavor[] FLAVORS = {DnDTransferableBackground.BACKGROUND_FLAVOR};

    private final AbsPrjEngineCtrl mPrjEngineController;
    /**
     * The last section reported; it stays set for later drops until a new one arrives, and is null
     * if none was reported.
     */
    private ViewDragTargets.DropSection mDropSection;

    public DnDIBackground(AbsPrjEngineCtrl prjEngineController) {
        mPrjEngineController = prjEngineController;
    }

    @Override
    public DataFlavor[] getSupportedDataFlavors() {
        return FLAVORS;
    }

    @Override
    public boolean importData(DragSource dragSource, DropTarget dropTarget, Transferable transferable) {
        try {
            if (!(transferable instanceof DnDTransferableBackground)) {
                // A transferable of the wrong type becomes an assertion error, so it ends in the
                // same dialog as any other failure.
                throw new Assert.AssertionFailedError("Expecting backgrounds here!");
            }
            Object transferData = transferable.getTransferData(DnDTransferableBackground.BACKGROUND_FLAVOR);
            // Only colour schemes carry the all-pages flag; any other background data reaches
            // setContent unchanged.
            if (transferData instanceof AdapterCalendarColorSchemes.BackgroundColorScheme) {
                ((AdapterCalendarColorSchemes.BackgroundColorScheme) transferData)
                        .setForAllPages(mDropSection == ViewDragTargets.DropSection.BACKGROUND_FOR_ALL);
            }
            // The result of setContent decides whether the drop counts as accepted.
            return mPrjEngineController.setContent(transferData, mDropSection);
        } catch (Exception e) {
            e.printStackTrace();
            DefaultFutureManager.showExceptionDialog(mPrjEngineController.getController().getContext(), e, null, null, null);
        }
        return false;
    }

    @Override
    public void droppedInSection(ViewDragTargets.DropSection section) {
        mDropSection = section;
    }
}
