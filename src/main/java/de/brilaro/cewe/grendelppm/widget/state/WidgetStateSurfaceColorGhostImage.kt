/*
 * Computes a surface color for an area's ghost image. The builder walks up the build contexts to
 * the project scope and looks up the theme for the area's document. It returns the theme's ghost
 * image surface color only when ghost images are visible and the area is selected, and 0
 * otherwise. requireNotNull throws if no project scope is found.
 */
package de.brilaro.cewe.grendelppm.widget.state

import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.context.scope.BuildScopeProject
import de.brilaro.cewe.grendelppm.util.SurfaceColor
import de.brilaro.cewe.wdyppm.v1.Area

class WidgetStateSurfaceColorGhostImage(area: Area) :
    WidgetStateColor(builder = { buildContext ->
        // find the project scope, which holds the theme
        var parent: BuildContext? = buildContext
        while (parent != null && parent !is BuildScopeProject) {
            parent = parent.parent
        }

        val project = requireNotNull(parent) as BuildScopeProject
        val theme = project.getTheme(area.parentDocument)
        val color = SurfaceColor
        val ghostImageSurfaceColor = theme.ghostImageSurfaceColor

        if (theme.ghostImageVisible && project.mode.selection.isSelected(area)) {
            ghostImageSurfaceColor
        } else {
            0
        }
    })
