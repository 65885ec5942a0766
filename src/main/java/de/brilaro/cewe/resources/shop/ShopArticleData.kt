package de.brilaro.cewe.resources.shop

import de.brilaro.cewe.resources.EntityNotFoundException
import de.brilaro.cewe.xtci.model.shop_system.Product
import de.brilaro.cewe.xtci.model.shop_system.ShopCategoriesResponse

/**
 * ShopArticleData contains the common data structure that is constructed from the provided [ShopCategoriesResponse]
 * from XTCI. Processing the [ShopCategoriesResponse] can be performance intensive, which is
 * why processing should be done in the background. That way requests can always be served from cached data in the
 * respective [ShopArticleDataProvider].
 *
 */
class ShopArticleData(
    /**
     * The original [ShopCategoriesResponse] retrieved from the Xtci.
     */
    val response: ShopCategoriesResponse
) {

    /**
     * A journey through the shop that can be used to walk through
     * the whole shop, having access to all article ids and category keys.
     * This journey is expensive to walk through.
     */
    val mainJourney: ShopJourney = ShopJourney(response, emptyList())

    /**
     * To avoid multiple recursive walk-throughs of the journey, this contains the list of all journeys, including the main journey.
     * The journeys can quickly be accessed to obtain categoryKeys or articles.
     */
    private val allJourneys: List<ShopJourney> by lazy {
        // The main journey has an empty path, so it stands for the shop root and matches neither a
        // category nor a product lookup.
        listOf(mainJourney) + mainJourney.recursiveNextJourneys
    }

    /**
     * A map structure containing all available articles by their articleId
     */
    val articles: Map<Int, Product> by lazy {
        // Only journeys ending in a product contribute; when the same articleId is reached by
        // several paths, associateBy keeps the last one found.
        allJourneys.mapNotNull {
            it.product
        }.associateBy {
            it.articleId
        }
    }

    /**
     * All available article Ids
     */
    val articleIds: List<Int> by lazy {
        // Keys are unique, so this list holds each articleId once even if the product appears in
        // several categories.
        articles.keys.toList()
    }

    /**
     * Get the journey that leads to the category with the given category key
     */
    fun journeyForCategoryKey(key: String): ShopJourney? {
        // The main journey is listed first and then a parent before its children, so the
        // shallowest matching category wins.
        return allJourneys.firstOrNull {
            it.category?.key == key
        }
    }

    /**
     * Get the first journey that leads to the product with the given articleId.
     */
    fun journeyForArticleId(articleId: Int): ShopJourney? {
        return allJourneys.firstOrNull {
            it.product?.articleId == articleId
        }
    }

    /**
     * Get the product with the given articleId or throw an [EntityNotFoundException] if no such product exists.
     */
    fun getArticle(articleId: Int) = articles.getOrElse(articleId) {
        // getOrElse runs this block only for an unknown id, so a missing article surfaces as an
        // exception rather than null.
        throw EntityNotFoundException("No gift-article with articleId $articleId")
    }
}
