/*
 * Copies each touch event and hands it to the widget's job queue. Inside the job, the event is
 * either queued for the next rebuild or dispatched at once.
 */
package de.brilaro.cewe.grendelppm

import android.view.MotionEvent
import android.view.View

import de.brilaro.cewe.grendelppm.touch.TouchEventAuthentic

internal class TextureViewWidgetClosure3(private val widget: TextureViewWidget) :
    View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if (widget.touchListeners.isEmpty()) {
            return false
        }
        // The copy is needed because Android may recycle the original event after onTouch returns,
        // but this one is read later in the posted job.
        val eventCopy = MotionEvent.obtain(event)
        val touchEvent = TouchEventAuthentic(eventCopy, widget.touchListeners)

        widget.postJob(object : Runnable {
            override fun run() {
                // If earlier events are still pending, this event joins that queue instead of
                // being dispatched alone.
                if (touchEvent.hasSelectiveListeners || widget.touchEvents.isNotEmpty()) {
                    widget.touchEvents.add(touchEvent)
                    widget.buildContextWidgetTree?.let {
                        requireNotNull(it).touchPoints?.add(touchEvent.touchPoint)
                    }
                    widget.needsRebuild = true
                } else {
                    touchEvent.dispatch()
                }
            }
        })
        return true
    }
}
