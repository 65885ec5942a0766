/*
 * Builds the Adobe IMS authorization URL and exchanges an authorization code or a refresh token
 * for a Token at the token endpoint. Both exchanges share one form submission that differs only in
 * grant_type and in the key that carries the code or refresh token. The JSON reply is decoded into
 * Token.
 */
package de.brilaro.adobe.client

import de.brilaro.adobe.client.response.Token
import de.brilaro.adobe.client.util.addDefaultResponseValidationWithErrorContent
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.client.request.forms.submitForm
import io.ktor.http.Parameters
import io.ktor.http.URLBuilder
import io.ktor.http.takeFrom
import kotlinx.serialization.json.Json

/**
 * The Adobe sign-in (IMS, OAuth2): the authorization page and the token endpoint, where an
 * authorization code or a refresh token is exchanged for an access token.
 */
class AdobeAuthClient(private val imsUrl: String = "https://ims-na1.adobelogin.com/ims/") {
    private val httpClient = HttpClient(CIO) {
        install(JsonFeature) {
            // Unknown keys in replies are ignored, so extra fields in a token response do not
            // break decoding.
            serializer = KotlinxSerializer(Json { ignoreUnknownKeys = true })
        }
        addDefaultResponseValidationWithErrorContent()
    }

    fun getAuthUrl(clientId: String, redirectUri: String, locale: String?, scope: String): String {
        // imsUrl is joined to the relative paths by plain concatenation, so it needs a trailing
        // slash, as the default has.
        val url = URLBuilder().takeFrom(imsUrl + "authorize/v2")
        url.parameters.append("client_id", clientId)
        url.parameters.append("redirect_uri", redirectUri)
        url.parameters.append("scope", scope)
        url.parameters.append("response_type", "code")
        // locale is optional and is left out of the URL when null.
        if (locale != null) {
            url.parameters.append("locale", locale)
        }
        return url.buildString()
    }

    suspend fun submitAuthorizationCode(clientId: String, clientSecret: String, redirectUri: String, code: String): Token {
        return token(clientId, clientSecret, redirectUri, "authorization_code", "code", code)
    }

    suspend fun submitRefreshToken(clientId: String, clientSecret: String, redirectUri: String, refreshToken: String): Token {
        // Sends grant_type=refresh_token with the value under the refresh_token key, next to the
        // client id, secret and redirect URI.
        return token(clientId, clientSecret, redirectUri, "refresh_token", "refresh_token", refreshToken)
    }

    private suspend fun token(clientId: String, clientSecret: String, redirectUri: String, grantType: String, key: String, value: String): Token {
        // The declared return type Token tells Ktor what to decode the response body into.
        return httpClient.submitForm(imsUrl + "token/v3", Parameters.build {
            append("grant_type", grantType)
            append("client_id", clientId)
            append("client_secret", clientSecret)
            append("redirect_uri", redirectUri)
            append(key, value)
        })
    }
}
