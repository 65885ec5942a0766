package de.brilaro.adobe.ds.dto

import std.datasource.DTO

/**
 * A paged listing of the service: the first page, the page after a page, and the DTO of each
 * resource; PagingDtoIterator walks it.
 */
interface PagingDto<ResourceType : Any, PageType : Collection<ResourceType>> {
    suspend fun initialPage(): PageType

    /** null after the last page */
    suspend fun nextPage(oldPage: PageType): PageType?

    fun hasNextPage(page: PageType): Boolean

    fun getResourceDTO(resource: ResourceType): DTO
}

/**
 * Each call returns a new iterator positioned before the first resource.
 */
fun <ResourceType : Any, PageType : Collection<ResourceType>> PagingDto<ResourceType, PageType>.getDtoIterator()
        : PagingDtoIterator<ResourceType, PageType> {
    return PagingDtoIterator(this)
}
