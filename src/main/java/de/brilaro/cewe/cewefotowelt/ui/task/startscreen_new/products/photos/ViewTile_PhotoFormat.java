/*
 * Start-screen tile for one photo format in the selection flow. initContent returns a
 * ViewTileArticle at once and fills it from two tasks forked into the tile's thread group: one
 * sets image, title, subtitle and info action, the other sets a price label that may carry a
 * print-type name or readable size as prefix. When no further choice remains, choosing the tile
 * opens the editor directly, switches to an instant-print choice, or, for photo prints, compares
 * the wanted paper type with the cart's first. Every task this class forks goes into mThreads,
 * which is interrupted when the view is detached.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photos;

import android.util.Log;
import android.util.Pair;
import android.view.View;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ProductData;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.IssueAction;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.utils.UtilGlossMat;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.util.UtilPrintInfo;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilSelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.instantprint.SelectionStateInstantPrint;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelStateTile;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.cewe.project.DTPhotoPaperType.PhotoPaperType;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.core.concurrent.Forked;

import java.util.List;

public class ViewTile_PhotoFormat extends AbsViewSelStateTile<SelectionStatePhotos>
{
   /**
    * Groups the tasks this tile forks so that onDetachedFromWindow can interrupt all of them with
    * one call.
    */
   ThreadGroup mThreads;

   public ViewTile_PhotoFormat(ViewContext targetContext, SelectionStatePhotos state, ViewSelStateChoicePage.ListenerSwitchToNextState nextSelListener)
   {
      super(targetContext, state, nextSelListener);

      // A child of the constructing thread's group, named after the class.
      mThreads = new ThreadGroup(Thread.currentThread().getThreadGroup(), getClass().getName());
   }

   @Override
   public View initContent()
   {
      PhotoFormat format = getState().getFormat();
      ViewTileArticle viewTile = new ViewTileArticle(getContext());

      Forked.forkInto(mThreads, () ->
      {
         viewTile.setImage(format.getImageRes());
         viewTile.setTitle(format.getTitle());
         viewTile.setSubtitle(format.getSubtitle());

         // The info action is attached only when the format has info text; tapping it runs
         // showProductInfo.
         if (format.getInfoText() != null)
         {
            viewTile.setInfoAction(this::showProductInfo);
         }
      });

      // The price is fetched on its own task, separate from image and title. A null pair, price or
      // article leaves the price unset.
      Forked.forkIgnoreInterruptInto(mThreads, () ->
      {
         Pair<String, Article> priceArticlePair = format.getPriceWithArticle();
         if (priceArticlePair == null || priceArticlePair.first == null || priceArticlePair.second == null)
         {
            return;
         }
         setContentPrices(viewTile, priceArticlePair);
      });

      return viewTile;
   }

   private void setContentPrices(ViewTileArticle viewTile, Pair<String, Article> priceArticlePair)
   {
      // Builds the price label. The fallback is the plain price; otherwise it is "<prefix>
      // <price>", for example size 10x15 and price 0,12 € give "10x15 0,12 €". Any Throwable is
      // logged and the price stays unset.
      Article article = priceArticlePair.second;

      try
      {
         ArticleProvider provider = AbsApplicationCewe.getCeweResourcesInMain(getContext()).getArticleProvider();
         String price = priceArticlePair.first;
         List<ArticleCategory> categories = provider.getArticleCategories(article.getId());
         if (categories.size() == 0)
         { // no article category
            viewTile.setPrice(price);
            return;
         }
         // The first category of the article is taken as the main one; its available heights
         // decide which category carries the size.
         ArticleCategory mainCategory = categories.get(0);
         ArticleCategory sizeCategory = getSizeArticleCategory(categories, mainCategory);

         if (sizeCategory == null)
         { // must have no size category
            viewTile.setPrice(price);
            return;
         }

         // Posters and creative prints skip the print-type name and go straight to the size
         // prefix.
         if (!categories.contains(ArticleCategory.Poster)
               && !categories.contains(ArticleCategory.PrintCreative))
         {
            PrintType printType = PrintType.fromArticleId(getContext(), article.getId());
            String pageCount = UtilPrintInfo.getProductName(getContext(), printType);

            // An empty name or "0″" is rejected, and control falls through to the size prefix.
            if (pageCount != null && !pageCount.equals("") && !pageCount.equals("0″"))
            {
               String title = String.format("%s %s", pageCount, price);
               viewTile.setPrice(title);
               return;
            }
         }


         String size = UtilProductInfo.getReadablePrintSize(getContext(), sizeCategory, provider);

         if (size == null)
         { // also no size information
            viewTile.setPrice(price);
            return;
         }
         String title = String.format("%s %s", size, price);
         viewTile.setPrice(title);
      }
      catch (Throwable e)
      {
         Log.e(getClass().getName(), "Could not get article prices", e);
      }
   }

   //get the article category from the ArticleCategory enum that contains size information
   private ArticleCategory getSizeArticleCategory(List<ArticleCategory> categories,
                                                  ArticleCategory mainArticleCategory)
   {
      // Returns the first category in the article's list order that is among the main category's
      // available heights, or null if none is.
      List<ArticleCategory> sizeCategories = UtilPhoto.getAvailableHeights(getContext(), mainArticleCategory);
      ArticleCategory sizeCategory = null;
      for (ArticleCategory articleCategory : categories)
      {
         if (sizeCategories.contains(articleCategory))
         {
            sizeCategory = articleCategory;
            break;
         }
      }
      return sizeCategory;
   }


   private void showProductInfo()
   {
      // Advances the selection state first; the product-info dialog is then built and shown on a
      // forked task. An interrupt only prints the stack trace.
      handleOnSwitchToNextState();

      Forked.forkInto(mThreads, () ->
      {
         try
         {
            getState().createProductInfoView(getViewContext()).showAsDialog();
         }
         catch (InterruptedException e)
         {
            e.printStackTrace();
         }
      });
   }

   private void switchToInstantPrint()
   {
      // Wraps the current photos state in an instant-print state and shows that state's choice
      // page.
      SelectionStateInstantPrint selStateInstantPrint = new SelectionStateInstantPrint(getState());
      UtilSelectionState.switchToChoice(getViewContext(), selStateInstantPrint);
   }

   private void switchToPhotoPrint()
   {
      // Gloss formats want GLOSSY paper and all others want MATT.
      PhotoPaperType wantedPaperType = getState().getFormat().isGloss() ?
            PhotoPaperType.GLOSSY :
            PhotoPaperType.MATT;

      Forked.forkInto(mThreads, () ->
      {
         // The cart's paper setting is consulted only when premium matt photos are available;
         // otherwise the editor opens with the wanted type.
         if (UtilGlossMat.hasPremiumPhotosMat(getContext()))
         {
            PhotoPaperType paperSettingOfCart = UtilGlossMat.getGlossSettingOfCart(getContext());
            // If the cart already holds the other paper type, a dialog offers to continue with the
            // cart's type. Confirming logs the switch and opens the editor with the cart's type,
            // and cancelling only logs. The return keeps the editor from also opening with the
            // wanted type.
            if (paperSettingOfCart != null && paperSettingOfCart != wantedPaperType)
            {
               // cart gloss mat state != wanted
               // offer to continue with the paper type of the cart

               final PhotoPaperType paperSettingOfCartFinal = paperSettingOfCart;

               String delimiter = ProductData.getPhotoprintProductName(getContext());
               String paperTypeString = "";
               if (paperSettingOfCart == PhotoPaperType.GLOSSY)
               {
                  paperTypeString = getContext().getString(R.string.glossy);
               }
               else
               {
                  paperTypeString = getContext().getString(R.string.mat);
               }

               String message = getContext().getString(R.string.dialog_change_gloss_info_startpage, delimiter, paperTypeString);
               // Button title is the photoprint product name followed by the cart's paper-type
               // word, the same two values passed into the message.
               String buttonYesNosTitle = delimiter + " " + paperTypeString;

               UtilDialog.showSingleOptionDialog(getContext(), () ->
                     {
                        Tracking.logAction(new TrackingAction(IssueAction.PRINTS_STARTPAGE_SWITCH.name(), ActionType.LOG_ONLY));
                        UtilPhoto.goToEditor(getContext(), ArticleCategory.Photoprint, null, paperSettingOfCartFinal);
                     },
                     message,
                     buttonYesNosTitle,
                     () -> Tracking.logAction(new TrackingAction(IssueAction.PRINTS_STARTPAGE_CANCEL.name(), ActionType.LOG_ONLY)));
               return;
            }
         }

         // no warning needed
         UtilPhoto.goToEditor(getContext(), ArticleCategory.Photoprint, null, wantedPaperType);
      });
   }

   @Override
   public void switchToNextChoice()
   {
      // A null nextChoice marks the last step, so the format's category decides where to go;
      // otherwise the base class moves to the next choice.
      if (getState().nextChoice() == null) // no further choice
      {
         ArticleCategory articleCategory = getState().getFormat().getArticleCategory();
         switch (articleCategory)
         {
            case Photoprint:
               switchToPhotoPrint();
               break;
            case InstantPrint:
               switchToInstantPrint();
               break;
            default:
               UtilPhoto.goToEditor(getContext(), getState().getFormat().getArticleCategory(), null, null);
         }
      }
      else
      {
         super.switchToNextChoice();
      }
   }

   @Override
   protected void onDetachedFromWindow()
   {
      super.onDetachedFromWindow();

      // Interrupts every task forked into mThreads so pending work on the tile ends once the view
      // leaves the window.
      mThreads.interrupt();
   }
}
