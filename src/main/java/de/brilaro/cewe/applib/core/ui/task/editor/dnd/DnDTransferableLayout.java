/*
 * Packages a layout template and its drag view for drag and drop under a flavor keyed on the
 * Template class. DnDIHandlerLayouts checks for this class, reads the template with LAYOUT_FLAVOR
 * and passes it with the drop section to the engine controller. getTransferData returns the stored
 * template for any flavor argument.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dnd;

import de.brilaro.android.core.ui.dnd.DataFlavor;
import de.brilaro.android.core.ui.dnd.DnDView;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.android.core.ui.dnd.UnsupportedFlavorException;
import de.brilaro.cewe.resources.layout.Template;

import java.io.IOException;

public class DnDTransferableLayout implements Transferable {
    public static final DataFlavor LAYOUT_FLAVOR = new DataFlavor(Template.class);
    public static final DataFlavor[] FLAVORS = {
            LAYOUT_FLAVOR
    };
    private Template mLayout;
    private DnDView mDnDView;

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return FLAVORS;
    }

    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor) {
        return flavor.equals(LAYOUT_FLAVOR);
    }

    @Override
    public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        return mLayout;
    }

    /**
     * Both fields stay null until this runs, and a later call replaces them.
     */
    public void set(final Template layout, final DnDView dndView) {
        mLayout = layout;
        mDnDView = dndView;
    }

    @Override
    public DnDView getDnDView() {
        return mDnDView;
    }

}
