package de.brilaro.cewe.applib.postcard.ui.task.pricelist_new.view_creator;

import android.view.View;

import de.brilaro.cewe.applib.core.ui.task.pricelist_new.IViewCreator;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListState;
import de.brilaro.cewe.resources.ArticleCategory;

/**
 * View creator for the price list of postcards: there is no cover, size or paper step, so every view is
 * null and the price list shows the articles of the category.
 */
public class ViewCreatorPostcard implements IViewCreator {

   @Override
   public View createFormatOrTypeView(PriceListState state, View.OnClickListener listener) {
      state.setArticleCategoryToShowInPriceList(ArticleCategory.Postcards);
      return null;
   }

   @Override
   public View createCoverOrSizeView(PriceListState state, View.OnClickListener listener) {
      return null;
   }

   @Override
   public View createPaperView(PriceListState state, View.OnClickListener listener) {
      return null;
   }

   @Override
   public View createPriceListView(PriceListState state, View.OnClickListener listener) {
      return null;
   }

   @Override
   public String getTitleForState(PriceListState state) {
      return null;
   }
}
