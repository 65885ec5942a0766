/*
 * Gives an area its surface color by walking from the build context up the parent chain to the
 * nearest BuildScopeProject. It then takes that project's theme for the area's document and picks
 * the selected or unselected surface color, depending on whether the project's current selection
 * contains the area.
 */
package de.brilaro.cewe.grendelppm.widget.state

import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.context.scope.BuildScope
import de.brilaro.cewe.grendelppm.context.scope.BuildScopeProject
import de.brilaro.cewe.wdyppm.v1.Area

class WidgetStateSurfaceColorSelectable(area: Area) : WidgetStateColor(
    { context ->
        var current: BuildContext? = context
        var found: BuildScope? = if (context is BuildScopeProject) {
            context
        } else {
            var res: BuildScope?
            while (true) {
                if (current is BuildScopeProject) {
                    res = current
                    break
                }
                current = current?.parent
                if (current == null) {
                    res = null
                    break
                }
            }
            res
        }
        /**
         * If no ancestor is a BuildScopeProject, requireNotNull throws IllegalArgumentException.
         */
        requireNotNull(found)
        found as BuildScopeProject
        val theme = found.getTheme(area.parentDocument)
        if (found.mode.selection.isSelected(area)) {
            theme.selectedAreaSurfaceColor
        } else {
            theme.unselectedAreaSurfaceColor
        }
    }
)
