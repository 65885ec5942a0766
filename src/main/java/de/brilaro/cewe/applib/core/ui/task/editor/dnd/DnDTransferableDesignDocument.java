/*
 * Wraps a design document and the view representing its drag, so it can be dragged into the editor
 * under a flavor keyed on the DesignDocument class. set stores both values. getTransferData
 * returns the stored document for any flavor argument, and isDataFlavorSupported accepts only
 * DESIGN_DOCUMENT_FLAVOR.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dnd;

import de.brilaro.android.core.ui.dnd.DataFlavor;
import de.brilaro.android.core.ui.dnd.DnDView;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.android.core.ui.dnd.UnsupportedFlavorException;
import de.brilaro.cewe.svg_designs.elements.DesignDocument;

import java.io.IOException;

public class DnDTransferableDesignDocument implements Transferable {
    public static final DataFlavor DESIGN_DOCUMENT_FLAVOR = new DataFlavor(DesignDocument.class);
    public static final DataFlavor[] FLAVORS = {
            DESIGN_DOCUMENT_FLAVOR
    };
    private DesignDocument mDesign;
    private DnDView mDnDView;

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return FLAVORS;
    }

    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor) {
        return flavor.equals(DESIGN_DOCUMENT_FLAVOR);
    }

    @Override
    public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        return mDesign;
    }

    /**
     * Until this runs, getTransferData and getDnDView return null; calling it again replaces both
     * values.
     */
    public void set(final DesignDocument designDocument, final DnDView dndView) {
        mDesign = designDocument;
        mDnDView = dndView;
    }

    @Override
    public DnDView getDnDView() {
        return mDnDView;
    }

}
