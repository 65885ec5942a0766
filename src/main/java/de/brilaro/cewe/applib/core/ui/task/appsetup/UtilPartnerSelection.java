package de.brilaro.cewe.applib.core.ui.task.appsetup;

import android.content.Context;

import androidx.core.util.Pair;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.MiscAction;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.task.UtilCountrySelection;
import de.brilaro.cewe.applib.core.utils.UtilContextKt;
import de.brilaro.cewe.applib.core.utils.UtilDeeplink;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.ServiceProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.dsError.GlobalErrorQueue;

import java.io.IOException;

import org.slf4j.LoggerFactory;

import std.Result;

public class UtilPartnerSelection {

    /**
     * Opens a question dialog, whether the currently chosen setup partner for the app should be changed.
     *
     * @param context The current context
     *
     * @throws EntityNotFoundException if the required resources could not be loaded.
     */
    public static void openChangePartnerDialog(final Context context) throws EntityNotFoundException {
        // These default to the partner-change texts. They are switched to the country-change texts
        // only for a single partner with more than one active country.
        int titleResId = R.string.view_partner_change_title;
        int messageResId = R.string.view_partner_change_message;

        // check whether there is a country selection, and decide, whether the dialog makes sense, or not
        try {
            CWResourcesFactory resources = AbsApplicationCewe.getCeweResources(context);
            CWMCustomization customization = AbsApplicationCewe.getCWMCustomization(context);
            CWMResources resourcesModule = AbsApplicationCewe.getCWMResources(context);

            // first case: no choice of setup partner
            boolean multicustomer = UtilCountrySelection.isMulticustomer(resources, customization);
            // For a single partner whose setup check returns a non-null result, no dialog is shown
            // at all. If the check throws, the error is logged and the dialog still appears.
            if (!multicustomer) {
                try {
                    // no dialog, if the setup check returns a result
                    if (customization.hasAlreadyEverythingForSetup(resourcesModule) != null) {
                        return;
                    }
                } catch (EntityNotFoundException e) {
                    LoggerFactory.getLogger(UtilPartnerSelection.class).error("Could not determine, if partner can be changed!", e);
                }
            }

            // second case: a single partner with several countries, so the country is changed
            int countryCount = UtilCountrySelection.getActiveCountries(context).size();
            // This is reached for multicustomer setups too, but they keep the partner-change
            // texts.
            if (!multicustomer && countryCount > 1) {
                // change message and title, because a different message must be shown
                titleResId = R.string.view_country_change_title;
                messageResId = R.string.view_country_change_message;
            }
        } catch (InterruptedException e) {
            // ignored
        }
        final int finalTitleResId = titleResId;
        final int finalMessageResId = messageResId;

        // The dialog is shown on the main thread. Answering "yes" dismisses it and then resets the
        // partner.
        main.runNow(() -> DialogBuilderFactory.showNoYesDialog(context,
                TextRes.from(finalTitleResId),
                TextRes.from(finalMessageResId),
                Dialog::dismiss,
                dismiss -> {
                    dismiss.dismiss();
                    resetPartner(context);
                })
                .show());
    }

    /**
     * Clears the cart, the setup-complete flag, the currency and the special customer ID, then
     * restarts the application. This runs behind a waiting dialog, and any throwable is only
     * printed.
     */
    public static void resetPartner(Context context) {
        WaitingDialog.forRunnable(context, false, null,
                () -> {
                    try {
                        GlobalErrorQueue.call(context, () -> {
                            AbsApplicationCewe.getMCart(context).clearAllProperties();

                            AbsApplicationCewe.getMSetup(context).getConfiguration().setSetupComplete(false);

                            // reset currency for the following setup
                            AbsApplicationCewe.getMXtciService(context).getConfigurationAbstraction().setCurrency(null);

                            // reset special customer id for the following setup
                            UtilDeeplink.setSpecialCustomerId(context, null);

                            try {
                                // A failed commit is logged, but the reset still continues,
                                // including the application reset.
                                AbsApplicationCewe.getMConfiguration(context).commit();
                            } catch (IOException e1) {
                                LoggerFactory.getLogger(UtilPartnerSelection.class).error("Failed to commit Setup-reset!");
                            }

                            // tracking
                            Tracking.logAction(new TrackingAction(MiscAction.RETAILER_CHANGE.name(), ActionType.LOG_ONLY));

                            AbsApplicationCewe.getInstance(context).reset(UtilContextKt.findActivity(context));

                            // return success
                            return Result.none();
                        });
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                });

    }

    /**
     * Returns a tuple of partner name and country of the setup partner.
     */
    public static Result<Pair<String, String>, Exception> getPartnerNameAndCountry(final Context context) {
        // Returns the key account name and the localized display name of the provider's locale
        // country, or the lookup error.
        try {
            ServiceProvider serviceProvider = AbsApplicationCewe.getCeweResourcesInMain(context).getServiceProvider();
            String partnerName = serviceProvider.getKeyaccountName();
            String country = serviceProvider.getLocale().getDisplayCountry();
            return Result.ok(new Pair<>(partnerName, country));

        } catch (EntityNotFoundException e) {
            return Result.err(e);
        }
    }

}
