/*
 * Plain Image whose constructor throws IllegalArgumentException for any non-positive dimension, or
 * for a zoom below 1.0 or NaN.
 */
package de.brilaro.cewe.cwImageAssigner

import de.brilaro.android_native.vut_jni.vec2i

open class BasicImage(
    override var size: vec2i,
    override var digitalZoom: Double = 1.0
) : Image {
    init {
        if (size.x <= 0 || size.y <= 0) throw IllegalArgumentException("Bad size: $size")
        if (!(digitalZoom >= 1.0)) throw IllegalArgumentException("Bad digital zoom: $digitalZoom")
    }
}
