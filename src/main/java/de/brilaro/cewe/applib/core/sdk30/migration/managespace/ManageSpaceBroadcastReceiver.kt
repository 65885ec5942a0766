/*
 * Lets one process of the app tell the app's other processes to close their tasks and exit. The
 * sender builds the intent with createIntent, which carries its own process's random ticket. Every
 * process that called registerReceiver gets the broadcast, and each one whose ticket differs
 * finishes all app tasks and terminates.
 */
package de.brilaro.cewe.applib.core.sdk30.migration.managespace

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.core.content.ContextCompat

import java.util.UUID

import kotlin.system.exitProcess

import org.slf4j.LoggerFactory

class ManageSpaceBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        val ticket = intent.getStringExtra(INTENT_TICKET_EXTRA)
        val logger = LoggerFactory.getLogger(ManageSpaceBroadcastReceiver::class.java)
        // a matching ticket means the broadcast was sent by this very process
        if (ticket == Companion.ticket) {
            return
        }
        logger.debug("Got broadcast from ManageSpaceActivity to kill the fotowelt")

        (context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .appTasks.forEach { it.finishAndRemoveTask() }


        // Ending the process is what waitForMainProcessExit in the sender polls for.
        exitProcess(0)
    }

    companion object {

        private const val INTENT_ACTION = "com.brilaro.photiety.RESTART_APP_FOR_DATA_DELETION"
        private const val INTENT_TICKET_EXTRA = "extra_ticket"

        /**
         * Generated once per process when the companion loads, so each process holds its own
         * value.
         */
        private val ticket = UUID.randomUUID().toString()

        @JvmStatic
        fun registerReceiver(context: Context) {
            val filter = IntentFilter(INTENT_ACTION)
            val receiver = ManageSpaceBroadcastReceiver()
            try {
                // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } //can happen, when app is in isolated process
            catch (e: SecurityException) {
                LoggerFactory.getLogger(ManageSpaceBroadcastReceiver::class.java)
                    .error("Did not register Receiver. Most likely we're in an isolated process", e)
            }
        }

        @JvmStatic
        fun createIntent(): Intent =
            Intent().apply {
                action = INTENT_ACTION
                putExtra(INTENT_TICKET_EXTRA, ticket)
            }
    }
}
