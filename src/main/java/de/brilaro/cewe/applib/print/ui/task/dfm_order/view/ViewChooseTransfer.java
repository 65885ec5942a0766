/*
 * Lets the user choose how the photos reach the store, by cable at the kiosk or over the internet,
 * and records that choice on both the cart and the current DfmOrder. The constructor builds the
 * tiles asynchronously and enables each from UIS_DfmChooseTransfer checks against the cart and the
 * XTCI service. It then adds the content on the main thread and signals mLoaded. setModel stores
 * the order at once and fills in the tile texts after loading. The click handlers run inside a
 * waiting dialog, set the cart input source and the order's transfer flag, and then move forward
 * to the checkout or the non-sticky code state.
 */
package de.brilaro.cewe.applib.print.ui.task.dfm_order.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.UIS_CheckoutExpress;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.DfmOrderManager;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.UIS_DfmChooseTransfer;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.UIS_DfmNonStickyCode;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.model.DfmOrder;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.enums.InputSource;
import de.brilaro.cewe.xtci.enums.PaymentMethod;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.core.log.Log;
import de.brilaro.dsError.UtilDSError;

public class ViewChooseTransfer extends FrameLayout {
    DfmOrder mOrder;
    /**
     * Unlike the sibling views, queued actions are released through main.runLater rather than
     * main.runNow.
     */
    TriggerCondition mLoaded = new TriggerCondition(r -> main.runLater(r));

    public ViewChooseTransfer(Context context) {
        this(context, null);
    }

    public ViewChooseTransfer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewChooseTransfer(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        UIController.asyncViewInit(() -> {

            final ViewGroup content = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dfm_choose_transfer, ViewChooseTransfer.this, false);

            ViewDfmChooseTile tilePayAtStore = (ViewDfmChooseTile) content.findViewById(R.id.tile_pay_at_store);
            ViewDfmChooseTile tilePayPerInternet = (ViewDfmChooseTile) content.findViewById(R.id.tile_pay_per_app);
            // The cart is read once here for the availability checks; the click handlers fetch it
            // again when they run.
            final CWMCart cart = AbsApplicationCewe.getInstance(context).getCEWEModuleManager().getModule(CWMCart.class);

            try {
                final XTCIService xtciService = AbsApplicationCewe.getXtciService(getContext());
                UtilDSError.handleErrors(getContext(), () -> {
                    boolean cableTransAvailable = UIS_DfmChooseTransfer.isCableTransferPossible(getContext(), cart, xtciService);
                    boolean onlineTransAvailable = UIS_DfmChooseTransfer.isInternetTransferPossible(cart, xtciService);

                    // hide the action note of the cable tile when the cart is paid at the store
                    if (PaymentMethod.PAYMENT_AT_STORE == cart.getProperties().getPaymentMethod()) {
                        tilePayAtStore.setActionNoteText(null);
                    }

                    tilePayAtStore.setEnabled(cableTransAvailable);
                    // Method references are used, so a click reads mOrder as it stands then, not
                    // as it was during init.
                    tilePayAtStore.setAction(ViewChooseTransfer.this::onClickTransferByCable);
                    tilePayPerInternet.setEnabled(onlineTransAvailable);
                    tilePayPerInternet.setAction(ViewChooseTransfer.this::onClickTransferByInternet);
                });
            } catch (InterruptedException e) {
                // If the checks are interrupted, both tiles stay visible but disabled, so neither
                // transfer can be chosen.
                tilePayAtStore.setEnabled(false);
                tilePayPerInternet.setEnabled(false);
            }

            // The content is added on the main thread before mLoaded is signalled, so findViewById
            // in setModel finds the tile.
            main.runNow(() -> addView(content));
            mLoaded.signal();
        });
    }

    public void setModel(final DfmOrder order) {
        // Assigned at once so the click handlers see the order even while loading goes on; the
        // text changes wait for mLoaded.
        mOrder = order;
        mLoaded.then(() -> {

            final ViewDfmChooseTile tilePayPerInternet = (ViewDfmChooseTile) findViewById(R.id.tile_pay_per_app);
            tilePayPerInternet.setInfoText(getContext().getResources().getText(R.string.dfm_choose_transfer_internet_info));

            // Apex orders get an extra hint on the internet tile; for other orders the additional
            // text is left as it is.
            if (order.isApex()) {
                tilePayPerInternet.setAdditionalText(getContext().getResources().getText(R.string.dfm_choose_transfer_apex_hint));
            }
        });
    }

    /**
     * Steps run in this order inside the waiting dialog: set the cart input source, commit the
     * cart, mark the order as an online transfer, then go to checkout; relies on mOrder from
     * setModel.
     */
    void onClickTransferByInternet() {
        Log.d(getClass(), "clickTransferByInternet");
        WaitingDialog.forRunnable(getContext(), false, null, () -> {
            final CWMCart cart = AbsApplicationCewe.getInstance(getContext()).getCEWEModuleManager().getModule(CWMCart.class);
            cart.getProperties().setInputSource(InputSource.INTERNET);
            cart.commitNow();
            // The change to the order is handed to DfmOrderManager.updateOrder as a lambda rather
            // than set here directly.
            DfmOrderManager.updateOrder(getContext(), mOrder, () -> mOrder.setTransferOnline(true));

            goToCheckout();
        });
    }

    void onClickTransferByCable() {
        Log.d(getClass(), "clickTransferByCable");
        WaitingDialog.forRunnable(getContext(), false, null, () -> {
            final CWMCart cart = AbsApplicationCewe.getInstance(getContext()).getCEWEModuleManager().getModule(CWMCart.class);
            cart.getProperties().setInputSource(InputSource.KIOSK);
            cart.commitNow();

            DfmOrderManager.updateOrder(getContext(), mOrder, () -> mOrder.setTransferOnline(false));
            // Paying at the store leads to the non-sticky code state for this order; any other
            // payment method goes to checkout, as on the internet path.
            if (PaymentMethod.PAYMENT_AT_STORE == cart.getProperties().getPaymentMethod()) {
                final UIController uiController = UIController.getInstance(getContext());
                UIStates.setGoing(UIStates.UIDirection.Forward, uiController, () -> new UIS_DfmNonStickyCode(uiController, mOrder));
            } else {
                goToCheckout();
            }
        });
    }

    /**
     * Switches state on the main thread and waits for it through main.ran, restoring the interrupt
     * flag if the wait is interrupted; getContext() must be an AbsActivityCewe, or the cast fails.
     */
    void goToCheckout() {
        try {
            main.ran(() -> {
                UIStates.setGoing(UIStates.UIDirection.Forward, (AbsActivityCewe) getContext(), () -> new UIS_CheckoutExpress<>(UIController.getInstance(getContext()), true));
            });
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Empty hook for subclasses.
     */
    protected void onError(Throwable t) {
    }
}
