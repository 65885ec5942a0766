package de.brilaro.lru_executor

import java.io.Closeable
import java.util.LinkedList

/**
 * A least recently used cache over a store given by its bindings: the cache only keeps track of
 * the keys and the sizes of their values; when the sizes add up to more than [maxSize], the least
 * recently used values are removed from the store.
 *
 * @param bindings the store of the values
 * @param maxSize the budget of the summed value sizes (as the bindings measure them)
 */
open class LRUCache<KeyType, ValueType>(
        val bindings: Bindings<KeyType, ValueType>,
        val maxSize: Long = DEFAULT_MAX_SIZE) : Closeable {

    /**
     * The store of the cached values.
     */
    interface Bindings<KeyType, ValueType> {
        fun exists(key: KeyType): Boolean

        fun read(key: KeyType): ValueType?

        fun write(key: KeyType, obj: ValueType)

        fun remove(key: KeyType)

        /**
         * The size of the value, in the unit of the cache's budget.
         */
        fun valueSize(obj: ValueType): Long
    }

    /**
     * A cached key with the size of its value.
     */
    class Entry<KeyType, ValueType>(val key: KeyType, val size: Long)

    /**
     * Least recently used first.
     */
    private val entries = LinkedList<Entry<KeyType, Any?>>()
    private var size = 0L

    /**
     * The value if the store has it; a hit makes it the most recently used.
     */
    @Synchronized
    fun get(key: KeyType): ValueType? {
        val entry = entries.firstOrNull(LRUCacheInvalidateClosure1x1(key))
        if (entry == null || !bindings.exists(key)) {
            return null
        }
        entries.remove(entry)
        entries.addLast(entry)
        return bindings.read(key)
    }

    /**
     * Stores the value (replacing an older one of the key) and removes least recently used values
     * while the budget is exceeded; the newest value always stays.
     */
    @Synchronized
    fun put(key: KeyType, value: ValueType) {
        entries.filter(LRUCachePutClosure1x1(key)).forEach {
            entries.remove(it)
            size -= it.size
        }
        bindings.write(key, value)
        val entry = Entry<KeyType, Any?>(key, bindings.valueSize(value))
        entries.addLast(entry)
        size += entry.size
        while (size > maxSize && entries.size > 1) {
            val oldest = entries.removeFirst()
            size -= oldest.size
            bindings.remove(oldest.key)
        }
    }

    /**
     * Removes the value of the key from the cache and the store.
     */
    @Synchronized
    fun invalidate(key: KeyType) {
        entries.filter(LRUCacheInvalidateClosure1x1(key)).forEach {
            entries.remove(it)
            size -= it.size
        }
        bindings.remove(key)
    }

    /**
     * Removes every cached value from the store.
     */
    @Synchronized
    override fun close() {
        entries.forEach { bindings.remove(it.key) }
        entries.clear()
        size = 0
    }

    companion object {
        const val DEFAULT_MAX_SIZE = 16L * 1024L * 1024L
    }
}
