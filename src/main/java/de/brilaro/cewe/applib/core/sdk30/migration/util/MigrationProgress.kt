/*
 * Keeps the latest migration progress and passes each new value on to the registered subscribers.
 * A subscriber that registers late receives the last value at once. A Copying value with the same
 * percentage as the one before it is dropped. close empties both the subscriber list and the
 * stored value.
 */
package de.brilaro.cewe.applib.core.sdk30.migration.util

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class MigrationProgress: AutoCloseable {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(MigrationProgress::class.java)
    }

    sealed class Progress {
        object Preparing: Progress()
        data class Copying(val progress: Int): Progress()
        object Cleanup: Progress()
    }

    interface ProgressSubscriber {
        fun onProgress(progress: Progress)
    }

    private var lastKnownProgress: Progress? = null
    private val subscribers: MutableList<ProgressSubscriber> = mutableListOf()

    fun register(subscriber: ProgressSubscriber) {
        this.subscribers.add(subscriber)

        // This brings a late subscriber up to date right away, so it does not wait for the next
        // signal.
        if (lastKnownProgress != null) {
            subscriber.onProgress(lastKnownProgress!!)
        }
    }

    fun signalProgress(progress: Progress) {
        // For example, Copying(40) after Copying(40) returns here without notifying anyone.
        // Preparing and Cleanup are always passed on, even when repeated.
        if (progress is Progress.Copying
            && this.lastKnownProgress is Progress.Copying
            && progress.progress == (this.lastKnownProgress!! as Progress.Copying).progress
        ) {
            return
        }

        logger.debug("Signaling progress {}", progress)
        this.lastKnownProgress = progress
        logger.debug("finished signaling progress {}", progress)
        this.notifySubscribers(progress)
    }

    private fun notifySubscribers(progress: Progress) {
        this.subscribers.forEach {
            it.onProgress(progress)
        }
    }

    /**
     * After close, a new registration gets no initial callback until the next signalProgress.
     */
    override fun close() {
        this.subscribers.clear()
        this.lastKnownProgress = null
    }
}
