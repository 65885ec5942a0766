/*
 * Describes the gifts entry of the start screen as a selection state with no further steps. It
 * reports Product.GIFTS, takes both titles from that product, and builds a teaser, a product tile
 * and a full choice page from the shared views. Forward and back navigation both return null, and
 * its only choice is a fresh instance of itself.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.gifts;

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

public class SelectionStateGifts implements ISelectionState{
	@Override
	public Product getProduct(){
		return Product.GIFTS;
	}

	@Override
	public String getActionBarTitle(ViewContext viewContext){
		return getProduct().getTitle(viewContext);
	}

	@Override
	public DisclaimerConfig getDisclaimerConfig(ViewContext context){
		// No price disclaimer is shown for gifts, so the type is NONE and the other two arguments
		// are left null.
		return new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NONE, null,null);
	}

	@Override
	public ISelectionState nextChoice(){
		// Null here means gifts has no following state of its own; prevChoice below does the same
		// for the previous one.
		return null;
	}

	@Override
	public ISelectionState prevChoice(){
		return null;
	}

	@Override
	public ISelectionState clone(){
		// The class holds no fields, so a new instance is a complete copy.
		return new SelectionStateGifts();
	}

	@Override
	public List<ISelectionState> getChoices(ViewContext viewContext){
		// The single choice is a new instance, which by the identity equals below never equals
		// this one.
		return Collections.<ISelectionState>singletonList(new SelectionStateGifts());
	}

	@Override
	public String getPageTitle(ViewContext context){
		return getProduct().getTitle(context);
	}

	@Override
	public View createTeaser(ViewContext context, IParentScrollController scrollToInterface){
		return new ViewTeaser_Gifts(context);
	}

	@Override
	public View createTileView(ViewContext context, ViewSelStateChoicePage.ListenerSwitchToNextState listenerViewChosen){
		return new ViewTile_Product(context, this, listenerViewChosen);
	}

	@Override
	public View createFullView(ViewContext context, int scrollPos){
		return new ViewSelStateFullChoicePage(context, this, scrollPos);
	}

	@Override
	public View createFooter(ViewContext context){
		return null;
	}

	@Override
	public boolean equals(Object obj){
		// Identity comparison only: two separate instances are never equal, even though neither
		// holds any state.
		return obj == this;
	}
}
