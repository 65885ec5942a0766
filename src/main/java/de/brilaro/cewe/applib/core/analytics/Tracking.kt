/*
 * Routes analytics actions, screen states and AppsFlyer events to the Adobe and AppsFlyer
 * wrappers, running each send on executorService rather than the caller's thread. init must run
 * before anything else, because it fills the lateinit fields that every track method reads. It
 * also re-sends the last state when the process comes back to the foreground, and it saves and
 * restores that state through activity instance-state bundles. trackState records the last
 * enriched state under this object's lock, and trackAction reads it to enrich each action.
 */
package de.brilaro.cewe.applib.core.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle

import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import de.brilaro.cewe.applib.core.analytics.events.Action
import de.brilaro.cewe.applib.core.analytics.events.AppsFlyerEvent
import de.brilaro.cewe.applib.core.analytics.events.EntryMap
import de.brilaro.cewe.applib.core.analytics.events.State
import de.brilaro.cewe.applib.core.analytics.events.data.AppsFlyerData
import de.brilaro.cewe.applib.core.analytics.events.data.GlobalData
import de.brilaro.cewe.applib.core.analytics.logging.AppState
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction
import de.brilaro.cewe.applib.core.utils.LifecycleCallbacksBase
import de.brilaro.core.concurrent.ThreadUtils
import de.brilaro.core.concurrent.executors.ForkedExecutorService

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import std.Procedure

object Tracking {
    internal lateinit var adobeTracking: AdobeTracking
    private lateinit var appsFlyer: AppsFlyer

    private lateinit var application: Application
    /**
     * The last enriched state. It is null until trackState stores one or an activity restores one
     * from its bundle.
     */
    private var currentEnrichedState: State.Enriched? = null

    private val executorService = ForkedExecutorService(1, ThreadUtils.getUppermostThreadGroup())
    private val logger by lazy { LoggerFactory.getLogger(TAG) }

    @JvmStatic
    val currentState: State?
        @Synchronized get() = currentEnrichedState?.state

    /**
     * Inits all tracking tools.
     */
    @JvmStatic
    @Synchronized
    @Suppress("DEPRECATION")
    fun init(application: Application) {
        this.application = application
        adobeTracking = AdobeTracking(application)
        appsFlyer = AppsFlyer(application)

        ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            @Keep
            @Suppress("unused") // Lifecycle Component
            fun onMoveToForeground() {
                // Nothing is re-sent until a state exists. This path calls adobeTracking directly
                // and skips the isTrackingEnabled check.
                currentEnrichedState?.let { enrichedState ->
                    logEvent(logger, "Tracking State again after moving to Foreground", enrichedState)
                    dispatch { adobeTracking.trackState(enrichedState) }
                }
            }
        })

        application.registerActivityLifecycleCallbacks(object : LifecycleCallbacksBase() {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // With no bundle, or no entry under TAG, the method returns early and leaves the
                // current value as it was.
                currentEnrichedState = savedInstanceState?.getParcelable<State.Enriched>(TAG) ?: return
            }

            // Stores the state under TAG so onActivityCreated can restore it after the process is
            // recreated. The value may be null.
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) =
                    outState.putParcelable(TAG, currentEnrichedState)
        })
    }

    /**
     * An InterruptedException is logged and swallowed. Any other exception from block is left to
     * the executor.
     */
    private fun dispatch(block: () -> Unit) = executorService.execute {
        try {
            block()
        } catch (e: InterruptedException) {
            logger.warn("Tracking Executor got interrupted.")
        }
    }

    /**
     * Writes the title plus one name or type line for the three known event kinds. Any other map
     * logs only the title.
     */
    private fun logEvent(logger: Logger, title: String, event: Map<String, Any?>) {
        val debugString = with(StringBuilder()) {
            append(title)
            append('\n')
            if (event is Action.Enriched) {
                append(event.name)
                append('\n')
            } else if (event is State.Enriched) {
                append(event.name)
                append('\n')
            } else if (event is AppsFlyerEvent) {
                append(event.type)
                append('\n')
            }
            toString()
        }
        logger.info(debugString)
    }

    @JvmStatic
    fun logAction(actionState: TrackingAction) {
        logEvent(logger, "Log Action", EntryMap.of(actionState))
    }

    @JvmStatic
    fun logState(stateChange: Procedure<AppState>) {
        // The caller's Procedure fills a fresh AppState. The result is only logged, never sent to
        // a backend.
        val appState = AppState()
        stateChange.apply(appState)
        logEvent(logger, "Log State", EntryMap.of(appState))
    }

    @JvmStatic
    fun trackAction(action: Action) {
        dispatch {
            // The action is enriched with whatever state is current when the executor runs it, not
            // when trackAction was called.
            val enrichedAction = Action.Enriched(action, currentState, GlobalData.of(application))

            logEvent(logger, "Track Action", enrichedAction)
            if (isTrackingEnabled()) adobeTracking.trackAction(enrichedAction)
        }
    }

    @JvmStatic
    fun trackState(state: State) {
        dispatch {
            val enrichedState = synchronized(this) {
                val lastState = currentState
                // Do not track the same state twice
                if (lastState?.toMap() == state.toMap()) return@dispatch

                // The previous state goes into the new one and then becomes the current state.
                // This happens even when tracking is disabled.
                State.Enriched(state, currentState, GlobalData.of(application))
                    .also { currentEnrichedState = it }
            }

            logEvent(logger, "Track State", enrichedState)
            if (isTrackingEnabled()) adobeTracking.trackState(enrichedState)
        }
    }

    @JvmStatic
    fun trackAppsFlyerEvent(event: AppsFlyerEvent) {
        dispatch {
            logEvent(logger, "Track AppsFlyerEvent", event)
            if (isTrackingEnabled()) appsFlyer.trackEvent(event)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun awaitAppsFlyerAttribution(timeout: Long = 3000): AppsFlyerData? = appsFlyer.await(timeout)

    @JvmStatic
    fun pauseAndRetainSessionForAppRestart() {
        adobeTracking.pauseAndRetainSessionForAppRestart()
    }

    //TODO implement me
    @Throws(InterruptedException::class)
    private fun isTrackingEnabled(): Boolean = true

    /**
     * Used both as the logger name and as the bundle key for the saved state.
     */
    val TAG = Tracking::class.java.name
}
