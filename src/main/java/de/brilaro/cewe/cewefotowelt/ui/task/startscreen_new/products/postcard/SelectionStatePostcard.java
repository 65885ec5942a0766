/*
 * Represents the postcard step of the start screen's selection flow as an ISelectionState that
 * holds one PostcardFormat. getChoices returns one state per valid format, each a clone with its
 * format set, and createTileView renders such a state as a ViewTile_PostcardFormat. Teaser,
 * footer, next choice and previous choice all return null. The tile reacts to the null next choice
 * by leaving the start screen for template selection or the editor.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.postcard;

import android.view.View;

import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewStart;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.IParentScrollController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateFullChoicePage;
import de.brilaro.cewe.resources.ArticleCategory;

import java.util.ArrayList;
import java.util.List;

public class SelectionStatePostcard implements ISelectionState
{
    /**
     * Null after the no-argument constructor until setFormat is called. getChoices does not read
     * it, so a state without a format can still list the choices.
     */
    private PostcardFormat mFormat;

    public SelectionStatePostcard()
    {
        //Nothing to do.
    }

    public SelectionStatePostcard(PostcardFormat format)
    {
        mFormat = format;
    }

    @Override
    public Product getProduct()
    {
        return Product.POSTCARD;
    }

    /**
     * The action bar title and the page title both come from Product.POSTCARD, so they are the
     * same for every format.
     */
    @Override
    public String getActionBarTitle(ViewContext viewContext)
    {
        return getProduct().getTitle(viewContext);
    }

    @Override
    public String getPageTitle(ViewContext viewContext)
    {
        return getProduct().getTitle(viewContext);
    }

    @Override
    public View createTeaser(ViewContext viewContext, IParentScrollController scrollToInterface)
    {
        return null;
    }

    @Override
    public View createTileView(ViewContext viewContext, ViewSelStateChoicePage.ListenerSwitchToNextState listener)
    {
        return new ViewTile_PostcardFormat(viewContext, this, listener);
    }

    @Override
    public AbsViewStart createFullView(ViewContext viewContext, int index)
    {
        return new ViewSelStateFullChoicePage(viewContext, this, index);
    }

    @Override
    public DisclaimerConfig getDisclaimerConfig(ViewContext viewContext)
    {
        // Uses the PORTO disclaimer type for the postcard category across all price list
        // categories. The product info dialog sets NORMAL instead.
        return new DisclaimerConfig(PriceDisclaimer.DisclaimerType.PORTO, ArticleCategory.Postcards, PriceListCategories.allCategories());
    }

    @Override
    public View createFooter(ViewContext viewContext)
    {
        return null;
    }

    /**
     * Returning null makes this the final choice. ViewTile_PostcardFormat.switchToNextChoice
     * checks for null to start template selection or the editor.
     */
    @Override
    public ISelectionState nextChoice()
    {
        return null;
    }

    @Override
    public ISelectionState prevChoice()
    {
        return null;
    }

    /**
     * Copies only the format reference. setFormat on the copy leaves the original unchanged.
     */
    @Override
    public SelectionStatePostcard clone()
    {
        return new SelectionStatePostcard(mFormat);
    }

    /**
     * Two states are equal when they share the exact class and hold the same format constant. Two
     * states that have no format are also equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;

        SelectionStatePostcard otherState = (SelectionStatePostcard)o;

        return otherState.getFormat() == mFormat;
    }

    public PostcardFormat getFormat()
    {
        return mFormat;
    }

    public void setFormat(PostcardFormat format)
    {
        mFormat = format;
    }

    @Override
    public List<ISelectionState> getChoices(ViewContext viewContext)
    {
        // For example, if CLASSIC and XL are both valid and sorted as XL, CLASSIC, the list holds
        // two clones set to XL and then CLASSIC. With no valid format the list is empty.
        List<ISelectionState> choices = new ArrayList<>();

        for(PostcardFormat format : PostcardFormat.getValidValues(viewContext))
        {
            SelectionStatePostcard state = clone();
            state.setFormat(format);
            choices.add(state);
        }

        return choices;
    }
}
