package de.brilaro.cewe.grendelppm.util

import android.os.SystemClock

/**
 * The phase of running animations, shared so that all of them move in step.
 */
object UtilAnimationOffset {
    /**
     * The offset in [0, 1) reached at the given speed (cycles per second, negative backwards).
     */
    @JvmStatic
    fun getCurrentAnimationOffset(speed: Double): Double {
        val offset = (SystemClock.uptimeMillis() / 1000.0 * speed) % 1.0
        return if (offset < 0) offset + 1.0 else offset
    }
}
