package de.brilaro.cewe.applib.core.ui.task.fulfillment

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.analytics.Tracking
import de.brilaro.cewe.applib.core.analytics.events.AppsFlyerEvent
import de.brilaro.cewe.applib.core.analytics.events.state.checkout.DataProcessingState
import de.brilaro.cewe.applib.core.analytics.events.state.checkout.DataTransmissionState
import de.brilaro.cewe.applib.core.analytics.events.state.checkout.OrderConfirmationState
import de.brilaro.cewe.applib.core.utils.BumpingActivity
import de.brilaro.cewe.applib.core.utils.push.NotificationSetup
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor
import de.brilaro.core.concurrent.Forked

/**
 * This Service transmits the order in the foreground. A progress notification is displayed and the
 * process runs regardless of the app being visible or not.
 */

class OrderTransferForegroundService : Service() {

    /**
     * The large icon displayed on the notification, created lazily.
     */
    private val largeIcon: Bitmap by lazy {
        // The launcher drawable is converted once, on the first notification build, and the bitmap
        // is reused for every update.
        getDrawable(R.mipmap.ic_launcher_fotowelt)!!.toBitmap()
    }

    /**
     * Handlers for the fulfillment events.
     */
    private var fulfillmentEvents: FulfillmentEventHandlers? = null

    /**
     * The ID of the currently displayed notification.
     */
    private var currentNotificationId: Int? = null

    /**
     * The current progress percentage.
     */
    private var currentProgress: Int? = null

    /**
     * The stage of the currently processed purchase. Used to trigger [DataProcessingState] and
     * [DataTransmissionState].
     */
    private var trackedStage: XTCIFulfillmentProcessor.PurchaseProgressStage? = null
        set(value) {
            // Tracking fires only when the stage changes, so repeated progress events within one
            // stage track the state once.
            if (field == value) return
            field = value
            (when (value) {
                // Only PREPARE and UPLOAD map to a tracked state. Other stages, null, or a null
                // result from the factory track nothing.
                XTCIFulfillmentProcessor.PurchaseProgressStage.PREPARE -> DataProcessingState.fromCurrentCheckoutStateOrNull()
                XTCIFulfillmentProcessor.PurchaseProgressStage.UPLOAD -> DataTransmissionState.fromCurrentCheckoutStateOrNull()
                else -> null
            })?.let(Tracking::trackState)
        }

    companion object {
        /**
         * Starts the Service via the [ContextCompat].
         */
        @JvmStatic
        fun startForegroundService(context: Context) {
            // On Android 8.0 and later, the started service must call startForeground soon after
            // starting. The progress update in onStartCommand does this.
            ContextCompat.startForegroundService(
                context,
                Intent(context, OrderTransferForegroundService::class.java)
            )
        }

        /**
         * Stops the Service.
         */
        @JvmStatic
        fun stopForegroundService(context: Context) {
            context.stopService(Intent(context, OrderTransferForegroundService::class.java))
        }
    }

    /**
     * Binding is not supported. The service is controlled only through start and stop intents.
     */
    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // Channels are set up before any notification is built, because builders reference the
        // "order_process_action" and "order_process_info" channel ids.
        NotificationSetup.setupNotificationChannels(this, true)
        // The setup runs on a forked thread, so onStartCommand returns without waiting for the
        // handlers to be registered.
        Forked.forkRunIgnoreInterrupt {
            // A zero-progress notification is posted before the handlers are registered, so the
            // service enters the foreground with a visible notification before any fulfillment
            // event arrives.
            onProgress(XTCIFulfillmentProcessor.FulfillmentProgress().setProgress(0f))
            // Each start command creates and registers a new set of handlers and replaces the
            // reference held here.
            fulfillmentEvents = FulfillmentEventHandlers(
                AbsApplicationCewe.getMFulfillment(this).eventQueue
            ).apply {
                setOnProgressListener(::onProgress)
                setOnAwaitDisableDuplicateCheck(::onAwaitDisableDuplicateCheck)
                setOnAwaitRetryAgain(::onAwaitRetryAgain)
                setOnAwaitPaymentListener(::onAwaitPayment)
                setOnPurchaseCompleteListener(::onPurchaseComplete)
                setOnPurchaseCanceledListener(::onPurchaseCanceled)
            }
        }
        // If the process is killed, the service is not recreated automatically. It must be started
        // again through startForegroundService.
        return START_NOT_STICKY
    }

    /**
     * Prepares the Builder for the ongoing notification.
     * @param highPriority Indicates whether the notification tries to catch the users attention.
     */
    private fun createNotificationBuilder(highPriority: Boolean): NotificationCompat.Builder =
        NotificationCompat.Builder(
            this,
            if (highPriority) "order_process_action" else "order_process_info"
        ).apply {
            setLargeIcon(largeIcon)
            setSmallIcon(R.drawable.ic_notification_icon_default)
            // Tapping any notification from this service opens BumpingActivity through the same
            // request code 0.
            setContentIntent(
                PendingIntent.getActivity(
                    this@OrderTransferForegroundService,
                    0,
                    BumpingActivity.startIntent(this@OrderTransferForegroundService),
                    0
                )
            )
            // Vor Android 8.0 wird Priorität über eigene Setter gesteuert
            if (highPriority && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                setPriority(NotificationCompat.PRIORITY_MAX)
                setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            }
        }

    /**
     * Updates the notification shown as foreground notification only if the [notificationId]
     * changes or the [progress] updates.
     * @param notificationId The ID of the updated notification.
     * @param progress The progress value of the notification.
     * @param notificationProvider A lambda providing the new notification.
     */
    @Suppress("SameParameterValue")
    private fun updateForegroundNotification(
        notificationId: Int,
        progress: Int? = null,
        notificationProvider: () -> Notification
    ) {
        // The first call always posts because currentNotificationId starts null. Later calls
        // repost only when the id or the progress value changes, so repeated progress events with
        // the same whole percent do not rebuild the notification.
        if (currentNotificationId == null || currentNotificationId != notificationId
            || currentProgress != progress
        ) {
            currentNotificationId = notificationId
            currentProgress = progress
            // startForeground with a new id replaces the visible foreground notification. With the
            // same id it updates that notification in place.
            this.startForeground(notificationId, notificationProvider())
        }
    }

    /**
     * Callback handle for the OnProgress event.
     */
    private fun onProgress(progress: XTCIFulfillmentProcessor.FulfillmentProgress) {
        // Prüfen, ob die Stage neu ist und Zustandsabfrage als CheckoutState tracken.
        trackedStage = progress.currentStage
        // Fortschritt berechnen
        val percent = (progress.progress * 100).toInt()

        // Progress is truncated to a whole percent, e.g. a progress of 0.427 becomes 42, so the
        // notification is rebuilt only once per percent step.
        updateForegroundNotification(R.id.notification_progress_id, percent) {
            createNotificationBuilder(false).apply {
                setContentTitle(getString(R.string.notification_order_is_processing))
                setTicker(getString(R.string.notification_tap_to_return_to_app))
                setProgress(100, percent, false)
                setOngoing(true)
            }.build()
        }
    }

    /**
     * Callback handle for the AwaitDisableDuplicateCheck event.
     */
    private fun onAwaitDisableDuplicateCheck() {
        updateForegroundNotification(R.id.notification_duplicate_check_id) {
            // The attention-catching channel is used only when hasFrontend() returns false. A null
            // fulfillmentEvents also gives the quiet channel.
            createNotificationBuilder(fulfillmentEvents?.hasFrontend() == false).apply {
                setContentTitle(getString(R.string.notification_order_found_similar))
                setContentText(getString(R.string.notification_tap_to_return_to_app))
            }.build()
        }
    }

    /**
     * Callback handle for the AwaitRetryAgain event.
     */
    private fun onAwaitRetryAgain(throwable: Throwable) {
        updateForegroundNotification(R.id.notification_retry_again_id) {
            createNotificationBuilder(fulfillmentEvents?.hasFrontend() == false).apply {
                setContentTitle(getString(R.string.notification_order_error))
                setContentText(getString(R.string.notification_tap_to_return_to_app))
            }.build()
        }
    }

    /**
     * Callback handle for the AwaitPayment event.
     */
    private fun onAwaitPayment() {
        updateForegroundNotification(R.id.notification_purchase_id) {
            createNotificationBuilder(fulfillmentEvents?.hasFrontend() == false).apply {
                setContentTitle(getString(R.string.order_status_paying))
                setContentText(getString(R.string.notification_order_enter_payment_info))
            }.build()
        }
    }

    /**
     * Callback handle for the PurchaseComplete event.
     */
    private fun onPurchaseComplete(purchaseResult: XTCIFulfillmentProcessor.PurchaseResult) {
        // Tracke das OrderConfirmation State
        Tracking.trackState(OrderConfirmationState.of(purchaseResult))
        // Tracke das Purchase Event mit Appsflyer
        Tracking.trackAppsFlyerEvent(AppsFlyerEvent.Purchase.of(purchaseResult))

        // Completion and cancellation share one id, so whichever comes last replaces the other and
        // keeps the service in the foreground.
        updateForegroundNotification(R.id.notification_complete_or_canceled_id) {
            createNotificationBuilder(fulfillmentEvents?.hasFrontend() == false).apply {
                setContentTitle(getString(R.string.notification_order_is_finished))
                setContentText(getString(R.string.notification_tap_to_return_to_app))
            }.build()
        }
    }

    /**
     * Callback handle for the PurchaseCanceled event.
     */
    private fun onPurchaseCanceled() {
        updateForegroundNotification(R.id.notification_complete_or_canceled_id) {
            // Cancellation always uses the quiet channel, whether or not a frontend is present.
            createNotificationBuilder(false).apply {
                setContentTitle(getString(R.string.notification_order_is_canceled))
                setContentText(getString(R.string.notification_tap_to_return_to_app))
            }.build()
        }
    }
}
