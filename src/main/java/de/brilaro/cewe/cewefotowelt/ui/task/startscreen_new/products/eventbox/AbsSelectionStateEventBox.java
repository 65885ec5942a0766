/*
 * The base of the single-step event box states. A subclass supplies only its product, its clone
 * and the view of its product page. The full view wraps that product page in
 * StartingPageViewWrapper together with this state, and the wrapper sets the action bar and
 * handles back. The only choice is a clone of the state itself. Equality depends on the runtime
 * class alone, so all instances of one subclass count as the same state.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.eventbox;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.ViewTile_Product;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.IParentScrollController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;

import java.util.Collections;
import java.util.List;

/**
 * Selection state of an event box: a single step whose page is the event box's product page, from
 * which its photo selection starts.
 */
public abstract class AbsSelectionStateEventBox implements ISelectionState {
    /** The product page of the event box. */
    protected abstract View createProductPage(Context context);

    /**
     * Returning null here and in prevChoice keeps the event box to one step, so back leaves it
     * through the wrapper's fallback.
     */
    @Override
    public ISelectionState nextChoice() {
        return null;
    }

    @Override
    public ISelectionState prevChoice() {
        return null;
    }

    @Override
    public abstract ISelectionState clone();

    @Override
    public List<ISelectionState> getChoices(ViewContext viewContext) {
        // Each call returns a new list holding one new clone. By equals below, that clone is equal
        // to this state.
        return Collections.singletonList(clone());
    }

    @Override
    public String getActionBarTitle(ViewContext viewContext) {
        return getProduct().getTitle(viewContext);
    }

    @Override
    public String getPageTitle(ViewContext viewContext) {
        return getProduct().getTitle(viewContext);
    }

    @Override
    public DisclaimerConfig getDisclaimerConfig(ViewContext viewContext) {
        // NONE comes with a null category and a null list, so the page has no price-list link.
        return new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NONE, null, null);
    }

    @Override
    public View createTeaser(ViewContext viewContext, IParentScrollController parentScrollController) {
        return null;
    }

    @Override
    public View createTileView(ViewContext viewContext, ViewSelStateChoicePage.ListenerSwitchToNextState listener) {
        return new ViewTile_Product(viewContext, this, listener);
    }

    @Override
    public View createFullView(ViewContext viewContext, int scrollPos) {
        // The wrapper is created around this state before the product page is added as its child,
        // so the wrapper's back handling can ask that page first. The scroll position is not used
        // here.
        FrameLayout layout = new StartingPageViewWrapper(viewContext, this);
        layout.addView(createProductPage(viewContext.getContext()));
        return layout;
    }

    @Override
    public View createFooter(ViewContext viewContext) {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by exact runtime class: two Easter states are equal, while an Easter and a
        // Valentine state are not, even though they share this base class.
        return obj != null && obj.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        // The hash matches equals only while every instance of a class returns the same product,
        // as the Easter and Valentine states do with their fixed constants.
        return getProduct().hashCode();
    }
}
