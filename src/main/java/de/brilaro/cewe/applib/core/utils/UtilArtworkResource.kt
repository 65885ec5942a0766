package de.brilaro.cewe.applib.core.utils

import de.brilaro.cewe.resources.shop.resources.HttpCacheResource
import de.brilaro.cewe.resources.shop.resources.SvgCacheResourceDocument
import de.brilaro.cewe.xtci.model.shop_system.Asset
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.http_utils.SimpleHttp
import io.Streams
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID
import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.Document
import org.w3c.dom.Node
import org.xml.sax.SAXException
import std.Result
import std.datasource.DS
import std.datasource.DSErr
import std.datasource.DSHandle
import std.datasource.DataSource
import std.datasource.abstractions.dao.Id

/**
 * Writes a new artwork resource with the given suffix to this [DataSource] using
 * [exceptionalWriter]. Returns the [Id] of the added artwork resource, or null if writing failed.
 */
private fun DataSource.addArtworkResource(
    suffix: String, exceptionalWriter: (OutputStream) -> Unit
): Id? {
    // The name is unique per call through a random UUID, so repeated adds of the same asset never
    // overwrite each other; an empty suffix yields a name ending in a bare dot.
    val id = Id.create(
        id,
        "artwork",
        "${UUID.randomUUID()}.$suffix"
    )
    val resultDS = DS.write(this as DSHandle, id) { outputStream ->
        try {
            exceptionalWriter(outputStream)
            return@write Result.none()
        } catch (t: Throwable) {
            // Interruptions are rethrown rather than turned into an error result, so a cancelled
            // thread stops instead of continuing with a null id.
            Interrupt.rethrow(t)
            return@write Result.err(DSErr.auto(t))
        }
    }
    // A failed write is logged here and reported only as null; callers cannot see the error
    // itself.
    if (!resultDS.logErr().isOk) return null
    return id
}

/**
 * Convenience function to convert a [HttpCacheResource] into its [InputStream] form and add it to
 * the given [DataSource].
 */
private fun DataSource.addArtworkHttpCacheResource(httpCacheResource: HttpCacheResource): Id? {
    // The suffix is whatever follows the last dot of the URL, or empty when there is none, e.g.
    // "a/b/c.png" gives "png".
    val suffix = httpCacheResource.request.url.substringAfterLast('.', "")
    return httpCacheResource.get().content.inputStream().use {
        addArtworkResource(it, suffix)
    }
}

/**
 * Mutating function that adds the given [Asset] to the DataSource and returns its [Id].
 *
 * If the asset represents an SVG it will also copy all linked image resources as newly created
 * artwork resources. The links will be updated to use the new artwork resources.
 *
 * @param asset The asset value object, which contains the url and timestamp of the asset resource
 * @return The [Id] of the newly added artwork resource
 */
@Throws(SimpleHttp.UnexpectedResponse::class, IOException::class, ParserConfigurationException::class, SAXException::class)
fun DataSource.addArtworkResourceFromAsset(asset: Asset): Id? {
    // Both value and timestamp must be set; a missing one throws a NullPointerException before
    // anything is written.
    val httpCacheResource = HttpCacheResource(asset.value!!, asset.timestamp!!)
    val svgCacheResourceDocument =
        SvgCacheResourceDocument.getOrNull(httpCacheResource)

    // If it is a not an SVG, it can be processed as before by copying the resource.
    if (svgCacheResourceDocument == null) return addArtworkHttpCacheResource(httpCacheResource)

    // If there are images that are linked inside the SVG and those resources must be fetched, too
    for (imageHrefAttributeCacheResource in svgCacheResourceDocument.imageHrefAttributeCacheResources) {
        // The first linked image that fails to be stored aborts the whole asset, and images stored
        // before it stay in the data source.
        val id = addArtworkHttpCacheResource(imageHrefAttributeCacheResource) ?: return null
        // The href is rewritten in the parsed document, so the SVG must be saved only after this
        // loop to contain the new ids.
        imageHrefAttributeCacheResource.hrefAttributeNode.nodeValue = id.toJson()
    }

    return addArtworkResource("svg") { outputStream ->
        svgCacheResourceDocument.saveToStream(outputStream)
    }
}

/**
 * Mutating function that adds the given [InputStream] to the DataSource and returns its [Id].
 *
 * Please make sure, [inputStream] is always closed by using `Stream.use {}`.
 *
 * @param inputStream Stream of the artwork file that will be transferred
 * @return The [Id] of the newly added artwork resource
 */
fun DataSource.addArtworkResource(inputStream: InputStream, suffix: String): Id? {
    // The stream is not closed here; the caller owns it.
    return addArtworkResource(suffix) { outputStream ->
        Streams.transfer(inputStream, outputStream)
    }
}

/**
 * Mutating function that adds the given [InputStream] to the DataSource (twice) and returns both
 * artwork [Id]s.
 *
 * The stream must be a SVG XML document. All paths with an id that contains none of `_flat`,
 * `_back` or `_front` are removed and the result is saved as the mask. A copy of the mask whose
 * paths get a white stroke and a transparent fill is saved as the outline.
 *
 * Both [Id]s are persisted by the [DataSource].
 *
 * @param inputStream Stream of the artwork file that will be transferred
 * @return The [Id] of the mask SVG and the [Id] of the outline SVG
 */
@Throws(IOException::class, ParserConfigurationException::class, SAXException::class)
fun DataSource.addArtworkResourceExtractSVGPath(inputStream: InputStream): Pair<Id?, Id?> {
    val documentBuilderFactory = DocumentBuilderFactory.newInstance()
    // Keep the parser from resolving external entities; not every parser supports these features
    runCatching { documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false) }
    // Each feature is set separately so that a parser rejecting one still gets the others.
    runCatching { documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false) }
    runCatching { documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false) }
    val documentBuilder: DocumentBuilder = documentBuilderFactory.newDocumentBuilder()
    val document: Document = documentBuilder.parse(inputStream)

    // Removing a node during this walk relies on the iterator tolerating a live node list that
    // shrinks; the kept/removed decision uses a plain substring match, so "x_front2" is kept.
    document.getElementsByTagName("path").iterator().forEach { n: Node ->
        val attributes = n.attributes
        val id = attributes.getNamedItem("id")?.nodeValue

        val keep = if (id != null) {
            listOf("_flat", "_back", "_front").any {
                id.contains(it)
            }
        } else {
            // paths without an ID are kept
            true
        }

        if (!keep) {
            // Removal affects the document itself, so both the mask and the outline below are
            // built from the filtered paths.
            n.parentNode.removeChild(n)
        }
    }

    // Save the non-transformed vector graphic to the data source
    val id = addArtworkResource("svg") { os ->
        // Write document to the stream
        document.writeToOutputStream(os)
    }

    // Duplicate the document so both can be filled with data
    val transformedDocument = document.clone()

    // The clone is changed here, leaving the already saved mask document untouched.
    transformedDocument.getElementsByTagName("path").iterator().forEach { n: Node ->
        if (n.attributes.getNamedItem("fill") != null) {
            n.attributes.removeNamedItem("fill")
        }

        // Inline style is dropped so that it cannot override the stroke and fill-opacity set
        // below.
        if (n.attributes.getNamedItem("style") != null) {
            n.attributes.removeNamedItem("style")
        }

        val white = transformedDocument.createAttribute("stroke")
        white.value = "#ffffff"
        n.attributes.setNamedItem(white)

        val opacity = transformedDocument.createAttribute("fill-opacity")
        opacity.value = "0.0"
        n.attributes.setNamedItem(opacity)
    }

    // Save the transformed, outlined vector graphic to the data source
    val transformedId = addArtworkResource("svg") { os ->
        // Write document to the stream
        transformedDocument.writeToOutputStream(os)
    }

    // Either id is null when its own write failed; one can succeed while the other fails.
    return Pair(id, transformedId)
}
