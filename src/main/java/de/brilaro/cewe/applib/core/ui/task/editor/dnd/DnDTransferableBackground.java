/*
 * Holds a background object of any type and its drag view for drag and drop, under a flavor keyed
 * on this class itself. set stores both values. getTransferData returns the stored object for any
 * flavor argument, and isDataFlavorSupported accepts only BACKGROUND_FLAVOR.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dnd;

import de.brilaro.android.core.ui.dnd.DataFlavor;
import de.brilaro.android.core.ui.dnd.DnDView;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.android.core.ui.dnd.UnsupportedFlavorException;

import java.io.IOException;

public class DnDTransferableBackground implements Transferable {
    public static final DataFlavor BACKGROUND_FLAVOR = new DataFlavor(DnDTransferableBackground.class);
    public static final DataFlavor[] FLAVORS = {BACKGROUND_FLAVOR};
    /**
     * Typed as Object, so a receiver has to check or cast the type it gets back.
     */
    private Object mBackground;
    private DnDView mDnDView;

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return FLAVORS;
    }

    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor) {
        return flavor.equals(BACKGROUND_FLAVOR);
    }

    @Override
    public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        return mBackground;
    }

    public void set(final Object bg, final DnDView dndView) {
        mBackground = bg;
        mDnDView = dndView;
    }

    @Override
    public DnDView getDnDView() {
        return mDnDView;
    }

}
