/*
 * Shows the form-based payment page for a purchase and hands the payment result back to the thread
 * that asked for it. executeFormbasedPayment blocks its calling thread: it creates a future, posts
 * handlePayment to the UI, then polls the future until a result arrives or mExitRequested is
 * signalled by onDestroy or cancelSyncLocks. The result comes either through the ViewPurchase that
 * is given the future, or from checkForPayment when the activity is reached through a redirect URL
 * that starts with the success or failure URL. The static PURCHASE_VIEW carries the payment view
 * across activity recreation: onSaveInstanceState stores it, handlePaymentFormDialog reuses it
 * once, and setRepeat(false) and goBackToConfirmation clear it. Progress callbacks from the
 * fulfillment processor leave this screen for OrderTransferActivity.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilder;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.events.state.checkout.OrderPaymentState;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.OrderAction;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.cart.ProviderResponse;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.HandlerFactory;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.concurrent.SettableFuture;
import de.brilaro.core.concurrent.SimpleCondition;
import de.brilaro.core.log.Log;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.LoggerFactory;

/**
 * Both progress callbacks, onProgress and notifyProduced, end this screen through forwardToUpload,
 * while the remaining callbacks only log or do nothing.
 */
public class OrderPaymentActivity extends OrderBaseActivity {


    //saved instance state from onCreate, handed over to a newly created ViewPurchase.
    private Bundle mSavedState;


    //This static value is used to restore the older ViewPurchase from the previous Activity after an exit.
    //Will be set in onSaveInstanceState and used in handlePaymentFormDialog
    public static ViewPurchase PURCHASE_VIEW;

    //receives the result of the payment. Will be initialised in executeFormbasedPayment
    private SettableFuture<ProviderResponse> mSyncLock;

    //condition to stop waiting for the payment result in executeFormbasedPayment
    private SimpleCondition mExitRequested = new SimpleCondition();

    //current ViewPurchase.
    private ViewPurchase mCurrentPurchaseView;


    //PaymentContext of the current payment
    private XTCIFulfillmentProcessor.PurchaseFormPaymentContext paymentContext;


    /**
     * Key under which getLaunchIntent stores the purchase id that onCreate reads back.
     */
    private static final String EXTRA_PURCHASE_ID = "extra_purchase_id";

    //SSL certificate of the payment page. Getting initialised in onCreate.
    private SettableFuture<SslCertificate> mSslInformation;

    // Shows the SSL certificate information of the payment page
    private MenuItem.OnMenuItemClickListener mOnSslInfo;
    /**
     * Set by onCreateOptionsMenu and read by the SSL callback; both accesses hold menuLock.
     */
    private Menu mActionMenu;
    /**
     * Starts true and only cancelSyncLocks sets it false; executeFormbasedPayment reads it after
     * its wait ends to tell a cancellation from a plain destroy.
     */
    private AtomicBoolean mRepeatEvent = new AtomicBoolean(true);
    private final Object menuLock = new Object();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        synchronized (menuLock) {
            // Either this method or the SSL callback may run first; whichever runs second finds
            // the other's field set and attaches the listener, and menuLock keeps the check and
            // the assignment together.
            getMenuInflater().inflate(R.menu.topbar_website_payment_menu, menu);
            mActionMenu = menu;
            if (mOnSslInfo != null) {
                menu.findItem(R.id.ssl_information).setOnMenuItemClickListener(mOnSslInfo);
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        init();

        //init of mSslInformation, to have a SettableFuture for the SSL certificate of the payment page
        mSslInformation = SettableFuture.create();


        final String purchaseId = (String) this.getIntent().getSerializableExtra(EXTRA_PURCHASE_ID);
        if (purchaseId != null) {
            // Without the extra, the active purchase id stays whatever the base activity already
            // holds.
            setActivePurchaseId(purchaseId);
        }

        // activity launched by url redirect after payment completion
        if (this.getIntent().getData() != null) {
            // A launch by redirect delivers the payment outcome right away, before any saved state
            // is kept.
            checkForPayment(this.getIntent().getData().toString());
        }

        if (savedInstanceState != null) {
            // Kept only when the activity is recreated; a new ViewPurchase receives it, and it
            // stays null on a fresh start.
            mSavedState = savedInstanceState;
        }

        Tracking.trackState(OrderPaymentState.fromCurrentCheckoutStateOrEmpty());
    }


    @Override
    String getActionbarTitle() {
        return this.getResources().getString(R.string.payment);
    }


    @Override
    public void onProgress(XTCIFulfillmentProcessor.FulfillmentProgress status) {
        // Any fulfillment progress means payment is over, so the activity leaves for the transfer
        // screen.
        forwardToUpload();
    }

    @Override
    public void notifyOrders(List<String> projects) {
        LoggerFactory.getLogger("PAYMENT").info("Notified orders");
    }

    @Override
    public void notifyProduced(XTCIFulfillmentProcessor.ProducerProgress status) {
        // A production notice is handled the same way as general progress.
        forwardToUpload();
    }

    @Override
    public void notifyProducedArea(XTCIFulfillmentProcessor.AreaProducerProgress status) {
        LoggerFactory.getLogger("PAYMENT").info("Progress with area");

    }

    @Override
    public void signalCancellationNoLongerPossible() {

    }

    //checkout cancels not just payment!
    @Override
    protected void cancelSyncLocks() {
        // The flag must be cleared before the signal: executeFormbasedPayment reads it right after
        // the loop ends, and with the order reversed it could still see true and keep the event
        // marked for repetition.
        super.cancelSyncLocks();
        mRepeatEvent.set(false);
        mExitRequested.signal();
    }

    /**
     * Allows to set if the event queue should repeat the current event
     * Also sets null to the PurchaseView if not repeated
     *
     * @param b whether the current event should be repeated
     */
    protected void setRepeat(boolean b) {
        try {
            // Marks or unmarks the current queue event for repetition, which decides whether a new
            // frontend will run it again.
            getEventQueue().repeatCurrentEvent(b);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up can still see it.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
        // Once the event is not repeated, a stored view has no later payment to serve.
        if (!b) PURCHASE_VIEW = null;
    }


    @Override
    public ProviderResponse executeFormbasedPayment(final XTCIFulfillmentProcessor.PurchaseFormPaymentContext paymentContext) {
        // Marked for repetition first, so if the activity dies while waiting, the payment event
        // stays queued.
        setRepeat(true);
        // A fresh future for each payment request; checkForPayment and the payment view complete
        // whichever one is current.
        mSyncLock = SettableFuture.create();
        // UI work is posted to the main thread while this thread only waits.
        post(() -> handlePayment(mSyncLock, paymentContext));
        // blocks until a result is given back or exit is requested
        while (!mExitRequested.isSignaled()) {
            try {
                // Waiting in 50 ms slices instead of a blocking get lets the loop notice
                // mExitRequested, at most about 50 ms after it is signalled.
                final ProviderResponse result = mSyncLock.get(50, TimeUnit.MILLISECONDS);
                // A delivered result, null included, ends the repetition and drops any stored
                // view.
                setRepeat(false);
                Log.d(getClass(), "got Payment response");
                return result;
            } catch (TimeoutException ignored) {}
            catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                // A future completed with an error is rethrown unchecked to the fulfillment
                // caller.
                throw new RuntimeException(e);
            }
        }
        Log.d(getClass(), "exit requested. repeat=" + mRepeatEvent.get());
        // After onDestroy alone, repeat stays true, so the event runs again in a new activity that
        // can reuse PURCHASE_VIEW; after cancelSyncLocks it is cleared.
        if (!mRepeatEvent.get()) {
            //cancelled, so the event is not repeated
            setRepeat(false);
        }
        // Null tells the caller that no payment response was obtained.
        return null;
    }

    private void handlePayment(final SettableFuture<ProviderResponse> syncLock, final XTCIFulfillmentProcessor.PurchaseFormPaymentContext paymentContext) {
        LoggerFactory.getLogger(getClass())
                .info("requesting payment for {}", paymentContext.getOrderId());
        if (paymentContext.getProjectIds() != null) {
            LoggerFactory.getLogger(getClass())
                    .info("contains projects {}", Collections.toString(paymentContext.getProjectIds()));
        }
        if (paymentContext.getMoney() != null) {
            LoggerFactory.getLogger(getClass()).info("price to pay {}", paymentContext.getMoney());
        }
        // Runs on the main thread, because executeFormbasedPayment posted it there.
        handlePaymentFormDialog(syncLock, paymentContext);
    }

    private void handlePaymentFormDialog(final SettableFuture<ProviderResponse> syncLock, final XTCIFulfillmentProcessor.PurchaseFormPaymentContext paymentContext) {
        ActionBar actionbar = getSupportActionBar();

        // The declaration number is zero-based, so number 0 of 2 gives the payment string followed
        // by "1 / 2".
        final String paginateTitle = this.getResources().getString(R.string.payment) + " " + (paymentContext.getDeclarationNo() + 1) + " / " + paymentContext.getMaxDeclarations();

        // With an amount known, the title_payment_order string is filled with the same one-based
        // number, the total and the formatted money; otherwise the plain paginated title is used.
        actionbar.setTitle((paymentContext.getMoney() != null) ?
                this.getResources().getString(R.string.title_payment_order, ("" + (paymentContext.getDeclarationNo() + 1)), ("" + paymentContext.getMaxDeclarations()), Formatter.formatMoney(this, paymentContext.getMoney())) : paginateTitle);

        // Remember the current payment context
        this.paymentContext = paymentContext;


        // Runs once the payment page's certificate is supplied, and turns it into the listener for
        // the SSL menu item.
        mSslInformation.addCallback(new PostFutureCallback<SslCertificate>() {
                                        @Override
                                        protected void onCompleted(final SslCertificate result) {
                                            if (result == null) {
                                                throw new RuntimeException("TODO: Unsecure connection");
                                            }
                                            // Build Dialog to show the content of the given result value

                                            mOnSslInfo = item -> {
                                                final ViewSSLInformation sslInformation = new ViewSSLInformation(OrderPaymentActivity.this);

                                                // if issuedTo of SslCertificate is not null, show the information in view.
                                                if (result.getIssuedTo() != null) {
                                                    sslInformation.setIssuedToCommonName(result.getIssuedTo().getCName());
                                                    sslInformation.setIssuedToOrganizationName(result.getIssuedTo().getOName());
                                                    sslInformation.setIssuedToOrganizationalUnitName(result.getIssuedTo().getUName());
                                                }
                                                //same for issuedBy
                                                if (result.getIssuedBy() != null) {
                                                    sslInformation.setIssuedByCommonName(result.getIssuedBy().getCName());
                                                    sslInformation.setIssuedByOrganizationName(result.getIssuedBy().getOName());
                                                    sslInformation.setIssuedByOrganizationalUnitName(result.getIssuedBy().getUName());
                                                }
                                                //set the validDates of the SslCertificate to the ViewSslInformation
                                                if (result.getValidNotAfterDate() != null) {
                                                    sslInformation.setValidNotAfterDate(result.getValidNotAfterDate());
                                                }

                                                if (result.getValidNotBeforeDate() != null) {
                                                    sslInformation.setValidNotBeforeDate(result.getValidNotBeforeDate());
                                                }

                                                //create the dialog
                                                final Dialog dlg = Dlg.buildContent(OrderPaymentActivity.this)
                                                        .setContent(sslInformation, Gravity.CENTER)
                                                        .addButtonOk(Dialog::dismiss)
                                                        .freezeOrientation(DialogBuilder.FreezeOrientationStrategy.RESET_TO_USER)
                                                        .create();
                                                dlg.show();
                                                return true;
                                            };

                                            // If the menu is not created yet, onCreateOptionsMenu
                                            // attaches mOnSslInfo later.
                                            synchronized (menuLock) {
                                                if (mActionMenu != null) {
                                                    mActionMenu.findItem(R.id.ssl_information).setOnMenuItemClickListener(mOnSslInfo);
                                                }
                                            }

                                        }
                                    }
        );

        // The view swap is posted to the default handler instead of running inline.
        HandlerFactory.getInstance().getDefaultHandler().post(new Runnable() {
            @Override
            public void run() {

                syncLock.addCallback(new PostFutureCallback<ProviderResponse>() {
                    @Override
                    protected void onFailed(final Throwable error) {
                        super.onFailed(error);

                    }

                    @Override
                    protected void onCompleted(final ProviderResponse result) {
                    }
                });
// reuse our old ViewPurchase when we exit and got to previous activity
                if (PURCHASE_VIEW == null) {
                    //remove old View
                    if (mCurrentPurchaseView != null) {
                        mContent.removeView(mCurrentPurchaseView);
                    }
                    // setup new View
                    mCurrentPurchaseView = new ViewPurchase(OrderPaymentActivity.this, paymentContext, syncLock, mSslInformation, mSavedState);
                } else {
                    // remove old View
                    if (mCurrentPurchaseView != null) {
                        mContent.removeView(mCurrentPurchaseView);
                    }
                    // setup old View
                    mCurrentPurchaseView = PURCHASE_VIEW;
                    PURCHASE_VIEW = null;
                    // The reused view belonged to an earlier call's future, so it is rebound to
                    // the one this call is waiting on.
                    mCurrentPurchaseView.setNewProviderResponse(syncLock);
                }
                // The previous view, if any, was removed above, so only one payment view is shown.
                addView(mCurrentPurchaseView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        });

    }


    public void forwardToUpload() {
        //Let us see that we can still switch
        if (mChangeActivity.getUninterruptibly()) {
            LoggerFactory.getLogger("PAYMENT").info("Forward onto transfer");
            //Set null to front-end
            try {
                // Detaches this activity from the queue and keeps the current event for
                // repetition, so the next frontend receives it.
                getEventQueue().setFrontend(null);
                getEventQueue().repeatCurrentEvent();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            OrderTransferActivity.launch(this);
            // Finishing right after the launch removes the payment screen from the back stack.
            finish();
        }
    }

    public static Intent getLaunchIntent(Context ctx, final String purchaseId) {
        final Intent intent = new Intent(ctx, OrderPaymentActivity.class);
        // The id is read back as a serializable extra in onCreate.
        intent.putExtra(EXTRA_PURCHASE_ID, purchaseId);
        return intent;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        LoggerFactory.getLogger(OrderPaymentActivity.class).debug("onRestoreInstanceState");
    }

    @Override
    public void onSaveInstanceState(final Bundle savedState) {
        super.onSaveInstanceState(savedState);
        LoggerFactory.getLogger(OrderPaymentActivity.class).debug("onSaveInstanceState");
        // Keeps the live view in the static field so a recreated activity can reuse it instead of
        // building a new one.
        if (mCurrentPurchaseView != null) {
            PURCHASE_VIEW = mCurrentPurchaseView;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(getClass(), "onDestroy");
        //every endcondition, catch the condition
        mExitRequested.signal();
        removeAllViews();


    }


    @Override
    protected void goBackToConfirmation() {
        //reset the stored view manually.
        PURCHASE_VIEW = null;
        super.goBackToConfirmation();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LoggerFactory.getLogger(OrderPaymentActivity.class).debug("onNewIntent");
        final Uri data = intent.getData();
        if (data != null) {
            // A redirect can also arrive while the activity is already running.
            checkForPayment(data.toString());
        }
    }

    // Method to check if url redirect is success or failure
    private void checkForPayment(final String data) {
        final XTCIFulfillmentProcessor.PaymentUrlParameter urls = getPaymentURLs(this);

        ProviderResponse res = null;
        // Prefix match: a URL such as the success URL followed by query parameters counts as
        // success. A URL that matches neither leaves res null, and null is then delivered as the
        // response.
        if (data.startsWith(urls.getSuccessURL())) {
            Tracking.logAction(new TrackingAction(OrderAction.PAYMENT_SUCCESSFUL.name(), ActionType.LOG_ONLY));

            res = new ProviderResponse(true, "Payment Successfull", null);
            Toast.makeText(this, getString(R.string.ordering_stage_success), Toast.LENGTH_SHORT).show();
        } else if (data.startsWith(urls.getFailureURL())) {

            res = new ProviderResponse(false, "Payment Failed", null);
            Toast.makeText(this, getString(R.string.unconfirmed_order_unfinished_title), Toast.LENGTH_SHORT).show();
        }
        try {
            // Completes the future that executeFormbasedPayment is polling.
            mSyncLock.set(res);
        } catch (Exception ne) {
            // If completing the future throws, including when this instance has never created one,
            // the user is sent back to the start.
            ne.printStackTrace();
            Log.e(OrderPaymentActivity.class, "Started with issues so I start the ActivityCeweFotowelt");
            goToPhotoworldAgain();
        }
    }

    /**
     * Helper method to return to photoworld. uses {@link ProjectSpecifics#backToStartAfterCheckout}
     */
    private void goToPhotoworldAgain() {
        // CLEAR is passed as the tab strategy for the return to the start screen.
        ProjectSpecifics.backToStartAfterCheckout(this, AbsActivityCewe.TabStrategy.CLEAR);
    }

}
