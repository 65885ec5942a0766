/*
 * Wraps a DLP client with an optional cache for design categories, designs and font families. Each
 * cached lookup builds a key from the config hash and the request hash, then tries fromCache. On a
 * miss it either fails with ResourceNotFound, when only cached data is allowed, or calls the
 * client and stores the result through toCache. Each stored value is a JSON string inside a
 * CacheEntry that records when it was written, so every request decides for itself how old an
 * entry may be. Streaming downloads and preview URLs never touch the cache.
 */
package de.brilaro.cewe.resources.dlp

import de.obberix.dlp.DLP
import de.obberix.dlp.DLPConfig
import de.obberix.dlp.model.Design
import de.obberix.dlp.model.DesignCategory
import de.obberix.dlp.model.FontFamily
import de.obberix.dlp.model.flatten
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.ds.onlineassets.CWClient
import java.io.OutputStream
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import std.None
import std.Result
import std.datasource.DSErr

class DLPImpl(cwClient: CWClient, private val cache: DLPCache?) : DLCManager.DLP {

    /**
     * The client is built once per instance, and its config's hash is part of every cache key
     * built below.
     */
    private val dlp = let {
        val config = DLPConfig(cwClient.alternateApiLink, "${cwClient.clientId}", "${cwClient.version}", cwClient.language, cwClient.keyaccount)
        DLP(config)
    }

    /**
     * Shares the instance lock with fromCache, so a read and a write through this instance never
     * interleave. Without a cache it reports ResourceNotFound. Callers ignore the result, so a
     * failed write never changes what a lookup returns.
     */
    @Synchronized
    private fun <T> toCache(id: String, strategy: SerializationStrategy<T>, value: T): Result<None, DSErr> {
        if (cache == null) {
            return Result.err(DSErr(DSErr.DSErrType.ResourceNotFound))
        }

        try {
            // The value is encoded twice: first to its own JSON, then wrapped in a CacheEntry.
            // encodeDefaults is needed because timestamp has an initializer and would otherwise be
            // left out. Decoding would then stamp the entry with the read time, and it would never
            // look old.
            Json.encodeToString(strategy, value).let { Json { encodeDefaults = true }.encodeToString(CacheEntry(it)) }.let {
                return cache.write(id, it)
            }
        } catch (t: Throwable) {
            return Result.err(DSErr.auto(t))
        }

    }

    override fun getCategories(request: DLCManager.DLP.GetCategories): List<DesignCategory> {
        try {
            // Example: a config hash of 123 and a request hash of -45 give the key
            // "getCategories123-45".
            val id = "getCategories${dlp.config.hashCode()}${request.hashCode()}"
            val res = fromCache(id, request.expiry, serializer<List<DesignCategory>>())
            if (res.isOk()) {
                return res.get()
            }
            // A miss or an expired entry ends here. The exception is caught below and passes
            // through rethrow like any other failure.
            if (request.useCachedDataOnly) {
                throw DSErr(DSErr.DSErrType.ResourceNotFound).asException()
            }

            dlp.designCategories(DLP.DesignCategoriesRequest(request.productOrderTxt)).let {
                toCache(id, serializer<List<DesignCategory>>(), it)
                return it
            }
        } catch (e: Throwable) {
            throw rethrow(e)
        }
    }

    override fun getDesignsForCategory(request: DLCManager.DLP.GetDesignsForCategory): List<Design> {
        try {
            val id = "getDesignsForCategory${dlp.config.hashCode()}${request.hashCode()}"
            val res = fromCache(id, request.expiry, serializer<List<Design>>())
            if (res.isOk()) {
                return res.get()
            }
            if (request.useCachedDataOnly) {
                throw DSErr(DSErr.DSErrType.ResourceNotFound).asException()
            }

            dlp.designs(DLP.DesignsRequest(request.productOrderTxt, request.categoryId)).let {
                toCache(id, serializer<List<Design>>(), it)

                // also cache every single design under the key getDesign would use
                it.forEach { design ->
                    toCache("getDesign${dlp.config.hashCode()}${DLCManager.DLP.GetDesign(design.designElementId).hashCode()}", serializer<Design>(), design)
                }

                return it
            }
        } catch (e: Throwable) {
            throw rethrow(e)
        }
    }

    override fun getAllDesigns(request: DLCManager.DLP.GetAllDesigns): List<Design> {
        // Keyed by designElementId, so a design listed under several categories is kept once, in
        // the first category that yields it. The map keeps insertion order.
        val dst = mutableMapOf<Int, Design>()
        getCategories(
                DLCManager.DLP.GetCategories(request.productOrderTxt)
        ).flatten().forEach { category ->
            if (category.numberOfElements > 0) {
                getDesignsForCategory(
                        DLCManager.DLP.GetDesignsForCategory(request.productOrderTxt, category.id)
                ).forEach { design ->
                    if (!dst.containsKey(design.designElementId)) {
                        dst[design.designElementId] = design
                    }
                }
            }
        }

        return dst.values.toList()
    }

    override fun getDesign(request: DLCManager.DLP.GetDesign): Design {
        try {
            val id = "getDesign${dlp.config.hashCode()}${request.hashCode()}"
            val res = fromCache(id, request.expiry, serializer<Design>())
            if (res.isOk()) {
                return res.get()
            }
            if (request.useCachedDataOnly) {
                throw DSErr(DSErr.DSErrType.ResourceNotFound).asException()
            }

            dlp.design(DLP.DesignRequest(request.designElementId)).let {
                toCache(id, serializer<Design>(), it)
                return it
            }
        } catch (e: Throwable) {
            throw rethrow(e)
        }
    }

    /**
     * Streams straight from the client with no caching, so useCachedDataOnly plays no part here.
     */
    override fun getDesign(request: DLCManager.DLP.DownloadDesign, stream: OutputStream) {
        try {
            dlp.design(DLP.DesignDownloadRequest(request.designElementId), stream)
        } catch (e: Throwable) {
            throw rethrow(e)
        }
    }

    override fun getFonts(request: DLCManager.DLP.GetFonts): List<FontFamily> {
        try {
            // Unlike the other keys, this one has no request hash, so every GetFonts request
            // shares one entry and only its expiry differs.
            val id = "getFonts${dlp.config.hashCode()}"
            val res = fromCache(id, request.expiry, serializer<List<FontFamily>>())
            if (res.isOk()) {
                return res.get()
            }
            if (request.useCachedDataOnly) {
                throw DSErr(DSErr.DSErrType.ResourceNotFound).asException()
            }

            dlp.fontFamilies().let {
                toCache(id, serializer<List<FontFamily>>(), it)
                return it
            }
        } catch (e: Throwable) {
            throw rethrow(e)
        }
    }

    override fun getFont(request: DLCManager.DLP.GetFont): FontFamily {
        try {
            val id = "getFont${dlp.config.hashCode()}${request.hashCode()}"
            val res = fromCache(id, request.expiry, serializer<FontFamily>())
            if (res.isOk()) {
                return res.get()
            }
            if (request.useCachedDataOnly) {
                throw DSErr(DSErr.DSErrType.ResourceNotFound).asException()
            }

            dlp.fontFamily(DLP.FontFamilyRequest(request.family)).let {
                toCache(id, serializer<FontFamily>(), it)
                return it
            }
        } catch (e: Throwable) {
            throw rethrow(e)
        }
    }

    override fun getFont(request: DLCManager.DLP.DownloadFont, stream: OutputStream) {
        try {
            dlp.fontFamily(DLP.FontFamilyDownloadRequest(request.family), stream)
        } catch (e: Throwable) {
            throw rethrow(e)
        }
    }

    /**
     * Interrupts become a plain InterruptedException and lose the original cause. Every other
     * failure is wrapped as a DSErr exception.
     */
    private fun rethrow(e: Throwable): Throwable {
        return if (Interrupt.isInterrupt(e)) {
            InterruptedException()
        } else {
            DSErr.auto(e).asException()
        }
    }

    @Synchronized
    private fun <T> fromCache(id: String, expiry: Long, strategy: DeserializationStrategy<T>): Result<T, DSErr> {
        if (cache == null) {
            return Result.err(DSErr(DSErr.DSErrType.ResourceNotFound))
        }
        cache.read(id).also {
            if (it.hasErr()) {
                return Result.err(it.err)
            }
            try {
                Json.decodeFromString(CacheEntry.serializer(), it.get()).let { cacheEntry ->
                    if (cacheEntry.json != null && !cacheEntry.isExpired(expiry)) {
                        // The stored JSON is decoded with the caller's strategy. It must match the
                        // serializer that toCache used under the same key.
                        return Result.ok(Json.decodeFromString<T>(strategy, cacheEntry.json!!))
                    }
                }
                return Result.err(DSErr(DSErr.DSErrType.ResourceNotFound))
            } catch (t: Throwable) {
                return Result.err(DSErr.auto(t))
            }
        }

    }

    override fun getDesignPreviewUrl(request: DLCManager.DLP.DesignPreviewUrl): String {
        return dlp.designPreviewUrl(DLP.DesignPreviewUrl(request.design, request.previewSize, request.previewIndex, request.previewOrientation))
    }

    /**
     * Resolves the design through the cached getDesign first, so this path may throw
     * ResourceNotFound or another DSErr. The other overload makes no such lookup.
     */
    override fun getDesignPreviewUrl(request: DLCManager.DLP.DesignPreviewUrlByDesignElementId): String {
        return getDesignPreviewUrl(
                DLCManager.DLP.DesignPreviewUrl(
                        getDesign(DLCManager.DLP.GetDesign(request.designElementId)),
                        request
                )
        )
    }

    @Serializable
    class CacheEntry(var json: String? = null) {
        /**
         * Set when an entry is created. When an entry is decoded, the stored value replaces it, so
         * the age is measured from the write.
         */
        private val timestamp: Long = System.currentTimeMillis()

        // an expiry of 0 is always expired, a negative expiry never expires
        fun isExpired(expiry: Long): Boolean {
            if (expiry == 0L) return true
            if (expiry < 0) return false
            // Example: an entry written at 1000 with an expiry of 500 counts as expired from 1500
            // on, the equal moment included.
            return timestamp + expiry <= System.currentTimeMillis()
        }
    }

}
