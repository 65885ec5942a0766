/*
 * Builds a header under the key "timestamp" and reads it back as epoch milliseconds. The vararg
 * reader picks the first such header and hands its value to the string parser, so both readers use
 * one format.
 */
package de.brilaro.http_utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Creates and reads the timestamp header.
 * It needs to be formatted like '2016-09-21T11:14:00'.
 */
object HeaderTimestamp {

    @JvmStatic
    fun create(timestamp: String) = Header("timestamp", timestamp)

    @JvmStatic
    fun hasTimestamp(vararg headers: Header) = headers.any { it.key == "timestamp" }

    @JvmStatic
    fun timeOfOrNull(timestamp: String): Long? {
        return try {
            // A new formatter is made per call because SimpleDateFormat is not thread-safe.
            // Parsing uses the JVM default time zone.
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(timestamp).time
        } catch (e: ParseException) {
            null
        }
    }

    @JvmStatic
    fun timeOfOrNull(vararg headers: Header): Long? {
        // Later duplicate timestamp headers are ignored.
        val header = headers.find { it.key == "timestamp" } ?: return null
        return timeOfOrNull(header.value)
    }
}
