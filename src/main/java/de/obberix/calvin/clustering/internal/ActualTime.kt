package de.obberix.calvin.clustering.internal

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The clock and calendar day of the clustering: the current time, and the local calendar day
 * (yyyy-MM-dd) that a media item's timestamp (milliseconds) falls on.
 */
object ActualTime {

    fun currentTimeMillis(): Long = System.currentTimeMillis()

    fun timestampToDate(timestamp: Long): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date(timestamp))
}
