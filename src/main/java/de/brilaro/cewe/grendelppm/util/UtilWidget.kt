/*
 * Extensions that connect widget areas and XML elements to the native vector types. The
 * abstraction lookups check hasAbstraction before calling getAbstraction, so a missing type
 * becomes null or a skipped element. refinementType reads the document's first
 * PropertiesRefinement, but only when refinement is enabled. The geometry accessors copy
 * positions, sizes, plane insets and matrices into vec2d, vec4d and mat3d values.
 */
package de.brilaro.cewe.grendelppm.util

import com.brilaro.wdg.RectF
import de.brilaro.android_native.vut_jni.mat3d
import de.brilaro.android_native.vut_jni.rectd
import de.brilaro.android_native.vut_jni.vec2d
import de.brilaro.android_native.vut_jni.vec4d
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaBase
import de.brilaro.cewe.wdyppm.v1.AreaRefinement
import de.brilaro.cewe.wdyppm.v1.AreaSVG
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.cewe.wdyppm.v1.PropertiesRefinement
import de.brilaro.cewe.wdyppm.v1.RefinementType
import de.brilaro.grendel.xml.Element

inline fun <reified T : Any> Iterable<Area>.abstractionsOf(): List<T> = mapNotNull {
    if (it.hasAbstraction(T::class.java)) {
        it.getAbstraction(T::class.java)
    } else {
        null
    }
}

inline fun <reified T : Any> Area.getAbstractionOrNull(): T? {
    @Suppress("DEPRECATION")
    return if (hasAbstraction(T::class.java)) getAbstraction(T::class.java)
    else null
}

inline fun <reified T : Any, R> Area.mapAbstraction(block: (abstraction: T) -> R): R? {
    @Suppress("DEPRECATION")
    return if (hasAbstraction(T::class.java)) block(getAbstraction(T::class.java))
    else null
}

/**
 * Gives NONE when refinement is enabled but the parent document has no PropertiesRefinement, or
 * when the first one has a null type.
 */
val <T> T.refinementType: RefinementType where T : AreaRefinement, T : AreaBase
    get() {
        return if (isRefinementEnabled) {
            val parentDocument = this.area.parentDocument
            parentDocument.getProperties(PropertiesRefinement::class.java)
                    .firstOrNull()
                    ?.refinementType
                    ?: RefinementType.NONE
        } else {
            RefinementType.NONE
        }
    }

/**
 * return planes bounds union
 */
fun Group.getPlaneBounds(vararg planeTypes: PlaneType): vec4d =
        planeTypes.fold(vec4d()) { acc, planeType ->
            acc.rectUnion(getPlane(planeType).inset.run { vec4d(left, top, right, bottom) })
        }


/**
 * getInnerMatrix fills a nine-element float buffer, and that buffer is then wrapped in a mat3d.
 */
val AreaSVG.innerMat3d: mat3d
    get() = FloatArray(9).let {
        getInnerMatrix(it)
        mat3d(it)
    }

fun Area.position2d(): vec2d = vec2d(left, top)

fun Area.size2d(): vec2d = vec2d(width, height)

/**
 * Loads the bounds into a fresh RectF through get, then copies the edges as left, top, right,
 * bottom.
 */
fun Area.rect4d(): vec4d = RectF().let {
    get(it)
    vec4d(it.left, it.top, it.right, it.bottom)
}

/**
 * The setter writes x and y first, then width and height. Width and height come from the rect's
 * width and height, not from its right and bottom edges.
 */
var Element.bounds: vec4d
    get() = rectd(x, y, width, height)
    set(value) {
        x = value.x
        y = value.y
        width = value.rectWidth()
        height = value.rectHeight()
    }
