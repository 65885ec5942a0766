package de.obberix.calvin.selection.ranking

import de.obberix.calvin.internal.freeze

/**
 * Value that is ranked within a value set by its [rank].
 *
 * @property value the ranked value.
 * @property rank the rank of the value referenced by [value] within the containing value set.
 */
data class RankedValue<T>(val rank: Int, val value: T) {
    /**
     * Freezes each instance as soon as it is constructed.
     */
    init {
        freeze()
    }
}
