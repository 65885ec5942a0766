/*
 * Page count and per-page item limit, passed to freeze on creation.
 */
package de.obberix.calvin.layout.distribution.data

import de.obberix.calvin.internal.freeze

data class PageConstraints(val countOfPages: Int, val maxMediaItemsPerPage: Int) {

    init {
        freeze(this)
    }
}
