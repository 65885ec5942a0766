/*
 * Copies an area's rectangle and rotation into widget state on each build. Both are read while
 * holding the area's lock, so they come from one snapshot.
 */
package de.brilaro.cewe.grendelppm.widget.state

import de.brilaro.android_native.vut_jni.vec4d
import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.util.rect4d
import de.brilaro.cewe.wdyppm.v1.Area

open class WidgetStateRectArea(private val area: Area) : WidgetStateRect {
    final override lateinit var bounds: vec4d
        private set

    /**
     * Stays 0 until build runs for the first time.
     */
    var rotation: Int = 0
        private set


    override fun build(buildContext: BuildContext) {
        synchronized(area) {
            bounds = area.rect4d()
            rotation = area.rotation
        }
    }
}
