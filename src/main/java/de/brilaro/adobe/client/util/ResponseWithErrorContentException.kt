/*
 * Turns a failed HTTP response into an exception that records the status code and, for non-blank
 * JSON bodies, parses the body into ErrorContent with the client's installed JSON serializer; the
 * message combines the response, its text and that content.
 */
package de.brilaro.adobe.client.util

import io.ktor.client.call.TypeInfo
import io.ktor.client.features.feature
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.utils.io.core.ByteReadPacket
import io.ktor.utils.io.core.toByteArray
import java.lang.reflect.ParameterizedType
import java.nio.ByteBuffer
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import kotlinx.serialization.Serializable

class ResponseWithErrorContentException(response: HttpResponse, responseText: String) : IllegalStateException() {
    val statusCode = response.status.value

    // keep names in sync with oauth error message names
    @Serializable
    data class ErrorContent(
        val code: Int? = null,
        val description: String = "",
        val error: String = "",
        val error_description: String = "",
        val error_uri: String = "",
    )

    /**
     * Stays null when the body is blank, is not JSON, or the client has no JSON feature installed.
     */
    val content = run {
        if (responseText.isBlank()) return@run null
        /**
         * Parameters such as charset are dropped so only type and subtype are matched.
         */
        val type = response.contentType()?.withoutParameters() ?: return@run null
        if (!ContentType.Application.Json.match(type)) return@run null

        @OptIn(ExperimentalStdlibApi::class)
        val serializer = response.call.client?.feature(JsonFeature)?.serializer ?: return@run null

        @OptIn(ExperimentalStdlibApi::class)
        val typeReceived = typeOf<ErrorContent>().javaType
        // the magic to retrieve the correct information...
        val typeInfo = TypeInfo(ErrorContent::class, typeReceived, typeOf<ErrorContent>())
        /**
         * Parses the text passed in rather than reading the response body itself.
         */
        serializer.read(typeInfo, ByteReadPacket(ByteBuffer.wrap(responseText.toByteArray())) {}) as ErrorContent
    }
    /**
     * Declared after content, so content is already computed when this string is built.
     */
    override val message: String = "Bad response: $response, Text: $responseText, Content: $content"
}
