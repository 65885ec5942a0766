/*
 * Models one selectable event design for a card format. It pairs a design category with the
 * format's article id, and adds a derived image id, the category's title and an add-on price
 * computed on demand. getValidValues loads the design categories for a format, keeps only those
 * with at least one template and wraps each in a CardEvent. A load error is passed through
 * unchanged.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards;

import de.brilaro.cewe.applib.core.utils.DesignCategory;
import de.brilaro.cewe.applib.core.utils.UtilDesignCategories;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.core.lang.Objects;

import java.util.ArrayList;
import java.util.List;

import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Id;

public class CardEvent
{
   private final ViewContext mViewContext;
   private DesignCategory    mDesignCategory;
   private int               mArticleId;
   private Id                mImageId;
   private String            mTitle;
   private String            mPrice;


   CardEvent(ViewContext viewContext, DesignCategory designCategory, int articleId)
   {
      mViewContext = viewContext;
      mDesignCategory = designCategory;
      mArticleId = articleId;
      // The image id is built from "onlineassets", the category id, its product and the
      // representative id as a string. For example, a representative id of 12 becomes the segment
      // "12".
      mImageId = Id.create("onlineassets", designCategory.getId(), designCategory.getProduct(),
            "" + designCategory.getRepresentativeId());
      mTitle = designCategory.getName();
      
   }


   public int getArticleId()
   {
      return mArticleId;
   }

   public Id getImageId()
   {
      return mImageId;
   }
   
   public String getTitle()
   {
      return mTitle;
   }

   public String getPrice()
   {
      // The price is computed on the first call and cached. If UtilCard returns null, it is
      // computed again on the next call.
      if (mPrice == null) 
         mPrice = UtilCard.getDesignCategoryAddonPrice(mViewContext.getContext(), mDesignCategory, mArticleId);

      return mPrice;
   }
   
   public DesignCategory getDesignCategory()
   {
      return mDesignCategory;
   }
   
   private static Result<List<DesignCategory>, DSErr> getDesignCategories(ViewContext viewContext, CardFormat format)
   throws InterruptedException
   {
      return UtilDesignCategories.getDesignCategories(viewContext.getContext(), format.getArticleId());
   }
   
   public static Result<List<CardEvent>, DSErr> getValidValues(ViewContext viewContext, CardFormat format) throws InterruptedException
   {
      ArrayList<CardEvent> list = new ArrayList<>();
      
      Result<List<DesignCategory>, DSErr> availableCategories = getDesignCategories(viewContext, format);
      // On error the list built so far is dropped and the DSErr is returned as is. An empty
      // category list gives an ok result with an empty list.
      if (availableCategories.isOk())
      {
         for (DesignCategory dc : availableCategories.get())
         {
            // Categories without templates are skipped, so a format whose categories all lack
            // templates yields no events.
            if (dc.getNumberOfTemplates() > 0) {
               list.add(new CardEvent(viewContext, dc, format.getArticleId()));
            }
         }
      }
      else
      {
         return Result.err(availableCategories.getErr());
      }
      return Result.ok(list);
   }


   /**
    * Equality looks at the article id, image id and title. The design category object, the view
    * context and the cached price are not compared.
    */
   @Override
   public boolean equals(Object o)
   {
      if (this == o)
         return true;
      if (o == null || getClass() != o.getClass())
         return false;
      CardEvent cardEvent = (CardEvent) o;
      return Objects.equals(mArticleId, cardEvent.mArticleId) && Objects.equals(mArticleId, cardEvent.mArticleId) && Objects.equals(mImageId, cardEvent.mImageId) && Objects.equals(mTitle, cardEvent.mTitle);
   }
}
