package de.obberix.dlp

import io.ktor.http.encodeURLPath

/**
 * Encodes one path segment of DLP.appendToPath for the URL.
 */
object DLPAppendToPathPathsClosure2 : (String) -> CharSequence {
    override fun invoke(segment: String): CharSequence = segment.encodeURLPath()
}
