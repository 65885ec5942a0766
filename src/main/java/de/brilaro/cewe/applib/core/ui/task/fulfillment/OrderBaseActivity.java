/*
 * Hosts the order steps of a checkout: a vertical content layout under a toolbar, attached as
 * frontend to a fulfillment event queue that init() fetches on a background thread. mIsInitiated
 * gates every access to that queue, so getEventQueue and getFulfillmentProcessor block until
 * init() has stored it. The processor's retryAgain and disableDuplicateCheck callbacks block their
 * calling thread on a SettableFuture while a dialog on the main thread decides; the Boolean put
 * into that future is the answer, true to retry or continue and false to stop. onDestroy fails any
 * pending future with an EvaluationException, and the waiting callback then asks the queue to
 * repeat its current event. Cancelling goes either through a confirmation dialog that cancels
 * every active purchase, or through onCancelOrderWithoutDialog, which cancels only the active
 * purchase id.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.qos.logback.core.boolex.EvaluationException;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.DecErrType;
import com.brilaro.wdg.DecodingException;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilder;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.android.core.utils.UtilOrientation;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.events.state.checkout.CartConfirmationState;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.IssueAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.OrderAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.ProjectAction;
import de.brilaro.cewe.applib.core.modules.AbsCWMWorkspace;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.modules.CWMFulfillment;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.cart.ViewOrderProject;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal.GroupCheck;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.TextEmojiIssue;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelProject;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.utils.AuthContextProvider;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.cart.XTCIFulfillmentFrontendService;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.ppm.validation.ProductionEmojiEmbeddingFailedException;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.project.DTOrderInformation;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.enums.SessionEndReason;
import de.brilaro.cewe.xtci.model.OrderDeclarationResponse;
import de.brilaro.core.concurrent.ConditionalBoolean;
import de.brilaro.core.concurrent.ConditionalValue;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.SettableFuture;
import de.brilaro.core.concurrent.TriggerValue;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.lang.Objects;
import de.brilaro.core.lang.OutOfMemoryRuntimeException;
import de.brilaro.core.lang.RefBoolean;
import de.brilaro.core.log.Log;
import de.brilaro.dsError.UtilDSError;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;

import org.slf4j.LoggerFactory;

import std.Err;
import std.Lang;
import std.None;
import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSQuery;

/**
 * Base Activity for all Fulfillment Step Activities. Obtains the
 * {@link FulfillmentEventQueue} in {@link #init()} and provides helper methods to deal with it.
 */
public abstract class OrderBaseActivity extends AppCompatActivity implements XTCIFulfillmentFrontendService {

    /**
     * Assigned on a background thread in init(). cancelOrder, onCancelOrderWithoutDialog and the
     * dialog-driven cancel read this field directly, so they assume init() has finished; only
     * delayOrderFinish checks it for null.
     */
    private FulfillmentEventQueue mFulfillmentEventQueue;
    /**
     * Holds the purchase cancelled by onCancelOrderWithoutDialog. getUninterruptibly blocks until
     * a value is set, and peek returns the current value or null without waiting.
     */
    private ConditionalValue<String> mActivePurchaseId = new ConditionalValue<>();
    /**
     * Kept so that disableDuplicateCheck can close a still-showing cancel confirmation before it
     * shows its own duplicate-order dialog.
     */
    private Dialog mDialogCancel;

    protected LinearLayout mContent;
    /**
     * Set once, after mFulfillmentEventQueue is assigned. get() blocks readers until then, and the
     * then() callbacks in onPause and onResume touch the queue only once it exists.
     */
    protected TriggerValue<Boolean> mIsInitiated = new TriggerValue<>();
    /**
     * True after creation, reset while the cancel confirmation is open, then false if the user
     * confirms the cancel and true if they go on with the order.
     */
    protected ConditionalBoolean mChangeActivity = new ConditionalBoolean();
    /**
     * The future that the blocking callback currently waits on. It is cleared after a normal
     * answer, and onDestroy fails it so the waiting thread wakes.
     */
    private SettableFuture<Boolean> mDialogSyncLock;

    //purchase ids reported as canceled
    private Set<String> mCanceledPurchases = new TreeSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts in the state of continuing with the order. onCancelOrder resets it while the user
        // decides.
        mChangeActivity.set(true);

        // Inflated without a parent, so the layout's root LinearLayout becomes the content view;
        // mContent is the container that addView and removeAllViews change.
        mContent = (LinearLayout) LinearLayout.inflate(this, R.layout.order_activity_layout, null);
        setContentView(mContent);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title comes from the subclass and is read only once, at creation.
        toolbar.setTitle(getActionbarTitle());
        // The navigation icon leads to the same confirmation dialog as the back button, never
        // straight to finish().
        toolbar.setNavigationOnClickListener(view -> onCancelOrder());
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }

    }

    /**
     * Supplies the toolbar title. Subclasses must be in the same package because the method is
     * package-private.
     */
    abstract String getActionbarTitle();

    @Override
    protected void onPause() {
        super.onPause();
        // Passes this activity as the first argument and null as the second, the reverse of
        // onResume, so the queue stops using this activity as its frontend while it is paused.
        mIsInitiated.then(initiated -> mFulfillmentEventQueue.setFrontend(this, null));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity again on return to the foreground. The call is deferred through
        // mIsInitiated so it has no effect before init() has stored the queue.
        mIsInitiated.then(initiated -> mFulfillmentEventQueue.setFrontend(null, this));
    }

    /**
     * Sets the active purchase id, which is the one canceled by onCancelOrderWithoutDialog().
     *
     * @param activePurchase the new active one.
     */
    protected void setActivePurchaseId(String activePurchase) {
        // Setting a value releases any thread blocked in getActivePurchaseId or in
        // onCancelOrderWithoutDialog.
        mActivePurchaseId.set(activePurchase);
    }

    /**
     * @return the current active purchase id or waits for one to be set
     */
    protected String getActivePurchaseId() {
        // Blocks the calling thread until setActivePurchaseId has run, and ignores interrupts, so
        // it is unsuitable on the main thread before an id exists.
        return mActivePurchaseId.getUninterruptibly();
    }

    /**
     * returns the current active purchase id or null if none is set
     */
    protected String peekAndGetActivePurchaseId() {
        // Once peek has seen a value, getUninterruptibly returns it at once, so this method never
        // blocks.
        if (mActivePurchaseId.peek() != null)
            return mActivePurchaseId.getUninterruptibly();
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity directly; it opens the cancel confirmation, and the
        // activity leaves only after a cancel or a completed purchase.
        onCancelOrder();
    }

    protected void addView(View view, LinearLayout.LayoutParams params) {
        mContent.addView(view, params);
    }

    protected void addView(View view) {
        mContent.addView(view);
    }

    protected void removeAllViews() {
        mContent.removeAllViews();
    }

    protected void post(Runnable r) {
        // Queues the runnable on the main thread; disableDuplicateCheck uses this to build its
        // dialog off the processor's thread.
        main.runLater(r);
    }

    /**
     * Obtains the FulfillmentEventQueue in the background and registers this activity as its frontend.
     */
    protected void init() {
        // The module lookup runs off the calling thread. The queue field is assigned before
        // mIsInitiated is set, so any thread that mIsInitiated releases sees the queue. Subclasses
        // must call init(), or every getEventQueue caller keeps waiting.
        Forked.forkRun(() -> {
            mFulfillmentEventQueue = AbsApplicationCewe.getInstance(OrderBaseActivity.this).getCEWEModuleManager().getModule(CWMFulfillment.class)
                    .getEventQueue();
            mIsInitiated.set(true);
            // This single-argument registration happens on the background thread, after the flag
            // is set.
            mFulfillmentEventQueue.setFrontend(OrderBaseActivity.this);
        });
    }

    /**
     * Detaches from the event queue and finishes, returning to the confirmation screen.
     */
    protected void goBackToConfirmation() {
        try {
            // Records the confirmation state by hand when a checkout state exists, because leaving
            // through a cancellation would otherwise skip that tracking.
            CartConfirmationState state = CartConfirmationState.fromCurrentCheckoutStateOrNull();
            if (state != null) {
                LoggerFactory.getLogger(getClass()).debug("CartConfirmationState-Tracking: manual workaround due to order cancellation");
                Tracking.trackState(state);
            }

            // Detaches from the queue before closing so that no further events reach a finishing
            // activity.
            getEventQueue().setFrontend(null);
        } catch (InterruptedException e) {
            //pass
        } finally {
            // In finally, so the activity closes even when waiting for the queue is interrupted.
            finish();
        }
    }

    @Override
    public void onPurchaseComplete(XTCIFulfillmentProcessor.PurchaseResult result, Map<DTOrderInformation.CWOrderInfomation, Set<String>> purchaseMap, String xtciOrderID) {
        try {
            // The queue is closed first. An interrupt here becomes a RuntimeException, so the cart
            // is then neither cleared nor the success screen launched.
            getEventQueue().close();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        final AbsApplicationCewe application = AbsApplicationCewe.getInstance(this);
        CWMCart cart = application.getCEWEModuleManager().getModule(CWMCart.class);
        // The cart is emptied only after a successful purchase; every cancel path here passes
        // keepCart true instead.
        cart.clear();

        Tracking.logAction(new TrackingAction(OrderAction.SUCCESSFUL.name(), ActionType.LOG_ONLY));

        // The raw cast requires purchaseMap to be a HashMap instance at runtime, otherwise a
        // ClassCastException is thrown before finish().
        OrderSuccessActivity.launch(this, result, (HashMap) purchaseMap, xtciOrderID);
        finish();
    }

    protected FulfillmentEventQueue getEventQueue() throws InterruptedException {
        // Blocks until init() has stored the queue and throws InterruptedException if the wait is
        // interrupted.
        mIsInitiated.get();
        return mFulfillmentEventQueue;
    }

    protected XTCIFulfillmentProcessor getFulfillmentProcessor() throws InterruptedException {
        // Waits for init() the same way before reading the queue's processor.
        mIsInitiated.get();
        return mFulfillmentEventQueue.getXTCIFulfillmentProcessor();
    }

    /**
     * Cancels every purchase the processor still reports as active, passing keepCart through;
     * every call in this class passes true. It reads the queue field without waiting, so init()
     * must have finished.
     */
    private void cancelOrder(boolean keepCart) {
        final XTCIFulfillmentProcessor fp = mFulfillmentEventQueue.getXTCIFulfillmentProcessor();
        Set<String> purchases = fp.getActivePurchases();
        for (String purchaseId : purchases) {
            fp.cancel(purchaseId, keepCart);
        }
    }

    /**
     * Decides whether the processor retries after throwable. It logs the error, publishes a fresh
     * future in mDialogSyncLock, classifies the error on the main thread and then blocks until a
     * dialog or branch settles the future. Branches are tested in order and the first match wins;
     * within the final matchTrace, handlers pick by exception type in the trace.
     */
    @Override
    public boolean retryAgain(final Throwable throwable) {
        LoggerFactory.getLogger(getClass()).error("got retryable error", throwable);
        final SettableFuture<Boolean> dialogSyncLoc = SettableFuture.create();

        mDialogSyncLock = dialogSyncLoc;
        main.runNow(new Runnable() {
            @Override
            public void run() {
                // A late payment failure cannot be retried: the only button cancels all purchases,
                // keeping the cart, and answers false.
                if (Objects.traceContains(throwable, XTCIFulfillmentProcessor.LatePaymentFailedException.class)) {
                    DialogBuilderMessage builder = DialogBuilderFactory.getInstance().newDialogBuilderMessage(OrderBaseActivity.this);
                    builder.setMessage(R.string.libcewe_ordermanager_orderfailed);
                    builder.freezeOrientation(DialogBuilder.FreezeOrientationStrategy.RESET_TO_USER);
                    builder.setCancelable(false);
                    builder.addButton(R.string.button_okay, new OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            cancelOrder(true);
                            dialogSyncLoc.set(false);
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else if (XTCIException.isException(throwable, 2)) {
                    DialogBuilderMessage builder = DialogBuilderFactory.getInstance().newDialogBuilderMessage(OrderBaseActivity.this);
                    builder.setMessage(R.string.session_expired);
                    builder.freezeOrientation(DialogBuilder.FreezeOrientationStrategy.RESET_TO_USER);
                    builder.setCancelable(false);
                    builder.addButton(R.string.button_okay, new OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            cancelOrder(true);
                            dialogSyncLoc.set(false);
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else if (Objects.traceContains(throwable, XTCIFulfillmentProcessor.PaymentFailedException.class)) {
                    DialogBuilderMessage builder = DialogBuilderFactory.getInstance().newDialogBuilderMessage(OrderBaseActivity.this);
                    builder.setMessage(R.string.message_payment_failed_try_again);
                    builder.addButton(TextRes.from(android.R.string.ok), dialog -> {
                        dialogSyncLoc.set(true);
                        dialog.dismiss();
                    });
                    builder.addButton(TextRes.from(android.R.string.cancel), dialog -> {
                        cancelOrder(true);
                        dialogSyncLoc.set(false);
                        dialog.dismiss();
                    });
                    builder.freezeOrientation(DialogBuilder.FreezeOrientationStrategy.RESET_TO_USER);
                    builder.setCancelable(false);
                    builder.create().show();
                } else if (XTCIException.isNetworkException(throwable)) {
                    // gotOkay lets the dismiss listener tell an OK dismissal apart from the
                    // others. The cancel runnable answers false and opens the cancel confirmation
                    // rather than cancelling directly.
                    final RefBoolean gotCancelled = new RefBoolean(false);
                    final RefBoolean gotOkay = new RefBoolean(false);
                    DefaultFutureManager.showExceptionDialog(OrderBaseActivity.this, throwable, new Runnable() {
                        @Override
                        public void run() {
                            gotOkay.set(true);
                            dialogSyncLoc.set(true);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            gotCancelled.set(true);
                            dialogSyncLoc.set(false);
                            onCancelOrder();
                        }
                    }, new Dialog.ListenerOnDismiss() {
                        @Override
                        public void onDismiss(Dialog dialog, boolean canceled) {
                            // Reached on any dismissal; after OK the retry stands and nothing is
                            // cancelled here.
                            if (!gotOkay.get()) {
                                OrderBaseActivity.this.onDismiss(dialogSyncLoc);
                            }
                        }
                    });
                } else if (XTCIException.isException(throwable, 10)) {
                    // Code 10 gets no dialog here: all purchases are cancelled with the cart kept,
                    // and the processor is told to stop.
                    cancelOrder(true);
                    dialogSyncLoc.set(false);
                } else if (Objects.traceContains(throwable, CertificateException.class)) {
                    // A CertificateException anywhere in the trace shows the SSL failure dialog.
                    // Retry answers true; the other button answers false and cancels the active
                    // purchase. Unlike the other dialogs, this one keeps the orientation locked.
                    DialogSSLFail.createSSLFailDialog(OrderBaseActivity.this, new OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialogSyncLoc.set(true);
                            dialog.dismiss();
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialogSyncLoc.set(false);
                            dialog.dismiss();
                            onCancelOrderWithoutDialog();
                        }
                    }).freezeOrientation(DialogBuilder.FreezeOrientationStrategy.KEEP_LOCKED).setCancelable(false)
                            .create().show();
                } else if (Objects.traceContainsMessage(throwable, "No space left on device")) {
                    // A full disk is recognised only by that message text somewhere in the trace.
                    // OK answers false and cancels the active purchase.
                    Dlg.buildMessage(OrderBaseActivity.this)
                            .setMessage(R.string.not_enough_memory_general)
                            .addButtonOk(new OnClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialogSyncLoc.set(false);
                                    dialog.dismiss();
                                    onCancelOrderWithoutDialog();
                                }
                            })
                            .freezeOrientation(DialogBuilder.FreezeOrientationStrategy.RESET_TO_USER)
                            .setCancelable(false)
                            .create()
                            .show();
                } else {
                    // A DecodingException counts as a decoding error only if no DSErr or
                    // IOException lies beneath it; otherwise handling falls through to the code
                    // checks and the type-based dispatch.
                    DecodingException decodingException = (DecodingException) Lang.firstInTrace(throwable, DecodingException.class);
                    if (decodingException != null && !Lang.traceContains(decodingException, DSErr.class, IOException.class))
                        showDecodingError(decodingException.getImageName(), dialogSyncLoc);
                    else {

                        // For code 98 the dialog is cancelable, so the button and a back press
                        // both end in the dismiss listener, which answers false and cancels all
                        // purchases.
                        if (XTCIException.isException(throwable, 98)) {
                            DialogBuilderMessage builder = DialogBuilderFactory.getInstance().newDialogBuilderMessage(OrderBaseActivity.this);
                            builder.setMessage(OrderBaseActivity.this.getString(R.string.xtci_error_98_handle_message));
                            builder.setCancelable(true);
                            builder.addButton(R.string.backToCart, new OnClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setOnDismissListener(new Dialog.ListenerOnDismiss() {
                                @Override
                                public void onDismiss(Dialog dialog, boolean canceled) {
                                    dialogSyncLoc.set(false);
                                    cancelOrder(true);
                                }
                            });
                            builder.create().show();
                        } else if (XTCIException.isException(throwable, 97)) {
                            DialogBuilderMessage builder = DialogBuilderFactory.getInstance().newDialogBuilderMessage(OrderBaseActivity.this);
                            builder.setMessage(OrderBaseActivity.this.getString(R.string.xtci_97_handle_message));
                            builder.setCancelable(true);
                            builder.addButton(R.string.backToCart, new OnClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setOnDismissListener(new Dialog.ListenerOnDismiss() {
                                @Override
                                public void onDismiss(Dialog dialog, boolean canceled) {
                                    dialogSyncLoc.set(false);
                                    cancelOrder(true);
                                }
                            });
                            builder.create().show();
                        } else {
                            Throwable throwable1 = throwable;
                            // The unmatched handler is the fallback generic error dialog. Every
                            // listed handler must settle dialogSyncLoc, directly or through a
                            // dialog, or the waiting thread never returns.
                            Lang.matchTrace(throwable,
                                    Lang.<None>unmatched(other -> {
                                        return onOtherError(throwable1, dialogSyncLoc);
                                    }),
                                    Lang.is(ProductionEmojiEmbeddingFailedException.class, pee -> {
                                        onProductionEmojiEmbeddingFailedException(pee, dialogSyncLoc);
                                        return None.NIL;
                                    }),
                                    Lang.is(XTCIFulfillmentProcessor.FulfillmentException.class, dse -> {
                                        return onFulfillmentException(dse, dialogSyncLoc);
                                    }),
                                    Lang.is(IOException.class, dse -> {
                                        // For an IOException only its direct cause is offered to
                                        // the data-source handling. If that is not handled, the
                                        // error is logged and the order stops: onDismiss answers
                                        // false and cancels the active purchase.
                                        if (throwable.getCause() != null) {
                                            if (handleDataSourceError(throwable.getCause(), dialogSyncLoc, true)) {
                                                return None.NIL;
                                            }
                                        }

                                        Log.e(getClass(), throwable);

                                        return onDismiss(dialogSyncLoc);
                                    }),
                                    Lang.is(DSErr.class, dse -> {

                                        // A DSErr in the trace is passed to handleDataSourceError
                                        // whole; unhandled kinds are logged and end the order the
                                        // same way.
                                        if (handleDataSourceError(throwable, dialogSyncLoc, true)) {
                                            return None.NIL;
                                        }

                                        Log.e(getClass(), throwable);

                                        return onDismiss(dialogSyncLoc);
                                    }),
                                    Lang.is(DecErr.class, DecErrType.DataSource, dsErr -> {
                                        // The DataSource kind of DecErr is offered to
                                        // handleDataSourceError first; if that does not handle it,
                                        // the error is printed and the order ends.
                                        if (handleDataSourceError(throwable, dialogSyncLoc, true)) {
                                            return None.NIL;
                                        }

                                        dsErr.print();

                                        return onDismiss(dialogSyncLoc);
                                    }),
                                    Lang.is(DecErr.class, DecErrType.Io, err -> {
                                        // An Io kind of DecErr shows the internet dialog; with
                                        // dismissOnExit true, cancelling it also cancels the
                                        // active purchase.
                                        showInternetDialog(throwable, dialogSyncLoc, true);
                                        return None.NIL;
                                    }),
                                    Lang.is(DecErr.class, de -> {
                                        // Any other DecErr: the data source pool is obtained on a
                                        // background thread, then on the main thread the error's
                                        // id is read to name the item. The name is null when there
                                        // is no id or the read fails, and the message then has no
                                        // prefix.
                                        Forked.forkRunIgnoreInterrupt(() -> {
                                            DataSourcePool pool = AbsApplicationCewe.getDatasourcePool(OrderBaseActivity.this);
                                            main.runLater(() -> {
                                                String name;
                                                if (de.getId().asNullable() != null) {
                                                    Result<DTO, DSErr> read = DS.get(pool, de.getId().get());
                                                    if (read.isOk()) {
                                                        DTO dto = read.get();
                                                        name = DS.getReadableName(dto);
                                                    } else {
                                                        name = null;
                                                    }
                                                } else {
                                                    name = null;
                                                }
                                                showDecodingError(name, dialogSyncLoc);
                                            });
                                        });
                                        return None.NIL;
                                    })
                            );
                        }

                    }
                }
            }
        });
        try {
            // Blocks until a branch or dialog answers. The field is cleared only on this normal
            // path.
            boolean ret = dialogSyncLoc.get();
            mDialogSyncLock = null;
            return ret;
        } catch (Exception e) {
            // onDestroy fails the future with EvaluationException. The event is then repeated on
            // the queue and true is returned; an interrupt while waiting for the queue returns
            // false. Any other failure, including interruption of get(), becomes a
            // RuntimeException.
            if ((e instanceof ExecutionException) && (e.getCause() instanceof EvaluationException)) {
                try {
                    getEventQueue().repeatCurrentEvent();
                    return true;
                } catch (InterruptedException ex) {
                    return false;
                }
            } else {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Shows the internet error dialog. OK answers true. Cancel either ends the order through
     * onDismiss or only answers false, depending on dismissOnExit. The two flags make the dismiss
     * listener act only when neither button ran. retry may be null; each settle point checks for
     * that.
     */
    private void showInternetDialog(Throwable throwable, final SettableFuture<Boolean> retry, final boolean dismissOnExit) {
        final RefBoolean gotCancelled = new RefBoolean(false);
        final RefBoolean gotOkay = new RefBoolean(false);
        DefaultFutureManager.getDialogErrorInternet(this, () -> {
            if (retry != null)
                retry.set(true);
            gotOkay.set(true);
        }, () -> {
            gotCancelled.set(true);
            if (dismissOnExit) {
                onDismiss(retry);
            } else {
                if (retry != null)
                    retry.set(false);
            }
        }, throwable, new Dialog.ListenerOnDismiss() {
            @Override
            public void onDismiss(Dialog dlg, boolean canceled) {
                if (!gotOkay.get() && !gotCancelled.get()) {
                    if (dismissOnExit) {
                        OrderBaseActivity.this.onDismiss(retry);
                    } else {
                        if (retry != null)
                            retry.set(false);
                    }
                }
            }
        }, false).show();
    }

    /**
     * Returns true when the error was taken care of, with the future settled now or later, and
     * false when the caller must still end the order. For example, a NoData error shows the
     * files-not-found dialog and returns false, so the caller in retryAgain logs and calls
     * onDismiss while that dialog stays open. An unmatched trace shows the generic dialog and
     * counts as handled.
     */
    private boolean handleDataSourceError(Throwable throwable, final SettableFuture<Boolean> retry, final boolean dismissOnExit) {
        Result<Boolean, None> result = Lang.matchTrace(throwable,

                Lang.<Result<Boolean, None>>unmatched(other -> {
                    onOtherError(throwable, retry);
                    return Result.ok(true);
                }),
                Lang.is(DSErr.class, DSErr.DSErrType.AuthenticationDenied, dsErr -> {
                    //we login again to the datasource
                    String datasourceId;
                    // The data source is taken from the error's id if it has one, otherwise from
                    // its explicit data source id. Without either there is nothing to log in to,
                    // so the generic dialog is used.
                    if (dsErr.getId().isPresent()) {
                        datasourceId = dsErr.getId().get().getDataSourceId();
                    } else if (dsErr.getDataSourceId().isPresent()) {
                        datasourceId = dsErr.getDataSourceId().get();
                    } else {
                        datasourceId = null;
                    }

                    if (datasourceId == null) {
                        onOtherError(throwable, retry);
                        return Result.ok(true);
                    }

                    // The login runs asynchronously, so true is returned at once and the login
                    // task settles the future later.
                    loginToDataSource(datasourceId, retry, dismissOnExit);

                    return Result.ok(true);
                }),
                Lang.is(DSErr.class, DSErr.DSErrType.ChannelError, dsErr -> {
                    // A channel error and an unavailable service both offer the internet dialog,
                    // passing dismissOnExit through.
                    showInternetDialog(throwable, retry, dismissOnExit);
                    return Result.ok(true);
                }),
                Lang.is(DSErr.class, DSErr.DSErrType.ServiceUnavailable, dsErr -> {
                    showInternetDialog(throwable, retry, dismissOnExit);
                    return Result.ok(true);
                }),
                Lang.is(DSErr.class, DSErr.DSErrType.ResourceNotFound, dsErr -> {
                    DialogBuilderMessage builder = DialogBuilderFactory
                            .getInstance()
                            .newDialogBuilderMessage(OrderBaseActivity.this);
                    builder
                            .setMessage(getResources()
                                    .getQuantityString(R.plurals.pb_check_files_not_found, 1));
                    builder.setCancelable(false);
                    builder.addButton(R.string.button_okay, new OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();

                    // The OK button only dismisses and never touches the future; returning false
                    // leaves settling it to the caller.
                    return Result.ok(false);
                }),
                Lang.is(DSErr.class, DSErr.DSErrType.NoData, dsErr -> {
                    DialogBuilderMessage builder = DialogBuilderFactory
                            .getInstance()
                            .newDialogBuilderMessage(OrderBaseActivity.this);
                    builder
                            .setMessage(getResources()
                                    .getQuantityString(R.plurals.pb_check_files_not_found, 1));
                    builder.setCancelable(false);
                    builder.addButton(R.string.button_okay, new OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();

                    // Same as the ResourceNotFound case: a message with OK only, and false so the
                    // caller ends the order.
                    return Result.ok(false);
                })
        );

        // If matchTrace yields an error result, the error counts as not handled.
        return result.isOk() ? result.get() : false;
    }

    /**
     * logs in to the given datasource. Handles failures and provides feedback
     *
     * @param datasourceId  the string id of the datasource
     * @param retry         the future which is waiting for the function to finish
     * @param dismissOnExit whether the order is canceled when the login finally fails
     */
    private void loginToDataSource(String datasourceId, final SettableFuture<Boolean> retry, final boolean dismissOnExit) {
        // If no source matches the id, the caller gets false at once, without cancelling even when
        // dismissOnExit is true; this path needs a non-null retry.
        Optional<ISourceManager.ISource> options = SourceManager.get().guessSourceByDataSourceId(datasourceId);
        if (!options.isPresent()) {
            retry.set(false);
            return;
        }

        // Loops in the background until the login succeeds or the loop is stopped. rb starts true
        // and is set false only on an interrupt or when the user declines a retry. Success answers
        // true and returns at once.
        Task
                .create(Exec.inBackground(), () -> {
                    RefBoolean rb = new RefBoolean(true);
                    do {
                        Result<None, ? extends Err> loginResult = options.get()
                                .login(new AuthContextProvider(this))
                                .await();

                        if (loginResult.isOk()) {
                            retry.set(true);
                            return Result.none();
                        } else if (UtilDSError.isInterrupt(loginResult.getErr())) {
                            //interrupted: stop retrying
                            rb.set(false);
                        } else {
                            // Errors other than channel errors set rb true, so the login is
                            // attempted again straight away with no dialog.
                            Lang.matchTrace(loginResult.getErr(),
                                    Lang.<Result<None, None>>unmatched(err -> {
                                        rb.set(true);
                                        return Result.none();
                                    }),
                                    Lang.is(DSErr.class, DSErr.DSErrType.ChannelError, dsErr -> {
                                        //connection problem: ask the user on the main thread whether to retry
                                        SettableFuture future = SettableFuture.create();
                                        Throwable e = dsErr.asException();
                                        main.run(() -> {
                                            handleDataSourceError(e, future, false);
                                        });
                                        try {
                                            if (!(boolean) future.get()) {
                                                rb.set(false);
                                            }
                                        } catch (InterruptedException ex) {
                                            rb.set(false);
                                        } catch (ExecutionException ex) {
                                            // An ExecutionException leaves rb unchanged, and since
                                            // the loop only runs while rb is true, the login is
                                            // attempted again.
                                            ex.printStackTrace();
                                        }
                                        return Result.none();
                                    })
                            );
                        }
                    } while (rb.get());

                    // Reached only after the loop stops without a successful login. With
                    // dismissOnExit the order's active purchase is cancelled and the answer is
                    // false.
                    if (dismissOnExit) {
                        onDismiss(retry);
                    } else {
                        if (retry != null)
                            retry.set(false);
                    }

                    return Result.none();
                });
    }

    /**
     * Generic exception dialog. OK answers true. Cancel answers false and then reacts by type:
     * DecErr and DSErr cancel the active purchase directly, out-of-memory types do nothing more,
     * and anything else opens the cancel confirmation. A dismissal without OK also ends the order
     * through onDismiss.
     */
    private None onOtherError(final Throwable throwable, final SettableFuture<Boolean> dialogSyncLoc) {
        final RefBoolean gotCancelled = new RefBoolean(false);
        final RefBoolean gotOkay = new RefBoolean(false);
        DefaultFutureManager.showExceptionDialog(OrderBaseActivity.this, throwable, new Runnable() {
            @Override
            public void run() {
                gotOkay.set(true);
                dialogSyncLoc.set(true);
            }
        }, new Runnable() {
            @Override
            public void run() {
                gotCancelled.set(true);
                dialogSyncLoc.set(false);

                Lang.matchTrace(throwable
                        , Lang.<Object>unmatched(other -> onCancelOrder())

                        , Lang.is(DecErr.class, dec -> {
                            onCancelOrderWithoutDialog();
                            return Result.none();
                        })
                        , Lang.is(DSErr.class, dec -> {
                            onCancelOrderWithoutDialog();
                            return Result.none();
                        })
                        , Lang.is(OutOfMemoryRuntimeException.class, oome -> {
                            //Do nothing.
                            return Result.none();
                        })
                        , Lang.is(OutOfMemoryError.class, oome -> {
                            //Do nothing.
                            return Result.none();
                        })
                );

            }
        }, new Dialog.ListenerOnDismiss() {
            @Override
            public void onDismiss(Dialog dialog, boolean canceled) {
                if (!gotOkay.get()) {
                    OrderBaseActivity.this.onDismiss(dialogSyncLoc);
                }
            }
        });
        return None.NIL;
    }

    /**
     * Answers false when a future is given and cancels the active purchase. It returns None so
     * that matchTrace handlers can return its result directly.
     */
    private None onDismiss(SettableFuture<Boolean> dialogSyncLoc) {
        if (dialogSyncLoc != null) {
            dialogSyncLoc.set(false);
        }
        onCancelOrderWithoutDialog();
        return None.NIL;
    }

    /**
     * A cancellation wrapped in a FulfillmentException answers false with no dialog. Other
     * failures show the exception dialog; OK retries, and the cancel runnable cancels only the
     * active purchase, leaving the answer to the dismiss listener's onDismiss.
     */
    private None onFulfillmentException(Throwable throwable, final SettableFuture<Boolean> dialogSyncLoc) {
        XTCIFulfillmentProcessor.FulfillmentException fe = (XTCIFulfillmentProcessor.FulfillmentException) throwable;

        if (fe.isException(XTCIFulfillmentProcessor.FulfillmentCancellationException.class)) {
            dialogSyncLoc.set(false);
        } else {
            final RefBoolean gotCancelled = new RefBoolean(false);
            final RefBoolean gotOkay = new RefBoolean(false);
            DefaultFutureManager.showExceptionDialog(OrderBaseActivity.this, throwable, new Runnable() {
                @Override
                public void run() {
                    gotOkay.set(true);
                    dialogSyncLoc.set(true);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    gotCancelled.set(true);
                    onCancelOrderWithoutDialog();
                }
            }, new Dialog.ListenerOnDismiss() {
                @Override
                public void onDismiss(Dialog dialog, boolean canceled) {
                    if (!gotOkay.get()) {
                        OrderBaseActivity.this.onDismiss(dialogSyncLoc);
                    }
                }
            });
        }

        return None.NIL;
    }

    /**
     * Offers to jump back to the broken emoji instead of ordering. The button cancels all
     * purchases keeping the cart, answers false, records a TextEmojiIssue for the failing area and
     * its planes, and opens the project. The dismiss listener falls back to answering false and
     * cancelling the active purchase unless rb was set by the button handler.
     */
    private void onProductionEmojiEmbeddingFailedException(ProductionEmojiEmbeddingFailedException pe, final SettableFuture<Boolean> dialogSyncLoc) {
        RefBoolean rb = new RefBoolean(false);
        ((DialogBuilderMessage) Dlg
                .buildMessage(this).setCancelable(false))
                .setMessage(R.string.pb_text_broken_emoji)
                .addButton(R.string.check_goto_first_page, dialog -> {
                    dialog.dismiss();
                    cancelOrder(true);
                    rb.set(true);
                    dialogSyncLoc.set(false);

                    //add an issue to the project
                    UtilProject.setPendingProjectIssues(this, Collections.singletonList(
                            new TextEmojiIssue(
                                    pe.getArea(),
                                    GroupCheck.getAreaPlanes(pe.getArea()),
                                    pe)));

                    CWWorkspace ws = AbsApplicationCewe.getInstance(this)
                                    .getCEWEModuleManager()
                                    .getModule(AbsCWMWorkspace.class)
                            .getWorkspace();
                    // The base openWorkspaceProject throws NotYetImplementedException, so a
                    // subclass that can reach this dialog must override it.
                    openWorkspaceProject(ws, pe.getProjectId());
                })
                .freezeOrientation(DialogBuilder.FreezeOrientationStrategy.RESET_TO_USER)
                .setOnDismissListener((dialog, canceled) -> {
                    if (!rb.get()) {
                        dialogSyncLoc.set(false);
                        onDismiss(dialogSyncLoc);
                    }

                })
                .create().show();

        // Logged when the dialog is shown, whichever way the user then closes it.
        Tracking.logAction(new TrackingAction(IssueAction.EMOJI_ORDER.name(), ActionType.LOG_ONLY));
    }

    private void showDecodingError(String prjName, SettableFuture<Boolean> dialogSyncLock) {
        // With a name, the message gets it as a prefix, e.g. "Album" gives "Album: " followed by
        // the decoding error text; with null, only the text is shown.
        String msg = (prjName != null ? prjName + ": " : "") + getResources().getString(R.string.error_decoding_image);

        Dlg.buildMessage(this)
                .freezeOrientation(DialogBuilder.FreezeOrientationStrategy.RESET_TO_USER)
                .setMessage(msg)
                .addButtonOk(new OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // OK is the only way shown to answer: it stops the order and cancels the
                        // active purchase.
                        dialog.dismiss();
                        dialogSyncLock.set(false);
                        OrderBaseActivity.this.onCancelOrderWithoutDialog();
                    }
                })
                .create().show();
    }

    public void openWorkspaceProject(CWWorkspace ws, String id) {
        // Always throws here; the emoji handling depends on subclasses overriding this.
        throw new NotYetImplementedException();
    }

    /**
     * Opens the cancel confirmation. Only when the user confirms are the unconfirmed-order token
     * removed and the cancelSyncLocks hook run. Returns None so error handlers can use it as a
     * match result.
     */
    public None onCancelOrder() {
        onCancelOrder(
                () -> {
                    UnconfirmedOrdersToken.removeUnconfirmed();
                    cancelSyncLocks();
                },
                null
        );
        return None.NIL;
    }

    public None onCancelOrderWithoutDialog() {
        try {
            // Cancels only the active purchase, keeping the cart, and blocks until an active id
            // has been set. Any exception, such as an uninitialised queue, is printed and
            // swallowed, and the token then stays in place because its removal is in the same try.
            mFulfillmentEventQueue.getXTCIFulfillmentProcessor().cancel(mActivePurchaseId.getUninterruptibly(), true);
            UnconfirmedOrdersToken.removeUnconfirmed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return None.NIL;
    }

    protected void delayOrderFinish(boolean doDelay) {
        // Before init() has stored the queue there are no purchases to flag, so the call does
        // nothing.
        if (mFulfillmentEventQueue == null)
            return;
        for (String purchaseId : mFulfillmentEventQueue.getXTCIFulfillmentProcessor().getActivePurchases()) {
            // Applies the flag to every purchase active at this moment; purchases started later
            // are not flagged.
            mFulfillmentEventQueue.getXTCIFulfillmentProcessor().setDelayOrderFinishOf(purchaseId, doDelay);
        }
    }

    /**
     * Confirmation dialog for cancelling. While it is open, finishing is delayed for each active
     * purchase, and any dismissal lifts that again. The dialog is not cancelable, so only its
     * buttons or another dismiss() close it.
     */
    private void onCancelOrder(final Runnable on_cancelled, final Runnable on_notcancelled) {
        mChangeActivity.reset();
        delayOrderFinish(true);
        mDialogCancel = Dlg.buildMessage(this)
                .setMessage(R.string.fulfillment_msg_cancel)
                .addButton(TextRes.from(R.string.cancel), dialog -> {
                    // Cancels every active purchase, keeping the cart; on_cancelled runs in
                    // finally, so it runs even if a cancel throws.
                    try {
                        XTCIFulfillmentProcessor xtciFulfillmentProcessor = mFulfillmentEventQueue.getXTCIFulfillmentProcessor();
                        for (String purchaseId : xtciFulfillmentProcessor.getActivePurchases()) {
                            mFulfillmentEventQueue.getXTCIFulfillmentProcessor().cancel(purchaseId, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if(on_cancelled != null)
                            on_cancelled.run();
                    }
                    dialog.dismiss();
                    mChangeActivity.set(false);
                })
                .addButton(TextRes.from(R.string.dialog_result_btn), dialog -> {
                    // The second button keeps the order going: it runs the optional callback and
                    // marks the activity as continuing.
                    dialog.dismiss();
                    if (on_notcancelled != null)
                        on_notcancelled.run();
                    mChangeActivity.set(true);
                })
                .freezeOrientation(DialogBuilder.FreezeOrientationStrategy.RESET_TO_USER)
                .setOnDismissListener((dialog, canceled) -> {
                    delayOrderFinish(false);
                })
                .setCancelable(false)
                .create()
                .show();
    }

    @Override
    public boolean disableDuplicateCheck(Throwable throwable) {
        // Decides whether to order again despite a duplicate: true continues and false stops. The
        // pending cancel confirmation is closed first, then the question is asked on the main
        // thread; only code 10 shows a dialog, and any other error answers false at once.
        LoggerFactory.getLogger(getClass()).error("got duplicate check error", throwable);
        SettableFuture<Boolean> dialogSyncLock = SettableFuture.create();
        mDialogSyncLock = dialogSyncLock;
        if (mDialogCancel != null && mDialogCancel.isShowing()) {
            mDialogCancel.dismiss();
        }
        post(() -> {
            if (XTCIException.isException(throwable, 10)) {
                DialogBuilderContent dialogContent = DialogBuilderFactory.getInstance().newDialogBuilderContent(OrderBaseActivity.this);
                dialogContent.setSizeSpec(DialogBuilderContent.SizeSpecDlg.contentMaxWidth(UIProperties.dipToPix(600)));
                OrderDeclarationResponse resp = (OrderDeclarationResponse) XTCIException.getResponseFromThrowable(throwable, 10);
                String msg = getString(R.string.fulfillment_msg_cancel);

                if (resp != null) {
                    // With a declaration response, the message is extended with the previous
                    // order's time and id; without one, only the cancel text remains.
                    msg += "\n\n" + getString(R.string.fulfillment_msg_duplicate_order,
                            getFormattedDate(resp.getContent().getPreviousOrderTimeStamp().getValue()),
                            resp.getContent().getPreviousOrderId().getValue());
                }

                Id dtId = null;

                DataSource ds =
                        AbsApplicationCewe.getInstance(OrderBaseActivity.this).getCEWEModuleManager().getModule(AbsCWMWorkspace.class).getWorkspace()
                                .getIndex().get();
                // Lists every entry in the workspace index to find the project behind the previous
                // order.
                List<DTO> dtos = (List<DTO>) (List) DS.list(
                        ds,
                        DSQuery.Query.create(DSQuery.ProjectionBuilder.all(),
                                DSQuery.FilterBuilder.none(),
                                DSQuery.SortingBuilder.none())).assertOk().get();

                for (DTO dto : dtos) {

                    DTOrderInformation.CWOrderInformations orderInformations = dto.get(DTOrderInformation.class, null);
                    if (orderInformations != null) {
                        for (DTOrderInformation.CWOrderInfomation orderInfomation : orderInformations.getOrderInformations()) {
                            // Without a response nothing matches. The last workspace entry with a
                            // matching timestamp and order id wins.
                            if (resp != null && orderInfomation.getTimestamp().equals(resp.getContent().getPreviousOrderTimeStamp().getValue())
                                    && orderInfomation.getOrderId().equals(resp.getContent().getPreviousOrderId().getValue())) {
                                // The matching entry's id is later used to show a preview of that
                                // project under the message.
                                dtId = dto.get(DTId.class, null);
                            }
                        }
                    }
                }

                LinearLayout linearLayout = new LinearLayout(this);
                int padding = UIProperties.dipToPix(10);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                TextView tvDescription = new TextView(this);
                tvDescription.setPadding(padding, padding, padding, padding);
                tvDescription.setText(msg);
                tvDescription.setTextSize(18f);
                linearLayout.addView(tvDescription);

                // When no project matches, the dialog shows only the text.
                if (dtId != null) {
                    LinearLayout project = getProjectLayout(dtId);
                    linearLayout.addView(project);
                }

                dialogContent.setContent(linearLayout);

                dialogContent.setCancelable(false);
                dialogContent.addButton(TextRes.from(getString(R.string.cancel)), new OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // Cancel answers false and stops the order; the other button answers true,
                        // orders anyway and logs a reorder action.
                        dialogSyncLock.set(false);
                        dialog.dismiss();
                    }
                });
                dialogContent.addButton(TextRes.from(getString(R.string.dialog_result_btn)), new OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialogSyncLock.set(true);
                        dialog.dismiss();

                        Tracking.logAction(new TrackingAction(ProjectAction.REORDER.name(), ActionType.LOG_ONLY));
                    }
                });
                dialogContent.freezeOrientation(DialogBuilder.FreezeOrientationStrategy.RESET_TO_USER);
                dialogContent.create().show();
            } else {
                dialogSyncLock.set(false);
            }
        });

        try {
            // Waits exactly as retryAgain does: a destroyed dialog replays the current event and
            // returns true, and other failures become RuntimeException.
            boolean ret = dialogSyncLock.get();
            mDialogSyncLock = null;
            return ret;
        } catch (Exception e) {
            if ((e instanceof ExecutionException) && (e.getCause() instanceof EvaluationException)) {
                try {
                    getEventQueue().repeatCurrentEvent();
                    return true;
                } catch (InterruptedException ex) {
                    return false;
                }
            } else
                throw new RuntimeException(e);
        }
    }

    /**
     * Builds the preview of a project: its teaser image and a view with its name and first article
     * name. The project is loaded from the workspace by the last segment of the id, and the teaser
     * is read through a pool over the project's data.
     */
    private LinearLayout getProjectLayout(Id dtProjectId) {
        int padding = UIProperties.dipToPix(10);
        CWProject<?> prj = (CWProject<?>) AbsApplicationCewe.getInstance(this).getCEWEModuleManager().getModule(AbsCWMWorkspace.class).getWorkspace().load(dtProjectId.getLastSegment()).get();

        DataSourcePool cachepool = DataSourcePool.create(prj.getData());
        Id teaserId = Id.create(prj.getData().getId(),
                Path.create(CWProject.EXTRA_IMAGE_FOLDER_ID,
                        CWProject.EXTRA_IMAGE_TEASER_ID));
        String description;
        try {
            description = createDescriptionOther(prj);
        } catch (EntityNotFoundException e) {
            // A missing entity leaves the description empty instead of failing the whole dialog.
            description = "";
        }
        ViewOrderProject projectView = new ViewOrderProject(this);
        projectView.setShowQuantity(false);

        ModelProject modelProject = new ModelProject();
        modelProject.setTitle(prj.getDisplayName());
        modelProject.setDescription(description);
        projectView.setModel(modelProject);
        projectView.setPadding(padding, padding, padding, padding);

        ViewImage2 imageView = new ViewImage2(this);
        imageView.setImageAsync(cachepool, teaserId);

        LinearLayout linearLayoutParent = new LinearLayout(this);
        linearLayoutParent.setPadding(0, 0, 0, UIProperties.GetMarginMin());
        // In landscape the image sits at the left at 100dp height and the text view takes the
        // remaining width through weight 1; in portrait both are stacked at full width.
        if (UtilOrientation.isDeviceInLandscapeMode(this)) {
            linearLayoutParent.setOrientation(LinearLayout.HORIZONTAL);
            linearLayoutParent.setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIProperties.dipToPix(100));
            linearLayoutParent.addView(imageView, layoutParams);
            layoutParams = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            linearLayoutParent.addView(projectView, layoutParams);
        } else {
            linearLayoutParent.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutParent.addView(imageView, layoutParams);
            linearLayoutParent.addView(projectView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        return linearLayoutParent;
    }

    /**
     * Names only the first article id because of the break, e.g. ids 5 then 9 give the name of 5
     * plus a newline. An id that is neither article nor addon, or both at once, throws
     * InternalError; a project without article ids gives "".
     */
    private String createDescriptionOther(CWProject<?> prj) throws EntityNotFoundException {
        StringBuilder description = new StringBuilder();

        CWResources resources = AbsApplicationCewe.getInstance(this).getCEWEModuleManager().getModule(CWMResources.class).getFactory();

        for (int articleId : prj.getArticleIds()) {
            String articleTitle = resources.getArticleProvider().getName(articleId);

            boolean hasArticle = resources.getArticleProvider().hasArticle(articleId);
            boolean hasAddon = resources.getArticleProvider().hasAddon(articleId);

            if (!hasAddon && !hasArticle) {
                throw new InternalError("you have to check and repair using cartmanager.scrubForCalculation");
            }

            if (hasArticle && hasAddon) {
                throw new InternalError(articleId + " is article AND addon at the same time");
            }

            description.append(articleTitle).append("\n");
            break;
        }
        return description.toString();
    }

    private String getFormattedDate(String timestamp) {
        String time;
        Date date;
        // The timestamp is parsed as CET, and only hour and minute are returned, formatted in the
        // device's default time zone. A parse failure returns null.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat fromFormat = new SimpleDateFormat("HH:mm");
        s.setTimeZone(TimeZone.getTimeZone("CET"));
        try {
            date = s.parse(timestamp);
        } catch (ParseException e) {
            return null;
        }
        Date dateToReturn = new Date(date.getTime());
        time = fromFormat.format(dateToReturn);

        return time;
    }

    @Override
    public void onPurchaseCanceled(String purchaseId, boolean byUser, Throwable e) {
        // Every reported id is recorded, even if other purchases remain active.
        mCanceledPurchases.add(purchaseId);
        try {
            // Returns while other purchases are still active. When the last one is cancelled, or
            // waiting for the processor is interrupted, the activity goes back to the confirmation
            // screen.
            final int numberPurchases = getFulfillmentProcessor().getActivePurchases().size();
            if (numberPurchases > 0)
                return;
        } catch (InterruptedException e1) {
        }

        LoggerFactory.getLogger(OrderBaseActivity.class).info("Received cancellation. Going back to former activity");
        goBackToConfirmation();
    }

    @Override
    public SessionEndReason getSessionEndReason() {
        LoggerFactory.getLogger(OrderPreparationActivity.class).info("Trying to get SessionEndReason");
        // Always reports BLANK; the log line is filed under OrderPreparationActivity's logger.
        return SessionEndReason.BLANK;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Detaches using the same argument order as onPause, waiting for init() if it has not
            // finished.
            getEventQueue().setFrontend(this, null);

            SettableFuture<Boolean> dialogSyncLock = mDialogSyncLock;
            if (dialogSyncLock != null) {
                // Wakes a callback still blocked on a dialog: it sees EvaluationException as the
                // cause and repeats the current event.
                dialogSyncLock.setException(new EvaluationException("Dialog was destroyed"));
            }
        } catch (InterruptedException e) {
            //pass
        }
    }

    public static XTCIFulfillmentProcessor.PaymentUrlParameter getPaymentURLs(Context context) {
        // Both return addresses embed the package name, so each application gets its own payment
        // success and failure paths, which differ only in their last segment.
        String successURL = "https://app-links.example/" + context.getPackageName() + "/payment/success";
        String errorURL = "https://app-links.example/" + context.getPackageName() + "/payment/failure";
        return new XTCIFulfillmentProcessor.PaymentUrlParameter(successURL, errorURL);
    }

    /**
     * Hook run after the user confirms a cancel in the dialog; the base does nothing.
     */
    protected void cancelSyncLocks() {
        //override this
    }

}
