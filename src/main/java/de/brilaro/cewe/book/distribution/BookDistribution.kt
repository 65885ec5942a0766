/*
 * Data model mapping a book to double pages, each holding optional lists of element ids per side.
 */
package de.brilaro.cewe.book.distribution

import std.datasource.abstractions.dao.Id

data class BookDistribution(var pages: List<DoublePage> = emptyList()) {
    data class DoublePage(var left: List<PageElement>?, var right: List<PageElement>?) {
        data class PageElement(var id: Id)
    }
}
