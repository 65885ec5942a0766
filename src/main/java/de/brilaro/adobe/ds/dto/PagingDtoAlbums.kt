/*
 * Starts with the catalog endpoint's album list and follows each page's next link, joined to the
 * endpoint's base path, until a page has none. Each album becomes a DTO under the endpoint's
 * catalog id.
 */
package de.brilaro.adobe.ds.dto

import de.brilaro.adobe.client.CatalogEndpoint
import de.brilaro.adobe.client.response.Album
import de.brilaro.adobe.client.response.Albums
import de.brilaro.adobe.client.util.BaseEndpoint
import io.ktor.client.request.get
import std.datasource.DTO

/**
 * The albums of a catalog, page by page (as PagingDtoAssets its assets).
 */
class PagingDtoAlbums(
    private val catalogEndpoint: CatalogEndpoint
) : PagingDto<Album, Albums> {
    override suspend fun nextPage(oldPage: Albums): Albums? {
        val nextUrl = oldPage.next ?: return null
        return catalogEndpoint.httpClient.get<Albums>(BaseEndpoint.fullPath(catalogEndpoint.basePath, nextUrl))
    }

    override suspend fun initialPage(): Albums {
        return catalogEndpoint.albums()
    }

    /**
     * Agrees with nextPage, which returns null for exactly these pages.
     */
    override fun hasNextPage(page: Albums): Boolean {
        return page.next != null
    }

    override fun getResourceDTO(resource: Album): DTO {
        return resource.toDto(catalogEndpoint.catalog_id)
    }
}
