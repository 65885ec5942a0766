/*
 * Parses an SVG into a DOM, either from a stream or from the cached HTTP response of a URL ending
 * in ".svg", with external entity and DTD loading turned off where the parser supports it. The
 * parsed document and a timestamp are kept together. From the document it collects the href or
 * xlink:href attributes of image elements whose values start with "http", and wraps each one as an
 * HTTP cache resource that carries the same timestamp. Each wrapper keeps the live attribute node,
 * so a changed node value is what saveToStream writes out.
 */
package de.brilaro.cewe.resources.shop.resources

import de.brilaro.http_utils.HttpResponse
import de.brilaro.xml.serializer.reflection.XMLHelper
import java.io.InputStream
import java.io.OutputStream
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.w3c.dom.Node

/**
 * Handles the svg document.
 * Detects [HrefAttributeCacheResource] from image tags from the dom tree.
 */
class SvgCacheResourceDocument(
    val timestamp: String,
    val document: Document,
) {
    companion object {
        @JvmStatic
        fun isSvg(url: String): Boolean {
            // The suffix check ignores case, so "a/B.SVG" matches while "a.svg?x=1" does not.
            return url.endsWith(".svg", true)
        }

        @JvmStatic
        fun parse(timestamp: String, inputStream: InputStream): SvgCacheResourceDocument {
            val factory = DocumentBuilderFactory.newInstance()
            // downloaded documents must not pull in external entities or DTDs; unsupported features are skipped
            runCatching { factory.setFeature("http://xml.org/sax/features/external-general-entities", false) }
            runCatching { factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false) }
            runCatching { factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false) }
            val documentBuilder = factory.newDocumentBuilder()
            // Malformed XML throws here, and no wrapper is created.
            val document = documentBuilder.parse(inputStream)
            return SvgCacheResourceDocument(timestamp, document)
        }

        @JvmStatic
        fun parse(timestamp: String, httpResponse: HttpResponse): SvgCacheResourceDocument {
            // The use block closes the content stream once parsing finishes, whether it succeeds
            // or throws.
            return httpResponse.content.inputStream().use { parse(timestamp, it) }
        }

        @JvmStatic
        fun getOrNull(resource: HttpCacheResource): SvgCacheResourceDocument? {
            // The provider is a lambda, so resource.get() runs only after the URL has passed the
            // SVG check.
            return getFromResponseProviderOrNull(resource) { resource.get() }
        }

        @JvmStatic
        internal fun getFromResponseProviderOrNull(
            resource: HttpCacheResource,
            responseProvider: () -> HttpResponse?
        ): SvgCacheResourceDocument? {
            if (!isSvg(resource.request.url)) {
                return null
            }

            val httpResponse = responseProvider()
            // A null response gives null, and the request's timestamp becomes the document's
            // timestamp.
            return httpResponse?.let { SvgCacheResourceDocument.parse(resource.request.timestamp, it) }
        }

    }

    /**
     * The cache resource URL is the attribute's value at the time it is built.
     */
    class HrefAttributeCacheResource(
        val hrefAttributeNode: Node,
        timestamp: String
    ) :
        HttpCacheResource(hrefAttributeNode.nodeValue, timestamp)

    /**
     * The list is rebuilt from the DOM on every access.
     */
    val imageHrefAttributeCacheResources: List<HrefAttributeCacheResource>
        get() {
            val attributeNodes = mutableListOf<Node>()

            val imageNodes = document.getElementsByTagName("image")


            for (i in 0 until imageNodes.length) {
                val attributeMap = imageNodes.item(i).attributes
                // Plain href wins over xlink:href; the factory is not namespace-aware by default,
                // so the qualified name "xlink:href" matches as written.
                val namedItem = attributeMap.getNamedItem("href")
                    ?: attributeMap.getNamedItem("xlink:href")
                if (namedItem != null) {
                    val hrefValue = namedItem.nodeValue
                    // The prefix match keeps http and https URLs but skips data: and relative
                    // references.
                    if (hrefValue.startsWith("http", ignoreCase = true)) {
                        attributeNodes.add(namedItem)
                    }
                }
            }

            return attributeNodes.map { HrefAttributeCacheResource(it, timestamp) }
        }


    fun saveToStream(outputStream: OutputStream) {
        XMLHelper.transform(document, outputStream)
    }
}
