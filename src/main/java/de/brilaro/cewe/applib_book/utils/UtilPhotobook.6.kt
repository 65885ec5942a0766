package de.brilaro.cewe.applib_book.utils

import android.content.Context
import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.PEE_Logic
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal.AreaCheck
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager
import de.brilaro.cewe.applib.core.ui.views.popup.DefaultPopupManager
import de.brilaro.cewe.applib_book.ui.task.assistent.Autogenerator
import de.brilaro.cewe.book.BookEditor
import de.brilaro.cewe.book.CWProjectBook
import de.brilaro.cewe.book.DesignStyleV2.AreaProperties
import de.brilaro.cewe.book.ProjectDocumentBook
import de.brilaro.cewe.project.CWProject
import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.cewe.resources.ArticleCover
import de.brilaro.cewe.resources.designstyle.V2.util.UtilDownload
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
import de.brilaro.html.BlockElement
import org.slf4j.LoggerFactory
import std.Optional

/**
 * Switches a photobook project to another article, either by resizing its pages in place or by
 * regenerating the whole project from its title and images.
 */
object UtilPhotobook
{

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
        val project = AbsApplicationCewe.getOrLoadWorkingProject(context, projectId) as CWProjectBook
        val doc = project.model

        doc.let {
            if (it.isPresent)
            {
                // If the article id is unchanged, nothing is done and none is returned.
                if (newArticleId != it.get().articleIdAsInt)
                {
                    //============get relevant objects============//
                    val document = it.get() as ProjectDocumentBook
                    val pageCount = getPhotobookPageCount(document)
                    val ceweResources = AbsApplicationCewe.getCeweResources(context)
                    //============make sure style-dependencies are loaded============//
                    UtilDownload.downloadStyleDependencies(
                        ceweResources.dlcManager,
                        ceweResources.dlcManager.getDesignStyle(it.get().designStyle),
                        4,
                        false
                    ) { _, _, e -> throw RuntimeException(e) }

                    // The editor is built with the construction manual of the current article, not
                    // the new one.
                    val bookEditor = BookEditor(
                        ceweResources,
                        it.get() as ProjectDocumentBook,
                        ceweResources.constructionManualsProvider.getConstructionManualPhotobook((it.get() as ProjectDocumentBook).articleIdAsInt),
                        project,
                        ceweResources.articleProvider.articleCategories
                    )

                    val peeLogic = PEE_Logic()

                    try
                    {
                        //--------------------Phase 1--------------------//
                        val pagesConfig =
                            ceweResources.constructionManualsProvider.getConstructionManualPhotobook(newArticleId)
                        // A simple morph needs the current page count to lie within the new
                        // article's single-page range (min <= count <= max) and no change of size
                        // category.
                        var needsSimpleMorph =
                            pagesConfig.production.pages.minSinglePages <= pageCount
                        needsSimpleMorph = needsSimpleMorph && pagesConfig.production.pages.maxSinglePages >= pageCount
                        val oldArticleMeta = ceweResources.articleProvider.getArticleCategories(it.get().articleIdAsInt)
                            .firstOrNull { articleCategory: ArticleCategory ->
                                ArticleCategory.isPhotobookSizeMetaCategory(articleCategory)
                            }

                        val newArticleMeta = ceweResources.articleProvider.getArticleCategories(newArticleId)
                            .firstOrNull { articleCategory: ArticleCategory -> ArticleCategory.isPhotobookSizeMetaCategory(articleCategory) }
                        // The categories count as different only when the new article has a size
                        // category; if it has none, the book is morphed even when the old one had
                        // a category.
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
                            if (coverTextBlock.isNotEmpty())
                            {
                                title = IHtmlTextEditorPPM.editHTML(coverTextBlock[0]).text
                            }

                            // Cover images are limited to visible user-layer resource areas on the
                            // right page bleed plane. SVGs, alternative production content and
                            // video QR codes are excluded.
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

                            // The images are gathered from all groups, including the cover, in
                            // sorted area order. Videos are also excluded, and distinct() keeps
                            // only the first occurrence of each resource id.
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

                            // The snapshot must be written before the model is released and
                            // regenerated, because the catch below rolls back to the latest
                            // snapshot; without it a failed regeneration has nothing to restore.
                            project.save(CWProject.SafeKind.Snapshot)

                            // Refinement data is read from the old document here, before
                            // setModel(null) drops it, so it has to stay ahead of that call.
                            val refinementData = getAdaptedRefinementData(
                                context,
                                bookEditor.document,
                                newArticleId
                            )

                            // release the old document before the project is regenerated
                            project.setModel(null)

                            try
                            {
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
                                LoggerFactory.getLogger(this.javaClass)
                                    .error("failed to regenerate project", t)
                                // If no snapshot can be found, getOrThrow raises a
                                // RuntimeException from inside this catch, so the error popup is
                                // not shown and the exception leaves the method.
                                rollbackToSnapshot(
                                    project,
                                    getLatestSnapshot(project).getOrThrow {
                                        RuntimeException("failed to find a snapshot to rollback to")
                                    })
                                // The popup is posted to the main thread because this method may
                                // run on a worker thread.
                                main.runNow {
                                    DefaultPopupManager.showPopupErrorText(context, context.getString(de.brilaro.cewe.applib.R.string.app_error_refinement_generic))

                                }
                            }

                            // This save also runs after a rollback, so the restored project is
                            // saved and its id is still returned as a success.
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
                                // The cover uses its cut height and base width. Inner groups are
                                // laid out as spreads, so their width is twice the single-page cut
                                // width; for example, a 210 wide page gives 420.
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
                                    width,
                                    height,
                                    group
                                )
                                // The matrices are saved after each group is recomputed, so the
                                // following resize starts from positions in the old dimensions.
                                peeLogic.saveMatrices(group)

                            }

                            //clear refinement data if product has none
                            if ((it.get() as ProjectDocumentBook).refinementAddon != 0)
                            {
                                if (ceweResources.articleProvider.getCover(newArticleId) != ArticleCover.Hard)
                                {
                                    bookEditor.setRefinement(RefinementType.NONE, 0)
                                }
                                else
                                {
                                    var restorableRefinement = false
                                    val oldRefinementType = bookEditor.document.refinementType
                                    // The old refinement type is kept with the new article's
                                    // add-on id only if the new article offers the same type;
                                    // otherwise it is cleared.
                                    for (data in UtilProductInfo.getAvailableRefinements(
                                        context,
                                        newArticleId
                                    ))
                                    {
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
                                    width,
                                    height,
                                    true,
                                    group
                                )
                            }

                            // The title is re-read after scaling so it can be copied onto the
                            // spine below.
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
                        DefaultFutureManager.showExceptionDialog(context, e, null, null, null)
                        return Optional.none()
                    }
                    catch (e: InterruptedException)
                    {
                        return Optional.none()
                    }

                    // Only the in-place path reaches this line. The regeneration path has already
                    // saved and returned.
                    project.save(CWProject.SafeKind.User)
                    return Optional.some(project.id)

                }
                else return Optional.none()
            }
            return Optional.none()
        }
    }
}
