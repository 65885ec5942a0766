/*
 * Times blocks through sample, or takes durations passed to record. Once at least five seconds of
 * uptime have passed, it logs the calls per second and the mean milliseconds per call at debug
 * level, then starts a new period.
 */
package de.brilaro.cewe.grendelppm.util

import android.os.SystemClock
import org.slf4j.LoggerFactory

/**
 * Measures how often and how long a step of the render loop runs, and logs it every few seconds.
 */
class FpsCounter(private val name: String) {
    private var count = 0
    private var totalMillis = 0L
    private var periodStart = SystemClock.uptimeMillis()

    inline fun <T> sample(block: () -> T): T {
        val start = SystemClock.uptimeMillis()
        try {
            return block()
        } finally {
            // Runs in finally, so a block that throws is still counted.
            record(SystemClock.uptimeMillis() - start)
        }
    }

    fun record(millis: Long) {
        count++
        totalMillis += millis
        val now = SystemClock.uptimeMillis()
        // E.g. 150 records totalling 600 ms over 5000 ms log 30 per second and 4 ms each, by
        // integer division.
        if (now - periodStart >= LOG_PERIOD_MS) {
            LoggerFactory.getLogger(FpsCounter::class.java)
                .debug("{}: {} per second, {} ms each", name, count * 1000 / (now - periodStart), totalMillis / count)
            count = 0
            totalMillis = 0
            periodStart = now
        }
    }

    companion object {
        private const val LOG_PERIOD_MS = 5000L
    }
}
