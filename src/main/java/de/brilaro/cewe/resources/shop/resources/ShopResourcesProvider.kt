/*
 * Walks shop response trees to collect asset, image and design resources, each flagged for preload
 * by the nearest explicit preload setting of an enclosing category or product. Duplicate ids are
 * collapsed, preferring preloading entries. updateCache preloads the flagged current resources,
 * then removes those whose ids exist only in the previous data, logging and skipping per-resource
 * failures.
 */
package de.brilaro.cewe.resources.shop.resources

import de.brilaro.cewe.resources.dlp.DLCManager
import de.brilaro.cewe.resources.shop.ShopArticleDataProvider
import de.brilaro.cewe.xtci.enums.Preload
import de.brilaro.cewe.xtci.model.shop_system.Asset
import de.brilaro.cewe.xtci.model.shop_system.Category
import de.brilaro.cewe.xtci.model.shop_system.Design
import de.brilaro.cewe.xtci.model.shop_system.Editor
import de.brilaro.cewe.xtci.model.shop_system.EditorPage
import de.brilaro.cewe.xtci.model.shop_system.Image
import de.brilaro.cewe.xtci.model.shop_system.Item
import de.brilaro.cewe.xtci.model.shop_system.Product
import de.brilaro.cewe.xtci.model.shop_system.ShopCategoriesResponse
import de.brilaro.core.concurrent.Interrupt
import org.slf4j.LoggerFactory

class ShopResourcesProvider (val dlcManager: DLCManager){

    /**
     * traverses the object tree and collects all Asset, Image and Design objects to convert them to Resources
     * @param inheritedPreload preload of the parent object
     *
     */
    private fun parse(obj: Any?, inheritedPreload: String? = null): List<ShopResource> {
        return when (obj) {
            is ShopCategoriesResponse -> parse(obj.content.items, inheritedPreload)
            is Item -> parse(obj.product, inheritedPreload) + parse(obj.category, inheritedPreload)
            is Category -> {
                // A null or Inherit preload falls back to the parent's value, e.g. an Inherit
                // category inside a True category passes True down.
                val preLoad = obj.preload?.takeIf { it != Preload.Inherit.id } ?: inheritedPreload
                parse(obj.assets, preLoad) + parse(obj.images, preLoad) + parse(obj.items, preLoad)
            }
            is Product -> {
                val preLoad = obj.preload?.takeIf { it != Preload.Inherit.id } ?: inheritedPreload
                parse(obj.assets, preLoad) + parse(obj.images, preLoad) + parse(obj.designs, preLoad) + parse(obj.editors, preLoad)
            }
            is Editor -> parse(obj.editorAssets, inheritedPreload) + parse(obj.editorPages, inheritedPreload)
            is EditorPage -> parse(obj.editorPageAssets, inheritedPreload)
            is Design -> {
                // A null design preload yields false even under a True parent, unlike assets and
                // images, which use only the inherited value.
                val preload = when {
                    obj.preload == Preload.True.id -> true
                    obj.preload == Preload.Inherit.id && inheritedPreload == Preload.True.id -> true
                    else -> false
                }
                listOf(ShopResource(DesignCacheResource(dlcManager, obj), preload))
            }
            is Asset -> listOf(ShopResource(AssetCacheResource(obj), inheritedPreload == Preload.True.id))
            is Image -> listOf(ShopResource(ImageCacheResource(obj), inheritedPreload == Preload.True.id))
            is List<*> -> obj.fold(listOf()){ result, subObj -> result + parse(subObj, inheritedPreload) }
            else -> listOf()
        }
    }

    /**
     * removes resources with duplicate ids, preferring a resource that is marked for preload
     */
    private fun distinctById(shopResources: List<ShopResource>): List<ShopResource>{
        // groupingBy keeps first-occurrence order of ids. Per id, this keeps the first preloading
        // entry, otherwise the last one, e.g. x:false, x:true, x:false yields x:true.
        return shopResources
            .groupingBy { it.id }
            .reduce { _, shopResource, next ->
                if (shopResource.isPreload)
                    shopResource
                else
                    next
            }.values.toList()
    }

    /**
     * Can throw exceptions
     */
    fun provideProductAssetsToCache(product: Product){
        // Only assets are provided, whatever their preload flag, and the first exception stops the
        // loop.
        distinctById(parse(product)).filter { it.resource is AssetCacheResource }.forEach { it.provideToCache() }
    }

    fun updateCache(updateResult: ShopArticleDataProvider.UpdateResult){
        // A missing previous response parses to an empty list, so nothing is removed.
        val previousShopResources = distinctById(parse(updateResult.previousData?.response))
        val currentShopResources = distinctById(parse(updateResult.currentData.response))

        currentShopResources.filter{ it.isPreload }.forEach {
            try {
                it.provideToCache()
            }
            catch (throwable: Throwable){
                Interrupt.rethrow(throwable)
                LoggerFactory.getLogger(ShopArticleDataProvider::class.java).warn("failed to preload resource $it", throwable)
            }
        }

        // Only ids are compared, e.g. ids x, y before and y, z now remove just x, even if y's
        // preload flag changed.
        val idsToRemove = previousShopResources.associateBy { it.id }.keys - currentShopResources.associateBy { it.id }.keys
        previousShopResources.filter { it.id in idsToRemove }.forEach {
            try {
                it.removeFromCache()
            }
            catch (throwable: Throwable){
                Interrupt.rethrow(throwable)
                LoggerFactory.getLogger(ShopArticleDataProvider::class.java).warn("failed to remove resource $it", throwable)
            }
        }
    }

    /**
     * Delegates id, provideToCache and removeFromCache to the wrapped resource, adding only the
     * preload flag.
     */
    private class ShopResource(val resource: CacheResource, val isPreload: Boolean): CacheResource by resource
}
