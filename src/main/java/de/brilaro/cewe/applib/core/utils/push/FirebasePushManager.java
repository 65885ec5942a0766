package de.brilaro.cewe.applib.core.utils.push;

import android.content.Context;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.model.PusheventsResponse;
import de.brilaro.core.concurrent.ConditionalValue;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.SettableFuture;
import de.brilaro.core.concurrent.executors.ForkedExecutorService;
import de.brilaro.dsError.GlobalErrorQueue;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.slf4j.LoggerFactory;

public class FirebasePushManager {
    /**
     * Created on the first call to fork() and reused afterwards.
     */
    private static ForkedExecutorService forkedExecutorService;

    /**
     * Checks whether the firebase push registration procedure is enabled.
     *
     * @param ctx app context
     * @return true if enabled. Note, that this do not imply anything about a possible push breaking event (see {@link NotificationUtil#notificationsEnabledAndroidSide(Context)}
     * for an additional check)
     */
    public static boolean isPushServiceEnabled(Context ctx) {
        try {
            // Any Throwable is reported once under this key, and push is then treated as disabled.
            return FirebaseMessaging.getInstance().isAutoInitEnabled();
        } catch (Throwable t) {
            AbsApplicationCewe.crashOnce(ctx, "IS_PUSH_ENABLED_FAILURE", t);
            return false;
        }

    }

    /**
     * Registers the given push token at the server. If the manager calculates, that push service
     * is currently disabled, the token will be send as null.
     *
     * @param context app context
     * @param token   the push token
     */
    static void setPushToken(Context context, String token, Runnable onSuccess) {
        AbsApplicationCewe.onXtciService(context, xtciService -> {
            // The enabled state is read when the XTCI service becomes available. A disabled
            // service always sends null instead of the token.
            String pushToken = isPushServiceEnabled(context) ? token : null;
            // The update runs on the fork executor. onSuccess runs there too, and only after a
            // successful update. Failures are only logged, and onSuccess is skipped.
            fork(() -> {
                try {
                    xtciService.updatePushToken(pushToken);
                    if (null != onSuccess) {
                        onSuccess.run();
                    }
                } catch (XTCIException | XTCIServiceException e) {
                    LoggerFactory.getLogger(FirebasePushManager.class).warn("could not refresh push token", e);
                }
            });
        });
    }

    /**
     * Enables or disables the firebase push service
     *
     * @param context app context
     * @param enabled whether push should be enabled
     */
    public static void initPushService(Context context, boolean enabled, Runnable onSuccess) {
        try {
            FirebaseMessaging.getInstance().setAutoInitEnabled(enabled);
            if (enabled) {
                try {
                    // getPushToken blocks and may fail, so it is retried with backoff. If it gives
                    // up, no token is sent and onSuccess is never called.
                    String pushToken = Interrupt.withExponentialBackoff(12, () -> getPushToken(context));
                    setPushToken(context, pushToken, onSuccess);
                } catch (InterruptedException | ExecutionException e) {
                    // no push token could be fetched; continue with the currently known state
                }
            } else {
                // first, kill all attempts what the app could do when receiving a push data message
                setPushToken(context, null, onSuccess);

                // then delete the token on client side, retrying with backoff
                try {
                    // A failure reported by the delete task is rethrown as IOException so the
                    // backoff wrapper can retry it.
                    Interrupt.withExponentialBackoff(12, () -> {
                        final ConditionalValue<Exception> ex = new ConditionalValue<>();
                        FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(task -> ex.set(task.getException()));
                        if (null != ex.get()) {
                            throw new IOException(ex.get());
                        }
                    });
                } catch (InterruptedException | IOException e) {
                    LoggerFactory.getLogger(FirebasePushManager.class).warn("could not delete push token", e);
                }
            }
        } catch (Throwable t) {
            // A failure anywhere in this flow is reported once, under the same key as
            // isPushServiceEnabled.
            AbsApplicationCewe.crashOnce(context, "IS_PUSH_ENABLED_FAILURE", t);
        }
    }

    /**
     * Blocks until a push token is available.
     *
     * @param ctx app context
     * @return the push token, or null if the push service is disabled
     */
    public static String getPushToken(Context ctx) throws InterruptedException, ExecutionException {
        // When push is disabled this returns null without contacting Firebase.
        if (isPushServiceEnabled(ctx)) {
            final SettableFuture<String> f = SettableFuture.create();
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(s -> f.set(s)).addOnFailureListener(e -> {
                LoggerFactory.getLogger(FirebasePushManager.class).error("could not fetch push token", e);
                f.setException(e);
            });

            // Blocks until one of the listeners fires. Listeners added without an executor run on
            // the main thread, so calling this from the main thread would never return.
            return f.get();
        } else {
            return null;
        }
    }

    private static void fork(Runnable r) {
        if (forkedExecutorService == null) {
            forkedExecutorService = new ForkedExecutorService(1, new ThreadGroup("push manager"));
        }
        forkedExecutorService.execute(r);
    }

    /**
     * Queries whether the push notification are enabled
     *
     * @param context context
     * @return See {@link TradingPartnerPushConfig#isPushEnabled(Context)}, too
     */
    public static boolean isOrderPushEnabled(final Context context) throws InterruptedException {

        try {
            XTCIService xtciService = AbsApplicationCewe.getXtciService(context);
            // Connects on demand, because both calls below need the server data and session.
            if (!xtciService.isConnected()) {
                xtciService.connect();
            }
            final PusheventsResponse pushevents;
            try {
                pushevents = xtciService.getBackingXTCI().getPushevents(
                        xtciService.getServerData(),
                        xtciService.getSession());
                return null != pushevents.getContent()
                        && null != pushevents.getContent().getOrderStatus()
                        && pushevents.getContent().getOrderStatus().isValue();
            } catch (XTCIException e) {
                // Error code 22 yields false silently and 21 yields false with a dedicated
                // message. Any other XTCIException goes to the outer handler.
                if (e.getErrorcode() == 22) {
                    return false;
                } else if (e.getErrorcode() == 21) {
                    e.printStackTrace();
                    // Toasts are posted to the main thread, because this method blocks its caller
                    // and runs off the main thread.
                    main.runLater(() -> Toast.makeText(context, R.string.error_message_xtci_21, Toast.LENGTH_LONG).show());
                    return false;
                }
                throw e;
            }
        } catch (Throwable t) {
            // Interrupt.rethrow gets the Throwable first. Whatever it does not rethrow ends as
            // false with an error toast.
            Interrupt.rethrow(t);
            LoggerFactory.getLogger(FirebasePushManager.class).error("Could not read push-setting", t);
            main.runLater(() -> Toast.makeText(context, context.getString(R.string.say_error), Toast.LENGTH_SHORT).show());
            return false;
        }
    }

    /**
     * Updates the order push setting on the server.
     *
     * @param context app context
     * @param enabled the new value to be applied. Note, that this only affects the new unsubscribe state. Disabled push still may contain previously received push
     *                notifications.
     */
    public static void setOrderPushEnabled(final Context context, boolean enabled) throws InterruptedException {
        try {
            GlobalErrorQueue.run(context, () -> {
                XTCIService xtciService = AbsApplicationCewe.getXtciService(context);

                // enabling order pushes also enables the local push service, if it is not running yet
                if (enabled && !isPushServiceEnabled(context)) {
                    initPushService(context, true, null);
                }

                if (!xtciService.isConnected()) {
                    xtciService.connect();
                }
                xtciService.getBackingXTCI().updatePushevents(
                        xtciService.getServerData(),
                        xtciService.getSession(),
                        enabled,
                        false,
                        false);
            });
        } catch (Throwable t) {
            Interrupt.rethrow(t);
            LoggerFactory.getLogger(FirebasePushManager.class).error("Could not update push-setting", t);
            main.runLater(() -> Toast.makeText(context, context.getString(R.string.say_error), Toast.LENGTH_SHORT).show());
        }
    }
}
