/*
 * Turns horizontal scrolls and flings into a stream of x deltas for flingSwipeListener. Scrolls
 * pass distanceX straight through. A fling at least flingThreshold fast starts a FlingAnimation on
 * a property with no target view, and its setValue reports the change since the previous frame.
 * The start and end listeners bracket each fling, and a new touch cancels any fling still running.
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.dynamicanimation.animation.FlingAnimation
import androidx.dynamicanimation.animation.FloatPropertyCompat
import de.brilaro.android.core.ui.UIProperties
import kotlin.math.abs

class HorizontalFlingScrollGestureListener(
    val flingSwipeListener: (Float) -> Unit,
    val flingEndListener: () -> Unit,
    val flingStartListener: () -> Unit
) : GestureDetector.SimpleOnGestureListener() {

    private var mFlingAnimation: FlingAnimation? = null

    var flingThreshold: Int = UIProperties.dipToPix(300f)

    var flingFriction: Float = 1.1f

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        flingSwipeListener.invoke(distanceX)
        return true
    }

    override fun onDown(e: MotionEvent): Boolean {
        reset()
        return true
    }

    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        if (abs(velocityX) < flingThreshold) return false

        flingStartListener.invoke()
        mFlingAnimation = FlingAnimation(
            null,
            object : FloatPropertyCompat<View>("handleSwipe") {
                private var prevValue = 0f

                override fun getValue(v: View?) = prevValue

                override fun setValue(v: View?, value: Float) {
                    flingSwipeListener.invoke(value - prevValue)
                    prevValue = value
                }
            }
        ).apply {
            // The velocity is negated so that the animated value grows in the same direction as
            // onScroll's distanceX, which runs opposite to finger velocity.
            setStartVelocity(-velocityX)
            addEndListener { _, _, _, _ -> flingEndListener.invoke() }
            friction = flingFriction
            start()
        }
        return true
    }

    fun reset() {
        // Cancelling a running animation also fires its end listener.
        mFlingAnimation?.cancel()
    }
}
