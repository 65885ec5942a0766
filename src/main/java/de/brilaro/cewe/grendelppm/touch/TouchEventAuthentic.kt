package de.brilaro.cewe.grendelppm.touch

import android.view.MotionEvent
import de.brilaro.android_native.vut_jni.vec2d
import de.brilaro.cewe.grendelppm.TextureViewWidget

/**
 * A touch of the user; listeners that are selective for it receive the touched elements.
 */
class TouchEventAuthentic(
    val event: MotionEvent,
    listeners: List<TextureViewWidget.TouchListener>
) : TouchEvent(vec2d(event.x.toDouble(), event.y.toDouble())) {
    /**
     * The listeners are copied, so changes made later to the caller's list leave this event
     * unchanged.
     */
    private val listeners = listeners.toList()
    /**
     * Each listener is asked once whether it is selective, and the answers keep the listeners'
     * order for dispatch.
     */
    private val selective = this.listeners.map { it.isSelective(event) }

    val hasSelectiveListeners: Boolean
        get() = selective.any { it }

    override fun dispatch(elements: List<TouchedElement>) {
        try {
            listeners.forEachIndexed { i, listener ->
                listener.onTouch(event, selective[i], if (selective[i]) elements else emptyList())
            }
        } finally {
            // The event is recycled even when a listener throws, so it must not be used after
            // dispatch, and dispatch must run only once.
            event.recycle()
        }
    }
}
