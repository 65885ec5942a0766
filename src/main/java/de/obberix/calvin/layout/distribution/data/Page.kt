/*
 * Ordered distribution items on one page, empty by default.
 */
package de.obberix.calvin.layout.distribution.data

import de.obberix.calvin.internal.freeze

data class Page(val mediaItems: List<DistributionItem> = listOf()) {
    init {
        freeze(this)
    }
}
