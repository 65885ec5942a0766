/*
 * Defines a serializable string-to-string map whose operators and factories return a
 * TreeMap-backed wrapper, so every result iterates in ascending key order. The operators build a
 * new map and leave the receiver unchanged. The factories either copy a given map or build one
 * from pairs.
 */
package de.brilaro.cewe.applib.core.analytics.events

import java.io.Serializable
import java.util.TreeMap

interface EntryMap : Map<String, String>, Serializable {

    // Casting to Map selects the stdlib extension instead of this member
    operator fun minus(otherKey: String): EntryMap {
        return SortedEntryMapWrapper((this as Map<String, String>).minus(otherKey))
    }

    operator fun plus(other: EntryMap): EntryMap {
        // On a duplicate key, the value from other replaces the receiver's.
        return SortedEntryMapWrapper((this as Map<String, String>).plus(other))
    }

    operator fun plus(otherTuple: Pair<String, String>): EntryMap {
        return SortedEntryMapWrapper((this as Map<String, String>) + otherTuple)
    }

    fun toEntryArray(): Array<Pair<String, String>> = this.map { it.key to it.value }.toTypedArray()

    private class SortedEntryMapWrapper(map: Map<String, String> = mapOf()) : TreeMap<String, String>(map), EntryMap

    companion object {
        private val EMPTY = SortedEntryMapWrapper()

        fun empty(): EntryMap {
            return EMPTY
        }

        fun ofNotNull(
            vararg entries: Pair<String?, String?>?
        ): EntryMap {
            // Drops any pair that is null or has a null key or value, so ("a" to null) is skipped;
            // among duplicate keys the last pair wins.
            return entries.mapNotNull { (it?.first ?: return@mapNotNull null) to (it.second ?: return@mapNotNull null) }.ofToMap()
        }

        fun of(vararg entries: Pair<String, String>): EntryMap {
            return SortedEntryMapWrapper(entries.toMap())
        }

        fun of(entries: Map<String, String>): EntryMap {
            return SortedEntryMapWrapper(entries)
        }

        private fun List<Pair<String, String>>.ofToMap() : EntryMap {
            return SortedEntryMapWrapper(this.toMap())
        }
    }
}
