/*
 * Models instant print as two steps held in one flag: the first step shows a full choice page, the
 * second a store finder. nextChoice and prevChoice never change this object; they return a copy
 * with the flag set, and going back from the first step returns the state this one was created
 * from. That previous state is shared by every copy.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.instantprint;

import android.view.View;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.product_info.ViewProductInfo;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.IParentScrollController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateFullChoicePage;

import java.util.ArrayList;
import java.util.List;

public class SelectionStateInstantPrint implements ISelectionState{
	/**
	 * Returned by prevChoice from the first step and handed unchanged to every clone.
	 */
	private ISelectionState mPreviousState;
	/**
	 * False for the choice page step, true for the store finder step; createFullView picks the
	 * view from it.
	 */
	private boolean isInFilialFinder = false;

	public SelectionStateInstantPrint(ISelectionState previousState){
		mPreviousState = previousState;
	}

	@Override
	public Product getProduct(){
		return Product.INSTANTPRINT;
	}

	@Override
	public ISelectionState nextChoice(){
		// From the first step this returns a copy in the finder step; from the finder step there
		// is no next state, so null.
		if(!isInFilialFinder){
			SelectionStateInstantPrint copy = clone();
			copy.isInFilialFinder = true;
			return copy;
		}
		else{
			return null;
		}
	}

	@Override
	public ISelectionState prevChoice(){
		// From the finder a first-step copy is returned; from the first step the flow leaves
		// instant print for mPreviousState.
		if(isInFilialFinder){
			SelectionStateInstantPrint copy = clone();
			copy.isInFilialFinder = false;
			return copy;
		}
		else{
			return mPreviousState;
		}
	}

	@Override
	public SelectionStateInstantPrint clone(){
		return new SelectionStateInstantPrint(mPreviousState);
	}

	@Override
	public List<ISelectionState> getChoices(ViewContext viewContext){
		return new ArrayList<>();// no fixed choices for InstantPrint
	}

	@Override
	public String getActionBarTitle(ViewContext context){
		return getProduct().getTitle(context);
	}

	@Override
	public String getPageTitle(ViewContext context){
		return getProduct().getTitle(context);
	}

	@Override
	public DisclaimerConfig getDisclaimerConfig(ViewContext context){
		// Unlike gifts, no disclaimer configuration at all is returned, not even a NONE one.
		return null;
	}

	public ViewProductInfo createProductInfoView(ViewContext context) throws InterruptedException{
		return null;
	}

	@Override
	public View createTeaser(ViewContext context, IParentScrollController scrollToInterface){
		return new ViewInstantPrintPip(context, this);
	}

	@Override
	public View createTileView(ViewContext context, ViewSelStateChoicePage.ListenerSwitchToNextState listenerViewChosen){
		// Instant print has no tile view, so null is returned.
		return null;
	}

	@Override
	public View createFullView(ViewContext context, int scrollPos){
		if(!isInFilialFinder){
			return new ViewSelStateFullChoicePage(context, this, scrollPos);
		}
		else{
			return new ViewFull_FindFilial(context, this);
		}
	}

	@Override
	public View createFooter(ViewContext context){
		return null;
	}
}
