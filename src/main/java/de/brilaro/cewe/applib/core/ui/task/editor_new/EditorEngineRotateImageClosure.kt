/*
 * Rotates an image area's matrix by a fixed delta about the area's center. Since preRotate works
 * in the matrix's source space, the center is first mapped through areaMatrix.inverse(). For
 * example, a 200 by 100 area starts from (100, 50).
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new

import android.graphics.Matrix
import de.brilaro.cewe.applib.core.utils.inverse
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaImage

internal class EditorEngineRotateImageClosure(
    private val delta: Float
) : (AreaImage, Matrix) -> Unit {
    override fun invoke(
        areaImage: AreaImage,
        areaMatrix: Matrix
    ) {
        val area: Area = areaImage.area
        // rotate around the area center, mapped into image coordinates
        val center = floatArrayOf(area.width.toFloat() / 2f, area.height.toFloat() / 2f)
        areaMatrix.inverse().mapPoints(center)
        areaMatrix.preRotate(delta, center[0], center[1])
    }
}
