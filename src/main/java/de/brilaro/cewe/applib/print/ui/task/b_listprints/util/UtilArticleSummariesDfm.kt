/*
 * Builds price summaries for the articles of a prints project from the article list fetched for
 * the project's store location. getArticleSummaries fetches the store articles and currency once,
 * groups the prints by article id and calls getArticleSummary for each group with those preloaded
 * values. Called alone, getArticleSummary fetches them itself through its default parameters. Each
 * summary carries at most one price, the lowest base price of the matching article.
 */
package de.brilaro.cewe.applib.print.ui.task.b_listprints.util

import android.content.Context
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.task.locfinder.UtilStoreLocation
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelArticleSummary
import de.brilaro.cewe.applib.print.model.PrintType
import de.brilaro.cewe.applib.print.util.UtilPrintTypes
import de.brilaro.cewe.prints.CWProjectAbstractPrints
import de.brilaro.cewe.prints.model.Print
import de.brilaro.cewe.project.CWProject
import de.brilaro.cewe.resources.internal.ImplArticleProvider
import de.brilaro.cewe.xtci.XTCIException
import de.brilaro.cewe.xtci.model.Article
import de.brilaro.core.i18n.CurrencyCode
import org.slf4j.LoggerFactory

object UtilArticleSummariesDfm {

    @Throws(InterruptedException::class)
    fun getStoreArticles(
        context: Context, project: CWProject<*>
    ): List<Article>? {
        // Without a store location no price request can be made, so null is returned and callers'
        // orEmpty turns it into an empty list.
        val storeLocation = UtilStoreLocation.getStoreLocation(project) ?: return null
        return try {
            UtilPrintTypes.getPrices(context, storeLocation, AbsApplicationCewe.getXtciService(context)).content.articles.articles
        } catch (e: XTCIException) {
            // A failed price request is only logged at debug level; the null result makes every
            // summary come back without prices.
            LoggerFactory.getLogger(UtilArticleSummariesDfm::class.java)
                .debug("Could not retrieve price for storeLocation: $storeLocation", e)
            null
        }
    }


    /**
     * The defaults run on each call that omits them, so a loop should pass preloaded articles and
     * currency as getArticleSummaries does.
     */
    @JvmStatic
    @JvmOverloads
    @Throws(InterruptedException::class)
    fun getArticleSummary(
        context: Context,
        printType: PrintType,
        quantity: Int,
        project: CWProject<*>,
        allStoreArticles: List<Article> = getStoreArticles(context, project).orEmpty(),
        currencyCode: CurrencyCode = AbsApplicationCewe.getCeweResources(context).getArticleProvider().getCurrency(),
    ): ModelArticleSummary {
        val articleId = printType.getArticleId()

        // An unknown article id, missing base prices or an empty price list all end in a summary
        // with an empty price list.
        val lowestPriceInBucket =
            allStoreArticles.find { it.id == articleId }?.basePrices?.prices?.minByOrNull { it.price }
                ?: return ModelArticleSummary(
                    articleId, quantity, emptyList()
                )

        // Only the cheapest base price is used, e.g. base prices 0.19 and 0.12 yield 0.12 with the
        // full quantity.
        val pricesWithQty = listOf(
            ImplArticleProvider.PriceWithQuantity(
                lowestPriceInBucket,
                quantity,
                articleId,
                printType.name,
                currencyCode, null
            )
        )
        return ModelArticleSummary(articleId, quantity, pricesWithQty)
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun getArticleSummaries(context: Context, project: CWProjectAbstractPrints): List<ModelArticleSummary> {
        // load all article prices
        val allStoreArticles = getStoreArticles(context, project).orEmpty()
        val currencyCode = AbsApplicationCewe.getCeweResources(context).articleProvider.currency

        // Convert Print to PrintArticle with PrintType and quantity
        val printArticles = project.prints
            .map { PrintArticle.fromPrint(context, it) }

        // groupBy keeps first-seen order and sortedBy is stable, so groups of equal size category
        // stay in print order.
        return printArticles// Group by PrintType articleId
            .groupBy { it.printType.articleId }// sort by size
            .values.sortedBy { it.first().printType.sizeCategory }
            // Calculate total quantities for each printType
            .map { printArticlesOfSamePrintType ->
                val printType = printArticlesOfSamePrintType.first().printType
                // Quantities are added per article, e.g. prints of quantity 3 and 2 give one
                // summary of quantity 5.
                val quantity = printArticlesOfSamePrintType.sumOf { it.quantity }
                getArticleSummary(context, printType, quantity, project, allStoreArticles, currencyCode)
            }
    }

    /**
     * Pairs a print's resolved PrintType with its quantity as an Int so prints can be grouped and
     * summed.
     */
    private class PrintArticle(
        val printType: PrintType,
        val quantity: Int,
    ) {
        companion object {
            fun fromPrint(context: Context, print: Print) = PrintArticle(
                PrintType.fromId(context, print.articleId()
                    .get()),
                print.quantity()
                    .get()
                    .toInt()
            )
        }
    }
}
