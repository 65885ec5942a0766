/*
 * Applies a state-driven transform to its children by wrapping them in one reused Matrix node.
 * When the transform is identity, the children are built straight into the given container and no
 * Matrix node is added.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateMatrix
import de.brilaro.grendel.xml.Container
import de.brilaro.grendel.xml.Matrix

open class WidgetMatrix(
    private val matrix: WidgetStateMatrix,
    vararg children: Widget,
) : WidgetContainer(*children) {
    private lateinit var grendelMatrix: Matrix

    override fun build(buildContext: BuildContext, container: Container): Boolean {
        matrix.build(buildContext)
        if (matrix.isIdentity) {
            // fallback
            return super.build(buildContext, container)
        }
        if (!this::grendelMatrix.isInitialized) {
            grendelMatrix = Matrix(buildContext.grendelContext)
        }
        grendelMatrix.setTransform(matrix.matrix)
        container.add(grendelMatrix)
        return super.build(buildContext, grendelMatrix)
    }
}
