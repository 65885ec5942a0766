/*
 * Fills in the event box state with the EVENTBOX_VALENTINE product and a ViewEventBoxPIPValentine
 * as its product page.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.eventbox;

import android.content.Context;
import android.view.View;

import de.brilaro.applib.eventbox.ui.ViewEventBoxPIPValentine;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;

/** Selection state of the valentine event box. */
public class SelectionStateEventBoxValentine extends AbsSelectionStateEventBox {
    @Override
    public Product getProduct() {
        return Product.EVENTBOX_VALENTINE;
    }

    @Override
    public ISelectionState clone() {
        // A fresh instance is enough because the state has no fields, and the base class's equals
        // counts it as equal to this one.
        return new SelectionStateEventBoxValentine();
    }

    @Override
    protected View createProductPage(Context context) {
        return new ViewEventBoxPIPValentine(context);
    }
}
