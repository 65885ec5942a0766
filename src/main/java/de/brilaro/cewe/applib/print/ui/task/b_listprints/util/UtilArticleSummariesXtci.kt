/*
 * Builds price summaries for a prints project through the article provider's own price lookup
 * instead of a store-location price fetch. getArticleSummaries reduces the prints to a map of
 * article id to total quantity and hands sorting and summary building to UtilArticleSummaries.
 * getArticleSummary prices one article for its default delivery type.
 */
package de.brilaro.cewe.applib.print.ui.task.b_listprints.util

import android.content.Context
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CEWECartManager
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelArticleSummary
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UtilArticleSummaries
import de.brilaro.cewe.applib.print.model.PrintType
import de.brilaro.cewe.prints.CWProjectAbstractPrints

object UtilArticleSummariesXtci {


    @JvmStatic
    @Throws(InterruptedException::class)
    fun getArticleSummary(
        context: Context,
        printType: PrintType,
        quantity: Int,
    ): ModelArticleSummary {
        val articleId = printType.articleId
        val articleProvider = AbsApplicationCewe.getCeweResources(context).articleProvider
        // The delivery type is resolved per article before prices are asked for with the given
        // quantity.
        val articleDeliveryType = CEWECartManager.getDefaultArticleDeliveryType(articleProvider, articleId)
        val articlePricesWithQuantity = articleProvider.getArticlePricesWithQuantity(
            articleId, quantity, articleDeliveryType, true
        )
        return ModelArticleSummary(articleId, quantity, articlePricesWithQuantity)
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun getArticleSummaries(context: Context, project: CWProjectAbstractPrints): List<ModelArticleSummary> {

        // Prints sharing an article id collapse into one entry whose quantities are summed, e.g. 3
        // and 2 become 5.
        val printsGrouped = project.prints.groupBy { it.articleId().get().toInt() }
        val quantityByArticleId = printsGrouped.mapValues { (_, prints) ->
            prints.sumOf { it.quantity().get().toInt() }
        }
        return UtilArticleSummaries.getSortedArticleSummaries(context,quantityByArticleId)
    }
}
