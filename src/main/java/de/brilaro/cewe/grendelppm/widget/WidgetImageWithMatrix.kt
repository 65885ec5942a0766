package de.brilaro.cewe.grendelppm.widget

import de.brilaro.android_native.vut_jni.mat3d
import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.context.bindings.LoadingState
import de.brilaro.cewe.grendelppm.util.bounds
import de.brilaro.cewe.grendelppm.util.setSurfaceColor
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateColor
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateMatrix
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRect
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateResource
import de.brilaro.grendel.xml.Container
import de.brilaro.grendel.xml.Image
import de.brilaro.grendel.xml.Matrix

/**
 * An image placed in a rect by its inner matrix (image coordinates to rect coordinates), e.g.
 * the photo of an image area.
 *
 * @param preserveSize whether the image keeps its own size under the matrix
 */
open class WidgetImageWithMatrix(
    private val rect: WidgetStateRect,
    private val matrix: WidgetStateMatrix,
    private val resource: WidgetStateResource,
    private val preserveSize: Boolean,
    private val surfaceColor: WidgetStateColor = WidgetStateColor.OPAQUE
) : Widget {

    /**
     * Created on the first build that draws, holding the image; reused afterwards.
     */
    lateinit var grendelMatrix: Matrix
    private lateinit var grendelImage: Image

    override fun build(buildContext: BuildContext, container: Container): Boolean {
        surfaceColor.build(buildContext)
        // fully transparent surface: nothing to draw
        if ((surfaceColor.color shr 24 and 0xff) == 0) {
            return false
        }
        resource.build(buildContext)
        val id = resource.id ?: return false
        rect.build(buildContext)
        matrix.build(buildContext)

        if (!this::grendelMatrix.isInitialized) {
            grendelMatrix = Matrix(buildContext.grendelContext)
            grendelImage = Image(buildContext.grendelContext)
            grendelMatrix.add(grendelImage)
        }
        grendelMatrix.bounds = rect.bounds
        grendelMatrix.setTransform(mat3d().translate(rect.bounds.xy) * matrix.matrix)
        grendelImage.setId(id)
        grendelImage.setPreserveSize(preserveSize)
        grendelImage.setSurfaceColor(surfaceColor.color)

        when (buildContext.makeAvailable(resource)) {
            is LoadingState.Error, is LoadingState.Loading -> {
            }

            is LoadingState.ErrorButAvailable, is LoadingState.Success -> {
                container.add(grendelMatrix)
            }
        }
        return false
    }
}
