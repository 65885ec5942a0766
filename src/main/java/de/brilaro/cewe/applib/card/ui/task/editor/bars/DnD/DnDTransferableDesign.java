/*
 * Carries a card design's Id and its drag view through a drag and drop. DnDIHandlerDesign checks
 * for this type, asks getTransferData for DESIGN_FLAVOR and gets the Id back.
 */
package de.brilaro.cewe.applib.card.ui.task.editor.bars.DnD;

import de.brilaro.android.core.ui.dnd.DataFlavor;
import de.brilaro.android.core.ui.dnd.DnDView;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.android.core.ui.dnd.UnsupportedFlavorException;

import java.io.IOException;

import std.datasource.abstractions.dao.Id;

/**
 * Transfers the id of a card design (an item of the design picker) together with the view that
 * stands for it during the drag.
 */
public class DnDTransferableDesign implements Transferable {
    /**
     * Keyed on Id.class; this is the only flavor offered.
     */
    public static final DataFlavor DESIGN_FLAVOR = new DataFlavor(Id.class);
    public static final DataFlavor[] FLAVORS = {DESIGN_FLAVOR};
    private final DnDView mDnDView;
    private final Id mDesignId;

    public DnDTransferableDesign(DnDView dndView, Id designId) {
        mDnDView = dndView;
        mDesignId = designId;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return FLAVORS;
    }

    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor) {
        return flavor.equals(DESIGN_FLAVOR);
    }

    @Override
    public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (!isDataFlavorSupported(flavor)) {
            // A request for any other flavor fails instead of returning the id.
            throw new UnsupportedFlavorException();
        }
        return mDesignId;
    }

    @Override
    public DnDView getDnDView() {
        // The view that stands for the design while it is dragged.
        return mDnDView;
    }
}
