/*
 * Caches one shop asset. Values starting with "http" are downloaded through an HttpCacheResource,
 * and the response is read as an SVG document whose image href resources are cached or removed
 * along with it. Other assets only supply an id built from key and timestamp.
 */
package de.brilaro.cewe.resources.shop.resources

import de.brilaro.cewe.xtci.model.shop_system.Asset
import de.brilaro.http_utils.HttpResponse

class AssetCacheResource(val asset: Asset): CacheResource {

    private val httpCacheResource = HttpCacheResource(asset.value, asset.timestamp).takeIf { asset.value.startsWith("http") }

    override val id = when {
        asset.value.startsWith("http") -> httpCacheResource!!.id
        else -> "${asset.key}||${asset.timestamp}"
    }

    override fun provideToCache() {
        httpCacheResource?.provideToCacheWithResponseHandler {
            getSvgDocumentOrNull { it }
                ?.imageHrefAttributeCacheResources
                ?.forEach { it.provideToCache() }
        }
    }

    override fun removeFromCache() {
        // The cached SVG is read before the HTTP entry is removed, because afterwards its image
        // references could no longer be found.
        getSvgDocumentOrNull { httpCacheResource?.getFromCacheOrNull() }
            ?.imageHrefAttributeCacheResources
            ?.forEach { it.removeFromCache() }
        httpCacheResource?.removeFromCache()
    }

    private fun getSvgDocumentOrNull(responseProvider: () -> HttpResponse?): SvgCacheResourceDocument? {
        val httpCacheResource = httpCacheResource ?: return null
        return SvgCacheResourceDocument.getFromResponseProviderOrNull(httpCacheResource, responseProvider)
    }
}
