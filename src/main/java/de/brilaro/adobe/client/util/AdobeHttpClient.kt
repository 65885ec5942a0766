package de.brilaro.adobe.client.util

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.features.defaultRequest
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.client.request.header
import io.ktor.util.AttributeKey
import kotlinx.serialization.json.Json

/**
 * Put into a request's attributes to send it without the Authorization header.
 */
val withoutAuthorizationMark = AttributeKey<Unit>("withoutAuthorization")

/**
 * The HTTP client of the Lightroom API: every request carries the API key and, unless marked
 * with withoutAuthorizationMark, the user's access token; JSON bodies are read with kotlinx
 * serialization; an error status throws ResponseWithErrorContentException.
 */
fun AdobeHttpClient(apiKey: String, accessToken: String): HttpClient = HttpClient(CIO) {
    install(JsonFeature) {
        serializer = KotlinxSerializer(Json { ignoreUnknownKeys = true })
    }
    defaultRequest {
        header("X-API-Key", apiKey)
        if (!attributes.contains(withoutAuthorizationMark)) {
            header("Authorization", "Bearer $accessToken")
        }
    }
    addDefaultResponseValidationWithErrorContent()
}
