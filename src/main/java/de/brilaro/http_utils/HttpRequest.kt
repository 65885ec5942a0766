package de.brilaro.http_utils

import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * A GET request of url with the given headers; together they name the answer in the HttpCache.
 */
open class HttpRequest() {
    @JvmField
    var url: String = ""

    @JvmField
    var headers: Array<Header> = emptyArray()

    constructor(url: String, vararg headers: Header) : this() {
        this.url = url
        this.headers = arrayOf(*headers)
    }

    /**
     * The key the cache stores the answer under.
     */
    val cacheKey: String
        get() = url + headers.joinToString("") { "|" + it.key + "=" + it.value }

    /**
     * Sends the request and reads the whole answer; must run on a background thread.
     */
    fun send(): HttpResponse {
        val con = URL(url).openConnection() as HttpURLConnection
        try {
            con.connectTimeout = 30_000
            con.readTimeout = 60_000
            for (h in headers) {
                con.setRequestProperty(h.key, h.value)
            }
            val code = con.responseCode
            val stream = if (code >= 400) con.errorStream else con.inputStream
            val body = ByteArrayOutputStream()
            stream?.use { it.copyTo(body) }
            return HttpResponse(code, body.toByteArray(), con.headerFields.filterKeys { it != null })
        } finally {
            con.disconnect()
        }
    }
}
