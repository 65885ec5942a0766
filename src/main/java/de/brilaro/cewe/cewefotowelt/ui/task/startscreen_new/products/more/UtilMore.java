/*
 * Helpers behind the entries of the more screen: a resource flag for Play Store support, a cached
 * check of whether a key account appears in the cloud trading-partner list, and opening a browser
 * or the Play Store developer page with an optional tracking log. The Play Store path first looks
 * up a per-country token in a raw XML resource. With a token it sends an Adjust tracker request on
 * a background task and opens the store page from that task's callback; without a token it opens
 * the store page at once.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.more;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.ExternalAction;
import de.brilaro.cewe.applib.core.sources.SourceCWCloud;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.utils.TimedCache;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cmp2.tradingPartners.CMPTradingPartner;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.core.concurrent.FutureCallback;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.lang.Function;
import de.brilaro.core.net.HTTPClient;
import de.brilaro.core.xml.dom.XML;
import de.brilaro.core.xml.dom.XMLElement;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.slf4j.LoggerFactory;

public class UtilMore
{
  public static boolean isPlayStoreSupported(Context context)
  {
    // The answer comes from a boolean resource, not from code.
    return context.getResources().getBoolean(R.bool.startscreen_support_playstore);
  }

  /**
   * Checks whether the key account id is among the trading partners returned by the cloud source,
   * caching the result per key account id. Example: with ids 12 and 34 in the list and
   * keyaccountId 34, TRUE is stored under the key for 34, and later calls skip the fetch until the
   * entry expires.
   */
  public static boolean isCMPSupportedByTradingPartner(final UIController controller, final int keyaccountId) throws ExecutionException, InterruptedException
  {
    // cached for one week
    Boolean supported = TimedCache.loadOrFetch(new TimedCache.Token("persistent:more/cmp-support", "" + keyaccountId, 604800000L),
                                               () -> {
                                                 List<CMPTradingPartner> tradingPartnersList = SourceCWCloud.getTradingPartnersList(controller.getContext());
                                                 // A missing list counts as unsupported, and that
                                                 // FALSE is cached like any other result.
                                                 if (tradingPartnersList == null) {
                                                   return Boolean.FALSE;
                                                 }

                                                 for (CMPTradingPartner partner : tradingPartnersList) {
                                                   if (partner.getId() == keyaccountId) {
                                                     return Boolean.TRUE;
                                                   }
                                                 }
                                                 return Boolean.FALSE;
                                               });
    // A null from the cache is also treated as unsupported.
    return supported != null && supported;
  }


  public static void openBrowser(Context context, String url, ExternalAction externalAction) {
    UIController ui = (UIController) de.brilaro.cewe.applib.core.ui.UIController.getInstance(context);

    de.brilaro.cewe.applib.core.ui.UIController.openBrowser(context, url);
    // The tracking entry is written only when an action is given, after the browser has been asked
    // to open.
    if (externalAction != null)
      Tracking.logAction(new TrackingAction(externalAction.name(), ActionType.LOG_ONLY));
  }

  public static void openPlayStoreAdjust(final Context context, final ExternalAction externalAction) {
    UIController ui = (UIController) de.brilaro.cewe.applib.core.ui.UIController.getInstance(context);

    Object connect = ui.getCEWE().getModule(CWMXTCIService.class);
    XTCIService xtci = ((CWMXTCIService) connect).getXTCI();

    // The client's key account id and country code drive the token lookup and the campaign
    // parameters below.
    final int keyaccountId = xtci.getClientData().getKeyaccountId();
    final String country = xtci.getClientData().getLocale().getCountry();

    String token = null;
    InputStream in = null;
    try {
      in = context.getResources().openRawResource(R.raw.adjust_basetracker_fotowelt);
      XML xml = XML.load(in);
      XMLElement root = xml.getDocumentElement();
      // Takes the first child whose locale attribute equals the country code; if no child matches,
      // token stays null.
      for (XMLElement child : root) {
        if (child.getAttribute("locale").equals(country)) {
          token = child.getAttribute("token");
          break;
        }
      }
    } catch (Exception e) {
      // Any parse or lookup failure is only logged and leaves token null, so control falls through
      // to opening the store directly.
      org.slf4j.LoggerFactory.getLogger(UtilMore.class).debug("Failed to parse Adjust Basetracker Tokens", e);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    if (token != null) {
      final String adjustTracker = "https://app.adjust.io/" + token + "?campaign=" + keyaccountId + "&adgroup=REDIR&creative=cew_redir_mps_x_" + keyaccountId + "_x&android_id=" + Settings.Secure.getString(context.getContentResolver(),
                                                                                                                                                                                          Settings.Secure.ANDROID_ID) + "&s2s=1";
      org.slf4j.LoggerFactory.getLogger(UtilMore.class).debug("##### adjust URL: " + adjustTracker);

      // The request runs off the calling thread. An IOException is logged inside the task, and the
      // task still returns normally, so the future completes successfully.
      ListenableFuture future = GCD.submit("addAdjustFingerprint", new Callable<Void>()
      {
        @Override
        public Void call() throws Exception
        {
          try {
            org.slf4j.LoggerFactory.getLogger(UtilMore.class).debug("##### adding tracker to device");
            String userAgent = "Mozilla/5.0 (Linux; Android 4.4; Nexus 5 Build/_BuildID_) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36";
            HTTPClient client = new HTTPClient(userAgent);
            // The response body is not read; the callback only logs that the request finished.
            client.get(new URL(adjustTracker), new Function<InputStream, Void>()
            {
              @Override
              public Void apply(InputStream value)
              {
                org.slf4j.LoggerFactory.getLogger(UtilMore.class).debug("##### tracker was added to device");
                return null;
              }
            });

          } catch (MalformedURLException e) {

          } catch (IOException e) {
            org.slf4j.LoggerFactory.getLogger(UtilMore.class).warn("Failed to add Adjust Tracker to device", e);
          }
          return null;
        }
      });
      // Progress is attached with no delay and cannot be cancelled. Both callbacks open the store,
      // so the store page opens whether or not the tracker request worked.
      DefaultFutureManager.getInstance(context).prepare(future).setProgressDelay(0).setCancelable(false).attach().addCallback(new FutureCallback()
      {
        @Override
        public void onSuccess(Object result)
        {
          openPlayStore(context, externalAction);
        }

        @Override
        public void onFailure(Throwable t)
        {
          org.slf4j.LoggerFactory.getLogger(UtilMore.class).warn("Failed to add Adjust Tracker to device", t);
          openPlayStore(context, externalAction);
        }
      });
    } else {
      org.slf4j.LoggerFactory.getLogger(UtilMore.class).warn("Could not find any basetracker for this locale!");
      // Without a token no tracker request is made, and the store opens immediately.
      openPlayStore(context, externalAction);
    }
  }

  /**
   * Opens the Play Store developer page through an ACTION_VIEW intent, then logs the tracking
   * action if one was given.
   */
  private static void openPlayStore(Context context, ExternalAction externalAction) {
    UIController ui = (UIController) de.brilaro.cewe.applib.core.ui.UIController.getInstance(context);

    context.startActivity(new Intent(Intent.ACTION_VIEW,
        Uri.parse("https://play.google.com/store/apps/developer?id=CEWE")));
    if (externalAction != null)
      Tracking.logAction(new TrackingAction(externalAction.name(), ActionType.LOG_ONLY));
  }
}
