/*
 * Acts as the "more" tab in two roles, depending on whether it holds a More entry. Without one,
 * its choices wrap each available entry in a new state, and its title is the tab's string. With
 * one, its title is the entry's title. Whether or not it holds an entry, its tile is a
 * ViewTile_More and its full view is a ViewChoice_More built around this state. It reports no
 * product, no steps before or after, and no price disclaimer.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.more;

import android.view.View;

import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.IParentScrollController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;

import java.util.ArrayList;
import java.util.List;

/**
 * The start screen's "more" tab: without an entry it is the tab's page, whose choices are the
 * {@link More} entries; with one it is that entry's tile. No product, no steps before or after.
 */
public class SelectionStateMore implements ISelectionState {

	/**
	 * Null when the state is the tab itself, and the entry when it is one of the tab's tiles. It
	 * is set once in the constructor.
	 */
	private final More mMore;

	public SelectionStateMore() {
		this(null);
	}

	public SelectionStateMore(More more) {
		mMore = more;
	}

	public More getMore() {
		return mMore;
	}

	public View createChoiceView(ViewContext viewContext) {
		return new ViewChoice_More(viewContext, this);
	}

	@Override
	public Product getProduct() {
		// Both roles report a null product, so code that reads the product of this state gets
		// null.
		return null;
	}

	@Override
	public ISelectionState nextChoice() {
		return null;
	}

	@Override
	public ISelectionState prevChoice() {
		return null;
	}

	@Override
	public ISelectionState clone() {
		// The clone holds the same More reference and so plays the same role, tab or entry.
		return new SelectionStateMore(mMore);
	}

	@Override
	public List<ISelectionState> getChoices(ViewContext viewContext) {
		// A new list of new states is built on each call, in the order of More.getAvailable. It is
		// empty when no entry is available, for example when the Play Store is not supported.
		List<ISelectionState> choices = new ArrayList<>();
		for (More more : More.getAvailable(viewContext.getContext())) {
			choices.add(new SelectionStateMore(more));
		}
		return choices;
	}

	@Override
	public String getActionBarTitle(ViewContext viewContext) {
		// The action bar follows the page title, so it shows the entry's title or the tab's name
		// in the same way.
		return getPageTitle(viewContext);
	}

	@Override
	public String getPageTitle(ViewContext viewContext) {
		return mMore != null ? mMore.getTitle() : viewContext.getContext().getString(R.string.tab_more);
	}

	@Override
	public DisclaimerConfig getDisclaimerConfig(ViewContext viewContext) {
		return new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NONE, null, null);
	}

	@Override
	public View createTeaser(ViewContext viewContext, IParentScrollController parentScrollController) {
		return null;
	}

	@Override
	public View createTileView(ViewContext viewContext, ViewSelStateChoicePage.ListenerSwitchToNextState listener) {
		return new ViewTile_More(viewContext, this, listener);
	}

	@Override
	public View createFullView(ViewContext viewContext, int scrollPos) {
		// The same choice view is built in both roles, and the scroll position plays no part in
		// it.
		return createChoiceView(viewContext);
	}

	@Override
	public View createFooter(ViewContext viewContext) {
		return null;
	}
}
