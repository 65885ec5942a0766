/*
 * Builds its children inside one reused Matrix node. The node gets this widget's bounds and a
 * translation by the negative of their xy, so child coordinates are measured from the bounds'
 * corner.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.android_native.vut_jni.mat3d
import de.brilaro.android_native.vut_jni.vec4d
import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.util.bounds
import de.brilaro.grendel.xml.Container
import de.brilaro.grendel.xml.Matrix

class WidgetCroppedToBounds(
    override val bounds: vec4d,
    vararg children: Widget
) :
    WidgetContainer(*children),
    WidgetWithBounds {
    /**
     * Created on first build because it needs the grendel context, then reused.
     */
    private lateinit var grendelCropContentMatrix: Matrix
    override fun build(buildContext: BuildContext, container: Container): Boolean {
        if (!this::grendelCropContentMatrix.isInitialized) {
            grendelCropContentMatrix = Matrix(buildContext.grendelContext)
        }
        // Clearing drops the nodes of the previous build, so rebuilding does not duplicate them.
        grendelCropContentMatrix.clear()
        grendelCropContentMatrix.bounds = bounds
        // Example: xy (10, 20) gives a translation of (-10, -20), so a child point at (10, 20)
        // lands at (0, 0).
        grendelCropContentMatrix.setTransform(mat3d().translate(bounds.xy.unaryMinus()))
        container.add(grendelCropContentMatrix)
        // Children go into the matrix, not into the passed container.
        return super.build(buildContext, grendelCropContentMatrix)
    }
}
