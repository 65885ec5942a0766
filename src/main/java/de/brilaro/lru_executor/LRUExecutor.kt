package de.brilaro.lru_executor

import de.brilaro.core.concurrent.Interrupt
import de.brilaro.core.log.Log
import java.io.Closeable
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * A LRU cache which recalculates (and checks/replaces in given size limits) entries
 * using a given bindings. Requesting an uncached entry will be calculated using the
 * bindings further. Requesting uncached values while processing an older request may
 * switch processing to the newest uncached value and later return back to the older
 * processing.
 *
 * @param bindings used to calculate values
 * @param threadCount the number of processing threads
 * @param cache a custom cache implementation
 * @param KeyType the key type
 * @param ValueType the value type
 */
open class LRUExecutor<KeyType, ValueType>(
        val bindings: LRUExecutor.Bindings<KeyType, ValueType>,
        threadCount: Int = 4,
        val cache: LRUCache<KeyType, ValueType> = LRUCache(bindings)) : Closeable {
    private val queue: LinkedList<QueueEntry<KeyType, ValueType>> = LinkedList()
    private val processQueue: LinkedList<QueueEntry<KeyType, ValueType>> = LinkedList()
    private val stop = AtomicBoolean(false)
    private var _onLastWorkerThreadExit: Runnable? = null
    private val threads: Array<LRUExecutor.WorkerThread<KeyType, ValueType>>

    /**
     * Counts workers currently inside their run loop so the exit callback fires only when the
     * count drops back to zero.
     */
    private val threadCountExecutor = object : Executor {
        private val currentThreadCount = AtomicInteger(0)

        override fun execute(command: Runnable) {
            try {
                currentThreadCount.incrementAndGet()
                command.run()
            } finally {
                if (currentThreadCount.decrementAndGet() == 0) {
                    // Runs on the last exiting worker thread; nothing happens if no callback was
                    // set.
                    _onLastWorkerThreadExit?.run()
                }
            }
        }
    }

    /**
     * Calculates values for keys in an executor
     *
     * @param KeyType the key type
     * @param ValueType the value type
     */
    interface Bindings<KeyType, ValueType> : LRUCache.Bindings<KeyType, ValueType> {
        /**
         * Compute a new value for the given key.
         * This is performed in the calling worker thread.
         *
         * @param key the key of the request
         * @return the newly created value
         */
        @Throws(InterruptedException::class)
        fun compute(key: KeyType): ValueType
    }

    /**
     * Dispatches calculated values or errored requests
     *
     * @param KeyType the key type
     * @param ValueType the value type
     */
    interface Dispatch<KeyType, ValueType> {
        /**
         * Called when the request was solved
         *
         * @param key key of solved request
         * @param value resulting value of this request
         */
        fun onValue(key: KeyType, value: ValueType)

        /**
         * Called when the request was not solved
         *
         * @param key key of not-solved request
         * @param error error that occurred
         */
        fun onError(key: KeyType, error: Throwable)
    }

    /**
     * Worker thread processing queued entries
     */
    internal class WorkerThread<KeyType, ValueType>(val queue: LinkedList<QueueEntry<KeyType, ValueType>>,
                                                    val stop: AtomicBoolean,
                                                    private val executor: Executor) : Thread() {
        override fun run() {
            executor.execute {
                while (!stop.get()) {
                    try {
                        var entry: QueueEntry<KeyType, ValueType>? = null

                        synchronized(queue) {
                            while (entry == null) {
                                // Picks the frontmost idle entry, i.e. the most recently requested
                                // one. A running entry stays in the queue so later requests for
                                // its key attach to it instead of starting a second computation.
                                entry = queue.firstOrNull { !it.running }
                                if (entry == null) {
                                    (queue as java.lang.Object).wait()
                                }
                            }

                            // Rechecked after waking so a worker released during close() takes no
                            // new entry.
                            if (stop.get()) {
                                return@execute
                            }

                            // Marked while still holding the lock, so no two workers can claim the
                            // same entry.
                            entry.running = true
                        }
                        try {
                            entry!!.runnable()

                        } catch (e: Throwable) {
                            // Interrupts propagate unlogged. Other errors are logged here and
                            // rethrown to the outer catch, which logs them again.
                            Interrupt.rethrow(e)
                            Log.e(this.javaClass, e)
                            throw e
                        }
                    } catch (e: Throwable) {
                        if (!Interrupt.traceContainsInterrupt(e)) {
                            Log.e(LRUExecutor::class.java, e)
                        } else {
                            // An interrupt anywhere in the trace ends this worker and lowers the
                            // live thread count.
                            return@execute // => exits this thread
                        }
                    }

                }
            }
        }
    }

    /**
     * Queue helper entry
     */
    internal class QueueEntry<KeyType, ValueType>(val key: KeyType) {
        lateinit var runnable: () -> Unit
        /**
         * Dispatchers are held weakly so a pending request never keeps its receiver alive;
         * collected ones are skipped.
         */
        private var dispatch = LinkedList<WeakReference<Dispatch<KeyType, ValueType>>>()
        var running = false
        var invalidated = false

        @Synchronized
        fun addDispatch(dispatch: WeakReference<Dispatch<KeyType, ValueType>>) = this.dispatch.addLast(dispatch)

        @Synchronized
        @Throws(InterruptedException::class)
        fun dispatchValue(value: ValueType) {
            // The list is copied first so the loop works on a fixed set of dispatchers.
            dispatch.toList().forEach {
                try {
                    it.get()?.onValue(key, value)
                } catch(e: Throwable) {
                    Interrupt.rethrow(e)
                    // A failure inside onValue is reported to the same dispatcher's onError, and
                    // the remaining dispatchers still receive the value.
                    it.get()?.onError(key, e)
                }
            }
        }

        @Synchronized
        fun dispatchError(error: Throwable) {
            dispatch.toList().forEach {
                it.get()?.onError(key, error)
            }
        }

        /**
         * Identity is the key alone, so queue.remove(entry) removes whichever queued entry has an
         * equal key.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is QueueEntry<*, *>) return false

            if (key != other.key) return false

            return true
        }

        override fun hashCode(): Int {
            return key?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "QueueEntry(key=$key)"
        }
    }

    init {
        threads = Array(threadCount) { index ->
            WorkerThread(queue, stop, threadCountExecutor).apply {
                name = "$Companion Thread $index"
                start()
            }
        }
    }

    /**
     * Set notifier called when last worker thread died.
     */
    fun setOnLastWorkerThreadExit(onExit: Runnable) {
        _onLastWorkerThreadExit = onExit
    }

    /**
     * Adds entries to calculation queue. These entries will already be calculated in a low priority
     * to be cached faster, so additional requests above this thread count may be faster 
     *
     * @param keys set of keys which should be prefetched and cached
     */
    fun prefetch(keys: Iterable<KeyType>) {
        synchronized(queue) {
            // Each request() puts its key at the front, so reversing keeps the caller's order. For
            // keys [a, b, c], the front of the queue ends up as a, b, c. Holding the lock for the
            // whole batch keeps other requests from interleaving.
            keys.reversed().forEach {
                // An empty reference, so the value is only cached and nobody is notified.
                request(it, WeakReference(null))
            }
        }
    }

    /**
     * Requests a value calculated using the bindings using the given key. The dispatcher will
     * be called in the worker thread as soon as the value was computed or an error occurred.
     * Prioritizes key by moving request to front of calculation queue.
     * If there is a request using the same key pending, it will not be added to the calculation queue.
     *
     * @param key key to calculate value later
     * @param dispatch dispatcher to receive values or error when value is calculated
     */
    @Suppress("UNCHECKED_CAST")
    fun request(key: KeyType, dispatch: WeakReference<out Dispatch<KeyType, ValueType>>) {
        synchronized(queue) {
            try {
                var entry = queue.firstOrNull { key == it.key }

                // If there is a pending or computing, just add the dispatch
                if (entry != null) {
                    entry.addDispatch(dispatch as WeakReference<Dispatch<KeyType, ValueType>>)

                    // Moves the entry to the front even while it is running; workers skip running
                    // entries anyway.
                    queue.remove(entry)
                    // readd after each access to make it the prioritized element
                    queue.addFirst(entry)
                    return
                }

                entry = QueueEntry(key)
                entry.runnable = {
                    processEntry(bindings, queue, cache, entry)
                }
                entry.addDispatch(dispatch as WeakReference<Dispatch<KeyType, ValueType>>)

                // Processing less recently used entries at the end
                // Newly added entries are added to the first position
                queue.addFirst(entry)
            } finally {
                // Notifiy free processing thread
                (queue as java.lang.Object).notifyAll()
            }
        }

    }

    /**
     * Tries to invalidate an entry.
     * Entry will either just be removed from the cachen and called onValue when pending.
     * Else it will be invalidated from the cache if pending. So cached value can not be
     * extracted since gets put with invalidated flag.
     *
     * @param key the key of the entry to be invalidated
     */
    fun invalidate(key: KeyType) {
        synchronized(queue) {
            cache.invalidate(key)
            val entry = queue.firstOrNull { key == it.key }
            // Only a running entry needs the flag. A pending entry reads the cache when it starts,
            // and that cache entry was already invalidated above.
            if (entry != null && entry.running) {
                entry.invalidated = true
            }
        }
    }

    /**
     * Stops processing. Cache will be closed.
     */
    override fun close() {
        // The flag is set before the interrupts so that woken workers see it and exit.
        stop.set(true)
        threads.forEach { it.interrupt() }
        cache.close()
    }


    @Throws(Throwable::class)
    protected fun finalize() {
        close()
    }

    private companion object {
        fun<KeyType,ValueType> processEntry(bindings: Bindings<KeyType, ValueType>,
                                                queue: LinkedList<QueueEntry<KeyType, ValueType>>,
                                                cache: LRUCache<KeyType, ValueType>,
                                                entry: QueueEntry<KeyType, ValueType>) {
            try {
                var value: ValueType? = null

                // invalidate loop when overwriting invalidation
                var fin: Boolean
                do {
                    // Entering and leaving the lock makes the invalidated flag, which is written
                    // under the same lock, visible to this thread.
                    synchronized(queue) {
                    }
                    // Handle when invalidation was done before this entry was processed
                    if (entry.invalidated) {
                        cache.invalidate(entry.key)
                    }
                    // (while processing, it might be invalidated anytime now too)
                    entry.invalidated = false

                    // Check cache when processing
                    // Entry might be invalidated till this run
                    value = cache.get(entry.key)
                    // Compute value if not in cache
                    if (value == null) {
                        // A null from the cache counts as a miss, so a null value is recomputed
                        // each time.
                        value = bindings.compute(entry.key)
                        cache.put(entry.key, value)
                    }

                    synchronized(queue) {
                        // If the entry was invalidated during the computation, it stays queued and
                        // the loop recomputes.
                        fin = !entry.invalidated
                        if (fin) {
                            // Not invalidated meanwhile -> done, remove from queue
                            // (otherwise compute again)
                            queue.remove(entry)
                        }
                    }

                } while (!fin)

                @Suppress("UNCHECKED_CAST")
                entry.dispatchValue(value as ValueType)

            } catch (e: Throwable) {
                // Interrupts skip the error dispatch; any other failure is reported to all of the
                // entry's dispatchers.
                Interrupt.rethrow(e)
                synchronized(queue) {
                    queue.removeAll { it === entry }
                }
                entry.dispatchError(e)
            }
        }

    }
}
