/*
 * Adds helpers to Area and AreaImage: size and center as float arrays, the image matrix as an
 * IMatrix, and a lookup of the video properties tied to an area.
 */
package de.brilaro.ppmconverter.util

import com.brilaro.wdg.IGraphics
import com.brilaro.wdg.IMatrix

import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.cewe.wdyppm.v1.Markers
import de.brilaro.cewe.wdyppm.v1.PropertiesVideo

val Area.size: FloatArray get() = sizeOf(width, height)

val Area.center: FloatArray
    get() = vectorOf(left + width / 2f, top + height / 2f)

fun AreaImage.getImageIMatrix(graphics: IGraphics): IMatrix {
    val res = FloatArray(9)
    getImageMatrix(res)
    return res.toIMatrix(graphics)
}

fun Area.getVideoProperties(): PropertiesVideo? {
    // Holds the Area's lock while reading; returns the first PropertiesVideo of the parent
    // document whose areaSetMeta equals one of the area's AREA_SET_META markers, tried in marker
    // order, else null.
    return synchronized(this) {
        val meta = markers[Markers.Namespace.AREA_SET_META]
        if (meta.size >= 1) {
            val set = markers[Markers.Namespace.AREA_SET_META]
            for (s in set) {
                parentDocument.getProperties(PropertiesVideo::class.java).forEach { video ->
                    if (video.areaSetMeta == s) {
                        return video
                    }
                }
            }
            null
        } else {
            null
        }
    }
}
