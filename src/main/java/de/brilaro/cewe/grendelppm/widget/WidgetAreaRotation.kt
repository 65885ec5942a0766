/*
 * Wraps child widgets in a rotation taken from an Area. Each build refreshes the area's rect
 * state, then builds the children either straight into the given container or, when rotated, into
 * one reused Matrix that turns them about the center of the area's bounds.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.android_native.vut_jni.mat3d
import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRectArea
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.grendel.xml.Container
import de.brilaro.grendel.xml.Matrix

open class WidgetAreaRotation(private val area: Area, vararg children: Widget) : WidgetContainer(*children) {
    private val rect: WidgetStateRectArea = WidgetStateRectArea(area)
    private lateinit var grendelMatrix: Matrix

    override fun build(buildContext: BuildContext, container: Container): Boolean {
        rect.build(buildContext)
        // A rotation of 0, 360 or -720 leaves remainder 0, so no matrix is added.
        if (rect.rotation % 360 == 0) {
            // skip the rotation matrix if we do not rotate
            return super.build(buildContext, container)
        }

        if (!this::grendelMatrix.isInitialized) {
            grendelMatrix = Matrix(buildContext.grendelContext)
        }

        grendelMatrix.clear()
        grendelMatrix.setTransform(mat3d().rotate(rect.rotation.toDouble(), rect.bounds.rectCenter()))
        container.add(grendelMatrix)
        return super.build(buildContext, grendelMatrix)
    }
}
