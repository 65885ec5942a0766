package de.brilaro.adobe.client

import de.brilaro.adobe.client.response.Album
import de.brilaro.adobe.client.response.AlbumAssets
import de.brilaro.adobe.client.response.Albums
import de.brilaro.adobe.client.response.Asset
import de.brilaro.adobe.client.response.Assets

import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post

import java.util.concurrent.TimeoutException

import kotlinx.coroutines.delay

/**
 * Every endpoint path is resolved under "catalogs/<catalog_id>/" on top of apiBasePath. The
 * trailing slash lets the relative paths below append to it.
 */
class CatalogEndpoint(httpClient: io.ktor.client.HttpClient, apiBasePath: String, val catalog_id: String) : de.brilaro.adobe.client.util.BaseEndpoint(httpClient, de.brilaro.adobe.client.util.BaseEndpoint.Companion.fullPath(apiBasePath, "catalogs/$catalog_id/")) {
    /**
     * Get an album
     * Get the details of an album.
     * @param id The unique ID for the album. 
     * @return Album
     */
    suspend fun album(id: kotlin.String): Album {
        val response = httpClient.get<Album>(de.brilaro.adobe.client.util.BaseEndpoint.Companion.fullPath(basePath, "albums/$id"))
        
        return response
    }
    /**
     * Get the assets that are in an album
     * @param albumId The unique ID for the album. 
     * @param capturedBefore Restricts the response to assets captured on or before the specified datetime. 
     * @param capturedAfter Restricts the response to assets captured on or after the specified datetime. 
     * @param orderAfter A hint to the server that you want to begin your result set after the specified asset. 
     * @param orderBefore A hint to the server that you want to begin your result set before the specified asset. 
     * @param limit The maximum number of assets to return in the response. 
     * @param hideStackedAssets When &#x60;true&#x60;, always return the top asset in a stack. 
     * @param subtype Restricts the response to assets that are of the specified asset subtype. 
     * @param flag Restricts the response to assets that have the specified flag. 
     * @param embed A list of entities that you want to inline with the response. 
     * @param exclude A list of asset properties that you want to exclude from your response. 
     * @param assetIds A comma-separated list of asset IDs to return from the album. 
     * @param albumFilters If applicable, return the album-specific filter along with the asset&#39;s master filter. 
     * @return AlbumAssets
     */
    suspend fun albumAssets(albumId: kotlin.String, capturedBefore: kotlin.String? = null, capturedAfter: kotlin.String? = null, orderAfter: kotlin.String? = null, orderBefore: kotlin.String? = null, limit: kotlin.Int? = null, hideStackedAssets: kotlin.Boolean? = null, subtype: kotlin.String? = null, flag: kotlin.String? = null, embed: kotlin.String? = null, exclude: kotlin.String? = null, assetIds: kotlin.String? = null, albumFilters: kotlin.Boolean? = null): AlbumAssets {
        // The ktor parameter() call adds a query parameter only when its value is non-null.
        // Arguments left at their null defaults therefore send nothing, and the server's defaults
        // apply.
        val response = httpClient.get<AlbumAssets>(de.brilaro.adobe.client.util.BaseEndpoint.Companion.fullPath(basePath, "albums/$albumId/assets")) {
            parameter("captured_before", capturedBefore)
            parameter("captured_after", capturedAfter)
            parameter("order_after", orderAfter)
            parameter("order_before", orderBefore)
            parameter("limit", limit)
            parameter("hide_stacked_assets", hideStackedAssets)
            parameter("subtype", subtype)
            parameter("flag", flag)
            parameter("embed", embed)
            parameter("exclude", exclude)
            parameter("asset_ids", assetIds)
            parameter("album_filters", albumFilters)
        }
        
        return response
    }
    /**
     * List albums
     * Gets the information for all albums in the catalog.
     * @param subtype Restricts the results to albums of a specific subtype. 
     * @param nameAfter A hint to the server that you want your result set to begin after the album with the specified name. 
     * @param limit The maximum number of albums to return in the response. 
     * @return Albums
     */
    suspend fun albums(subtype: kotlin.String? = null, nameAfter: kotlin.String? = null, limit: kotlin.Int? = null): Albums {
        // Unset filters are left out of the query, as in albumAssets. Paging goes through
        // nameAfter together with limit.
        val response = httpClient.get<Albums>(de.brilaro.adobe.client.util.BaseEndpoint.Companion.fullPath(basePath, "albums")) {
            parameter("subtype", subtype)
            parameter("name_after", nameAfter)
            parameter("limit", limit)
        }
        
        return response
    }
    /**
     * Get an asset
     * Get the details of an asset.
     * @param id The unique ID for the asset. 
     * @return Asset
     */
    suspend fun asset(id: kotlin.String): Asset {
        val response = httpClient.get<Asset>(de.brilaro.adobe.client.util.BaseEndpoint.Companion.fullPath(basePath, "assets/$id"))
        
        return response
    }
    /**
     * Get the bytes for an asset&#39;s rendition
     * If the rendition is not found (404) and its type is generated by the server, the server is asked once
     * to generate it and the request is retried with growing delays until a [TimeoutException] is thrown.
     * @param assetId The unique ID for the asset. 
     * @param type The type of rendition to retrieve. 
     * @return InputStream
     */
    suspend fun assetRendition(assetId: kotlin.String, type: de.brilaro.adobe.client.response.common.RenditionType): java.io.InputStream {
        var attempt = 0
        do {
            // back off before retrying
            when {
                // The delay depends on how many 404s came before. The first request runs at once.
                // After the hint, the second request also runs with no real wait (delay(0)). Later
                // waits grow from 10 ms to 100 ms, then 1 s, then 3 s from the 11th retry on.
                attempt <= 0 -> {}
                attempt <= 1 -> delay(0)
                attempt <= 4 -> delay(10)
                attempt <= 7 -> delay(100)
                attempt <= 10 -> delay(1000)
                else -> delay(3000)
            }
        
            try {
                // A successful response returns straight out of the loop. The caller gets the
                // response body as a stream.
                val response = httpClient.get<java.io.InputStream>(de.brilaro.adobe.client.util.BaseEndpoint.Companion.fullPath(basePath, "assets/$assetId/renditions/${type.name}"))
        
                return response
            } catch(e: de.brilaro.adobe.client.util.ResponseWithErrorContentException) {
                // Only 404 is retried. Any other error status is rethrown at once without further
                // requests.
                when (e.statusCode){ //retry for certain http codes


                    404 -> {
                        // A 404 on the first request is final for types the server does not
                        // generate. No hint is posted and no retry happens. On later attempts this
                        // check is skipped, because the hint was already sent.
                        if (attempt == 0 && !type.isGeneratedByServer()) throw e
                        // The post-increment runs on every 404, not just the first, so this line
                        // is also the retry counter. Only the first 404 sends the generate hint,
                        // and it raises attempt to 1.
                        if (attempt++ == 0) { //only once send a generate hint to server
                            // The hint is posted to the renditions collection, not to the typed
                            // rendition URL. The rendition type is passed in the
                            // X-Generate-Renditions header. If this post itself fails, that
                            // exception ends the loop.
                            httpClient.post<Unit>(de.brilaro.adobe.client.util.BaseEndpoint.Companion.fullPath(basePath, "assets/$assetId/renditions")) {
                                header("X-Generate-Renditions", type.name)
                            }
                        }

                        // attempt counts the 404s so far, so the loop gives up on the 20th. The
                        // backoff waits before requests 2 to 20 add up to 0 + 3×10 + 3×100 +
                        // 3×1000 + 9×3000 ms, about 30.3 s, plus request time.
                        if (attempt > 19){ //give up after 20 failed requests
                            throw TimeoutException("Timeout - Could not retrieve rendition '${type.name}' for asset: '$assetId'")
                        }
                    }

                    else -> throw e
                }
            }
        } while (true)
    }
    /**
     * List assets in a catalog
     * Get the details of all assets in a catalog.
     * @param updatedSince Returns only assets updated relative to the specified date. 
     * @param capturedBefore Restricts the response to assets captured before the specified date. 
     * @param capturedAfter Restricts the response to assets captured after the specified date. 
     * @param limit The maximum number of resources to return in the response. 
     * @param sha256 Restricts the results to assets with a matching SHA-256 checksum hash. 
     * @param hideStackedAssets When &#x60;true&#x60;, hide all non-top assets in a stack. 
     * @param subtype Restricts the response to assets that are of the specified asset subtype. 
     * @param assetIds A comma-separated list of asset IDs for getting a subset of assets in the catalog. 
     * @param exclude A list of asset properties that you want to exclude from your response. 
     * @param group Restricts the response to assets that are immediate children of the group. 
     * @param name Returns only assets with a file name that contains the value of this parameter. 
     * @param favorite Restricts the result set to assets that are favorites. 
     * @return Assets
     */
    suspend fun assets(updatedSince: kotlin.String? = null, capturedBefore: kotlin.String? = null, capturedAfter: kotlin.String? = null, limit: kotlin.Int? = null, sha256: kotlin.String? = null, hideStackedAssets: kotlin.Boolean? = null, subtype: kotlin.String? = null, assetIds: kotlin.String? = null, exclude: kotlin.String? = null, group: kotlin.String? = null, name: kotlin.String? = null, favorite: kotlin.String? = null): Assets {
        // All filters are optional. When every one is null, the request carries no query string at
        // all.
        val response = httpClient.get<Assets>(de.brilaro.adobe.client.util.BaseEndpoint.Companion.fullPath(basePath, "assets")) {
            parameter("updated_since", updatedSince)
            parameter("captured_before", capturedBefore)
            parameter("captured_after", capturedAfter)
            parameter("limit", limit)
            parameter("sha256", sha256)
            parameter("hide_stacked_assets", hideStackedAssets)
            parameter("subtype", subtype)
            parameter("asset_ids", assetIds)
            parameter("exclude", exclude)
            parameter("group", group)
            parameter("name", name)
            parameter("favorite", favorite)
        }
        
        return response
    }

}
