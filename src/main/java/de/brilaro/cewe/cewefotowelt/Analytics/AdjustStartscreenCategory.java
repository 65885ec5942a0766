package de.brilaro.cewe.cewefotowelt.Analytics;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;

import java.util.Locale;

/**
 * The start screen categories that an attribution deep link may name (stored under
 * ADJUST_STARTSCREEN_CATEGORY_KEY), each with the product that the start screen opens for it.
 */
public enum AdjustStartscreenCategory {
   PHOTOBOOK(Product.PHOTOBOOK),
   PHOTO(Product.PHOTO),
   WALL_ART(Product.WALL_ART),
   GREETING_CARDS(Product.GREETING_CARDS),
   POSTCARD(Product.POSTCARD),
   CALENDAR(Product.CALENDAR),
   CALENDAR_ADVENT(Product.CALENDAR_ADVENT),
   CASES(Product.CASES),
   GIFTS(Product.GIFTS),
   INSTANTPRINT(Product.INSTANTPRINT);

   private final Product mProduct;

   AdjustStartscreenCategory(Product product) {
      mProduct = product;
   }

   /** The category of the given name (case is ignored), or null for null and unknown names. */
   public static AdjustStartscreenCategory fromName(String name) {
      if (name == null) {
         return null;
      }
      for (AdjustStartscreenCategory c : values()) {
         if (c.name().equals(name.trim().toUpperCase(Locale.ROOT))) {
            return c;
         }
      }
      return null;
   }

   public Product toStartScreenProduct() {
      return mProduct;
   }
}
