/*
 * Turns Lightroom catalog, album and asset responses into datasource DTOs and hands them out as
 * iterators. Each entry point resolves an Id to a LightroomItem, falling back to the account's
 * root catalog when getLightroom returns null. The item's albumId and assetId then choose what is
 * fetched: the catalog root, one album or one asset. Children of an album are its assets, while
 * children of the root are all albums followed by all catalog assets, joined by one combined
 * pager. Suspending client calls are run with runBlocking.
 */
package de.brilaro.adobe.ds.dto

import de.brilaro.adobe.client.AdobeLightroomClient
import de.brilaro.adobe.client.response.Album
import de.brilaro.adobe.client.response.Albums
import de.brilaro.adobe.client.response.Asset
import de.brilaro.adobe.client.response.Assets
import de.brilaro.adobe.client.response.Catalog
import de.brilaro.adobe.ds.util.timeValue

import kotlinx.coroutines.runBlocking

import std.datasource.DS
import std.datasource.DTO
import std.datasource.Iterator
import std.datasource.buildDTO
import std.datasource.abstractions.dao.DTCreatedAt
import std.datasource.abstractions.dao.DTDisplayName
import std.datasource.abstractions.dao.DTEntryType
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.DTLastMod
import std.datasource.abstractions.dao.DTMimeType
import std.datasource.abstractions.dao.DTParentId
import std.datasource.abstractions.dao.DTPixelRotatedDimension
import std.datasource.abstractions.dao.DTRepresentatives
import std.datasource.abstractions.dao.DTRevision
import std.datasource.abstractions.dao.DTTakenAt
import std.datasource.abstractions.dao.Id

/**
 * Built from catalogId alone, this id is the same value that albums and catalog-level assets use
 * as their parent id.
 */
private fun rootDto(catalogId: String) = buildDTO("adobe_lightroom") {
    put(DTId(lightroomDataSourceId(catalogId)))
    put(DTEntryType(DTEntryType.EntryType.Directory))
}

fun Album.toDto(catalogId: String) = buildDTO("adobe_lightroom") {
    put(DTId(lightroomDataSourceId(catalogId, this@toDto.id)))
    put(DTParentId(lightroomDataSourceId(catalogId)))
    put(DTEntryType(DTEntryType.EntryType.Directory))
    // The revision is the last entry of revision_ids, so an empty list yields "undefined".
    put(DTRevision(revision_ids.lastOrNull() ?: "undefined"))
    // When updated gives no time value, last-mod falls back to 100L.
    val lastMod = updated.timeValue() ?: 100L
    put(DTLastMod(lastMod))
    created.timeValue()?.let {
        put(DTCreatedAt(it))
    }
    put(DTDisplayName(payload.name))
    // A null or empty cover id adds no representatives; otherwise the cover's id is nested under
    // this album, as in lightroomDataSourceId(catalog, album, cover).
    val coverImageId = payload.cover?.id.takeIf { !it.isNullOrEmpty() }
    if (coverImageId != null) {
        put(DTRepresentatives(listOf(lightroomDataSourceId(catalogId, this@toDto.id, coverImageId))))
    }
}

/**
 * With albumId null, both the id and the parent are built at catalog level, so the parent is the
 * root entry.
 */
fun Asset.toDto(catalogId: String, albumId: String? = null) = buildDTO("adobe_lightroom") {
    put(DTId(lightroomDataSourceId(catalogId, albumId, this@toDto.id)))
    put(DTParentId(lightroomDataSourceId(catalogId, albumId)))
    put(DTEntryType(DTEntryType.EntryType.Regular))
    put(DTRevision(revision_ids.lastOrNull() ?: "undefined"))
    val lastMod = updated.timeValue() ?: 100L
    put(DTLastMod(lastMod))
    created.timeValue()?.let {
        put(DTCreatedAt(it))
    }
    payload.captureDate.timeValue()?.let {
        put(DTTakenAt(it))
    }
    // Only the text after the last dot is replaced: "IMG_1.dng" becomes "IMG_1.jpg", and "IMG"
    // with no dot becomes "IMG.jpg".
    put(DTDisplayName(payload.importSource.fileName.substringBeforeLast(".") + ".jpg"))
    put(DTMimeType(DTMimeType.MimeType.Image))
    val rotatedWidth = payload.importSource.originalWidth
    val rotatedHeight = payload.importSource.originalHeight
    // The dimension is added only when both sides are positive.
    if (rotatedWidth > 0 && rotatedHeight > 0) {
        put(DTPixelRotatedDimension(DTPixelRotatedDimension.Dimension(rotatedWidth, rotatedHeight)))
    }
}

/**
 * On the fallback, the item is constructed with only catalogId, which the callers then treat as
 * the root.
 */
private fun AdobeLightroomClient.getLightroomItemOrFetchRootCatalog(id: Id): LightroomItem {
    return getLightroom(id) ?: run {
        val rootCatalog: Catalog = runBlocking { catalog() }
        LightroomItem(catalogId = rootCatalog.id)
    }
}

fun AdobeLightroomClient.childrenDtoIterator(parentId: Id): Iterator<DTO> {
    val item = getLightroomItemOrFetchRootCatalog(parentId)
    val catalogEp = catalogEndpoint(item.catalogId)
    // skip fetching albums
    if (item.albumId != null) {
        // Album parent: only that album's assets are paged, with no album listing.
        return PagingDtoAlbumAssets(catalogEp, item.albumId).getDtoIterator()
    }
    val paged = PagingDtoAlbums(catalogEp)
    val pagedFiles = PagingDtoAssets(catalogEp)
    // pages through all albums first, then through the assets of the catalog
    val pager = object : PagingDto<Any, Collection<Any>> {
        override suspend fun initialPage(): Collection<Any> {
            return paged.initialPage()
        }

        // After the last album page, this switches to the first asset page; an asset page advances
        // within assets, and any other page ends paging with null.
        override suspend fun nextPage(page: Collection<Any>): Collection<Any>? {
            if (page is Albums) {
                if (paged.hasNextPage(page)) {
                    return paged.nextPage(page)
                }
                return pagedFiles.initialPage()
            }
            if (page is Assets) {
                return pagedFiles.nextPage(page)
            }
            return null
        }

        // An album page always reports true, so that nextPage runs even after the last album page
        // and can hand over to the assets.
        override fun hasNextPage(page: Collection<Any>): Boolean {
            if (page is Albums) {
                return true
            }
            if (page is Assets) {
                return pagedFiles.hasNextPage(page)
            }
            return false

        }

        // Dispatches by runtime type; any other resource throws IllegalStateException through
        // error.
        override fun getResourceDTO(resource: Any): DTO {
            if (resource is Album) {
                return paged.getResourceDTO(resource)
            }
            if (resource is Asset) {
                return pagedFiles.getResourceDTO(resource)
            }
            error("unsupported resource of type ${resource::class.java}")
        }

    }

    return pager.getDtoIterator()

}

fun AdobeLightroomClient.singleDtoIterator(id: Id): Iterator<DTO> {
    val item = getLightroomItemOrFetchRootCatalog(id)
    val catalogEp = catalogEndpoint(item.catalogId)
    // assetId is checked first, so an asset inside an album keeps that album as its parent; with
    // only albumId set the album is returned, and with neither the root is returned.
    val singleDto = if (item.assetId != null) {
        val asset = runBlocking { catalogEp.asset(item.assetId) }
        asset.toDto(item.catalogId, item.albumId)
    } else if (item.albumId != null) {
        val album = runBlocking { catalogEp.album(item.albumId) }
        album.toDto(item.catalogId)
    } else {
        rootDto(item.catalogId)
    }

    // Wraps the single DTO as a one-element iterator.
    return DS.iteratorFrom(listOf(singleDto))
}
