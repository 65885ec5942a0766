/*
 * Plain Placeholder that throws IllegalArgumentException unless both dimensions are positive; NaN
 * fails too.
 */
package de.brilaro.cewe.cwImageAssigner

import de.brilaro.android_native.vut_jni.vec2d

open class BasicPlaceholder(override var size: vec2d) : Placeholder {
    init {
        if (!(size.x > 0 && size.y > 0)) throw IllegalArgumentException("bad size: $size")
    }
}
