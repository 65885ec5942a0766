package de.brilaro.cewe.applib_book.utils

import android.content.Context
import android.view.View
import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.analytics.firebaseremote.RemoteSetting
import de.brilaro.cewe.applib.core.analytics.firebaseremote.RemoteValue
import de.brilaro.cewe.applib.core.analytics.firebaseremote.UtilFirebaseRemoteConfig
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PricelistActivity
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails
import de.brilaro.cewe.applib_book.assistent.config.SelectionDataInfo
import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.cewe.resources.ArticleCover
import de.brilaro.cewe.resources.ArticlePaper
import de.brilaro.core.concurrent.Forked
import java.io.Serializable

// Excerpt: this file shows part of the UtilPhotobook object. This part holds the sort helper,
// the price list launchers, the price calculator types and the product, data type and sort order types.
// Members used here but declared in other parts:
// private fun openPriceListLambda(context: Context, article: Int)
// fun getPriceInfoWithDifferentArticleId(context: Context, projectId: String, newId: Int): QuantitativePriceDetails?
object UtilPhotobook {

    /**
     * Sorts selection entries by the fixed order of the matching SortOrder enum. For example SIZE
     * data holding A5Across, A4 comes back as A4, A5Across, then the advertisement entry.
     */
    @JvmStatic
    fun sortTypeData(context: Context, product: ProductInfo, data: List<SelectionDataInfo>, dataType: DataType): List<SelectionDataInfo> {

        val sortedArticles = ArrayList<SelectionDataInfo>()

        // Output order follows the enum declaration order, not the input order; entries whose
        // sortingObject matches no enum constant are dropped.
        if (dataType == DataType.SIZE) {
            for (sortOrderSize in UtilPhotobook.SortOrderSize.values()) {
                for (i in data) {
                    if (sortOrderSize.mArticleCategory != i.sortingObject) {
                        continue
                    }
                    // MINI entries are kept only when they are the current product's own article
                    // or when the remote config flag enables the mini photobook; every other size
                    // passes unfiltered.
                    if (sortOrderSize == UtilPhotobook.SortOrderSize.MINI) {
                        //check ob Produkt das mini von hps ist, dann irren wir uns nicht und machen das
                        if (i.data!!.articleId == product.articleId || UtilFirebaseRemoteConfig.isSetting(context, RemoteSetting.PHOTOBOOK_MINI_AVAILABLE, RemoteValue.TRUE)) {
                            sortedArticles.add(i)
                        }
                    } else
                        sortedArticles.add(i)
                }
            }
            // The advertisement entry is appended after all sorted sizes, so it always shows last;
            // its data is null, so code reading data!! must skip it.
            sortedArticles.add(SelectionDataInfo(null, 0, R.string.book_configurator_advertisement_hps, null, null, null, null, context.getString(R.string.book_configurator_advertisement_hps_header)))
            return sortedArticles

        }
        // Cover Reihenfolge
        if (dataType == DataType.COVER) {
            for (sortOrderCover in UtilPhotobook.SortOrderCover.values()) {
                for (i in data) {
                    if (sortOrderCover.mArticleCover != i.sortingObject)
                        continue
                    // BOOKLET entries are kept only when they match the current product's article
                    // id; there is no remote config override as there is for MINI.
                    if (sortOrderCover == UtilPhotobook.SortOrderCover.BOOKLET) {
                        //check ob Produkt das fotoheftchen von hps ist, dann irren wir uns nicht und machen das
                        if (i.data!!.articleId == product.articleId) {
                            sortedArticles.add(i)
                        }
                    } else
                        sortedArticles.add(i)
                }

            }
            sortedArticles.add(SelectionDataInfo(null, 0, R.string.book_configurator_advertisement_hps, null, null, null, null, context.getString(R.string.book_configurator_advertisement_hps_header)))
            // The advertisement entry is always appended before this check, so the list is never
            // empty here and the fallback to unsorted data never fires.
            return if (sortedArticles.isEmpty()) data else sortedArticles
        }

        // Papier Reihenfolge
        if (dataType == DataType.PAPER) {

            for (sortOrderPaper in UtilPhotobook.SortOrderPaper.values()) {
                for (i in data) {
                    if (sortOrderPaper.mArticlePaper == i.sortingObject)
                        sortedArticles.add(i)
                }

            }
            // Papers not listed in SortOrderPaper are dropped, and unlike the size and cover
            // branches no advertisement entry is appended.
            return sortedArticles
        }

        // Any other data type yields an empty list.
        return sortedArticles
    }

    /**
     * Declaration order is the display order used by sortTypeData; reordering constants reorders
     * the configurator.
     */
    enum class SortOrderSize private constructor(var mArticleCategory: ArticleCategory) {
        LARGE(ArticleCategory.A4),
        PANORAMA_LARGE(ArticleCategory.A4Across),
        XL(ArticleCategory.XlQuadratic),
        SQUARE(ArticleCategory.A4Quadratic),
        PANORAMA_COMPACT(ArticleCategory.A5Across),
        MINI(ArticleCategory.A6Across)
    }

    enum class SortOrderCover private constructor(var mArticleCover: ArticleCover) {
        HARD(ArticleCover.Hard),
        SOFT(ArticleCover.Soft),
        BOOKLET(ArticleCover.Booklet)
    }

    /**
     * Declaration order is the display order used by sortTypeData.
     */
    enum class SortOrderPaper private constructor(var mArticlePaper: ArticlePaper) {
        MATT(ArticlePaper.BookPrintMatt),
        GLOSSY(ArticlePaper.BookPrintGlossy),
        PREMIUM_MATT(ArticlePaper.BookPrintPremiumMatt),

        PHOTOPAPER_MATT(ArticlePaper.BookPhotopaperMatt),
        PHOTOPAPER_GLOSSY(ArticlePaper.BookPhotopaperGlossy),
        PREMIUM_PHOTOPAPER_MATT(ArticlePaper.PhotoPaperPremiumMatt)
    }

    data class ProductInfo(val articleId: Int,
                           val articleCategory: ArticleCategory,
                           val isRefined: Boolean,
                           val projectId: String?,
                           val numberOfPages: Int)

    enum class DataType constructor(var mDescriptionResId: Int) {
        SIZE(R.string.book_configurator_choose_format_title),
        COVER(R.string.as_timeline_cover),
        PAPER(R.string.as_timeline_paper)
    }

    @JvmStatic
    fun openPriceList(context: Context, articleCategory: ArticleCategory) {
        PricelistActivity.launch(context, PriceListCategories.PHOTOBOOK.asList(), articleCategory)
    }

    @JvmStatic
    fun openPriceList(context: Context, article: Int) {
        // Runs on a background thread, so callers on the main thread are not blocked by the lookup
        // in openPriceListLambda.
        Forked.forkIgnoreInterrupt{openPriceListLambda(context,article)}
    }

    /**
     * Serializable so a calculator can be passed inside Android bundles; implementations must keep
     * only serializable fields.
     */
    interface PriceCalculator: Serializable {
        @Throws(InterruptedException::class)
        fun calculatePrice(context: Context): String?

        @Throws(InterruptedException::class)
        fun calculatePriceDetails(context: Context): QuantitativePriceDetails?

        fun pricelistListener(): View.OnClickListener?

    }

    /**
     * projectId null means no existing project, so only the list price for newId is available.
     */
    data class PhotobookPriceCalculator(val projectId:String?,val newId:Int): PriceCalculator{
        @Throws(InterruptedException::class)
        override fun calculatePrice(context: Context): String? {
            val buyPriceList = AbsApplicationCewe.getInstance(context).ceweResources.articleProvider
            if (projectId != null) {
                // Falls back to the list price when no project based price is available
                getPriceInfoWithDifferentArticleId(context = context, projectId = projectId, newId = newId)?.totalPrice?.let { return it }
            }
            return UtilProductInfo.getPrice(newId, true, context, buyPriceList, false)
        }

        @Throws(InterruptedException::class)
        override fun calculatePriceDetails(context: Context): QuantitativePriceDetails? {
            // With a project, null details are returned as is; there is no list price fallback
            // here, unlike calculatePrice.
            return if (projectId != null) {
                UtilPhotobook.getPriceInfoWithDifferentArticleId(context, projectId, newId)
            } else {
                val price = UtilProductInfo.getPrice(newId, true, context, AbsApplicationCewe.getInstance(context).ceweResources.articleProvider, false)
                val path =
                    AbsApplicationCewe.getCeweResources(context).articleProvider.getArticleById(newId).editorName
                val description = context.getString(R.string.pl_product_photobook)
                val disclaimer =
                    PriceDisclaimer.getPriceDisclaimer(context, PriceDisclaimer.DisclaimerType.NORMAL, true)
                QuantitativePriceDetails(description, null, path, null, price, disclaimer)
            }
        }

        override fun pricelistListener(): View.OnClickListener? {
            // The category list is read on a background thread, and the activity is launched on
            // the main thread via main.runLater.
            return View.OnClickListener { view ->
                Forked.fork {
                    for (category in AbsApplicationCewe.getInstance(view.context).ceweResources.articleProvider.articleCategories) {
                                if (ArticleCategory.isPhotobookSizeCategory(category)) {
                                    main.runLater {
                                        PricelistActivity.launch(view.context, PriceListCategories.PHOTOBOOK.asList(), category)
                                    }
                                    // We just open the first photobook size category.
                                    break
                                }
                            }
                }
            }
        }

    }

}
