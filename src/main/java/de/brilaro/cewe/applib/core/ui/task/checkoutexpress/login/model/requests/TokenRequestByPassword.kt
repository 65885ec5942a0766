package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.requests

import android.net.Uri
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Asks the token endpoint (the connect target) for a token with the user's login and password
 * (OAuth 2 password grant); the answer is the endpoint's JSON as it comes.
 */
class TokenRequestByPassword(
    private val redirectUri: Uri,
    private val clientID: String,
    private val clientSecret: String,
    private val username: String,
    private val password: String,
) {
    fun getJSONTokenResponse(): String = requestToken(
        redirectUri,
        mapOf(
            "grant_type" to "password",
            "username" to username,
            "password" to password,
            "client_id" to clientID,
            "client_secret" to clientSecret,
        )
    )

    companion object {
        /**
         * Posts the form to the token endpoint and returns its answer; an answer other than 200
         * fails with the endpoint's text.
         */
        @JvmStatic
        fun requestToken(endpoint: Uri, form: Map<String, String>): String {
            val body = form.entries.joinToString("&") { "${URLEncoder.encode(it.key, "UTF-8")}=${URLEncoder.encode(it.value, "UTF-8")}" }
            val con = URL(endpoint.toString()).openConnection() as HttpURLConnection
            try {
                con.requestMethod = "POST"
                con.doOutput = true
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                con.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                val ok = con.responseCode == HttpURLConnection.HTTP_OK
                val text = (if (ok) con.inputStream else con.errorStream)?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
                if (!ok) throw java.io.IOException("token request failed (${con.responseCode}): $text")
                return text
            } finally {
                con.disconnect()
            }
        }
    }
}
