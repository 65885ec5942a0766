/*
 * Binds a grid widget to one Area's rectangle and grid color.
 */
package de.brilaro.cewe.grendelppm.widget.selectable

import de.brilaro.cewe.grendelppm.widget.WidgetGrid
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRectArea
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateSurfaceColorGrid
import de.brilaro.cewe.wdyppm.v1.Area

/**
 * Adds no behavior; it only supplies WidgetGrid's rect and color states.
 */
class WidgetGridIfSelected(
        area: Area
) : WidgetGrid(
        area,
        WidgetStateRectArea(area),
        WidgetStateSurfaceColorGrid(area)
)
