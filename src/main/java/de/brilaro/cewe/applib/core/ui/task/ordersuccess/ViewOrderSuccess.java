/*
 * Shows the screen that follows an order. It inflates a prepared layout and fills in a headline, a
 * mail notice and the list of order numbers. It can also append extra rows below the content.
 * setModel sets the texts at once; through mThreads it checks push and newsletter settings, then,
 * in mThreads.main, appends a divider and optionally a push settings panel. Appended views go to
 * the end of mContent and copy the information tile's padding so they line up with it. The bottom
 * button bar is exposed to the caller, and its next button starts disabled.
 */
package de.brilaro.cewe.applib.core.ui.task.ordersuccess;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.firebaseremote.FirebaseNewsletterTopic;
import de.brilaro.cewe.applib.core.analytics.firebaseremote.FirebaseNewsletterUtil;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.PushStateAction;
import de.brilaro.cewe.applib.core.ui.task.fulfillment.UnconfirmedOrdersToken;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.cewe.applib.core.utils.Compat;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.applib.core.utils.push.FirebasePushManager;
import de.brilaro.cewe.applib.core.utils.push.TradingPartnerPushConfig;
import de.brilaro.core.text.UtilText;

import java.util.List;

public class ViewOrderSuccess extends FrameLayout {

    protected AppCompatImageView             mHeadlinePicture;
    protected ViewButtonNavigationBottomBar  mRaisedButtonBar;
    protected TextView                       mDescriptionHeadline;
    protected TextView                       mDescriptionMailText;
    protected TextView                       mOrderNumberHeadline;
    protected TextView                       mOrderNumberText;
    protected ViewGroup                      mTileInformation;
    protected LinearLayout                   mContent;
    /**
     * Bound to this view; setModel uses switchThreadIgnoreInterrupt for the settings lookups and
     * main for every view change.
     */
    protected ViewThreads                    mThreads = new ViewThreads(this);

    public ViewOrderSuccess(Context context) {
        super(context);

        inflate(context, R.layout.order_success, this);

        mContent = findViewById(R.id.vcs_content);

        mTileInformation = findViewById(R.id.vcs_tile_information);

        mDescriptionHeadline = findViewById(R.id.vcs_description_headline);
        mDescriptionMailText = findViewById(R.id.vcs_description_mail_text);
        mOrderNumberHeadline = findViewById(R.id.vcs_order_number_headline);
        mOrderNumberText = findViewById(R.id.vcs_order_number_text);

        mRaisedButtonBar = findViewById(R.id.vcs_raised_button_bar);
        mRaisedButtonBar.setNextButtonEnabled(false);

        mHeadlinePicture = findViewById(R.id.order_success_graphic);

        Resources res = getContext().getResources();
        int orientation = res.getConfiguration().orientation;
        // Only in portrait is the graphic made visible here and the tile padded 16 dp at the sides
        // and 8 dp at top and bottom; other orientations keep what the inflated layout sets, and
        // addExtraLayout copies whichever padding results.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mHeadlinePicture.setVisibility(VISIBLE);
            mTileInformation.setPadding(UIProperties.dipToPix(8) * 2, UIProperties.dipToPix(8), UIProperties.dipToPix(8) * 2, UIProperties.dipToPix(8));
        }
    }

    public ViewButtonNavigationBottomBar getRaisedButtonBar() {
        return mRaisedButtonBar;
    }

    /**
     * Each call appends views and never removes earlier ones, so a second call adds a second
     * divider. There are four cases. With the push config on and no isApexOrder, the push panel is
     * added only if the commercial topic or order push is off. If both are on, nothing is added.
     * With isApexOrder, a divider with a 50 dp top margin is added whatever the push config. With
     * the push config off and no isApexOrder, nothing is added.
     */
    public void setModel(List<String> orderIds, boolean isApexOrder) {
        mThreads.switchThreadIgnoreInterrupt(() -> {
            boolean pushConfigEnabled = TradingPartnerPushConfig.isPushEnabled(getContext());
            if (pushConfigEnabled && !isApexOrder) {
                boolean subscribedCommercial = FirebaseNewsletterUtil.isSubscribed(getContext(), FirebaseNewsletterTopic.COMMERCIAL);
                boolean orderPushEnabled = FirebasePushManager.isOrderPushEnabled(getContext());
                if (!subscribedCommercial || !orderPushEnabled) {
                    Tracking.logAction(new TrackingAction(PushStateAction.ORDER_SHOW.name(), ActionType.LOG_ONLY));
                    // Creating and inserting the views happens in mThreads.main; the two flags
                    // read above are captured, so the panel shows exactly that state.
                    mThreads.main(() -> {
                        addDivider();
                        ViewOrderSuccessPushSetting pushSettingView = new ViewOrderSuccessPushSetting(getContext());
                        pushSettingView.setModel(subscribedCommercial,
                                orderPushEnabled);
                        addExtraLayout(pushSettingView);
                    });
                }
            } else if (isApexOrder) {
                mThreads.main(() -> {
                    // The cast holds because addDivider attaches LinearLayout.LayoutParams, which
                    // extend MarginLayoutParams.
                    View divider = addDivider();
                    ((MarginLayoutParams) divider.getLayoutParams()).topMargin = UIProperties.dipToPix(50);
                });
            }
        });
        // These text updates run right away on the calling thread and do not wait for the block
        // above. The count picks the plural form: two ids give the form for 2, and an empty list
        // gives a count of 0.
        int orderNumbers = orderIds.size();
        mDescriptionHeadline.setText(R.string.ec_order_finish_information_title);

        if (!isApexOrder) {
            mDescriptionMailText.setText(getContext().getResources().getQuantityString(R.plurals.ec_order_finish_information_mail_x, orderNumbers, orderNumbers));
        } else {
            mDescriptionMailText.setText(getContext().getResources().getString(R.string.ec_order_finish_information_mail_apex));
        }
        // The headline is chosen by count but gets an empty string as its format argument; the
        // numbers themselves appear below it, one per line.
        mOrderNumberHeadline.setText(getContext().getResources().getQuantityString(R.plurals.ec_order_finish_information_order_number_x, orderNumbers, ""));

        mOrderNumberText.setText(UtilText.join(orderIds, "\n"));
    }

    public View addDivider() {
        View divider = new View(getContext());
        divider.setBackgroundColor(getContext().getResources().getColor(R.color.black_10percent_opaque));
        // Appends a 1 dp full-width line after whatever mContent already holds and returns it, so
        // callers can adjust its margins.
        mContent.addView(divider, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UIProperties.dipToPix(1)));
        return divider;
    }

    public void onRateItClicked() {
        // Removes the unconfirmed-order token before the store opens.
        UnconfirmedOrdersToken.removeUnconfirmed();
        Compat.openAppStore(getContext());
    }

    /**
     * Replaces any padding extraLayout had with the tile's current padding, then appends it full
     * width at the end of mContent.
     */
    public void addExtraLayout(ViewGroup extraLayout) {
        extraLayout.setPadding(mTileInformation.getPaddingLeft(),
                               mTileInformation.getPaddingTop(),
                               mTileInformation.getPaddingRight(),
                               mTileInformation.getPaddingBottom());
        mContent.addView(extraLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
