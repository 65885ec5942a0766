/*
 * Builds cart price figures from projects. PHOTODESK_XTCI projects are not priced one by one.
 * Instead, their article quantities are merged across projects and each article is priced once for
 * the combined count. Every other project adds its own total. Both getTotalPrice and
 * getSortedArticleSummaries rely on this split. Summaries are ordered by a list held in this
 * object, which addArticleSummariesSortOrder fills and which stays in place for all later calls.
 * getPriceText turns one price tier into display text.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart

import android.content.Context

import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.project.PhotoworldProjectType
import de.brilaro.cewe.applib.core.ui.Formatter
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CEWECartManager
import de.brilaro.cewe.resources.ArticleProvider
import de.brilaro.cewe.resources.internal.ImplArticleProvider
import de.brilaro.cewe.xtci.EntityNotFoundException
import de.brilaro.cewe.xtci.enums.DeliveryType
import de.brilaro.cewe.xtci.enums.DiscountType
import de.brilaro.core.collections.ArrayIndexComparator
import de.brilaro.core.i18n.Money

import org.slf4j.LoggerFactory

object UtilArticleSummaries {
    @Throws(InterruptedException::class)
    @JvmStatic
    fun getTotalPrice(context: Context, projects: List<ModelProject>): Money {
        val ceweResources = AbsApplicationCewe.getCeweResources(context)
        val articleProvider: ArticleProvider = ceweResources.articleProvider
        var totalPriceMoney: Money = Money.moneyOf(articleProvider.currency, 0)
        for (project in projects) {
            // Only non-XTCI projects add their own total here, because XTCI ones are priced below
            // on merged quantities, so no project is counted twice.
            if (!needsSummarizePrices(project)) {
                totalPriceMoney = totalPriceMoney.add(project.totalPriceMoney)
            }
        }
        val articleQuantity: Map<Int, Int> = getSummarizedPriceArticleQuantities(projects)
        for (entry in articleQuantity.entries) {
            try {
                // Pricing the merged count lets quantity tiers apply to the sum; e.g. article 5
                // with 10 and 15 in two projects is priced once for 25.
                val deliveryType: DeliveryType = CEWECartManager.getDefaultArticleDeliveryType(articleProvider, entry.key)
                totalPriceMoney = totalPriceMoney.add(
                    articleProvider.getArticlePriceMultipliedByQuantity(
                        entry.key, entry.value, deliveryType, true
                    )
                )
            } catch (e: EntityNotFoundException) {
                // An article the provider cannot find is logged and left out, so the returned
                // total omits it instead of the call failing.
                LoggerFactory.getLogger(UtilArticleSummaries::class.java).error("Could not get deliveryType", e)
            }
        }
        return totalPriceMoney
    }

    @Throws(InterruptedException::class)
    @JvmStatic
    fun getSortedArticleSummaries(context: Context, projects: List<ModelProject>): List<ModelArticleSummary> {
        return getSortedArticleSummaries(context, getSummarizedPriceArticleQuantities(projects))
    }

    @Throws(InterruptedException::class)
    @JvmStatic
    fun getSortedArticleSummaries(context: Context, articleQuantities: Map<Int, Int>): List<ModelArticleSummary> {
        val ceweResources = AbsApplicationCewe.getCeweResources(context)
        val articleProvider: ArticleProvider = ceweResources.articleProvider
        // The comparator is built from the sort order list on each call, so ids added later only
        // affect later calls.
        val arrayIndexComparator = ArrayIndexComparator.of(articleSummariesSortOrder)
        return articleQuantities.toSortedMap(arrayIndexComparator).entries
            .mapNotNull {
                try {
                    val deliveryType: DeliveryType = CEWECartManager.getDefaultArticleDeliveryType(articleProvider, it.key)
                    val priceWithQuantities = articleProvider.getArticlePricesWithQuantity(
                        it.key, it.value, deliveryType, true
                    )
                    ModelArticleSummary(it.key, it.value, priceWithQuantities)
                } catch (e: EntityNotFoundException) {
                    // Removes article from returned list
                    LoggerFactory.getLogger(UtilArticleSummaries::class.java).error("Missing article removed from article summary calculation: " + it.key, e)
                    null
                }
            }
    }

    @JvmStatic
    fun getArticleAndAddonIds(projects: List<ModelProject>): List<Int> {
        // Ids can repeat across projects and between articles and add-ons; distinct keeps the
        // first occurrence of each, in project order.
        val articleAndAddonIds = ArrayList<Int>()
        projects.forEach { project ->
            articleAndAddonIds.addAll(project.articleQuantityMap.keys + addonIds(project))
        }
        return articleAndAddonIds.distinct()
    }

    @JvmStatic
    fun getPriceText(context: Context, priceWithQuantity: ImplArticleProvider.PriceWithQuantity): String {
        val price = if (priceWithQuantity.price != null) {
            val money = Money.moneyOf(priceWithQuantity.currency, priceWithQuantity.price.price.toLong())
            context.let {
                Formatter.formatMoney(it, money)
            }
        } else ""
        // The delivery type is checked before the discount type, so an ON_SITE price always gets
        // the per-photo text. E.g. quantity 3 with PHOTO_ADDITIONAL_PRICE gives "3× ", then the
        // additional-photo label and the price. A missing price gives an empty string.
        return if (priceWithQuantity.price == null) {
            ""
        } else if (priceWithQuantity.price.deliveryType == DeliveryType.ON_SITE.id) {
            // ON_SITE
            context.getString(R.string.every_photo_price, price)
        } else if (priceWithQuantity.price.type == DiscountType.PHOTO_BASE_PRICE.id) {
            // PHOTO_BASE_PRICE
            context.getString(R.string.basic_price_x_photos_for, priceWithQuantity.basePackageSize.toString(), price)
        } else if (priceWithQuantity.price.type == DiscountType.PHOTO_ADDITIONAL_PRICE.id) {
            // PHOTO_ADDITIONAL_PRICE
            "${priceWithQuantity.quantity}× ${context.getString(R.string.each_additional_photo)} $price"
        } else {
            // fallback ON_SITE
            "${priceWithQuantity.quantity}× ${context.getString(R.string.every_photo_price, price)}"
        }
    }

    @JvmStatic
    fun addArticleSummariesSortOrder(sortedArticleIds: IntArray) {
        // Ids are appended without removing duplicates and the list is never cleared, so each call
        // widens the order used by all later summaries.
        sortedArticleIds.forEach { articleId ->
            articleSummariesSortOrder.add(articleId)
        }
    }

    /**
     * Example: {5:10, 7:2} and {5:15} from two XTCI projects give {5:25, 7:2}; other project types
     * are skipped.
     */
    private fun getSummarizedPriceArticleQuantities(projects: List<ModelProject>): Map<Int, Int> {
        return projects
            .filter { needsSummarizePrices(it) }
            .flatMap { it.articleQuantityMap.entries }
            .groupBy({ it.key }, { it.value })
            .mapValues { it.value.sum() }
    }

    private fun addonIds(project: ModelProject): List<Int> {
        return project.orderPositions
            .flatMap { it.parts?.parts ?: emptyList() }
            .map { it.artId }
    }

    @JvmStatic
    fun needsSummarizePrices(project: ModelProject): Boolean {
        return PhotoworldProjectType.PHOTODESK_XTCI == project.type
    }

    /**
     * Shared by every caller and starts empty.
     */
    private val articleSummariesSortOrder = mutableListOf<Int>()
}
