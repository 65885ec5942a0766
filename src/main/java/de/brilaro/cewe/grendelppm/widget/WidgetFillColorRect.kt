/*
 * Adds one reused grendel Rectangle. It takes its bounds from the rect state and a fill made by
 * multiplying the fill color with the surface color. Each color state is built before its alpha is
 * checked. A zero alpha in either color ends the build before any node is added. build returns
 * false on every path, including after the rectangle has been added.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.util.SurfaceColor
import de.brilaro.cewe.grendelppm.util.setFillColor
import de.brilaro.cewe.grendelppm.util.setStrokeColor
import de.brilaro.cewe.grendelppm.util.bounds
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateColor
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRect
import de.brilaro.grendel.xml.Container
import de.brilaro.grendel.xml.Rectangle

/**
 * Fills a rectangle.
 */
class WidgetFillColorRect(
    private val rect: WidgetStateRect,
    private val fillColor: WidgetStateColor,
    private val surfaceColor: WidgetStateColor = WidgetStateColor.OPAQUE
) :
    Widget {
    private lateinit var backgroundRect: Rectangle
    override fun build(buildContext: BuildContext, container: Container): Boolean {
        surfaceColor.build(buildContext)
        // Alpha is the top byte of the color int. 0x80FF0000 shr 24 and 0xff gives 0x80, so the
        // rect is drawn; 0x00FF0000 gives 0, so nothing is drawn.
        if ((surfaceColor.color shr 24 and 0xff) == 0) { //hidden
            return false
        }
        // The fill is only built once the surface is known to be visible.
        fillColor.build(buildContext)
        if ((fillColor.color shr 24 and 0xff) == 0) { //hidden
            return false
        }

        // The rectangle and its stroke settings are made once. Later builds change only the bounds
        // and the fill.
        if (!this::backgroundRect.isInitialized) {
            backgroundRect = Rectangle(buildContext.grendelContext)
            backgroundRect.setStrokeWidth(-1.0)
            backgroundRect.setStrokeColor(0x00000000)
        }
        // The rect state must be built before its bounds are read.
        rect.build(buildContext)
        val bgRect: Rectangle = backgroundRect
        bgRect.bounds = rect.bounds
        bgRect.setFillColor(SurfaceColor.multiplyColors(fillColor.color, surfaceColor.color))
        container.add(bgRect)

        return false
    }
}
