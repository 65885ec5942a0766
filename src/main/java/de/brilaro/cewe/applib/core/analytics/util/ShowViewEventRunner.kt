/*
 * Runs a block once a chosen view becomes visible on screen and is still visible after a minimum
 * delay. Global layout passes, and a resume that follows a stop, trigger a check. updateVisibility
 * compares each reading with the last recorded one, so only a hidden-to-visible change schedules
 * the delayed re-check. Stopping records the view as hidden so it can fire again after resuming.
 * Configuration changes are ignored. updateCallback swaps in a new target and resets the recorded
 * state.
 */
package de.brilaro.cewe.applib.core.analytics.util

import android.graphics.Rect
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import de.brilaro.android.core.concurrent.main

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

import org.slf4j.LoggerFactory

class ShowViewEventRunner(activity: AppCompatActivity) {
    /**
     * Held weakly; once the activity is gone, lookups yield null and the view counts as hidden.
     */
    private val activityRef = WeakReference(activity)
    private var isActivityStopped = AtomicBoolean(false)
    /**
     * Last recorded visibility, compared with each new reading to detect a change.
     */
    private val visibilityHistory = AtomicBoolean(false)
    var callback: Callback? = null

    init {
        activity.window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener {
            runBlockOnShowViewAfterDelay()
        }
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (activity.isChangingConfigurations) return@LifecycleEventObserver
            when (event) {
                Lifecycle.Event.ON_STOP -> {
                    updateVisibility(false)
                    isActivityStopped.set(true)
                }
                Lifecycle.Event.ON_RESUME -> {
                    // Only a resume after a stop goes on; a resume without a prior stop does
                    // nothing here.
                    if (!isActivityStopped.getAndSet(false)) return@LifecycleEventObserver
                    val view = "Show-View-Detection: Activity ${activityRef.get()?.javaClass} (${activityRef.get()}) on view ${runCatching { callback?.let { activityRef.get()?.resources?.getResourceEntryName(it.viewId) } }.getOrNull()}"
                    LoggerFactory.getLogger(ShowViewEventRunner::class.java).debug("$view resumed after previous stop")
                    runBlockOnShowViewAfterDelay()
                    // The layout may not be ready right after resuming, so check once more a bit later
                    main.runDelayed(200) {
                        LoggerFactory.getLogger(this::class.java).debug("$view second try")
                        runBlockOnShowViewAfterDelay()
                    }
                }
                else -> {}
            }
        })
    }

    private fun viewIsGloballyVisible(viewId: Int?): Boolean {
        if (viewId == null) return false
        // A stopped activity always counts as hidden.
        if (isActivityStopped.get()) return false
        return activityRef.get()?.findViewById<View>(viewId)?.run {
            // Needs a visible root view and some part of the view on screen.
            rootView?.visibility == View.VISIBLE && getGlobalVisibleRect(Rect())
        } ?: false
    }

    private fun updateVisibility(current: Boolean = viewIsGloballyVisible(callback?.viewId)): VisibilityEvent {
        // getAndSet stores the new reading and returns the old one; old false with current true
        // gives changed true, which equals SHOW.
        val changed = current != visibilityHistory.getAndSet(current)
        return VisibilityEvent(current, changed)
    }

    fun runBlockOnShowViewAfterDelay() {
        val current = callback ?: return
        val minimumVisibilityDuration = current.minimumVisibilityDuration
        // Readings that are hidden, or visible but unchanged, stop here, so repeated layout passes
        // schedule nothing new.
        if (updateVisibility() != VisibilityEvent.SHOW) return
        // Only fire if the view is still visible after the minimum duration
        main.runDelayed(minimumVisibilityDuration) {
            // Re-reading also updates the history, and the block is taken from whatever callback
            // is set at run time.
            if (updateVisibility().isVisible) {
                callback?.block?.run()
            }
        }
    }

    fun updateCallback(viewId: Int, minimumVisibilityDuration: Long = 200, block: Runnable) {
        callback = Callback(viewId, minimumVisibilityDuration, block)
        // Resets history to hidden so a new view that is already visible counts as newly shown.
        updateVisibility(false)
        runBlockOnShowViewAfterDelay()
    }

    private data class VisibilityEvent(val isVisible: Boolean, val isChanged: Boolean) {
        companion object {
            // The view has just become visible
            val SHOW = VisibilityEvent(true, true)
        }
    }

    class Callback(
        val viewId: Int,
        var minimumVisibilityDuration: Long = 200L,
        var block: Runnable,
    )
}
