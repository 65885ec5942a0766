package de.brilaro.cewe.grendelppm.touch

import de.brilaro.android_native.vut_jni.vec2d
import de.brilaro.cewe.wdyppm.v1.Area

/**
 * An area of the project hit by a touch.
 */
class TouchedArea(val area: Area, override val localPoint: vec2d) : TouchedElement {
    override val element: Any
        get() = area
}
