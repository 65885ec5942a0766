/*
 * Sort strategies for tree nodes, each mapped to a node comparator by toComparator.
 */
package de.obberix.calvin.selection.internal.tree

enum class SortStrategyNode {
    COMPARE_BY_PRIMARY_SIZE_DESC,
    COMPARE_BY_NEAR_DUPLICATES_AND_INTEREST_CONTENT_DESC,
    COMPARE_BY_INTEREST_CONTANT_DESC,
    COMPARE_BY_MAX_MEDIA_SCORE
}
