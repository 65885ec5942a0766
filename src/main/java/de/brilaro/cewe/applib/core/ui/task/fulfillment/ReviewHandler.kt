package de.brilaro.cewe.applib.core.ui.task.fulfillment

import android.app.Activity
import android.content.Context

import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

import de.brilaro.core.concurrent.TriggerValue

import java.util.Timer
import java.util.TimerTask

/**
 * Manager for the Google Play Review API. Handler automatically prepares the flow after instanciation.
 * The handler also automatically takes care of failures and falls back to simply calling the completion-runnable
 */
class ReviewHandler(val context: Context, val runner: TriggerValue.Runner) {

    private val manager: ReviewManager = ReviewManagerFactory.create(context)
    var flow: TriggerValue<ReviewInfo>

    init {
        flow = TriggerValue(runner)
        // Prepared with failures ignored, so an early failure leaves the value unset and a later
        // triggerFlow can request again and fall back on failure.
        prepareFlow(true)
    }

    /**
     * This prepares the flow before it is requested. Additionally this has a timeout after which
     * the TriggerValue is set to "null" if the requestReviewFlow-Task is not complete yet.
     * If the parameter ignore-Fail is set to false and the request fails, the TriggerValue will be
     * set to "null" to make sure the Runner falls back to simply running the completion-runnable.
     * If ignore-fail is set to true a failed request leaves the TriggerValue unset.
     */
    private fun prepareFlow(ignoreFail: Boolean = false) {
        // Once a ReviewInfo or null has been set, no second request is made; the init call and
        // every later trigger share the same value.
        if (flow.isSet) {
            return
        }

        val reviewFlow = manager.requestReviewFlow()
        reviewFlow.addOnCompleteListener {
            if (it.isSuccessful) {
                flow.set(it.result)
            } else {
                if (!ignoreFail) {
                    flow.set(null)
                }
            }
        }
        // If the request has not completed after 3000 ms, the value is set to null so a waiting
        // trigger falls back to running the completion-runnable directly instead of hanging.
        val timeoutTimer = Timer("whatevs")
        timeoutTimer.schedule(object : TimerTask() {
            override fun run() {
                if (!reviewFlow.isComplete) {
                    flow.set(null)
                }
            }
        }, 3000)
    }

    /**
     * This triggers the review-flow of the google play-review api. When the flow is complete
     * the completion-runnable is executed via the TriggerValue-Runner.
     */
    fun triggerFlow(activity: Activity, runnable: Runnable) {
        prepareFlow()
        flow.then {
            if (it != null) {
                // The runnable is handed to the runner only after the launched flow completes,
                // whatever its outcome.
                manager.launchReviewFlow(activity, it).addOnCompleteListener {
                    runner.run(runnable)
                }
            } else {
                // With no ReviewInfo the runnable runs directly inside the then-callback rather
                // than through the runner.
                runnable.run()
            }
        }

    }
}
