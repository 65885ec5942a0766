/*
 * Downloads one design element and copies it into target. The whole response is read into one byte
 * array before anything is written, so a failed request leaves target untouched.
 */
package de.obberix.dlp

import io.ktor.client.request.get
import kotlinx.coroutines.CoroutineScope
import java.io.OutputStream

/**
 * The download of DLP.design(DesignDownloadRequest, target): fetches designElements/<id><extension>
 * and writes the bytes to target.
 */
class DLPDesignClosure2(
    private val dlp: DLP,
    private val request: DLP.DesignDownloadRequest,
    private val target: OutputStream
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val bytes = dlp.httpClient.get<ByteArray> {
            dlp.templateRequest(this)
            dlp.appendToPath(url, "designElements", "${request.designElementId}${request.extension}")
        }
        // target is neither flushed nor closed here; that is left to the caller.
        target.write(bytes)
    }
}
