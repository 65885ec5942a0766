/*
 * Places the instant print store finder inside the start screen's view stack. It hands the picker
 * one callback for a finished selection and one for leaving, and initialises the picker on each
 * setup.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.instantprint;

import de.brilaro.cewe.applib.print.ui.task.store_picker.LocationFinderDialog;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.ViewFull_MainStart;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilSelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photos.UtilPhoto;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelState;
import de.brilaro.cewe.xtci.model.StoreLocation;

/**
 * Wrapper for the LocationFinderDialog
 */
public class ViewFull_FindFilial extends AbsViewSelState<ISelectionState>{
	LocationFinderDialog mLocationFinderDialog;

	public ViewFull_FindFilial(ViewContext viewContext, ISelectionState state){
		super(viewContext, state);
		setBackgroundColor(getContext().getResources().getColor(R.color.white));

		// When a store is chosen, the current state's prevChoice() is saved before photo selection
		// opens for that store; a null store skips saving but still reaches
		// goToInstantPrintPhotoselection with null.
		mLocationFinderDialog = new LocationFinderDialog(viewContext.getContext(), store -> {
			if(store != null){// a store was selected
				UtilSelectionState.saveSelectionState(getContext(), getState().prevChoice());
			}
			UtilPhoto.goToInstantPrintPhotoselection(getContext(), store);
		}, () -> {
			// If the view does not handle back itself, the main start screen is shown instead.
			if(!onClickBackButton()){
				getViewContext().switchView(new ViewFull_MainStart(getViewContext()));
			}
		});
	}

	@Override
	public void setup(){
		// Removes all child views before the dialog is initialised.
		removeAllViews();
		mLocationFinderDialog.init();
	}
}
