package de.brilaro.cewe.applib.core.ui.task.editor_new.util

import android.view.View
import de.brilaro.cewe.applib.core.utils.ViewThreads
import de.brilaro.core.concurrent.Forked

class SinglePendingJobThreads(val view: View) {
    val threads = ViewThreads(view)

    private var currentQueue: JobQueue? = null

    /**
     * Puts the job into the queue for the given key, replacing a pending job that has not started yet.
     * If the queue was idle, the queue is processed after switching the thread via [threads].
     *
     * A key different from the current queue's key starts a new queue.
     */
    @Synchronized
    fun switchThreadOrEnqueueIgnoreInterrupt(key: Any?, job: Forked.Job) {
        val queue = currentQueue

        // A new key drops the old queue from currentQueue; a loop already running on it drains
        // only what that queue holds.
        val q = if (queue == null || queue.currentKey != key) {
            JobQueue(key).also { currentQueue = it }
        } else {
            queue
        }

        // Only a queue that was Idle gets a processing loop scheduled; when it was Processing or
        // already held a pending job, the running loop picks the new job up on its next poll.
        val old = q.addOrReplacePendingJob(job)
        if (old is JobQueue.State.Idle) {
            threads.switchThreadIgnoreInterrupt {
                q.process()
            }
        }
    }

    fun main(r: Runnable) {
        threads.main(r)
    }

    private class JobQueue(val currentKey: Any?) {
         sealed class State {
            object Idle : State()
            object Processing : State()
            class PendingJob(val job: Forked.Job) : State()
        }

        private var pendingState: State = State.Idle

        @Synchronized
        private fun poll(): Forked.Job? {
            // Taking a pending job leaves Processing rather than Idle, so a job added while it
            // runs does not start a second loop.
            return when (val state = pendingState) {
                is State.PendingJob -> {
                    pendingState = State.Processing
                    state.job
                }

                else -> {
                    // From Processing or Idle this resets to Idle, ending the loop; the next add
                    // then schedules a fresh one.
                    pendingState = State.Idle
                    null
                }
            }
        }


        @Throws(InterruptedException::class)
        fun process() {
            while (true) {
                val next = poll() ?: return
                next.run()
            }
        }

        @Synchronized
        fun addOrReplacePendingJob(job: Forked.Job): State {
            val old = pendingState
            pendingState = State.PendingJob(job)
            return old
        }
    }
}
