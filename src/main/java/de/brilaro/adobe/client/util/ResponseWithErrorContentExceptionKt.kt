/*
 * Installs a call validator that rethrows Ktor response exceptions as
 * ResponseWithErrorContentException with the body text; other causes leave the handler without
 * throwing.
 */
@file:JvmName("ResponseWithErrorContentExceptionKt")

package de.brilaro.adobe.client.util

import io.ktor.client.HttpClientConfig
import io.ktor.client.features.HttpCallValidator
import io.ktor.client.features.ResponseException
import io.ktor.client.statement.readText

fun HttpClientConfig<*>.addDefaultResponseValidationWithErrorContent() {
    install(HttpCallValidator) {
        handleResponseException { cause ->
            val r = (cause as? ResponseException)?.response ?: return@handleResponseException
            val responseText = r.readText() // reading the response text is only possible once!
            // The text is read here once and handed over for parsing.
            throw ResponseWithErrorContentException(r, responseText)
        }
    }
}
