package de.brilaro.cewe.grendelppm.context.bindings.cache

import de.brilaro.grendel.Context
import java.util.concurrent.LinkedBlockingQueue

/**
 * A pool of small contexts sharing the textures of a render context, in which the loading
 * threads upload their bitmaps.
 */
class LoadingContexts(private val size: Int = 2) {
    private val pool = LinkedBlockingQueue<Context>()
    private val all = mutableListOf<Context>()

    /**
     * Creates the pool for the given (current) render context.
     */
    @Synchronized
    fun create(parent: Context) {
        repeat(size) {
            val context = Context(null, 1, 1, parent, null)
            all += context
            pool.put(context)
        }
    }

    /**
     * Takes a loading context of the pool, waiting until one is free.
     */
    @Throws(InterruptedException::class)
    fun getLoadingContext(parent: Context): Context = pool.take()

    fun putLoadingContext(context: Context) {
        pool.put(context)
    }

    @Synchronized
    fun delete() {
        all.forEach { it.delete() }
        all.clear()
        pool.clear()
    }
}
