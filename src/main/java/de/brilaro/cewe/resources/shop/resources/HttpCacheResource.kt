/*
 * Caches a single HTTP resource in the global HttpCache, identified by URL and timestamp string. A
 * ResourceRequest carries the timestamp as a header, and the time parsed from that header is used
 * both when storing and when looking up a response. Responses outside 200..299 throw and are never
 * stored.
 */
package de.brilaro.cewe.resources.shop.resources

import de.brilaro.http_utils.Header
import de.brilaro.http_utils.HeaderTimestamp
import de.brilaro.http_utils.HttpCache
import de.brilaro.http_utils.HttpRequest
import de.brilaro.http_utils.HttpResponse
import de.brilaro.http_utils.SimpleHttp

open class HttpCacheResource(val request: ResourceRequest): CacheResource {

    override val id = "${request.url}||${request.timestamp}"

    constructor(url: String, timestamp: String): this(ResourceRequest(url, timestamp))

    private fun putIntoCache(response: HttpResponse){
        // Without a parsable timestamp header, the response is stamped with the current time.
        HttpCache.getGlobalCache().putResponse(request, response, request.headerTime ?: System.currentTimeMillis())
    }

    fun getFromCacheOrNull(): HttpResponse? {
        // Falls back to 0L when the timestamp header yields no time.
        return HttpCache.getWithTimestampAtLeast(request, request.headerTime ?: 0L)
    }

    /**
     * Must be executed from a background thread
     */
    override fun provideToCache() {
        provideToCacheWithResponseHandler {}
    }

    /**
     * Must be executed from a background thread
     */
    fun provideToCacheWithResponseHandler(handler: (HttpResponse) -> Unit){
        // An existing entry skips both the request and the handler. The handler runs before
        // storing, so a throwing handler leaves nothing cached.
        if (HttpCache.getGlobalCache().hasResponse(request))
            return
        val response = request.sendOrThrow()
        handler(response)
        putIntoCache(response)
    }

    /**
     * Must be executed from a background thread
     */
    fun get(): HttpResponse{
        return getFromCacheOrNull() ?: request.sendOrThrow().also { putIntoCache(it) }
    }

    override fun removeFromCache() {
        HttpCache.getGlobalCache().remove(request)
    }

    class ResourceRequest(url: String, val timestamp: String): HttpRequest(){

        init {
            this.url = url
            headers = arrayOf<Header>(HeaderTimestamp.create(timestamp))
        }

        /**
         * Declared after the init block, so headers already hold the timestamp header when this is
         * evaluated.
         */
        val headerTime = HeaderTimestamp.timeOfOrNull(*headers)

        /**
         * Must be executed from a background thread
         */
        fun sendOrThrow(): HttpResponse{
            return send().also {
                if (it.code !in 200..299)
                    throw SimpleHttp.UnexpectedResponse(url, it)
            }
        }
    }
}
