/*
 * Holds the start and end instants of a computed time span.
 */
package de.obberix.calvin.selection.internal.data

import com.soywiz.klock.DateTime

internal data class DateRange(
    val startDate: DateTime,
    val endDate: DateTime
)
