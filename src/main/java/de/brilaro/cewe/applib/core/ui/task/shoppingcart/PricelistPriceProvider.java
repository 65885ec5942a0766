/*
 * Turns the orders of a shopping cart into ModelProject entries for display. Each order's project
 * is loaded from the workspace and converted to order positions, and article and add-on prices are
 * summed into a total. A title and a multi-line description are also built. createProjectModels
 * drives this flow: it calls getDTOForProject for the name and type, getProjectPreview for the
 * teaser image, and the static createDescription twice per project. Orders whose project is
 * missing, or that reference an unknown article, are collected; a dialog posted to the main thread
 * removes them from the cart on dismissal, while the calling thread waits on a future.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

import android.content.Context;
import android.graphics.Bitmap;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.IBitmap;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.project.PhotoworldProjectType;
import de.brilaro.cewe.applib.core.ui.Asterisks;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CEWECartManager;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.checkout_steps.ModelHelper;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.generic.UtilCartModel;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.cart.XTCIConverter;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.model.AddOn;
import de.brilaro.cewe.xtci.model.OrderPosition;
import de.brilaro.cewe.xtci.model.OrderPositionPart;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.SettableFuture;
import de.brilaro.core.i18n.Money;
import de.brilaro.core.text.UtilText;
import de.brilaro.projectmanager.meta.DTProjectType;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.Order;
import de.brilaro.wdg.android.AndroidBitmap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

import std.Result;
import std.datasource.DS;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.Id;

/**
 * Holds the workspace, resources, article provider and context captured at construction; all
 * pricing, naming and category lookups below go through the article provider.
 */
public class PricelistPriceProvider
{
   /**
    * Source of the projects that cart orders refer to by content id.
    */
   private CWWorkspace mProjectWorkspace;
   private CWResources mCWResources;
   /**
    * Answers article and add-on existence, prices, currency, shipping groups and categories.
    */
   private ArticleProvider mArticleProvider;
   private Context mContext;

   /**
    * Resources are resolved once through the application with the given context, so the article
    * provider stays fixed for the lifetime of this instance.
    */
   public PricelistPriceProvider(Context context, CWWorkspace projectWorkspace)
   {
      mProjectWorkspace = projectWorkspace;
      mCWResources = AbsApplicationCewe.getCeweResourcesInMain(context);
      mArticleProvider = mCWResources.getArticleProvider();
      mContext = context;
   }

   /**
    * For the given cart, this generates {@link ModelProject} objects for every order in the cart.
    * There are two different conditions in which the returned list can differ from the number of
    * orders in the cart:
    * <ul>
    * <li>Orders in the cart might not have an underlying project in the ProjectWorkspace. In this
    * case, tell the user that those orders will be removed.</li>
    * <li>Orders in the cart might contain references to articles that don't exist in the
    * {@link de.brilaro.cewe.resources.ArticleProvider}. In this case, tell the user that those
    * orders will be removed.</li>
    * </ul>
    */
   public List<ModelProject> createProjectModels(Cart cart) throws Exception
   {

      List<ModelProject> modelProjects = new ArrayList<>();
      // Orders that cannot be modelled; they are removed from the cart after the loop, once the
      // user dismisses the notice.
      List<Order> brokenOrders = new ArrayList<>();
      for (Order order : cart.getOrders())
      {

         // Per-order running total in the price list's currency, starting at zero, so each project
         // gets its own sum.
         Money sum = Money.moneyOf(mArticleProvider.getCurrency(), 0L);

         // An order counts as broken if the workspace check fails or reports no project for its
         // content id.
         if (mProjectWorkspace.has(order.getContentId()).hasErr() || !mProjectWorkspace.has(order.getContentId()).get())
         {
            brokenOrders.add(order);
            continue;
         }
         // A load failure is rethrown as IOException built from the cause and aborts the whole
         // method instead of marking the order broken.
         CWProject p = mProjectWorkspace.load(order.getContentId()).getOrThrowCause(IOException::new);
         final XTCIConverter converter = p.createXTCIConverter();
         if (converter == null)
         {
            throw new RuntimeException(p.getClass().getName() + " is not allowed to return null in createXTCIConverter");
         }
         // Positions are computed for the order's copy count, so their quantities already cover
         // all copies.
         List<OrderPosition> orderPositions = converter.convert(p, order.getCount());
         // An order position may reference an article that the article provider doesn't know
         final OrderPosition orderPositionWithBrokenArticle = Collections.first(orderPositions, orderPosition -> {
            return !mArticleProvider.hasArticle(orderPosition.getArtId());
         });
         if (null != orderPositionWithBrokenArticle)
         {
            LoggerFactory.getLogger(PricelistPriceProvider.class).warn("detected broken project due to missing article: " + orderPositionWithBrokenArticle.getArtId());
            brokenOrders.add(order);
            continue;
         }
         // Post-processing runs only after the article check, so it never sees positions with
         // unknown articles.
         orderPositions = converter.postProcessPositions(orderPositions, null);

         final ModelProject modelProject = new ModelProject();

         modelProject.setProjectId(p.getId());
         // Initial type from the project's own model kind; it is overridden below when the index
         // entry carries a project type.
         modelProject.setType(PhotoworldProjectType.fromId(p.getProjectModelKind()));
         // Index entry for the project; it supplies display name and type and is stored as the
         // project summary even when null.
         DTO projectDTO = getDTOForProject(mProjectWorkspace, p.getId());

         final String name;
         if (projectDTO == null)
         {
            name = mContext.getString(R.string.as_title_project_unnamed);
         } else
         {
            final Result displayName = projectDTO.get(DTDisplayName.class);
            // A failing or blank display name falls back to the unnamed-project string, the same
            // as a missing entry.
            if (displayName.hasErr() || UtilText.isBlank((String) displayName.get()))
            {
               name = mContext.getString(R.string.as_title_project_unnamed);
            } else
            {
               name = (String) displayName.get();
            }
            Result type = projectDTO.get(DTProjectType.class);
            if (type.isOk())
            {
               modelProject.setType(PhotoworldProjectType.fromId((String) type.get()));
            }
         }
         modelProject.setProjectSummary(projectDTO);
         modelProject.setCartOrder(order);

         modelProject.setPreview(getProjectPreview(p));

         // The same positions and name are rendered twice: LONG builds the multi-line price
         // description, NAME returns a short product-group title.
         modelProject.setDescription(
               createDescription(mContext, p, orderPositions, false, MODEL_DESCRIPTION_TYPE.LONG, name, order.getCount()));

         modelProject.setTitle(createDescription(mContext, p, orderPositions, false, MODEL_DESCRIPTION_TYPE.NAME, name, order.getCount()));

         modelProject.setQuantity(order.getCount());
         modelProject.setOrderPositions(orderPositions);

         // Some project types hide the quantity control; this is decided by the project's model
         // kind, not by the index type.
         modelProject.setQuantityShouldBeShown(!UtilCartModel.getProjectTypesWithInvisibleCount().contains(PhotoworldProjectType.fromId(p.getProjectModelKind())));

         // Added before the prices are computed; the same object is filled in further below.
         modelProjects.add(modelProject);

         // Total quantity per article id across this order's positions, so an article appearing in
         // two positions is priced once for the combined amount, e.g. 10 and 5 copies of one
         // article give one lookup for 15.
         Map<Integer, Integer> articlesQuantityMap = new HashMap<>();
         for (OrderPosition orderPosition : orderPositions)
         {
            int articleId = orderPosition.getArtId();
            // The shipping group of the first position wins; later positions never overwrite it.
            final String shippingGroupOfArticle = mArticleProvider.getShippingGroupOfArticle(articleId) + "";
            if (modelProject.getShippingGroup() == null)
            {
               modelProject.setShippingGroup(shippingGroupOfArticle);
            }

            // Links each position back to its cart order.
            orderPosition.setWdyOrderPayload(order);
            if (articlesQuantityMap.get(orderPosition.getArtId()) == null)
            {
               articlesQuantityMap.put(orderPosition.getArtId(), 0);
            }
            int quantity = articlesQuantityMap.get(orderPosition.getArtId());
            articlesQuantityMap.put(orderPosition.getArtId(), quantity + orderPosition.getQuantity());

            if (orderPosition.getParts() != null)
            {
               // Adding prices for extras if there are any
               for (OrderPositionPart orderPositionPart : orderPosition.getParts().getParts())
               {
                  // Each part is priced against its parent article, the parent's quantity and the
                  // parent's default delivery type, then multiplied by the order's copy count.
                  DeliveryType articleDeliveryType = CEWECartManager.getDefaultArticleDeliveryType(mArticleProvider, orderPosition.getArtId());
                  Money addonPrice = mArticleProvider.getAddonPrice(orderPosition.getArtId(), orderPosition.getQuantity(), orderPositionPart.getArtId(), orderPositionPart.getQuantity(), articleDeliveryType).mul(order.getCount());
                  sum = sum.add(addonPrice);
               }
            }
         }

         // Sum up all article prices
         for (Map.Entry<Integer, Integer> en : articlesQuantityMap.entrySet())
         {
            int articleId = en.getKey();
            int totalQuantity = en.getValue();

            DeliveryType articleDeliveryType = CEWECartManager.getDefaultArticleDeliveryType(mArticleProvider, articleId);
            // Each article is priced once for its summed quantity with its default delivery type
            // and added to the add-on total.
            sum = sum.add(mArticleProvider.getArticlePriceMultipliedByQuantity(articleId, totalQuantity, articleDeliveryType, true));
         }

         modelProject.setArticleQuantityMap(articlesQuantityMap);
         modelProject.setTotalPriceMoney(sum);
      }

      // The user is only notified, and the caller only waits, when at least one order was broken.
      if (brokenOrders.size() > 0)
      {
         SettableFuture<Boolean> errorCancelFuture = SettableFuture.create();


         // Dialog work is posted to the main thread; broken orders leave the cart in the dismiss
         // listener, so only after the user closes the notice.
         main.runNow(() -> {
            final String msg = mContext.getString(R.string.cart_question_remove_broken_projects_simple);
            Dlg.buildMessage(mContext)
                  .setMessage(TextRes.from(msg))
                  .addButtonOk(Dialog::dismiss)
                  .setOnDismissListener((dlg, cancelled) -> {
                     for (Order orderToRemove : brokenOrders)
                     {
                        ModelHelper.removeOrder(orderToRemove, cart);
                     }
                     // Releases the waiting caller; the shown code only ever completes it with
                     // true.
                     errorCancelFuture.set(true);
                  }).create().show();
         });

         // Blocks until the dialog has been dismissed.
         final Boolean mayContinue = errorCancelFuture.get();
         if (!mayContinue)
         {
            throw new InterruptedException();
         }
      }

      // Holds only the orders that could be modelled, so it can be shorter than the cart's order
      // list.
      return modelProjects;
   }

   /**
    * Builds text with a blank line followed by each broken order's content id on its own line.
    */
   private String toMsg(List<Order> brokenOrders)
   {
      final StringBuilder b = new StringBuilder();
      b.append("\n\n");
      for (Order order : brokenOrders)
      {
         b.append(order.getContentId());
         b.append("\n");
      }
      return b.toString();
   }

   /**
    * Returns the project's teaser image as an Android bitmap, or null when the project is null,
    * the image fails to load or anything throws; each failure is only logged.
    */
   private Bitmap getProjectPreview(CWProject<?> p)
   {
      try
      {
         if (p != null)
         {
            Result<IBitmap, DecErr> pro = p.loadExtraImage(CWProject.EXTRA_IMAGE_TEASER_ID);
            if (pro.isOk())
            {
               AndroidBitmap original = AndroidBitmap.createAndroidBitmap(pro.get());
               return original.unwrap();
            } else
            {
               LoggerFactory.getLogger(PricelistPriceProvider.class).warn("not able to load preview for " + p.getId());
            }
         } else
         {
            LoggerFactory.getLogger(PricelistPriceProvider.class).warn("not able to load preview for " + p);
         }
      } catch (Exception e)
      {
         if (p != null)
         {
            LoggerFactory.getLogger(PricelistPriceProvider.class).warn("not able to load preview for " + p.getId(), e);
         } else
         {
            LoggerFactory.getLogger(PricelistPriceProvider.class).warn("not able to load preview for " + p, e);
         }
      }


      return null;
   }

   /**
    * Divides the quantity by the cart order count if the quantity already covers all ordered copies.
    */
   private static int getQuantityPerProject(int quantity, int cartOrderCount, boolean withTwinArticle)
   {
      // With the flag set, 10 units over 5 ordered copies give 2 per project; otherwise the
      // quantity is returned unchanged. cartOrderCount must be nonzero when the flag is true.
      return withTwinArticle ? quantity / cartOrderCount : quantity;
   }


   /**
    * Instance shortcut that supplies this provider's article provider.
    */
   private String createDescription(Context context, CWProject<?> p, List<OrderPosition> list, boolean hasPages,
                                    MODEL_DESCRIPTION_TYPE modelDescriptionType, String projectName, int cartOrderCount) throws EntityNotFoundException
   {
      return createDescription(context, mArticleProvider, p, list, hasPages, modelDescriptionType, projectName, cartOrderCount);
   }

   /**
    * Builds text for one project from its order positions. For NAME it returns a product-group
    * title decided by the first position. Otherwise it merges quantities per article and per
    * add-on part, then writes the project name, followed by a photo copy count for photo prints, a
    * line per article with its title for creative prints, or a base-price line per article. One
    * line per add-on with its quantity, name and price follows.
    */
   public static String createDescription(Context context, ArticleProvider articleProvider, CWProject<?> p, List<OrderPosition> list, boolean hasPages,
                                          MODEL_DESCRIPTION_TYPE modelDescriptionType, String projectName, int cartOrderCount) throws EntityNotFoundException
   {
      StringBuilder cWithoutPT = new StringBuilder();

      boolean isPhotoprint = false;
      boolean isPrintCreativeOrder = false;
      boolean hasExtended = false;

      Map<Integer, ArticleInfo> idsInfos = new LinkedHashMap<>();

      // iterate over list parameter and fill isPhotoprint/isPrintCreative booleans and idsInfo for both articles and their parts...
      for (OrderPosition orderPosition : list)
      {
         final List<ArticleCategory> articleCategories = articleProvider.getArticleCategories(orderPosition.getArtId());

         final ArticleCategory key = ArticleCategory.Photoprint;
         // The flags are sticky: once any position is a photo print, isPhotoprint stays true for
         // the rest of the loop, and the creative flag behaves the same way.
         if (!isPhotoprint && !articleCategories.contains(key))
         {
            isPhotoprint = false;
         } else
         {
            isPhotoprint = true;
         }

         final ArticleCategory key1 = ArticleCategory.PrintCreative;
         if (!isPrintCreativeOrder && !articleCategories.contains(key1))
         {
            isPrintCreativeOrder = false;
         } else
         {
            isPrintCreativeOrder = true;
         }

         // hasExtended becomes true as soon as either category has been seen; from then on
         // quantities are divided per project.
         if (!hasExtended && !isPrintCreativeOrder && !isPhotoprint)
         {
            hasExtended = false;
         } else
         {

            hasExtended = true;
         }

         // NAME ends the method on the first position: premium photos, plain photos, creative
         // photos, or the article's own title.
         if (modelDescriptionType == MODEL_DESCRIPTION_TYPE.NAME)
         {
            if (isPhotoprint)
            {
               if (articleCategories.contains(ArticleCategory.QualityPremium))
               {
                  return context.getString(R.string.productgroup_premiumphoto);
               } else
               {
                  return context.getString(R.string.fotos);
               }
            } else if (isPrintCreativeOrder)
            {
               return context.getString(R.string.pl_product_creative_photos);
            } else
            {
               return ProjectSpecifics.getArticleTitle(context, orderPosition.getArtId());
            }
         }

         // A single plain article without parts is described just by the project name.
         if (!hasExtended && list.size() == 1 && orderPosition.getParts() == null)
         {
            return projectName;
         }

         // The same article can appear in several order positions
         ArticleInfo ai = Collections.getOrPut(idsInfos, orderPosition.getArtId(), () -> {
            ArticleInfo r = new ArticleInfo();
            r.quantity = 0;
            r.id = orderPosition.getArtId();
            return r;
         });
         ai.quantity += getQuantityPerProject(orderPosition.getQuantity(), cartOrderCount, hasExtended);

         // Optionally look for extras like extra pictures or captions (text-flow)
         if (orderPosition.getParts() != null)
         {
            // Collect the parts together with their parent article

            for (OrderPositionPart orderPositionPart : orderPosition.getParts().getParts())
            {

               // Each part gets its own entry keyed by its article id, recording the parent
               // article and the parent's quantity as it was when the entry was first created;
               // later positions add to quantity but keep those parent values.
               final ArticleInfo captionExtraArticleInfo = Collections.getOrPut(idsInfos, orderPositionPart.getArtId(), () -> {
                  ArticleInfo r = new ArticleInfo();
                  r.id = orderPositionPart.getArtId();
                  r.quantity = 0;
                  r.parentId = ai.id;
                  r.parentCount = ai.quantity;
                  return r;
               });
               captionExtraArticleInfo.quantity += getQuantityPerProject(orderPositionPart.getQuantity(), cartOrderCount, hasExtended);
            }
         }
      }
      cWithoutPT.append(projectName);
      cWithoutPT.append("\n");

      // Entries are split by what the provider knows them as; an id known both as article and
      // add-on appears in both lists.
      List<ArticleInfo> articles = Collections.filter(idsInfos.values(), a -> articleProvider.hasArticle(a.id));
      List<ArticleInfo> addons = Collections.filter(idsInfos.values(), a -> articleProvider.hasAddon(a.id));

      Integer pr = null;

      int photoCount = 0;

      // Photo prints show only the summed copy count, e.g. articles with 20 and 10 copies give one
      // copies line for 30.
      if (isPhotoprint)
      {
         for (ArticleInfo a : articles)
         {
            photoCount += a.quantity;
         }
         cWithoutPT.append(

               context.getResources().
                     getQuantityString(R.plurals.copies_x, photoCount, photoCount));
         cWithoutPT.append("\n");
      } else
      {
         for (ArticleInfo a : articles)
         {
            if (isPrintCreativeOrder)
            {
               String nameArticle = ProjectSpecifics.getArticleTitle(context, a.id);
               cWithoutPT.append(context
                     .getString(
                           R.string.ph_dimensions,
                           a.quantity + "",
                           nameArticle));
               cWithoutPT.append("\n");
            } else
            {
               // Both calls in createProjectModels pass false, so there the plain base-price
               // string is used.
               if (hasPages) pr = 26;
               else pr = null;

               String price2 = Formatter.formatMoney(context, articleProvider.getArticleBasePrice(a.id), Asterisks.LEVEL_NONE);
               if (pr == null) cWithoutPT.append(context.getResources().getString(R.string.basic_price_a, price2));
               else
                  cWithoutPT.append(context.getResources().getString(R.string.basic_price_for, String.valueOf(pr), price2));

               cWithoutPT.append("\n");


            }
         }
      }
      for (ArticleInfo addExtended : addons)
      {
         AddOn addonById = articleProvider.getAddOnById(addExtended.id);
         String name = addonById.getEditorName();
         boolean containedRefinement = UtilProductInfo.containsRefinement(articleProvider.getAddonCategories(addonById.getId()));
         if (containedRefinement)
         {
            // Refinement add-ons are named after the refinement type of the project
            Object model = p.getModel().get();
            if (model instanceof ProjectDocument)
            {
               ProjectDocument pd = (ProjectDocument) model;
               name = UtilProductInfo.getTranslatedNameForRefinement(context, UtilProject.getRefinementType(pd));
            }
         }
         // the add-on price depends on its parent article
         Integer artId = addExtended.parentId;

         DeliveryType articleDeliveryType = CEWECartManager.getDefaultArticleDeliveryType(articleProvider, artId);

         // Price of one add-on unit for the parent's recorded quantity; the line shows the add-on
         // quantity next to this unit price.
         Money extPrice = articleProvider.getAddonPrice(artId, addExtended.parentCount, addExtended.id, 1, articleDeliveryType);

         String price = Formatter.formatMoney(context, extPrice, Asterisks.LEVEL_NONE);

         cWithoutPT.append(context.getResources().getString(R.string.basic_price_addon,
               addExtended.quantity,
               name,
               price
         ));
         cWithoutPT.append("\n");
      }

      return cWithoutPT.toString();

   }

   private DTO getDTOForProject(CWWorkspace cwWorkspace, String projectId)
   {
      // Waits for the workspace index and asserts success, then looks the entry up by an id built
      // from the index's own id and the project id.
      final DataSource dataSource = cwWorkspace.getIndexAsync().await().assertOk().get();
      return DS.get(dataSource, Id.create(dataSource.getId(), projectId)).assertOk().get();
   }


   /**
    * createProjectModels passes LONG and NAME; NAME makes createDescription return on its first
    * position.
    */
   private enum MODEL_DESCRIPTION_TYPE
   {
      SHORT, LONG, NAME
   }


   /**
    * Accumulator for one id in createDescription; parentId and parentCount are set only for add-on
    * parts and stay null for top-level articles.
    */
   private static class ArticleInfo
   {
      Integer quantity;
      Integer id;
      Integer parentId;
      Integer parentCount;
   }
}
