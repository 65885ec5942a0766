package de.brilaro.cewe.applib_book.utils

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.brilaro.android.core.ui.dialogs.Dlg
import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.analytics.firebaseremote.RemoteSetting
import de.brilaro.cewe.applib.core.analytics.firebaseremote.UtilFirebaseRemoteConfig
import de.brilaro.cewe.applib.core.analytics.firebaseremote.UtilFirebaseRemoteExtraLogic
import de.brilaro.cewe.applib.core.service.projects.ProjectJobRestore
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo
import de.brilaro.cewe.applib.core.ui.task.assistent.model.RefinementData
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails
import de.brilaro.cewe.book.BookEditor
import de.brilaro.cewe.book.CWProjectBook
import de.brilaro.cewe.book.ProjectDocumentBook
import de.brilaro.cewe.resources.ArticleCover
import de.brilaro.cewe.resources.ArticlePaper
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaType
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.Markers
import de.brilaro.cewe.wdyppm.v1.RefinementType
import de.brilaro.cewe.wdyppm.v1.SubGroupId
import de.brilaro.core.log.Log
import std.Result
import std.datasource.DS
import std.datasource.DataSource
import std.datasource.DataSourceTransaction
import std.datasource.VFS
import std.datasource.abstractions.dao.Snapshot
import std.datasource.abstractions.ds.DSTransactionReverseCommit
import std.datasource.implementations.DataSourceCache

object UtilPhotobook {


    @JvmStatic
    fun getPriceDetails(context: Context, bookArticleId: Int, numPages: Int? = null, refinementId: Int? = null): QuantitativePriceDetails =
        getPriceDetails(context, bookArticleId, numPages == null) {
            getAddonsWithQuantity(context, bookArticleId, numPages, emptyMap(), refinementId)
        }

    @JvmStatic
    fun getPriceDetails(context: Context, document: ProjectDocumentBook) = getPriceDetails(context, document.articleIdAsInt, false) {
        getAddonsWithQuantity(context, document)
    }

    fun getPriceInfoWithDifferentArticleId(context: Context, projectId: String, newId: Int): QuantitativePriceDetails? {
        return getPriceInfoWithDifferentArticleId(context, AbsApplicationCewe.getOrLoadWorkingProject(context, projectId) as CWProjectBook, newId)
    }

    @JvmStatic
    fun getPriceInfoWithDifferentArticleId(context: Context, book: CWProjectBook, newId: Int): QuantitativePriceDetails? {
        try {
            val resources = AbsApplicationCewe.getCeweResources(context)
            // With newId 0 the working book is priced as it stands. Any other id prices an edited
            // copy, so the user's project is left unchanged.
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

                val pageLimit: Int = resources.constructionManualsProvider.getConstructionManualPhotobook(newId)
                    .production.pages.maxSinglePages
                // Shrinking to the new article's page limit drops pages from the end, so their
                // addon markers are first moved onto one extra area on the first double page.
                if (editorForCopy.singlePages > pageLimit) {
                    // Collects the addons of removed pages so they still count for the price
                    val area = editorForCopy.document.addArea(editorForCopy.firstDoublePage, SubGroupId.NOUSER_4, AreaType.Image)
                    // Removing the last double page lowers singlePages, so the loop stops as soon
                    // as the copy fits the limit.
                    while (editorForCopy.singlePages > pageLimit) {
                        for (group in editorForCopy.document.getGroup(editorForCopy.lastDoublePage).sortedAreas) {
                            for (addon in group.markers[Markers.Namespace.ADDONS]) {
                                area.markers[Markers.Namespace.ADDONS].put(addon)
                            }
                        }
                        // The removed group's addons were already copied to the collecting area,
                        // so dropping the group keeps its addons in the price.
                        editorForCopy.document.removeGroup(editorForCopy.lastDoublePage, false)
                    }
                }
                editorForCopy.document.articleId = "$newId"

                // The old refinement may not exist for the new article, so it is mapped to a
                // matching one or set to NONE with addon 0.
                if (editorForCopy.document.refinementAddon != 0) {
                    val adaptedRefinementData = getAdaptedRefinementData(context, editorForCopy.document, newId)
                    editorForCopy.setRefinement(adaptedRefinementData.refinementType, adaptedRefinementData.addOnId)
                }
                editorForCopy
            }
            return getPriceDetails(context, editor.document)
        } catch (e: Exception) {
            // Interruption is rethrown so cancellation still reaches the caller. Any other failure
            // is recorded and the method returns null.
            if (e is InterruptedException) throw e
            else {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        return null
    }

    @JvmStatic
    fun getDefaultPhotobookArticleId(context: Context): Int {
        return UtilFirebaseRemoteExtraLogic.getArticleIdForRemoteValue(UtilFirebaseRemoteConfig.getValue(context, RemoteSetting.DEFAULT_PHOTOBOOK))
    }

    private fun getAdaptedRefinementData(context: Context, oldDocument: ProjectDocumentBook, newArticleId: Int): RefinementData {
        if (oldDocument.refinementType != RefinementType.NONE) {
            val cover: ArticleCover = AbsApplicationCewe.getCeweResources(context).articleProvider.getCover(newArticleId) ?: return RefinementData(RefinementType.NONE, 0, null)

            // Refinements are carried over only onto hard covers. Any other cover, or a missing
            // cover, gives NONE with addon 0.
            if (ArticleCover.Hard == cover) {
                val availableRefinements: List<RefinementData> = UtilProductInfo.getAvailableRefinements(context, newArticleId)
                for (data in availableRefinements) {
                    // The first available refinement of the same type is used, with the addon id
                    // of the new article.
                    if (data.refinementType === oldDocument.refinementType) {
                        return data
                    }
                }
            }
        }
        return RefinementData(RefinementType.NONE, 0, null)
    }

    private fun getAddonsWithQuantity(context: Context, document: ProjectDocumentBook): List<UtilProductInfo.AddonWithQuantity> {
        val groups: List<Group> = document.groups
        val areas: MutableList<Area> = ArrayList<Area>()
        for (group in groups) {
            areas.addAll(group.sortedAreas)
        }

        val numberOfDoublePages = groups.size

        // Two double pages are not counted as photo pages, and each remaining double page holds
        // two pages. Example: 12 groups give (12 - 1) * 2 - 2 = 20.
        val numberOfPhotos = (numberOfDoublePages - 1) * 2 - 2

        val allAddons: MutableList<String> = ArrayList<String>()
        for (area in areas) {
            allAddons.addAll(area.markers[Markers.Namespace.ADDONS])
        }

        val addonsOnPages: MutableList<Int> = ArrayList<Int>(allAddons.size)
        for (addon in allAddons) {
            // Addon markers are stored as strings, and each must parse as an Int or toInt throws.
            addonsOnPages.add(addon.toInt())
        }

        // Maps each addon id to the number of areas that carry it. Example: markers "5", "5" and
        // "7" give {5=2, 7=1}.
        val addons = addonsOnPages.groupingBy { it }.eachCount()

        var refinementId: Int? = document.refinementAddon
        // A refinement is priced only when an addon id is set and the document shows at least one
        // refinement. Otherwise null leaves it out.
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

    private fun getWarningText(
        context: Context,
        adjustedCover: ArticleCover?,
        adjustedPaper: ArticlePaper?,
        reset: Boolean,
        changesPages: Int,
        changesFormat: Boolean
    ): String? {
        // Returns null when nothing changed, so no warning text is built.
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
        // The page count note is left out when the format changes, because the format line already
        // covers that change.
        if (changesPages != 0 && !changesFormat) {
            sb.append("\n")
            sb.append(resources.getString(R.string.book_configurator_product_adjustment_pages, changesPages))
        }
        return sb.toString()
    }

    private fun rollbackToSnapshot(project: CWProjectBook, snapshotTaken: Snapshot?) {
        // Locking on the project keeps the rollback and the cache refresh from running alongside
        // other code that locks the same project.
        synchronized(project) {
            DS.executeTransaction(project.data, DataSource.IsolationLevel.Best) { tx: DataSourceTransaction -> rollbackInTransaction(snapshotTaken, tx) }
            // After the reverse commit, the cached data for this project is forced to revalidate
            // so reads see the restored state. A failure here is only logged.
            if (DataSourceCache.forceRevalidate(VFS.getCache(), "data" + project.id).logErr().hasErr()) {
                Log.e(ProjectJobRestore::class.java, "Error while updating cache")
            }
        }
    }

    private fun rollbackInTransaction(snapshotTaken: Snapshot?, internalProtocolBook: DataSourceTransaction): Result {
        return internalProtocolBook.getAbstraction<DSTransactionReverseCommit?, DSTransactionReverseCommit?>(DSTransactionReverseCommit::class.java)
            .flatMap<Any?> { bwAbsRestoreSnapshot ->
                bwAbsRestoreSnapshot!!.reverseCommit(snapshotTaken)
            }
    }

    private fun showConfigApplyFailure(context: Context) {
        Dlg.showMessage(context, R.string.book_configurator_apply_failure)
    }
}
