/*
 * Adds one image to a container, or adds nothing when the surface colour is fully transparent or
 * the resource has no id. It builds the colour, resource and rect states in that order. A single
 * Image is created the first time and reused on later builds. Bounds, id and surface colour are
 * written before the resource's loading state decides whether the image is added. Build returns
 * false on every path.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.context.bindings.LoadingState
import de.brilaro.cewe.grendelppm.util.setSurfaceColor
import de.brilaro.cewe.grendelppm.util.bounds
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateColor
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRect
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateResource
import de.brilaro.grendel.xml.Container
import de.brilaro.grendel.xml.Image

open class WidgetImageSimple(
    private val rect: WidgetStateRect,
    private val resource: WidgetStateResource,
    private val surfaceColor: WidgetStateColor = WidgetStateColor.OPAQUE
) : Widget {

    private lateinit var grendelImage: Image

    override fun build(buildContext: BuildContext, container: Container): Boolean {
        surfaceColor.build(buildContext)
        // fully transparent surface: nothing to draw
        if ((surfaceColor.color shr 24 and 0xff) == 0) {
            return false
        }

        resource.build(buildContext)
        // A null id ends the build before any Image is created.
        val id = resource.id ?: return false
        // The image is created once per widget instance. Its properties are overwritten on each
        // build rather than rebuilt.
        if (!::grendelImage.isInitialized) {
            grendelImage = Image(buildContext.grendelContext)
        }

        rect.build(buildContext)
        grendelImage.bounds = rect.bounds
        grendelImage.setId(id)
        grendelImage.setSurfaceColor(surfaceColor.color)
        when (buildContext.makeAvailable(resource)) {
            is LoadingState.Error, is LoadingState.Loading -> {
                // nothing is added while loading or on error
            }

            is LoadingState.ErrorButAvailable, is LoadingState.Success -> {
                container.add(grendelImage)
            }
        }
        // The result is false whether or not the image was added.
        return false
    }
}
