/*
 * Reports simulated progress: start schedules a timer firing ticks times across duration, each
 * tick reporting currentTick/ticks. All state is guarded by synchronized(this), so start, stop and
 * the timer thread never interleave.
 */
package de.brilaro.cewe.applib.core.utils

import de.brilaro.core.lang.ProgressCallback
import java.util.Timer
import java.util.TimerTask

class FakeProgressCaller(
    val progress: ProgressCallback<Float>,
    val ticks: Int,
    val duration: Long
) {
    private var timer: Timer? = null
    private var currentTick = 0

    fun start() {
        synchronized(this) {
            if (timer != null) {
                return
            }
            val t = Timer()
            // Integer division: 1000 ms over 3 ticks gives 333 ms; the remainder is dropped.
            val timeBetweenTicks = duration / ticks
            t.scheduleAtFixedRate(
                object : TimerTask() {
                    override fun run() {
                        tick()
                    }

                },
                timeBetweenTicks,
                timeBetweenTicks
            )

            timer = t
        }
    }

    fun stop(finishProgress: Boolean = true) {
        synchronized(this) {
            timer?.cancel()
            timer = null
            if (finishProgress) {
                progress.notifyProgress(1f)
            }
        }
    }

    private fun tick() {
        synchronized(this) {
            currentTick++
            progress.notifyProgress(currentTick.toFloat() / ticks)
            if (currentTick >= ticks) {
                // The last tick already reported 1f, so stop skips reporting it again.
                stop(false)
            }
        }
    }
}
