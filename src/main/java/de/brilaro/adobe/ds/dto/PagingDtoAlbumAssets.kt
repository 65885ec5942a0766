/*
 * Fetches the first page with the catalog endpoint's album-asset query and each later page from
 * the previous page's next link, until a page has none. Each entry becomes a DTO of its embedded
 * asset under the endpoint's catalog and this album.
 */
package de.brilaro.adobe.ds.dto

import de.brilaro.adobe.client.CatalogEndpoint
import de.brilaro.adobe.client.response.AlbumAsset
import de.brilaro.adobe.client.response.AlbumAssets
import de.brilaro.adobe.client.util.BaseEndpoint
import io.ktor.client.request.get
import std.datasource.DTO

/**
 * The images of an album, page by page, each with its asset embedded.
 */
class PagingDtoAlbumAssets(
    private val catalogEndpoint: CatalogEndpoint,
    private val albumId: String
) : PagingDto<AlbumAsset, AlbumAssets> {
    override suspend fun nextPage(oldPage: AlbumAssets): AlbumAssets? {
        val nextUrl = oldPage.next ?: return null
        // The next link is combined with the endpoint's base path to form the URL that is fetched.
        return catalogEndpoint.httpClient.get<AlbumAssets>(BaseEndpoint.fullPath(catalogEndpoint.basePath, nextUrl))
    }

    override suspend fun initialPage(): AlbumAssets {
        // Stacked assets are hidden and only images are listed, with each asset embedded so
        // getResourceDTO needs no further call.
        return catalogEndpoint.albumAssets(albumId, hideStackedAssets = true, subtype = "image", embed = "asset")
    }

    override fun hasNextPage(page: AlbumAssets): Boolean {
        return page.next != null
    }

    override fun getResourceDTO(resource: AlbumAsset): DTO {
        return resource.asset.toDto(catalogEndpoint.catalog_id, albumId)
    }
}
