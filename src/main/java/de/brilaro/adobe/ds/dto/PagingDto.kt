package de.brilaro.adobe.ds.dto

/**
 * Each call returns a new iterator positioned before the first resource.
 */
fun <ResourceType : Any, PageType : Collection<ResourceType>> PagingDto<ResourceType, PageType>.getDtoIterator()
        : PagingDtoIterator<ResourceType, PageType> {
    return PagingDtoIterator(this)
}
