/*
 * Wraps a ViewLoyalty in an optional full-screen dialog titled with the loyalty-ID label. Its size
 * follows the real screen, with a content minimum of 400 by 100 dip. Auto-dismiss is off, so each
 * button closes the dialog itself. Back dismisses and calls onCancel. Next validates the entry,
 * then dismisses and passes a LoyaltyPartnerData to onInput. Either callback may be null and is
 * then skipped.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.loyalty;

import android.content.Context;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.fullscreendialog.FullscreenDialogBuilder;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelLoyaltyProgram;
import de.brilaro.cewe.xtci.model.LoyaltyPartnerData;
import de.brilaro.core.math.Vec2i;
import std.Procedure;

/**
 * Full-screen loyalty programme dialog (new; the checkout's loyalty choice): shows the programmes
 * of {@link ViewLoyalty}; next hands the chosen programme, its member number and PIN on and closes
 * the dialog, a number the programme rejects keeps it open with the invalid-ID message.
 */
public class DialogLoyalty
{
   public static void showLoyaltySelection(UIController ctrl, ModelLoyaltyProgram model,
                                           Procedure<LoyaltyPartnerData> onInput, Runnable onCancel)
   {
      ViewLoyalty viewLoyalty = new ViewLoyalty(ctrl.getContext(), model);
      FullscreenDialogBuilder builder = UtilDialog.createOptionalFullscreenWrapped(ctrl.getContext(),
            viewLoyalty, ctrl.getResources().getString(R.string.ec_loyaltyID), 0.8f, new DialogBuilderContent.SizeSpec()
            {
               @Override
               public Vec2i getSpec(Context ctx, int realWidthPx, int realHeightPx)
               {
                  // Takes the full real width and height in pixels that the builder passes in.
                  return new Vec2i(realWidthPx, realHeightPx);
               }

               @Override
               public Integer getContentMinWidth()
               {
                  return UIProperties.dipToPix(400);
               }

               @Override
               public Integer getContentMinHeight()
               {
                  return UIProperties.dipToPix(100);
               }
            });

      // With auto-dismiss on, next would close the dialog even when the ID is rejected and an
      // error is shown.
      builder.setAutoDismiss(false);
      builder.setBackButtonListener(d ->
      {
         d.dismiss();
         if (onCancel != null)
         {
            onCancel.run();
         }
      });

      builder.setNextButtonListener(d ->
      {
         LoyaltyPartnerData data = new LoyaltyPartnerData();
         try
         {
            // getPaybackId may throw InvalidPaybackId; the catch below shows the same invalid-ID
            // message and keeps the dialog open.
            String id = viewLoyalty.getPaybackId();
            // A missing ID is accepted only with option "0". In that case the data goes on empty,
            // with no type, ID or PIN. With any other option, a missing ID is marked invalid.
            if (id == null && !"0".equals(viewLoyalty.getPaybackOption()))
            {
               viewLoyalty.mProgramId.setError(ctrl.getResources().getString(R.string.loyaltyID_invalid));
               return;
            }
            if (id != null)
            {
               // Type, ID and PIN are set together, only when an ID was given.
               data.setType(viewLoyalty.getPaybackOption());
               data.setLoyaltyId(id);
               data.setPin(viewLoyalty.mPin.getText().toString());
            }
         }
         catch (ViewLoyalty.InvalidPaybackId e)
         {
            viewLoyalty.mProgramId.setError(ctrl.getResources().getString(R.string.loyaltyID_invalid));
            return;
         }
         // Dismissal happens only after validation passes, and before onInput runs.
         d.dismiss();
         if (onInput != null)
         {
            onInput.apply(data);
         }
      });
      Dialog dlg = builder.create();
      dlg.show();
   }
}
