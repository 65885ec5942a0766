/*
 * Closes the receiver and returns any Throwable thrown, or null on success.
 */
package de.obberix.calvin.internal

import java.io.Closeable

internal fun Closeable.closeQuietly() : Throwable? {
    return try {
        close()
        null
    } catch (e: Throwable) {
        e
    }
}
