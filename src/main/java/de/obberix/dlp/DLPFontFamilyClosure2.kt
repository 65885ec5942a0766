package de.obberix.dlp

import io.ktor.client.request.get
import io.ktor.client.request.parameter
import kotlinx.coroutines.CoroutineScope
import java.io.OutputStream

/**
 * The download of DLP.fontFamily(FontFamilyDownloadRequest, target): fetches
 * fontFamilies/<family><extension>, optionally of one font style, and writes the bytes to target.
 */
class DLPFontFamilyClosure2(
    private val dlp: DLP,
    private val request: DLP.FontFamilyDownloadRequest,
    private val target: OutputStream
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val bytes = dlp.httpClient.get<ByteArray> {
            dlp.templateRequest(this)
            dlp.appendToPath(url, "fontFamilies", "${request.family}${request.extension}")
            parameter("fontStyle", request.fontStyle)
        }
        target.write(bytes)
    }
}
