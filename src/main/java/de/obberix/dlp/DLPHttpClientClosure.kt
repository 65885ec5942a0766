/*
 * A reusable configuration block for a Ktor HttpClient on the CIO engine, built from a DLP
 * instance. When it is invoked, it installs JSON handling, gzip and identity content encoding, and
 * timeouts read from the instance's config. It also adds a response validator that passes each
 * response to DLP.responseValidator.
 */
package de.obberix.dlp

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.cio.CIOEngineConfig
import io.ktor.client.features.HttpResponseValidator
import io.ktor.client.features.HttpTimeout
import io.ktor.client.features.compression.ContentEncoding
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.http.ContentType
import kotlinx.serialization.json.Json

class DLPHttpClientClosure(private val dlp: DLP) : (HttpClientConfig<CIOEngineConfig>) -> Unit {

    override fun invoke(httpClientConfig: HttpClientConfig<CIOEngineConfig>) {
        httpClientConfig.install(JsonFeature) {
            serializer = KotlinxSerializer(Json(builderAction = DLPHttpClientClosure1x1x1))
            // Accepting any content type means response bodies are parsed as JSON even when the
            // server labels them otherwise.
            acceptContentTypes = listOf(ContentType.Any)
        }
        httpClientConfig.install(ContentEncoding) {
            gzip()
            identity()
        }
        httpClientConfig.install(HttpTimeout) {
            // The timeouts are copied once, when the client is configured. Later config changes do
            // not reach an existing client.
            requestTimeoutMillis = dlp.config.requestTimeoutMillis
            connectTimeoutMillis = dlp.config.connectTimeoutMillis
            socketTimeoutMillis = dlp.config.socketTimeoutMillis
        }
        httpClientConfig.HttpResponseValidator {
            validateResponse {
                // This runs on every response. An exception thrown here fails the request call.
                DLP.responseValidator(it)
            }
        }
    }
}
