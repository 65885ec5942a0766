/*
 * Builds the background widget for an image artwork area: a container holding a touch widget and a
 * simple image widget, both bounded by the area's rectangle. The image comes from the artwork, and
 * its surface color is computed from the build context it is given, using the theme of the project
 * scope that encloses that context.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.context.scope.BuildScopeProject
import de.brilaro.cewe.grendelppm.context.style.RenderTheme
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateColor
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRectArea
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateResourceImage
import de.brilaro.cewe.wdyppm.v1.AreaImageArtwork

class WidgetImageArtworkBackground(private val areaImageArtwork: AreaImageArtwork) : WidgetContainer(
    WidgetTouch(areaImageArtwork.area, WidgetStateRectArea(areaImageArtwork.area)),
    WidgetImageSimple(
        rect = WidgetStateRectArea(areaImageArtwork.area),
        resource = WidgetStateResourceImage { areaImageArtwork.image },
        surfaceColor = WidgetStateColor { context ->
            // walk up the context chain to the enclosing project scope
            var scope: BuildContext? = context
            // Stops at the first project scope, which may be the context itself, or at null once
            // an ancestor has no parent.
            while (scope != null && scope !is BuildScopeProject) {
                scope = scope.parent
            }
            // When no project scope encloses the context, requireNotNull throws
            // IllegalArgumentException.
            val pro = requireNotNull(scope as BuildScopeProject?)
            // The theme is chosen by the document that owns the artwork area.
            val theme: RenderTheme = pro.getTheme(areaImageArtwork.area.parentDocument)
            if (theme.artworkBackgroundVisible) {
                theme.artworkBackgroundSurfaceColor
            } else {
                // 0 is the color used when the theme hides artwork backgrounds.
                0
            }
        }
    )
)
