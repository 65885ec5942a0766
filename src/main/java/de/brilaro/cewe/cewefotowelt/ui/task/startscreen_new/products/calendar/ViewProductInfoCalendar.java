/*
 * Shows product information for the calendar selection. setState turns a SelectionStateCalendar
 * into a Data that holds the chosen article categories and the last selected option. setData
 * stores that Data and fills the title, subtitle, main text, price disclaimer and optional
 * sub-product entries on a forked task. The same Data is written into the saved-state bundle under
 * the key "data". reconstructFrom reads it back and passes it through setData again, so a restored
 * view is filled the same way as a fresh one.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.viewproduct.SubProductInfo;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.product_info.ViewProductInfo;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.TextList;

public class ViewProductInfoCalendar extends ViewProductInfo
{

   public ViewProductInfoCalendar(Context context)
   {
      super(context);
   }
   
   
   public void setState(SelectionStateCalendar state){
      // The chosen categories later filter the sub-product entries, and the option selected last
      // decides which texts and entries appear.
      setData(new Data(state.mChoicesMade,state.getOptionSelectedLast()));
   }
   public void setData(final Data data){
      // Stored before the fork, so onSaveInstanceState can marshal the data even while the
      // background fill is still running.
      mData=data;
      // Resource lookups, disclaimer setup and the sorted sub-product query all run off the
      // calling thread. An InterruptedException ends the task without further updates, and
      // whatever was already set stays in place.
      Forked.fork(()->{
         try
         {
            SelectionStateCalendar.Option option = mData.mOption;
            Resources resources = getContext().getResources();
            // A resource id of 0 means no text for that slot, so the setter is skipped and the
            // view keeps its current value.
            if (option.title != 0){
               setTitle(resources.getString(option.title));
            }
            if (option.subtext != 0){
               setSubtitle(resources.getString(option.subtext));
            }
            if (option.infoText != 0){
               setMainText(resources.getString(option.infoText));
            }
            UIController controller = UIController.getInstance(getContext());
            CWMResources module = controller.getCEWE().getModule(CWMResources.class);
            module.getFactory();
            // The disclaimer is always the NORMAL type for the Calendar category, whatever the
            // option, and every price list category is passed in.
            setDisclaimerConfig(new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NORMAL, ArticleCategory.Calendar, PriceListCategories.allCategories()));
            // Only options flagged useSubProductInfo list sub-products. These come from the
            // article provider, sorted and filtered by the chosen categories, and each one is
            // added with true as the second argument.
            if(data.mOption.useSubProductInfo){
               ArticleProvider articleProvider = AbsApplicationCewe.getCeweResources(getContext()).getArticleProvider();
               Iterable<SubProductInfo> subProductInfos = UtilProductInfo.getSortedSubProductInfos(articleProvider,getContext(), false, false,true,true,true, data.mChoices);
               for(SubProductInfo subProductInfo : subProductInfos){
                  addSubProductInfo(subProductInfo,true);
               }
            }
            
         }
         catch (InterruptedException e)
         {
        
         }
      }
            );
     
   }
   @Override
   protected void reconstructFrom(Bundle state)
   {
      // Reverses onSaveInstanceState: the Data stored under "data" is unmarshalled and handed to
      // setData, which repeats the whole asynchronous fill.
      setData(UtilBundle.unmarshallFrom(state,"data",Data.class ));
   }

   @Override
   protected Bundle onSaveInstanceState()
   {   
      // Adds mData under "data" to the bundle the parent produced, so the parent's own saved state
      // is kept alongside it.
      return UtilBundle.marshallInto(super.onSaveInstanceState() ,"data",mData);
   }
   
   Data mData;
   
   /**
    * Serialized with the root name "data": the option as an element and the categories as a text
    * list with "cats" entries.
    */
   @Root(name = "data")
   static class Data {
      
      public Data(ArticleCategory[] choices, SelectionStateCalendar.Option option){
         mOption = option;
         mChoices = choices;
      }
      public Data(){
         
      }
      @Element
      SelectionStateCalendar.Option mOption;
      
      @TextList(entry = "cats")
      ArticleCategory[] mChoices;
   }

   
}
