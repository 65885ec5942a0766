/*
 * Groups Ints by their own value, so Kotlin Grouping operations count equal values; for example,
 * eachCount on [2, 2, 5] gives {2=2, 5=1}.
 */
package de.brilaro.cewe.applib_book.utils

class UtilPhotobookGetAddonsWithQuantityInlinedGroupingByClosure(private val source: Iterable<Int>) : Grouping<Int, Int> {
    override fun keyOf(element: Int): Int {
        return element
    }

    override fun sourceIterator(): Iterator<Int> = source.iterator()
}
