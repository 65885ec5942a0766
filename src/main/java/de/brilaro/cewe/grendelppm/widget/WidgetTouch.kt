/*
 * Registers touches that fall inside an area's rectangle during a build pass. build resolves the
 * rect bounds and optionally draws them for debugging. It then maps each touch point through the
 * inverse of the root element's relative transform of the container and reports hits to the
 * touchable scope as a TouchedArea. It returns false on every path.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.cewe.grendelppm.context.getScopeOrNull
import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.context.scope.BuildScopeRootElement
import de.brilaro.cewe.grendelppm.context.scope.BuildScopeTouchable
import de.brilaro.cewe.grendelppm.touch.TouchedArea
import de.brilaro.cewe.grendelppm.util.DebugDrawRectangle
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRect
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.grendel.xml.Container

class WidgetTouch(private val area: Area, private val rect: WidgetStateRect) : Widget {
    override fun build(buildContext: BuildContext, container: Container): Boolean {
        val buildScopeTouchable =
            (if (buildContext is BuildScopeTouchable) buildContext else buildContext.getScopeOrNull<BuildScopeTouchable>())
                ?: throw java.lang.IllegalArgumentException("Required value was null.")

        // alles was wir tun ist eigentlich nur zu schauen, ob irgendein Berührpunkt innerhalb von uns liegt
        // und zwar nur innherhalb von unserem rect Bereich

        // draw the touchable bounds for debugging
        rect.build(buildContext)
        if (buildScopeTouchable.drawTouchableRectBorders) {
            container.add(DebugDrawRectangle(buildContext.grendelContext, rect.bounds))
        }
        // An empty touch list is treated like no list, so the transform lookup is skipped when
        // nothing was touched.
        val touchPoints = buildScopeTouchable.touchPoints.let { if (it.isEmpty()) null else it }
        if (touchPoints == null) {
            return false
        }
        val rootScope: BuildScopeRootElement = (if (buildContext is BuildScopeRootElement) buildContext else buildContext.getScopeOrNull<BuildScopeRootElement>()
        ) as BuildScopeRootElement? ?: throw java.lang.IllegalArgumentException("Required value was null.")
        val inv = rootScope.rootElement.relativeTransformOf(container).invert()
        // When the transform cannot be inverted, invert gives null. No point can then be mapped,
        // so nothing is touched.
        if (inv == null) {
            return false
        }

        //war es ein touch Event innerhalb dieses Bereiches?
        for (i in touchPoints) {
            val p2 = inv.times(i)
            // The hit test uses the mapped local point, while the unmapped point identifies the
            // touch.
            if (rect.bounds.rectContains(p2)) {
                buildScopeTouchable.touchElement(
                    i,
                    TouchedArea(area, p2)
                )
            }
        }
        return false
    }
}
