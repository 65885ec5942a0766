/*
 * Packages font settings and their drag view for drag and drop under a flavor keyed on the
 * FontSettings class. DnDIHandlerPrjEngine recognises this class, reads the settings with
 * FONTSETTINGS_FLAVOR and passes them unchanged to the engine controller's setContent.
 * getTransferData returns the stored settings for any flavor argument.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dnd;

import de.brilaro.android.core.ui.dnd.DataFlavor;
import de.brilaro.android.core.ui.dnd.DnDView;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.android.core.ui.dnd.UnsupportedFlavorException;
import de.brilaro.cewe.applib.core.ui.model.FontSettings;

import java.io.IOException;

public class DnDTransferableFontSettings implements Transferable {
    public static final DataFlavor FONTSETTINGS_FLAVOR = new DataFlavor(FontSettings.class);
    public static final DataFlavor[] FLAVORS = {FONTSETTINGS_FLAVOR};
    private FontSettings mFontSettings;
    private DnDView mDnDView;

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return FLAVORS;
    }

    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor) {
        return flavor.equals(FONTSETTINGS_FLAVOR);
    }

    @Override
    public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        return mFontSettings;
    }

    /**
     * Has to run before the drop is imported, or the handler passes null settings on to
     * setContent.
     */
    public void set(final FontSettings fs, final DnDView dndView) {
        mFontSettings = fs;
        mDnDView = dndView;
    }

    @Override
    public DnDView getDnDView() {
        return mDnDView;
    }

}
