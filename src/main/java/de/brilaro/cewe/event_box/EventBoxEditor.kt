/*
 * Builds and queries the layout of a ProjectDocumentEventBox. setupDocument loads the construction
 * manual for an article and runs makeGroups, which calls setupGroups. setupGroups creates the
 * outer and inner cover groups, and gives each one every subgroup plus cut, bleed and safe planes
 * taken from its manual page. setupImageAreas then adds an image area per cover, sized to that
 * cover's bleed plane. The instance methods find that image area and create the mask area on first
 * use. Every step locks on the document object, and the nested synchronized calls re-enter the
 * monitor already held.
 */
package de.brilaro.cewe.event_box

import com.brilaro.wdg.RectF

import de.brilaro.cewe.ModelEditor
import de.brilaro.cewe.resources.CWResources
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.event_boxes.ConstructionManualEventBox
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.event_boxes.Page
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.cewe.wdyppm.v1.AreaSVGArtwork
import de.brilaro.cewe.wdyppm.v1.AreaType
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.Plane
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.cewe.wdyppm.v1.ProjectDocument
import de.brilaro.cewe.wdyppm.v1.SubGroupId

open class EventBoxEditor(document: ProjectDocumentEventBox) :
    ModelEditor<ProjectDocumentEventBox> {
    /**
     * setModel can replace this, and the instance methods lock on whichever document it holds at
     * the time of the call.
     */
    private lateinit var mDocument: ProjectDocumentEventBox

    init {
        mDocument = document;
    }

    override fun setModel(document: ProjectDocumentEventBox) {
        mDocument = document;
    }

    fun getModel(): ProjectDocumentEventBox {
        return mDocument;
    }

    /**
     * Returns the first area in the group's sortedAreas order that has an AreaImage abstraction.
     * It throws if there is none, for example before setupImageAreas has run.
     */
    fun getImageArea(group: GroupId): Area = synchronized(mDocument) {
        val v = mDocument.getGroup(group)
        val sortedAreas = v.sortedAreas
        sortedAreas.firstOrNull {
            it.hasAbstraction(AreaImage::class.java)
        } ?: throw EventBoxEditorException("no image area found for groupid \"${group.name}\". project initialized?")
    }

    fun getMaskArea(groupId: GroupId): AreaSVGArtwork = synchronized(mDocument) {
        // The mask is found by the group name plus "Mask", such as "OuterCoverMask". A
        // ValidationException is treated as not found, and the area is created in subgroup
        // NOUSER_8, so later calls get the same area back.
        val area = try {
            mDocument.getArea(groupId.name + "Mask")
        } catch (ex: ProjectDocument.ValidationException) {
            val area = mDocument.addArea(groupId, SubGroupId.NOUSER_8, groupId.name + "Mask", AreaType.SVGArtwork)
            // a newly created mask area takes the bounds of the page cut plane
            val pageCutBox = mDocument.getPlaneBounds(groupId, PlaneType.SinglePageCut)
            area.set(pageCutBox)
            area
        }
        return@synchronized area.getAbstraction(AreaSVGArtwork::class.java)
    }

    companion object {

        @JvmStatic
        fun makeGroups(
            box: ProjectDocumentEventBox,
            constructionManual: ConstructionManualEventBox
        ) {
            synchronized(box) {
                setupGroups(box, constructionManual)
            }
        }

        @JvmStatic
        fun setupDocument(box: ProjectDocumentEventBox, resources: CWResources, article: Int) {
            try {
                // The manual is fetched outside the lock, and any exception from it or from group
                // setup is rethrown wrapped in EventBoxEditorException.
                val constructionManualEventBox =
                    resources.constructionManualsProvider.getConstructionManualEventBox(article)
                synchronized(box) {
                    makeGroups(box, constructionManualEventBox)
                    // The article number is stored as its decimal string, for example 1234 becomes
                    // "1234".
                    box.articleId = article.toString()
                }
            } catch (e: Exception) {
                throw EventBoxEditorException(cause = e)
            }
        }

        @JvmStatic
        fun setupImageAreas(box: ProjectDocumentEventBox) {
            synchronized(box) {
                for (id in arrayOf(GroupId.OuterCover, GroupId.InnerCover)) {
                    // Each call adds another area, so calling this twice leaves two image areas
                    // per cover.
                    val area = box.addArea(id, SubGroupId.USER_5, AreaType.Image)
                    area.set(box.getPlaneBounds(id, PlaneType.SinglePageBleed))
                }
            }
        }

        @JvmStatic
        fun setupGroups(
            box: ProjectDocumentEventBox,
            constructionManual: ConstructionManualEventBox
        ) {
            synchronized(box) {
                // outer cover
                run {
                    val group = GroupId.OuterCover
                    box.addGroup(group)
                    setupSubGroups(box, group)
                    setupGroupPlanes(box, group, constructionManual.getOuterPage())
                }

                // inner cover
                run {
                    val group = GroupId.InnerCover
                    box.addGroup(group)
                    setupSubGroups(box, group)
                    setupGroupPlanes(box, group, constructionManual.getInnerPage())
                }
            }
        }

        @JvmStatic
        fun setupSubGroups(box: ProjectDocumentEventBox, groupId: GroupId) {
            synchronized(box) {
                // Adds every SubGroupId value to the group, in enum declaration order.
                for (id in SubGroupId.values()) {
                    box.addSubGroup(groupId, id)
                }
            }
        }

        @JvmStatic
        fun setupGroupPlanes(
            box: ProjectDocumentEventBox,
            groupId: GroupId,
            page: Page
        ) {
            synchronized(box) {
                // For example, a page width of 21 becomes a cut plane width of 210.
                val conv = 10f // scale factor for the page dimensions
                val pageCut = RectF(
                    0f,
                    0f,
                    page.getWidth() * conv,
                    page.getHeight() * conv
                )

                // put the page cut
                box.putPlane(groupId, PlaneType.SinglePageCut, Plane(pageCut))

                // the bleed is only an extension to the page cut
                val bleed = RectF(pageCut)
                // A negative inset grows the rectangle. A horizontal bleed margin of 3 moves left
                // to -30 and right to the cut width plus 30.
                bleed.inset(
                    -page.getBleedMarginHorizontal().toFloat() * conv,
                    -page.getBleedMarginVertical().toFloat() * conv
                )
                box.putPlane(groupId, PlaneType.SinglePageBleed, Plane(bleed))

                // the safe area
                val safe = RectF(pageCut)
                // A positive inset shrinks it. A horizontal safe margin of 5 gives left 50 and
                // right at the cut width minus 50.
                safe.inset(
                    page.getSafeMarginHorizontal().toFloat() * conv,
                    page.getSafeMarginVertical().toFloat() * conv
                )
                box.putPlane(groupId, PlaneType.SinglePageSafe, Plane(safe))
            }
        }
    }
}
