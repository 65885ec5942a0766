/*
 * Supplies the greeting-card variant of the price-list view hooks. Asking for the format-or-type
 * view marks greeting cards as the category to show in the price list, while every view factory
 * and the title lookup return null.
 */
package de.brilaro.cewe.applib.card.ui.task.editor.pricelist_new.view_creator;

import android.view.View;

import de.brilaro.cewe.applib.core.ui.task.pricelist_new.IViewCreator;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListState;
import de.brilaro.cewe.resources.ArticleCategory;

public class ViewCreatorCards implements IViewCreator
{
  @Override
  public View createFormatOrTypeView(PriceListState state, View.OnClickListener listener)
  {
    // The category is written to the shared state as a side effect; the listener is unused and no
    // view is built.
    state.setArticleCategoryToShowInPriceList(ArticleCategory.GreetingCard);
    return null;
  }

  @Override
  public View createCoverOrSizeView(PriceListState state, View.OnClickListener listener)
  {
    return null;
  }

  @Override
  public View createPaperView(PriceListState state, View.OnClickListener listener)
  {
    return null;
  }

  @Override
  public View createPriceListView(PriceListState state, View.OnClickListener listener)
  {
    return null;
  }

  @Override
  public String getTitleForState(PriceListState state)
  {
    return null;
  }
}
