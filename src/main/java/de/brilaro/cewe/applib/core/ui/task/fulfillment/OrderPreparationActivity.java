/*
 * Starts or resumes a purchase and shows its progress until the fulfillment processor asks for
 * payment. onCreate looks up the fulfillment processor on a forked thread, then on the main thread
 * adds the progress view, starts the foreground transfer service, and starts a purchase from the
 * intent's cart calculations unless purchases are already active. The purchase call runs as a GCD
 * task attached to a future manager. Progress callbacks update ViewProgressNew, and a form-based
 * payment request detaches this activity from the event queue and opens OrderPaymentActivity for
 * the active purchase.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.widget.LinearLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.future.CustomActionFutureManager;
import de.brilaro.cewe.applib.core.utils.ArticleNameUtil;
import de.brilaro.cewe.cart.ProviderResponse;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.FutureManager;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.shoppingcart.CartOrderpartsCalculations;
import de.brilaro.shoppingcart.Order;

import java.util.LinkedList;
import java.util.List;

public class OrderPreparationActivity extends OrderBaseActivity {

    /**
     * Extra keys filled only by getLaunchIntent and read in onCreate.
     */
    private static final String EXTRA_CART_CALCULATIONS = "cart_calc_extra";
    private static final String EXTRA_RESUME_ORDER = "resume_order_extra";
    private ViewProgressNew mProgress;
    private ArticleNameUtil mArticleNameUtil;
    private XTCIFulfillmentProcessor mFulfillmentProcessor;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mArticleNameUtil = new ArticleNameUtil(this);
        // The processor lookup runs off the main thread; all UI setup waits for it, so
        // mFulfillmentProcessor is set before any use below.
        Forked.forkRunIgnoreInterrupt(() -> {
            mFulfillmentProcessor = AbsApplicationCewe.getInstance(this).getMFulfillment().getFulfillmentProcessor();
            // Views, the service start and dialogs are created on the main thread.
            main.runNow(() -> {
                final CartOrderpartsCalculations calculations;
                final String resume;

                final Intent intent = getIntent();
                if (intent != null) {
                    resume = intent.getStringExtra(EXTRA_RESUME_ORDER);
                    calculations = (CartOrderpartsCalculations) intent.getSerializableExtra(EXTRA_CART_CALCULATIONS);
                } else {
                    // Without an intent both values are null, which ends in the no-cart message.
                    resume = null;
                    calculations = null;
                }
                mProgress = new ViewProgressNew(this);
                addView(mProgress, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                init();
                OrderTransferForegroundService.startForegroundService(this);
                // When purchases are already active, no new purchase is started and no dialog is
                // shown.
                if (mFulfillmentProcessor.getActivePurchases().size() > 0) {
                } else if (calculations != null) {
                    startOrResumePurchase(resume, calculations);
                } else {
                    // Reached only when there is no active purchase and no cart calculations.
                    DialogBuilderFactory.showMessageDialog(this, null, TextRes.from("No Cart availabe"));
                }
            });
        });
    }

    @Override
    String getActionbarTitle() {
        return this.getResources().getString(R.string.nav_transfer);
    }


    @Override
    public void notifyOrders(List<String> projects) {

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the id saved under the same key by onSaveInstanceState.
        setActivePurchaseId(savedInstanceState.getString("activePurchaseId"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putCharSequence("activePurchaseId", getActivePurchaseId());
    }

    private void startOrResumePurchase(final String resume, final CartOrderpartsCalculations calculations) {
        // The purchase runs as a GCD task named purchase, and its future is attached to a fresh
        // CustomActionFutureManager.
        getFutureManager().prepare(GCD.submit("purchase", () -> {

            if (resume != null) {
                //Resume purchase.
                setActivePurchaseId(resume);
                mFulfillmentProcessor.resumeInterruptedPurchase(resume);
            } else {
                //collect the content ids of the orders in the cart
                List<String> orderids = new LinkedList<>();
                // The content id of each cart order is collected before the purchase starts.
                for (Order order : AbsApplicationCewe.getMCart(this).getCartmanager().getCart().getOrders()) {
                    orderids.add(order.getContentId());
                }

                //remember the orders as unconfirmed
                UnconfirmedOrdersToken.putUnconfirmed("unfinished", orderids);

                //New Purchase.
                XTCIFulfillmentProcessor.PaymentUrlParameter urls = getPaymentURLs(this);

                // The purchase call returns the id of the new purchase, which becomes the active
                // one.
                setActivePurchaseId(mFulfillmentProcessor.purchase(calculations, AbsApplicationCewe.getInstance(this).getMXtciService().getXTCI(), true, urls));
            }

            // The task yields no value; its result only signals completion.
            return null;
        })).attach();
    }

    @Override
    public void onProgress(XTCIFulfillmentProcessor.FulfillmentProgress status) {
        //Update progress.
        main.runNow(() -> mProgress.onProgress(status));
    }

    @Override
    public void notifyProduced(XTCIFulfillmentProcessor.ProducerProgress status) {
        mProgress.setNextProduct(mArticleNameUtil.getArticleName(status.getPrjId()));
    }

    @Override
    public void notifyProducedArea(XTCIFulfillmentProcessor.AreaProducerProgress status) {
        mProgress.setNextProduct(mArticleNameUtil.getArticleName(status.getPrjId()));
    }

    @Override
    public void signalCancellationNoLongerPossible() {
        //noop.
    }

    @Override
    public ProviderResponse executeFormbasedPayment(final XTCIFulfillmentProcessor.PurchaseFormPaymentContext paymentContext) {
        // Only when mChangeActivity yields true: the activity detaches from the queue, keeps the
        // current event for repetition and hands the active purchase to the payment screen. This
        // method always returns null.
        if (mChangeActivity.getUninterruptibly()) {
            //Set null to front-end
            try {
                getEventQueue().setFrontend(null);
                getEventQueue().repeatCurrentEvent();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            startActivity(OrderPaymentActivity.getLaunchIntent(this, peekAndGetActivePurchaseId()));
            finish();
        }
        return null;
    }

    public FutureManager getFutureManager() {
        // A new manager, built with this activity and null, is returned on every call.
        CustomActionFutureManager futureManager = new CustomActionFutureManager(this, null);
        return futureManager;
    }

    public static void launch(Context ctx, CartOrderpartsCalculations calculations, String resume) {
        ctx.startActivity(getLaunchIntent(ctx, calculations, resume));
    }

    /**
     * A null resume id leads onCreate to start a new purchase instead of resuming one.
     */
    public static Intent getLaunchIntent(Context ctx, CartOrderpartsCalculations calculations, String resume) {
        final Intent intent = new Intent(ctx, OrderPreparationActivity.class);
        intent.putExtra(EXTRA_RESUME_ORDER, resume);
        intent.putExtra(EXTRA_CART_CALCULATIONS, calculations);
        return intent;
    }
}
