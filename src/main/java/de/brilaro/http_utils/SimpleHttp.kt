package de.brilaro.http_utils

import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

/**
 * GET requests whose answers are kept in the HttpCache for a given time.
 */
object SimpleHttp {
    /**
     * Decides whether an answer is stored in the cache.
     */
    interface ResponseChecker {
        fun putIntoCache(request: HttpRequest, response: HttpResponse): Boolean
    }

    /**
     * An answer with another status code than the caller expects.
     */
    class UnexpectedResponse(val url: String, val response: HttpResponse) :
        Exception("unexpected response " + response.code + " from " + url)

    /**
     * The answer for url: from the cache when it is younger than cacheDuration (ms), else fetched; a
     * successful answer is stored unless the checker refuses it.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun getResponse(url: String, cacheDuration: Long, checker: ResponseChecker?, vararg headers: Header): HttpResponse {
        val request = HttpRequest(url, *headers)
        val cache = HttpCache.getGlobalCache()
        if (cacheDuration > 0) {
            cache.getIfNotOlderThan(request, System.currentTimeMillis() - cacheDuration)?.let { return it }
        }
        val response = request.send()
        if (cacheDuration > 0 && response.code in 200..299 && (checker == null || checker.putIntoCache(request, response))) {
            cache.putResponse(request, response, System.currentTimeMillis())
        }
        return response
    }

    @Throws(IOException::class, UnexpectedResponse::class)
    private fun text(url: String, cacheDuration: Long): String {
        val response = getResponse(url, cacheDuration, null)
        if (response.code != 200) {
            throw UnexpectedResponse(url, response)
        }
        return String(response.content, Charsets.UTF_8)
    }

    @JvmStatic
    @Throws(IOException::class, UnexpectedResponse::class)
    fun getJsonObject(url: String, cacheDuration: Long): JSONObject = JSONObject(text(url, cacheDuration))

    @JvmStatic
    @Throws(IOException::class, UnexpectedResponse::class)
    fun getJsonArray(url: String, cacheDuration: Long): JSONArray = JSONArray(text(url, cacheDuration))
}
