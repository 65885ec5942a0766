/*
 * Wraps one AreaHtml into a container of a touch widget and an HTML widget, both fed by states
 * built from its area.
 */
package de.brilaro.cewe.grendelppm.widget.selectable

import de.brilaro.cewe.grendelppm.widget.WidgetContainer
import de.brilaro.cewe.grendelppm.widget.WidgetHtml
import de.brilaro.cewe.grendelppm.widget.WidgetTouch
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRectArea
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateSurfaceColorSelectable
import de.brilaro.cewe.wdyppm.v1.AreaHtml

/**
 * Touch comes first in the container; the HTML widget gets its own selectable surface color state
 * built from areaHtml.area.
 */
class WidgetContentHtmlSelectable(
        areaHtml: AreaHtml
) : WidgetContainer(
        WidgetTouch(
                areaHtml.area,
                WidgetStateRectArea(areaHtml.area)
        ),
        WidgetHtml(
                areaHtml,
                WidgetStateSurfaceColorSelectable(areaHtml.area)
        ))
