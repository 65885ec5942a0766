package de.brilaro.cewe.applib.core.analytics.util

import android.content.Context
import android.view.View
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import de.brilaro.android.core.utils.UtilJKVC
import de.brilaro.android.core.utils.UtilsAndroid
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.analytics.Tracking
import de.brilaro.cewe.applib.core.analytics.logging.ActionType
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction
import de.brilaro.cewe.applib.core.analytics.logging.actions.AppCheckpointAction
import java.util.concurrent.ExecutionException
import org.slf4j.LoggerFactory

object UtilAnalytics {


    /**
     * Sends the specified action to the tracking in case the action is new or has not been send yet.
     *
     */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun sendActionIfNeeded(appCheckpointAction: AppCheckpointAction) {
        val keyvalItems = "ActionProperties"
        try {
            val future = UtilJKVC.getInstance().loadDataPersistent(
                keyvalItems,
                UtilAnalytics::class.java
            )
            val props = (future.get() as? MutableMap<String, Any>
                ?: mutableMapOf())
            // A stored false means this checkpoint was already logged, so it is reported only
            // once; a missing key or a missing map counts as not yet sent.
            if (props[appCheckpointAction.name()] == false) {
                return
            }
            // The flag is saved before logging, so a crash after this point loses the event rather
            // than sending it twice.
            props[appCheckpointAction.name()] = false
            UtilJKVC.getInstance().saveDataPersistent(
                keyvalItems,
                UtilAnalytics::class.java,
                props
            )
        } catch (e: ExecutionException) {
            LoggerFactory.getLogger(UtilAnalytics::class.java)
                .error("Could not edit action properties", e)
        }
        // Reached on first send and after a storage failure, never for an already flagged
        // checkpoint.
        Tracking.logAction(
            TrackingAction(
                appCheckpointAction.name(),
                ActionType.LOG_ONLY
            )
        )
    }



    /**
     * Returns the tag-key map stored on the view, creating and attaching an empty one on first
     * use; later calls on the same view share that instance.
     */
    private fun getEventRunnerRegistry(view: View): MutableMap<String, ShowViewEventRunner> {
        val tagKey = R.id.show_view_event_runner_registry
        val tag = view.getTag(tagKey)
        if (tag is MutableMap<*, *>) {
            return tag as MutableMap<String, ShowViewEventRunner>
        }

        // investigate: is this semantically correct to assign tags which are referencing the
        // view hierarchy? This may generally mess up the garbage collection and prevent
        // gc from reclaiming the activity contexts?
        val map = mutableMapOf<String, ShowViewEventRunner>()
        view.setTag(tagKey, map)

        return map
    }

    /**
     * Registers [block] for the view with the given [viewId] within the activity of [context].
     *
     * One [ShowViewEventRunner] is kept per [tag] in a registry attached to the activity's decor view; the runner
     * receives the view id, the [minimumVisibilityDuration] in milliseconds and the [block] to run.
     * Different tags allow different reactions on the same view.
     *
     * ## Example Usage (Fragment):
     *
     *      UtilAnalytics.onShowViewWithId(requireContext(), R.id.view_competition_main_menu) {
     *          Tracking.logScreen(Option.of("Competition"))
     *      }
     */
    @JvmStatic
    @JvmOverloads
    fun onShowViewWithId(
        context: Context,
        @IdRes viewId: Int,
        tag: String = viewId.toString(),
        minimumVisibilityDuration: Long = 200,
        block: Runnable
    ) {

        // The cast throws if the context does not resolve to an AppCompatActivity.
        val activity = UtilsAndroid.contextToActivity(context) as AppCompatActivity
        // adding a tag as view id to the root view instance ensures this becomes reclaimable once the activity is gone
        val root =
            activity.window?.decorView
                ?: return
        // The registry lives on the decor view, so runners are shared by every caller in the same
        // activity.
        val showEventRunners = getEventRunnerRegistry(root)
        var eventRunner = showEventRunners[tag]
        // Reusing an existing runner for the same tag means a second call replaces the view id,
        // duration and block instead of adding a listener.
        if (eventRunner == null) {
            eventRunner = ShowViewEventRunner(activity)
            showEventRunners[tag] = eventRunner
        }
        eventRunner.updateCallback(viewId, minimumVisibilityDuration, block)
    }
}
