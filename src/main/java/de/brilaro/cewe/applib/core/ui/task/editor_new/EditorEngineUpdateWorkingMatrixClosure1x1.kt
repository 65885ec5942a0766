/*
 * Runs updateFunc on the given matrix for the captured area image and then sets the engine's
 * mCurrentAreaChanged flag to true.
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new

import android.graphics.Matrix
import de.brilaro.cewe.wdyppm.v1.AreaImage

internal class EditorEngineUpdateWorkingMatrixClosure1x1(
    private val updateFunc: (AreaImage, Matrix) -> Unit, private val areaImage: AreaImage,
    private val engine: EditorEngine
) : (Matrix) -> Unit {
    override fun invoke(it: Matrix) {
        updateFunc(areaImage, it)
        engine.mCurrentAreaChanged.set(true)
    }
}
