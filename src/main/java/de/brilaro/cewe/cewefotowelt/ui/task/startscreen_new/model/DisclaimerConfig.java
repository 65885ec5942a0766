package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model;

import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.resources.ArticleCategory;

import java.util.List;

/**
 * What a start screen page says about its prices: the kind of disclaimer, and which price list
 * a tap on it opens (its categories and the one selected).
 */
public class DisclaimerConfig {
   private final PriceDisclaimer.DisclaimerType mDisclaimerType;
   private final ArticleCategory mArticleCategoryToSelectInPriceList;
   private final List<PriceListCategories> mPriceListCategoriesToShowInPriceList;

   public DisclaimerConfig(final PriceDisclaimer.DisclaimerType disclaimerType, final ArticleCategory articleCategoryToSelectInPriceList,
         final List<PriceListCategories> priceListCategoriesToShowInPriceList) {
      mDisclaimerType = disclaimerType;
      mArticleCategoryToSelectInPriceList = articleCategoryToSelectInPriceList;
      mPriceListCategoriesToShowInPriceList = priceListCategoriesToShowInPriceList;
   }

   public PriceDisclaimer.DisclaimerType getDisclaimerType() {
      return mDisclaimerType;
   }

   public ArticleCategory getArticleCategoryToSelectInPriceList() {
      return mArticleCategoryToSelectInPriceList;
   }

   public List<PriceListCategories> getPriceListCategoriesToShowInPriceList() {
      return mPriceListCategoriesToShowInPriceList;
   }
}
