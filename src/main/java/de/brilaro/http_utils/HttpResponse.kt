package de.brilaro.http_utils

/**
 * A received answer: status code, body and response headers.
 */
class HttpResponse(
    @JvmField val code: Int,
    @JvmField val content: ByteArray,
    @JvmField val headers: Map<String, List<String>> = emptyMap()
)
