/*
 * Offers two payment tiles, pay at the store and pay in the app, and enables each one from what
 * the XTCI service reports as supported. initView inflates the layout asynchronously, sets the
 * tile states through updateOptions, signals mLoaded and then shows the content. setChoiceActions
 * waits on mLoaded, so the tile actions are attached only once the tiles exist.
 */
package de.brilaro.cewe.applib.print.ui.task.dfm_order.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.model.OrderAtHomeVariant;
import de.brilaro.cewe.xtci.CodeException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.dsError.UtilDSError;

public class ViewChoosePayment extends LoadingFrame {

    View mContent;
    ViewDfmChooseTile mTilePayInStore, mTilePayInApp;
    /**
     * initView releases this after the tiles are looked up and set up; queued actions run through
     * main.runNow.
     */
    private TriggerCondition mLoaded = new TriggerCondition(r -> main.runNow(r));

    public ViewChoosePayment(Context context) {
        this(context, null);
    }

    public ViewChoosePayment(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewChoosePayment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        UIController.asyncViewInitAtRuntime(this,()->{
            mContent = LayoutInflater.from(getContext()).inflate(R.layout.dfm_choose_pay, this, false);
            mTilePayInStore = (ViewDfmChooseTile) mContent.findViewById(R.id.tile_pay_at_store);
            mTilePayInApp = (ViewDfmChooseTile) mContent.findViewById(R.id.tile_pay_per_app);
            // Runs before the signal, so the tiles' enabled state is set before any queued
            // setChoiceActions work attaches actions.
            updateOptions();
            mLoaded.signal();
            switchToView(mContent, null);
        });
    }

    public void setChoiceActions(final Runnable payInStore, final Runnable payPerInternet) {
        mLoaded.then(() -> {
            mTilePayInStore.setAction(payInStore);
            mTilePayInApp.setAction(payPerInternet);
        });
    }


    /**
     * Called from the async init once both tiles are assigned; service errors go through
     * UtilDSError.handleErrors.
     */
    protected void updateOptions() {
        try {
            UtilDSError.handleErrors(getContext(), () -> {
                XTCIService xtciService = AbsApplicationCewe.getXtciService(getContext());
                // These two flags set the enabled state of the two tiles below; the pay-in-store
                // note is handled on its own by the cable variant check.
                boolean payInStoreSupported = OrderAtHomeVariant.hasSupportedCategory(xtciService, OrderAtHomeVariant.Category.PayInStore);
                boolean payPerInternetSupported = OrderAtHomeVariant.hasSupportedCategory(xtciService, OrderAtHomeVariant.Category.PayPerInternet);
                // hide the action note of the pay-in-store tile when cable transfer with in-store payment is supported
                if (OrderAtHomeVariant.TransferByCable_PayInStore.isSupported(xtciService)) {
                    mTilePayInStore.setActionNoteText(null);
                }

                mTilePayInStore.setEnabled(payInStoreSupported);
                mTilePayInApp.setEnabled(payPerInternetSupported);
            });
        } catch (InterruptedException e) {
        } catch(CodeException ce) {
            // Errors that carry a code go to the onError hook, and the tiles keep whatever state
            // was set before the failure.
            onError(ce);
        }
    }

    /**
     * Empty by default; subclasses override it to react to XTCI errors raised in updateOptions.
     */
    protected void onError(Throwable t) {
    }

}
