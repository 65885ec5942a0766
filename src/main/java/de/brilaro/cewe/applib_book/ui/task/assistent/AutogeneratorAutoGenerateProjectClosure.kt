package de.brilaro.cewe.applib_book.ui.task.assistent

import android.content.Context
import com.brilaro.wiz.profiler.ProfilerFactory
import de.brilaro.android.core.ui.TextRes
import de.brilaro.android.core.ui.dialogs.Dialog
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage
import de.brilaro.android.core.ui.dialogs.Dlg
import de.brilaro.android.sourcemanager.SM
import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.maic.service.KotlinWaitNotify
import de.brilaro.cewe.applib.core.maic.service.MaicService
import de.brilaro.cewe.applib.core.maic.service.datasource.DataSourceMaicEvents
import de.brilaro.cewe.applib.core.photobucket.DataSourcePhotoBucket
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper
import de.brilaro.cewe.applib.core.ui.views.filepicker.PhotoBucket
import de.brilaro.cewe.applib.core.utils.UtilAutogenerator
import de.brilaro.cewe.book.BookEditor
import de.brilaro.cewe.book.CWProjectBook
import de.brilaro.cewe.book.ProjectDocumentBook
import de.brilaro.cewe.book.distribution.BookDistribution
import de.brilaro.cewe.project.CWProject
import de.brilaro.cewe.project.CWWorkspace
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2
import de.brilaro.cewe.wdyppm.v1.EditorSettings
import de.brilaro.cewe.wdyppm.v1.ProjectDocument
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.core.concurrent.ProgressCallable
import de.brilaro.core.lang.ComposedProgress
import de.brilaro.core.lang.ProgressCallback
import de.brilaro.core.lang.RefBoolean
import de.brilaro.core.log.Log
import de.brilaro.projectmanager.meta.DTProjectStatus
import std.datasource.abstractions.dao.Id

/**
 * startTime is only used to log elapsed milliseconds at each stage. existingProject decides
 * whether a new project is created and whether it is deleted on failure. fullGeneration selects
 * between a full layout and a one-spread preview.
 */
class AutogeneratorAutoGenerateProjectClosure(
    private val settings: InfoAssistent,
    private val context: Context,
    private val startTime: Long,
    private val existingProject: CWProjectBook?,
    private val fullGeneration: Boolean,
    private val generatingPreview: Boolean,
    private val existingBookDistribution: BookDistribution?,
) : ProgressCallable<Float, CWProjectBook>() {

    /**
     * Stages run in a fixed order: settings, project, previews, distribution, generation, texts,
     * photo bucket, save. Interruption checks sit between stages, so a cancelled task stops before
     * the next expensive step.
     */
    override fun call(): CWProjectBook {
        ProfilerFactory.getThreadLocalProfiler().start(Autogenerator::class.java, "Generate Book")
        settings.updatePhotobookPageSettings(context)
        val pagesTotalCloud = settings.numTotalPages
        // A page count of zero or less means none was chosen, so the optimal count for the article
        // and number of photos is computed. The !! throws if that computation yields no count.
        if (pagesTotalCloud <= 0) {
            settings.numTotalPages =
                UtilAutogenerator.computeOptimalPageCount(context, settings.idArticle, settings.selectedPhotos.size).first!!
        }

        // currently we dont support a hard boundary for the max pages, so we stash the excess photos into a kind of buffer and fed them later into the editor
        Log.e(Autogenerator::class.java, "A: " + (System.currentTimeMillis() - startTime))
        val photoStash: MutableList<Id> = java.util.ArrayList()
        // The name aside, this is the total capacity of the book: photos per page times page
        // count. For example, 4 per page and 24 pages give 96.
        var maxPhotosPerPageCloud = settings.maxPhotosPerPage * settings.numTotalPages

        // Trailing photos are moved to the stash until the selection fits. With 100 photos and
        // capacity 96, the last four are moved, in reverse order. If capacity is 0, every photo is
        // stashed.
        while (settings.selectedPhotos.size > maxPhotosPerPageCloud) {
            val lastItem = settings.selectedPhotos.removeAt(settings.selectedPhotos.size - 1)
            photoStash.add(lastItem)
        }
        Log.e(Autogenerator::class.java, "B: " + (System.currentTimeMillis() - startTime))
        val designStyle: DesignStyleV2? = Autogenerator.getDesignStyle(context, settings.style)
        Log.e(Autogenerator::class.java, "C: " + (System.currentTimeMillis() - startTime))
        var book: CWProjectBook? = null
        try {

            // A new project is created with status Normal for full generation and Recycled for
            // previews.
            book = if (null != existingProject) {
                existingProject
            } else {
                val ws: CWWorkspace =
                    AbsApplicationCewe.getWorkspace(context)
                val closedStatus: DTProjectStatus.ProjectStatus = if (fullGeneration) {
                    DTProjectStatus.ProjectStatus.Normal
                } else {
                    DTProjectStatus.ProjectStatus.Recycled
                }
                val fProject = ws.create(CWProjectBook::class.java, settings.title, closedStatus)
                fProject.get() as CWProjectBook
            }
            if (Thread.currentThread().isInterrupted) {
                throw InterruptedException()
            }
            Log.e(Autogenerator::class.java, "C: " + (System.currentTimeMillis() - startTime))
            val RATIO_PREVIEW_GENERATION_PROGRESS = 0.7f
            // Image previews are only generated for an existing project during full generation.
            // The returned fraction becomes the start of the wizard interval; otherwise that
            // interval starts at 0.
            val previewProgress: Float =
                if (fullGeneration && existingProject != null) { // only for projects that already exist
                    Autogenerator.generateImagePreviews(settings, book, this)
                } else {
                    0f
                }
            Log.e(
                Autogenerator::class.java,
                "D: " + (System.currentTimeMillis() - startTime)
            )
            Log.d(Autogenerator::class.java, "Generating wizard items")
            val wizardProgress = ComposedProgress.interval(
                this,
                previewProgress,
                RATIO_PREVIEW_GENERATION_PROGRESS
            )
            wizardProgress.notifyProgress(0f)
            if (Thread.currentThread().isInterrupted) {
                throw InterruptedException()
            }
            Log.e(
                Autogenerator::class.java,
                "E: " + (System.currentTimeMillis() - startTime)
            )
            Log.e(Autogenerator::class.java, "F: " + (System.currentTimeMillis() - startTime))
            if (Thread.currentThread().isInterrupted) {
                throw InterruptedException()
            }
            Log.d(Autogenerator::class.java, "Layouting book")
            // Layouting progress is mapped onto the final 0.7 to 1.0 span of this task's progress.
            val bookProgress: ProgressCallback<Float> = ComposedProgress.interval(
                this,
                RATIO_PREVIEW_GENERATION_PROGRESS,
                1.0f
            )
            val imagesForTitle = settings.selectedPhotos
            var potentialCoverImages: List<Id>? = null
            // Cover candidates come from the MAIC service only for full generation with photos.
            // Any error is logged and falls through to the settings' cover photos below.
            if (fullGeneration && !settings.emptyPages && MaicService.isMaicEnabled(context)) {
                try {
                    potentialCoverImages = MaicService.getInstance(context)
                        .covers(imagesForTitle, 11)
                } catch (t: Throwable) {
                    Log.e(
                        Autogenerator::class.java,
                        t
                    )
                }
            }
            if (potentialCoverImages == null && null != settings.coverPhotos && !settings.emptyPages) {
                potentialCoverImages = java.util.ArrayList(settings.coverPhotos)
            }
            val averagePhotosPerPage = Autogenerator.averagePhotosPerPage(
                settings.numTotalPages,
                settings.selectedPhotos.size,
                fullGeneration
            )
            // Users' photos are null when empty pages are requested. Empty pages are never
            // requested while generating a preview.
            val params = CWProjectBook.AutoGeneratorParams()
                .setTitle(settings.title)
                .setName(settings.name)
                .setCategory(settings.metaGroup)
                .setIdArticle(settings.idArticle)
                .setMaxPhotosPerPage(settings.maxPhotosPerPage)
                .setPageClaim(settings.numTotalPages)
                .setSinglePages(settings.numTotalPages)
                .setUsersPhotos(if (settings.emptyPages) null else java.util.ArrayList(settings.selectedPhotos))
                .setPotentialCoverPhotos(potentialCoverImages)
                .setProgress(bookProgress)
                .setDesignStyle(designStyle)
                .setAveragePhotosPerPage(averagePhotosPerPage)
                .setRefinementType(settings.refinementType)
                .setRefinementId(settings.refinementId)
                .setEmptyPages(settings.emptyPages && !generatingPreview)
            // Each side gets min(ceil(n / 2), average photos per page) photos. For example, 7
            // photos with an average of 3 give min(4, 3) = 3: three photos left, three right, and
            // the seventh unused. The loop fills the left page first, then the right, and stops
            // once both are full.
            if (!fullGeneration) {
                // preview: an empty cover sheet followed by a single double page
                val photosPerSide = Math.min(
                    Math.ceil((imagesForTitle.size / 2.0f).toDouble()),
                    averagePhotosPerPage.toDouble()
                ).toInt()
                val leftElements: MutableList<BookDistribution.DoublePage.PageElement> = java.util.ArrayList()
                val rightElements: MutableList<BookDistribution.DoublePage.PageElement> = java.util.ArrayList()
                for (id in imagesForTitle) {
                    val element = BookDistribution.DoublePage.PageElement(id!!)
                    if (leftElements.size < photosPerSide) {
                        leftElements.add(element)
                        continue
                    }
                    if (rightElements.size >= photosPerSide) {
                        break
                    }
                    rightElements.add(element)
                }
                val page = BookDistribution.DoublePage(leftElements, rightElements)
                val doublePages: MutableList<BookDistribution.DoublePage> = java.util.ArrayList()
                // The first spread, with a null left page and an empty right page, is the cover
                // sheet.
                doublePages.add(BookDistribution.DoublePage(null, java.util.ArrayList()))
                doublePages.add(page)
                params.setProvidedBookDistribution(BookDistribution(doublePages))
            } else {
                // A supplied distribution takes precedence. If the layouting service throws, the
                // error is only logged and the params carry no provided distribution.
                if (existingBookDistribution != null) {
                    params.setProvidedBookDistribution(existingBookDistribution)
                } else {
                    try {
                        val maicBookTransformer = MaicServiceLayouting(context)
                        params.setProvidedBookDistribution(
                            maicBookTransformer.distributeIds(
                                imagesForTitle,
                                MaicServiceLayouting.BookConfiguration(
                                    settings.numTotalPages,
                                    settings.maxPhotosPerPage
                                )
                            )
                        )
                    } catch (t: Throwable) {
                        Log.e(Autogenerator::class.java, t)
                    }
                }
            }
            Log.e(
                Autogenerator::class.java,
                "Pre autogenerate " + (System.currentTimeMillis() - startTime)
            )
            // book is non-null here, since both branches above assign it.
            book!!.autoGenerateProduct(SM.getDSP(), params, generatingPreview)

            // generate text instructions
            val editor = BookEditor.edit(
                AbsApplicationCewe.getCeweResources(context),
                book.getModel().get() as ProjectDocumentBook,
                book
            )
            // After generation, the page count is corrected, and non-editable pages get the
            // empty-page instruction and the cannot-modify disclaimer. Drawing areas are fixed
            // last, on the same model.
            editor.fixPageCount()
            val instruction = context.resources.getString(R.string.pb_page_empty)
            val disclaimer = context.resources.getString(R.string.pb_page_cantmodify)
            editor.setTextNonEditablePageDisclaimer(instruction, disclaimer)
            AreaHelper.fixDrawingAreas(book.getModel().get() as ProjectDocument)
            Log.e(
                Autogenerator::class.java,
                "Post autogenerate: " + (System.currentTimeMillis() - startTime)
            )
            Interrupt.check()
            if (fullGeneration) {
                // The rendered preview is only produced for full generation.
                Autogenerator.renderPreview(context, book)
            }
            Log.e(Autogenerator::class.java, "H: " + (System.currentTimeMillis() - startTime))


            // store the photos in the project's photo bucket and preset the file picker
            var allEvents = true
            var common: Any? = null
            // The bucket receives both the selected photos and the stashed excess. It is written
            // while holding the book's lock, with one more interruption check just before the
            // write.
            if (!settings.selectedPhotos.isEmpty()) {
                val pb = PhotoBucket(book)
                pb.add(settings.selectedPhotos)
                pb.add(photoStash)
                synchronized(book!!) {
                    Interrupt.check()
                    pb.writeToFile()
                }

                // check whether all selected photos belong to the same event
                for (id in settings.selectedPhotos) {
                    if ("MaicEvents" == id.dataSourceId) {
                        if (common == null) {
                            common = DataSourceMaicEvents.eventIdFromId(id)
                            continue
                        }
                        if (common == DataSourceMaicEvents.eventIdFromId(id)) {
                            continue
                        }
                    }
                    allEvents = false
                    break
                }
                val cs: EditorSettings = (book.getModel().get() as ProjectDocumentBook).editorSettings
                // The picker opens at the first selected photo. This index is safe because the
                // list was checked to be non-empty.
                cs.setFilePickerFirstVisibleFile(settings.selectedPhotos[0])
                // When all photos share one event, the picker points at that event. The directory
                // is only set if the event lookup succeeds.
                if (allEvents) {
                    cs.filePickerSourceId = "SourceMaicEvents"
                    val eventFromId = DataSourceMaicEvents.eventFromId(settings.selectedPhotos[0], context)
                    if (eventFromId.isOk) {
                        val event = eventFromId.get()
                        cs.setFilePickerDirectory(event)
                    }
                }
                // If no directory has been set, the picker falls back to the root of the photo
                // bucket.
                if (cs.filePickerDirectory.isEmpty()) {
                    cs.filePickerSourceId = "SourcePhotoBucket"
                    cs.setFilePickerDirectory(DataSourcePhotoBucket.ROOT_ID)
                }
            }
            // Previews are not saved. Otherwise undo history is reset, the last-generated hash is
            // updated, and the project is saved. assertOk turns a failed save into an exception
            // handled by the catch below.
            if (!generatingPreview) {
                book!!.resetHistoryProvider()
                (book.getModel().get() as ProjectDocumentBook).updateLastGeneratedHash()
                val s = book.save(CWProject.SafeKind.Maintenance)
                s.assertOk()
            }
            Log.d(Autogenerator::class.java, "Generated book")
            ProfilerFactory.getThreadLocalProfiler().stop()
            Log.d(javaClass, ProfilerFactory.getThreadLocalProfiler().toString())
            Interrupt.check()
            Log.e(Autogenerator::class.java, "End: " + (System.currentTimeMillis() - startTime))
            return book
        } catch (t:Throwable) {
            // Cleanup only happens when this call created the project: it is removed from the
            // workspace and the thread's interrupt flag is set. An existing project is left as it
            // is. The error is rethrown in both cases.
            Log.e(Autogenerator::class.java, "Caught $t")
            if (null == existingProject) {
                if (book != null) {
                    AbsApplicationCewe.getWorkspace(context).remove(book.id)
                }
                Thread.currentThread().interrupt()
                t.printStackTrace()
            }
            throw t
        }
    }

    /**
     * Shows a non-cancelable message with the failed count formatted in. OK stores true and Cancel
     * stores false into okp, for whichever thread waits on it.
     */
    private fun showImagesFailedDialog(context: Context, count: Int, okp: RefBoolean) {
        val message =
            context.resources.getString(R.string.book_x_images_failed)
        val text = String.format(message, count)
        (Dlg.buildMessage(context)
            .setMessage(TextRes.from(text))
            .addButtonOk { aDlg: Dialog<*> -> onImagesFailedOk(okp, aDlg) }
            .addButtonCancel { aDlg: Dialog<*> ->
                onImagesFailedCancel(
                    okp,
                    aDlg
                )
            }
            .setCancelable(false) as DialogBuilderMessage)
            .create()
            .show()
    }

    /**
     * The choice is set before notifying, under the same lock, so a woken waiter reads the user's
     * answer.
     */
    private fun onImagesFailedOk(userChoice: RefBoolean, dlg: Dialog<*>) {
        synchronized(userChoice) {
            userChoice.set(true)
            KotlinWaitNotify.notify(userChoice)
            dlg.dismiss()
        }
    }

    /**
     * Same as the OK path, but records false so the waiter sees the cancellation.
     */
    private fun onImagesFailedCancel(userChoice: RefBoolean, dlg: Dialog<*>) {
        synchronized(userChoice) {
            userChoice.set(false)
            KotlinWaitNotify.notify(userChoice)
            dlg.dismiss()
        }
    }
}
