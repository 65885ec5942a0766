/*
 * Maps an instant to the span it falls in. logicalDay gives a day running from 5 AM to the next 5
 * AM, and daytime gives one of four parts of the day. Both read the hour ranges below, and both
 * count hours before 5 AM with the previous day.
 */
@file:JvmName("DateRangeKt")

package de.obberix.calvin.selection.internal.data

import com.soywiz.klock.DateTime
import com.soywiz.klock.DateTimeSpan
import de.obberix.calvin.data.MediaItem

private val RANGE_MORNING = 5..11
private val RANGE_AFTERNOON = 12..16
private val RANGE_EVENING = 17..20
private val RANGE_NIGHT = 21..23
private val RANGE_NIGHT_PREVIOUS_DAY = 0..4

internal fun MediaItem.datetime(): DateTime = DateTime(metadata.timestamp)

internal fun logicalDay(
    date: DateTime
): DateRange {
    // a logical day starts at 5 AM, earlier hours belong to the previous day
    val startDate: DateTime = if (date.hours in RANGE_NIGHT_PREVIOUS_DAY) {
        // E.g. 3 AM on the 10th yields 5 AM on the 9th to 5 AM on the 10th.
        DateTime(date.year, date.month, date.dayOfMonth, 5, 0, 0) - DateTimeSpan(days = 1)
    } else {
        DateTime(date.year, date.month, date.dayOfMonth, 5, 0, 0)
    }
    val endDate: DateTime = startDate + DateTimeSpan(days = 1).timeSpan

    return DateRange(
        startDate = startDate,
        endDate = endDate
    )
}

internal fun daytime(
    date: DateTime
): DateRange {
    val offsetFiveAM = DateTimeSpan(hours = 5)
    val offsetTwelvePM = DateTimeSpan(hours = 12)
    val offsetFivePM = DateTimeSpan(hours = 17)
    val offsetNinePM = DateTimeSpan(hours = 21)

    val startTime: DateTime
    val endTime: DateTime
    val morningStartDate: DateTime = DateTime(date.year, date.month, date.dayOfMonth)
    when (date.hours) {
        in RANGE_MORNING -> {
            startTime = morningStartDate + offsetFiveAM
            val t = morningStartDate + offsetTwelvePM
            // Ending 0.1 ms before the next part starts keeps adjacent ranges from sharing an
            // instant.
            endTime = t - DateTimeSpan(milliseconds = 0.1)
        }

        in RANGE_AFTERNOON -> {
            startTime = morningStartDate + offsetTwelvePM
            val t2 = morningStartDate + offsetFivePM
            endTime = t2 - DateTimeSpan(milliseconds = 0.1)
        }

        in RANGE_EVENING -> {
            startTime = morningStartDate + offsetFivePM
            val t3 = morningStartDate + offsetNinePM
            endTime = t3 - DateTimeSpan(milliseconds = 0.1)
        }

        in RANGE_NIGHT -> {
            startTime = morningStartDate + offsetNinePM
            // Night crosses midnight, e.g. 22:00 on the 10th gives 21:00 on the 10th up to just
            // before 5:00 on the 11th.
            val t4 = morningStartDate + DateTimeSpan(days = 1) + offsetFiveAM
            endTime = t4 - DateTimeSpan(milliseconds = 0.1)
        }

        in RANGE_NIGHT_PREVIOUS_DAY -> {
            // Hours 0–4 belong to the night that began at 21:00 the day before, so 02:00 on the
            // 11th gets the same range as 22:00 on the 10th.
            startTime = DateTime(date.year, date.month, date.dayOfMonth).minus(DateTimeSpan(days = 1)) + offsetNinePM
            val t4 = DateTime(date.year, date.month, date.dayOfMonth) + offsetFiveAM
            endTime = t4 - DateTimeSpan(milliseconds = 0.1)
        }

        else -> {
            // A when over an Int needs an else branch, but hours 0–23 all fall in the ranges
            // above.
            startTime = date
            endTime = date
        }
    }
    return DateRange(
        startDate = startTime,
        endDate = endTime
    )
}
