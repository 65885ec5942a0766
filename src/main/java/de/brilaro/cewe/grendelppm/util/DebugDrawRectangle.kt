package de.brilaro.cewe.grendelppm.util

import android.graphics.Color
import de.brilaro.android_native.vut_jni.vec4d
import de.brilaro.grendel.Context
import de.brilaro.grendel.xml.Rectangle

/**
 * A red outline of the given bounds, to show touchable regions while debugging.
 */
class DebugDrawRectangle(context: Context?, bounds: vec4d) : Rectangle(context) {
    init {
        this.bounds = bounds
        setFillColor(0)
        setStrokeColor(Color.RED)
        strokeWidth = 2.0
    }
}
