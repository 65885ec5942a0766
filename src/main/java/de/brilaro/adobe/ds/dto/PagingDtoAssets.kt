/*
 * Lists the catalog's image assets, with stacked assets hidden, as a PagingDto. The endpoint
 * fetches the first page, and each later page comes from the previous page's next link, rebased
 * onto the endpoint's base path. Each asset becomes a DTO that carries the catalog id.
 */
package de.brilaro.adobe.ds.dto

import de.brilaro.adobe.client.CatalogEndpoint
import de.brilaro.adobe.client.response.Asset
import de.brilaro.adobe.client.response.Assets
import de.brilaro.adobe.client.util.BaseEndpoint
import io.ktor.client.request.get
import std.datasource.DTO

class PagingDtoAssets(
    private val catalogEndpoint: CatalogEndpoint
) : PagingDto<Asset, Assets> {
    override suspend fun nextPage(oldPage: Assets): Assets? {
        // A page without a next link is the last one, which agrees with hasNextPage.
        val nextUrl = oldPage.next ?: return null

        return catalogEndpoint.httpClient.get<Assets>(
            BaseEndpoint.fullPath(  // rebase
                catalogEndpoint.basePath,
                nextUrl
            )
        )
    }

    override suspend fun initialPage(): Assets {
        return catalogEndpoint.assets(hideStackedAssets = true, subtype = "image")
    }

    override fun hasNextPage(page: Assets): Boolean {
        return page.next != null
    }

    override fun getResourceDTO(resource: Asset): DTO {
        return resource.toDto(catalogEndpoint.catalog_id)
    }

}
