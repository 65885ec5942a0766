/*
 * Builds a mat3d state from a 3x3 float array that the supplied function fills on each build. The
 * one scratch array is reused, so every build overwrites the previous values before they are
 * copied into a new mat3d.
 */
package de.brilaro.cewe.grendelppm.widget.state

import de.brilaro.android_native.vut_jni.mat3d
import de.brilaro.cewe.grendelppm.context.BuildContext

class WidgetStateMatrixByFloatMatrixProvider(private val matrixFProvider: FloatArray.() -> Unit) : WidgetStateMatrix {
    override lateinit var matrix: mat3d
        private set

    private val tmpFMatrix = FloatArray(3 * 3)

    override fun build(buildContext: BuildContext) {
        matrixFProvider(tmpFMatrix)
        matrix = mat3d(tmpFMatrix)
        // The interface's default build runs only after matrix has been assigned.
        super.build(buildContext)
    }
}
