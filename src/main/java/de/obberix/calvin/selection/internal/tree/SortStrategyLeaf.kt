/*
 * Sort strategies for leaf items; the only one orders by media score, highest first.
 */
package de.obberix.calvin.selection.internal.tree

enum class SortStrategyLeaf {
    COMPARE_BY_MEDIA_SCORE_DESC
}
