package de.brilaro.cewe.resources.shop

import de.brilaro.cewe.resources.internal.XtciCache
import de.brilaro.cewe.xtci.XTCIException
import de.brilaro.cewe.xtci.XTCIService
import de.brilaro.cewe.xtci.enums.DiscountType
import de.brilaro.cewe.xtci.enums.TransferModel
import de.brilaro.cewe.xtci.model.Article
import de.brilaro.cewe.xtci.model.PricelistResponseContent
import de.brilaro.cewe.xtci.model.shop_system.Item
import de.brilaro.cewe.xtci.model.shop_system.ShopCategoriesResponse
import de.brilaro.xml.serializer.reflection.XMLMarshaller

import org.slf4j.LoggerFactory

/**
 * Manages the process of updating shop categories from XTCI.
 */
class ShopArticleDataProvider {
    var currentData: ShopArticleData? = null


    /**
     * Synchronized so two updates cannot interleave their cache reads, writes and assignments to
     * currentData.
     */
    @Synchronized
    @Throws(XTCIException::class)
    fun updateFromXTCI(
        xtci: XTCIService,
        supportedDiscountTypes: List<DiscountType>,
        transferModels: List<TransferModel>
    ): UpdateResult {
        // Read cached shop categories
        val cache = XtciCache(xtci)
        val cacheAccessor = cache.Xml(
            ShopCategoriesResponse::class.java,
            ShopCategoriesResponse::class.java.name,
            XMLMarshaller.getRootName(ShopCategoriesResponse::class.java)
        )
        // Null when nothing has been cached yet; this cached copy is the fallback if the fetch
        // below fails.
        val cachedShopCategories = cacheAccessor.read()
        val previousShopArticleData = cachedShopCategories?.let { ShopArticleData(it) }

        // Serve cached data while the slower fetch runs, but never replace data that an earlier
        // update already set.
        if (currentData == null) {
            currentData = previousShopArticleData
        }

        // The cache is written only after unsupported articles are removed, so the cache never
        // holds unfiltered categories.
        val nextShopArticleData = try {
            val fetchedShopCategories = xtci.getShopCategories()
            val shopCategories = removeUnsupportedArticles(
                xtci,
                fetchedShopCategories,
                transferModels,
                supportedDiscountTypes
            )
            cacheAccessor.write(shopCategories)
            ShopArticleData(shopCategories)
        } catch (e: XTCIException) {
            LoggerFactory.getLogger(javaClass).info("Failed to update ShopCategories from Xtci", e)
            // With no cached copy there is nothing to fall back to, so the original exception
            // propagates and currentData keeps its previous value.
            previousShopArticleData ?: throw e
        }

        // Set the current data to the newly fetched or, on failure, the cached shop article data
        currentData = nextShopArticleData

        // On a failed fetch both fields hold the same cached data, so removedArticleIds is empty.
        return UpdateResult(
            previousData = previousShopArticleData,
            currentData = nextShopArticleData
        )
    }

    /**
     * Checks the articles of the given [ShopCategoriesResponse] for articles which are not available for the user.
     * It checks articles by fetching their price lists for the provided transfer models and discount types.
     * After fetching the price list, it removes the not available articles from the shop categories object and returns it afterwards.
     * It also removes empty categories from the shop.
     * @param xtci The XTCIService
     * @param response The shop categories to clean
     * @param transferModels Transfer models used to fetch the price list
     * @param supportedDiscountTypes Discount types used to fetch the price list
     */
    @Throws(XTCIException::class)
    private fun removeUnsupportedArticles(
        xtci: XTCIService,
        response: ShopCategoriesResponse,
        transferModels: List<TransferModel>,
        supportedDiscountTypes: List<DiscountType>
    ): ShopCategoriesResponse {
        // Building ShopArticleData walks the whole tree once just to collect the ids to price.
        val shopArticles = ShopArticleData(response)
        val shopArticleIds = shopArticles.articleIds
        val article = xtci.getPricelistArtIds(
            transferModels,
            supportedDiscountTypes,
            shopArticleIds
        )

        // all article ID's of the shop that have no transfer objects available in the pricelist, a.k.a., unsupported articles
        val missingArticleIds = shopArticleIds - getAvailableArticleIds(article.content)
        // The response is changed in place and returned, so the caller's object and the return
        // value are the same instance.
        response.content.items = cleanItemsRecursive(response.content.items ?: emptyList(), missingArticleIds)
        return response
    }

    /**
     * Recursively clean every Item-element from the list if it either *is* a product that
     * is part of the *missingArticleIds*, or if it is a category and its subItems are either empty
     * or the category is itself empty.
     */
    private fun cleanItemsRecursive(items: List<Item>, unsupportedArticleIds: List<Int>) : List<Item> {
        // Works on a copy so the iterator can remove elements without touching the list the caller
        // passed in.
        val items = items.toMutableList()

        val iterator = items.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()

            item.category?.let {
                // Children are cleaned first, so a category whose products were all removed also
                // counts as empty and is dropped.
                it.items = cleanItemsRecursive(it.items ?: emptyList(), unsupportedArticleIds)
                if (it.items.isNullOrEmpty()) {
                    iterator.remove()
                }
            } ?: item.product?.let {
                // List lookup is linear, so this costs items times missing ids.
                if (unsupportedArticleIds.contains(it.articleId)) {
                    iterator.remove()
                }
            }
        }
        return items
    }


    /**
     * Returns a list of available article ids which were supported in the given response of the XTCI.
     * Articles are supported if the response returns them with a transfer object appended.
     * If no transfer is appended, the article is not supported.
     */
    private fun getAvailableArticleIds(pricelist: PricelistResponseContent) : List<Int> {
        val availableIds = mutableListOf<Int>()
        val articlesToRemove = mutableListOf<Article>()
        for (article in pricelist.articles.articles) {
            // An article counts as available when any transfer shares its group; e.g. articles in
            // groups 1 and 2 with only a group-1 transfer leave just the group-1 article.
            val supportedArticle = pricelist.transfers.transfers.firstOrNull { transfer ->
                article.group == transfer.group
            }
            if (supportedArticle == null) {
                articlesToRemove.add(article)
            } else {
                availableIds.add(article.id)
            }
        }

        // Removal happens after the loop because removing while iterating the same list would
        // fail; this also changes the passed pricelist.
        articlesToRemove.forEach {
            pricelist.articles.articles.remove(it)
        }

        return availableIds
    }

    /**
     * Stores the result of an update operation of [updateFromXTCI].
     * At any time, either previous-data is available or not, but current-data will
     * always be available.
     */
    class UpdateResult(val previousData: ShopArticleData?, val currentData: ShopArticleData) {
        /**
         * Articles from xtci that were retrieved after the update
         */
        val currentArticleIds = currentData.articleIds

        /**
         * Article ids that are no longer available after the xtci update
         */
        val removedArticleIds = (previousData?.articleIds ?: emptyList()) - currentArticleIds
    }
}
