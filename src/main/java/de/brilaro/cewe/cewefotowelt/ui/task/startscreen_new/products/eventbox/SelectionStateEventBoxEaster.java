/*
 * Fills in the event box state with the EVENTBOX_EASTER product and a ViewEventBoxPIPEaster as its
 * product page.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.eventbox;

import android.content.Context;
import android.view.View;

import de.brilaro.applib.eventbox.ui.ViewEventBoxPIPEaster;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;

/** Selection state of the easter event box. */
public class SelectionStateEventBoxEaster extends AbsSelectionStateEventBox {
    @Override
    public Product getProduct() {
        return Product.EVENTBOX_EASTER;
    }

    @Override
    public ISelectionState clone() {
        // A fresh instance is enough because the state has no fields, and the base equals treats
        // the copy as equal to this one.
        return new SelectionStateEventBoxEaster();
    }

    @Override
    protected View createProductPage(Context context) {
        return new ViewEventBoxPIPEaster(context);
    }
}
