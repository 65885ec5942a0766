package de.brilaro.cewe.grendelppm.touch

import de.brilaro.android_native.vut_jni.vec2d
import de.brilaro.cewe.grendelppm.TextureViewWidget

/**
 * A touch requested by the program to learn what is rendered at a point.
 */
class TouchEventSynthetic(point: vec2d, private val callback: TextureViewWidget.TouchCallback) : TouchEvent(point) {
    override fun dispatch(elements: List<TouchedElement>) {
        callback.invoke(elements)
    }
}
