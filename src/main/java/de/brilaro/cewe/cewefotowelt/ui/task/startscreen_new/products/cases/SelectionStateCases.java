/*
 * A selection state with no fields that always stands for the CASES product. It has no steps
 * before or after, offers no choices, has no teaser or footer, and shows no price disclaimer. Its
 * tile is the generic product tile and its full view is the generic full choice page, both built
 * around this state. Because it holds no data, clone simply makes a new instance.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cases;

import android.view.View;

import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.ViewTile_Product;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.IParentScrollController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateFullChoicePage;

import java.util.Collections;
import java.util.List;

/**
 * Selection state of the cases product when no mobile-case article is supported (see
 * {@link Product#CASES}): the product's tile and a page without choices, no steps before or after.
 */
public class SelectionStateCases implements ISelectionState {
	@Override
	public Product getProduct() {
		return Product.CASES;
	}

	@Override
	public ISelectionState nextChoice() {
		// Returning null in both directions marks this as both the first and the last step of its
		// flow.
		return null;
	}

	@Override
	public ISelectionState prevChoice() {
		return null;
	}

	@Override
	public ISelectionState clone() {
		return new SelectionStateCases();
	}

	@Override
	public List<ISelectionState> getChoices(ViewContext viewContext) {
		// The empty, immutable list gives the full choice page nothing to list below this state.
		return Collections.emptyList();
	}

	@Override
	public String getActionBarTitle(ViewContext viewContext) {
		// The action bar and the page both show the product's title, resolved through the view
		// context.
		return getProduct().getTitle(viewContext);
	}

	@Override
	public String getPageTitle(ViewContext viewContext) {
		return getProduct().getTitle(viewContext);
	}

	@Override
	public DisclaimerConfig getDisclaimerConfig(ViewContext viewContext) {
		// NONE comes with a null article category and a null category list, so there is no
		// price-list target.
		return new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NONE, null, null);
	}

	@Override
	public View createTeaser(ViewContext viewContext, IParentScrollController parentScrollController) {
		// No teaser and, further down, no footer: callers get null for both of these views.
		return null;
	}

	@Override
	public View createTileView(ViewContext viewContext, ViewSelStateChoicePage.ListenerSwitchToNextState listener) {
		return new ViewTile_Product(viewContext, this, listener);
	}

	@Override
	public View createFullView(ViewContext viewContext, int scrollPos) {
		// The scroll position is handed to the full choice page so it can open where it was left.
		return new ViewSelStateFullChoicePage(viewContext, this, scrollPos);
	}

	@Override
	public View createFooter(ViewContext viewContext) {
		return null;
	}
}
