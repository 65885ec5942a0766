/*
 * Orders DTOs by DTRating from high to low, with a missing rating counted as 0; for ratings 5 and
 * 2, compare returns negative, so the 5 comes first.
 */
package de.brilaro.cewe.applib_book.assistent.photobook

import kotlin.comparisons.compareValues
import std.datasource.DTO
import std.datasource.abstractions.dao.DTRating

class StyleSelectionFragmentPhotobookInitAdapterInlinedSortedByDescendingClosure<T> : Comparator<T> {
    override fun compare(docA: T, docB: T): Int {
        val ratingA = (docA as DTO).get(DTRating::class.java).getOrDefault(0L) as Long
        val ratingB = (docB as DTO).get(DTRating::class.java).getOrDefault(0L) as Long
        return compareValues(ratingB, ratingA)
    }
}
