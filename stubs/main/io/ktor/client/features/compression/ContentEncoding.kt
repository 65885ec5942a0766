// Stand-in for ktor 1.x's ContentEncoding feature (io.ktor:ktor-client-encoding 1.x is not
// served). Only what the DLP client calls: gzip() and identity(). It asks for the configured
// encodings and decodes gzip bodies before the JSON feature reads them.
package io.ktor.client.features.compression

import io.ktor.client.HttpClient
import io.ktor.client.features.HttpClientFeature
import io.ktor.client.request.HttpRequestPipeline
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponseContainer
import io.ktor.client.statement.HttpResponsePipeline
import io.ktor.http.HttpHeaders
import io.ktor.util.AttributeKey
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.core.readBytes
import java.util.zip.GZIPInputStream

class ContentEncoding(private val encodings: List<String>) {

    class Config {
        internal val encodings = mutableListOf<String>()

        /**
         * Ktor's gzip() and identity() also take an optional quality for the Accept-Encoding
         * header, but these take none.
         */
        fun gzip() {
            encodings += "gzip"
        }

        fun identity() {
            encodings += "identity"
        }
    }

    companion object : HttpClientFeature<Config, ContentEncoding> {
        override val key: AttributeKey<ContentEncoding> = AttributeKey("HttpEncoding")

        override fun prepare(block: Config.() -> Unit): ContentEncoding =
            ContentEncoding(Config().apply(block).encodings.toList())

        override fun install(feature: ContentEncoding, scope: HttpClient) {
            scope.requestPipeline.intercept(HttpRequestPipeline.State) {
                if (feature.encodings.isNotEmpty() && !context.headers.contains(HttpHeaders.AcceptEncoding)) {
                    context.header(HttpHeaders.AcceptEncoding, feature.encodings.joinToString(","))
                }
            }
            scope.responsePipeline.intercept(HttpResponsePipeline.Receive) { (info, body) ->
                if (body !is ByteReadChannel) return@intercept
                // Only a Content-Encoding of exactly gzip is decoded here. Ktor's feature splits a
                // comma-separated list, decodes each encoding in turn, and throws for an encoding
                // it has no decoder for.
                if (context.response.headers[HttpHeaders.ContentEncoding]?.trim() != "gzip") return@intercept
                val packed = body.readRemaining(Long.MAX_VALUE, 0).readBytes()
                val bytes = GZIPInputStream(packed.inputStream()).use { it.readBytes() }
                proceedWith(HttpResponseContainer(info, ByteReadChannel(bytes)))
            }
        }
    }
}
