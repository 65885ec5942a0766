/*
 * Packages a selected effect and its drag view for drag and drop under a flavor keyed on the
 * AdapterEffects.Effect class. set stores both values. getTransferData returns the stored effect
 * for any flavor argument, and DnDIHandlerPrjEngine reads it with EFFECT_FLAVOR and passes it
 * straight to the engine controller's setContent.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dnd;

import de.brilaro.android.core.ui.dnd.DataFlavor;
import de.brilaro.android.core.ui.dnd.DnDView;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.android.core.ui.dnd.UnsupportedFlavorException;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterEffects;

import java.io.IOException;

public class DnDTransferableEffect implements Transferable {
    public static final DataFlavor EFFECT_FLAVOR = new DataFlavor(AdapterEffects.Effect.class);
    public static final DataFlavor[] FLAVORS = {EFFECT_FLAVOR};
    private AdapterEffects.Effect mEffect;
    private DnDView mDnDView;

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return FLAVORS;
    }

    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor) {
        return flavor.equals(EFFECT_FLAVOR);
    }

    @Override
    public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        return mEffect;
    }

    /**
     * Both fields stay null until this runs, and a later call replaces them.
     */
    public void set(final AdapterEffects.Effect effect, final DnDView dndView) {
        mEffect = effect;
        mDnDView = dndView;
    }

    @Override
    public DnDView getDnDView() {
        return mDnDView;
    }

}
