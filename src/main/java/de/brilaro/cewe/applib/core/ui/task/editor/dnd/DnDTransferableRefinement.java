/*
 * Packages refinement data and its drag view for drag and drop under a flavor keyed on the
 * RefinementData class. DnDIHandlerPrjEngine recognises this class, reads the data with
 * REFINEMENT_FLAVOR and passes it unchanged to setContent. getTransferData returns the stored data
 * for any flavor argument.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dnd;

import de.brilaro.android.core.ui.dnd.DataFlavor;
import de.brilaro.android.core.ui.dnd.DnDView;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.android.core.ui.dnd.UnsupportedFlavorException;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.RefinementData;

import java.io.IOException;

public class DnDTransferableRefinement implements Transferable {
    public static final DataFlavor REFINEMENT_FLAVOR = new DataFlavor(RefinementData.class);
    public static final DataFlavor[] FLAVORS = {REFINEMENT_FLAVOR};

    private RefinementData mRefinement;
    private DnDView mDnDView;

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return FLAVORS;
    }

    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor) {
        return flavor.equals(REFINEMENT_FLAVOR);
    }

    @Override
    public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        return mRefinement;
    }

    /**
     * Both fields stay null until this runs, and a later call replaces them.
     */
    public void set(final RefinementData refinement, final DnDView dndView) {
        mRefinement = refinement;
        mDnDView = dndView;
    }

    @Override
    public DnDView getDnDView() {
        return mDnDView;
    }

}
