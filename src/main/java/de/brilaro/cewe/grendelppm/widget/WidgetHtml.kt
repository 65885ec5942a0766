/*
 * Renders an HTML area as a rotated stack: a rectangle filled with the area's background color,
 * the HTML resource drawn as an image with the area's refinement, then a drawing layer. Every
 * layer shares surfaceColor, which defaults to OPAQUE.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.cewe.grendelppm.util.refinementType
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateColor
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRectArea
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRefinement
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateResourceHtml
import de.brilaro.cewe.wdyppm.v1.AreaHtml

/**
 * The fill rectangle and the HTML image both take their rectangle from the same area through
 * WidgetStateRectArea.
 */
open class WidgetHtml(areaHtml: AreaHtml, val surfaceColor: WidgetStateColor = WidgetStateColor.OPAQUE) :
    WidgetAreaRotation(
        areaHtml.area,
        WidgetFillColorRect(
            WidgetStateRectArea(areaHtml.area),
            WidgetStateColor { areaHtml.backgroundColor },
            surfaceColor
        ),
        WidgetImageSimpleWithRefinement(
            areaId = areaHtml.area.id,
            rect = WidgetStateRectArea(areaHtml.area),
            resource =WidgetStateResourceHtml(areaHtml),
            refinement = WidgetStateRefinement { areaHtml.refinementType },
            surfaceColor = surfaceColor
        ),
        WidgetDrawing(areaHtml.area,surfaceColor)
    )
