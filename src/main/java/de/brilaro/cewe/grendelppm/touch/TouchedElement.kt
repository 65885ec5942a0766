package de.brilaro.cewe.grendelppm.touch

import de.brilaro.android_native.vut_jni.vec2d

/**
 * Something rendered that a touch point hit, with the point in its local coordinates.
 */
interface TouchedElement {
    val element: Any
    val localPoint: vec2d
}
