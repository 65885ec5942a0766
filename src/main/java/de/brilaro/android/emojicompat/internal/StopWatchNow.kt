package de.brilaro.android.emojicompat.internal

import android.os.SystemClock

/**
 * Measures time elapsed since the class is instanciated. Internally, it is using the [SystemClock.uptimeMillis]
 * which is always increassing independent of system changes.
 */
internal class StopWatchNow {
    /**
     * Captured once at construction, so every reading is relative to when the instance was
     * created.
     */
    private val startMillis = SystemClock.uptimeMillis()

    fun currentMillis() = SystemClock.uptimeMillis() - startMillis
    /**
     * Integer division truncates, so 1999 ms reads as 1 second.
     */
    fun currentSeconds() = currentMillis() / 1000L
}
