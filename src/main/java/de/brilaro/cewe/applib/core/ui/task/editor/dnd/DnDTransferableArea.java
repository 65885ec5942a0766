/*
 * Carries the object id of a dragged area, together with the view that represents the drag, under
 * a flavor keyed on the Area class. set fills both fields before the transferable is handed on.
 * getTransferData returns the id string whatever flavor is asked for.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dnd;

import de.brilaro.android.core.ui.dnd.DataFlavor;
import de.brilaro.android.core.ui.dnd.DnDView;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.android.core.ui.dnd.UnsupportedFlavorException;
import de.brilaro.cewe.wdyppm.v1.Area;

import java.io.IOException;

public class DnDTransferableArea implements Transferable {
    public static final DataFlavor AREA_FLAVOR = new DataFlavor(Area.class);
    public static final DataFlavor[] FLAVORS = {AREA_FLAVOR};
    private String mObjId ;
    private DnDView mDnDView;

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return FLAVORS;
    }

    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor) {
        return flavor.equals(AREA_FLAVOR);
    }

    @Override
    public String getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        return mObjId;
    }

    /**
     * Both values stay null until this is called, and a later call replaces them.
     */
    public void set(final String objIdSource, final DnDView dndView) {
        mObjId = objIdSource;
        mDnDView = dndView;
    }

    @Override
    public DnDView getDnDView() {
        return mDnDView;
    }
}
