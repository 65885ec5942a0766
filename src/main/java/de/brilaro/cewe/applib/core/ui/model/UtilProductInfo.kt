package de.brilaro.cewe.applib.core.ui.model

import android.content.Context
import android.util.Pair
import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.Asterisks
import de.brilaro.cewe.applib.core.ui.Formatter
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics
import de.brilaro.cewe.applib.core.ui.task.assistent.model.RefinementData
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CEWECartManager
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.PEE_Cewe
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.viewproduct.SubProductInfo
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails.PriceWithQuantity
import de.brilaro.cewe.project.CWProject
import de.brilaro.cewe.resources.AddonCategory
import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.cewe.resources.ArticlePaper
import de.brilaro.cewe.resources.ArticleProvider
import de.brilaro.cewe.wdyppm.v1.RefinementType
import de.brilaro.cewe.xtci.EntityNotFoundException
import de.brilaro.cewe.xtci.enums.DeliveryType
import de.brilaro.cewe.xtci.model.AddOn
import de.brilaro.cewe.xtci.model.Article
import de.brilaro.core.i18n.Money
import de.brilaro.core.log.Log
import org.slf4j.LoggerFactory
import std.Callable
import std.Err
import std.Result

object UtilProductInfo {
    /**
     * Returns only the text half of getLowestPriceWithArticle, so it yields an empty string in the
     * same cases: no id resolves, no usable price is found, or anything throws while formatting.
     */
    @JvmStatic
    @JvmOverloads
    fun getLowestPrice(
        articleIds: List<Int>,
        articleProvider: ArticleProvider,
        context: Context,
        includeDiscounts: Boolean = true,
        boldPrice: Boolean = true,
        allowNonDefaultInputSource: Boolean = false
    ): String {
        return getLowestPriceWithArticle(
            articleIds,
            articleProvider,
            context,
            includeDiscounts,
            boldPrice,
            allowNonDefaultInputSource
        ).first
    }

    /**
     * Pairs the formatted lowest price of all listed articles with the article that supplied it;
     * the article is null whenever the text is empty. A price only counts when its input source
     * equals the provider's input source id, unless allowNonDefaultInputSource is true.
     */
    @JvmStatic
    @JvmOverloads
    fun getLowestPriceWithArticle(
        articleIds: List<Int>,
        articleProvider: ArticleProvider,
        context: Context,
        includeDiscounts: Boolean = true,
        boldPrice: Boolean = true,
        allowNonDefaultInputSource: Boolean = false
    ): Pair<String, Article?> {
        try {
            // sammle alle preise, aber nimm den niedrigsten
            var min = Integer.MAX_VALUE
            // Set once any article has a discount price list while discounts are included, even
            // when none of its discount prices became the minimum; it forces the "of" format.
            var addToOfPrice = false
            // Becomes true once any add-on of a scanned article has a positive base price. After
            // that, later articles skip the add-on lookup.
            var isOneChild = false
            var resultArticle: Article? = null
            articleIds.forEach {
                // An id the provider cannot resolve is logged and skipped; return@forEach ends
                // only this id's iteration, not the method.
                val article: Article = try {
                    articleProvider.getArticleById(it)
                } catch (t: EntityNotFoundException) {
                    LoggerFactory.getLogger(UtilProductInfo::class.java)
                        .error("getLowestPrice: could not find the article id: $it")
                    return@forEach
                }
                article.basePrices.prices.forEach {
                    if (allowNonDefaultInputSource || it.inputSource == articleProvider.inputSource.id) {
                        // priceNullable is tested first, so entries without a value are ignored
                        // instead of being read through price.
                        if ((it.priceNullable != null) && (it.price < min)) {
                            min = it.price
                            // The comparison is strictly less-than, so on equal prices the article
                            // seen first stays the result.
                            resultArticle = article
                        }
                    }
                }
                if (includeDiscounts) {
                    if (article.discountPrices != null) {
                        article.discountPrices.prices.forEach {
                            if (allowNonDefaultInputSource || it.inputSource == articleProvider.inputSource.id) {
                                if ((it.priceNullable != null) && (it.price < min)) {
                                    min = it.price
                                    resultArticle = article
                                }
                            }
                        }
                        addToOfPrice = true // nimm zu dem Einzelpreis ein Steigerung mit calculus
                    }
                }
                if (!isOneChild) {
                    // Here it is again the article id of the outer loop, because the inner lambdas
                    // that shadowed it have already closed.
                    val addOnsList = articleProvider.getAddOnByArticle(it)
                    addOnsList.forEach {
                        it.basePrices.prices.forEach {
                            if (it.price > 0) {
                                isOneChild = true
                            }
                        }
                    }
                }
            }
            // Reached when no id resolved or no resolved article had a usable price that passed
            // the source filter; callers get an empty text and a null article.
            if (min == Integer.MAX_VALUE) {
                LoggerFactory.getLogger(UtilProductInfo::class.java)
                    .error("getLowestPrice: could not find the lowest price for article ids: $articleIds")
                return Pair.create("", null)
            }
            // TODO Bold lowest price if not multiple choices?
            val money = Money.moneyOf(articleProvider.currency, min.toLong())
            // The "of" wording marks a price that is only the lowest of several: more than one id,
            // a discount list, or a priced add-on. Example: a single article with base price 1999,
            // no discounts and no priced add-ons goes through formatMoney. The same article with a
            // discount list goes through formatMoneyOf.
            if (articleIds.size > 1 || addToOfPrice || isOneChild) {
                return Pair.create(
                    Formatter.formatMoneyOf(
                        context,
                        money,
                        Asterisks.LEVEL_ONE,
                        false,
                        boldPrice
                    ), resultArticle
                )
            }
            return Pair.create(
                Formatter.formatMoney(context, money, Asterisks.LEVEL_ONE, false, boldPrice),
                resultArticle
            )
        } catch (t: Throwable) {
            LoggerFactory.getLogger(UtilProductInfo::class.java)
                .warn("failed to retrieve lowest price for $articleIds", t)
        }
        return Pair.create("", null)
    }

    /**
     * Builds one tile per paper-and-print category found among the articles of the given
     * categories. The cheapest article of each group supplies the tile's delivery time and price.
     */
    @JvmStatic
    fun getSubProductInfos(
        articleProvider: ArticleProvider,
        context: Context,
        hasDifferentCovers: Boolean,
        hasMaxPages: Boolean,
        hasPrice: Boolean,
        hasDeliveryTime: Boolean,
        hasSubtitle: Boolean,
        vararg category: ArticleCategory
    ): MutableList<SubProductInfo> {
        val map = getMatchingArticlesWithPaper(articleProvider, *category)
        val subInfos = map.map {
            val info = SubProductInfo()
            val key = it.key
            val articles = it.value
            // Never null here: each group from getMatchingArticlesWithPaper gets its list only
            // when an article is added to it, so the !! uses below hold.
            val minBasePriceArticle = findArticleWithMinBasePrice(articles)
            if (hasDeliveryTime && minBasePriceArticle!!.shippingTimes != null) {
                // Uses the provider-based overload, which merges the days of every delivery type
                // the provider allows for this article into one range.
                info.deliveryInDays =
                    getFromToShippingTime(minBasePriceArticle, articleProvider)
            }
            // The title comes from the category's resource text; categories outside the four
            // handled in getTitleForPaper get the fixed fallback literal.
            info.title = getTitleForPaper(key, context)
            info.paperAndPrintCategory = key
            if (hasSubtitle) {
                info.subTitle = getSubtitleForPaperType(key, context)
            }
            if (hasPrice) {
                // If the provider cannot find the article, price and money stay unset. A null
                // money then sorts ahead of priced tiles in sortSubProductInfos.
                try {
                    val articlePrice =
                        articleProvider.getArticleBasePrice(minBasePriceArticle!!.id)
                    info.price =
                        Formatter.formatMoneyOf(context, articlePrice, Asterisks.LEVEL_ONE)
                    info.money = articlePrice
                } catch (e: EntityNotFoundException) {
                    Log.d(
                        UtilProductInfo::class.java,
                        "Could not get SubProductInfo for article: " + minBasePriceArticle!!.id
                    )
                }
            }
            return@map info
        }.toMutableList()

        return subInfos
    }

    /**
     * Finds the lowest price of the article.
     * @return An empty string if no price is found or formatting fails
     */
    @JvmStatic
    @JvmOverloads
    fun getLowestPrice(
        article: Article,
        articleProvider: ArticleProvider,
        context: Context,
        includeDiscounts: Boolean = true,
        disableAsterisksInOfPrices: Boolean = false
    ): String {
        // More than one distinct base price means the article has several price points, so the
        // "of" wording applies. Example: base prices 999 and 999 give one distinct value and a
        // plain price; 999 and 1299 give "of".
        var showOfPrice = article.basePrices.prices
            .map { it.price }
            .distinct()
            .size > 1
        // A discount list with two or more entries also counts as several price points, but only
        // when discounts are included; a single discount entry does not.
        if (includeDiscounts && article.discountPrices != null && article.discountPrices.prices.size > 1) {
            showOfPrice = true
        }
        // The Money overload below applies no input-source filter, unlike
        // getLowestPriceWithArticle.
        val price = getLowestPrice(article, articleProvider, includeDiscounts)
        if (price == null) return ""
        try {
            // Plain prices never carry asterisks here, while "of" prices get LEVEL_ONE unless
            // disableAsterisksInOfPrices is set.
            return if (showOfPrice) {

                Formatter.formatMoneyOf(
                    context, price,
                    if (disableAsterisksInOfPrices) Asterisks.LEVEL_NONE else Asterisks.LEVEL_ONE
                )
            } else Formatter.formatMoney(context, price, Asterisks.LEVEL_NONE)
        } catch (t: Throwable) {
            LoggerFactory.getLogger(UtilProductInfo::class.java)
                .warn("failed to retrieve lowest price for ${article.id}", t)
        }
        return ""
    }

    /**
     * Finds the lowest price of the article.
     * @return null if no price is found
     */
    @JvmStatic
    fun getLowestPrice(
        article: Article, articleProvider: ArticleProvider, includeDiscounts: Boolean
    ): Money? {
        // sammle alle preise, aber nimm den niedrigsten
        var min = Integer.MAX_VALUE
        // Same minimum scan as in getLowestPriceWithArticle, limited to this one article, with no
        // source filter and no add-on check.
        article.basePrices.prices.forEach {
            if ((it.priceNullable != null) && (it.price < min)) {
                min = it.price
            }
        }
        if (includeDiscounts) {
            if (article.discountPrices != null) {
                article.discountPrices.prices.forEach {
                    if ((it.priceNullable != null) && (it.price < min)) {
                        min = it.price
                    }
                }
            }
        }
        // Null tells the String overload to return an empty string; the same happens when Money
        // creation throws.
        if (min == Integer.MAX_VALUE) {
            LoggerFactory.getLogger(UtilProductInfo::class.java)
                .error("getLowestPrice: could not find the lowest price for article ids: ${article.id}")
            return null
        }
        try {
            return Money.moneyOf(articleProvider.currency, min.toLong())
        } catch (t: Throwable) {
            LoggerFactory.getLogger(UtilProductInfo::class.java)
                .warn("failed to retrieve lowest price for ${article.id}", t)
        }
        return null
    }

    @JvmStatic
    fun getSubtitleForPaperType(paper: ArticlePaper, context: Context): String {
        // Paper types other than the six listed return the fixed fallback literal instead of a
        // resource string.
        return when (paper) {
            ArticlePaper.PPremiumMatt -> context.getString(R.string.st_tile_paper_premium_matt_description)
            ArticlePaper.PPremiumGlossy -> context.getString(R.string.st_tile_paper_premium_glossy_description)
            ArticlePaper.PSilkRaster -> context.getString(R.string.st_tile_paper_premium_silk_description)
            ArticlePaper.PFineArtMatt -> context.getString(R.string.st_tile_paper_premium_fine_art_description)
            ArticlePaper.PPremiumPerlmut -> context.getString(R.string.st_tile_paper_premium_pearl_description)
            ArticlePaper.PDigitalMatt -> context.getString(R.string.st_tile_paper_premium_digital_matt_description)

            else -> return "TODO Text for Papertype does not exist"
        }
    }

    @JvmStatic
    fun getTitleForPaper(paper: ArticleCategory, context: Context): String {
        // Maps only the four listed categories to resource titles; every other category gets the
        // fixed fallback literal.
        return when (paper) {
            ArticleCategory.NormalPrint -> context.getString(R.string.as_paper_print)
            ArticleCategory.GlossyPrint -> context.getString(R.string.as_paper_print_glossy)
            ArticleCategory.FotoPaperPrint -> context.getString(R.string.as_paper_photopaper_glossy)
            ArticleCategory.MatPrint -> context.getString(R.string.as_paper_print_premium)
            else -> return "TODO Text for Papertype does not exist"
        }
    }

    @JvmStatic
    fun getSubtitleForPaperType(paper: ArticleCategory, context: Context): String {
        // Only three categories have subtitles here, and MatPrint falls through to the fallback
        // literal even though getTitleForPaper gives it a title.
        return when (paper) {
            ArticleCategory.NormalPrint -> context.getString(R.string.st_tile_paper_premium_matt_description)
            ArticleCategory.GlossyPrint -> context.getString(R.string.st_tile_paper_premium_glossy_description)
            ArticleCategory.FotoPaperPrint -> context.getString(R.string.st_tile_paper_premium_silk_description)

            else -> return "TODO Text for Papertype does not exist"
        }
    }

    /**
     * Only the first keyword found is handled, checked in the order hard, soft, tacked, and the
     * check is case-sensitive. Every occurrence of that keyword is replaced. Example: "hardcover"
     * becomes the hard-cover resource text followed by "cover", and "softcover" is not touched if
     * the same text also contains "hard".
     */
    @JvmStatic
    fun replaceStringForCover(cover: String, context: Context): String {
        var coverString = cover
        if (coverString.contains("hard")) {
            val replaceWord: String = context.resources.getString(R.string.as_cover_hard)
            coverString = coverString.replace("hard", replaceWord)

        } else if (coverString.contains("soft")) {
            val replaceWord: String = context.resources.getString(R.string.as_cover_soft)
            coverString = coverString.replace("soft", replaceWord)

        } else if (coverString.contains("tacked")) {
            val replaceWord: String = context.resources.getString(R.string.as_cover_booklet)
            coverString = coverString.replace("tacked", replaceWord)
        }
        return coverString
    }

    /**
     * Checks the toString of several ArticlePaper values as substrings in a fixed order and
     * rewrites only the first match. If one value's text is contained in another's, the branch
     * listed earlier wins, so reordering the branches changes the results.
     */
    @JvmStatic
    fun replaceStringForPaper(paper: String, context: Context): String {
        var paperString = paper
        if (paperString.contains(ArticlePaper.BookPrintMatt.toString())) {
            paperString = paperString.replace(
                ArticlePaper.BookPrintMatt.toString(),
                context.getString(R.string.as_paper_print)
            )

        } else if (paperString.contains(ArticlePaper.BookPrintGlossy.toString())) {
            paperString = paperString.replace(
                ArticlePaper.BookPrintGlossy.toString(),
                context.getString(R.string.as_paper_print_glossy)
            )

        } else if (paperString.contains(ArticlePaper.BookPhotopaperMatt.toString())) {
            paperString = paperString.replace(
                ArticlePaper.BookPhotopaperMatt.toString(),
                context.getString(R.string.as_paper_photopaper)
            )

        } else if (paperString.contains(
                ArticlePaper.BookPhotopaperGlossy.toString()
            ) || paperString == ArticlePaper.CalendarPhotopaperGlossy.toString()
        ) {
            // This branch is also entered when the whole text equals CalendarPhotopaperGlossy's
            // text; the second replace covers that case, and the first does nothing for it.
            paperString = paperString.replace(
                ArticlePaper.BookPhotopaperGlossy.toString(),
                context.getString(R.string.as_paper_photopaper_glossy)
            )
            paperString = paperString.replace(
                ArticlePaper.CalendarPhotopaperGlossy.toString(),
                context.getString(R.string.as_paper_photopaper_glossy)
            )

        } else if (paperString.contains(
                ArticlePaper.BookPrintPremiumMatt.toString()
            )
        ) {
            paperString = paperString.replace(
                ArticlePaper.BookPrintPremiumMatt.toString(),
                context.getString(R.string.as_paper_print_premium)
            )

        } else if (paperString.contains(
                ArticlePaper.PPremiumMatt.toString()
            )
        ) {
            paperString = paperString.replace(
                ArticlePaper.PPremiumMatt.toString(),
                context.getString(R.string.pl_product_premium_poster_matte)
            )

        } else if (paperString.contains(
                ArticlePaper.PPremiumPerlmut.toString()
            )
        ) {
            paperString = paperString.replace(
                ArticlePaper.PPremiumPerlmut.toString(),
                context.getString(R.string.pl_product_premium_poster_pearl)
            )

        } else if (paperString.contains(
                ArticlePaper.PPremiumGlossy.toString()
            )
        ) {
            paperString = paperString.replace(
                ArticlePaper.PPremiumGlossy.toString(),
                context.getString(R.string.pl_product_premium_poster_glossy)
            )

        } else if (paperString.contains(
                ArticlePaper.PSilkRaster.toString()
            )
        ) {
            paperString = paperString.replace(
                ArticlePaper.PSilkRaster.toString(),
                context.getString(R.string.pl_product_premium_poster_silk)
            )

        } else if (paperString.contains(
                ArticlePaper.PFineArtMatt.toString()
            )
        ) {
            paperString = paperString.replace(
                ArticlePaper.PFineArtMatt.toString(),
                context.getString(R.string.pl_product_premium_poster_fine_art)
            )

        } else if (paperString.contains(
                ArticlePaper.PhotoPaperPremiumMatt.toString()
            )
        ) {
            paperString = paperString.replace(
                ArticlePaper.PhotoPaperPremiumMatt.toString(),
                context.getString(R.string.as_paper_photopaper_premium_matte)
            )

        } else if (paperString.contains(
                ArticlePaper.PDigitalMatt.toString()
            )
        ) {
            paperString = paperString.replace(
                ArticlePaper.PDigitalMatt.toString(),
                context.getString(R.string.pl_product_premium_poster_digital_matte)
            )
        }
        return paperString
    }


    /**
     * Groups the article ids of the given categories by their paper-and-print category and drops
     * ids that have none. mutableMapOf keeps insertion order, so groups appear in the order their
     * first article was seen. An id that getArticleById cannot resolve is not caught here.
     */
    @JvmStatic
    fun getMatchingArticlesWithPaper(
        articleProvider: ArticleProvider, vararg categories: ArticleCategory
    ): Map<ArticleCategory, MutableList<Article>> {
        val filtered = articleProvider
            .getArticlesByCategories(*categories)
            .mapNotNull {
                val cats = articleProvider.getArticleCategories(it)
                // find takes the first paper-and-print category in the order getArticleCategories
                // yields, so an article with two such categories is filed under one only.
                val paperCategory = cats.find { ArticleCategory.isPaperAndPrintCategory(it) }
                if (paperCategory != null) {
                    return@mapNotNull paperCategory to
                        articleProvider.getArticleById(it)
                } else {
                    return@mapNotNull null
                }

            }
        val grouped = mutableMapOf<ArticleCategory, MutableList<Article>>()
        filtered.forEach { (cat, art) ->
            val list = grouped.getOrPut(cat) { mutableListOf() }
            list.add(art)
        }
        return grouped
    }

    /**
     * Builds a price summary from the article's base price plus, when present, the first add-on
     * whose productClass equals addonPriceClass. The total is the sum of both, and each appears as
     * its own line with quantity 1.
     */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun getPriceInfoAdv(
        context: Context,
        articleId: Int,
        addonPriceClass: String
    ): QuantitativePriceDetails {
        val ceweResources = AbsApplicationCewe.getCeweResources(context)
        val provider = ceweResources.articleProvider
        val items = mutableListOf<PriceWithQuantity>()
        val price = provider.getArticleBasePrice(articleId)
        val basePriceText = context.getString(R.string.pl_baseprice)
        val basePrice = Formatter.formatMoney(context, price)
        items.add(PriceWithQuantity(1, basePriceText, basePrice))
        var priceTotal = price
        val article = provider.getArticleById(articleId)
        val addOnList = provider.getAddOnByArticle(articleId)
        val additionalAddOn = addOnList.firstOrNull { addonPriceClass == it.productClass }
        if (additionalAddOn != null) {
            val additionalPrice =
                Money.moneyOf(provider.currency, additionalAddOn.basePrices.prices[0].price.toLong())
            priceTotal = priceTotal.add(additionalPrice)
            val name = additionalAddOn.name
            val addonPrice = Formatter.formatMoney(context, additionalPrice)
            items.add(PriceWithQuantity(1, name, addonPrice))
        }
        // The article name fills both of the first two fields of the result, and editorName
        // becomes the description.
        val calendarType = article.name
        val productDescription = article.editorName
        val priceWithDiscount = Formatter.formatMoney(context, priceTotal, Asterisks.LEVEL_ONE)
        val disclaimer = PriceDisclaimer.getPriceDisclaimer(context, PriceDisclaimer.DisclaimerType.NORMAL, true)
        return QuantitativePriceDetails(
            calendarType, calendarType, productDescription, items, priceWithDiscount, disclaimer,
        )
    }

    /**
     * Returns the standard-design text when no add-on matches priceClass. Otherwise it returns the
     * additional-cost text with the add-on's first base price, formatted, filled in. The
     * PriceWithQuantity is built only to read its priceText back out.
     */
    @Throws(EntityNotFoundException::class)
    fun getDesignInfoTextForPriceclass(
        context: Context,
        articleProvider: ArticleProvider,
        priceClass: String,
        articleAddons: List<AddOn>
    ): String {
        val matchingArticleAddon = articleAddons.firstOrNull { priceClass == it.productClass }
        return if (matchingArticleAddon != null) {
            val addonPrice = Money.moneyOf(
                articleProvider.currency,
                matchingArticleAddon.basePrices.prices[0].price.toLong()
            )
            val qwp = PriceWithQuantity(
                1,
                matchingArticleAddon.name,
                Formatter.formatMoney(context, addonPrice)
            )
            context.resources.getString(
                R.string.calendar_style_designer_additional_cost,
                qwp.priceText
            )
        } else {
            context.resources.getString(R.string.calendar_style_standard_design)
        }
    }

    /**
     * Returns the provider's name for the id, or an empty string after logging when the article is
     * unknown.
     */
    @JvmStatic
    fun getReadablePrintSize(articleId: Int, prov: ArticleProvider): String {
        try {
            val articleName = prov.getName(articleId)
            return articleName
        } catch (t: EntityNotFoundException) {
            Log.e(UtilProductInfo::class.java, "Article not found : " + articleId)
            return ""
        }
    }

    /**
     * P9er to P13er map to fixed resource strings. The listed C categories use the provider name
     * of the first article in the category. Every other category, and a C category with no
     * articles, gives an empty string.
     */
    @JvmStatic
    fun getReadablePrintSize(context: Context, cat: ArticleCategory, prov: ArticleProvider): String {
        when (cat) {
            // Photobook without articles => fixed strings
            ArticleCategory.P9er -> return context.resources.getString(R.string.creative_photos_format_9)
            ArticleCategory.P10er -> return context.resources.getString(R.string.creative_photos_format_10)
            ArticleCategory.P11er -> return context.resources.getString(R.string.creative_photos_format_11)
            ArticleCategory.P13er -> return context.resources.getString(R.string.creative_photos_format_13)

            // Photobook with articles => via article category
            ArticleCategory.C9er,
            ArticleCategory.C10er,
            ArticleCategory.C11er,
            ArticleCategory.C13er,
            ArticleCategory.C15er,
            ArticleCategory.C20er -> {
                try {
                    // Select the first article
                    val articleList = prov.getArticles(cat)
                    val articleId = articleList.firstOrNull() ?: return ""
                    val articleName = prov.getName(articleId)
                    return articleName
                } catch (t: EntityNotFoundException) {
                    Log.e(UtilProductInfo::class.java, "Article not found for category: " + cat)
                    return ""
                }
            }
            else -> {}
        }
        return ""
    }

    /**
     * isOfPrice chooses the "of" format, and only that branch passes boldPrice on. A missing
     * article prints its stack trace and yields an empty string.
     */
    @JvmStatic
    fun getPrice(
        articleId: Int,
        isOfPrice: Boolean,
        context: Context,
        articleProvider: ArticleProvider,
        boldPrice: Boolean
    ): String {
        try {
            val articlePrice = articleProvider.getArticleBasePrice(articleId)
            return if (isOfPrice) {
                Formatter.formatMoneyOf(
                    context,
                    articlePrice,
                    Asterisks.LEVEL_ONE, false, boldPrice
                )
            } else {
                Formatter.formatMoney(context, articlePrice, Asterisks.LEVEL_ONE, false)
            }
        } catch (e: EntityNotFoundException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Price, disclaimer and title are gathered on the calling thread. The bottom-bar updates then
     * run in a block posted through main.runLater, so the view is only touched inside that block.
     */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun setupDynamicPriceInfo(
        context: Context,
        articleId: Int,
        bottomBar: ViewButtonNavigationBottomBar
    ) {
        val artProv = AbsApplicationCewe.getInstance(context).ceweResources.articleProvider
        val priceText = getPrice(articleId, false, context, artProv, boldPrice = true)
        val disclaimer =
            PriceDisclaimer.getPriceDisclaimer(context, PriceDisclaimer.DisclaimerType.NORMAL, true)
        val title = ProjectSpecifics.getArticleTitle(context, articleId)
        main.runLater {
            bottomBar.setInfoText(priceText)
            bottomBar.showInfoIcon()
            // The popup joins the same price text, the title and the disclaimer, with two line
            // breaks before the disclaimer.
            bottomBar.setPopupHtmlText("$priceText  $title<br><br>$disclaimer")
        }
    }

    /**
     * Returns the part before the first dash of the non-express range. For example, "2-5" gives
     * "2", while a single value such as "3" is returned whole because substringBefore keeps the
     * text when no dash is present.
     */
    @JvmStatic
    fun getShortestShippingTime(article: Article, type: DeliveryType): String? {
        val fromToShippingTime = getFromToShippingTime(article, type)
        return fromToShippingTime?.substringBefore("-")
    }

    /**
     * Seeds best from the first article, then scans every article again, the first included. A
     * null time only replaces best while best is itself null. Example: per-article shortest times
     * "3", "2", null give "3", then "2", and the result stays "2". An unknown id ends the scan,
     * and the value found so far is kept.
     */
    @JvmStatic
    fun getShortestShippingTime(
        articles: List<Int>,
        articleProvider: ArticleProvider,
        type: DeliveryType
    ): String? {
        var best: String? = null
        try {
            if (articles.isNotEmpty()) {
                val article = articleProvider.getArticleById(articles[0])
                best = getShortestShippingTime(article, type)
            }
            articles.forEach {
                val article = articleProvider.getArticleById(it)

                val shippingTime = getShortestShippingTime(article, type)
                if (best == null || (shippingTime != null && shippingTime.toInt() < best!!.toInt()))
                    best = shippingTime
            }
        } catch (e: EntityNotFoundException) {
            e.printStackTrace()
        }
        return best
    }


    /**
     * Mirror of getShortestShippingTime over the upper ends of the ranges. Example: per-article
     * longest times "3" and "4" give "4". An unknown id ends the scan, and the value found so far
     * is kept.
     */
    @JvmStatic
    fun getLongestShippingTime(
        articles: List<Int>,
        articleProvider: ArticleProvider,
        type: DeliveryType
    ): String? {
        var best: String? = null
        try {
            if (articles.isNotEmpty()) {
                val article = articleProvider.getArticleById(articles[0])
                best = getLongestShippingTime(article, type)
            }
            articles.forEach {
                val article = articleProvider.getArticleById(it)

                val shippingTime = getLongestShippingTime(article, type)
                if (best == null || (shippingTime != null && shippingTime.toInt() > best!!.toInt()))
                    best = shippingTime
            }
        } catch (e: EntityNotFoundException) {
            e.printStackTrace()
        }
        return best
    }

    /**
     * Returns the part after the first dash. For example, "2-5" gives "5", while a value without a
     * dash is returned whole.
     */
    @JvmStatic
    fun getLongestShippingTime(article: Article, type: DeliveryType): String? {
        val fromToShippingTime = getFromToShippingTime(article, type)
        return fromToShippingTime?.substringAfter("-")
    }

    /**
     * Uses the days text of the last non-express entry whose deliveryType equals the type's id,
     * because later matches overwrite earlier ones. A null article or missing shipping times
     * yields null.
     */
    @JvmStatic
    fun getFromToShippingTime(article: Article?, type: DeliveryType): String? {
        var textRange: String? = null
        if (article != null && article.shippingTimes != null && article.shippingTimes.shippingTimes != null) {
            article.shippingTimes.shippingTimes.forEach {
                if (it.deliveryType == type.id && it.express == 0) textRange = it.days
            }
        }
        // A range whose ends are equal collapses to one value, e.g. "3-3" becomes "3", so the
        // shortest and longest helpers return the same number.
        if (textRange != null && textRange!!.contains("-")) {
            val split = textRange!!.split("-")
            if (split[0] == split[1]) return split[0]
        }
        return textRange
    }

    @JvmStatic
    fun getLongestAndShortestShippingTime(
        category: ArticleCategory,
        provider: ArticleProvider,
        type: DeliveryType
    ): String? {
        // Longest is computed before shortest. Each side resolves every article of the category on
        // its own, and both sides go through joinTimeRangeString.
        val longest = getLongestShippingTimeForCategory(category, provider, type)
        return joinTimeRangeString(
            getShortestShippingTimeForCategory(category, provider, type),
            longest
        )
    }

    @JvmStatic
    fun getLongestAndShortestShippingTime(
        article: Int,
        provider: ArticleProvider,
        type: DeliveryType
    ): String? {
        // Wraps the single id in a list so the list overload's seeding and folding rules apply
        // unchanged.
        return getLongestAndShortestShippingTime(arrayListOf(article), provider, type)
    }

    /**
     * Equal inputs, both null included, return one value. Otherwise the non-null values are joined
     * with a dash. Examples: "2" and "5" give "2-5", and "2" with null gives "2".
     */
    private fun joinTimeRangeString(from: String?, to: String?): String? {
        return if (from == to)
            from
        else
            listOfNotNull(from, to).joinToString("-")
    }

    // returns "from-to" or a single value if from == to
    @JvmStatic
    fun getLongestAndShortestShippingTime(
        articles: List<Int>,
        provider: ArticleProvider,
        type: DeliveryType
    ): String? {

        // Both sides repeat the provider lookups for every id. A side that is null because no
        // article has a matching non-express entry leaves only the other side in the result.
        val longest = getLongestShippingTime(articles, provider, type)
        return joinTimeRangeString(
            getShortestShippingTime(articles, provider, type),
            longest
        )
    }

    @JvmStatic
    fun getShortestShippingTimeForCategory(
        category: ArticleCategory,
        articleProvider: ArticleProvider,
        type: DeliveryType
    ): String? {
        // Delegates with the ids the provider lists for the category, so an empty category gives
        // null.
        val articles = articleProvider.getArticles(category)
        return getShortestShippingTime(articles, articleProvider, type)
    }

    @JvmStatic
    fun getLongestShippingTimeForCategory(
        category: ArticleCategory,
        articleProvider: ArticleProvider,
        type: DeliveryType
    ): String? {
        // Delegates with the ids the provider lists for the category, so an empty category gives
        // null.
        val articles = articleProvider.getArticles(category)
        return getLongestShippingTime(articles, articleProvider, type)
    }


    @JvmStatic
    fun getFromToShippingTime(article: Article, provider: ArticleProvider): String? {
        val times = mutableListOf<String>()
        // Keeps every entry whose delivery type is among the provider's types for this article,
        // express entries included, and folds their days texts together.
        val deliveryTypes = provider.getDeliveryTypes(article.id)
        if (article.shippingTimes == null) return null
        article.shippingTimes.shippingTimes.forEach {
            if (deliveryTypes.contains(DeliveryType.fromId(it.deliveryType)))
                times.add(it.days)
        }
        return getShortestAndLongestTime(times)
    }

    @JvmStatic
    fun getFromToShippingTime(
        category: ArticleCategory,
        provider: ArticleProvider,
        delivery: DeliveryType
    ): String? {
        val ids = provider.getArticles(category)
        // Matches only the given delivery type id, ignoring the provider's allowed types and the
        // express flag.
        return getFromToShippingTime(
            ids,
            provider,
            delivery
        )
    }

    @JvmStatic
    fun getFromToShippingTime(
        category: ArticleCategory,
        provider: ArticleProvider
    ): String? {
        val ids = provider.getArticles(category)
        // Computes each article's own range first, then folds those range texts again; articles
        // without any range are dropped by mapNotNull.
        return getShortestAndLongestTime(ids.mapNotNull {
            val article = provider.getArticleById(it)
            getFromToShippingTime(article, provider)
        })
    }

    // returns the longest and shortest valid time range or null if none is found
    @JvmStatic
    @Throws(EntityNotFoundException::class)
    fun getFromToShippingTime(articles: List<Int>, provider: ArticleProvider): String? {
        // Same two-stage fold as the category overload, for explicit ids; lookups are not caught,
        // so an unknown id propagates to the caller.
        return getShortestAndLongestTime(articles.mapNotNull {
            val article = provider.getArticleById(it)
            getFromToShippingTime(article, provider)
        })
    }

    @JvmStatic
    fun getFromToShippingTime(
        articles: List<Int>,
        provider: ArticleProvider,
        delivery: DeliveryType
    ): String? {
        // Pools the days of every matching entry across all articles, express ones included,
        // before one fold. Articles with null shippingTimes are skipped.
        val times = mutableListOf<String>()
        articles.forEach {
            val article = provider.getArticleById(it)
            article.shippingTimes?.let {
                it.shippingTimes.forEach {
                    if (it.deliveryType == delivery.id) {
                        times.add(it.days)
                    }
                }
            }
        }
        return getShortestAndLongestTime(times)
    }

    /**
     * Folds "n" and "a-b" texts into the smallest start and largest end. Zero means unset. Every
     * text must parse as Int, and only the first two dash-separated parts are read. Example:
     * "2-5", "3", "1-400" give shortest 2, then 1, and longest 5, because 400 exceeds 365, so the
     * result is "1-5".
     */
    @JvmStatic
    fun getShortestAndLongestTime(times: List<String>): String? {
        var longest = 0
        var shortest = 0
        times.forEach {
            var newShortest: Int
            var newLongest: Int
            if (it.contains('-')) {
                val range = it.split('-')
                newShortest = range[0].toInt()
                newLongest = range[1].toInt()
            } else {
                val change = it.toInt()
                newShortest = change
                newLongest = change
            }

            // The first entry is always taken because shortest is still 0. Later starts must be at
            // least 1 to replace it.
            if (shortest == 0 || (newShortest >= 1 && newShortest < shortest)) {
                shortest = newShortest
            }
            // Products with longest time > 365 will not appear
            if (longest == 0 || (newLongest > longest && newLongest <= 365)) {
                longest = newLongest
            }
        }
        // Null means an empty list or only zero values. A zero shortest with a nonzero longest, as
        // from "0-5", prints only "5".
        if (shortest == 0 && longest == 0) return null
        // If Both range-values are the same,  only display one
        return if (shortest == 0 || longest == shortest) {
            "$longest"
        } else {
            "$shortest-$longest"
        }
    }

    /**
     * Smallest non-null base price of the article, or null when it has none.
     */
    private fun minBasePrice(article: Article): Int? {
        return article.basePrices.prices.map { it.priceNullable }
            .filterNotNull()
            .minOrNull()
    }

    /**
     * Linear scan that keeps the first article with the lowest minBasePrice. An empty list gives
     * null, and a single article is returned without reading its prices. Example: prices none,
     * 500, 500 give the second article, because the unpriced first counts as Int.MAX_VALUE and the
     * third only ties.
     */
    private fun findArticleWithMinBasePrice(articles: List<Article>): Article? {
        var iter = articles.iterator()
        if (!iter.hasNext()) return null
        val first = iter.next()
        if (!iter.hasNext()) return first
        var currentBest = first
        // it is an option type, we take infinity instead, result stays correct.
        var currentBestPrice = minBasePrice(first) ?: Int.MAX_VALUE
        do {
            val next = iter.next()
            val currentNextPrice = minBasePrice(next) ?: Int.MAX_VALUE
            if (currentBestPrice > currentNextPrice) {
                currentBest = next
                currentBestPrice = currentNextPrice
            }
        } while (iter.hasNext())
        return currentBest
    }

    @JvmStatic
    fun getSortedSubProductInfos(
        articleProvider: ArticleProvider,
        context: Context,
        hasDifferentCovers: Boolean,
        hasMaxPages: Boolean,
        hasPrice: Boolean,
        hasDeliveryTime: Boolean,
        hasSubtitle: Boolean,
        vararg category: ArticleCategory
    ): List<SubProductInfo> {
        return sortSubProductInfos(
            getSubProductInfos(
                articleProvider,
                context,
                hasDifferentCovers,
                hasMaxPages,
                hasPrice,
                hasDeliveryTime,
                hasSubtitle,
                *category
            )
        )
    }

    /**
     * Sorts by three keys in turn: the index of the first listed paper name contained in the
     * title, the index of the tile's paper-and-print category, then the money value. Unmatched
     * indexes are -1, and a null money compares lowest, so such tiles come first. sortedWith is
     * stable, so ties keep the input order.
     */
    private fun sortSubProductInfos(list: MutableList<SubProductInfo>): List<SubProductInfo> {
        val sortOrder = arrayOf(
            ArticlePaper.PPremiumGlossy,
            ArticlePaper.PPremiumMatt,
            ArticlePaper.PPremiumPerlmut,
            ArticlePaper.PSilkRaster,
            ArticlePaper.PFineArtMatt
        )
        val sortOrder2 = arrayOf(
            ArticleCategory.NormalPrint,
            ArticleCategory.MatPrint,
            ArticleCategory.GlossyPrint,
            ArticleCategory.FotoPaperPrint
        )
        val sortedList = list.sortedWith ( compareBy(
            { paperOrderSelector(sortOrder, it) },
            { paperAndPrintOrderSelector(sortOrder2, it) },
            { moneySelector(it) }
        ))
        return sortedList
    }

    /**
     * Compares the enum's name, not its toString, against the title text. Titles built from
     * paper.name match, while resource-based titles match only if they contain that name.
     */
    private fun paperOrderSelector(papers: Array<ArticlePaper>, info: SubProductInfo) =
        papers.indexOfFirst {
            info.title.contains(it.name)
        }

    private fun paperAndPrintOrderSelector(
        categories: Array<ArticleCategory>,
        info: SubProductInfo
    ) =
        categories.indexOf(info.paperAndPrintCategory)

    /**
     * Null money from a failed price lookup yields a null key, which compareBy orders before any
     * value.
     */
    private fun moneySelector(info: SubProductInfo) =
        info.money?.value

    /*
        get the SubProductInfos for the given Category
    */
    @JvmStatic
    fun getSubProductInfos(
        articleProvider: ArticleProvider,
        context: Context,
        category: ArticleCategory,
        hasDifferentCovers: Boolean,
        hasMaxPages: Boolean,
        hasPrice: Boolean,
        hasDeliveryTime: Boolean,
        hasSubtitle: Boolean
    ): MutableList<SubProductInfo> {
        // The result is filled in place, so tiles added before an EntityNotFoundException are
        // still returned.
        val subInfos = mutableListOf<SubProductInfo>()
        try {
            // With both flags set, one tile is built for each cover and paper pair from the
            // article for that exact combination. Otherwise one tile is built per paper, using the
            // cheapest of its articles.
            if (hasDifferentCovers && hasMaxPages) {
                val covers = articleProvider.getCovers(category)
                covers.keys.forEach { cover ->
                    val papers = articleProvider.getPapers(category, cover)
                    papers.keys.forEach { paper ->
                        val article = articleProvider.getArticle(category, cover, paper)
                        val info = SubProductInfo()
                        // The title is the article's cover followed by an en dash and the paper's
                        // enum name.
                        info.title = "${article.cover} – ${paper.name}"
                        // Precondition: every such article has maxPages. A null there throws
                        // NullPointerException, which the EntityNotFoundException catch does not
                        // handle.
                        info.maxPages = article.maxPages!!
                        if (hasPrice) {
                            val priceMoney = articleProvider.getArticleBasePrice(article.id)
                            info.price = Formatter.formatMoneyOf(context, priceMoney, Asterisks.LEVEL_ONE)
                            info.money = priceMoney
                        }
                        if (hasSubtitle)
                            info.subTitle = getSubtitleForPaperType(paper, context)
                        if (article.shippingTimes != null)
                            // In this branch the delivery range is set whenever shipping times
                            // exist, without checking hasDeliveryTime.
                            info.deliveryInDays = getFromToShippingTime(article, articleProvider)
                        info.cover = cover
                        info.paper = paper
                        subInfos.add(info)
                        Log.d(
                            UtilProductInfo::class.java,
                            "SubProduct-Cover: " + article.cover.toString() + ", Paper: " + paper.name + ", MaxPages: " + article.maxPages
                        )
                    } // for paper
                } // for cover
            } else {
                val papers = articleProvider.getPapers(category)

                papers.forEach { entry ->
                    val info = SubProductInfo()
                    val paper = entry.key
                    val articleIds = entry.value
                    val articles = mutableListOf<Article>()
                    articleIds.forEach {
                        articles.add(articleProvider.getArticleById(it))
                    }
                    // choose the article with the lowest price
                    val preferredArticle = findArticleWithMinBasePrice(articles)!!

                    if (hasDeliveryTime && preferredArticle.shippingTimes != null) {
                        info.deliveryInDays =
                            getFromToShippingTime(preferredArticle, articleProvider)
                    }
                    info.title = paper.name
                    info.paper = paper
                    if (hasSubtitle)
                        info.subTitle = getSubtitleForPaperType(paper, context)
                    if (hasPrice) {
                        val priceMoney = articleProvider.getArticleBasePrice(preferredArticle.id)
                        info.price = Formatter.formatMoneyOf(context, priceMoney, Asterisks.LEVEL_ONE)
                        info.money = priceMoney
                    }
                    subInfos.add(info)
                } // for paper
            }
        } catch (e: EntityNotFoundException) {
            Log.d(UtilProductInfo::class.java, "Could not get SubProductInfo for category: " + category)
        }
        return subInfos
    }

    /**
     * Returns a Callable that runs the category build only when invoked and wraps its list in
     * Result.ok. Exceptions thrown inside are not converted to an Err here.
     */
    @JvmStatic
    fun getSubProductInfo(
        articleProvider: ArticleProvider,
        context: Context,
        category: ArticleCategory,
        hasDifferentCovers: Boolean,
        hasMaxPages: Boolean,
        hasPrice: Boolean,
        hasDeliveryTime: Boolean,
        hasSubtitle: Boolean
    ): Callable<Result<List<SubProductInfo>, out Err<*>>> =
        Callable<Result<List<SubProductInfo>, out Err<*>>> {
            Result.ok(
                getSubProductInfoInternal(
                    articleProvider,
                    context,
                    category,
                    hasDifferentCovers,
                    hasMaxPages,
                    hasPrice,
                    hasDeliveryTime,
                    hasSubtitle
                )
            )
        }

    private fun getSubProductInfoInternal(
        articleProvider: ArticleProvider,
        context: Context,
        category: ArticleCategory,
        hasDifferentCovers: Boolean,
        hasMaxPages: Boolean,
        hasPrice: Boolean,
        hasDeliveryTime: Boolean,
        hasSubtitle: Boolean
    ): MutableList<SubProductInfo> {
        return getSubProductInfos(
            articleProvider,
            context,
            category,
            hasDifferentCovers,
            hasMaxPages,
            hasPrice,
            hasDeliveryTime,
            hasSubtitle
        )
    }

    /**
     * -1 means the category lists no articles or its first article cannot be found. Otherwise the
     * result is the first article's minPages, and other articles are not consulted.
     */
    @JvmStatic
    fun getMinimumPages(articleProvider: ArticleProvider, category: ArticleCategory): Int {
        try {
            val articles = articleProvider.getArticles(category)
            // get Minimum Pages from first article
            val article = articles.firstOrNull() ?: return -1
            return articleProvider.getArticleById(article).minPages
        } catch (e: EntityNotFoundException) {
            Log.d(
                UtilProductInfo::class.java,
                "Could not get SubProductInfo for category: " + category
            )
            return -1
        }
    }

    /**
     * True as soon as any id has an add-on category among PEE_Cewe.ADDONS_VIDEO_STORAGE. An
     * unknown id ends the check with false, even if later ids would match.
     */
    @JvmStatic
    fun getVideoSupport(articleProvider: ArticleProvider, vararg forId: Int): Boolean {
        try {
            forId.forEach {
                val videoStorage = articleProvider.getAddonCategories(
                    it,
                    *PEE_Cewe.ADDONS_VIDEO_STORAGE
                )
                if (videoStorage.isNotEmpty()) return true
            }
            return false
        } catch (e: EntityNotFoundException) {
            Log.d(UtilProductInfo::class.java, "Video-Addons not found" + e.stackTrace)
            return false
        }
    }

    @JvmStatic
    fun getSortedSubProductInfos(
        articleProvider: ArticleProvider,
        context: Context,
        category: ArticleCategory,
        hasDifferentCovers: Boolean,
        hasMaxPages: Boolean,
        hasPrice: Boolean,
        hasDeliveryTime: Boolean,
        hasSubtitle: Boolean
    ): List<SubProductInfo> {
        return sortSubProductInfos(
            getSubProductInfos(
                articleProvider,
                context,
                category,
                hasDifferentCovers,
                hasMaxPages,
                hasPrice,
                hasDeliveryTime,
                hasSubtitle
            )
        )
    }

    /**
     * Adds one entry per form of each add-on that has a refinement category. Each entry carries
     * the type parsed from the form value, the add-on id and the add-on's first base price
     * formatted as text.
     */
    @JvmStatic
    fun getAvailableRefinements(context: Context, articleId: Int): List<RefinementData> {
        val ceweResources = AbsApplicationCewe.getCeweResources(context)
        val articleProvider = ceweResources.articleProvider
        val refinementDataList = mutableListOf<RefinementData>()
        articleProvider.getAddOnByArticle(articleId)
            .forEach { addOn ->
                val categories = articleProvider.getAddonCategories(addOn.id)
                if (containsRefinement(categories)) {
                    addOn.forms.forms.forEach { form ->
                        val type = RefinementType.fromString(form.value)
                        // The value named price holds the add-on id and becomes RefinementData's
                        // second argument.
                        val price = addOn.id
                        val addonPrice = Money.moneyOf(
                            articleProvider.currency,
                            addOn.basePrices.prices[0].price.toLong()
                        )
                        val cost = Formatter.formatMoney(context, addonPrice)
                        refinementDataList.add(RefinementData(type, price, cost))
                    }
                }
            }
        // The NONE entry, with 0 and no cost, is appended only when at least one refinement
        // exists, and always last.
        if (refinementDataList.isNotEmpty()) { // if the product has refinements it should provide no refinement
            refinementDataList.add(RefinementData(RefinementType.NONE, 0, null))
        }
        return refinementDataList
    }

    @JvmStatic
    fun getTranslatedNameForRefinement(context: Context, refinementType: RefinementType): String {
        // The when has no else branch, so a new RefinementType constant needs its own branch here
        // before this compiles.
        return when (refinementType) {
            RefinementType.NONE -> context.getString(R.string.refinement_option_none)
            RefinementType.GOLD_FOIL -> context.getString(R.string.refinement_option_gold)
            RefinementType.SILVER_FOIL -> context.getString(R.string.refinement_option_silver)
            RefinementType.ROSE_FOIL -> context.getString(R.string.refinement_option_rose)
            RefinementType.DIGITAL_EMBOSSING -> context.getString(R.string.refinement_option_clear)
        }
    }

    @JvmStatic
    fun containsRefinement(categories: Set<AddonCategory>): Boolean {
        // True when the set shares at least one category with AddonCategory.getRefinements(); an
        // empty set gives false.
        return categories
            .intersect(AddonCategory.getRefinements().toList())
            .isNotEmpty()
    }

    private fun getDefaultAddonsProvider(
        context: Context,
        project: CWProject<*>
    ): AddonsWithQuantitiesProvider {
        // Default used by getPriceDetails when the caller passes no provider.
        return DefaultAddonsProvider(context, project)
    }

    /**
     * Get all the information needed to display a price summary
     */
    @JvmStatic
    @JvmOverloads
    @Throws(InterruptedException::class)
    fun getPriceDetails(
        context: Context,
        project: CWProject<*>,
        addonsWithQuantityProvider: AddonsWithQuantitiesProvider = getDefaultAddonsProvider(context, project)
    ): QuantitativePriceDetails {

        // Only the project's first article id is priced; a project without ids throws
        // IllegalStateException.
        val articleId = project.articleIds.firstOrNull()
            ?: throw IllegalStateException("Got project without articleId")

        val artProv = AbsApplicationCewe.getInstance(context).ceweResources.articleProvider
        val article = artProv.getArticleById(articleId)
        // The sum starts at zero in the provider's currency, so every added Money must share that
        // currency.
        var priceSum = Money.moneyOf(artProv.currency, 0L)
        val items = mutableListOf<PriceWithQuantity>()

        val articlePrice = artProv.getArticleBasePrice(articleId)
        priceSum = priceSum.add(articlePrice)
        items.add(
            PriceWithQuantity(
                1,
                article.name,
                Formatter.formatMoney(context, articlePrice)
            )
        )

        // Every add-on is priced for the provider's default delivery type, with a fixed 1 as the
        // second argument of getAddonPrice.
        var defaultDeliveryType = CEWECartManager.getDefaultDeliveryType(artProv)

        // Each add-on line shows its quantity next to the price returned for that quantity, and
        // that price is added once to the sum.
        addonsWithQuantityProvider.addonsWithQuantities.forEach {
            val addonPrice = artProv.getAddonPrice(
                articleId, 1, it.addon.id, it.quantity, defaultDeliveryType
            )
            items.add(
                PriceWithQuantity(
                    it.quantity, it.addon.name,
                    Formatter.formatMoney(context, addonPrice)
                )
            )
            priceSum = priceSum.add(addonPrice)
        }

        val calendarType = article.name
        val productDescription = article.editorName
        val priceWithDiscount = Formatter.formatMoney(context, priceSum, Asterisks.LEVEL_ONE)

        val disclaimer = PriceDisclaimer.getPriceDisclaimer(context, PriceDisclaimer.DisclaimerType.NORMAL, true)

        // The article name fills both of the first two fields, and the summed price is formatted
        // with LEVEL_ONE asterisks.
        return QuantitativePriceDetails(
            calendarType,
            calendarType,
            productDescription,
            items,
            priceWithDiscount,
            disclaimer
        )
    }

    /**
     * Supplies the add-ons and their quantities for getPriceDetails. The getter may throw
     * InterruptedException, which getPriceDetails declares as well.
     */
    interface AddonsWithQuantitiesProvider {
        @get:Throws(InterruptedException::class)
        val addonsWithQuantities: List<AddonWithQuantity>
    }


    /**
     * One add-on with the quantity passed to getAddonPrice and shown on its price line.
     */
    data class AddonWithQuantity(
        val addon: AddOn,
        val quantity: Int
    )
}
