package de.brilaro.cewe.applib.core.utils

import android.content.Context
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.xtci.EntityNotFoundException
import kotlin.math.ceil

/**
 * Page count suggestion of the photobook autogenerator.
 */
object UtilAutogenerator {

    /**
     * The page count that fits the photos at the article's default photos per page: the first
     * page step of the article at or above photos / default, within its minimum and maximum.
     * Example: 60 photos at 2 per page, 26 to 130 pages in steps of 4 gives 30.
     *
     * @return the page count and the photos per page that it gives
     */
    @JvmStatic
    @Throws(EntityNotFoundException::class, InterruptedException::class)
    fun computeOptimalPageCount(context: Context, articleId: Int, photoCount: Int): Pair<Int?, Float> {
        val resources = AbsApplicationCewe.getCeweResources(context)
        val article = resources.articleProvider.getArticleById(articleId)
        val perPage = resources.constructionManualsProvider.getConstructionManualPhotobook(articleId)
            .design.assistent.imagesPerPage.defaultImages.coerceAtLeast(1f)
        val min = article.minPages ?: 0
        val max = article.maxPages ?: Int.MAX_VALUE
        val step = (article.pageStep ?: 1).coerceAtLeast(1)
        val wanted = ceil(photoCount / perPage).toInt()
        var pages = min
        while (pages < wanted && pages + step <= max) {
            pages += step
        }
        return Pair(pages, if (pages > 0) photoCount.toFloat() / pages else 0f)
    }
}
