/*
 * Shows the express-checkout payment selection overlay and, once the user confirms a payment,
 * copies it into the cart properties before telling the caller. The abort and success paths each
 * notify the ListenerPayment first and only then dismiss the overlay, after postIn has queued
 * further main-thread rounds. The cart lookup runs on a forked thread behind a TouchBlockOverlay.
 * The property writes, the listener call and the dismissal are posted back to the main thread with
 * main.runLater. Unhandled overlay errors go straight to the ExpressCheckout critical-failure
 * handler.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.payment;

import android.content.Context;
import android.content.DialogInterface;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.dialog.TouchBlockOverlay;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.ExpressCheckout;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CartState;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.Payment;
import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.core.concurrent.Forked;

public class DialogPayment {

    /**
     * All three overlay callbacks are wired before show is called; cartState and
     * preSelectedPayment are only passed on to the overlay.
     */
    public static void show(Context context, CartState cartState, Payment preSelectedPayment, ListenerPayment listener, ExpressCheckout expressCheckout) {
        PaymentSelectionOverlay paymentDialog = new PaymentSelectionOverlay(context);
        paymentDialog.setOnAbortListener(dialog ->
                                                 {
                                                     listener.onCancel();
                                                     // wait ten frames before dismissing the overlay dialog
                                                     postIn(10, () -> dialog.dismiss());
                                                 }
        );
        paymentDialog.setOnUnhandledErrorListener(expressCheckout::onCritFail);
        paymentDialog.setOnSuccessListener((dialog, selectedPayment) ->
                                                   {
                                                       // A null selection means the user confirmed without
                                                       // choosing. A message is shown and the overlay stays
                                                       // open, so no cart property changes and neither
                                                       // listener method is called.
                                                       if (selectedPayment == null) {
                                                           DialogBuilderFactory.showMessageDialog(context, null, TextRes.from(R.string.alert_choose_payment)).show();
                                                           return;
                                                       }
                                                       // Blocks touches while the cart is fetched off the
                                                       // main thread; it is dismissed first thing in the
                                                       // main-thread block below.
                                                       TouchBlockOverlay tbo = new TouchBlockOverlay(context);
                                                       tbo.show();
                                                       Forked.forkRunIgnoreInterrupt(() ->
                                                                                             {
                                                                                                 // Only the cart lookup runs on the forked thread;
                                                                                                 // everything touching the cart properties, the UI or
                                                                                                 // the listener is posted back with main.runLater.
                                                                                                 CWMCart cart = AbsApplicationCewe.getMCart(context);
                                                                                                 main.runLater(() ->
                                                                                                                       {
                                                                                                                           tbo.dismiss();
                                                                                                                           Payment payment = selectedPayment.getPayment();
                                                                                                                           CEWECartProperties properties = cart.getProperties();
                                                                                                                           // All three fields are taken from the same Payment,
                                                                                                                           // so earlier values for method, card type and
                                                                                                                           // transfer method are replaced together.
                                                                                                                           properties.setPaymentMethod(payment.getMethod());
                                                                                                                           properties.setCreditCardType(payment.getCreditCard());
                                                                                                                           properties.setOnlineTransferMethod(payment.getOnlineTransferMethod());
                                                                                                                           // onValid runs while the overlay is still showing;
                                                                                                                           // its dismissal is queued only afterwards.
                                                                                                                           listener.onValid();

                                                                                                                           // wait ten frames before dismissing the overlay dialog
                                                                                                                           postIn(10, () -> dialog.dismiss());
                                                                                                                       }
                                                                                                 );
                                                                                             }
                                                                                           );
                                                   }
        );
        paymentDialog.show(cartState, preSelectedPayment);
    }

    /**
     * Re-posts itself once per round until roundCount reaches zero, then runs r in the next round.
     * For example, postIn(1, r) posts twice: the first round sees 1 and re-posts, and the second
     * sees 0 and runs r. So postIn(10, r) passes through 11 rounds, and a zero or negative count
     * still defers r by one round.
     */
    private static void postIn(int roundCount, Runnable r) {
        main.runLater(() ->
                          {
                              if (roundCount <= 0) {
                                  r.run();
                              } else {
                                  postIn(roundCount - 1, r);
                              }
                          }
        );
    }

    /**
     * Callbacks from show: onCancel on abort, and onValid after the chosen payment is stored in
     * the cart; both fire before the overlay is dismissed.
     */
    public interface ListenerPayment {
        void onCancel();

        void onValid();
    }
}
