/*
 * Computes passepartout bounds by enlarging an area for decoration while holding the area's lock.
 * The resulting rect is stored as left, top, right, bottom in a vec4d.
 */
package de.brilaro.cewe.grendelppm.widget.state

import de.brilaro.android_native.vut_jni.vec4d
import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.Rect
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM

class WidgetStateRectPassepartout(private val area: Area) : WidgetStateRect {
    override lateinit var bounds: vec4d
        private set

    override fun build(buildContext: BuildContext) {
        synchronized(area) {
            val rect: Rect = UtilWDYPPM.enlargeAreaForDecoration(area, null)
            bounds = vec4d(rect.left, rect.top, rect.right, rect.bottom)
        }
    }
}
