package de.brilaro.cewe.resources.shop.resources

interface CacheResource {

    /**
     * Equal ids mark the same resource when duplicates are merged and when stale resources are
     * found.
     */
    val id: Any

    /**
     * Must be executed from a background thread since it communicates with the dlcManager/dlp if it is a DesignCacheResource
     */
    fun provideToCache()

    fun removeFromCache()
}
