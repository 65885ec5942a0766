package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;

/**
 * Selection state factory that delegates to the static creation code in {@link Product}.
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
        // Runs the creation code held in Product; this method itself always returns null.
        Product._lambda$static$20(viewContext);
        return null;
    }
}
