package de.brilaro.cewe.resources.shop

import de.brilaro.cewe.xtci.model.shop_system.Category
import de.brilaro.cewe.xtci.model.shop_system.Item
import de.brilaro.cewe.xtci.model.shop_system.Product
import de.brilaro.cewe.xtci.model.shop_system.ShopCategoriesResponse

import java.io.Serializable

/**
 * A Journey describes a path taken through the [root] [ShopCategoriesResponse] that can be taken
 * to reach the given category or product.
 * A ShopJourney can be continued or walked through to all root products and categories.
 * Walking through a journey is likely to be expensive.
 */
data class ShopJourney(val root: ShopCategoriesResponse, val path: List<Item>) : Iterable<ShopJourney>, Serializable {

    /**
     * All possible next items/products/categories for the journey
     */
    val nextJourneys: List<ShopJourney> by lazy {
        // A product ends a path, so it has no further steps.
        if (product != null) {
            emptyList()
        } else if (category != null) {
            category.items.orEmpty().map {
                next(it)
            }
        } else {
            // An empty path starts at the top-level items of the response.
            root.content.items.orEmpty().map {
                next(it)
            }
        }
    }

    /**
     * Recursively collects all possible next items and walks through the tree downwards.
     * Walking through a journey is likely to be expensive.
     */
    val recursiveNextJourneys: List<ShopJourney> by lazy {
        // Pre-order: direct children come before their descendants, so callers searching in order
        // meet shallower matches first.
        nextJourneys + nextJourneys.flatMap {
            it.recursiveNextJourneys
        }
    }

    /**
     * Category of the ending of this journey
     */
    val category: Category? = path.lastOrNull()?.category

    /**
     * Product of the ending of this journey
     */
    val product: Product? = path.lastOrNull()?.product

    /**
     * Iteration yields only direct next steps, not the whole subtree.
     */
    override fun iterator(): Iterator<ShopJourney> {
        return nextJourneys.iterator()
    }

    /**
     * Produce a shop journey by traversing the next item.
     * [item] CANNOT be null, must be either a category or product.
     */
    fun next(item: Item): ShopJourney = ShopJourney(root, path + item)

    /**
     * Remove the last step from the journey
     */
    fun previous(): ShopJourney? {
        // Returns null at the root; otherwise e.g. a path of three items becomes a path of its
        // first two.
        return if (path.isEmpty()) null else ShopJourney(root, path.dropLast(1))
    }
}
