package de.obberix.calvin.layout.distribution.internal.data

import de.obberix.calvin.layout.distribution.data.PageConstraints

/**
 * The page constraints of a distribution together with the number of media items to distribute.
 */
data class PageConstraintsExtended(val pageConstraints: PageConstraints, val mediaItemsCount: Int) {
    val countOfPages: Int get() = pageConstraints.countOfPages
    val maxMediaItemsPerPage: Int get() = pageConstraints.maxMediaItemsPerPage
}

/** A double page holds two pages' worth of media items. */
val PageConstraintsExtended.maxMediaItemsPerDoublePage: Int
    get() = 2 * maxMediaItemsPerPage

fun countOfPages(constraints: PageConstraintsExtended): Int = constraints.countOfPages

/**
 * The book opens with a single right page and closes with a single left page, so its pages form
 * one double page more than half their count: 10 pages give 6 double pages.
 */
fun countOfDoublePages(constraints: PageConstraintsExtended): Int = constraints.countOfPages / 2 + 1

fun maxMediaItemsPerPage(constraints: PageConstraintsExtended): Int = constraints.maxMediaItemsPerPage

/** Media items per page when all items are spread evenly over all pages. */
fun averageMediaItemsPerPage(constraints: PageConstraintsExtended): Double =
    constraints.mediaItemsCount.toDouble() / constraints.countOfPages
