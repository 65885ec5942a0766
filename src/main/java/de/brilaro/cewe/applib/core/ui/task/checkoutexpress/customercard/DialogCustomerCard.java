/*
 * Shows a ViewCustomerCard in a full-screen optional dialog titled with the customer card string.
 * Auto-dismiss is off, so the button listeners decide when the dialog closes. Back dismisses the
 * dialog after a short delay and calls onCancel. Next asks the view for the number and for
 * validity: a valid entry goes to onInput together with the dialog, and an invalid one marks the
 * view with an error and leaves the dialog open.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.customercard;

import android.content.Context;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.fullscreendialog.FullscreenDialogBuilder;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelCustomerCard;
import de.brilaro.core.math.Vec2i;

public class DialogCustomerCard
{
   public static void showCustomerCardOptions(UIController ctrl, ModelCustomerCard model,
                                              OnCustomerDataLocallyOk onInput, Runnable onCancel)
   {
      ViewCustomerCard customerCard = new ViewCustomerCard(ctrl.getContext(), model);
      FullscreenDialogBuilder builder = UtilDialog.createOptionalFullscreenWrapped(ctrl.getContext(),
            customerCard, ctrl.getResources().getString(R.string.ec_customer_card), 0.8f, new DialogBuilderContent.SizeSpec()
            {
               @Override
               public Vec2i getSpec(Context ctx, int realWidthPx, int realHeightPx)
               {
                  // Asks for the full real screen size; the min and max values below bound the
                  // content.
                  return new Vec2i(realWidthPx, realHeightPx);
               }

               @Override
               public Integer getContentMinWidth()
               {
                  // The content is at least 400 dp wide and 100 dp high, and at most the
                  // controller's width and 700 dp high.
                  return UIProperties.dipToPix(400);
               }

               @Override
               public Integer getContentMinHeight()
               {
                  return UIProperties.dipToPix(100);
               }

               public Integer getContentMaxWidth()
               {
                  return ctrl.getWidth();
               }

               public Integer getContentMaxHeight()
               {
                  return UIProperties.dipToPix(700);
               }
            });

      builder.setAutoDismiss(false);
      builder.setBackButtonListener(d ->
      {
         // onCancel runs at once, while the dismissal is posted to run 10 ms later.
         ctrl.postIn(10, d::dismiss);
         if (onCancel != null)
         {
            onCancel.run();
         }
      });

      builder.setNextButtonListener(d ->
      {
         // Returns an empty string when "no customer card" is selected or nothing is typed.
         String value = customerCard.getCustomerNr();
         if (customerCard.isValid())
         {
            if (onInput != null)
            {
               // The dialog is not closed here; the callback gets it and decides whether to
               // dismiss. If onInput is null, the dialog just stays open.
               onInput.onOk(value, d);
            }
         } else
         {
            customerCard.setToError();
         }
      });
      Dialog dlg = builder.create();
      dlg.show();
   }

   /**
    * Receives the entered number, possibly empty, and the dialog the receiver should dismiss once
    * it accepts the input.
    */
   public interface OnCustomerDataLocallyOk
   {
      void onOk(String number, Dialog dialogToDismiss);

   }
}
