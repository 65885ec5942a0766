package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model;

import android.view.View;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.IParentScrollController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;

import java.util.List;

/**
 * One step of choosing a product on the start screen (product, then format, paper, size, ...).
 * A state creates the views of its step and the states of the steps before and after it.
 */
public interface ISelectionState extends IViewStartConfigurator, Cloneable {

   Product getProduct();

   /** The state of the next step, or null when this was the last one. */
   ISelectionState nextChoice();

   /** The state of the step before, or null when this was the first one. */
   ISelectionState prevChoice();

   ISelectionState clone();

   /** The states that this step offers to choose from. */
   List<ISelectionState> getChoices(ViewContext viewContext);

   String getActionBarTitle(ViewContext viewContext);

   String getPageTitle(ViewContext viewContext);

   DisclaimerConfig getDisclaimerConfig(ViewContext viewContext);

   View createTeaser(ViewContext viewContext, IParentScrollController parentScrollController);

   View createTileView(ViewContext viewContext, ViewSelStateChoicePage.ListenerSwitchToNextState listener);

   @Override View createFullView(ViewContext viewContext, int scrollPos);

   View createFooter(ViewContext viewContext);
}
