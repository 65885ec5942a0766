/*
 * Shows transfer progress while an order is fulfilled and overrides the fulfillment callbacks of
 * OrderBaseActivity. onCreate adds a ViewProgressNew set to 50 and creates ArticleNameUtil before
 * calling super.init(). Progress callbacks reach the view through main.runNow, and each produced
 * project or area updates the product name shown. A form-based payment hands over to
 * OrderPaymentActivity.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.ArticleNameUtil;
import de.brilaro.cewe.cart.ProviderResponse;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;

import java.util.List;

public class OrderTransferActivity extends OrderBaseActivity
{
    private ViewProgressNew mProgress;
    private ArticleNameUtil mArticleNameUtil;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mProgress = new ViewProgressNew(this);
        mProgress.setProgress(50.0F);

        addView(mProgress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mArticleNameUtil = new ArticleNameUtil(this);
        // Called last, after both fields the callback methods use have been assigned.
        super.init();
    }

    @Override
    String getActionbarTitle()
    {
        return getResources().getString(R.string.nav_transfer);
    }

    @Override
    public void onProgress(XTCIFulfillmentProcessor.FulfillmentProgress fulfillmentProgress)
    {
        main.runNow(() ->
        {
            mProgress.onProgress(fulfillmentProgress);
        });
    }

    @Override
    public void notifyProduced(XTCIFulfillmentProcessor.ProducerProgress p)
    {
        // Looks up the article name for the produced project's id and shows it as the next
        // product; notifyProducedArea does the same for areas.
        final String prjName = mArticleNameUtil.getArticleName(p.getPrjId());
        mProgress.setNextProduct(prjName);
    }

    @Override
    public void notifyOrders(List<String> list)
    {

    }

    @Override
    public void notifyProducedArea(XTCIFulfillmentProcessor.AreaProducerProgress ap) {
        final String prjName = mArticleNameUtil.getArticleName(ap.getPrjId());
        mProgress.setNextProduct(prjName);
    }

    @Override
    public ProviderResponse executeFormbasedPayment(XTCIFulfillmentProcessor.PurchaseFormPaymentContext ctx)
    {
        // Opens the payment screen without a context argument and closes this one. Null is
        // returned as the provider response.
        startActivity(OrderPaymentActivity.getLaunchIntent(this, null));
        this.finish();
        return null;
    }


    @Override
    public void signalCancellationNoLongerPossible() {

    }

    public static void launch(Context context) {
        context.startActivity(getLaunchIntent(context));
    }

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, OrderTransferActivity.class);
    }
}
