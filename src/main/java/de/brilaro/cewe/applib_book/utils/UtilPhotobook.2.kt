package de.brilaro.cewe.applib_book.utils

import de.brilaro.cewe.applib.core.modules.CWMResources
import de.brilaro.cewe.applib.core.modules.CWMWorkspace
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.book.BookEditor
import de.brilaro.cewe.book.CWProjectBook
import de.brilaro.cewe.book.DesignStyleV2.PageProperties
import de.brilaro.cewe.book.DesignStyleV2.exceptions.ApplicationException
import de.brilaro.cewe.book.ProjectDocumentBook
import de.brilaro.cewe.resources.designstyle.V2.util.UtilDownload
import de.brilaro.cewe.resources.dlp.DLCManager
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.cewe.xtci.EntityNotFoundException
import de.brilaro.projectmanager.meta.DTProjectStatus
import java.io.OutputStream

object UtilPhotobook {

    /**
     * Both bleed planes of each group are checked.
     */
    private val sTestPlanes = arrayOf(
        PlaneType.LeftPageBleed,
        PlaneType.RightPageBleed)

    /**
     * Default article IDs used when the caller passes none.
     */
    private val sDesignStyleTestBooks = intArrayOf(
        8581,
        9221,
        9141
    )

    // Collects the messages of one test case; they are kept only if an error was logged before the next flush.
    private class FlushLogger {
        val allErrors = ArrayList<String>()
        val newMessages = ArrayList<String>()
        var hasErrors = false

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

        val logger =   FlushLogger()

        // Everything sent here counts as an error, which marks the current case as failing; plain
        // header lines go through logMessage instead and never cause output on their own.
        val logDispatcher = { message: String -> logger.logError(message)}

        try {
            // A null artIds falls back to the built-in article list; an empty array or no styleIds
            // produce no cases and an empty output.
            val articleIds = artIds ?: sDesignStyleTestBooks
            for (articleId in articleIds) {
                for (styleTemplateId in styleIds) {
                    logger.logMessage("----------------------------------------\n")
                    logger.logMessage("TEST style=${styleTemplateId} artId=$articleId\n")
                    try {
                        val designStyle = factory.dlcManager.getDesignStyle(styleTemplateId)
                        val desc = factory.dlcManager.allLocallyPresentDesignStyles.find { it.designElementId == designStyle.designElementId }
                        // The display-name line is informational only; a style that is not found
                        // among the locally present styles just leaves it out.
                        if (desc != null) {
                            val orientationEnum = factory.articleProvider.getArticleCategories(articleId).asSequence()
                                    .mapNotNull(UtilPhotobookTestDesignStylesOrientationEnumClosure).first()
                            logger.logMessage("DisplayName: ${desc.name} / ${orientationEnum.name}\n")
                        }
                        try {
                            UtilDownload.downloadStyleDependencies(factory.dlcManager,designStyle,4,true, object : UtilDownload.ErrorCallback {
                                override fun onError(cat: String, id: String, throwable: Throwable) {
                                    // A failure with "404" anywhere in its cause chain is reported
                                    // as that inner throwable; any other failure is reported with
                                    // the outer one.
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
                                        // self-referencing chain returns null instead of looping
                                        // forever.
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
                            logDispatcher("DL/x art=$articleId style=${styleTemplateId} ($e)\n")
                        }
                        for (font in designStyle.gatherRequiredFonts()) {
                            try {
                               val actualFont = factory.dlcManager.getFontNameForDownload(font)
                               if (actualFont.hasErr()) {
                                   logDispatcher("font/err art=$articleId style=${styleTemplateId} font=${font} ${actualFont.getErr()}\n")
                               } else {
                                   // A font that resolves to a different name for download is
                                   // logged as forwarded, which also counts as an error for this
                                   // case.
                                   if (actualFont.get() != font) {
                                       logDispatcher("font/fwd art=$articleId style=${styleTemplateId} font=${font}->${actualFont.get()}\n")
                                   }
                               }
                            } catch (e: Throwable) {
                                logDispatcher("font/X art=$articleId style=${styleTemplateId} font=${font} $e\n")
                            }
                        }
                        try {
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

                                val bookEditor = try {
                                    val photobook = factory.constructionManualsProvider.getConstructionManualPhotobook(articleId)
                                    val categories = factory.articleProvider.getArticleCategories(articleId)
                                    BookEditor(factory, b, photobook, cwBook, categories)
                                } catch (e: EntityNotFoundException) {
                                    throw RuntimeException("Error in init", e)
                                }
                                try {
                                    val coverGroup = cwBook.model.get().addGroup(GroupId.Cover)
                                    // Adds double pages 0 through 12, thirteen in all, after the
                                    // cover; updatePlanes is then called with 26 for that group
                                    // set.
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
                                        // group has no right page, so those planes are skipped
                                        // rather than reported as missing rules or layouts.
                                        if (groupId == GroupId.DoublePage0 && type == PlaneType.LeftPageBleed) {
                                            continue
                                        }
                                        // This compares against the last ID that
                                        // bookEditor.groupIDs returns, so it relies on that list
                                        // ending with the final double page.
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
                                            // Missing text rules are only reported; the layout
                                            // checks for the plane still run.
                                            if (ruleset.texts == null || ruleset.texts.texts == null || ruleset.texts.texts.isEmpty()) {
                                                logDispatcher("Issue art=$articleId style=${styleTemplateId} $groupId $type %(No textrules for that plane)\n")
                                            }
                                            // The cover is only checked for text rules, not for
                                            // layouts.
                                            if (groupId != GroupId.Cover) {
                                                // Checks each image count from 1 to 9, passing the
                                                // same value as both bounds; an empty result is
                                                // turned into MissingLayoutsException so that it
                                                // gets the same log line as a thrown one.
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
                                // The hidden test project is removed even when a check throws, so
                                // repeated runs leave no temporary books in the workspace.
                                workspace.remove(cwBook.id)
                            }
                        } catch ( be: BookEditor.BookEditorException) {
                            logDispatcher("Exception art=$articleId style=${styleTemplateId} $be\n")
                        }
                    } catch (thr: InterruptedException) {
                        thr.printStackTrace()
                    } catch (de: DLCManager.DLCManagerException) {
                        logDispatcher("Exception art=$articleId style=${styleTemplateId} $de\n")
                    } catch (thr: Throwable) {
                        logDispatcher("Unexpected error art=$articleId style=${styleTemplateId} $thr\n")
                    } finally {
                        // Flushing after every style and article pair keeps a case's header lines
                        // only if that case logged an error, so passing cases leave nothing in the
                        // output.
                        logger.flush()
                    }
                }
            }
        } finally {
            // Runs even when the loops end with an exception, so the messages of failed cases
            // gathered so far are always written; the writer is closed after writing, which also
            // closes outFile.
            val result = logger.allErrors.joinToString("")
            @Suppress("BlockingMethodInNonBlockingContext")
            outFile.bufferedWriter().use {
                it.write(result)
            }
        }
    }

}
