/*
 * Rotates a single child about the center of the child's bounds by an angle held through
 * autoRebuild.observable, and reports the box of the rotated child as its own bounds. Each build
 * first runs autoRebuild.build. An angle that is a multiple of 360 builds the child directly; any
 * other angle builds it inside one reused Matrix.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.android_native.vut_jni.mat3d
import de.brilaro.android_native.vut_jni.vec4d
import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.util.boundingBox
import de.brilaro.cewe.grendelppm.util.mapRectCorners
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateAutoRebuild
import de.brilaro.grendel.xml.Container
import de.brilaro.grendel.xml.Matrix

class WidgetChildRotation(degrees: Double, val child: WidgetWithBounds) : WidgetWithBounds {
    private val autoRebuild = WidgetStateAutoRebuild()
    private lateinit var grendelMatrix: Matrix

    @get:Synchronized
    @set:Synchronized
    var degrees by autoRebuild.observable(degrees)

    @get:Synchronized
    val rotationMatrix: mat3d get() = mat3d().rotate(degrees, child.bounds.rectCenter())

    /**
     * Maps the corners of the child's bounds through the rotation and takes their bounding box, so
     * a 100 by 50 child at 90 degrees reports 50 by 100 around the same center.
     */
    @get:Synchronized
    override val bounds: vec4d
        get() = rotationMatrix.mapRectCorners(child.bounds).boundingBox()

    override fun build(buildContext: BuildContext, container: Container): Boolean {
        autoRebuild.build(buildContext)

        if (degrees % 360.0 == 0.0) {
            // skip the rotation matrix if we do not rotate
            return child.build(buildContext, container)
        }

        if (!this::grendelMatrix.isInitialized) {
            grendelMatrix = Matrix(buildContext.grendelContext)
        }
        grendelMatrix.clear()
        grendelMatrix.setTransform(rotationMatrix)
        container.add(grendelMatrix)
        return child.build(buildContext, grendelMatrix)
    }
}
