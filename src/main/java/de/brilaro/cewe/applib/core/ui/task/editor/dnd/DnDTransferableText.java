/*
 * Packages a text element for drag and drop, fixed at construction instead of through a set
 * method. The constructor wraps the draggable view in a DnDViewSimple built with the given
 * context. DnDIHandlerPrjEngine reads the text with TEXT_FLAVOR and passes it on to setContent.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dnd;

import android.content.Context;

import de.brilaro.android.core.ui.dnd.DataFlavor;
import de.brilaro.android.core.ui.dnd.DnDAbleView;
import de.brilaro.android.core.ui.dnd.DnDView;
import de.brilaro.android.core.ui.dnd.DnDViewSimple;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.android.core.ui.dnd.UnsupportedFlavorException;
import de.brilaro.cewe.resources.designstyle.V2.model.Text;

import java.io.IOException;

public class DnDTransferableText implements Transferable {
    /**
     * Package-private, so only code in this package, such as DnDIHandlerPrjEngine, can name this
     * flavor.
     */
    static final DataFlavor TEXT_FLAVOR = new DataFlavor(Text.class);

    Text          mText;
    DnDView       mDnDView;

    public DnDTransferableText(final Context context, final Text text, final DnDAbleView dndView) {
        mText = text;
        mDnDView = new DnDViewSimple(context, dndView);

    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // Builds a new one-element array on each call, unlike the shared FLAVORS arrays of the
        // other transferables.
        return new DataFlavor[]{
                TEXT_FLAVOR
        };
    }

    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor) {
        return flavor.equals(TEXT_FLAVOR);
    }

    @Override
    public Text getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        return mText;
    }

    @Override
    public DnDView getDnDView() {
        return mDnDView;
    }
}
