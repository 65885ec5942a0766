/*
 * Draws the artwork's overlay image over its area rect, tinted by the document theme, with a touch
 * widget placed first over the same rect. build locks the parent document and then the area before
 * the container builds both children.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.cewe.grendelppm.context.getScopeOrNull
import android.graphics.Color
import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.context.scope.BuildScopeProject
import de.brilaro.cewe.grendelppm.util.SurfaceColor
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateColor
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRectArea
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateResourceImage
import de.brilaro.cewe.wdyppm.v1.AreaSVGArtwork
import de.brilaro.grendel.xml.Container

class WidgetSVGArtworkForeground(private val areaSVGArtwork: AreaSVGArtwork) : WidgetContainer(
    WidgetTouch(areaSVGArtwork.area, WidgetStateRectArea(areaSVGArtwork.area)),
    WidgetImageSimple(
        WidgetStateRectArea(areaSVGArtwork.area),
        WidgetStateResourceImage { areaSVGArtwork.overlay },
        WidgetStateColor { buildContext ->
            val buildScopeProject =
                buildContext.getScopeOrNull<BuildScopeProject>()
                ?: throw java.lang.IllegalArgumentException("Required value was null.")
            val theme = buildScopeProject.getTheme(
                areaSVGArtwork.area.parentDocument
            )
            // Combines the theme's foreground surface color with the foreground color by
            // multiplication. This result is the tint unless the theme hides the foreground.
            var mergedColor = SurfaceColor.multiplyColors(
                theme.artworkForegroundSurfaceColor,
                theme.artworkForegroundColor
            )
            if (!theme.artworkForegroundVisible) {
                mergedColor = Color.TRANSPARENT
            }
            mergedColor
        })
) {
    override fun build(buildContext: BuildContext, container: Container): Boolean {
        // Locks are always taken document first, then area. A null parent document gives a fresh
        // object each call, so only the area lock then excludes other threads.
        synchronized(areaSVGArtwork.area.parentDocument ?: Any()) {
            synchronized(areaSVGArtwork.area) {
                return super.build(
                    buildContext,
                    container
                )
            }
        }
    }
}
