package de.brilaro.cewe.grendelppm.util

/**
 * Remembers one key and the value computed for it.
 */
class SingleEntryCache<K, V> {
    @get:Synchronized
    @set:Synchronized
    var entry: Pair<K, V>? = null
}
