/*
 * Finds the areas in the lead area's parent group whose entangled-set markers hold the lead area's
 * id. Each of those that has an AreaDrawing abstraction becomes one WidgetImageSimple child. All
 * children take their rect from the lead area and share one surface color, so only the drawing
 * differs. The child list is fixed once, at construction.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.cewe.grendelppm.widget.state.WidgetStateColor
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRectArea
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateResourceDrawing
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaDrawing
import de.brilaro.cewe.wdyppm.v1.Markers

class WidgetDrawing(leadArea: Area, surfaceColor: WidgetStateColor) :
    WidgetContainer() {
    /**
     * Assigned only in init. It is empty when no entangled sibling carries a drawing.
     */
    override val children: List<WidgetImageSimple>

    init {
        // The sorted order of the siblings is kept in the order of the children.
        val siblings: Iterable<Area> = leadArea.getParentGroup().getSortedAreas()
        val entangled: MutableList<Area> = ArrayList()
        siblings.forEach { area: Area ->
            if (area.getMarkers()[Markers.Namespace.AREA_SET_ENTANGLED].contains(leadArea.getId())) {
                entangled.add(area)
            }
        }
        val drawings: ArrayList<AreaDrawing> = ArrayList<AreaDrawing>()
        entangled.forEach { area: Area ->
            val drawing: AreaDrawing? = if (area.hasAbstraction(AreaDrawing::class.java))
                area.getAbstraction(
                    AreaDrawing::class.java
                ) else null
            if (drawing != null) {
                drawings.add(drawing)
            }
        }

        // Each child takes its rect state from leadArea rather than from the entangled area, so
        // every drawing is placed on the lead area's rectangle.
        children = drawings.map { drawing: AreaDrawing ->
            WidgetImageSimple(
                WidgetStateRectArea(leadArea),
                WidgetStateResourceDrawing(leadArea, drawing),
                surfaceColor
            )
        }
    }
}
