/*
 * Builds the size, cover and paper choices for a photobook along with their prices and warnings,
 * swaps a project's article by resizing it in place or regenerating it from its images, and checks
 * design styles against test articles. Choice entries flow from getSizeTypes, getCoverTypes and
 * getPaperTypes through private builders into sortTypeData. Each entry holds a
 * PhotobookPriceCalculator that later calls the price functions here, all of which go through one
 * private getPriceDetails. Regeneration saves a snapshot first and reverse-commits to the latest
 * one if it fails. The style test starts from the console handler that setupManagementConsole
 * installs.
 */
package de.brilaro.cewe.applib_book.utils

import android.content.Context
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.ui.dialogs.Dlg
import de.brilaro.android.core.ui.dialogs.WaitingDialog
import de.brilaro.android.sourcemanager.ISourceManager
import de.brilaro.android.sourcemanager.SM
import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.analytics.firebaseremote.RemoteSetting
import de.brilaro.cewe.applib.core.analytics.firebaseremote.RemoteValue
import de.brilaro.cewe.applib.core.analytics.firebaseremote.UtilFirebaseRemoteConfig
import de.brilaro.cewe.applib.core.analytics.firebaseremote.UtilFirebaseRemoteExtraLogic
import de.brilaro.cewe.applib.core.dlc.UtilDependencies
import de.brilaro.cewe.applib.core.modules.CWMResources
import de.brilaro.cewe.applib.core.modules.CWMWorkspace
import de.brilaro.cewe.applib.core.modules.ServicePrefetchDLC
import de.brilaro.cewe.applib.core.service.projects.ProjectJobRestore
import de.brilaro.cewe.applib.core.ui.Asterisks
import de.brilaro.cewe.applib.core.ui.Formatter
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo
import de.brilaro.cewe.applib.core.ui.task.assistent.model.RefinementData
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CEWECartManager
import de.brilaro.cewe.applib.core.ui.task.developercfg.ViewManagementConsole
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.PEE_Logic
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PricelistActivity
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal.AreaCheck
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager
import de.brilaro.cewe.applib.core.ui.views.popup.DefaultPopupManager
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails
import de.brilaro.cewe.applib.core.utils.UtilDesignCategories
import de.brilaro.cewe.applib_book.assistent.config.NewArticle
import de.brilaro.cewe.applib_book.assistent.config.SelectionDataInfo
import de.brilaro.cewe.applib_book.ui.task.assistent.Autogenerator
import de.brilaro.cewe.book.BookEditor
import de.brilaro.cewe.book.CWProjectBook
import de.brilaro.cewe.book.DesignStyleV2.AreaProperties
import de.brilaro.cewe.book.DesignStyleV2.PageProperties
import de.brilaro.cewe.book.DesignStyleV2.exceptions.ApplicationException
import de.brilaro.cewe.book.ProjectDocumentBook
import de.brilaro.cewe.project.CWProject
import de.brilaro.cewe.resources.AddonCategory
import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.cewe.resources.ArticleCover
import de.brilaro.cewe.resources.ArticlePaper
import de.brilaro.cewe.resources.ArticleProvider
import de.brilaro.cewe.resources.designstyle.V2.util.UtilDownload
import de.brilaro.cewe.resources.dlp.DLCManager
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaHtml
import de.brilaro.cewe.wdyppm.v1.AreaType
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM
import de.brilaro.cewe.wdyppm.v1.Markers
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.cewe.wdyppm.v1.ProjectResourceAccess
import de.brilaro.cewe.wdyppm.v1.RefinementType
import de.brilaro.cewe.wdyppm.v1.SubGroup
import de.brilaro.cewe.wdyppm.v1.SubGroupId
import de.brilaro.cewe.wdyppm.v1.UID
import de.brilaro.cewe.xtci.EntityNotFoundException
import de.brilaro.cewe.xtci.model.AddOn
import de.brilaro.core.concurrent.Forked
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.core.i18n.Money
import de.brilaro.core.log.Log
import de.brilaro.ds.onlineassets.FeaturesOnlineAssets
import de.brilaro.html.BlockElement
import de.brilaro.projectmanager.meta.DTProjectStatus
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.Serializable
import org.slf4j.LoggerFactory
import std.Optional
import std.None
import std.Result
import std.services.Services
import std.datasource.DS
import std.datasource.DSErr
import std.datasource.DTO
import std.datasource.DataSource
import std.datasource.DataSourceTransaction
import std.datasource.VFS
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.DTTags
import std.datasource.abstractions.dao.Id
import std.datasource.abstractions.dao.Snapshot
import std.datasource.abstractions.ds.DSQuery
import std.datasource.abstractions.ds.DSTransactionReverseCommit
import std.datasource.cts.queries.Queries
import std.datasource.cts.queries.QueryTransactionTags
import std.datasource.implementations.DataSourceCache

object UtilPhotobook {

    /**
     * Default article ids for the style test. They are used when testDesignStyles gets no ids, as
     * the book list in testAllStyles, and in a single-style run.
     */
    private val sDesignStyleTestBooks = intArrayOf(8581, 9221, 9141)
    /**
     * The two page planes of a double page that the style test checks for text rules and layouts.
     */
    private val sTestPlanes = arrayOf(PlaneType.LeftPageBleed, PlaneType.RightPageBleed)


    /**
     * Everything after "styles.test" is compared exactly. So "styles.testwhite", "styles.testlive"
     * and "styles.testnew" pick a style set, and "styles.test42" tests style 42 alone.
     * "styles.test white" matches none, because of the space, and gives no number; all flags are
     * then false and testAllStyles finds no styles. Without the prefix, substringAfter returns the
     * whole trimmed text, so a bare "live" also works. The run takes place inside a waiting
     * dialog.
     */
    @JvmStatic
    fun stylesTest(controller: UIController<*>, cheat: String) {
        val ss = cheat.trim { it <= ' ' }.substringAfter("styles.test")
        val isWhite = ss == "white"
        val isLive = ss == "live"
        val isNew = ss == "new"
        val ticketNo = ss.toIntOrNull()


        WaitingDialog.forRunnable(controller.context, true, null) {
            runStylesTest(controller, ticketNo, isWhite, isLive, isNew)
        }
    }

    /**
     * Previews are fetched first. A failure or an interrupt there is only logged, so the
     * dependency download still runs. Exceptions from getDesignStyle or from the dependency
     * download reach the caller.
     */
    @JvmStatic
    @Throws(InterruptedException::class, DLCManager.DLCManagerException::class)
    fun downloadRequirements(ctrl: UIController<*>, designStyleId: String) {
        val cwmResources = ctrl.cewe.getModule(CWMResources::class.java)
        val factory = cwmResources.factory
        val designStyleV2 = factory.dlcManager.getDesignStyle(designStyleId)
        try {
            factory.dlcManager.ensureDesignStylePreviews(designStyleId)
        } catch (e: DLCManager.DLCManagerException) {
            LoggerFactory.getLogger(ServicePrefetchDLC::class.java).error("Could not ensure previews", e)
        } catch (e: InterruptedException) {
            LoggerFactory.getLogger(ServicePrefetchDLC::class.java).error("Could not ensure previews", e)
        }
        UtilDownload.downloadStyleDependencies(factory.dlcManager, designStyleV2, 4)
    }

    /**
     * Returns one entry for each cover of the product's category. Covers that are not available for the
     * current paper use the category's article and are marked as changing the paper.
     */
    @JvmStatic
    @Throws(EntityNotFoundException::class, InterruptedException::class)
    fun getCoverTypes(context: Context, product: ProductInfo): List<SelectionDataInfo> {
        val ceweResources = AbsApplicationCewe.getCeweResources(context)
        val articleProvider = ceweResources.articleProvider
        // allCovers maps every cover of the category to an article id. covers limits that map to
        // articles with the current paper, so a lookup miss means that choosing the cover forces a
        // paper change. Example: if the current paper is matte and softcover exists only on
        // glossy, the softcover entry uses the id from allCovers and is flagged true.
        val allCovers = articleProvider.getCovers(product.articleCategory)
        val covers = articleProvider.getCovers(product.articleCategory, articleProvider.getPaper(product.articleId))
        val result: MutableList<SelectionDataInfo> = ArrayList(allCovers.size)

        for (entry in allCovers.entries) {
            val articleId: Int?
            articleId = covers[entry.key]
            if (articleId != null) {
                result.add(getCoverDataInfo(context, product, articleId, false))
            } else {
                result.add(getCoverDataInfo(context, product, entry.value, true))
            }
        }

        return result
    }



    // Collects the messages of one test case; they are kept only if an error was logged before the next flush.
    private class FlushLogger {
        /**
         * Messages of every test case that logged an error, in order, across all flushes.
         */
        val allErrors = ArrayList<String>()
        /**
         * Messages of the current test case only. They are discarded at flush unless hasErrors is
         * set.
         */
        val newMessages = ArrayList<String>()
        var hasErrors = false

        /**
         * Ends one test case. A case with two header messages and one error line keeps all three.
         * A case with only its two header messages is dropped. The flag is reset either way.
         */
        fun flush() {
            if (hasErrors) {
                allErrors.addAll(newMessages)
            }
            newMessages.clear()
            hasErrors = false
        }

        fun logMessage(msg: String) {
            newMessages.add(msg)
        }

        /**
         * The only call that marks a case as failing. testDesignStyles routes every finding
         * through it via logDispatcher, while header lines use logMessage.
         */
        fun logError(msg: String) {
            newMessages.add(msg)
            hasErrors = true
        }
    }

    /**
     * Tests the given design styles against the given articles (or a default set of articles)
     * and writes the messages of all failing test cases to [outFile].
     */
    @JvmStatic
    fun testDesignStyles(ctrl: UIController<*>, artIds: IntArray?, outFile: OutputStream, vararg styleIds: String) {
        val moduleResources = ctrl.cewe.getModule(CWMResources::class.java)
        val factory = moduleResources.factory
        val moduleWorkspace = ctrl.cewe.getModule(CWMWorkspace::class.java)
        val workspace = moduleWorkspace.workspace

        // One logger spans all article and style pairs. Each pair is flushed in the finally block
        // of the inner try.
        val logger =   FlushLogger()

        // Every finding counts as an error, so a case with any finding also keeps its header
        // lines.
        val logDispatcher = { message: String -> logger.logError(message)}

        try {
            // A null artIds falls back to the default test articles.
            val articleIds = artIds ?: sDesignStyleTestBooks
            for (articleId in articleIds) {
                for (styleTemplateId in styleIds) {
                    logger.logMessage("----------------------------------------\n")
                    logger.logMessage("TEST style=${styleTemplateId} artId=$articleId\n")
                    try {
                        val designStyle = factory.dlcManager.getDesignStyle(styleTemplateId)
                        // The descriptor is looked up only to print a display name. If no locally
                        // present style matches, the name line is skipped and the test continues.
                        val desc = factory.dlcManager.allLocallyPresentDesignStyles.find { it.designElementId == designStyle.designElementId }
                        if (desc != null) {
                            // first() throws when none of the article's categories maps to an
                            // orientation. That lands in the Throwable handler below and is logged
                            // as an unexpected error.
                            val orientationEnum = factory.articleProvider.getArticleCategories(articleId).asSequence()
                                    .mapNotNull(UtilPhotobookTestDesignStylesOrientationEnumClosure).first()
                            logger.logMessage("DisplayName: ${desc.name} / ${orientationEnum.name}\n")
                        }
                        try {
                            // Download errors arrive through the callback and do not stop the
                            // test. A failure whose cause chain mentions 404 is logged as DL/fail
                            // with that cause; any other is logged as DL/otherFail with the
                            // original throwable.
                            UtilDownload.downloadStyleDependencies(factory.dlcManager,designStyle,4,true, object : UtilDownload.ErrorCallback {
                                override fun onError(cat: String, id: String, throwable: Throwable) {
                                    when(val err = get404(throwable)) {
                                        null -> {
                                            logDispatcher("DL/otherFail art=$articleId style=${styleTemplateId} ${cat} ${id}  ($throwable)\n")
                                        }
                                        else -> {
                                            logDispatcher("DL/fail art=$articleId style=${styleTemplateId} ${cat} ${id}  ($err)\n")
                                        }
                                    }
                                }

                                // first throwable in the cause chain whose message mentions 404, or null
                                private fun get404(t: Throwable): Throwable? {
                                    var current = t
                                    while (true) {
                                        val message = current.message ?: ""
                                        // A cause that is the throwable itself ends the walk, so a
                                        // self-referencing cause cannot loop forever.
                                        val cause = current.cause?.takeIf { it !== current }
                                        if (message.contains("404")) {
                                            return current
                                        }
                                        if (cause == null) {
                                            return null
                                        }
                                        current = cause
                                    }
                                }
                            })
                        } catch (e: DLCManager.DLCManagerException) {
                            // A download manager exception thrown out of the download call is
                            // logged as DL/x, and the test continues with the fonts.
                            logDispatcher("DL/x art=$articleId style=${styleTemplateId} ($e)\n")
                        }
                        // Each required font is resolved for download. An error result, a font
                        // forwarded to another name, or any throwable is logged per font, so one
                        // bad font does not stop the others.
                        for (font in designStyle.gatherRequiredFonts()) {
                            try {
                               val actualFont = factory.dlcManager.getFontNameForDownload(font)
                               if (actualFont.hasErr()) {
                                   logDispatcher("font/err art=$articleId style=${styleTemplateId} font=${font} ${actualFont.getErr()}\n")
                               } else {
                                   if (actualFont.get() != font) {
                                       logDispatcher("font/fwd art=$articleId style=${styleTemplateId} font=${font}->${actualFont.get()}\n")
                                   }
                               }
                            } catch (e: Throwable) {
                                logDispatcher("font/X art=$articleId style=${styleTemplateId} font=${font} $e\n")
                            }
                        }
                        try {
                            // The temporary book is created with hidden status. It is removed in
                            // the finally block below whatever the outcome, so test runs leave no
                            // projects in the workspace.
                            val cwBookResult =
                                    workspace.create(
                                            CWProjectBook::class.java,
                                            "styleTest",
                                            DTProjectStatus.ProjectStatus.Hidden
                                    )
                            val cwBook = cwBookResult.get()
                            try {
                                val b = ProjectDocumentBook()
                                b.setDesignStyle(styleIds[0])
                                b.setArticleId(articleId.toString())
                                cwBook.setModel(b)

                                // A missing construction manual or category is wrapped in a
                                // RuntimeException, which the outer Throwable handler reports as
                                // an unexpected error.
                                val bookEditor = try {
                                    val photobook = factory.constructionManualsProvider.getConstructionManualPhotobook(articleId)
                                    val categories = factory.articleProvider.getArticleCategories(articleId)
                                    BookEditor(factory, b, photobook, cwBook, categories)
                                } catch (e: EntityNotFoundException) {
                                    throw RuntimeException("Error in init", e)
                                }
                                try {
                                    // Adds a cover plus 13 double pages (indices 0 to 12) and lets
                                    // the editor fill in their planes. A failure here is logged,
                                    // but the plane checks still run on whatever groups exist.
                                    val coverGroup = cwBook.model.get().addGroup(GroupId.Cover)
                                    for (i in 0..12) {
                                        b.addGroup(GroupId.getDoublePage(i))
                                    }
                                    bookEditor.updatePlanes(26, coverGroup, true)
                                } catch (e: Exception) {
                                    logDispatcher("Exception art=$articleId style=${styleTemplateId} $e\n")
                                }

                                // check text rules and layouts of every plane of every group
                                val ids = bookEditor.groupIDs
                                for (groupId in ids) {
                                    for (type in sTestPlanes) {
                                        // The first double page has no left page and the last
                                        // group has no right page, so those two planes are
                                        // skipped.
                                        if (groupId == GroupId.DoublePage0 && type == PlaneType.LeftPageBleed) {
                                            continue
                                        }
                                        if (groupId == ids[ids.size - 1] && type == PlaneType.RightPageBleed) {
                                            continue
                                        }
                                        try {
                                            val orientation = PageProperties.findMatchingOrientation(
                                                    designStyle,
                                                    cwBook.model.get(),
                                                    factory,
                                                    groupId,
                                                    type
                                            )
                                            val ruleset = orientation.effectiveRuleset
                                            // A plane whose effective ruleset has no text rules is
                                            // logged as an issue, but its layouts are still
                                            // checked.
                                            if (ruleset.texts == null || ruleset.texts.texts == null || ruleset.texts.texts.isEmpty()) {
                                                logDispatcher("Issue art=$articleId style=${styleTemplateId} $groupId $type %(No textrules for that plane)\n")
                                            }
                                            // Non-cover planes must offer layouts for every image
                                            // count from 1 to 9. An empty template list is turned
                                            // into a MissingLayoutsException, so that both cases
                                            // share one log line naming the layout collections of
                                            // the orientation.
                                            if (groupId != GroupId.Cover) {
                                                for (i in 1..9) {
                                                    try {
                                                        val templateIds = PageProperties.findMatchingTemplateIds(
                                                                PageProperties.PagePropertiesRuntimeData(),
                                                                designStyle,
                                                                cwBook.model.get(),
                                                                groupId,
                                                                type,
                                                                factory,
                                                                i,
                                                                i,
                                                                9999,
                                                                null
                                                        )
                                                        if (templateIds.isEmpty()) {
                                                            throw PageProperties.MissingLayoutsException(designStyle.designElementId, i, i)
                                                        }
                                                    } catch (e: PageProperties.MissingLayoutsException) {
                                                        logDispatcher("Layouts art=$articleId style=${styleTemplateId} $groupId $type missing for $i images layoutCollections=${orientation.layoutCollectionsDesignElementIds.joinToString("+")}\n")
                                                    } catch (e: ApplicationException) {
                                                        logDispatcher("Exception art=$articleId style=${styleTemplateId} $groupId, $type $e\n")
                                                    }
                                                }
                                            }
                                        } catch (e: ApplicationException) {
                                            logDispatcher("Exception art=$articleId style=${styleTemplateId} $groupId $type $e\n")
                                        }
                                    }
                                }
                            } finally {
                                workspace.remove(cwBook.id)
                            }
                        } catch ( be: BookEditor.BookEditorException) {
                            logDispatcher("Exception art=$articleId style=${styleTemplateId} $be\n")
                        }
                    } catch (thr: InterruptedException) {
                        // An interrupt only prints a stack trace and is not logged as an error.
                        // That case's messages are then dropped, and the loops continue with the
                        // next style.
                        thr.printStackTrace()
                    } catch (de: DLCManager.DLCManagerException) {
                        logDispatcher("Exception art=$articleId style=${styleTemplateId} $de\n")
                    } catch (thr: Throwable) {
                        logDispatcher("Unexpected error art=$articleId style=${styleTemplateId} $thr\n")
                    } finally {
                        // Flushing after every pair keeps only the messages of failing cases.
                        logger.flush()
                    }
                }
            }
        } finally {
            // Runs even when a loop throws, so the findings collected so far are written. use
            // closes outFile through the writer. For a ByteArrayOutputStream closing has no
            // effect, which lets testAllStyles pass the same stream to many calls.
            val result = logger.allErrors.joinToString("")
            @Suppress("BlockingMethodInNonBlockingContext")
            outFile.bufferedWriter().use {
                it.write(result)
            }
        }
    }



	/**
	 * Builds one entry per paper of the product's category. For each paper it takes the first
	 * article whose cover equals the value in currentPaper, which holds the current article's
	 * cover. If no article matches, the paper's first article is used and the entry is flagged as
	 * changing the cover. Example: for a hardcover book and a paper offered only in softcover, the
	 * first softcover article is chosen and the warning names the new cover.
	 */
	@JvmStatic
	@Throws(EntityNotFoundException::class, InterruptedException::class)
	fun getPaperTypes(context: Context, product: UtilPhotobook.ProductInfo): List<SelectionDataInfo> {
		val articleProvider = AbsApplicationCewe.getCeweResources(context).articleProvider

		// papers maps each paper to its article ids. The fallback first() throws if a paper has an
		// empty id list.
		val papers = articleProvider.getPapers(product.articleCategory)
		val currentPaper = articleProvider.getCover(product.articleId)

		val resultList = ArrayList<SelectionDataInfo>()
		papers.entries.forEach { kvp ->
			val hasCoverWithPaper: Boolean
			val encodingsMatchingCover = kvp.value.firstOrNull { currentPaper == articleProvider.getCover(it) }

			val newCoverArticleId: Int?
			hasCoverWithPaper = encodingsMatchingCover != null
			newCoverArticleId = encodingsMatchingCover ?: kvp.value.first()

			val paperData = getPaperDataInfo(context, product, newCoverArticleId, !hasCoverWithPaper)

			if (paperData != null) {
				resultList.add(paperData)
			}
		}

		return resultList
	}

	/**
	 * Turns a page count, addon usages and a refinement into addon lines. additionalPages must be
	 * zero or more and a multiple of pageStep. Example: minPages 24, pageStep 2 and numPages 30
	 * give 6 extra pages, which is 3 packs. numPages 26 with pageStep 4 leaves 2, which throws. A
	 * null or negative numPages adds no packs. Each usage maps an addon id to its count, and the
	 * refinement gets quantity 1. Ids the book does not offer are skipped silently.
	 */
	private fun getAddonsWithQuantity(context: Context, bookArticleId: Int, numPages: Int?, videoUsages: Map<Int, Int>, refinementId: Int?): List<UtilProductInfo.AddonWithQuantity> {
		val addonsWithQuantity = ArrayList<UtilProductInfo.AddonWithQuantity>()
		val articleProvider = AbsApplicationCewe.getCeweResources(context).articleProvider
		val bookArticleAndAllAddons = articleProvider.getArticleById(bookArticleId)
		val bookAddonList = articleProvider.getAddOnByArticle(bookArticleId)

		run {
			//additional pages size 0 is minpages
			numPages?.let { numpages ->
				if (numpages > -1) {
					val additionalPages = numpages - bookArticleAndAllAddons.minPages
					if (additionalPages < 0) {
						throw IllegalStateException("$numpages is less than 0 additional pages. Min: ${bookArticleAndAllAddons.minPages}, Max: ${bookArticleAndAllAddons.maxPages}")
					}
					if (additionalPages % bookArticleAndAllAddons.pageStep != 0) {
						throw IllegalStateException("Page pack should be multiple of ${bookArticleAndAllAddons.pageStep} but is $additionalPages")
					}
					//addition pages now content of page pack
					val numberOfPagePacks = additionalPages / bookArticleAndAllAddons.pageStep
					if (numberOfPagePacks > 0) {
						// Only the first addon of the page-pack category for this step is used. If
						// there is none, the page packs are not priced.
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
			getBookAddonOrNull(bookAddonList, refinementId)?.let {
				addonsWithQuantity.add(UtilProductInfo.AddonWithQuantity(it, 1))
			}
		}

		return addonsWithQuantity
	}

	/**
	 * Builds the entry for switching to newArticleId's paper. autoPageNumber is the new maximum
	 * when the book has more pages than the article allows: maximum 100 with 120 current pages
	 * gives 100, otherwise 0, which adds no page line to the warning. The description lists the
	 * covers available with the new paper. The entry uses the first photobook size category of the
	 * new article; an article without one throws NoSuchElementException.
	 */
	private fun getPaperDataInfo(context: Context, prevProductInfo: UtilPhotobook.ProductInfo, newArticleId: Int, changesCover: Boolean): SelectionDataInfo {
		val articleProvider = AbsApplicationCewe.getCeweResources(context).articleProvider
		val article = articleProvider.getArticleById(newArticleId)
		val autoPageNumber = if (article.maxPages < prevProductInfo.numberOfPages) article.maxPages else 0

		val newCover = if (changesCover) articleProvider.getCover(newArticleId) else null

		val newPaper = articleProvider.getPaper(newArticleId)
		// Both branches end at the new article's cover. newCover only decides whether the warning
		// mentions a cover change.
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

		throw NoSuchElementException("Collection contains no element matching the predicate.")
	}

	/**
	 * Builds the entry for switching to newArticleId's cover. Its description is the minimum page
	 * count, an en dash and the formatted maximum. A refined product moving to any cover other
	 * than Hard gets the refinement reset line. A paper line is added only when changesPaper is
	 * set. Like the paper entry, it uses the first photobook size category and throws
	 * NoSuchElementException if there is none.
	 */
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

		throw NoSuchElementException("Collection contains no element matching the predicate.")
	}

	/**
	 * Adds the base price (quantity 1, labelled with the minimum page count) to one line per
	 * addon. Each addon is priced by getAddonPrice for its quantity and the default delivery type,
	 * and each add result is reassigned to the running sum. The provider is called inside the try,
	 * so its lookups and page checks happen here. asOfPrice picks formatMoneyOf over formatMoney
	 * for the total. Only EntityNotFoundException is caught; it yields details whose total is the
	 * error string. The page-count IllegalStateException propagates.
	 */
	private fun getPriceDetails(context: Context, bookArticleId: Int, asOfPrice: Boolean, addonsWithQuantityProvider: (() -> List<UtilProductInfo.AddonWithQuantity>)): QuantitativePriceDetails {
		return try {
			val articleProvider = AbsApplicationCewe.getCeweResources(context).articleProvider

			val details = ArrayList<QuantitativePriceDetails.PriceWithQuantity>()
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
			// first() throws when the article has no photobook size category. That exception is
			// not the one caught below.
			val sizeCategory = articleProvider.getArticleCategories(bookArticleId).first { ArticleCategory.isPhotobookSizeCategory(it) }
			val productTypeName = context.getString(de.brilaro.cewe.applib.book.R.string.pl_product_photobook)
			val sizeCategoryName = context.getString(getSizeNameResId(sizeCategory))
			val editorName = articleFolder.editorName

			val price = if (asOfPrice) {
				Formatter.formatMoneyOf(context, priceSum2, Asterisks.LEVEL_ONE)
			} else {
				Formatter.formatMoney(context, priceSum2, Asterisks.LEVEL_ONE)
			}

			QuantitativePriceDetails(productTypeName, sizeCategoryName, editorName, details, price, PriceDisclaimer.getPriceDisclaimer(context, PriceDisclaimer.DisclaimerType.NORMAL, true))
		} catch (e: de.brilaro.cewe.xtci.EntityNotFoundException) {
			LoggerFactory.getLogger(UtilPhotobook::class.java).error("Failed to get Price Details", e)
			QuantitativePriceDetails(totalPrice = context.getString(de.brilaro.cewe.applib.book.R.string.say_error), error = e)
		}
	}


    /**
     * For each default test article, collects style ids and runs testDesignStyles once per id into
     * one in-memory stream. White styles come from a resource whitelist. For live or new, each
     * design category is listed from the source "SourceOnlineAssets": live keeps every entry, new
     * alone keeps only entries tagged with the test status, and the id is the last segment. A
     * failed listing shows an error dialog and skips that category. A missing entity skips the
     * article.
     */
    fun testAllStyles(
        uiController: UIController<*>,
        whiteStyles: Boolean,
        liveStyles: Boolean,
        newStyles: Boolean
    ) {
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
                    if (whiteStyles) {
                        val wl = uiController.context.resources
                            .getStringArray(de.brilaro.cewe.applib.book.R.array.cfb_style_whitelist)
                        styleIds.addAll(wl)
                    }
                    if (liveStyles || newStyles) {
                        for (category in categories) {
                            val id = Id.create(ds.id, category!!.id, designType)
                            val dtoList: Result<List<DTO>, DSErr> = DS.list(ds, id)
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
                    // styleIds is a plain list, so a style that is both whitelisted and live is
                    // tested twice.
                    for (styleId in styleIds) {
                        testDesignStyles(uiController, intArrayOf(book), stream, styleId)
                    }
                } catch (e: EntityNotFoundException) {
                    e.printStackTrace()
                }
            }
            // The stream holds only failing cases, so a run without failures writes no file and
            // shows no dialog. Otherwise a footer is appended, the bytes are written to the file,
            // and a dialog shows them on the main thread.
            if (stream.size() > 0) {
                stream.write("----------------------------------------\n"
                        .toByteArray())
                stream.write("Results saved as /sdcard/styles-test.txt\n"
                        .toByteArray())
                val fos = FileOutputStream("/sdcard/styles-test.txt")
                fos.use { fos -> fos.write(stream.toByteArray()) }
                main.runLater { showStylesOutput(uiController, stream) }
            }
        }
    }


    /**
     * Linear search over the book's addons by id. Returns null when the book does not offer that
     * addon.
     */
    private fun getBookAddonOrNull(addOns: List<AddOn>, articleId: Int): AddOn? {
        return addOns.firstOrNull { it.id == articleId }
    }

    /**
     * Runs in the forked task started by openPriceList. first() throws when the article has no
     * photobook size category; the price list itself is opened on the main thread.
     */
    private fun openPriceListLambda(context: Context, articleId: Int) {
        val resources = AbsApplicationCewe.getCeweResources(context)
        val cats = resources.articleProvider.getArticleCategories(articleId)
        val sizeCategory = cats.first { cat -> ArticleCategory.isPhotobookSizeCategory(cat) }
        main.runLater { openPriceList(context, sizeCategory) }
    }




    /**
     * Builds the entry for a size change to articleId. A book with more pages than the article's
     * maximum sets autoPageNumberChanges to that maximum: 120 pages against 100 gives 100. Cover
     * and paper appear in the warning only when their flags are set. A forced non-Hard cover on a
     * refined book adds the refinement line. formatChanges needs a project and compares the size
     * meta categories of the current and the new article; first() throws if either has none.
     */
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
        val autoRemoveRefinement = article.maxPages < productInfo.numberOfPages
        var autoPageNumberChanges = 0
        if (autoRemoveRefinement) {
            autoPageNumberChanges = article.maxPages
        }
        val coverAdaption = if (autoCoverChange) articleProvider.getCover(articleId) else null
        val paperAdaption = if (automaticPaperChange) articleProvider.getPaper(articleId) else null
        val autoRefinementSetup =
            coverAdaption != null && coverAdaption != ArticleCover.Hard && productInfo.isRefined
        val formatChanges =
            productInfo.projectId != null && articleProvider.getArticleCategories(productInfo.articleId).first { articleCategory ->
                ArticleCategory.isPhotobookSizeMetaCategory(articleCategory)
            } != sizeCategory.first { articleCategory ->
                ArticleCategory.isPhotobookSizeMetaCategory(articleCategory)
            }
        val articleCategories = articleProvider.getArticleCategories(articleId)
        for (articleCategory in articleCategories) {
            if (ArticleCategory.isPhotobookSizeCategory(articleCategory)) {
                val newPaper = paperAdaption ?: articleProvider.getPaper(articleId)
                val newCover = coverAdaption ?: articleProvider.getCover(articleId)
                val newArticle = NewArticle(article.id, articleCategory, newCover, newPaper)
                for (sizeCategory1 in sizeCategory) {
                    if (ArticleCategory.isPhotobookSizeCategory(sizeCategory1)) {
                        if (sizeCategory1 != null) {
                            return SelectionDataInfo(data = newArticle,
                                drawableResId = getSizeDrawableResId(sizeCategory1, newCover),
                                titleResId = getSizeNameResId(
                                    sizeCategory1
                                ),
                                description = context.resources.getString(
                                    getResIdSizeDescription(
                                        sizeCategory1
                                    )
                                ),
                                priceCalculator = PhotobookPriceCalculator(
                                    productInfo.projectId,
                                    articleId
                                ),
                                warning = getWarningText(
                                    context,
                                    coverAdaption,
                                    paperAdaption,
                                    autoRefinementSetup,
                                    autoPageNumberChanges,
                                    formatChanges
                                ),
                                sortingObject = sizeCategory1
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
     * Offers one entry per photobook size whose first article has a size meta category. The size
     * containing the current article keeps that article unchanged. For other sizes the choice is,
     * in order: an article keeping both cover and paper, then one keeping the cover, then one
     * keeping the paper, then the size's first article. The flags tell getSizeDataInfo which
     * change to announce. Example: for a matte hardcover and a size offering hardcover only on
     * glossy, the first hardcover article is chosen with a paper warning.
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
        val filtered: MutableList<ArticleCategory> = ArrayList()
        for (category in sizeTypes) {
            if (ArticleCategory.isPhotobookSizeCategory(category)) {
                filtered.add(category)
            }
        }
        val sizeInfos: MutableList<SelectionDataInfo> = ArrayList(filtered.size)
        for (sizeCategory in filtered) {
            val articleList = articleProvider.getArticles(sizeCategory)
            if (!articleList.contains(productInfo.articleId)) {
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
        return sizeInfos
    }


   
   /**
    * Must run before the developer console can route the style test command to stylesTest.
    */
   @JvmStatic
   fun setupManagementConsole() {
      ViewManagementConsole.sStylesTest = Services.Procedure2 { controller, cheat ->
         stylesTest(controller, cheat)
      }
   }
   
   /**
    * A number tests that single style id against the default articles and writes the failures to a
    * file named after the id; that stream is closed by testDesignStyles. Without a number, the
    * flag-driven testAllStyles runs. Downloadable resources are cleared before either branch.
    */
   private fun runStylesTest(
       controller: UIController<*>,
       styleID: Int?,
       whiteStyles: Boolean,
       liveStyles: Boolean,
       newStyles: Boolean
   ) {
      try {
         UtilDependencies.clearDownloadableResources(controller.getContext())
         if (styleID != null) {
            testDesignStyles(
                controller, sDesignStyleTestBooks,
                FileOutputStream("/sdcard/test-style-" + styleID.toString()), styleID.toString()
            )
         } else {
            testAllStyles(controller, whiteStyles, liveStyles, newStyles)
         }
      } catch (e: InterruptedException) {
         return
      } catch (e: Throwable) {
         // a cancelled test run ends quietly, anything else is passed on
         if (Interrupt.traceContainsInterrupt(e))
            return
         throw e
      }
   }
   
   /**
    * Kotlin's String(ByteArray) decodes as UTF-8, the charset bufferedWriter used when the
    * messages were written. testAllStyles posts this call to the main thread.
    */
   private fun showStylesOutput(uiController: UIController<*>, outputContent: ByteArrayOutputStream) {
      val content = String(outputContent.toByteArray())
      Dlg.showMessage(
          uiController.getContext(),
          content
      ).show()
   }
   
   
   /**
    * The six known sizes get their own subtitle; any other category gets the placeholder string.
    */
   @JvmStatic
   fun getResIdSizeDescription(category: ArticleCategory): Int {
      return when (category) {
         ArticleCategory.A6Across -> R.string.st_tile_subtitle_mini
         ArticleCategory.XlQuadratic -> R.string.st_tile_subtitle_xl
         ArticleCategory.A5Across -> R.string.st_tile_subtitle_panorama_compact
         ArticleCategory.A4Across -> R.string.st_tile_subtitle_panorama_large
         ArticleCategory.A4Quadratic -> R.string.st_tile_subtitle_quadratic
         ArticleCategory.A4 -> R.string.st_tile_subtitle_large
         else -> R.string.todo_placeholder
      }
   }
   
   @JvmStatic
   fun getResIdCoverDescription(cover: ArticleCover): Int {
      return R.string.todo_placeholder
   }
   
   /**
    * The three photo paper grades listed map to the layflat binding text, and every other paper
    * maps to classic binding. getResIdPaperHeader uses the same split.
    */
   @JvmStatic
   fun getResIdPaperDescription(paper: ArticlePaper): Int {
      return when (paper) {
         ArticlePaper.BookPhotopaperMatt, ArticlePaper.BookPhotopaperGlossy, ArticlePaper.PhotoPaperPremiumMatt -> R.string.book_configurator_paper_layflat_binding
         else -> R.string.book_configurator_paper_classic_binding
      }
   }
   
   /**
    * Header for a paper entry in getPaperDataInfo, split the same way as getResIdPaperDescription.
    */
   @JvmStatic
   fun getResIdPaperHeader(paper: ArticlePaper): Int {
      return when (paper) {
         ArticlePaper.BookPhotopaperMatt, ArticlePaper.BookPhotopaperGlossy, ArticlePaper.PhotoPaperPremiumMatt -> R.string.book_configurator_paper_section_layflat_binding
         else -> R.string.book_configurator_paper_section_classic_binding
      }
   }
   
   /**
    * Size title used for the size entries and for the size line in the price details.
    */
   @StringRes
   @JvmStatic
   fun getSizeNameResId(category: ArticleCategory): Int {
      return when (category) {
         ArticleCategory.A6Across -> R.string.st_tile_title_mini
         ArticleCategory.XlQuadratic -> R.string.st_tile_title_xl
         ArticleCategory.A5Across -> R.string.st_tile_title_panorama_compact
         ArticleCategory.A4Across -> R.string.st_tile_title_panorama_large
         ArticleCategory.A4Quadratic -> R.string.st_tile_title_quadratic
         ArticleCategory.A4 -> R.string.st_tile_title_large
         else -> R.string.todo_placeholder
      }
   }
   
   /**
    * An unknown cover falls back to the generic choose-cover string. The result is used for entry
    * titles, the cover list of a paper entry and warnings.
    */
   @StringRes
   @JvmStatic
   fun getCoverNameResId(cover: ArticleCover): Int {
      return when (cover) {
         ArticleCover.Hard -> R.string.as_cover_hard
         ArticleCover.Soft -> R.string.as_cover_soft
         ArticleCover.Booklet -> R.string.as_cover_booklet
         else -> R.string.as_choose_cover
      }
   }
   
   /**
    * An unknown paper falls back to the generic choose-paper string, which then also appears in
    * paper warnings.
    */
   @StringRes
   @JvmStatic
   fun getPaperNameResId(paper: ArticlePaper): Int {
      return when (paper) {
         ArticlePaper.BookPhotopaperMatt -> R.string.as_paper_photopaper
         ArticlePaper.BookPhotopaperGlossy -> R.string.as_paper_photopaper_glossy
         ArticlePaper.BookPrintMatt -> R.string.as_paper_print
         ArticlePaper.BookPrintGlossy -> R.string.as_paper_print_glossy
         ArticlePaper.BookPrintPremiumMatt -> R.string.as_paper_print_premium
         ArticlePaper.PhotoPaperPremiumMatt -> R.string.as_paper_photopaper_premium_matte
         else -> R.string.as_choose_paper
      }
   }
   
   /**
    * Returns a drawable image resource ID for the given book size and cover combination
    */
   @DrawableRes
   @JvmStatic
   fun getSizeDrawableResId(category: ArticleCategory, cover: ArticleCover): Int {
      // Dispatches on the cover first. Each per-cover function returns the placeholder for sizes
      // it has no image for, for example A6Across with a hardcover.
      return when (cover) {
         ArticleCover.Hard -> getCoverDrawableHardcover(category)
         ArticleCover.Soft -> getCoverDrawableSoftcover(category)
         ArticleCover.Booklet -> getCoverDrawableBooklet(category)
         else -> R.drawable.placedholder_image
      }
   }
   
   /**
    * Returns a drawable image resource ID for the given cover
    */
   @DrawableRes
   @JvmStatic
   fun getCoverDrawableResId(cover: ArticleCover): Int {
      return when (cover) {
         ArticleCover.Booklet -> R.drawable.bind_photobook_booklet
         ArticleCover.Hard -> R.drawable.bind_photobook_hard
         ArticleCover.Soft -> R.drawable.bind_photobook_soft
         else -> R.drawable.placedholder_image
      }
   }
   
   /**
    * Returns a drawable image resource ID for the given hardcover size
    */
   @DrawableRes
   @JvmStatic
   fun getCoverDrawableHardcover(size: ArticleCategory): Int {
      return when (size) {
         ArticleCategory.XlQuadratic -> R.drawable.photobook_xl_hard
         ArticleCategory.A5Across -> R.drawable.photobook_compact_landscape_hard
         ArticleCategory.A4Across -> R.drawable.photobook_large_landscape_hard
         ArticleCategory.A4Quadratic -> R.drawable.photobook_square_hard
         ArticleCategory.A4 -> R.drawable.photobook_large_portrait_hard
         else -> R.drawable.placedholder_image
      }
   }
   
   /**
    * Returns a drawable image resource ID for the given softcover size
    */
   @DrawableRes
   @JvmStatic
   fun getCoverDrawableSoftcover(size: ArticleCategory): Int {
      return when (size) {
         ArticleCategory.A6Across -> R.drawable.photobook_mini_soft
         ArticleCategory.A5Across -> R.drawable.photobook_compact_landscape_soft
         ArticleCategory.A4Across -> R.drawable.photobook_large_landscape_soft
         ArticleCategory.A4Quadratic -> R.drawable.photobook_square_soft
         ArticleCategory.A4 -> R.drawable.photobook_large_portrait_soft
         else -> R.drawable.placedholder_image
      }
   }
   
   /**
    * Returns a drawable image resource ID for the given booklet size
    */
   @DrawableRes
   @JvmStatic
   fun getCoverDrawableBooklet(size: ArticleCategory): Int {
      // Only two sizes have booklet images; any other, such as A4Quadratic, gets the placeholder.
      return when (size) {
         ArticleCategory.A5Across -> R.drawable.photobook_compact_landscape_booklet
         ArticleCategory.A4 -> R.drawable.photobook_large_portrait_booklet
         else -> R.drawable.placedholder_image
      }
   }
   
   /**
    * Returns a drawable image resource ID for the given paper
    */
   @DrawableRes
   @JvmStatic
   fun getPaperDrawableResId(paper: ArticlePaper): Int {
      return when (paper) {
         ArticlePaper.BookPhotopaperGlossy -> R.drawable.paper_photobook_photopaper_glossy
         ArticlePaper.BookPhotopaperMatt -> R.drawable.paper_photobook_photopaper_matte
         ArticlePaper.BookPrintPremiumMatt -> R.drawable.paper_photobook_digital_premium_matte
         ArticlePaper.BookPrintGlossy -> R.drawable.paper_photobook_digital_high_gloss_finish
         ArticlePaper.BookPrintMatt -> R.drawable.paper_photobook_digital_matte
         ArticlePaper.PhotoPaperPremiumMatt -> R.drawable.paper_photobook_photopaper_premium_matte
         else -> R.drawable.placedholder_image
      }
   }
   
   /**
    * Returns the number of user editable pages of the given document
    */
   @JvmStatic
   fun getPhotobookPageCount(document: ProjectDocumentBook): Int {
      return document.numberOfUserEditablePages
   }
   
   /**
    * The result is empty when no tag holds a snapshot. A failed tag query throws instead of
    * returning empty.
    */
   private fun getLatestSnapshot(project: CWProjectBook): Optional<Snapshot> {
      // Lists every transaction tag in the project's data source. logErr logs a failure before the
      // check below turns it into an exception.
      val tags: Result<List<DTO>, DSErr> = DS.list(
         project.data,
         Queries.getMaster(QueryTransactionTags::class.java)
            .create(DSQuery.ProjectionBuilder.all())
      ).logErr()
      if (tags.hasErr()) throw RuntimeException("failed to get tags for project")
      
      // Each tag's message is JSON; only "Snapshot" types count, with the time the message holds.
      val candidates = tags.get().asSequence()
         .map(UtilPhotobookGetLatestSnapshotSnapshotsClosure)
         .map(UtilPhotobookGetLatestSnapshotSnapshotsClosure2)
         .filter(UtilPhotobookGetLatestSnapshotSnapshotsClosure3)
         .map(UtilPhotobookGetLatestSnapshotSnapshotsClosure4)
         .sortedWith(UtilPhotobookGetLatestSnapshotInlinedSortedByClosure<Snapshot>())
         .toList()
      
      // The sort is ascending by timestamp, so last() is the latest snapshot.
      return if (candidates.isEmpty()) Optional.none<Snapshot>() else Optional.some(
         candidates.last()
      )
   }


    /**
     * Swaps the article in a given photobook while keeping its contents.
     * How it works:
     * If the current page count fits the new article and the photobook size
     * category does not change, the existing pages are resized in place,
     * the refinement is kept where the new article offers it, and an empty
     * spine gets the cover title.
     * Otherwise the title and the images of the book are collected, a snapshot
     * is saved and a project is auto-generated with the scraped data that is
     * passed to a call of autogenerator.autoGenerateProject.
     * If the regeneration fails, a rollback is performed
     * to the latest snapshot.
     *
     * @param context Used to load the project and its resources
     * @param projectId Id of the photobook project in question
     * @param newArticleId Id of the article to switch to
     *
     * @return Returns an optional including the project id, or None if the article is unchanged,
     * an entity could not be found or the operation was interrupted.
     * @throws InterruptedException
     */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun changePhotobookConfig(context: Context, projectId: String, newArticleId: Int): Optional<String>
    {
        // A working project that is not a CWProjectBook throws ClassCastException here.
        val project = AbsApplicationCewe.getOrLoadWorkingProject(context, projectId) as CWProjectBook
        val doc = project.model

        // An absent model or an unchanged article id returns none without touching the project.
        doc.let {
            if (it.isPresent)
            {
                if (newArticleId != it.get().articleIdAsInt)
                {
                    //============get relevant objects============//
                    val document = it.get() as ProjectDocumentBook
                    // Counts only user editable pages. This is the value compared with the new
                    // manual's single page range.
                    val pageCount = getPhotobookPageCount(document)
                    val ceweResources = AbsApplicationCewe.getCeweResources(context)
                    //============make sure style-dependencies are loaded============//
                    UtilDownload.downloadStyleDependencies(
                        ceweResources.dlcManager,
                        ceweResources.dlcManager.getDesignStyle(it.get().designStyle),
                        4,
                        false
                    ) { _, _, e -> throw RuntimeException(e) }

                    // The editor is built for the current article, with that article's
                    // construction manual and the provider's full category list.
                    val bookEditor = BookEditor(
                        ceweResources,
                        it.get() as ProjectDocumentBook,
                        ceweResources.constructionManualsProvider.getConstructionManualPhotobook((it.get() as ProjectDocumentBook).articleIdAsInt),
                        project,
                        ceweResources.articleProvider.articleCategories
                    )

                    // One instance does both layout passes for every group.
                    val peeLogic = PEE_Logic()

                    try
                    {
                        //--------------------Phase 1--------------------//
                        val pagesConfig =
                            ceweResources.constructionManualsProvider.getConstructionManualPhotobook(newArticleId)
                        // Phase 1 chooses between resizing and regenerating. The page count must
                        // lie in the new manual's single page range, and the size meta category
                        // must not change. Example: with a range of 24 to 200, 30 pages and the
                        // same meta category, the book is resized. With 220 pages or a different
                        // meta category, it is regenerated. A new article without a meta category
                        // never counts as a change.
                        var needsSimpleMorph =
                            pagesConfig.production.pages.minSinglePages <= pageCount
                        needsSimpleMorph = needsSimpleMorph && pagesConfig.production.pages.maxSinglePages >= pageCount
                        val oldArticleMeta = ceweResources.articleProvider.getArticleCategories(it.get().articleIdAsInt)
                            .firstOrNull { articleCategory: ArticleCategory ->
                                ArticleCategory.isPhotobookSizeMetaCategory(articleCategory)
                            }

                        val newArticleMeta = ceweResources.articleProvider.getArticleCategories(newArticleId)
                            .firstOrNull { articleCategory: ArticleCategory -> ArticleCategory.isPhotobookSizeMetaCategory(articleCategory) }
                        var metasDiffer = false
                        if (newArticleMeta != null)
                        {
                            if (newArticleMeta != oldArticleMeta)
                            {
                                metasDiffer = true
                            }
                        }
                        needsSimpleMorph = needsSimpleMorph && !metasDiffer

                        if (!needsSimpleMorph)
                        {
                            //------------Phase 2--regenerate the project------------//
                            val pageNumber = pageCount.coerceIn(
                                pagesConfig.production.pages.minSinglePages,
                                pagesConfig.production.pages.maxSinglePages
                            )

                            // Areas of every group, cover included, in sorted order. They are the
                            // source of imagesToUse.
                            val allAreas = doc.get().getGroups()
                                .flatMap { group ->
                                    group.getSortedAreas()
                                }

                            val coverAreas = mutableListOf<Area>()
                            var title = ""
                            for (subGroup in doc.get().getGroup(GroupId.Cover) as Iterable<SubGroup>)
                            {
                                coverAreas.addAll(subGroup.getSortedAreas())
                            }
                            val coverTextBlock =
                                bookEditor.getTitleArea(coverAreas)
                            // The title stays empty when the editor finds no title area on the
                            // cover. Otherwise the plain text of the first title area is used.
                            if (coverTextBlock.isNotEmpty())
                            {
                                title = IHtmlTextEditorPPM.editHTML(coverTextBlock[0]).text
                            }

                            // Resource ids of visible user areas on the cover's right page plane.
                            // SVGs, alternative production content and video QR codes are left
                            // out. mapNotNull drops holders without an id.
                            val coverImages = coverAreas.filter {
                                it.parentSubGroup.id in arrayOf(
                                    SubGroupId.USER(),
                                    SubGroupId.USER_FOREGROUND()
                                )
                                        && it.type != AreaType.SVG
                                        && it.markers.get(Markers.Namespace.AREA_ALTERNATIVE_PRODUCTION_CONTENT).size == 0
                                        && it.isVisible
                                        && it.hasAbstraction(ProjectResourceAccess.ResourceHolder::class.java)
                                        && !AreaCheck.isQRCodeForVideo(it)
                                        && PlaneType.RightPageBleed == AreaProperties.getAreaPlaneType(it)
                            }.mapNotNull {
                                it.getAbstraction(ProjectResourceAccess.ResourceHolder::class.java).id
                            }

                            // Uses the same filter over all groups, with no plane limit and
                            // excluding areas with video properties. distinct keeps the first use
                            // of each resource, so an image placed twice is passed once.
                            val imagesToUse = allAreas
                                .filter {

                                    it.parentSubGroup.id in arrayOf(
                                        SubGroupId.USER(),
                                        SubGroupId.USER_FOREGROUND()
                                    )
                                            && (it.type != AreaType.SVG
                                            && it.markers.get(Markers.Namespace.AREA_ALTERNATIVE_PRODUCTION_CONTENT).size == 0
                                            && it.isVisible
                                            && it.hasAbstraction(ProjectResourceAccess.ResourceHolder::class.java)
                                            && !AreaCheck.isQRCodeForVideo(it)
                                            && AreaHelper.getVideoProperties(it) == null)
                                }.mapNotNull { it.getAbstraction(ProjectResourceAccess.ResourceHolder::class.java).id }
                                .distinct()

                            // The snapshot is saved before the model is released, so
                            // getLatestSnapshot can find it if generation fails.
                            project.save(CWProject.SafeKind.Snapshot)

                            // The refinement is adapted from the old document while the editor
                            // still holds it. getAdaptedRefinementData gives NONE when the new
                            // cover or its refinement list does not fit.
                            val refinementData = getAdaptedRefinementData(
                                context,
                                bookEditor.document,
                                newArticleId
                            )

                            // release the old document before the project is regenerated
                            project.setModel(null)

                            try
                            {
                                // Fills the project with the new article, the clamped page count,
                                // the title, both image lists and the old design style.
                                Autogenerator.autoGenerateProject(
                                    context,
                                    newArticleId,
                                    pageNumber,
                                    title,
                                    imagesToUse,
                                    coverImages,
                                    document.designStyle,
                                    refinementData.refinementType,
                                    refinementData.addOnId,
                                    null,
                                    project
                                )

                                project.save(CWProject.SafeKind.Auto)

                            }
                            catch (t: Throwable)
                            {
                                // On failure the error is logged, the project is reverse-committed
                                // to the latest snapshot, and an error popup is shown on the main
                                // thread. A missing snapshot throws from getOrThrow inside this
                                // catch block.
                                LoggerFactory.getLogger(this.javaClass)
                                    .error("failed to regenerate project", t)
                                rollbackToSnapshot(
                                    project,
                                    getLatestSnapshot(project).getOrThrow {
                                        RuntimeException("failed to find a snapshot to rollback to")
                                    })
                                main.runNow {
                                    DefaultPopupManager.showPopupErrorText(context, context.getString(R.string.app_error_refinement_generic))

                                }
                            }

                            // Reached after success and after a rollback alike, so in both cases
                            // the project is saved again and its id returned.
                            project.save(CWProject.SafeKind.Auto)
                            return Optional.some(project.id)
                        }
                        else
                        {
                            // page count and size category fit: resize the existing pages in place
                            val pagesAfterResize =
                                ceweResources.constructionManualsProvider.getConstructionManualPhotobook((it.get() as ProjectDocumentBook).articleIdAsInt)
                            val groupList: List<Group> = bookEditor.getGroups(true)

                            for (group in groupList)
                            {
                                val height: Int
                                val width: Int
                                // The cover uses its cut height and base width. A double page is
                                // two cut widths wide, so a cut width of 210 gives 420.
                                if (group.id == GroupId.Cover)
                                {
                                    height = pagesAfterResize.production.cover.cutHeight
                                    width = pagesAfterResize.production.cover.baseWidth
                                }
                                else
                                {
                                    height = pagesAfterResize.production.pages.cutHeight
                                    width = pagesAfterResize.production.pages.cutWidth * 2
                                }
                                peeLogic.computeAreaPositions(
                                    width.toFloat(),
                                    height.toFloat(),
                                    group
                                )
                                peeLogic.saveMatrices(group)

                            }

                            //clear refinement data if product has none
                            if ((it.get() as ProjectDocumentBook).refinementAddon != 0)
                            {
                                // Only a hardcover keeps a refinement. The old type is kept, with
                                // the new article's addon id, if the new article offers it;
                                // otherwise the refinement becomes NONE, as it does for every
                                // other cover.
                                if (ceweResources.articleProvider.getCover(newArticleId) != ArticleCover.Hard)
                                {
                                    bookEditor.setRefinement(RefinementType.NONE, 0)
                                }
                                else
                                {
                                    var restorableRefinement = false
                                    val oldRefinementType = bookEditor.document.refinementType
                                    for (data in UtilProductInfo.getAvailableRefinements(
                                        context,
                                        newArticleId
                                    ))
                                    {
                                        // Matching is by refinement type only. The addon id comes
                                        // from the new article's entry.
                                        if (data.refinementType == oldRefinementType)
                                        {
                                            bookEditor.setRefinement(
                                                data.refinementType,
                                                data.addOnId
                                            )
                                            restorableRefinement = true
                                            break
                                        }
                                    }
                                    if (!restorableRefinement)
                                    {
                                        bookEditor.setRefinement(RefinementType.NONE, 0)
                                    }
                                }

                            }

                            //resize
                            bookEditor.changeArticleId(newArticleId, false)

                            // scale the content to the dimensions of the new article
                            for (group in groupList)
                            {
                                val height: Int
                                val width: Int
                                // Same dimension rule as the first pass, now taken from the new
                                // article's manual after the article id has changed.
                                if (group.id == GroupId.Cover)
                                {
                                    height = pagesConfig.production.cover.cutHeight
                                    width = pagesConfig.production.cover.baseWidth
                                }
                                else
                                {
                                    height = pagesConfig.production.pages.cutHeight
                                    width = pagesConfig.production.pages.cutWidth * 2
                                }
                                peeLogic.resizeContentIfNeeded(
                                    width.toFloat(),
                                    height.toFloat(),
                                    true,
                                    group
                                )
                            }

                            // This branch has not collected the title yet, so it is read here from
                            // the resized cover, with the same empty default.
                            val coverAreas = mutableListOf<Area>()
                            var title = ""
                            for (subGroup in doc.get().getGroup(GroupId.Cover) as Iterable<SubGroup>)
                            {
                                coverAreas.addAll(subGroup.getSortedAreas())
                            }
                            val coverTextBlock =
                                bookEditor.getTitleArea(coverAreas)
                            if (coverTextBlock.isNotEmpty())
                            {
                                title = IHtmlTextEditorPPM.editHTML(coverTextBlock[0]).text
                            }

                            //------------handle spine-----------//
                            if (bookEditor.document.hasArea(UID.SPINE_TEXT))
                            {
                                // An existing spine without text gets the cover title, left
                                // aligned. A spine that already has text is left unchanged.
                                val spineArea = bookEditor.document.getArea(UID.SPINE_TEXT)
                                if (spineArea.getAbstraction(AreaHtml::class.java).isEmpty())
                                {
                                    bookEditor.setTextOnSpine(
                                        title,
                                        null,
                                        BlockElement.InlineElementLayouter.Mode.LEFT
                                    )
                                }
                            }

                        }
                    }
                    catch (e: EntityNotFoundException)
                    {
                        // A missing entity in either phase shows an exception dialog and returns
                        // none, and an interrupt returns none silently. Neither handler rolls
                        // anything back.
                        DefaultFutureManager.showExceptionDialog(context, e, null, null, null)
                        return Optional.none()
                    }
                    catch (e: InterruptedException)
                    {
                        return Optional.none()
                    }

                    // Only the resize branch reaches this user save; the regenerate branch has
                    // already returned.
                    project.save(CWProject.SafeKind.User)
                    return Optional.some(project.id)

                }
                else return Optional.none()
            }
            return Optional.none()
        }
    }



    /**
     * Price of an article without a project. A null numPages formats the total with formatMoneyOf
     * and prices only the refinement. A given numPages also prices the page packs and formats with
     * formatMoney. The usage map is always empty here.
     */
    @JvmStatic
    fun getPriceDetails(context: Context, bookArticleId: Int, numPages: Int? = null, refinementId: Int? = null): QuantitativePriceDetails =
        getPriceDetails(context, bookArticleId, numPages == null) {
            getAddonsWithQuantity(context, bookArticleId, numPages, emptyMap(), refinementId)
        }

    /**
     * Price of an existing document. Addons and the page count come from the document's groups and
     * markers, and the total uses formatMoney.
     */
    @JvmStatic
    fun getPriceDetails(context: Context, document: ProjectDocumentBook) = getPriceDetails(context, document.articleIdAsInt, false) {
        getAddonsWithQuantity(context, document)
    }

    /** The price of the book that the editor edits. */
    @JvmStatic
    fun getPriceDetails(context: Context, editor: BookEditor) = getPriceDetails(context, editor.document)

    /**
     * Loads the working project by id. A project that is not a photobook throws ClassCastException
     * before the overload's try is entered.
     */
    fun getPriceInfoWithDifferentArticleId(context: Context, projectId: String, newId: Int): QuantitativePriceDetails? {
        return getPriceInfoWithDifferentArticleId(context, AbsApplicationCewe.getOrLoadWorkingProject(context, projectId) as CWProjectBook, newId)
    }

    /**
     * A newId of 0 prices the book through BookEditor.edit on the project's own model. Any other
     * id prices a document made by ProjectDocumentBook.createCopy for that article. Any failure
     * other than an interrupt is printed, recorded with Firebase Crashlytics and returns null.
     * PhotobookPriceCalculator then falls back to the list price.
     */
    @JvmStatic
    fun getPriceInfoWithDifferentArticleId(context: Context, book: CWProjectBook, newId: Int): QuantitativePriceDetails? {
        try {
            val resources = AbsApplicationCewe.getCeweResources(context)
            val editor: BookEditor = if (newId == 0) {
                BookEditor.edit(resources, book.model.get() as ProjectDocumentBook?, book)
            } else {
                val editorForCopy = BookEditor(resources,
                    ProjectDocumentBook.createCopy(book.model.get() as ProjectDocumentBook?),
                    resources.constructionManualsProvider.getConstructionManualPhotobook(newId),
                    book.data,
                    book.dsPool,
                    resources.articleProvider.getArticleCategories(newId)
                )

                // The new manual's maximum single page count bounds the copy.
                val pageLimit: Int = resources.constructionManualsProvider.getConstructionManualPhotobook(newId)
                    .production.pages.maxSinglePages
                // The last double page is removed until the copy fits. Before each removal, the
                // addon markers of its areas move to one image area added in the NOUSER_4 sub
                // group of the first double page. An addon used only on a removed page is
                // therefore still counted.
                if (editorForCopy.singlePages > pageLimit) {
                    // Collects the addons of removed pages so they still count for the price
                    val area = editorForCopy.document.addArea(editorForCopy.firstDoublePage, SubGroupId.NOUSER_4, AreaType.Image)
                    while (editorForCopy.singlePages > pageLimit) {
                        for (group in editorForCopy.document.getGroup(editorForCopy.lastDoublePage).sortedAreas) {
                            for (addon in group.markers[Markers.Namespace.ADDONS]) {
                                area.markers[Markers.Namespace.ADDONS].put(addon)
                            }
                        }
                        editorForCopy.document.removeGroup(editorForCopy.lastDoublePage, false)
                    }
                }
                // The article id is set after trimming. The refinement is adapted only when the
                // copy carries a refinement addon.
                editorForCopy.document.articleId = "$newId"

                if (editorForCopy.document.refinementAddon != 0) {
                    val adaptedRefinementData = getAdaptedRefinementData(context, editorForCopy.document, newId)
                    editorForCopy.setRefinement(adaptedRefinementData.refinementType, adaptedRefinementData.addOnId)
                }
                editorForCopy
            }
            return getPriceDetails(context, editor.document)
        } catch (e: Exception) {
            // Interrupts are rethrown, so cancellation reaches the caller instead of becoming a
            // null price.
            if (e is InterruptedException) throw e
            else {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        return null
    }

    /**
     * Reads the remote setting for the default photobook and converts its value to an article id.
     */
    @JvmStatic
    fun getDefaultPhotobookArticleId(context: Context): Int {
        return UtilFirebaseRemoteExtraLogic.getArticleIdForRemoteValue(UtilFirebaseRemoteConfig.getValue(context, RemoteSetting.DEFAULT_PHOTOBOOK))
    }

    /**
     * Keeps the old refinement type only if the new article has a hardcover and lists that type;
     * that entry is returned with the new article's addon id. Every other case gives NONE with
     * addon id 0. That includes an old document without a refinement and a new article without a
     * cover.
     */
    private fun getAdaptedRefinementData(context: Context, oldDocument: ProjectDocumentBook, newArticleId: Int): RefinementData {
        if (oldDocument.refinementType != RefinementType.NONE) {
            val cover: ArticleCover = AbsApplicationCewe.getCeweResources(context).articleProvider.getCover(newArticleId) ?: return RefinementData(RefinementType.NONE, 0, null)

            if (ArticleCover.Hard == cover) {
                val availableRefinements: List<RefinementData> = UtilProductInfo.getAvailableRefinements(context, newArticleId)
                for (data in availableRefinements) {
                    if (data.refinementType === oldDocument.refinementType) {
                        return data
                    }
                }
            }
        }
        return RefinementData(RefinementType.NONE, 0, null)
    }

    /**
     * Derives the price inputs from a document.
     */
    private fun getAddonsWithQuantity(context: Context, document: ProjectDocumentBook): List<UtilProductInfo.AddonWithQuantity> {
        val groups: List<Group> = document.groups
        val areas: MutableList<Area> = ArrayList<Area>()
        for (group in groups) {
            areas.addAll(group.sortedAreas)
        }

        val numberOfDoublePages = groups.size

        // For a cover plus 13 double pages there are 14 groups, so (14 - 1) * 2 - 2 = 24, and 24
        // goes on as the page count.
        val numberOfPhotos = (numberOfDoublePages - 1) * 2 - 2

        val allAddons: MutableList<String> = ArrayList<String>()
        for (area in areas) {
            allAddons.addAll(area.markers[Markers.Namespace.ADDONS])
        }

        val addonsOnPages: MutableList<Int> = ArrayList<Int>(allAddons.size)
        for (addon in allAddons) {
            // Each ADDONS marker is parsed as an int id. A marker that is not a number throws
            // NumberFormatException.
            addonsOnPages.add(addon.toInt())
        }

        // Counts each id, so an addon on three areas gets quantity 3. These counts are passed as
        // the usage map.
        val addons = addonsOnPages.groupingBy { it }.eachCount()

        var refinementId: Int? = document.refinementAddon
        // A zero addon id, or no visible refinement, passes null, so no refinement line is priced.
        if (refinementId == 0 || !document.hasAnyVisibleRefinement()) {
            refinementId = null
        }


        return getAddonsWithQuantity(
            context,
            document.articleIdAsInt,
            numberOfPhotos,
            addons,
            refinementId
        )
    }

    /**
     * Returns null when nothing changes. Otherwise the text starts with the adjustment info line
     * and adds format, cover, refinement, paper and pages lines, in that order and each on a new
     * line. The pages line is left out when the format changes. Example: a Soft cover change with
     * 100 pages gives three lines: info, cover naming Soft, and pages with 100.
     */
    private fun getWarningText(
        context: Context,
        adjustedCover: ArticleCover?,
        adjustedPaper: ArticlePaper?,
        reset: Boolean,
        changesPages: Int,
        changesFormat: Boolean
    ): String? {
        if (adjustedCover == null && adjustedPaper == null && !reset && changesPages == 0 && !changesFormat) {
            return null
        }
        val resources = context.resources
        val sb = StringBuilder()
        sb.append(resources.getString(R.string.book_configurator_product_adjustment_info))
        if (changesFormat) {
            sb.append("\n")
            sb.append(resources.getString(R.string.book_configurator_product_adjustment_format))
        }
        if (adjustedCover != null) {
            sb.append("\n")
            sb.append(resources.getString(R.string.book_configurator_product_adjustment_cover, resources.getString(getCoverNameResId(adjustedCover))))
        }
        if (reset) {
            sb.append("\n")
            sb.append(resources.getString(R.string.book_configurator_product_adjustment_refinement))
        }
        if (adjustedPaper != null) {
            sb.append("\n")
            sb.append(resources.getString(R.string.book_configurator_product_adjustment_paper, resources.getString(getPaperNameResId(adjustedPaper))))
        }
        if (changesPages != 0 && !changesFormat) {
            sb.append("\n")
            sb.append(resources.getString(R.string.book_configurator_product_adjustment_pages, changesPages))
        }
        return sb.toString()
    }

    /**
     * Locks on the project while the reverse commit and the cache revalidation run, so other code
     * synchronizing on the same object waits for both. The transaction uses the best isolation
     * level. A failing revalidation of the project's data cache entry is logged.
     */
    private fun rollbackToSnapshot(project: CWProjectBook, snapshotTaken: Snapshot?) {
        synchronized(project) {
            DS.executeTransaction(project.data, DataSource.IsolationLevel.Best) { tx: DataSourceTransaction -> rollbackInTransaction(snapshotTaken, tx) }
            if (DataSourceCache.forceRevalidate(VFS.getCache(), "data" + project.id).logErr().hasErr()) {
                Log.e(ProjectJobRestore::class.java, "Error while updating cache")
            }
        }
    }

    /**
     * Looks up the reverse-commit abstraction of the transaction and reverse-commits to the
     * snapshot through it. The result of that chain is returned to the transaction.
     */
    private fun rollbackInTransaction(snapshotTaken: Snapshot?, internalProtocolBook: DataSourceTransaction): Result<None, DSErr> {
        return internalProtocolBook.getAbstraction(DSTransactionReverseCommit::class.java)
            .flatMap { bwAbsRestoreSnapshot ->
                bwAbsRestoreSnapshot!!.reverseCommit(snapshotTaken)
            }
    }

    private fun showConfigApplyFailure(context: Context) {
        Dlg.showMessage(context, R.string.book_configurator_apply_failure)
    }


    /**
     * Orders entries by the declaration order of the matching SortOrder enum and drops entries
     * whose sortingObject matches none. Mini sizes stay only when the entry is the current article
     * or the remote setting enables the mini. Booklet covers stay only when the entry is the
     * current article. Any other data type returns an empty list.
     */
    @JvmStatic
    fun sortTypeData(context: Context, product: ProductInfo, data: List<SelectionDataInfo>, dataType: DataType): List<SelectionDataInfo> {

        val sortedArticles = ArrayList<SelectionDataInfo>()

        if (dataType == DataType.SIZE) {
            for (sortOrderSize in UtilPhotobook.SortOrderSize.values()) {
                for (i in data) {
                    if (sortOrderSize.mArticleCategory != i.sortingObject) {
                        continue
                    }
                    if (sortOrderSize == UtilPhotobook.SortOrderSize.MINI) {
                        //check ob Produkt das mini von hps ist, dann irren wir uns nicht und machen das
                        if (i.data!!.articleId == product.articleId || UtilFirebaseRemoteConfig.isSetting(context, RemoteSetting.PHOTOBOOK_MINI_AVAILABLE, RemoteValue.TRUE)) {
                            sortedArticles.add(i)
                        }
                    } else
                        sortedArticles.add(i)
                }
            }
            // The trailing advertisement entry carries null data, drawable 0, no description and
            // no price calculator.
            sortedArticles.add(SelectionDataInfo(null, 0, R.string.book_configurator_advertisement_hps, null, null, null, null, context.getString(R.string.book_configurator_advertisement_hps_header)))
            return sortedArticles

        }
        // Cover Reihenfolge
        if (dataType == DataType.COVER) {
            for (sortOrderCover in UtilPhotobook.SortOrderCover.values()) {
                for (i in data) {
                    if (sortOrderCover.mArticleCover != i.sortingObject)
                        continue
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
            // The advertisement entry was just added, so the list returned here is always
            // sortedArticles.
            return if (sortedArticles.isEmpty()) data else sortedArticles
        }

        // Papier Reihenfolge
        if (dataType == DataType.PAPER) {

            for (sortOrderPaper in UtilPhotobook.SortOrderPaper.values()) {
                for (i in data) {
                    // Paper entries have no extra conditions and no advertisement entry.
                    if (sortOrderPaper.mArticlePaper == i.sortingObject)
                        sortedArticles.add(i)
                }

            }
            return sortedArticles
        }

        return sortedArticles
    }

    /**
     * Declaration order is the display order used by sortTypeData, so reordering these constants
     * reorders the size list.
     */
    enum class SortOrderSize private constructor(var mArticleCategory: ArticleCategory) {
        LARGE(ArticleCategory.A4),
        PANORAMA_LARGE(ArticleCategory.A4Across),
        XL(ArticleCategory.XlQuadratic),
        SQUARE(ArticleCategory.A4Quadratic),
        PANORAMA_COMPACT(ArticleCategory.A5Across),
        MINI(ArticleCategory.A6Across)
    }

    /**
     * Declaration order is the display order of the cover list.
     */
    enum class SortOrderCover private constructor(var mArticleCover: ArticleCover) {
        HARD(ArticleCover.Hard),
        SOFT(ArticleCover.Soft),
        BOOKLET(ArticleCover.Booklet)
    }

    /**
     * Print papers come before photo papers in the paper list, in this order.
     */
    enum class SortOrderPaper private constructor(var mArticlePaper: ArticlePaper) {
        MATT(ArticlePaper.BookPrintMatt),
        GLOSSY(ArticlePaper.BookPrintGlossy),
        PREMIUM_MATT(ArticlePaper.BookPrintPremiumMatt),

        PHOTOPAPER_MATT(ArticlePaper.BookPhotopaperMatt),
        PHOTOPAPER_GLOSSY(ArticlePaper.BookPhotopaperGlossy),
        PREMIUM_PHOTOPAPER_MATT(ArticlePaper.PhotoPaperPremiumMatt)
    }

    /**
     * The current selection that the choice builders compare against. A null projectId makes price
     * calculators use list prices and turns off the format change warning.
     */
    data class ProductInfo(val articleId: Int,
                           val articleCategory: ArticleCategory,
                           val isRefined: Boolean,
                           val projectId: String?,
                           val numberOfPages: Int)

    /**
     * Title string resource for each choice type.
     */
    enum class DataType constructor(var mDescriptionResId: Int) {
        SIZE(R.string.book_configurator_choose_format_title),
        COVER(R.string.as_timeline_cover),
        PAPER(R.string.as_timeline_paper)
    }

    /**
     * Opens the photobook price list at the given size category.
     */
    @JvmStatic
    fun openPriceList(context: Context, articleCategory: ArticleCategory) {
        PricelistActivity.launch(context, PriceListCategories.PHOTOBOOK.asList(), articleCategory)
    }

    /**
     * The category lookup runs in a forked task whose interrupts are ignored. The activity is then
     * launched on the main thread.
     */
    @JvmStatic
    fun openPriceList(context: Context, article: Int) {
        Forked.forkIgnoreInterrupt{openPriceListLambda(context,article)}
    }

    /**
     * Choice entries hold a calculator and ask it for prices later. Because the type is
     * Serializable, implementations must hold only serializable state, as PhotobookPriceCalculator
     * does with a string and an int.
     */
    interface PriceCalculator: Serializable {
        @Throws(InterruptedException::class)
        fun calculatePrice(context: Context): String?

        @Throws(InterruptedException::class)
        fun calculatePriceDetails(context: Context): QuantitativePriceDetails?

        fun pricelistListener(): View.OnClickListener?

    }

    /**
     * A null projectId prices newId from the list. Otherwise the project is priced as if switched
     * to newId.
     */
    data class PhotobookPriceCalculator(val projectId:String?,val newId:Int): PriceCalculator{
        @Throws(InterruptedException::class)
        override fun calculatePrice(context: Context): String? {
            // buyPriceList is the article provider, passed to the list price lookup.
            val buyPriceList = AbsApplicationCewe.getInstance(context).ceweResources.articleProvider
            if (projectId != null) {
                // Falls back to the list price when no project based price is available
                getPriceInfoWithDifferentArticleId(context = context, projectId = projectId, newId = newId)?.totalPrice?.let { return it }
            }
            return UtilProductInfo.getPrice(newId, true, context, buyPriceList, false)
        }

        @Throws(InterruptedException::class)
        override fun calculatePriceDetails(context: Context): QuantitativePriceDetails? {
            // Without a project, the details hold only the list price, the editor name and the
            // disclaimer. The addon list and the size name are empty.
            return if (projectId != null) {
                UtilPhotobook.getPriceInfoWithDifferentArticleId(context, projectId, newId)
            } else {
                val price = UtilProductInfo.getPrice(newId, true, context, AbsApplicationCewe.getInstance(context).ceweResources.articleProvider, false)
                val path =
                    AbsApplicationCewe.getCeweResources(context).articleProvider.getArticleById(newId).editorName
                val description = context.getString(R.string.pl_product_photobook)
                val disclaimer =
                    PriceDisclaimer.getPriceDisclaimer(context, PriceDisclaimer.DisclaimerType.NORMAL, true)
                QuantitativePriceDetails(description, "", path, emptyList(), price, disclaimer)
            }
        }

        /**
         * A click forks a task that walks the provider's categories and opens the price list, on
         * the main thread, at the first photobook size category. If there is none, nothing opens.
         */
        override fun pricelistListener(): View.OnClickListener? {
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
