/*
 * Shows an SVG area as a refinable image inside the area's rotation wrapper. It uses the area's
 * own rect and id, an SVG resource, and a refinement type read from the area through a lambda.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.cewe.grendelppm.util.refinementType
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateColor
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRectArea
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRefinement
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateResourceSVG
import de.brilaro.cewe.wdyppm.v1.AreaSVG

open class WidgetSVG(
    areaSVG: AreaSVG,
    surfaceColor: WidgetStateColor,
) : WidgetAreaRotation(
    areaSVG.area, *arrayOf(
        WidgetImageSimpleWithRefinement(
            areaSVG.area.id,
            WidgetStateRectArea(areaSVG.area),
            WidgetStateResourceSVG(areaSVG),
            WidgetStateRefinement { areaSVG.refinementType },
            surfaceColor
        )
    )
)
