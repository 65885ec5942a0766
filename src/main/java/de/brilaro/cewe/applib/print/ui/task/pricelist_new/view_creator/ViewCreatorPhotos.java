package de.brilaro.cewe.applib.print.ui.task.pricelist_new.view_creator;

import android.content.Context;
import android.view.View;

import de.brilaro.cewe.applib.core.ui.task.pricelist_new.AbsViewPriceList;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.IViewCreator;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListState;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.ViewCreatorPricelist;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * View creator for the price list of photos: no cover, size or paper step; the price list shows the
 * articles of the first photo category (prints, instant prints, print creative) that the article
 * provider has, as ProjectSpecifics.getSupportedArticles takes the first of them. Its delivery
 * choice is of the articles in every given category (ArticleProvider.getDeliveryTypes), so it is
 * given that category alone.
 */
public class ViewCreatorPhotos implements IViewCreator {

   private final ArticleProvider mArticleProvider;

   public ViewCreatorPhotos(Context context, AbsViewPriceList.IStringProviderPriceList stringProvider,
                            ArticleProvider articleProvider, ViewCreatorPricelist genericCreator) {
      mArticleProvider = articleProvider;
   }

   @Override
   public View createFormatOrTypeView(PriceListState state, View.OnClickListener listener) {
      final List<ArticleCategory> categories = new ArrayList<>();
      for (ArticleCategory category : state.getPriceListCategory().getArticleCategories()) {
         if (mArticleProvider.hasCategory(category)) {
            categories.add(category);
            break;
         }
      }
      state.setArticleCategoryToShowInPriceList(categories.toArray(new ArticleCategory[0]));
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
