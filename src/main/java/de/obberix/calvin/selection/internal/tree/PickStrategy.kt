package de.obberix.calvin.selection.internal.tree

/**
 * How a grouping node chooses the child for its next pick.
 */
enum class PickStrategy {
    PICK_BY_ROUND_ROBIN,
    PICK_BY_EQUAL_DISTRIBUTION
}
