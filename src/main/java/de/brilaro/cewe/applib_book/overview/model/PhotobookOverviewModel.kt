/*
 * Loads a photobook project by id and exposes the project, derived book facts and a price to the
 * overview through two providers. projectProvider loads the project, fixes its page count and
 * computes BookInfo. projectChanged and projectModified recompute that and then fire didUpdate on
 * projectProvider's signals. priceProvider listens to those signals, recomputes the price from a
 * document copy and fires its own didUpdate. priceProvider must stay declared after
 * projectProvider, because its init reads projectProvider while the constructor runs.
 */
package de.brilaro.cewe.applib_book.overview.model

import android.content.Context
import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.ui.TextRes
import de.brilaro.android.core.ui.dialogs.Dlg
import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib_book.utils.UtilPhotobook
import de.brilaro.cewe.applib_book.utils.UtilPhotobookSnapshots
import de.brilaro.cewe.book.BookEditor
import de.brilaro.cewe.book.CWProjectBook
import de.brilaro.cewe.book.ProjectDocumentBook
import de.brilaro.cewe.project.CWProject
import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.cewe.resources.ArticleCover
import de.brilaro.cewe.resources.ArticlePaper
import org.slf4j.LoggerFactory
import java.lang.ref.WeakReference

/**
 * Both providers are built eagerly, so constructing the model loads the project and computes the
 * price, and it throws IllegalStateException if the project is not a photobook or has no model.
 */
class PhotobookOverviewModel(
        val context: Context,
        projectId: String
) {
    val projectProvider: ProjectProvider = object : ProjectProvider {
        override val signals = SimpleEvent.create(ProjectProvider.Signals::class.java)

        override lateinit var project: CWProjectBook
        override lateinit var bookInfo: ProjectProvider.BookInfo

        // Read from the loaded project, so after projectChanged it reports the new id.
        override val projectId: String
            get() = project.id

        // Each read calls createCopy again, so callers that need one consistent document should
        // read it once into a local.
        override val documentCopy: ProjectDocumentBook
            get() = ProjectDocumentBook.createCopy(project.model.get() as ProjectDocumentBook)

        // Each read builds a new editor over the current model and may throw InterruptedException.
        override val bookEditor: BookEditor
            @Throws(InterruptedException::class)
            get() = BookEditor.edit(
                    AbsApplicationCewe.getCeweResources(context),
                    project.model.get() as ProjectDocumentBook,
                    project
            )

        // project must be assigned before updateBookInfo, which reads it through the lateinit
        // property, documentCopy and bookEditor. No signal is fired here because no listener can
        // be registered yet.
        init {
            project = updateProject(projectId)
            updateBookInfo()
        }

        // bookInfo is recomputed before signalling, so listeners such as priceProvider see the new
        // info.
        override fun projectModified() {
            updateBookInfo()
            signals.didUpdate(this)
        }

        // Replaces the project, then reuses the projectModified path to refresh bookInfo and
        // notify.
        override fun projectChanged(newProjectId: String) {
            project = updateProject(newProjectId)
            projectModified()
        }

        private fun updateProject(projectId: String): CWProjectBook {
            // The current working project is cleared before the one for projectId is fetched or
            // loaded.
            AbsApplicationCewe.setWorkingProject(context, null)
            val workingProject: CWProject<*> = AbsApplicationCewe.getOrLoadWorkingProject(context, projectId)
            // check throws IllegalStateException with this message when the loaded project is not
            // a CWProjectBook.
            check(workingProject is CWProjectBook) { "Photobook Overview cannot display other products than photobooks" }
            val project: CWProjectBook = workingProject
            // Every later model.get() in this provider relies on this presence check.
            if (!project.model.isPresent) {
                throw IllegalStateException("Project model missing. Could be a parsing error or damaged project.")
            }
            // Requirements are downloaded before an editor is built on the project.
            ProjectSpecifics.downloadRequirements(UIController.getInstance(context), project)
            // fixPageCount returns a collection of missing entries, and a non-empty result
            // triggers the dialog below.
            val missingPageCount = BookEditor.edit(
                    AbsApplicationCewe.getCeweResources(context),
                    project.model.get() as ProjectDocumentBook,
                    project
            )
                .fixPageCount()
            if (missingPageCount.isNotEmpty()) {
                // The dialog is deferred through main.runLater, and its message gets twice the
                // entry count, so 3 missing entries show 6.
                main.runLater {
                    Dlg.buildMessage(context)
                        .setMessage(
                            TextRes.from(
                                context.resources.getString(
                                    R.string.pb_missing_pages_for_page_step_message_add_pages_auto,
                                    missingPageCount.size * 2
                                )
                            )
                        )
                        .addButtonOk { dlg -> dlg.dismiss() }
                        .create()
                        .show()
                }
            }
            // Logs the hash of the groups sorted by id, which ignores their stored order.
            // Comparing it with the unsorted hash logged next shows whether only the order
            // differs.
            LoggerFactory.getLogger(PhotobookOverviewModel::class.java).debug("GroupsHashSorted: ${
                (project.model.get() as ProjectDocumentBook)
                    .groups
                    .sortedBy { group -> group.id }
                    .hashCode()
            }")
            LoggerFactory.getLogger(PhotobookOverviewModel::class.java).debug("GroupsHash: ${
                (project.model.get() as ProjectDocumentBook)
                    .groups
                    .hashCode()
            }")
            return project
        }

        private fun updateBookInfo() {
            val articleProvider = AbsApplicationCewe.getCeweResources(context).articleProvider

            val documentBook = documentCopy

            // first() throws NoSuchElementException if the project has no article ids, and the
            // category lookup throws the same way if no category is a photobook size category.
            val articleNumber = project.articleIds.first()
            val articleCategories = articleProvider.getArticleCategories(articleNumber)
            val articleCategory = articleCategories.first { ArticleCategory.isPhotobookSizeCategory(it) }

            // Cover and paper come from the document copy's article id, not from articleNumber.
            val cover = articleProvider.getCover(documentBook.articleIdAsInt)
            val isHardCover = cover == ArticleCover.Hard

            val paper = articleProvider.getPaper(documentBook.articleIdAsInt)
            // isLayflat is true only for these three paper types.
            val isLayflat = paper in listOf(
                    ArticlePaper.PhotoPaperPremiumMatt,
                    ArticlePaper.BookPhotopaperGlossy,
                    ArticlePaper.BookPhotopaperMatt
            )

            // One editor is kept in a local so that all three reads query the same instance.
            val bookEditor = bookEditor
            val canAddPages = bookEditor.canAddPages()
            val canRemovePages = bookEditor.canRemovePages()
            val pagePacketSize = bookEditor.pageStep

            val hasUserModifications = documentBook.hasUserModifications()

            // True when a snapshot tagged AutogeneratorUndo exists to revert to.
            val hasUndoSnapshots = UtilPhotobookSnapshots.canRevertToWizTag(project, UtilPhotobookSnapshots.WizTag.AutogeneratorUndo)

            // Arguments are positional and follow the BookInfo constructor order, and swapping two
            // Booleans would still compile.
            this.bookInfo = ProjectProvider.BookInfo(
                    articleNumber,
                    articleCategory,
                    isHardCover,
                    isLayflat,
                    canAddPages,
                    canRemovePages,
                    pagePacketSize,
                    hasUserModifications,
                    hasUndoSnapshots
            )
        }
    }

    /**
     * The price is computed once on construction and again on every projectProvider didUpdate.
     */
    val priceProvider: PriceProvider = object : PriceProvider {
        override lateinit var price: QuantitativePriceDetails

        override val signals = SimpleEvent.create(PriceProvider.Signals::class.java)

        // Forwards each project update to updatePrice with the provider that fired it.
        private val projectSignals = object : ProjectProvider.Signals {
            override fun didUpdate(provider: ProjectProvider) {
                updatePrice(provider)
            }
        }

        init {
            updatePrice(projectProvider)
            // only weakly registered, so the listener is kept alive by this provider
            SimpleEvent.register(projectProvider.signals, WeakReference(projectSignals))
        }

        // price is assigned before the signal fires, so listeners read the new value.
        private fun updatePrice(provider: ProjectProvider) {
            price = UtilPhotobook.getPriceDetails(context, provider.documentCopy)
            signals.didUpdate(this)
        }
    }
}
