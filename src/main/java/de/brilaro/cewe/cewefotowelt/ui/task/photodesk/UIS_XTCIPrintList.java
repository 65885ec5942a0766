/*
 * A print-list UI state for XTCI articles. Formats come from UtilPrintTypes, and article-id
 * correction is left to UtilXtciPrintArticles. After a successful check the project is added to
 * the shopping cart and a forward switch to the cart screen is scheduled. Both constructors end in
 * initState, either directly or once the bundle has delivered the project. The overridden
 * initState also puts the cart-add icon on the action button.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.photodesk;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Keep;

import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.ui.task.b_listprints.AbsUIS_PrintList;
import de.brilaro.cewe.applib.print.util.UtilPrintTypes;
import de.brilaro.cewe.applib.print.util.printutils.UtilXtciPrintArticles;
import de.brilaro.cewe.cewefotowelt.ActivityCeweFotowelt;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.model.PrintAspectRatio;
import de.brilaro.cewe.prints.model.PrintCollection;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.property.Property;

import java.util.List;

public final class UIS_XTCIPrintList extends AbsUIS_PrintList<UIController, ActivityCeweFotowelt>
{

   public UIS_XTCIPrintList(UIController controller, CWProjectAbstractPrints project)
         throws SwitchingException
   {
      super(controller);
      initState(project);
   }


   @Keep
   public UIS_XTCIPrintList(UIController controller, Bundle args)
         throws SwitchingException
   {
      super(controller);
      // The method reference targets the overridden initState below, so restored states get the
      // cart icon as well, not only freshly built ones.
      loadProjectFromBundle(args, this::initState);
   }

   @Override
   protected void initState(CWProjectAbstractPrints project)
   {
      // The base setup must run first; the icon is then set on the state it prepared.
      super.initState(project);

      // show the add-to-cart icon on the action button
      setIconActionButton(R.drawable.ico_common_cart_add);
   }

   @Override
   public Bundle onSaveInstanceState()
   {
      return super.onSaveInstanceState();
   }



   @Override
   protected void fixArticleId(Property<String> articleIdProperty)
   {
      // Correction is delegated entirely to the helper, which receives the property and may
      // rewrite it. Unlike the DFM list, there is no local empty check here.
      UtilXtciPrintArticles.fixArticleId(getContext(),articleIdProperty);
   }


   @Override
   protected void onCheckSuccess(CWProject<PrintCollection> project)
   {
      // The project goes into the cart before the forward switch is set, so the next state is
      // scheduled only after the add call has returned.
      UtilProject.addProjectToCart(getContext(), project);
      // and continue to shoppingcart
      setGoingForward(() -> (AbsUserInterfaceState) new UIS_Shoppingcart<>(getController()));
   }

   /**
    * Static, so callers can get the default format without building a state. It just forwards the
    * context to UtilXtciPrintArticles.
    */
   public static String getStandardFormat(Context context)
   {
      return UtilXtciPrintArticles.getStandardFormat(context);
   }

   /**
    * Static counterpart of getStandardFormat that returns the default aspect ratio from the same
    * helper.
    */
   public static PrintAspectRatio getStandardAspectRatio(Context context)
   {
      return UtilXtciPrintArticles.getStandardAspectRatio(context);
   }

   @Override
   protected List<PrintType> getPrintFormats()
   {
      // The format list is built from the context alone; no project is passed, unlike the DFM
      // variant.
      return UtilPrintTypes.getXTCIPrintFormats(getContext());
   }
}
