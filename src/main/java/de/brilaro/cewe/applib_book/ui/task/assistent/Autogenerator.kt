/*
 * Builds photo book projects automatically from an article, a page count, a set of photos and a
 * design style. It also builds small preview books and rebuilds assistant settings from an
 * existing book. Each entry point fills an InfoAssistent and passes it to the private six-argument
 * autoGenerateProject. That method sets a new BookAssistent auto-generator config and submits a
 * generation closure to Globals.UIExecutor, returning a progress future. The two blocking
 * overloads wait on that future, render a product preview, point the editor's file picker at the
 * cover photo's folder and save the project with status Normal. generateImagePreviews spreads
 * preview creation over a fixed thread pool, and ErrorCallback reports failed style downloads on
 * the main thread.
 */
package de.brilaro.cewe.applib_book.ui.task.assistent

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.brilaro.datasource.androidresource.DataSourceAndroidRes

import de.brilaro.android.core.ui.dialogs.Dlg
import de.brilaro.android.sourcemanager.SM
import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.Globals
import de.brilaro.cewe.applib.core.maic.service.MaicService
import de.brilaro.cewe.applib.core.maic.service.model.MaicMedia
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreviews
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal.AreaCheck
import de.brilaro.cewe.applib.core.utils.UtilAutogenerator
import de.brilaro.cewe.applib.core.utils.UtilProject
import de.brilaro.cewe.book.BookAssistent
import de.brilaro.cewe.book.BookEditor
import de.brilaro.cewe.book.CWProjectBook
import de.brilaro.cewe.book.ProjectDocumentBook
import de.brilaro.cewe.book.distribution.BookDistribution
import de.brilaro.cewe.project.CWProject
import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2
import de.brilaro.cewe.resources.designstyle.V2.util.UtilDownload
import de.brilaro.cewe.resources.dlp.DLCManager
import de.brilaro.cewe.wdyppm.v1.AreaType
import de.brilaro.cewe.wdyppm.v1.EditorSettings
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM
import de.brilaro.cewe.wdyppm.v1.Markers
import de.brilaro.cewe.wdyppm.v1.ProjectResourceAccess
import de.brilaro.cewe.wdyppm.v1.RefinementType
import de.brilaro.cewe.wdyppm.v1.SubGroupId
import de.brilaro.cewe.xtci.EntityNotFoundException
import de.brilaro.core.app.UtilSystem
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.core.concurrent.ListenableProgressFuture
import de.brilaro.core.concurrent.ProgressCallable
import de.brilaro.core.concurrent.SimpleCondition
import de.brilaro.core.lang.ComposedProgress
import de.brilaro.core.lang.ProgressCallback
import de.brilaro.core.log.Log
import de.brilaro.projectmanager.Scrapers
import de.brilaro.projectmanager.meta.DTProjectStatus

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

import org.slf4j.LoggerFactory

import std.Function
import std.Result
import std.concurrent.AsyncErr
import std.concurrent.Exec
import std.concurrent.Executor
import std.concurrent.ExecutorService
import std.concurrent.Task
import std.datasource.DS
import std.datasource.DTO
import std.datasource.DataSource
import std.datasource.abstractions.dao.DTParentId
import std.datasource.abstractions.dao.Id
import std.datasource.abstractions.dao.Path

/**
 * Holds no fields of its own. The only shared state it touches is the BookAssistent auto-generator
 * config, which is replaced on every call that goes through the six-argument autoGenerateProject.
 */
object Autogenerator {
    /**
     * Creates or updates a stored preview under "previews" for every selected photo, reporting
     * into the 0 to 0.7 span of progress. Returns 0.7 as the share of progress used. Throws
     * InterruptedException when the wait is interrupted or when the calling thread is left
     * interrupted afterwards.
     */
    @Throws(InterruptedException::class)
    internal fun generateImagePreviews(
        settings: InfoAssistent,
        project: CWProjectBook,
        progress: ProgressCallable<Float, CWProjectBook>
    ): Float {
        // Shared by all chunk workers. It is set only in the catch block so that running chunks
        // stop before their next photo.
        val cancelled = AtomicBoolean(false)
        // Per-photo fractions from 0 to 1 are reported through this into the first 70 percent of
        // the caller's progress.
        val progressPreviews: ProgressCallback<Float> = ComposedProgress.interval(progress, 0.0f, 0.7f)
        val maxRequests = UtilSystem.getMaxSimultaneousNetworkRequests()
        val executorService: ExecutorService =
            Exec.newFixedThreadPool(maxRequests, AutogeneratorGenerateImagePreviewsExecutorServiceClosure())
        val previews = ImagePreviews.create(project.data, Path.create("previews"))
        // Captured so that the pool threads can see whether the thread waiting in await was
        // interrupted.
        val callerThread = Thread.currentThread()
        val tasks = ArrayList<Task<*>>(128)
        // One counter across all chunks, so the fraction counts finished photos overall. For
        // example, the 30th photo done out of 120 reports 0.25, whichever worker finished it.
        val progressInt = AtomicInteger(0)
        // split the photos into one chunk per simultaneous request, at most 50 photos each
        val chunkSize = Math.min(50, (settings.selectedPhotos.size + (maxRequests - 1)) / maxRequests)
        // For example, 120 photos and 4 requests give a chunk size of min(50, 123 / 4) = 30, so
        // the chunks are 0–30, 30–60, 60–90 and 90–120. With 500 photos the size is capped at 50,
        // which gives ten chunks queued on four threads. With no photos the chunk size is 0 and
        // the loop does not run.
        var start = 0
        while (start < settings.selectedPhotos.size) {
            val next = start + chunkSize
            // A val copy of start, because start is a var that changes before the task runs.
            // Capturing start directly would make the lambda read a later value.
            val chunkStart = start
            // Clamps the last chunk. For example, 10 photos in chunks of 3 end with the chunk
            // 9–10.
            val chunkEnd = Math.min(next, settings.selectedPhotos.size)
            tasks.add(Task.create(executorService) {
                // All photos of one chunk are written inside a single transaction of the preview
                // source.
                previews.previewSource.execute(DataSource.IsolationLevel.Default) { tx ->
                    for (index in chunkStart until chunkEnd) {
                        // Checked before each photo, so cancellation or interruption takes effect
                        // between photos and never in the middle of one.
                        if (callerThread.isInterrupted || cancelled.get()) {
                            return@execute Result.none()
                        }
                        // Uses the project's datasource pool to read the photo whose preview is
                        // added or replaced.
                        previews.addOrUpdatePreviewOf(tx, project.dsPool, settings.selectedPhotos[index])
                        progressPreviews.notifyProgress(progressInt.incrementAndGet() * 1.0f / settings.selectedPhotos.size)
                    }
                    Result.none()
                }
                Result.none()
            })
            start = next
        }
        // Appends a task built from a ready Result.none(), so the list given to withAll is not
        // empty even when there are no photos.
        tasks.add(Task.create(Result.none()))
        try {
            val executor: Executor = Exec.inBackground()
            val function = Function<Result<std.None, out std.Err<*>>, List<Result<*, AsyncErr>>> { Result.none() }
            // Blocks until all tasks finish. The combining function ignores the individual results
            // and yields none.
            val result = Task.withAll(executor, function, *tasks.toTypedArray()).await()
            // Only an Interrupted error is turned into an exception here. Any other error type in
            // the combined result is not thrown.
            if (result.hasErr() && (result.err as AsyncErr).type == AsyncErr.AsyncErrType.Interrupted) {
                throw InterruptedException()
            }
        } catch (e: Throwable) {
            // stop all remaining preview tasks before passing the failure on
            cancelled.set(true)
            // Interrupts every task, including ones still queued, in addition to setting the
            // cancelled flag.
            for (task in tasks) {
                task.interrupt()
            }
            executorService.shutdown()
            throw e
        }
        // Only reached on success; on a failure the pool is shut down in the catch block above.
        executorService.shutdown()
        // The interrupt flag is checked again after the pool is shut down, so an interruption that
        // did not surface as an AsyncErr still aborts the call.
        if (Thread.currentThread().isInterrupted) {
            throw InterruptedException()
        }
        return 0.7f
    }

    /**
     * Builds a five-page sample book from the settings in toCopy, using either the first few
     * photos or placeholder images. For example, 40 photos over 20 pages with at most 4 per page
     * give averagePhotos = max(1, 2) = 2 and photoCount = min(1 + 2 * 5, 40) = 11. Generation then
     * runs with fullGeneration false and generatingPreview true.
     */
    @Throws(EntityNotFoundException::class, InterruptedException::class)
    fun generatePreviewBook(
        context: Context,
        toCopy: InfoAssistent?,
        showPlaceHolders: Boolean, existingProject: CWProjectBook?,
        emptyPages: Boolean
    ): ListenableProgressFuture<Float, CWProjectBook> {
        // The emptyPages, selectedPhotos and numTotalPages values set below are written on this
        // new InfoAssistent built from toCopy.
        val infoAssistant = InfoAssistent(toCopy)
        infoAssistant.emptyPages = emptyPages
        // At least one photo per page is assumed, even when fewer photos than pages were selected.
        val averagePhotos = max(
            1f,
            infoAssistant.selectedPhotos
                .size * 1f / infoAssistant.numTotalPages
        )
        val photoCount = min(
            (1 + min(
                infoAssistant.maxPhotosPerPage.toFloat(), averagePhotos
            ) * 5).toInt(),
            infoAssistant.selectedPhotos.size
        )

        val previewPhotos = mutableListOf<Id>()
        if (photoCount > 0) {
            for (i in 0 until photoCount) {
                previewPhotos.add(
                    if (showPlaceHolders) {
                        DataSourceAndroidRes.createResId(
                            "drawable",
                            R.drawable.placedholder_image
                        )
                    } else {
                        infoAssistant.selectedPhotos[i]
                    }
                )
            }
        }
        infoAssistant.selectedPhotos = previewPhotos
        // Set after photoCount is computed, because that computation uses the original page count.
        infoAssistant.numTotalPages = 5

        // Lets a caller that was interrupted while preparing the sample stop before work is
        // submitted.
        Interrupt.check()
        return autoGenerateProject(context, infoAssistant, false, existingProject, true)
    }

    /**
     * Full generation into a new project with no precomputed distribution, exposed as a static
     * method for Java callers.
     */
    @JvmStatic
    @Throws(EntityNotFoundException::class)
    fun autoGenerateProject(
        context: Context,
        settings: InfoAssistent
    ): ListenableProgressFuture<Float, CWProjectBook> =
        autoGenerateProject(context, settings, true, null, false)


    /**
     * Preview path. It forwards the flags without a book distribution.
     */
    @Throws(EntityNotFoundException::class)
    private fun autoGenerateProject(
        context: Context,
        settings: InfoAssistent,
        fullGeneration: Boolean,
        existingProject: CWProjectBook?,
        generatingPreview: Boolean
    ): ListenableProgressFuture<Float, CWProjectBook> =
        autoGenerateProject(context, settings, fullGeneration, existingProject, null, generatingPreview)


    /**
     * Full generation that may reuse existingProject instead of creating a new one.
     */
    @Throws(EntityNotFoundException::class)
    fun autoGenerateProject(
        context: Context,
        settings: InfoAssistent,
        existingProject: CWProjectBook?
    ): ListenableProgressFuture<Float, CWProjectBook> =
        autoGenerateProject(context, settings, true, existingProject, null, false)


    /**
     * Every public path ends here. It sets a fresh AutoGeneratorConfig, builds the closure with
     * the flags, the start time and an optional precomputed distribution, and submits it to
     * Globals.UIExecutor. The future is returned at once, without waiting for generation.
     */
    @Throws(EntityNotFoundException::class)
    private fun autoGenerateProject(
        context: Context,
        settings: InfoAssistent,
        fullGeneration: Boolean,
        existingProject: CWProjectBook?,
        existingBookDistribution: BookDistribution?,
        generatingPreview: Boolean
    ): ListenableProgressFuture<Float, CWProjectBook> {

        BookAssistent.setAutoGeneratorConfig(BookAssistent.AutoGeneratorConfig())

        val callable = AutogeneratorAutoGenerateProjectClosure(
            settings,
            context,
            System.currentTimeMillis(),
            existingProject,
            fullGeneration,
            generatingPreview,
            existingBookDistribution
        )

        val numPhotos = settings.selectedPhotos.size
        val numPages = settings.numTotalPages
        val numPhotosPerPage = settings.maxPhotosPerPage
        // For example, 40 photos, 20 pages and 4 photos per page log "Generating book: 40/20 <4".
        Log.d(
            Autogenerator::class.java,
            "Generating book: $numPhotos/$numPages <$numPhotosPerPage"
        )

        return Globals.UIExecutor.submit(callable)
    }


    /**
     * Rebuilds assistant settings from a saved book: its article, paper, cover, style, refinement,
     * page count, title text and the distinct photos placed by the user.
     */
    @Throws(InterruptedException::class, EntityNotFoundException::class)
    fun reverseInfoAssistentFromProjectDocument(
        context: Context?,
        project: CWProjectBook,
        book: ProjectDocumentBook
    ): InfoAssistent {
        val articleId = book.articleIdAsInt
        val articleProvider = AbsApplicationCewe.getCeweResources(context).articleProvider

        val cats = articleProvider.getArticleCategories(articleId)
        // first throws NoSuchElementException if the article has no photobook size category, and
        // the same holds for the meta category below.
        val cat = cats.first { x -> ArticleCategory.isPhotobookSizeCategory(x) }
        val metaCat = cats.first { x -> ArticleCategory.isPhotobookSizeMetaCategory(x) }
        val infoAssistant = InfoAssistent(cat, metaCat)

        infoAssistant.idArticle = articleId
        infoAssistant.paper = articleProvider.getPaper(articleId)
        infoAssistant.cover = articleProvider.getCover(articleId)
        // Used when the book stores no design style.
        infoAssistant.style = book.designStyle ?: "125115"
        infoAssistant.refinementId = book.refinementAddon
        infoAssistant.refinementType = book.refinementType
        infoAssistant.updatePhotobookPageSettings(context, true)

        val article = AbsApplicationCewe.getCeweResources(context).articleProvider.getArticle(
            infoAssistant.category,
            infoAssistant.cover,
            infoAssistant.paper
        )
        // For example, 26 groups give 48 pages, which is then clamped to the article's minimum and
        // maximum pages.
        infoAssistant.numTotalPages =
            (book.groups.size * 2 - 4).coerceIn(
                article.minPages.toInt(),
                article.maxPages.toInt()
            )

        val editor = BookEditor.edit(
            AbsApplicationCewe.getCeweResources(context),
            book,
            project
        )
        val allAreas = book.groups.flatMap { g -> g.sortedAreas }
        val coverGroup = book.getGroup(GroupId.Cover)
        val coverGroupAreas = coverGroup.flatMap { g -> g.sortedAreas }
        // Only the first title area found on the cover is read for the title text.
        val titleAreas = editor.getTitleArea(coverGroupAreas)

        val title = if (titleAreas.isNotEmpty()) {
            IHtmlTextEditorPPM.editHTML(titleAreas[0]).text
        } else {
            null
        }

        // Keeps the resource id of each area in the USER or USER_FOREGROUND subgroup that is not
        // SVG, has no alternative production content marker, is visible, holds a resource and is
        // neither a video QR code nor a video. distinct drops photos used more than once and keeps
        // first-seen order.
        val opt = allAreas.mapNotNull { a ->
            if (a.parentSubGroup.id == SubGroupId.USER() || a.parentSubGroup.id == SubGroupId.USER_FOREGROUND()) {
                if (a.type != AreaType.SVG) {
                    if (a.markers.get(Markers.Namespace.AREA_ALTERNATIVE_PRODUCTION_CONTENT).size == 0 && a.isVisible) {
                        if (a.hasAbstraction(ProjectResourceAccess.ResourceHolder::class.java)) {
                            if (!AreaCheck.isQRCodeForVideo(a) && AreaHelper.getVideoProperties(
                                    a
                                ) == null
                            ) {
                                a.getAbstraction(
                                    ProjectResourceAccess.ResourceHolder::class.java
                                ).id
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                } else {
                    null
                }
            } else {
                null
            }
        }.distinct()
        val selectedPhotos = ArrayList<Id>(opt)
        infoAssistant.selectedPhotos = selectedPhotos
        // Here the project display name goes into title and the cover text goes into name. The
        // other entry points set both fields to the same value.
        infoAssistant.title = project.displayName
        infoAssistant.name = title
        return infoAssistant
    }

    /**
     * Builds a book from a MAIC event. It scores the event if needed (first 80 percent of
     * progress), picks the recommended media, lays them out, and generates and saves the project
     * (last 20 percent). Blocks the calling thread until all of this is done.
     */
    @Throws(EntityNotFoundException::class, InterruptedException::class)
    fun autoGenerateProject(
        context: Context,
        articleId: Int,
        maicEventId: String,
        styleDesignElementId: String?,
        progressCallback: ProgressCallback<Float>?
    ): CWProjectBook {
        val callback = progressCallback ?: AutogeneratorAutoGenerateProjectClosure2()

        val maicSvc = MaicService.getInstance(context)
        val maicEvent =
            maicSvc.events.toList().find { it.id == maicEventId } ?: throw RuntimeException("null event")

        // Signalled either by the evaluate completion callback or right away when the event is
        // already scored. await blocks until one of these happens.
        val continueOnMainThread = SimpleCondition()
        val progressCallbackScore: ProgressCallback<Float> =
            ComposedProgress.interval(callback, 0f, .8f)
        if (!maicEvent.isScored()) {
            maicSvc.evaluate(maicEvent, progressCallbackScore) { continueOnMainThread.signal() }
        } else {
            continueOnMainThread.signal()
        }

        continueOnMainThread.await()
        // Checked again because evaluation can complete without producing scores.
        if (!maicEvent.isScored()) throw RuntimeException("event evaluation failed")

        val recommendedMedia = maicEvent.getTopMedia(maicEvent.getRecommendImageCount())
        val recommendedPhotos = recommendedMedia.map(MaicMedia::id)
        Interrupt.check()

        val infoAssistant = InfoAssistent()
        val title = maicSvc.name(maicEvent)
        Interrupt.check()
        infoAssistant.title = title
        infoAssistant.name = title
        infoAssistant.idArticle = articleId
        infoAssistant.updatePhotobookPageSettings(context, true)
        // The first value of the returned pair is forced with !!, so a null result ends the call
        // with a NullPointerException.
        infoAssistant.numTotalPages = UtilAutogenerator.computeOptimalPageCount(
            context,
            articleId,
            recommendedPhotos.size
        ).first!!
        infoAssistant.selectedPhotos = recommendedPhotos
        infoAssistant.coverPhotos = maicEvent.potentialCoverPhotos
        infoAssistant.style = styleDesignElementId
        infoAssistant.emptyPages = false

        // Any failure in layouting, including Errors, is wrapped in a RuntimeException.
        val distribution = try {
            val layout = MaicServiceLayouting(context)
            layout.distributeMedia(
                recommendedMedia,
                MaicServiceLayouting.BookConfiguration(
                    infoAssistant.numTotalPages,
                    infoAssistant.maxPhotosPerPage
                )
            )
        } catch (aShit: Throwable) {
            throw RuntimeException("Layouting failed", aShit)
        }

        val progressCallbackGeneration: ProgressCallback<Float> =
            ComposedProgress.interval(callback, .8f, 1f)
        // The computed distribution is passed on so that the closure can use this layout.
        val future = autoGenerateProject(
            context,
            infoAssistant,
            true,
            null,
            distribution,
            false
        )

        future.addCallback(AutogeneratorAutoGenerateProjectClosure5(progressCallbackGeneration))
        try {
            // Blocks until generation finishes. A failure inside it arrives as ExecutionException
            // and is rethrown wrapped.
            val bookProject = future.get()
            Interrupt.check()
            renderPreview(context, bookProject)
            Interrupt.check()
            val projectDocument = bookProject.model.get()
            val editorSettings = projectDocument.editorSettings
            // The first potential cover photo, or the first recommended photo when there are none.
            val coverImage = getCover(infoAssistant)
            copyCoverImage(context, editorSettings, coverImage)
            Interrupt.check()

            // Saved with status Normal only after the preview and the file picker settings are in
            // place.
            bookProject.save(CWProject.SafeKind.Maintenance) { transaction ->
                Scrapers.writeProjectStatus(transaction, DTProjectStatus.ProjectStatus.Normal).assertOk()
                Result.none()
            }.assertOk()
            return bookProject
        } catch (e: java.util.concurrent.ExecutionException) {
            throw RuntimeException(e)
        } catch (e: InterruptedException) {
            // Cancels generation that is still running before the interruption is passed on.
            future.cancel(true)
            throw e
        }
    }

    /**
     * Returns the first cover photo, else the first selected photo, else null when both lists are
     * null or empty.
     */
    private fun getCover(infoAssistant: InfoAssistent): Id? {
        val coverPhotos = infoAssistant.coverPhotos
        val selectedPhotos = infoAssistant.selectedPhotos

        return if (coverPhotos != null && coverPhotos.isNotEmpty()) coverPhotos[0] else if (selectedPhotos != null && selectedPhotos.isNotEmpty()) selectedPhotos[0] else null
    }

    /**
     * Points the editor's file picker at the folder and source of coverImage and returns true.
     * Returns false and changes nothing when coverImage is null.
     */
    @Throws(InterruptedException::class)
    private fun copyCoverImage(
        context: Context,
        targetSettings: EditorSettings,
        coverImage: Id?
    ): Boolean {
        if (coverImage != null) {
            val datasourcePool = AbsApplicationCewe.getDatasourcePool(context)
            // Reads the image's entry from the datasource pool so that its parent folder id can be
            // used as the picker directory.
            val dtoResult = DS.get(datasourcePool, coverImage).get() as DTO
            val parentId = dtoResult.get(DTParentId::class.java).get() as Id
            targetSettings.setFilePickerDirectory(parentId)
            targetSettings.setFilePickerFirstVisibleFile(coverImage)
            val iSource = SM.get().guessSourceByDataSourceId(
                coverImage.dataSourceId
            )
            targetSettings.filePickerSourceId = iSource.get().id
            return true
        }
        return false
    }

    /**
     * Same blocking flow as the MAIC overload, but the caller supplies the pages, photos, cover
     * photos and refinement, and nothing is scored. Generation progress is still mapped to the 0.8
     * to 1 span, so the callback gets no value below 0.8 from this call.
     */
    @Throws(EntityNotFoundException::class, InterruptedException::class)
    fun autoGenerateProject(
        context: Context,
        articleId: Int,
        numPages: Int,
        bookName: String?,
        photos: List<Id>,
        coverPhotos: List<Id>?,
        styleDesignElementId: String?,
        refinementType: RefinementType?,
        refinementAddOnId: Int,
        progressCallback: ProgressCallback<Float>?,
        existingProject: CWProjectBook?
    ): CWProjectBook {
        val callback = progressCallback ?: AutogeneratorAutoGenerateProjectClosure7()
        Interrupt.check()
        val infoAssistant = InfoAssistent()
        infoAssistant.title = bookName
        infoAssistant.name = bookName
        infoAssistant.idArticle = articleId
        infoAssistant.updatePhotobookPageSettings(context, true)
        infoAssistant.refinementId = refinementAddOnId
        infoAssistant.refinementType = refinementType
        infoAssistant.numTotalPages = numPages
        infoAssistant.selectedPhotos = photos
        infoAssistant.coverPhotos = coverPhotos
        infoAssistant.style = styleDesignElementId
        infoAssistant.emptyPages = false

        val progressCallbackGeneration: ProgressCallback<Float> =
            ComposedProgress.interval(callback, .8f, 1f)
        // Unlike the MAIC path, no precomputed distribution is passed, and existingProject may be
        // reused.
        val future = autoGenerateProject(context, infoAssistant, true, existingProject, false)

        future.addCallback(AutogeneratorAutoGenerateProjectClosure8(progressCallbackGeneration))
        try {
            val bookProject = future.get()
            Interrupt.check()
            renderPreview(context, bookProject)
            Interrupt.check()
            val projectDocument = bookProject.model.get()
            val editorSettings = projectDocument.editorSettings
            val coverImage = getCover(infoAssistant)
            copyCoverImage(context, editorSettings, coverImage)
            Interrupt.check()

            bookProject.save(CWProject.SafeKind.Maintenance) { transaction ->
                Scrapers.writeProjectStatus(transaction, DTProjectStatus.ProjectStatus.Normal).assertOk()
                Result.none()
            }.assertOk()
            return bookProject
        } catch (e: java.util.concurrent.ExecutionException) {
            throw RuntimeException(e)
        } catch (e: InterruptedException) {
            future.cancel(true)
            throw e
        }
    }

    /**
     * Renders a product preview of the book with a new preview engine and stores it with
     * savePreview, then stops if the thread was interrupted.
     */
    @Throws(InterruptedException::class)
    internal fun renderPreview(context: Context, book: CWProjectBook) {
        UtilProject.savePreview(
            ProjectSpecifics.createProductPreviewEngine(UIController.getInstance(context), null, book),
            book, 512, 256
        )
        Interrupt.check()
    }

    /**
     * Loads a design style and makes sure its previews and dependencies are downloaded. A
     * DLCManagerException or InterruptedException while ensuring previews is only logged, and the
     * call goes on to the dependency download.
     */
    @Throws(DLCManager.DLCManagerException::class, InterruptedException::class)
    internal fun getDesignStyle(context: Context, style: String): DesignStyleV2 {
        val dlcManager =
            AbsApplicationCewe.getCeweResources(context).dlcManager
        val designStyle = dlcManager.getDesignStyle(style)
        try {
            dlcManager.ensureDesignStylePreviews(designStyle.designElementId)
        } catch (throwable: Throwable) {
            if (throwable is DLCManager.DLCManagerException || throwable is InterruptedException) {
                LoggerFactory.getLogger(Autogenerator::class.java)
                    .error("Could not ensure previews", throwable)
            } else {
                throw throwable
            }
        }
        // Download failures are reported through ErrorCallback, which may show a dialog.
        UtilDownload.downloadStyleDependencies(
            dlcManager,
            designStyle,
            4,
            false,
            ErrorCallback(context)
        )
        return designStyle
    }

    /**
     * For example, 45 photos on 10 pages give 4.5 for full generation and 5 otherwise, because
     * roundToInt rounds halves up. Zero photos on zero pages give NaN, which roundToInt rejects
     * with IllegalArgumentException.
     */
    fun averagePhotosPerPage(pages: Int, photos: Int, fullGeneration: Boolean): Float {
        val avg = photos.toFloat() / pages
        return if (fullGeneration) avg else avg.roundToInt().toFloat()
    }

    /**
     * Keeps the context that is needed to show the dialog.
     */
    class ErrorCallback(var context: Context) : UtilDownload.ErrorCallback {
        override fun onError(category: String, designElementId: String, throwable: Throwable) {
            // walk the cause chain and report a missing resource on the first 404
            var t: Throwable? = throwable
            // Holds the previous throwable so that the walk stops when a throwable is its own
            // cause.
            var last: Throwable? = null
            while (t != null && t !== last) {
                if (t!!.message?.contains("404") == true) {
                    // The dialog is posted to the main looper, whatever thread calls onError.
                    Handler(Looper.getMainLooper()).post {
                        Dlg.showMessage(
                            context,
                            String.format("Missing %s %s", category, designElementId)
                        )
                    }
                    // Only the first matching throwable in the chain is reported, so one error
                    // shows at most one dialog.
                    return
                }
                last = t
                t = t!!.cause
            }
        }
    }
}
