/*
 * Builds a list of selectable page counts for the article chosen by category, cover and paper,
 * each with its computed price details. The constructor does all the work: it looks up the
 * article, walks its page range and fetches prices. The getters then read only this fixed data.
 */
package de.brilaro.cewe.applib_book.views.sliderbar

import android.content.Context

import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails
import de.brilaro.cewe.applib_book.utils.UtilPhotobook
import de.brilaro.cewe.xtci.EntityNotFoundException
import de.brilaro.cewe.xtci.model.Article

/**
 *  Adapter for sliderbar, holds the available page count choices.
 */
class AdapterConfigurePages @Throws(EntityNotFoundException::class, InterruptedException::class) constructor(context: Context, val settings: InfoAssistent) {
    /**
     * Indexed by slider position, with index 0 at the minimum page count. Positions outside the
     * list throw.
     */
    private val mModel: MutableList<PhotobookConfiguration> = mutableListOf()
    private val article: Article
    private val minPages: Int
    private val maxPages: Int
    private val dimensionRatio: String

    /**
     * Pairs one page count with its price details.
     */
    class PhotobookConfiguration(val totalPages: Int=0, val priceDetails: QuantitativePriceDetails)

    init {
        // Generate the list of available photobook configurations:
        article = AbsApplicationCewe.getCeweResources(context).articleProvider.getArticle(settings.category, settings.cover, settings.paper);
        val min = article.minPages.toInt()
        val max = article.maxPages.toInt()
        val step = article.pageStep.toInt()
        /**
         * For example, min 24, max 30 and step 4 produce 24 and 28. A max that is not reached by
         * the step is left out. A step of zero or less makes Kotlin's step throw
         * IllegalArgumentException.
         */
        for (pages in min..max step step) {
            mModel.add(PhotobookConfiguration(pages, UtilPhotobook.getPriceDetails(context, article.id, pages, settings.refinementId)))
        }
        minPages = article.minPages.toInt()
        maxPages = article.maxPages.toInt()
        /**
         * Text ratio with the width doubled and the height scaled by 1.1, written as "w:h".
         */
        dimensionRatio = "" + (article.size.width * 2) + ":" + (article.size.height * 1.1)
    }

    /**
     * Same value as getItem(pos).totalPages.
     */
    fun  getTotalPages(pos: Int): Int = mModel[pos].totalPages

    fun getCount(): Int = mModel.size

    fun getItem(pos: Int): PhotobookConfiguration = mModel[pos]

    fun getMinPages(): Int = minPages

    fun getMaxPages(): Int = maxPages

    fun getDimensionRatio(): String = dimensionRatio
}
