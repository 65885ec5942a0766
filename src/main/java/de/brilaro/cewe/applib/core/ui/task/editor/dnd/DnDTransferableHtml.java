/*
 * Packages a markup string and its drag view for drag and drop under a flavor keyed on the String
 * class. set stores both values. getTransferData returns the stored markup for any flavor
 * argument, and isDataFlavorSupported accepts only HTML_FLAVOR.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dnd;

import de.brilaro.android.core.ui.dnd.DataFlavor;
import de.brilaro.android.core.ui.dnd.DnDView;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.android.core.ui.dnd.UnsupportedFlavorException;

import java.io.IOException;

public class DnDTransferableHtml implements Transferable {
    public static final DataFlavor HTML_FLAVOR = new DataFlavor(String.class);
    public static final DataFlavor[] FLAVORS = {HTML_FLAVOR};
    private String mMarkup;
    private DnDView mDnDView;

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return FLAVORS;
    }

    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor) {
        return flavor.equals(HTML_FLAVOR);
    }

    @Override
    public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        return mMarkup;
    }

    /**
     * Both fields stay null until this runs, and a later call replaces them.
     */
    public void set(final String markup, final DnDView dndView) {
        mMarkup = markup;
        mDnDView = dndView;
    }

    @Override
    public DnDView getDnDView() {
        return mDnDView;
    }

}
