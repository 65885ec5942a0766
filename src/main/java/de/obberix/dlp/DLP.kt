/*
 * Wraps a remote design API behind blocking calls: each public method builds a GET request on one
 * shared Ktor client inside runBlocking, so callers get plain return values. Every request first
 * goes through templateRequest, which sets the configured base URL and the client, version,
 * language and key-account query parameters; appendToPath then adds endpoint segments. Small
 * request classes carry per-call inputs and derive type and supportedFeatures from the product
 * code through companion helpers. The client lives as long as the DLP instance and is released by
 * close, and responseValidator turns any status other than 200 into a DLPException.
 */
package de.obberix.dlp

import de.obberix.dlp.model.Design
import de.obberix.dlp.model.DesignCategory
import de.obberix.dlp.model.FontFamily

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.HttpRequest
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.http.URLBuilder
import io.ktor.http.takeFrom

import java.io.OutputStream

import kotlinx.coroutines.runBlocking

class DLP(val config: DLPConfig) : AutoCloseable {
    /**
     * Created once per instance and shared by every call; DLPHttpClientClosure is the client's
     * configuration block and receives this instance.
     */
    internal val httpClient = HttpClient(CIO, DLPHttpClientClosure(this))

    /**
     * Must run first in each builder, because takeFrom overwrites the URL with apiUrl, so later
     * appendToPath calls extend the path of apiUrl.
     */
    internal fun templateRequest(builder: HttpRequestBuilder) {
        builder.url.takeFrom(config.apiUrl)
        builder.parameter("clientid", config.clientId)
        builder.parameter("version", config.clientVersion)
        builder.parameter("language", config.language)
        builder.parameter("keyaccount", config.keyAccount.toString())
    }

    class DesignCategoriesRequest(
        val product: String
    ) {
        /**
         * Both values are derived once at construction; for product "ALB106..." type is "style_v2"
         * and the features are the photobook list followed by ",pure-book".
         */
        val type = typeForProduct(product)
        val supportedFeatures = supportedFeaturesForProduct(product)
    }

    fun designCategories(request: DesignCategoriesRequest): List<DesignCategory> = runBlocking {
        httpClient.get<List<DesignCategory>> {
            templateRequest(this)
            appendToPath(url, "categories")
            parameter("product", request.product)
            parameter("type", request.type)
            // supportedFeatures is null for products not starting with "ALB", and Ktor's parameter
            // helper adds nothing for a null value, so the query then omits it.
            parameter("supportedFeatures", request.supportedFeatures)
        }
    }

    class DesignsRequest(
        val product: String,
        val categoryId: String,
        type: String? = null
    ) {
        /**
         * An explicit type takes precedence; only a null argument falls back to the
         * product-derived value.
         */
        val type = type ?: typeForProduct(product)
        val supportedFeatures = supportedFeaturesForProduct(product)
    }

    fun designs(request: DesignsRequest): List<Design> = runBlocking {
        httpClient.get<List<Design>> {
            templateRequest(this)
            appendToPath(url, "categories")
            // The id is stripped of slashes, so "/42/" still yields the path segments
            // categories/42.
            appendToPath(url, request.categoryId)
            parameter("product", request.product)
            parameter("type", request.type)
            parameter("supportedFeatures", request.supportedFeatures)
        }
    }

    class DesignRequest(
        val designElementId: Int
    )

    fun design(request: DesignRequest): Design = runBlocking {
        httpClient.get<Design> {
            templateRequest(this)
            appendToPath(url, "designElements")
            appendToPath(url, request.designElementId.toString())
        }
    }

    class DesignDownloadRequest(
        val designElementId: Int,
        val extension: String = ".zip"
    )

    fun design(request: DesignDownloadRequest, target: OutputStream) {
        /**
         * Blocks the calling thread until the DLPDesignClosure2 block completes; it receives this
         * instance, the request and the target stream.
         */
        runBlocking(block = DLPDesignClosure2(this, request, target))
    }


    fun fontFamilies(): List<FontFamily> = runBlocking {
        httpClient.get<List<FontFamily>> {
            templateRequest(this)
            appendToPath(url, "fontFamilies")
        }
    }

    class FontFamilyRequest(
        val family: String
    )

    fun fontFamily(request: FontFamilyRequest): FontFamily = runBlocking {
        httpClient.get<FontFamily> {
            templateRequest(this)
            appendToPath(url, "fontFamilies")
            appendToPath(url, request.family)
        }
    }

    class FontFamilyDownloadRequest(
        val family: String,
        val extension: String = ".ttf.zip",
        val fontStyle: String? = null
    )

    fun fontFamily(request: FontFamilyDownloadRequest, target: OutputStream) {
        /**
         * Blocks the same way for font downloads, handing the request and target to
         * DLPFontFamilyClosure2.
         */
        runBlocking(block = DLPFontFamilyClosure2(this, request, target))
    }


    class DesignPreviewUrl(
        val design: Design,
        val previewSize: Int,
        val previewIndex: Int,
        val previewOrientation: String?)

    /**
     * Only builds the URL and sends nothing; for design id 7 of another type with size 300 the
     * path ends in designElements/7-preview-300.png, while style_v2 with orientation "h" and index
     * 2 gives 7-preview-h-2-300.png, and a null orientation there throws DLPException.
     */
    fun designPreviewUrl(url: DesignPreviewUrl): String =
        HttpRequestBuilder().apply {
            templateRequest(this)
            appendToPath(this.url, "designElements")
            when (url.design.elementType) {
                "style_v2" -> appendToPath(
                    this.url,
                    "${url.design.designElementId}-preview-${url.previewOrientation ?: throw DLPException(information = "No previewOrientation provided for style_v2")}-${url.previewIndex}-${url.previewSize}.png"
                )
                else -> appendToPath(this.url, "${url.design.designElementId}-preview-${url.previewSize}.png")
            }
        }.url.buildString()

    // Appends the segments, stripped of leading and trailing slashes, to the encoded path.
    internal fun appendToPath(builder: URLBuilder, vararg paths: String) {
        // Removes one leading slash and all trailing ones, so "//a//" becomes "/a".
        fun String.stripSlashes() = replace("(^/|/+$)".toRegex(), "")

        // Each stripped segment passes through DLPAppendToPathPathsClosure2 before being joined
        // with "/".
        val path = paths.map { it.stripSlashes() }.joinToString("/", transform = DLPAppendToPathPathsClosure2)
        // Guarantees a separator, so "/api" plus "categories" gives "/api/categories" rather than
        // "/apicategories".
        if (!builder.encodedPath.endsWith('/')) builder.encodedPath += "/"
        builder.encodedPath += path
    }

    class DLPException(
        private val httpCode: Int? = null,
        private val request: HttpRequest? = null,
        private val information: String? = null) : Exception() {
        /**
         * Joins whichever parts are present with ", ", for example "Response Code 404, GET <url>";
         * with all three null it yields an empty string, not null.
         */
        override val message: String?
            get() = mutableListOf<String>().also { list: MutableList<String> ->
                httpCode?.also { list.add("Response Code $it") }
                request?.also { request: HttpRequest -> list.add("${request.method.value} ${request.url}") }
                information?.also { list.add(it) }
            }.joinToString(", ")
    }

    override fun close() {
        httpClient.close()
    }

    /**
     * Releases the client when a forgotten instance is garbage-collected, in addition to any
     * explicit close.
     */
    protected fun finalize() {
        close()
    }

    companion object {
        private val photobookFeatures = setOf(
            "text:basic",
            "text:fontWeight",
            "text:alignmentVertical",
            "text:backgroundColor",
            "clipart:basic",
            "clipart:mirror",
            "clipart:color",
            "clipart:color:transparency",
            "mask:basic",
            "frames:basic",
            "border:basic",
            "border:position:inside",
            "border:position:center",
            "background:basic",
            "layout:v2"
        )

        private val purebookFeatures = setOf(
            "pure-book"
        )

        /**
         * Accepts only 200, so any other status, 201 or 204 included, throws with the code and the
         * originating request.
         */
        internal fun responseValidator(response: HttpResponse) {
            val code = response.status.value
            if (code != 200) throw DLPException(code, response.call.request)
        }

        /**
         * For example "ALB100" gives "style_v2" and any product without the "ALB" prefix gives
         * "template".
         */
        private fun typeForProduct(product: String): String =
            if (product.startsWith("ALB")) "style_v2" else "template"

        // Comma-separated feature list for photobook products, null for all others.
        private fun supportedFeaturesForProduct(product: String): String? {
            // Appends the set after a comma when a list already exists, otherwise starts a new
            // comma-separated list.
            fun String?.plusFeatures(features: Set<String>): String =
                (if (this != null) "$this," else "") + features.joinToString(",")

            var features: String? = null
            if (product.startsWith("ALB")) {
                if (photobookFeatures.isNotEmpty()) {
                    features = features.plusFeatures(photobookFeatures)
                }
                // ALB106 products also match the "ALB" check, so they get both sets in order:
                // photobook first, then pure-book.
                if (product.startsWith("ALB106") && purebookFeatures.isNotEmpty()) {
                    features = features.plusFeatures(purebookFeatures)
                }
            }
            return features
        }
    }
}
