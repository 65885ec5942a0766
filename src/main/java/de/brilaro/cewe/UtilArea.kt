/*
 * Keeps a video's storage add-on and its QR image area in step within a group, and supplies corner
 * geometry for rotated areas. getVideoStorage reads the add-on back from areas that share the
 * video's AREA_SET_META value. setVideoStorage checks a category and turns it into an add-on id.
 * setVideoStorageWithId then clears the old add-on links, trims the QR areas down to one, and
 * either reuses that one or creates a new image area. A new area is placed from a reference area
 * and pushed into the group's safe plane. The remaining helpers map an area's corners through a
 * rotation about its centre, test those corners against planes, and find other areas that share a
 * marker value.
 */
package de.brilaro.cewe

import com.brilaro.wdg.IMatrix
import com.brilaro.wdg.RectF
import com.brilaro.wdg.UtilBitmap
import com.brilaro.wdg.skia.SkiaGraphics

import de.brilaro.cewe.ppm.AreaSubType
import de.brilaro.cewe.resources.AddonCategory
import de.brilaro.cewe.resources.CWResources
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.cewe.wdyppm.v1.AreaType
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.Markers
import de.brilaro.cewe.wdyppm.v1.Plane
import de.brilaro.cewe.wdyppm.v1.PlaneCategory
import de.brilaro.cewe.wdyppm.v1.PropertiesVideo
import de.brilaro.cewe.wdyppm.v1.SubGroupId
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM
import de.brilaro.cewe.xtci.EntityNotFoundException
import de.brilaro.core.math.UtilMath

import java.io.IOException

import std.datasource.abstractions.dao.Id
import std.datasource.abstractions.dao.Path

object UtilArea {

    /**
     * areaCollidesWithPlane insets the plane rect by this value on both axes before running the
     * collision test.
     */
    private const val PLANE_EDGE_THRESHOLD = 0.1f

    /**
     * setVideoStorage passes this set to the article provider, so only these storage categories
     * are accepted for the document's article.
     */
    private val sAddonsVideoStorage = arrayOf(
        AddonCategory.VideoStorage1Year, AddonCategory.VideoStorage3Years,
        AddonCategory.VideoStorage5Years, AddonCategory.VideoStorage10Years,
        AddonCategory.VideoStorage30Years
    )


    @JvmStatic
    @Throws(EntityNotFoundException::class)
    fun getVideoStorage(resources: CWResources, group: Group, video: PropertiesVideo): AddonCategory? {
        // The first ADDONS entry whose numeric value maps to at least one category decides the
        // result, and that value's first category is returned. An entry that is not a number makes
        // toInt throw NumberFormatException.
        val list = group.collectAreasByMarker(Markers.Namespace.AREA_SET_META, video.areaSetMeta)
        for (area in list) {
            for (s in area.markers[Markers.Namespace.ADDONS]) {
                val addonCategories = resources.articleProvider.getAddonCategories(s.toInt())
                if (addonCategories.isNotEmpty()) {
                    return addonCategories.first()
                }
            }
        }

        return null
    }

    /**
     *
     * @return the area QRDummy... which was created or reused
     */
    @JvmStatic
    @Throws(EntityNotFoundException::class)
    fun setVideoStorage(resources: CWResources, group: Group, video: PropertiesVideo, category: AddonCategory?): Area? {
        // A null category means the storage is being cleared. Otherwise the category must be among
        // the storage categories offered for the document's article, and the first add-on of that
        // category supplies the id.
        val addonId: String? = if (category != null) {
            val articleProvider = resources.articleProvider
            val parentDocument = group.parentDocument
            val articleAsInt = parentDocument.articleIdAsInt
            val availableCategories = articleProvider.getAddonCategories(articleAsInt, *sAddonsVideoStorage)
            if (!availableCategories.contains(category)) {
                throw EntityNotFoundException("your category is not available: $category")
            }
            resources.articleProvider.getAddOnsByArticle(group.parentDocument.articleIdAsInt, category)[0].id.toString()
        } else {
            null
        }
        return setVideoStorageWithId(resources, group, video, addonId)
    }

    /**
     *
     * @return the area QRDummy... which was created or reused
     */
    @JvmStatic
    @Throws(EntityNotFoundException::class)
    fun setVideoStorageWithId(resources: CWResources, group: Group, video: PropertiesVideo, addonId: String?): Area? {

        // Clearing deletes every QR-subtype area in the video's set and strips the add-on links
        // from all other areas in it, so getVideoStorage will then return null.
        if (addonId == null) {
            val areas = group.collectAreasByMarker(Markers.Namespace.AREA_SET_META, video.areaSetMeta)
            for (area in areas) {
                if (area.markers[Markers.Namespace.AREA_SUBTYPE, AreaSubType::class.java].has(AreaSubType.QR_CODE_FOR_VIDEO_STORAGE)) {
                    // this area should not exist anymore, because the storage was deleted: so delete it
                    group.parentDocument.removeArea(area.id)
                } else {
                    area.markers[Markers.Namespace.ADDONS].removeAll()
                }
            }
            return null
        }


        //save some qr details
        var posTop = 0f
        var posLeft = 0f
        var rotation = 0
        var topMostQRArea: Area? = null

        val existingQRCodes = mutableListOf<Area>()
        val areas = group.collectAreasByMarker(Markers.Namespace.AREA_SET_META, video.areaSetMeta)
        for (area in areas) {
            if (area.markers[Markers.Namespace.AREA_SUBTYPE, AreaSubType::class.java].has(AreaSubType.QR_CODE_FOR_VIDEO_STORAGE)) {
                existingQRCodes.add(area)
            } else {
                // reset all links
                area.markers[Markers.Namespace.ADDONS].removeAll()
            }
        }
        // remove everything but the first one
        while (existingQRCodes.size > 1) {
            group.parentDocument.removeArea(existingQRCodes.removeAt(existingQRCodes.size - 1).id)
        }

        // reuse leftover
        for (qrCode in existingQRCodes) {
            qrCode.markers[Markers.Namespace.ADDONS].removeAll()
        }

        // Only non-QR areas with an image abstraction can become the reference. A candidate
        // replaces the current one when its left or its top is greater. For example, current
        // (10,50) against candidate (20,5) is replaced, because 10 < 20.
        val relatedAreas = group.collectAreasByMarker(Markers.Namespace.AREA_SET_META, video.areaSetMeta)
        for (area in relatedAreas) {
            // forget all entangled qr codes!
            if (!area.markers[Markers.Namespace.AREA_SUBTYPE, AreaSubType::class.java].has(AreaSubType.QR_CODE_FOR_VIDEO_STORAGE) && area.hasAbstraction(
                    AreaImage::class.java
                )
            ) {
                // find the outermost
                if (topMostQRArea == null || topMostQRArea.left < area.left || topMostQRArea.top < area.top) {
                    topMostQRArea = area
                }
            }
        }

        if (existingQRCodes.isEmpty()) {
            val safeRect = group.filterPlanes { it.`is`(PlaneCategory.SAFE) && it.`is`(PlaneCategory.FULL) }[0].inset.asRectF()
            // add a new qr code, because none is existing
            if (topMostQRArea != null) {
                rotation = topMostQRArea.rotation
                posLeft = topMostQRArea.left
                posTop = topMostQRArea.top
            }

            // reuse the qr code name, if things already exist
            val qrMeta = if (!video.areaSetMeta.isNullOrEmpty()){
                video.areaSetMeta
            }else{
                "qr_" + group.parentDocument.nextUUID()
            }
            video.areaSetMeta = qrMeta

            // Id of the bundled qrcode.png resource, used both as the area's image and to read the
            // image size below.
            val id = Id.create("cw", Path.create("raw", "qrcode.png"))


            val area = group.parentDocument.addArea(group.id, SubGroupId.USER_5, AreaType.Image)
            area.markers[Markers.Namespace.ADDONS].put(addonId)
            area.markers[Markers.Namespace.AREA_SET_META].put(qrMeta)
            area.markers[Markers.Namespace.AREA_SUBTYPE, AreaSubType::class.java].put(AreaSubType.QR_CODE_FOR_VIDEO_STORAGE)

            // These markers fix the new area's content, removal, size, border and z-order, mark it
            // as solid, and mark its content as swappable.
            area.markerHelper.setFixedRemovalContent(true)
            area.markerHelper.setFixedRemovalArea(true)
            area.markerHelper.setFixedContentSwappable(true)
            area.markerHelper.setFixedWidthHeight(true)
            area.markerHelper.setFixedBorder(true)
            area.markerHelper.setFixedZ(true)
            area.markerHelper.setIsSolid(true)
            area.getAbstraction(AreaImage::class.java).setImage(id)

            // Every new QR area starts at 200 by 200 units, with the reference area's top-left and
            // rotation.
            area.left = posLeft
            area.top = posTop
            area.width = 200f
            area.height = 200f
            area.rotation = rotation


            // align the first rotated corner of the new area with the one of the reference area
            val pOld = FloatArray(8)
            val pNew = FloatArray(8)
            // getAreaConverted sets the rotation afresh on each call, so one matrix serves both
            // the reference and the new area.
            val matrix = SkiaGraphics.getInstance().createMatrix()
            // Without a non-QR image area sharing the video's AREA_SET_META marker, the new area
            // is its own reference, so it is not shifted.
            getAreaConverted(topMostQRArea ?: area, pOld, matrix)

            // Both areas rotate about their own centres, so equal left/top with different sizes
            // gives different rotated first corners. The difference moves the new area's first
            // corner onto the reference's. With rotation 0 both corners equal left/top and the
            // shift is zero.
            getAreaConverted(area, pNew, matrix)
            area.left = area.left + (pOld[0] - pNew[0])
            area.top = area.top + (pOld[1] - pNew[1])

            // FIXME do we really need to shift the qr code here into the safe area?
            moveAreaIntoSafeRect(area)

            // now set the scale
            try {
                // The image's rotated size drives scale_cropCenter on the image abstraction. A
                // failure to decode is converted to IOException and rethrown as
                // EntityNotFoundException.
                val vfsReader = resources.vfsPool
                val res = UtilBitmap.decodeInfo(SkiaGraphics.getInstance(), vfsReader, id)
                val size = res.getOrThrowCause(::IOException).rotatedSize

                UtilWDYPPM.scale_cropCenter(size, area.getAbstraction(AreaImage::class.java))
            } catch (ex: IOException) {
                throw EntityNotFoundException("must not happen", ex)
            }

            return area
        } else {
            // just attach the addon to this qr code
            existingQRCodes[0].markers[Markers.Namespace.ADDONS].put(addonId)
            return existingQRCodes[0]
        }


    }

    /**
     * Shifts the area step by step (at most 8 times) until its rotated corners lie inside the safe rect.
     */
    private fun moveAreaIntoSafeRect(a: Area) {
        // Each pass corrects one side only, in the order left, top, right, bottom, and returns
        // once no rotated corner lies outside. For example, a minimum corner x of 5 against a safe
        // left of 10 gives overLeft -5, which moves left by +5. The first SAFE and FULL plane of
        // the group is used.
        val safeRect = a.parentGroup.filterPlanes { it.`is`(PlaneCategory.SAFE) && it.`is`(PlaneCategory.FULL) }[0].inset.asRectF()
        val tmpPoints = FloatArray(8)
        val tmpMatrix = SkiaGraphics.getInstance().createMatrix()
        var tries = 0
        do {
            getAreaConverted(a, tmpPoints, tmpMatrix)
            val overLeft = Math.min(Math.min(tmpPoints[0], tmpPoints[2]), Math.min(tmpPoints[4], tmpPoints[6])) - safeRect.left
            if (overLeft < 0) {
                a.left = a.left - overLeft
            } else {
                val overTop = Math.min(Math.min(tmpPoints[1], tmpPoints[3]), Math.min(tmpPoints[5], tmpPoints[7])) - safeRect.top
                if (overTop < 0) {
                    a.top = a.top - overTop
                } else {
                    val overRight = Math.max(Math.max(tmpPoints[0], tmpPoints[2]), Math.max(tmpPoints[4], tmpPoints[6])) - safeRect.right
                    if (overRight > 0) {
                        a.left = a.left - overRight
                    } else {
                        val overBottom = Math.max(Math.max(tmpPoints[1], tmpPoints[3]), Math.max(tmpPoints[5], tmpPoints[7])) - safeRect.bottom
                        if (!(overBottom > 0)) {
                            return
                        }
                        a.top = a.top - overBottom
                    }
                }
            }
            tries++
        } while (tries < 8)
    }

    @JvmStatic
    fun getAreaConverted(a: Area, res: FloatArray, tmpMatrix: IMatrix): FloatArray {
        // The rotation is applied about the area's centre, so corners move but the centre stays
        // fixed.
        tmpMatrix.setRotate(a.rotation.toFloat(), a.left + a.width / 2f, a.top + a.height / 2f)

        getAreaPoints(a, res)
        tmpMatrix.mapPoints(res)
        return res
    }

    @JvmStatic
    fun getAreaPoints(a: Area, points: FloatArray) {
        // Corners are stored as x,y pairs in the order top-left, top-right, bottom-left,
        // bottom-right, so points needs at least 8 entries.
        points[0] = a.left
        points[1] = a.top

        points[2] = a.left + a.width
        points[3] = a.top

        points[4] = a.left
        points[5] = a.top + a.height

        points[6] = a.left + a.width
        points[7] = a.top + a.height
    }

    @JvmStatic
    fun getPlanePoints(r: RectF, points: FloatArray) {
        // Uses the same corner order as getAreaPoints, so the two arrays can be passed together to
        // UtilMath.areRectsColliding.
        points[0] = r.left
        points[1] = r.top

        points[2] = r.left + r.width()
        points[3] = r.top

        points[4] = r.left
        points[5] = r.top + r.height()

        points[6] = r.left + r.width()
        points[7] = r.top + r.height()
    }

    @JvmStatic
    fun areaCollidesWithPlane(area: Area, plane: Plane): Boolean {
        // Only the area's corners are rotated. The plane is tested as its unrotated inset rect.
        val planePoints = FloatArray(8)
        val planeRect = plane.inset.asRectF()
        planeRect.inset(PLANE_EDGE_THRESHOLD, PLANE_EDGE_THRESHOLD)
        getPlanePoints(planeRect, planePoints)
        val matrix = SkiaGraphics.getInstance().createMatrix()
        val targetPoints = FloatArray(8)

        getAreaConverted(area, targetPoints, matrix)
        return UtilMath.areRectsColliding(targetPoints, planePoints)
    }

    /**
     * Returns all (0..n) entangled areas (excluding this area itself) in given group
     */
    @JvmStatic
    fun getAllEntangledAreas(area: Area): List<Area> {
        return getAreasByNamespace(area, Markers.Namespace.AREA_SET_ENTANGLED)
    }

    /**
     * Returns all (0..n) meta areas (excluding this area itself) in given group
     */
    @JvmStatic
    fun getAllMetaAreas(area: Area): List<Area> {
        return getAreasByNamespace(area, Markers.Namespace.AREA_SET_META)
    }

    private fun getAreasByNamespace(area: Area, namespace: Markers.Namespace): List<Area> {
        // The marker values are copied into a set. Another area in the group matches if any of its
        // values in the same namespace is in that set, and results keep sortedAreas order. An
        // empty marker set matches nothing.
        val markerSet = area.markers[namespace]

        markerSet?.toSet()?.let { entries ->
            return area.parentGroup.sortedAreas.filter { it !== area && it.markers[namespace].any( entries::contains ) }
        }

        return emptyList()
    }

    @JvmStatic
    fun isEmptyIncludingEntangledAreas(area: Area): Boolean {
        // When the area has no entangled areas, all() is true, so the result depends on
        // area.isEmpty() alone.
        return area.isEmpty() && getAllEntangledAreas(area).all { it.isEmpty() }
    }
}
