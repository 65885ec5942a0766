/*
 * Draws a child through an alpha mask, with the mask image taken from a resource and the mask area
 * taken from a rect. The AlphaMask and its inner Matrix are created on the first build and reused
 * after that. Each build resets the bounds, the mask id and the offset, then builds the child
 * inside the mask. With no resource id, the fallback widget is built instead, and while the
 * resource is loading or has failed, nothing is added.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.android_native.vut_jni.mat3d
import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.context.bindings.LoadingState
import de.brilaro.cewe.grendelppm.util.bounds
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRect
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateResource
import de.brilaro.grendel.xml.AlphaMask
import de.brilaro.grendel.xml.Container
import de.brilaro.grendel.xml.Matrix

open class WidgetMask(
    private val rect: WidgetStateRect,
    private val widgetStateResource: WidgetStateResource,
    private val child: Widget,
    private val childIfMaskResourceNotPresent: Widget? = child
) : Widget {
    private lateinit var grendelMask: AlphaMask
    private lateinit var grendelMaskContentMatrix: Matrix

    override fun build(buildContext: BuildContext, container: Container): Boolean {
        widgetStateResource.build(buildContext)
        // A null fallback makes a missing id build nothing and return false. By default the
        // fallback is the child itself, built without a mask.
        val maskResourceId = widgetStateResource.id ?: return childIfMaskResourceNotPresent?.build(buildContext, container) ?: false

        if (!this::grendelMask.isInitialized) {
            grendelMask = AlphaMask(buildContext.grendelContext)
        }

        if (!this::grendelMaskContentMatrix.isInitialized) {
            grendelMaskContentMatrix = Matrix(buildContext.grendelContext)
            grendelMask.add(grendelMaskContentMatrix)
        }

        rect.build(buildContext)
        grendelMask.bounds = rect.bounds
        grendelMask.setMask(maskResourceId)

        // The reused matrix is emptied so that content from earlier builds does not pile up. The
        // translation then shifts the content by minus the rect's xy, so a rect at (100, 50)
        // offsets the child by (-100, -50).
        grendelMaskContentMatrix.clear()
        grendelMaskContentMatrix.setTransform(mat3d().translate(rect.bounds.xy.unaryMinus()))

        val maskState = buildContext.makeAvailable(widgetStateResource)

        when (maskState) {
            // the mask resource is not ready or failed to load, so the mask is not added
            is LoadingState.Loading,
            is LoadingState.Error -> {
                return false
            }

            is LoadingState.Success,
            is LoadingState.ErrorButAvailable -> {
            }
        }

        container.add(grendelMask)
        // the child is built into the content matrix inside the mask
        return child.build(buildContext, grendelMaskContentMatrix)
    }
}
