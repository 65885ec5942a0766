/*
 * Shows the product details of one photo format: title, subtitle, info text, available sizes,
 * price, delivery time and disclaimer. setPhotoConfig resolves a config into a PhotoFormat on a
 * forked task and passes it to setPhotoFormat. setPhotoFormat first stores the config for
 * reconstruction, then waits on the inherited mLoaded before writing any field. An interrupt
 * during the lookup or the wait ends the task quietly and leaves the view as it was.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photos;

import android.content.Context;
import android.util.AttributeSet;

import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.utils.UtilDelivery;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.product_info.ViewProductInfo;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.core.concurrent.Forked;

import java.util.List;

public class ViewProductInfo_Photo extends ViewProductInfo
{
   public ViewProductInfo_Photo(Context context)
   {
      this(context, null);
   }

   public ViewProductInfo_Photo(Context context, AttributeSet attrs)
   {
      this(context, attrs, 0);
   }

   public ViewProductInfo_Photo(Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);

      // Registers setPhotoConfig as the reconstruction method with a null config, so one exists
      // before any format is assigned; setPhotoFormat later replaces the argument with the real
      // config.
      setReconstructionMethod(this::setPhotoConfig, null);
   }

   public void setPhotoConfig(ViewContext targetContext, PhotoFormat.Config config)
   {
      // The format lookup and the blocking wait in setPhotoFormat run on a forked task, not on the
      // caller's thread.
      Forked.fork(() ->
      {
         try
         {
            PhotoFormat format = PhotoFormat.getByConfig(targetContext, config);
            // A config that resolves to no format leaves the view unchanged.
            if (format != null)
            {
               setPhotoFormat(targetContext, format);
            }
         }
         catch (InterruptedException e)
         { /* we were canceled, thats fine */ }

      });
   }

   public void setPhotoFormat(ViewContext targetContext, PhotoFormat format) throws InterruptedException
   {
      // Stored before the wait, so the reconstruction argument already names this format even if
      // the wait below is interrupted.
      setReconstructionMethod(this::setPhotoConfig, format.getConfig());

      // Nothing is written until mLoaded releases; an interrupt here propagates as
      // InterruptedException, and no text or price is set.
      mLoaded.await();

      setTitle(format.getTitle());
      setSubtitle(format.getSubtitle());
      setMainText(format.getInfoText());

      // The heights are the size categories offered for the format's category, which
      // getAvailableSizesString turns into one sentence.
      List<ArticleCategory> heights = UtilPhoto.getAvailableHeights(targetContext.getContext(), format.getArticleCategory());
      setCategoriesText(getAvailableSizesString(targetContext.getContext(), targetContext.getResources(), heights));

      setPrice(format.getPrice());

      setInfoArticleDeliveryAndDisclaimer(targetContext, format.getArticleCategory());
   }

   protected void setInfoArticleDeliveryAndDisclaimer(ViewContext targetContext, ArticleCategory category) throws InterruptedException
   {
      UtilDelivery.getMailOrderOrFirstAvailableDeliveryType(targetContext.getArticleProvider(), category);
      String timeSpanString = UtilProductInfo.getFromToShippingTime(category, targetContext.getArticleProvider());
      // Delivery text and disclaimer are set together and only when a shipping time span is known;
      // otherwise both keep their previous values.
      if (timeSpanString != null)
      {
         String deliveryInWeeksString = targetContext.getContext()
               .getString(R.string.st_tile_delivery_in_days, timeSpanString);
         setDeliveryText(deliveryInWeeksString);
         DisclaimerConfig config = new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NORMAL, category, PriceListCategories.allCategories());
         setDisclaimerConfig(config);
      }
   }


   private static String getAvailableSizesString(Context context, CWResources cwResources,
                                                 List<ArticleCategory> categories)
   {
      // Joins the readable sizes with ", " and inserts the result into the st_tile_available_sizes
      // string; for sizes 9x13, 10x15 and 13x18 the joined part is "9x13, 10x15, 13x18". An empty
      // list gives an empty joined part.
      String availableHeights = "";
      for (ArticleCategory category : categories)
      {
         String productName = UtilProductInfo.getReadablePrintSize(context, category, cwResources.getArticleProvider()).trim();
         availableHeights += productName;
         // No separator is added after the last category, compared by reference, or after a name
         // that trimmed to empty.
         if (category != categories.get(categories.size() - 1)
               && !productName.isEmpty())
         {
            availableHeights += ", ";
         }
      }

      return context.getString(R.string.st_tile_available_sizes, availableHeights);
   }

}
