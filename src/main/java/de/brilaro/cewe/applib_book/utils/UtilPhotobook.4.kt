package de.brilaro.cewe.applib_book.utils

import android.content.Context
import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.ui.dialogs.Dlg
import de.brilaro.android.sourcemanager.ISourceManager
import de.brilaro.android.sourcemanager.SM
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.modules.CWMResources
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.applib.core.utils.UtilDesignCategories
import de.brilaro.cewe.applib_book.assistent.config.NewArticle
import de.brilaro.cewe.applib_book.assistent.config.SelectionDataInfo
import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.cewe.resources.ArticleCover
import de.brilaro.cewe.resources.ArticlePaper
import de.brilaro.cewe.resources.ArticleProvider
import de.brilaro.cewe.xtci.EntityNotFoundException
import de.brilaro.cewe.xtci.model.AddOn
import de.brilaro.ds.onlineassets.FeaturesOnlineAssets

import java.io.ByteArrayOutputStream
import java.io.FileOutputStream

import std.Optional
import std.Result
import std.datasource.DS
import std.datasource.DSErr
import std.datasource.DTO
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.DTTags
import std.datasource.abstractions.dao.Id

/**
 * Plain holder of the article id, project id, refinement flag and page count that the size list is
 * built against.
 */
object UtilPhotobook {
    private val sDesignStyleTestBooks = intArrayOf(8581, 9221, 9141)

    /**
     * Debug helper that runs testDesignStyles for each style of a few fixed book articles. Output
     * is collected in one stream, written to /sdcard/styles-test.txt, and handed to the main
     * thread.
     */
    fun testAllStyles(
        uiController: UIController<*>,
        whiteStyles: Boolean,
        liveStyles: Boolean,
        newStyles: Boolean
    ) {
        // The cast assumes getModule returns a CWMResources for that class.
        val resources = uiController.cewe.getModule(CWMResources::class.java) as CWMResources
        val factory = resources.factory
        ByteArrayOutputStream().use { stream ->
            for (book in sDesignStyleTestBooks) {
                try {
                    val designType = factory.articleProvider.getArticleById(book).type
                    val categories =
                        UtilDesignCategories.getDesignCategories(uiController.context, book).get()
                    val styleIds = ArrayList<String>()
                    val sm = SM.get()
                        .getSourceBySourceId("SourceOnlineAssets").get()
                    val ds = (sm as ISourceManager.ISource).dataSource
                    // Whitelisted style ids come from resources and are tested in addition to any
                    // listed online.
                    if (whiteStyles) {
                        val wl = uiController.context.resources
                            .getStringArray(de.brilaro.cewe.applib.book.R.array.cfb_style_whitelist)
                        styleIds.addAll(wl)
                    }
                    // With liveStyles set, every listed style is kept. With only newStyles set,
                    // only those tagged with TEST_STATUS are kept. The listing is skipped when
                    // neither is set.
                    if (liveStyles || newStyles) {
                        for (category in categories) {
                            val id = Id.create(ds.id, category!!.id, designType)
                            val dtoList: Result<List<DTO>, DSErr> = DS.list(ds, id)
                            // A failed listing for one category shows an error dialog and moves on
                            // to the next category instead of aborting the book.
                            if (dtoList.hasErr()) {
                                Dlg.fixShowError(uiController.context, dtoList.err, Optional.none())
                                continue
                            }
                            styleIds.addAll(dtoList.get()
                                .filter { dto: DTO ->
                                    if (!liveStyles) {
                                        if (!newStyles) {
                                            return@filter false
                                        }
                                        return@filter dto.get(DTTags::class.java).get().contains(FeaturesOnlineAssets.TEST_STATUS.value)
                                    }
                                    true
                                }
                                .map { dto: DTO ->
                                    dto.get(DTId::class.java).get().lastSegment
                                })
                        }
                    }
                    // Duplicate ids, such as a whitelisted style that is also listed online, are
                    // tested again.
                    for (styleId in styleIds) {
                        testDesignStyles(uiController, intArrayOf(book), stream, styleId)
                    }
                } catch (e: EntityNotFoundException) {
                    e.printStackTrace()
                }
            }
            // Nothing is written or shown when no test produced output.
            if (stream.size() > 0) {
                stream.write("----------------------------------------\n"
                        .toByteArray())
                stream.write("Results saved as /sdcard/styles-test.txt\n"
                        .toByteArray())
                val fos = FileOutputStream("/sdcard/styles-test.txt")
                fos.use { fos -> fos.write(stream.toByteArray()) }
                // The same stream is passed on after its bytes were copied to the file, so the
                // footer lines are included in both.
                main.runLater { testAllStylesLambda(uiController, stream) }
            }
        }
    }

    /**
     * Prices a switch to article mArticleId, starting from the current project total.
     */
    class PhotobookPriceCalculator(private val mProjectId: String?,
                                   private val mArticleId: Int) : PriceCalculator {
        override fun getTotalPrice(articleProvider: ArticleProvider,
                                   discountFactorList: List<DiscountFactor?>,
                                   currentProjectTotalPrice: Money): Money {
            // The project's current article is looked up again on each call, so its add-ons and
            // price are those the provider returns at that moment.
            val articleByProjectId = articleProvider.getArticleByProjectId(mProjectId)
            val addOns = articleByProjectId.addOns
            val bookAddon = getBookAddonOrNull(addOns, mArticleId)
            // If the project's article lists mArticleId as an add-on, the book price is already in
            // the total, so only the price difference is applied. Example: total 50, project
            // article 30, target article 25 gives 50 - (30 - 25) = 45. Otherwise the target
            // article's full price is added, so 50 + 25 = 75.
            return if (bookAddon != null) {
                Money(currentProjectTotalPrice
                        .amount - (articleByProjectId.price.amount -
                        articleProvider.getArticleById(mArticleId).price.amount))
            } else Money(currentProjectTotalPrice.amount +
                    articleProvider.getArticleById(mArticleId).price.amount)
        }

    }

    /**
     * Returns the first add-on whose id equals articleId, or null when none matches or the list is
     * empty.
     */
    private fun getBookAddonOrNull(addOns: List<AddOn>, articleId: Int): AddOn? {
        return addOns.firstOrNull { it.id == articleId }
    }

    private fun openPriceListLambda(context: Context, articleId: Int) {
        val resources = AbsApplicationCewe.getCeweResources(context)
        val cats = resources.articleProvider.getArticleCategories(articleId)
        val sizeCategory = cats.first { cat -> ArticleCategory.isPhotobookSizeCategory(cat) }
        main.runLater { openPriceListLambdaInner(context, sizeCategory) }
    }

    private fun openPriceListLambdaInner(context: Context, sizeCategory: ArticleCategory) {
        val opcbds = OptionalPriceCalculatorBuilderDataSource
            .create(NullPriceCalculatorBuilderDataSource())
            .addAdditionalDataSource(
                OnlineAssetsPriceCalculatorBuilderDataSource(
                    context, PriceCalculatorDataSource.PRODUCT_FAMILY_CEWE_BOOK, sizeCategory))
        val mb = MaterialBuilder.create(context,
                PriceCalculator.create(opcbds, AbsApplicationCewe.getCeweResources(context).articleProvider))
        val sheet = MaterialPriceBottomSheet(context)
        sheet.setContent(mb, context.getString(R.string.cfb_generic_priceoverview))
        sheet.show()
    }

    class ProductInfo(val articleId: Int) {
        var projectId: String? = null
        var isRefined = false
        var isPlusBook = false
        var numberOfPages = 0
    }

    /**
     * Size categories without a dedicated text fall back to the 30x30 description. Large portrait
     * and B5 share the 30x40 text.
     */
    fun getResIdSizeDescription(category: ArticleCategory): Int {
        return when (category) {
            ArticleCategory.CEWEBook_small_landscape -> R.string.applib_book_productoverview_classic_15x15
            ArticleCategory.CEWEBook_small_portrait ->
                R.string.applib_book_productoverview_classic_21x21
            ArticleCategory.CEWEBook_medium_landscape ->
                R.string.applib_book_productoverview_classic_23x23
            ArticleCategory.CEWEBook_medium_portrait ->
                R.string.applib_book_productoverview_classic_25x30
            ArticleCategory.CEWEBook_large_landscape ->
                R.string.applib_book_productoverview_classic_30x30
            ArticleCategory.CEWEBook_large_portrait,
            ArticleCategory.PhotobookB5 -> R.string.applib_book_productoverview_classic_30x40
            ArticleCategory.WideFormatPhotobook -> R.string.applib_book_productoverview_wide_23x18
            ArticleCategory.WideFormatPhotobookSquare ->
                R.string.applib_book_productoverview_classic_24x24
            else -> R.string.applib_book_productoverview_classic_30x30
        }
    }

    fun getSizeNameResId(category: ArticleCategory): Int {
        return when (category) {
            ArticleCategory.CEWEBook_small_landscape -> R.string.applib_book_photobook_15x15
            ArticleCategory.CEWEBook_small_portrait -> R.string.applib_book_photobook_2121cm
            ArticleCategory.CEWEBook_medium_landscape -> R.string.applib_book_photobook_23x23
            ArticleCategory.CEWEBook_medium_portrait -> R.string.applib_book_photobook_2530cm
            ArticleCategory.CEWEBook_large_landscape -> R.string.applib_book_photobook_3030
            ArticleCategory.CEWEBook_large_portrait,
            ArticleCategory.PhotobookB5 -> R.string.applib_book_photobook_3040cm_subtitle
            ArticleCategory.WideFormatPhotobook -> R.string.applib_book_wide_24x19cm_subtitle
            ArticleCategory.WideFormatPhotobookSquare ->
                R.string.applib_book_wide_24x19cm
            else -> R.string.applib_book_photobook_3030
        }
    }

    /**
     * Only large landscape depends on the cover: a hard cover gets its own icon.
     */
    fun getSizeDrawableResId(category: ArticleCategory, cover: ArticleCover): Int {
        return when (category) {
            ArticleCategory.CEWEBook_small_landscape -> R.drawable.fotopodiumwelt_ic_photobook_15x15
            ArticleCategory.CEWEBook_small_portrait -> R.drawable.fotopodiumwelt_ic_photobook_21x21
            ArticleCategory.CEWEBook_medium_landscape ->
                R.drawable.fotopodiumwelt_ic_photobook_25x23
            ArticleCategory.CEWEBook_medium_portrait -> R.drawable.fotopodiumwelt_ic_photobook_25x30
            ArticleCategory.CEWEBook_large_landscape -> {
                if (cover == ArticleCover.Hard) return R.drawable.fotopodiumwelt_ic_photobook_30x30_hardcover
                R.drawable.fotopodiumwelt_ic_photobook_30x30
            }
            ArticleCategory.CEWEBook_large_portrait,
            ArticleCategory.PhotobookB5 -> R.drawable.fotopodiumwelt_ic_photobook_30x40
            ArticleCategory.WideFormatPhotobook -> R.drawable.cfb_ic_editor_format_wide_no_text
            ArticleCategory.WideFormatPhotobookSquare -> R.drawable.cfb_ic_editor_format_quad_no_text
            else -> R.drawable.fotopodiumwelt_ic_photobook_30x30
        }
    }


    private fun getSizeDataInfo(
        context: Context,
        productInfo: ProductInfo,
        articleId: Int,
        autoCoverChange: Boolean,
        automaticPaperChange: Boolean
    ): SelectionDataInfo {
        val articleProvider = AbsApplicationCewe.getCeweResources(context).articleProvider
        val article = articleProvider.getArticleById(articleId)
        val sizeCategory = articleProvider.getArticleCategories(articleId)
        // Refinement is removed when the target article allows fewer pages than the product has.
        // Example: 120 pages against maxPages 100 sets autoPageNumberChanges to 100. At 100 pages
        // nothing changes.
        val autoRemoveRefinement = article.maxPages < productInfo.numberOfPages
        var autoPageNumberChanges = 0
        if (autoRemoveRefinement) {
            autoPageNumberChanges = article.maxPages
        }
        // A null cover or paper means that part is kept. Later, null is also what tells
        // getWarningText not to mention it.
        val coverAdaption = if (autoCoverChange) articleProvider.getCover(articleId) else null
        val paperAdaption = if (automaticPaperChange) articleProvider.getPaper(articleId) else null
        // A refinement note is raised only when the cover is being changed to something other than
        // Hard on a refined product.
        val autoRefinementSetup =
            coverAdaption != null && coverAdaption != ArticleCover.Hard && productInfo.isRefined
        // A format change is reported only for an existing project. The first size meta category
        // of the current article is compared with that of the target article. first() throws
        // NoSuchElementException if either article has no such category.
        val formatChanges =
            productInfo.projectId != null && articleProvider.getArticleCategories(productInfo.articleId).first { articleCategory ->
                ArticleCategory.isPhotobookSizeMetaCategory(articleCategory)
            } != sizeCategory.first { articleCategory ->
                ArticleCategory.isPhotobookSizeMetaCategory(articleCategory)
            }
        // Only the first size category of the target article is used. The method returns inside
        // the first matching pass, or throws when the article has no size category.
        val articleCategories = articleProvider.getArticleCategories(articleId)
        for (articleCategory in articleCategories) {
            if (ArticleCategory.isPhotobookSizeCategory(articleCategory)) {
                // When no adaption was asked for, the target article's own paper and cover are
                // used. The SelectionDataInfo therefore always carries concrete values.
                val newPaper = paperAdaption ?: articleProvider.getPaper(articleId)
                val newCover = coverAdaption ?: articleProvider.getCover(articleId)
                val newArticle = NewArticle(article.id, articleCategory, newCover, newPaper)
                for (sizeCategory1 in sizeCategory) {
                    if (ArticleCategory.isPhotobookSizeCategory(sizeCategory1)) {
                        if (sizeCategory1 != null) {
                            return SelectionDataInfo(article = newArticle,
                                sizeIcon = getSizeDrawableResId(sizeCategory1, newCover),
                                name = getSizeNameResId(
                                    sizeCategory1
                                ),
                                subName = context.resources.getString(
                                    getResIdSizeDescription(
                                        sizeCategory1
                                    )
                                ),
                                priceCalculator = PhotobookPriceCalculator(
                                    productInfo.projectId,
                                    articleId
                                ),
                                hint = getWarningText(
                                    context,
                                    coverAdaption,
                                    paperAdaption,
                                    autoRefinementSetup,
                                    autoPageNumberChanges,
                                    formatChanges
                                ),
                                sizeCategory = sizeCategory1
                            )
                        }
                        throw RuntimeException("Invalid data combination")
                    }
                }
                throw NoSuchElementException("Collection contains no element matching the predicate.")
            }
        }
        throw NoSuchElementException("Collection contains no element matching the predicate.")
    }

    /**
     * Joins the applicable notes into one space-separated string in a fixed order: cover and/or
     * paper, refinement, format, max pages. Returns null when none applies, so callers can tell
     * "no hint" apart from an empty one.
     */
    private fun getWarningText(context: Context,
                               autoCoverChange: ArticleCover?,
                               autoPaperChange: ArticlePaper?,
                               refinementRemove: Boolean,
                               autoPageNumber: Int,
                               changesFormat: Boolean): String? {
        var complete: String? = null
        if (autoCoverChange != null) {
            if (autoPaperChange != null) {
                if (complete == null) {
                    complete = ""
                }
                // The trim removes the leading space left by joining onto an empty string.
                // Example: "" + " " + note gives " note", which becomes "note".
                complete = (complete + " " + context.getString(R.string.note_product_paperandcover))
                        .trim { it <= ' ' }
            } else {
                if (complete == null) {
                    complete = ""
                }
                complete = (complete + " " + context.getString(R.string.note_product_cover))
                        .trim { it <= ' ' }
            }
        } else if (autoPaperChange != null) {
            if (complete == null) {
                complete = ""
            }
            complete = (complete + " " + context.getString(R.string.note_product_paper))
                    .trim { it <= ' ' }
        }
        if (refinementRemove) {
            if (complete == null) {
                complete = ""
            }
            complete = (complete + " " + context.getString(R.string.note_product_refine))
                    .trim { it <= ' ' }
        }
        if (changesFormat) {
            if (complete == null) {
                complete = ""
            }
            complete = (complete + " " + context.getString(R.string.note_product_format))
                    .trim { it <= ' ' }
        }
        // Only a positive page limit adds this note. getSizeDataInfo passes 0 when the pages fit.
        if (autoPageNumber > 0) {
            if (complete == null) {
                complete = ""
            }
            complete = (complete + " " + context.getString(R.string.note_product_maxpages))
                    .trim { it <= ' ' }
        }
        return complete
    }

    /**
     * Builds one entry per photobook size that has a size meta category. Each entry names the
     * article to switch to and which of cover and paper must change for it.
     */
    fun getSizeTypes(context: Context, product: ProductInfo): List<SelectionDataInfo> {
        val productInfo = product
        val articleProvider = AbsApplicationCewe.getCeweResources(context).articleProvider
        val coverCurrent = articleProvider.getCover(productInfo.articleId)
        val paperCurrent = articleProvider.getPaper(productInfo.articleId)
        val categories = articleProvider.articleCategories
        val sizes: MutableList<ArticleCategory> = ArrayList()
        for (category in categories) {
            if (ArticleCategory.isPhotobookSizeCategory(category)) {
                sizes.add(category)
            }
        }
        val sizeTypes: MutableList<ArticleCategory> = ArrayList()
        val mainArticleFormats =
            articleProvider.getArticleCategories(productInfo.articleId)
        // getArticles(sizeType).first() throws if a size category has no articles.
        for (sizeType in sizes) {
            val articleList = articleProvider.getArticles(sizeType)
            // Only keep sizes whose first article has a size meta category
            val firstArticle = articleList.first()
            val sizeMetaCategory: ArticleCategory? = articleProvider.getArticleCategories(firstArticle).firstOrNull { articleCategory ->
                ArticleCategory.isPhotobookSizeMetaCategory(articleCategory)
            }
            if (sizeMetaCategory != null) {
                sizeTypes.add(sizeType)
            }
        }
        // sizeTypes holds only size categories already, so this pass keeps every entry.
        val filtered: MutableList<ArticleCategory> = ArrayList()
        for (category in sizeTypes) {
            if (ArticleCategory.isPhotobookSizeCategory(category)) {
                filtered.add(category)
            }
        }
        val sizeInfos: MutableList<SelectionDataInfo> = ArrayList(filtered.size)
        for (sizeCategory in filtered) {
            val articleList = articleProvider.getArticles(sizeCategory)
            // A size that already contains the current article is offered unchanged.
            if (!articleList.contains(productInfo.articleId)) {
                // The current cover exists in this size, so candidates are narrowed to articles
                // with that cover. Paper is kept when one of them also matches; otherwise the
                // first such article is taken and its paper marked as changed.
                if (articleProvider.getCovers((sizeCategory)).containsKey(coverCurrent)) {

                    //Проверим обложку
                    val articleListMaxPages = ArrayList<Int>()
                    for (article in articleList) {
                        if (articleProvider.getCover(article) == coverCurrent) {
                            articleListMaxPages.add(article)
                        }
                    }
                    val paperFilterList =
                        articleListMaxPages.firstOrNull { element ->
                            articleProvider.getPaper(element) == paperCurrent
                        }
                    if (paperFilterList != null) {
                        //Обложка и формат паниры уже работают
                        sizeInfos.add(getSizeDataInfo(context,
                            productInfo,
                            paperFilterList,
                            autoCoverChange = false,
                            automaticPaperChange = false))
                    } else {
                        //Обложка работает, нужно сменить формат бумаги на первый в списке
                        sizeInfos.add(getSizeDataInfo(context,
                            productInfo,
                            articleListMaxPages.first(),
                            autoCoverChange = false,
                            automaticPaperChange = true))
                    }
                } else {
                    //Обложка обязательно должна поменяться проверим входит ли бумага
                    val paperFilterList =
                        articleList.firstOrNull { element -> articleProvider.getPaper(element) == paperCurrent }
                    if (paperFilterList != null) {
                        //Фомат бумаги уже работает, нужно сменить обложку на первый в списке
                        sizeInfos.add(getSizeDataInfo(context,
                            productInfo,
                            paperFilterList,
                            autoCoverChange = true,
                            automaticPaperChange = false))
                    } else {
                        //Ни формат бумаги, ни обложка не работают
                        sizeInfos.add(getSizeDataInfo(context,
                            productInfo,
                            articleList.first(),
                            autoCoverChange = true,
                            automaticPaperChange = true))
                    }
                }
            } else {
                //Совпадает текущий выбранный формат
                sizeInfos.add(getSizeDataInfo(context,
                    productInfo,
                    productInfo.articleId,
                    autoCoverChange = false,
                    automaticPaperChange = false))
            }
        }
        // Entries follow the provider's category order, filtered to sizes only.
        return sizeInfos
    }
}
