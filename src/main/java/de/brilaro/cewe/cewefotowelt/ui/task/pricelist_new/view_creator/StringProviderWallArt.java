/*
 * Wraps another price-list string provider, forwarding each interface method unchanged. It adds a
 * lookup that maps wall-art article categories to their tile titles: poster, photoscreen, the
 * listed materials and panorama. The chosen id is resolved through the wrapped provider.
 * Categories outside that set give an empty string.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.pricelist_new.view_creator;

import de.brilaro.cewe.applib.core.ui.task.pricelist_new.AbsViewPriceList;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.resources.ArticleCategory;

public class StringProviderWallArt implements AbsViewPriceList.IStringProviderPriceList
{
   /**
    * Receives every forwarded call and the final title lookup; set once in the constructor without
    * a check.
    */
   private AbsViewPriceList.IStringProviderPriceList mDelegate;

   public StringProviderWallArt(AbsViewPriceList.IStringProviderPriceList delegate )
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

   public String getStringForWallArtCategory(ArticleCategory articleCategory)
   {
      int titleId = R.string.st_tile_title_poster;

      // Example: MaterialAcrylGlass picks st_tile_title_photoscreens_acryl, and Photoscreen picks
      // the linen title. Each id is then resolved by the delegate.
      switch(articleCategory){
         case Poster:
            titleId = R.string.st_tile_title_poster;
            break;
         case Photoscreen:
            titleId = R.string.st_tile_title_photoscreens_linen;
            break;
         case MaterialSelfAdhesive:
            titleId = R.string.pl_product_self_adhesive_print;
            break;
         case MaterialHardFoam:
            titleId = R.string.st_tile_title_photoscreens_foam_board;
            break;
         case MaterialAcrylGlass:
            titleId = R.string.st_tile_title_photoscreens_acryl;
            break;
         case MaterialAluDibond:
            titleId = R.string.st_tile_title_photoscreens_alu_dibond;
            break;
         case PosterPanorama:
            titleId = R.string.st_tile_title_panorama;
            break;
         // Any other category, including non-wall-art ones, returns an empty string without
         // touching the delegate.
         default:
            return "";
      }
      return getStringResource(titleId);
   }
}
