package de.brilaro.cewe.grendelppm.widget.selectable

import de.brilaro.cewe.grendelppm.widget.WidgetContainer
import de.brilaro.cewe.grendelppm.widget.WidgetSVG
import de.brilaro.cewe.grendelppm.widget.WidgetTouch
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRectArea
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateSurfaceColorSelectable
import de.brilaro.cewe.wdyppm.v1.AreaSVG

/**
 * The widget content for a selection of the SVG.
 */
class WidgetContentSVGSelectable(
        areaSVG: AreaSVG
) : WidgetContainer(
        WidgetTouch(
                areaSVG.area,
                WidgetStateRectArea(areaSVG.area)
        ),
        WidgetSVG(
                areaSVG,
                WidgetStateSurfaceColorSelectable(areaSVG.area)
        ))
