/*
 * Wraps another price-list string provider, passing every interface call through unchanged. It
 * adds three calendar title lookups that pick a string resource id and resolve it through the
 * wrapped provider. getStringForArticleCategory maps calendar kinds, sizes and paper types given
 * as ArticleCategory. getStringForCalendarType and getStringForCalendarSize map this app's
 * calendar enums and return an empty string for values they do not list.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.pricelist_new.view_creator;

import de.brilaro.cewe.applib.core.ui.task.pricelist_new.AbsViewPriceList;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.resources.ArticleCategory;

public class StringProviderCalendar implements AbsViewPriceList.IStringProviderPriceList
{
   /**
    * Target of every forwarded call and of the final resource lookups; stored without a null
    * check.
    */
   private AbsViewPriceList.IStringProviderPriceList mDelegate;

   public StringProviderCalendar(AbsViewPriceList.IStringProviderPriceList delegate )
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

   public String getStringForArticleCategory(ArticleCategory bookType){
      // This switch has no default. An ArticleCategory outside the thirteen listed keeps this
      // starting id and is still resolved through getStringResource, rather than yielding an empty
      // string as the other lookups do.
      int titleId = R.string.todo_placeholder;


      switch (bookType)
      {
         // Example: WallCalendar picks pl_product_wall_calendars, and the delegate's
         // getStringResource turns it into text.
         case WallCalendar:
            titleId = R.string.pl_product_wall_calendars;
            break;
         case TableCalendar:
            titleId = R.string.pl_product_table_calendars;
            break;
         case AdventCalendar:
            titleId = R.string.pl_product_adventcalendar;
            break;
         case Size14x14:
            titleId = R.string.pl_product_calendar_table_planer_quad;
            break;
         case Size21x21:
            titleId = R.string.pl_product_calendar_table_planer_big;
            break;
         case Size30x30:
            titleId = R.string.st_tile_cal_wall_30x30_title;
            break;
         case Size45x45:
            titleId = R.string.st_tile_cal_wall_45x45_title;
            break;
         case SizeA4:
            titleId = R.string.pl_product_calendar_a4;
            break;
         case SizeA3:
            titleId = R.string.pl_product_calendar_a3;
            break;
         // The four paper-type categories reuse the paper-print strings, so calendar paper names
         // match those resources.
         case NormalPrint:
            titleId = R.string.as_paper_print;
            break;
         case GlossyPrint:
            titleId = R.string.as_paper_print_glossy;
            break;
         case FotoPaperPrint:
            titleId = R.string.as_paper_photopaper_glossy;
            break;
         case MatPrint:
            titleId = R.string.as_paper_print_premium;
            break;
      }
      return getStringResource(titleId);
   }

   public String getStringForCalendarType (ViewCreatorCalendar.CalendarType bookType)
   {
      int titleId = R.string.todo_placeholder;
      // Only the three listed types reach the resource lookup; any other type returns an empty
      // string at once.
      switch (bookType)
      {
            case WallCalendar:
               titleId = R.string.todo_placeholder; //XXX Implement
               break;
            case TableCalendar:
               titleId = R.string.todo_placeholder; //XXX Implement
               break;
            case AdventCalendar:
               titleId = R.string.pl_product_adventcalendar;
               break;
            default:
               return "";
      }
      return getStringResource(titleId);
   }

   public String getStringForCalendarSize (ViewCreatorCalendar.CalendarSize calendarSize){
      // All six listed sizes resolve to one shared resource, so they give identical text. Any
      // other size returns an empty string.
      switch (calendarSize)
      {
         case Size14x14:
         case Size21x21:
         case Size30x30:
         case Size45x45:
         case SizeA4:
         case SizeA3:
            return getStringResource(R.string.todo_placeholder); //XXX Implement
         default:
            return "";
      }
   }
}
