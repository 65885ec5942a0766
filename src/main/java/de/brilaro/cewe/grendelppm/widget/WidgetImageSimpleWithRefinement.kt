/*
 * Chooses what to draw from the refinement type resolved on each build: a plain image, a refined
 * image, or both. All three variants are lazy, so each is created on first use and reused on later
 * builds. They share the same rect, resource and surface colour, so switching types between builds
 * keeps each variant's state.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateColor
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRect
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRefinement
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateResource
import de.brilaro.cewe.wdyppm.v1.RefinementType
import de.brilaro.grendel.xml.Container

open class WidgetImageSimpleWithRefinement(
    areaId: String,
    rect: WidgetStateRect,
    resource: WidgetStateResource,
    private val refinement: WidgetStateRefinement,
    surfaceColor: WidgetStateColor = WidgetStateColor.OPAQUE
) : Widget {

    private val baseWidget: Widget by lazy { WidgetImageSimple(rect, resource, surfaceColor) }

    /**
     * Used alone for every refinement type except NONE and DIGITAL_EMBOSSING.
     */
    private val refinedWidget: Widget by lazy {
        WidgetMask(
            rect, resource,
            WidgetRefinementGradient(areaId, rect, refinement, surfaceColor)
        )
    }

    /**
     * Used for DIGITAL_EMBOSSING. It reuses the same base and refined instances, passing the base
     * first and the refined one second.
     */
    private val refinedAboveBaseWidget: Widget by lazy { WidgetContainer(baseWidget, refinedWidget) }

    private lateinit var child: Widget

    override fun build(buildContext: BuildContext, container: Container): Boolean {
        // The refinement state must be built before its type is read.
        refinement.build(buildContext)
        child = when (refinement.refinementType) {
            RefinementType.NONE -> baseWidget
            RefinementType.DIGITAL_EMBOSSING -> refinedAboveBaseWidget
            else -> refinedWidget
        }
        return child.build(buildContext, container)
    }
}
