/*
 * Pick strategies for leaf items; the only one picks by media score.
 */
package de.obberix.calvin.selection.internal.tree

enum class PickStrategyLeaf {
    PICK_BY_MEDIA_SCORE
}
