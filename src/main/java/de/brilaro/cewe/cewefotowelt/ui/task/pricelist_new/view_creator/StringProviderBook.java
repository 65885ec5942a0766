/*
 * Wraps another price-list string provider and forwards every interface method to it unchanged. It
 * adds one lookup that turns a photobook type into its tile title. That lookup also resolves
 * through getStringResource, so its text comes from the wrapped provider too.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.pricelist_new.view_creator;

import de.brilaro.cewe.applib.core.ui.task.pricelist_new.AbsViewPriceList;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.resources.ArticleCategory;

public class StringProviderBook implements AbsViewPriceList.IStringProviderPriceList
{
   /**
    * Every method ends in this object, and the constructor stores it without a check, so it must
    * be non-null before any lookup.
    */
   private AbsViewPriceList.IStringProviderPriceList mDelegate;

   public StringProviderBook(AbsViewPriceList.IStringProviderPriceList delegate )
   {
      mDelegate = delegate;
   }

   @Override
   public String getStringForProductCEWE(PriceListCategories aCategory)
   {
      return mDelegate.getStringForProductCEWE(aCategory);
   }

   @Override
   public String getStringForProductCEWE(ArticleCategory aCategory)
   {
      return mDelegate.getStringForProductCEWE(aCategory);
   }

   @Override
   public String getPriceString(int product_id, boolean withoutName)
   {
      return mDelegate.getPriceString(product_id,withoutName);
   }

   @Override
   public String getPriceString(ArticleCategory... articleCategory)
   {
      return mDelegate.getPriceString(articleCategory);
   }

   @Override
   public String getStringResource(int aStringResId)
   {
      return mDelegate.getStringResource(aStringResId);
   }

   @Override
   public String getStringForArticle(int article_id)
   {
      return mDelegate.getStringForArticle(article_id);
   }

   public String getStringForBookType(ViewCreatorPhotobook.BookType bookType)
   {
      // Example: SQUARE sets st_tile_title_quadratic, which is then resolved by the delegate. Each
      // listed case overwrites this starting id before the final return.
      int titleId = R.string.st_tile_title_mini;
      switch (bookType)
      {
         case MINI:
            titleId = R.string.st_tile_title_mini;
            break;
         case PANORAMA_COMPACT:
            titleId = R.string.st_tile_title_panorama_compact;
            break;
         case SQUARE:
            titleId = R.string.st_tile_title_quadratic;
            break;
         case LARGE:
            titleId = R.string.st_tile_title_large;
            break;
         case PANORAMA_LARGE:
            titleId = R.string.st_tile_title_panorama_large;
            break;
         case XL:
            titleId = R.string.st_tile_title_xl;
            break;
         // Any book type not listed returns an empty string at once instead of a resource lookup.
         default:
            return "";
      }
      return getStringResource(titleId);
   }
}
