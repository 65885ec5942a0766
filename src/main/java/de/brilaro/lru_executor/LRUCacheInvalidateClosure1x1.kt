package de.brilaro.lru_executor

/**
 * Matches cache entries having the given key.
 */
internal class LRUCacheInvalidateClosure1x1<KeyType>(private val key: KeyType) : (LRUCache.Entry<KeyType, Any?>) -> Boolean {
    /**
     * Keys are compared with ==, so equals() decides the match and a null key matches only a null
     * key.
     */
    override fun invoke(it: LRUCache.Entry<KeyType, Any?>) = it.key == key
}
