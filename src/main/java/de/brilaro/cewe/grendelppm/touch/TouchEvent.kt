package de.brilaro.cewe.grendelppm.touch

import de.brilaro.android_native.vut_jni.vec2d

/**
 * A touch at a point of the widget, answered with the elements rendered there once the next
 * build has run.
 */
abstract class TouchEvent(val touchPoint: vec2d) {
    abstract fun dispatch(elements: List<TouchedElement> = emptyList())
}
