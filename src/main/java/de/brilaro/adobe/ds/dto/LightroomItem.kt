package de.brilaro.adobe.ds.dto

import de.brilaro.adobe.client.AdobeLightroomClient
import std.datasource.abstractions.dao.Id

/**
 * What an id of the Lightroom data source names: the catalog, an album of it, or an asset (in an
 * album or in the catalog). Ids are laid out as catalog / album (empty for none) / asset.
 */
data class LightroomItem(val catalogId: String, val albumId: String? = null, val assetId: String? = null)

fun lightroomDataSourceId(catalogId: String, albumId: String? = null, assetId: String? = null): Id {
    return when {
        assetId != null -> Id.create("adobe_lightroom", catalogId, albumId ?: "", assetId)
        albumId != null -> Id.create("adobe_lightroom", catalogId, albumId)
        else -> Id.create("adobe_lightroom", catalogId)
    }
}

/**
 * null for the root (no catalog named yet) and for ids of other data sources.
 */
val Id.lightroom: LightroomItem?
    get() {
        if (dataSourceId != "adobe_lightroom" || segmentCount == 0) return null
        val albumId = if (segmentCount > 1) getSegment(1).takeIf { it.isNotEmpty() } else null
        return LightroomItem(getSegment(0), albumId, if (segmentCount > 2) getSegment(2) else null)
    }

fun AdobeLightroomClient.getLightroom(id: Id): LightroomItem? = id.lightroom
