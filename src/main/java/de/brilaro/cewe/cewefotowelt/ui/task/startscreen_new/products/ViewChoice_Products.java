/*
 * Start-screen page that lists the available product categories as tiles, built on
 * ViewSelStateChoicePage. initStates produces one ISelectionState per valid Product: it reuses the
 * page's own state for that state's product and creates fresh states for the rest. initTileView
 * then picks a tile view for each state. The page has no teaser view and no disclaimer, and
 * entering action mode sets up the main action bar.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products;

import android.view.View;

import de.brilaro.cewe.applib.core.ui.views.IActionBarConfigurable;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilActionbar;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.IParentScrollController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;

import java.util.ArrayList;
import java.util.List;

public class ViewChoice_Products extends ViewSelStateChoicePage implements IActionBarConfigurable {

    public ViewChoice_Products(final ViewContext context, final ISelectionState state) {
        super(context, state, 0);

        setId(R.id.view_start_screen_products);
        // When the branding flag is set, the tile content gets its inset padding applied.
        if(context.getContext().getResources().getBoolean(R.bool.startscreen_show_additional_cewe_branding)){

            getContent().applyTilesContentInsetPadding();

            if (!context.getContext().getResources().getBoolean(R.bool.startscreen_show_additional_cewe_branding)) {
                getContent().showBrandFlagView();
            }

        }
    }

    @Override
    protected View initTeaserView(IParentScrollController scroll) {
        return null;
    }

    @Override
    protected View initTileView(ISelectionState state) {
        // Photobook gets its own tile class and every other product uses ViewTile_Product; both
        // receive a callback that saves this page's scroll position.
        if (state.getProduct() != Product.PHOTOBOOK) {
            final ViewTile_Product viewTileProduct = new ViewTile_Product(getViewContext(), state, () -> saveScrollPos());
            return viewTileProduct;
        } else {
            return new ViewTile_ProductPhotobook(getViewContext(), state, () -> saveScrollPos());
        }
    }

    @Override
    protected DisclaimerConfig getDisclaimerConfig() {
        return null;
    }

    @Override
    public List<ISelectionState> initStates() {
        final ArrayList<ISelectionState> res = new ArrayList<>();

        // Reusing getState() for its own product keeps that state object, with any choices already
        // in it, instead of replacing it with a new one from the factory; order and filtering come
        // from Product.getValidValues.
        for (final Product product : Product.getValidValues(getViewContext())) {
            if (product.equals(getState().getProduct())) {
                res.add(getState());
            } else {
                res.add(product.createSelectionState(getViewContext()));
            }
        }

        return res;
    }

    @Override
    protected List<View> getTileViewsOnContent() throws InterruptedException {
        return super.getTileViewsOnContent();
    }

    /**
     * Sets the main action bar through UtilActionbar when this page enters action mode; exiting
     * does nothing.
     */
    @Override
    public void enterActionMode() {
        UtilActionbar.setMain(getViewContext(), true);
    }

    @Override
    public void exitActionMode() {

	}

}
