/*
 * Turns an incoming deeplink into a stored CREF, then decides on a forked thread whether the
 * trading partner should change. handleDeeplink parses the intent's data URI and copies the
 * country, key account and inverted ignore flag into the CREF's overrides. It persists the CREF,
 * its type and the campaign string, tracks the event, and then hands over to
 * changeKeyaccountIfNeeded. That fork either only updates the XTCI campaign, or validates the
 * CREF, refreshes the client data and may ask the user on the main thread. The special customer ID
 * helpers use a separate preferences file named after ReferralReceiver.
 */
package de.brilaro.cewe.applib.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.cewe.app.CWConfigAbstraction;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ReferralReceiver;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.events.action.AppsFlyerStandardDeeplinkReceivedAction;
import de.brilaro.cewe.applib.core.analytics.events.data.AppsFlyerData;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.modules.SharedPreferencesConfig;
import de.brilaro.cewe.applib.core.modules.cref.CREF_AppsFlyerDeeplink;
import de.brilaro.cewe.applib.core.modules.cref.CREF_SharedPreferences;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.appsetup.UtilPartnerSelection;
import de.brilaro.cewe.xtci.CREF;
import de.brilaro.cewe.xtci.CWCXTCIService;
import de.brilaro.core.concurrent.Forked;

import kotlin.text.StringsKt;

import org.slf4j.LoggerFactory;

public class UtilDeeplink {

   /**
    * An intent without data is ignored. Any Throwable from parsing, persisting or tracking is
    * logged and swallowed, so it never reaches the caller; the forked part runs outside this try.
    */
   public static void handleDeeplink(AbsActivityCewe context, Intent intent) {
      try {
         Uri deeplink = intent.getData();
         if (deeplink == null) {
            return;
         }

         UtilDialog.showMessageOnDevelopmentMode(context, "Received deeplink: \n" + deeplink);

         AppsFlyerData deeplinkData = AppsFlyerData.parse(deeplink);
         CREF cref = CREF.fromString(deeplinkData.getCref());
         cref.getOverrides().setLand(deeplinkData.getCountry());
         // A key account that is not an integer becomes null, e.g. "123" gives 123 but "12a" gives
         // null.
         cref.getOverrides().setKeyAccount(StringsKt.toIntOrNull(deeplinkData.getKeyAccount()));
         // Stores the inverse of the ignore flag, so a link with ignoreKA true marks the CREF as
         // not switching partner.
         cref.getOverrides().setSwitchTradingPartner(!deeplinkData.getIgnoreKA());

         // Used here for its CREF type, and later to broadcast the CREF if the user accepts a
         // partner change.
         CREF_SharedPreferences old = new CREF_AppsFlyerDeeplink(context);

         SharedPreferencesConfig.getInstance().getEntry("CUSTOM_CREF").setString(cref.toPersistableString());
         SharedPreferencesConfig.getInstance().getEntry("CUSTOM_CREF_TYPE").setString(old.getCrefType());
         SharedPreferencesConfig.getInstance().getEntry(CWCXTCIService.XTCI_CLIENT_STAT_CAMPAIGN).setValue(cref.toCREFString());
         // All three entries are set first and committed once here, before the tracking call and
         // before the background check is forked.
         SharedPreferencesConfig.getInstance().commit();

         Tracking.trackAction(new AppsFlyerStandardDeeplinkReceivedAction(deeplinkData));

         changeKeyaccountIfNeeded(context, cref, old);
      } catch (final Throwable t) {
         LoggerFactory.getLogger(UtilDeeplink.class).error("handleDeepLink", t);
      }
   }

    /**
     * Returns at once because the work runs on a forked thread; UI work is posted to the main
     * thread through main.runLater or main.runNow.
     */
    private static void changeKeyaccountIfNeeded(AbsActivityCewe activity, CREF cref, CREF_SharedPreferences old) {
        Forked.forkRunIgnoreInterrupt(() -> {
            CWConfigAbstraction configurationAbstraction = AbsApplicationCewe.getConfiguration(activity);

            CWCXTCIService emptyCwcxtciService = new CWCXTCIService(configurationAbstraction);

            // When switching is off, only the campaign is written and both the service and the
            // configuration are committed; validation and the dialog are skipped.
            if (!cref.getSwitchTradingPartner()) {
                LoggerFactory.getLogger(UtilDeeplink.class).info("The cref said that we shouldnt switch the partner. only updating xtci");
                emptyCwcxtciService.setCampaign(cref.toCREFString());
                emptyCwcxtciService.commit();
                configurationAbstraction.commit();
                return;
            }

            Integer keyaccount = emptyCwcxtciService.getKeyaccount();


            LoggerFactory.getLogger(UtilDeeplink.class).info("Checking if given cref is valid...");

            CWMCustomization.CREFResult crefResult = AbsApplicationCewe.getCWMCustomization(activity).checkCREF(cref);

            // An invalid CREF only queues a message, and execution still continues to the client
            // data update below.
            if (crefResult == null) {
                main.runLater(() -> Dlg.showMessage(activity, R.string.fb_invalid_cref));
            }

            AbsApplicationCewe.getMXtciService(activity).updateXTCIClientData();

            // The dialog path needs a valid CREF whose overridden key account differs from the
            // stored one, e.g. stored 100 and link 200; an equal value skips it.
            if (crefResult != null && (keyaccount != null && !keyaccount.equals(cref.getOverriddenKeyAccount()))) {
                LoggerFactory.getLogger(UtilDeeplink.class).info("Already have set a keyaccount, but got a new one via deeplink!: " + cref);
                if (!AbsApplicationCewe.getInstance(activity).isMkv() && !AbsApplicationCewe.getInstance(activity).isPure()) {
                    LoggerFactory.getLogger(UtilDeeplink.class).info("skipping hp selection, since we are not the mkv.");
                } else {
                    showChangeTradingPartnerDialog(activity, cref, old);
                }
            } else if (keyaccount == null) {
                ProjectSpecifics.checkForStartscreenOrdersFromDeeplink(activity.getApplicationContext());
            }
        });
    }

   public final static String ADJUST_STARTSCREEN_CATEGORY_KEY = "ADJUST_STARTSCREEN_CATEGORY_KEY";
   public static final String CHECK_ADJUST_STARTSCREEN_KATEGORY_KEY = "CHECK_ADJUST_STARTSCREEN_KATEGORY_KEY";

   public final static String SPECIAL_CUSTOMER_ID_TAG = "scid=";
   public final static String SPECIAL_CUSTOMER_ID_KEY = "special_customer_id";

   public static String getSpecialCustomerId(Context context) {
      return context.getSharedPreferences(ReferralReceiver.class.getName(), 0).getString(SPECIAL_CUSTOMER_ID_KEY, null);
   }

   /**
    * clear() drops every other key in that file, so only the special customer ID remains; a failed
    * synchronous commit throws.
    */
   public static void setSpecialCustomerId(Context context, String scid) {
      if (!context.getSharedPreferences(ReferralReceiver.class.getName(), 0).edit()
            .clear()
            .putString(SPECIAL_CUSTOMER_ID_KEY, scid).commit()) {
         throw new RuntimeException("failed to write cref");
      }
   }

   /**
    * On yes, the CREF is broadcast through the old preferences holder and the partner is reset
    * before the dialog closes; on no, the dialog only closes.
    */
   private static void showChangeTradingPartnerDialog(AbsActivityCewe activity, CREF cref, CREF_SharedPreferences old) {
      main.runNow(() -> Dlg.buildMessage(activity)
              .setMessage(R.string.partner_change_via_deeplink_msg)
              .addButtonYes((dialog) -> {
                 old.broadcastCREF(cref);
                 UtilPartnerSelection.resetPartner(activity);
                 dialog.dismiss();
              })
              .addButtonNo((dialog -> dialog.dismiss()))
              .create().show());
   }
}
