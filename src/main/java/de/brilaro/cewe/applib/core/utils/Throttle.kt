package de.brilaro.cewe.applib.core.utils

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Lets at most one action a time span (ms) through to the executor: the first at once, and of those
 * that come in during the span only the last, when the span is over (so a slider's final position
 * always counts).
 */
class Throttle(private val spanMillis: Long, private val executor: (Runnable) -> Unit) {
    private var lastRun = 0L
    private var pending: (() -> Unit)? = null

    fun run(action: () -> Unit) {
        synchronized(this) {
            val wait = lastRun + spanMillis - System.currentTimeMillis()
            if (wait <= 0 && pending == null) {
                lastRun = System.currentTimeMillis()
            } else {
                if (pending == null) {
                    timer.schedule({ runPending() }, Math.max(wait, 0), TimeUnit.MILLISECONDS)
                }
                pending = action
                return
            }
        }
        executor(Runnable(action))
    }

    private fun runPending() {
        val action = synchronized(this) {
            lastRun = System.currentTimeMillis()
            pending.also { pending = null }
        }
        action?.let { executor(Runnable(it)) }
    }

    companion object {
        private val timer = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "Throttle").apply { isDaemon = true } }
    }
}
