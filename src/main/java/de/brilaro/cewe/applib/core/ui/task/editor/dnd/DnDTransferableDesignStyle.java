/*
 * Carries a stylesheet string for a drag and turns it into a background object when the drop side
 * asks for the data. set stores the stylesheet and the drag view. Each getTransferData call wraps
 * the current stylesheet in a new DesignStyleBackground, which DnDIHandlerDesignStyles then marks
 * for one page or for all pages.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dnd;

import de.brilaro.android.core.ui.dnd.DataFlavor;
import de.brilaro.android.core.ui.dnd.DnDView;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.android.core.ui.dnd.UnsupportedFlavorException;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AbsAdapterBackgrounds;

import java.io.IOException;

import std.datasource.abstractions.dao.Id;

public class DnDTransferableDesignStyle implements Transferable {
    /**
     * Built from a name instead of a class, unlike the other flavors in this package.
     */
    public static final DataFlavor DESIGN_STYLE_FLAVOR = new DataFlavor("stylesheet");
    public static final DataFlavor[] FLAVORS = {
            DESIGN_STYLE_FLAVOR
    };
    private String mStylesheet;
    private DnDView mDnDView;

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return FLAVORS;
    }

    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor) {
        return flavor.equals(DESIGN_STYLE_FLAVOR);
    }

    @Override
    public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // Returns a new object on every call, each starting with the flag false, so setForAllPages
        // on one result does not change the next.
        return new DesignStyleBackground(mStylesheet);
    }

    public void set(final String stylesheet, final DnDView dndView) {
        mStylesheet = stylesheet;
        mDnDView = dndView;
    }

    @Override
    public DnDView getDnDView() {
        return mDnDView;
    }

    /**
     * A background value whose stylesheet is fixed at construction and whose all-pages flag can be
     * changed and defaults to false.
     */
    public static class DesignStyleBackground implements AbsAdapterBackgrounds.IBackground {
        final String stylesheet;
        boolean isForAllPages;

        public DesignStyleBackground(final String stylesheet) {
            this.stylesheet = stylesheet;
        }

        @Override
        public boolean isForAllPages() {
            return isForAllPages;
        }

        public void setForAllPages(boolean forAllPages) {
            isForAllPages = forAllPages;
        }

        @Override
        public Id getUri() {
            return null;
        }

        public String stylesheet() {
            return stylesheet;
        }
    }

}
