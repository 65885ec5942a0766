/*
 * Shows the order result after checkout and then sends the user onward. onCreate reads the
 * purchase result, the map from order information to project ids and the session from the extras
 * written by getLaunchIntent, and tracks the confirmation state when a result is present. init
 * then asks ProjectSpecifics for an order code view. If it gets one, that view is shown and back
 * is ignored; otherwise initXtciContent builds a ViewOrderSuccess listing the order ids. Either
 * screen's next action calls nextView, which clears the unconfirmed-orders token and picks one of
 * three destinations.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.events.state.checkout.OrderConfirmationState;
import de.brilaro.cewe.applib.core.sources.SourceCWCloud;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.ordersuccess.ViewOrderSuccess;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.cmp2.tradingPartners.CMPTradingPartner;
import de.brilaro.cewe.project.DTOrderInformation;
import de.brilaro.core.collections.Collections;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;

public class OrderSuccessActivity extends AppCompatActivity
{
    /**
     * May be null after onCreate; tracking is then skipped and the title falls back to the
     * confirmation text.
     */
    private XTCIFulfillmentProcessor.PurchaseResult mPurchaseResult;
    /**
     * Keys are order information objects mapped to project id sets; initXtciContent lists the
     * keys' order ids, and the CMP advertisement receives the whole map.
     */
    private Map<DTOrderInformation.CWOrderInfomation, Set<String>> mOrderInformationToProjectIdsMap;
    private String                                    mSession;
    /**
     * Set once the order code view replaces the normal content, which makes onBackPressed do
     * nothing.
     */
    private boolean             isDFM                    = false;
    public  static boolean      ACTIVATE_CMP_ADVERTISEMENT = true;

    /**
     * Assigned only in initXtciContent, so it stays false on the order code path, and nextView
     * then never picks the CMP advertisement.
     */
    private boolean mShowMPSAdvertisement = false;
    /**
     * Extra keys shared by getLaunchIntent and onCreate; both sides must use the same names.
     */
    private static String EXTRA_PURCHASE_RESULT = "extra_purchase_result";
    private static String EXTRA_ORDER_INFO_MAP = "extra_order_info_map";
     private static String EXTRA_SESSION = "extra_session";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mPurchaseResult = (XTCIFulfillmentProcessor.PurchaseResult) getIntent().getSerializableExtra(
                EXTRA_PURCHASE_RESULT);
        mOrderInformationToProjectIdsMap =
                (Map<DTOrderInformation.CWOrderInfomation, Set<String>>) getIntent().getSerializableExtra(
                        EXTRA_ORDER_INFO_MAP);
        mSession = (String) getIntent().getSerializableExtra(EXTRA_SESSION);
        if(mPurchaseResult != null) {
            Tracking.trackState(OrderConfirmationState.of(mPurchaseResult));
        }
        init();
    }

    private String getActionBarTitle()
    {
        if(mPurchaseResult == null)
        {
            return getResources().getString(R.string.sc_completed_order_confirmation);
        }
        else
        {
            // A late payment gets the order intake title; a non-late result gets the confirmation
            // title, as a null result does.
            if(mPurchaseResult.isLatePayment())
            {
                return getResources().getString(R.string.sc_completed_order_intake);
            }
            else
            {
                return getResources().getString(R.string.sc_completed_order_confirmation);
            }
        }
    }

    private void init() {
        WaitingDialog.forRunnable(this, false, null, () -> {
            try
            {
                // A one-element array lets the lambda set the flag, because captured locals must
                // be effectively final. The value is read when the runLater task runs.
                boolean[] apexOrderHolder = new boolean[1];
                View v = ProjectSpecifics.createDfmOrderCodeView(this,
                        mOrderInformationToProjectIdsMap,
                        () -> nextView(),
                        () -> apexOrderHolder[0] = true);

                // Read before runLater and handed to initXtciContent, where isAdvertisingCmp
                // matches it against trading partner ids.
                int keyId = AbsApplicationCewe.getXtciService(this).getClientData().getKeyaccountId();
                main.runLater(() ->
                {
                    // A non-null view means the order code screen applies; null falls through to
                    // the standard success screen.
                    if(v != null) {
                        isDFM = true;
                        setContentView(v);
                    }
                    else
                    {
                        initXtciContent(keyId, apexOrderHolder[0]);
                    }
                });
            }
            catch(InterruptedException e)
            {
                // Rethrown unchecked because the runnable cannot declare InterruptedException.
                throw new RuntimeException(e);
            }
        });
    }

    private void initXtciContent(int keyId, boolean apexOrder) {

        // Stored for nextView, which reads it when the next button is pressed.
        mShowMPSAdvertisement = isAdvertisingCmp(keyId);

        String title = getActionBarTitle();

        ViewOrderSuccess viewOrderSuccess = new ViewOrderSuccess(this);

        viewOrderSuccess.getRaisedButtonBar().setNextButtonEnabled(true);
        viewOrderSuccess.getRaisedButtonBar().setNextButtonClickListener(view -> {nextView();});

        // Each key becomes its order id, so two keys give a two-item list. The map must not be
        // null here.
        viewOrderSuccess.setModel(
                CollectionsKt.map(
                        mOrderInformationToProjectIdsMap.keySet(),
                        DTOrderInformation.CWOrderInfomation::getOrderId), apexOrder
        );

        setContentView(viewOrderSuccess);

        // Looked up after setContentView because the toolbar is found in the view just set;
        // clearing the navigation icon removes the up arrow.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(null);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null)
            getSupportActionBar().show();

    }

    private void nextView() {
        // Runs first, on every route out of this screen.
        UnconfirmedOrdersToken.removeUnconfirmed();

        // The resource flag wins over the CMP advertisement. For example, with the flag false and
        // mShowMPSAdvertisement true, the CMP screen opens.
        if(getResources().getBoolean(R.bool.uis_ordersuccess_show_photoworld_advertisement))
        {
            goToPhotoworldAdvertisement();
        }
        else if(mShowMPSAdvertisement)
        {
            goToCMPAdvertisement();
        }
        else
        {
            goToPhotoworldAgain();
        }
    }

    public static void launch(Context context, XTCIFulfillmentProcessor.PurchaseResult result, HashMap<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIdsMap, String session)
    {
        context.startActivity(getLaunchIntent(context, result, orderInformationToProjectIdsMap, session));
        // Runs after the start request for this activity has been issued.
        OrderTransferForegroundService.stopForegroundService(context);
    }

    public static Intent getLaunchIntent(Context context, XTCIFulfillmentProcessor.PurchaseResult result, HashMap<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIdsMap, String session)
    {
        Intent intent = new Intent(context, OrderSuccessActivity.class);
        // A HashMap is required because putExtra needs a Serializable; onCreate casts it back to a
        // Map.
        intent.putExtra(EXTRA_PURCHASE_RESULT, result);
        intent.putExtra(EXTRA_ORDER_INFO_MAP, orderInformationToProjectIdsMap);
        intent.putExtra(EXTRA_SESSION, session);
        return intent;
    }

    private void goToCMPAdvertisement()
    {
        startActivity(AdvertisementCMPActivity.getLaunchIntent(this, (HashMap) mOrderInformationToProjectIdsMap, mSession));
        // finish drops this screen, so back from the advertisement does not return here.
        finish();
    }

    private void goToPhotoworldAgain()
    {
        ProjectSpecifics.backToStartAfterCheckout(this, AbsActivityCewe.TabStrategy.CLEAR);
    }

    private void goToPhotoworldAdvertisement()
    {
        startActivity(new Intent(this, OtherAppsAdvertisementActivity.class));
        finish();
    }

    private boolean isAdvertisingCmp(int providerId) {

        boolean isDM = AbsApplicationCewe.getInstance(this).isDM();
        // CMP advertising is considered only when the switch is on and the app is not DM. Then
        // provider id 42 returns true only if the list holds a partner with id 42; a null list
        // returns false.
        if(ACTIVATE_CMP_ADVERTISEMENT && !isDM) {
            List<CMPTradingPartner> tradingPartnerList = SourceCWCloud.getTradingPartnersList(this);
            return tradingPartnerList != null && Collections.any(tradingPartnerList, partner -> partner.getId() == providerId);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if(isDFM)
        {
            // back is ignored while the order code view is shown
        }
        else
        {
            goToPhotoworldAgain();
        }
    }
}
