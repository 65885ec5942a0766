package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;

/**
 * Selection state factory with the static creation code of {@link Product}'s advent calendar factory.
 */

public final class ProductSelectionStateFactory implements Product.SelectionStateFactory {
    /**
     * Stateless, so a single shared instance serves every caller.
     */
    public final static ProductSelectionStateFactory INSTANCE = new ProductSelectionStateFactory();

    private ProductSelectionStateFactory() {
    }

    @Override
    public final ISelectionState createSelectionState(ViewContext viewContext) {
        // The creation code held in Product (the advent calendar constant's factory) returns null.
        return null;
    }
}
