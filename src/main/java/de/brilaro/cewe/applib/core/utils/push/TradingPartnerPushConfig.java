package de.brilaro.cewe.applib.core.utils.push;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.core.concurrent.ConditionalBoolean;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.log.Log;

/**
 * Queries and caches the trading partner push notifications signal
 */
public class TradingPartnerPushConfig {
    private static Thread hpPushUpdater;
    private static ConditionalBoolean hpPushEnabled = new ConditionalBoolean();
    /**
     * Wait in milliseconds between retries after a failed query (30 s).
     */
    private static long errorUpdateInterval = 30000;

    private static boolean queryPushNotificationsUpdate(Context context) throws InterruptedException, XTCIException, XTCIServiceException {
        // Called for its effect before the configuration is read. Its result is unused.
        AbsApplicationCewe.getMSetup(context);
        // When the configuration forces push, the server query is skipped.
        return AbsApplicationCewe.getMConfiguration(context).getPhotoworldConfiguration().getForcePush()
                || AbsApplicationCewe.getXtciService(context).getOrderingDetails().getContent().getPushNotifications();
    }

    public interface OnFinishedQuery {
        void onFinishedQuery(boolean pushEnabled);
    }

    public static void clearHpPushCache() {
        hpPushEnabled.reset();
    }

    /**
     * Synchronized on the class, so only one updater runs at a time. A call made while a query is
     * running returns at once, and its callback is never invoked.
     */
    private synchronized static void updateHpPushCache(Context context, OnFinishedQuery onFinishedQueryCallback) {
        if (null != hpPushUpdater) {
            // there is already a thread running to query
            return;
        }

        hpPushUpdater = Forked.fork(() -> {
            try {
				// Retries until a query succeeds. Each failure stores false before sleeping, so
				// readers see a value during the wait.
				do {
					try {
						hpPushEnabled.set(queryPushNotificationsUpdate(context));
						break;
					} catch (Throwable t) {
						// schedule an update
						Log.e(TradingPartnerPushConfig.class, t);
						hpPushEnabled.set(false);
						Thread.sleep(errorUpdateInterval);
					}
				} while (true);
                // Cleared before the callback runs, so the callback can start a new query.
                synchronized (TradingPartnerPushConfig.class) {
                    hpPushUpdater = null;
                }
                if (null != onFinishedQueryCallback) {
                    onFinishedQueryCallback.onFinishedQuery(hpPushEnabled.get());
                }
            } catch (InterruptedException t) {
                // ignore
            }
        });
    }

    /**
     * Returns the cached value and starts a query if no value is cached and no query is running
     *
     * @param context context
     */
    private static boolean tryGetHpPushEnabled(Context context) throws InterruptedException {
        // Takes the hpPushEnabled lock first and then the class lock inside updateHpPushCache.
        // Nested locking must keep this order.
        synchronized (hpPushEnabled) {
            if (!hpPushEnabled.isSet() && hpPushUpdater == null) {
                updateHpPushCache(context, null);
            }
            return hpPushEnabled.get();
        }
    }

    /**
     * Checks whether push is forced by the configuration or enabled by the trading partner.
     *
     * @param context context
     * @return true if push is forced or the trading partner allows push and the download has been successfully performed
     */
    public static boolean isPushEnabled(Context context) throws InterruptedException {
        return tryGetHpPushEnabled(context);
    }

    /**
     * Queries the push setting and initializes the firebase push service accordingly. Call this from the start activities onCreate.
     *
     * @param context context
     */
    public static void initPush(Context context) {
        // The callback runs on the forked thread, so the blocking token fetch in initPushService
        // stays off the caller's thread.
        updateHpPushCache(context, hpPushEnabled -> FirebasePushManager.initPushService(context, hpPushEnabled, null));
    }
}
