/*
 * Chooses which price-list view creator serves each category and builds each one lazily on its
 * first request. Created creators are kept in a per-instance map, so every later request for that
 * category returns the same object. isViewCreatorAvailable and getViewCreatorForCategory list the
 * same nine categories, so a category reported as available always yields a non-null creator, and
 * any other gets null. Some creators are built from the context, string provider, article provider
 * and parent, while others take no arguments. Because the cache is keyed only by category,
 * arguments from later calls have no effect once a creator exists.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.pricelist_new;

import android.content.Context;

import de.brilaro.applib_giftshop.ViewCreatorGifts;
import de.brilaro.cewe.applib.card.ui.task.editor.pricelist_new.view_creator.ViewCreatorCards;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.AbsViewPriceList;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.IPriceListSpecifics;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.IViewCreator;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.ViewCreatorPricelist;
import de.brilaro.cewe.applib.postcard.ui.task.pricelist_new.view_creator.ViewCreatorEventbox;
import de.brilaro.cewe.applib.postcard.ui.task.pricelist_new.view_creator.ViewCreatorMobilecase;
import de.brilaro.cewe.applib.postcard.ui.task.pricelist_new.view_creator.ViewCreatorPostcard;
import de.brilaro.cewe.applib.print.ui.task.pricelist_new.view_creator.ViewCreatorPhotos;
import de.brilaro.cewe.cewefotowelt.ui.task.pricelist_new.view_creator.ViewCreatorCalendar;
import de.brilaro.cewe.cewefotowelt.ui.task.pricelist_new.view_creator.ViewCreatorPhotobook;
import de.brilaro.cewe.cewefotowelt.ui.task.pricelist_new.view_creator.ViewCreatorWallArt;
import de.brilaro.cewe.resources.ArticleProvider;

import java.util.HashMap;
import java.util.Map;

public class PriceListSpecifics implements IPriceListSpecifics
{
   /**
    * One creator per category. Entries are added only in getViewCreatorForCategory and never
    * removed, so they live as long as this object.
    */
   private Map<PriceListCategories,
         IViewCreator> initializedViewCreators = new HashMap<>();


   public PriceListSpecifics()
   {

   }

   @Override
   public boolean isViewCreatorAvailable(PriceListCategories category)
   {
      // Categories not listed fall through the switch to false. Switching on a null enum throws
      // NullPointerException.
      switch (category)
      {
         case PHOTOS:
         case PHOTOBOOK:
         case WALLART:
         case CARDS:
         case POSTCARDS:
         case CALENDAR:
         case MOBILECASE:
         case EVENTBOX:
         case SHOP_GIFT:
            return true;
      }
      return false;
   }

   @Override
   public IViewCreator getViewCreatorForCategory(PriceListCategories category,
                                                       Context ctx,
                                                       AbsViewPriceList.IStringProviderPriceList aStringProvider,
                                                       ArticleProvider ap,
                                                       ViewCreatorPricelist parent)
   {
      // creators are built once per category and cached
      switch (category)
      {
         // Example: the first PHOTOS call builds ViewCreatorPhotos from that call's arguments and
         // stores it. A second call with another Context finds the entry and returns the first
         // instance unchanged.
         case PHOTOS:
            if ( initializedViewCreators.get(category) == null)
            {
               ViewCreatorPhotos viewCreatorPhotos = new ViewCreatorPhotos(ctx,aStringProvider,ap,parent);
               initializedViewCreators.put(category,viewCreatorPhotos);
            }
            return initializedViewCreators.get(category);
         case PHOTOBOOK:
            if ( initializedViewCreators.get(category) == null)
            {
               ViewCreatorPhotobook viewCreatorPhotos = new ViewCreatorPhotobook(ctx,aStringProvider,ap,parent);
               initializedViewCreators.put(category,viewCreatorPhotos);
            }
            return initializedViewCreators.get(category);
         case WALLART:
            if ( initializedViewCreators.get(category) == null)
            {
               ViewCreatorWallArt viewCreatorWallArt = new ViewCreatorWallArt(ctx,aStringProvider,ap,parent);
               initializedViewCreators.put(category,viewCreatorWallArt);
            }
            return initializedViewCreators.get(category);
         // ViewCreatorCards takes no arguments, so ctx, the string provider, the article provider
         // and the parent are not handed to it.
         case CARDS:
            if ( initializedViewCreators.get(category) == null)
            {
               ViewCreatorCards vcc = new ViewCreatorCards();
               initializedViewCreators.put(category,vcc);
            }
            return initializedViewCreators.get(category);
         case POSTCARDS:
            if ( initializedViewCreators.get(category) == null)
            {
               ViewCreatorPostcard vcs = new ViewCreatorPostcard();
               initializedViewCreators.put(category,vcs);
            }
            return initializedViewCreators.get(category);
         // Calendar uses this app's own ViewCreatorCalendar and, like photos, photobook and wall
         // art, receives all four arguments.
         case CALENDAR:
            if ( initializedViewCreators.get(category) == null)
            {
               ViewCreatorCalendar vcs = new ViewCreatorCalendar(ctx,aStringProvider,ap,parent);
               initializedViewCreators.put(category,vcs);
            }
            return initializedViewCreators.get(category);
         // Mobile case, event box and gift creators are likewise built without arguments.
         case MOBILECASE:
            if ( initializedViewCreators.get(category) == null)
            {
               ViewCreatorMobilecase vc = new ViewCreatorMobilecase();
               initializedViewCreators.put(category,vc);
            }
            return initializedViewCreators.get(category);
         case EVENTBOX:
            if ( initializedViewCreators.get(category) == null)
            {
               ViewCreatorEventbox vc = new ViewCreatorEventbox();
               initializedViewCreators.put(category,vc);
            }
            return initializedViewCreators.get(category);
         case SHOP_GIFT:
            if ( initializedViewCreators.get(category) == null)
            {
               ViewCreatorGifts vcg = new ViewCreatorGifts();
               initializedViewCreators.put(category,vcg);
            }
            return initializedViewCreators.get(category);
      }
      // Reached for every category outside the nine cases, matching the false answer from
      // isViewCreatorAvailable.
      return null;
   }
}
