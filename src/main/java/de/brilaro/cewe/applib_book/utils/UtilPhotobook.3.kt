package de.brilaro.cewe.applib_book.utils

import android.content.Context
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.Asterisks
import de.brilaro.cewe.applib.core.ui.Formatter
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CEWECartManager
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails
import de.brilaro.cewe.applib_book.assistent.config.NewArticle
import de.brilaro.cewe.applib_book.assistent.config.SelectionDataInfo
import de.brilaro.cewe.resources.AddonCategory
import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.cewe.resources.ArticleCover
import de.brilaro.cewe.resources.EntityNotFoundException
import de.brilaro.core.i18n.Money
import org.slf4j.LoggerFactory

object UtilPhotobook {

	@JvmStatic
	@Throws(EntityNotFoundException::class, InterruptedException::class)
	fun getPaperTypes(context: Context, product: UtilPhotobook.ProductInfo): List<SelectionDataInfo> {
		val articleProvider = AbsApplicationCewe.getCeweResources(context).articleProvider

		val papers = articleProvider.getPapers(product.articleCategory)
		val currentPaper = articleProvider.getCover(product.articleId)

		val resultList = ArrayList<SelectionDataInfo>()
		papers.entries.forEach { kvp ->
			val hasCoverWithPaper: Boolean
			// Prefers an encoding of this paper that keeps the current cover; failing that, the
			// first encoding is taken and the option is marked as changing the cover.
			val encodingsMatchingCover = kvp.value.firstOrNull { currentPaper == articleProvider.getCover(it) }

			val newCoverArticleId: Int?
			hasCoverWithPaper = encodingsMatchingCover != null
			// first() throws NoSuchElementException if a paper maps to an empty list of encodings.
			newCoverArticleId = encodingsMatchingCover ?: kvp.value.first()

			val paperData = getPaperDataInfo(context, product, newCoverArticleId, !hasCoverWithPaper)

			if (paperData != null) {
				resultList.add(paperData)
			}
		}

		return resultList
	}

	private fun getAddonsWithQuantity(context: Context, bookArticleId: Int, numPages: Int?, videoUsages: Map<Int, Int>, refinementId: Int?): List<UtilProductInfo.AddonWithQuantity> {
		val addonsWithQuantity = ArrayList<UtilProductInfo.AddonWithQuantity>()
		val articleProvider = AbsApplicationCewe.getCeweResources(context).articleProvider
		val bookArticleAndAllAddons = articleProvider.getArticleById(bookArticleId)
		val bookAddonList = articleProvider.getAddOnByArticle(bookArticleId)

		run {
			//additional pages size 0 is minpages
			numPages?.let { numpages ->
				if (numpages > -1) {
					// numPages counts the whole book; only pages above minPages are billed, in
					// packs of pageStep. Example: minPages 26, pageStep 2, 40 pages gives 14
					// additional pages, so 7 packs.
					val additionalPages = numpages - bookArticleAndAllAddons.minPages
					// Fewer pages than minPages or a remainder that isn't a whole pack means the
					// page count is inconsistent with the article, so no price is built from it.
					if (additionalPages < 0) {
						throw IllegalStateException("$numpages is less than 0 additional pages. Min: ${bookArticleAndAllAddons.minPages}, Max: ${bookArticleAndAllAddons.maxPages}")
					}
					if (additionalPages % bookArticleAndAllAddons.pageStep != 0) {
						throw IllegalStateException("Page pack should be multiple of ${bookArticleAndAllAddons.pageStep} but is $additionalPages")
					}
					//addition pages now content of page pack
					val numberOfPagePacks = additionalPages / bookArticleAndAllAddons.pageStep
					// At exactly minPages no page pack addon is added. If the article has no addon
					// for this page step, the extra pages are silently left out.
					if (numberOfPagePacks > 0) {
						val addonCategoryForPageStep = AddonCategory.getAddonPagesForPageStep(bookArticleAndAllAddons.pageStep)
						val pagePackAddonList = articleProvider.getAddOnsByArticle(bookArticleId, addonCategoryForPageStep)
						pagePackAddonList.firstOrNull()?.let {
							addonsWithQuantity.add(UtilProductInfo.AddonWithQuantity(it, numberOfPagePacks))
						}
					}
				}
			}
		}

		// video addons
		videoUsages.forEach { entry ->
			getBookAddonOrNull(bookAddonList, entry.key)?.let { addOn ->
				addonsWithQuantity.add(UtilProductInfo.AddonWithQuantity(addOn, entry.value))
			}
		}

		//refinement
		refinementId?.let {
			// Ids that are not addons of this book are skipped instead of failing; the refinement
			// always counts once.
			getBookAddonOrNull(bookAddonList, refinementId)?.let {
				addonsWithQuantity.add(UtilProductInfo.AddonWithQuantity(it, 1))
			}
		}

		return addonsWithQuantity
	}

	private fun getPaperDataInfo(context: Context, prevProductInfo: UtilPhotobook.ProductInfo, newArticleId: Int, changesCover: Boolean): SelectionDataInfo {
		// Only a different cover is carried into the warning; when changesCover is false newCover
		// stays null and the cover is still read below for the selection.
		val articleProvider = AbsApplicationCewe.getCeweResources(context).articleProvider
		val article = articleProvider.getArticleById(newArticleId)
		// 0 means no page reduction. If the new article allows fewer pages than the project has,
		// its max is passed on, e.g. 120 pages onto a max of 96 gives 96.
		val autoPageNumber = if (article.maxPages < prevProductInfo.numberOfPages) article.maxPages else 0

		val newCover = if (changesCover) articleProvider.getCover(newArticleId) else null

		val newPaper = articleProvider.getPaper(newArticleId)
		val newSelectedCover = newCover ?: articleProvider.getCover(newArticleId)

		val currentCover = articleProvider.getCover(prevProductInfo.articleId);

		val covers = articleProvider.getCovers(prevProductInfo.articleCategory, newPaper)
		val coverStrings = ArrayList<String>()

		covers.entries.forEach {
			/* The booklet cover is only listed if the current cover is the booklet cover. */
			if (it.key == ArticleCover.Booklet && it.key != currentCover) {
				return@forEach
			}
			coverStrings.add(context.resources.getString(getCoverNameResId(it.key)))
		}

		val productCategories = articleProvider.getArticleCategories(newArticleId)

		for (category in productCategories) {
			if (ArticleCategory.isPhotobookSizeCategory(category)) {
				val newArticleData = NewArticle(article.id, category, newSelectedCover, newPaper)
				return SelectionDataInfo(
						newArticleData,
						getPaperDrawableResId(newPaper),
						getPaperNameResId(newPaper),
						coverStrings.joinToString(", "),
						PhotobookPriceCalculator(prevProductInfo.projectId, newArticleId),
						getWarningText(context, newCover, null, false, autoPageNumber, false),
						newPaper,
						context.getString(getResIdPaperHeader(newPaper)))

			}
		}

		// Reached only when the article has no photobook size category, so a paper option cannot
		// be built without a size.
		throw NoSuchElementException("Collection contains no element matching the predicate.")
	}

	private fun getCoverDataInfo(context: Context, prevProductInfo: UtilPhotobook.ProductInfo, newArticleId: Int, changesPaper: Boolean): SelectionDataInfo {
		val articleProvider = AbsApplicationCewe.getCeweResources(context).articleProvider
		val article = articleProvider.getArticleById(newArticleId)
		val autoPageNumber = if (article.maxPages < prevProductInfo.numberOfPages) article.maxPages else 0

		val newPaper = if (changesPaper) articleProvider.getPaper(newArticleId) else null

		val newCover = articleProvider.getCover(newArticleId)
		val newSelectedPaper = newPaper ?: articleProvider.getPaper(newArticleId)
		val productCategories = articleProvider.getArticleCategories(newArticleId)

		for (category in productCategories) {
			if (ArticleCategory.isPhotobookSizeCategory(category)) {
				// A hard cover is never reported as losing a refinement; any other target cover
				// is, when the project is refined.
				val currentCoverIsRefined = ArticleCover.Hard != newCover && prevProductInfo.isRefined
				val newArticleData = NewArticle(article.id, category, newCover, newSelectedPaper)
				return SelectionDataInfo(
						newArticleData,
						getCoverDrawableResId(newCover),
						getCoverNameResId(newCover),
						"${article.minPages} \u2013 ${context.getString(de.brilaro.cewe.applib.core.R.string.x_pages, article.maxPages)}",
						PhotobookPriceCalculator(prevProductInfo.projectId, newArticleId),
						getWarningText(context, null, newPaper, currentCoverIsRefined, autoPageNumber, false),
						newCover)
			}
		}

		// Reached only when the article has no photobook size category.
		throw NoSuchElementException("Collection contains no element matching the predicate.")
	}

	/**
	 * Addons come from a provider so that looking them up, which can throw, runs inside the try
	 * below and ends in the error result.
	 */
	private fun getPriceDetails(context: Context, bookArticleId: Int, asOfPrice: Boolean, addonsWithQuantityProvider: (() -> List<UtilProductInfo.AddonWithQuantity>)): QuantitativePriceDetails {
		return try {
			val articleProvider = AbsApplicationCewe.getCeweResources(context).articleProvider

			val details = ArrayList<QuantitativePriceDetails.PriceWithQuantity>()
			// Money values are added with add(), whose result is used, so the sum is kept in
			// priceSum2 rather than priceSum.
			val priceSum = Money.moneyOf(articleProvider.currency, 0L)

			val basePrice = articleProvider.getArticleBasePrice(bookArticleId)
			val basePriceInfo = articleProvider.getArticleById(bookArticleId).minPages.let {
				context.getString(de.brilaro.cewe.applib.book.R.string.pl_baseprice_with_page_count, it)
			}
			details.add(QuantitativePriceDetails.PriceWithQuantity(1, basePriceInfo, Formatter.formatMoney(context, basePrice)))
			var priceSum2 = priceSum.add(basePrice)


			addonsWithQuantityProvider().forEach { (addon, quantity) ->
				val price = articleProvider.getAddonPrice(bookArticleId, 1, addon.id, quantity,
						CEWECartManager.getDefaultDeliveryType(articleProvider))
				details.add(QuantitativePriceDetails.PriceWithQuantity(quantity, addon.name, Formatter.formatMoney(context, price)))
				priceSum2 = priceSum2.add(price)
			}

			val articleFolder = articleProvider.getArticleById(bookArticleId)
			// Throws NoSuchElementException if the book has no size category; that is not caught
			// here.
			val sizeCategory = articleProvider.getArticleCategories(bookArticleId).first { ArticleCategory.isPhotobookSizeCategory(it) }
			val productTypeName = context.getString(de.brilaro.cewe.applib.book.R.string.pl_product_photobook)
			val sizeCategoryName = context.getString(getSizeNameResId(sizeCategory))
			val editorName = articleFolder.editorName

			// asOfPrice selects the "as of" form of the total, for a price that can still rise.
			val price = if (asOfPrice) {
				Formatter.formatMoneyOf(context, priceSum2, Asterisks.LEVEL_ONE)
			} else {
				Formatter.formatMoney(context, priceSum2, Asterisks.LEVEL_ONE)
			}

			QuantitativePriceDetails(productTypeName, sizeCategoryName, editorName, details, price, PriceDisclaimer.getPriceDisclaimer(context, PriceDisclaimer.DisclaimerType.NORMAL, true))
		} catch (e: de.brilaro.cewe.xtci.EntityNotFoundException) {
			LoggerFactory.getLogger(UtilPhotobook::class.java).error("Failed to get Price Details", e)
			QuantitativePriceDetails(null, null, null, null, context.getString(de.brilaro.cewe.applib.book.R.string.say_error), null, e)
		}
	}
}
