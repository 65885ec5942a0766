/*
 * Foreground service that shows an ongoing notification whose progress bar cycles through 0..9 of
 * 10 until its cancel action is tapped. It is started through startForegroundService. The
 * notification's cancel button sends getCancelIntent back to onStartCommand, which sets
 * mInterrupted and stops the service. mInterrupted is the only state shared between the posting
 * loop and the cancel path.
 */
package de.brilaro.cewe.applib.core.service.projects

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.utils.BumpingActivity
import de.brilaro.core.concurrent.ThreadUtils

import java.util.concurrent.atomic.AtomicBoolean

class DebuggingHelperService : Service() {

    val mThread = Thread()
    /**
     * Read by the posting loop on another thread and written by the cancel path, hence atomic.
     */
    val mInterrupted = AtomicBoolean(false)


    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    companion object {
        @JvmStatic
        fun startForegroundService(context: Context, state: Int) {
            val intent = Intent(context, DebuggingHelperService::class.java)
            // onStartCommand never reads this extra.
            intent.putExtra("state", state)
            ContextCompat.startForegroundService(context, intent)
        }

        @JvmStatic
        fun getCancelIntent(context: Context): Intent {
            val intent = Intent(context, DebuggingHelperService::class.java)
            intent.putExtra("cancel", true)
            return intent
        }
    }


    /**
     * Once canceled, this instance ignores every later start, because mInterrupted is never reset.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        if (mInterrupted.get()) {
            return START_NOT_STICKY
        }

        // The flag is set before the interrupt so that the loop sees it once its sleep is broken.
        if (intent.getBooleanExtra("cancel", false)) {
            mInterrupted.set(true)
            mThread.interrupt() // still/already sleeping
            stopSelf()
            return START_NOT_STICKY
        }

        // The cancel action targets this service with getCancelIntent, so tapping it comes back to
        // onStartCommand through the cancel branch.
        val notificationBuilder = NotificationCompat.Builder(baseContext,
                "project_status")
                .setSmallIcon(R.drawable.ic_notification_icon_default)
                .setOngoing(true)
                .setNotificationSilent()
                .setContentIntent(PendingIntent.getActivity(baseContext, 0,
                        BumpingActivity.startIntent(baseContext),
                        PendingIntent.FLAG_UPDATE_CURRENT)).addAction(
                        R.drawable.ic_ico_full_cancel,
                        baseContext.getString(R.string.cancel),
                        PendingIntent.getService(baseContext, 0,
                                getCancelIntent(baseContext),
                                0))
                .setContentTitle("Launching fatalities...")


        // Posts at once, as a service started with startForegroundService must; the progress is
        // startId % 10, so startId 13 shows 3 of 10.
        startForeground(R.id.notification_cmp_upload_progress,
                notificationBuilder.setProgress(10, startId % 10, false)
                        .build())
        // The loop re-posts the same notification id about every 300 ms, with progress cycling
        // 1..9 then 0, until cancel sets mInterrupted.
        ThreadUtils.switchThreadIgnoreInterrupt(mThread) {
            var i = 1
            while (!mInterrupted.get()) {
                startForeground(R.id.notification_cmp_upload_progress,
                        notificationBuilder.setProgress(10, i % 10, false).build())
                i++
                Thread.sleep(300)
            }
        }

        return START_NOT_STICKY
    }



}
