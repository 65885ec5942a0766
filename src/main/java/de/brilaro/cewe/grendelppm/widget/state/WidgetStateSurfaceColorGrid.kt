package de.brilaro.cewe.grendelppm.widget.state

import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.context.scope.BuildScopeProject
import de.brilaro.cewe.grendelppm.util.SurfaceColor
import de.brilaro.cewe.wdyppm.v1.Area

/**
 * Color is only visible while the theme shows the grid and the area is selected.
 */
class WidgetStateSurfaceColorGrid(area: Area) :
    WidgetStateColor(builder = { buildContext ->
        // find the project scope, which holds the theme
        var parent: BuildContext? = buildContext
        while (parent != null && parent !is BuildScopeProject) {
            // Throws via requireNotNull below if no project scope is above this context.
            parent = parent.parent
        }

        val project = requireNotNull(parent) as BuildScopeProject
        val color = SurfaceColor

        // opaque white while the grid is visible and the area is selected
        if (project.getTheme(area.parentDocument).gridVisible && project.mode.selection.isSelected(area)) {
            -1
        } else {
            // 0 is fully transparent, so the grid surface disappears.
            0
        }
    })
