/*
 * Left and right pages, each an empty Page unless given.
 */
package de.obberix.calvin.layout.distribution.data

import de.obberix.calvin.internal.freeze

data class DoublePage(val leftPage: Page = Page(), val rightPage: Page = Page()) {
    init {
        freeze(this)
    }
}
