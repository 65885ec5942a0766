package de.obberix.calvin.selection.internal.apriori

/**
 * A set of items found by [Apriori] with its support (share of the transactions holding all its
 * items) and, for merged sets, the confidence and lift of the merge. Two item sets are equal when
 * they hold the same items.
 */
internal class ItemSet<T>(
    private val items: Set<T>,
    val support: Float,
    val confidence: Float = 0f,
    val lift: Float = 0f,
) : Set<T> by items {

    override fun equals(other: Any?): Boolean = other is ItemSet<*> && items == other.items

    override fun hashCode(): Int = items.hashCode()

    override fun toString(): String = "ItemSet(items=$items, support=$support, confidence=$confidence, lift=$lift)"
}
