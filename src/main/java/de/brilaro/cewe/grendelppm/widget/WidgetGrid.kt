/*
 * Draws a grid of stroked rectangles over an area, styled from the project theme and tinted by the
 * surface color. build finds the project scope, reads the grid style resource from the theme, and
 * gives up early when the theme has no grid style or the surface is fully transparent. Otherwise
 * it refills one reused Matrix container with line rectangles from the lazy cells sequence and
 * adds that container to the caller's container. Style holds the attribute values for one style
 * resource and is rebuilt only when that resource changes.
 */
package de.brilaro.cewe.grendelppm.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import de.brilaro.android_native.vut_jni.rectd
import de.brilaro.android_native.vut_jni.vec2d
import de.brilaro.android_native.vut_jni.vec4d
import de.brilaro.cewe.grendelppm.R
import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.context.scope.BuildScopeProject
import de.brilaro.cewe.grendelppm.util.SurfaceColor
import de.brilaro.cewe.grendelppm.util.bounds
import de.brilaro.cewe.grendelppm.util.setFillColor
import de.brilaro.cewe.grendelppm.util.setStrokeColor
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateColor
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRect
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRectArea
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.grendel.xml.Container
import de.brilaro.grendel.xml.Matrix
import de.brilaro.grendel.xml.Rectangle

open class WidgetGrid(private val area: Area, private val rect: WidgetStateRect = WidgetStateRectArea(area), private val surfaceColor: WidgetStateColor = WidgetStateColor.OPAQUE) : Widget {
    internal lateinit var style: Style
    /**
     * Both are set inside build. rectContainer is created once and reused on later builds.
     */
    internal lateinit var rectContainer: Matrix

    private val mmPerPt: Float = 0.35277778f // mm per point (25.4 mm / 72 pt)
    /**
     * Turns points into tenths of a millimetre, so 1 pt gives about 3.528.
     */
    private val mm10PerPt: Float = mmPerPt * 10


    override fun build(buildContext: BuildContext, container: Container): Boolean {
        var context: BuildContext? = buildContext
        // Walks up the parent chain to the nearest project scope; if there is none, requireNotNull
        // throws.
        while (context != null && context !is BuildScopeProject) {
            context = context.parent
        }
        val scopeProject = requireNotNull(context) as BuildScopeProject
        val styleRes = scopeProject.getTheme(area.getParentDocument()).gridStyle
        // A style resource of 0 means the theme defines no grid, so nothing is added.
        if (styleRes == 0) {
            return false
        }

        surfaceColor.build(buildContext)
        // The top byte of the ARGB color is its alpha.
        val alpha = (surfaceColor.color shr 24) and 0xff
        if (alpha == 0) { // nothing visible on a fully transparent surface
            return false
        }

        if (!this::rectContainer.isInitialized) {
            rectContainer = Matrix(buildContext.grendelContext)
        }

        rect.build(buildContext)

        // Clearing drops the rectangles of the previous build before the new ones are added.
        rectContainer.clear()
        rectContainer.bounds = rect.bounds


        // The Style is rebuilt only on the first build or when the theme switches to another grid
        // style.
        if (!this::style.isInitialized || style.styleRes != styleRes) {
            val themeContext = scopeProject.getThemeContext(area.getParentDocument())
            style = Style(themeContext, styleRes = styleRes)
        }

        val width = rect.bounds.rectWidth()
        val height = rect.bounds.rectHeight()

        // For example, a 0.9 pt line gives about 3.18, and the overhang below about 31.8.
        val lineWidthMm = style.lineWidthPt * mm10PerPt
        val lineOverHang = lineWidthMm * 10 // lines reach beyond the grid area by ten line widths

        val cellsx = width / style.numRectsX
        val cellsy = height / style.numRectsY

        val boundsV = rectd(cellsx, 0, cellsx, height).rectEnlarge(
            vec2d(0, lineOverHang).xyxy
        )
        // With a width of 100 and 4 cells, cellsx is 25 and the step is 50. The rects start at x
        // 25 and 75, and 125 fails the x < width check.
        val verticalLines = cells(boundsV, stepX = cellsx.toDouble() * 2) { rect -> rect.x < width }

        val boundsH = rectd(0, cellsy, width, cellsy).rectEnlarge(
            vec2d(lineOverHang, 0).xyxy
        )

        val horizontalLines = cells(
            boundsH,
            stepY = cellsy.toDouble() * 2
        ) { r -> r.y < height }

        val lineColor = SurfaceColor.multiplyColors(style.lineColor, surfaceColor.color)
        // Enlarging each bound by half the line width on every side widens it by one full line
        // width in each direction.
        val lineRadius = vec4d(lineWidthMm / 2.0)
        (verticalLines + horizontalLines)
            .forEach { bound ->
                val r = Rectangle(buildContext.grendelContext)
                    .apply {
                        strokeWidth = lineWidthMm.toDouble()
                        bounds = bound.rectEnlarge(lineRadius)
                        // A fill of 0 is fully transparent, so only the stroke is visible.
                        setFillColor(0)
                        setStrokeColor(lineColor)
                    }
                rectContainer.add(r)
        }

        container.add(rectContainer)
        // build reports false on every path that returns.
        return false
    }

    // yields the bounds moved by the step as long as doRepeat accepts them
    private fun cells(
            initialBounds: vec4d,
            stepX: Double = 0.0,
            stepY: Double = 0.0,
            doRepeat: (vec4d) -> Boolean
    ): Sequence<vec4d> {
        // A step of zero in both directions would never move the bounds, so a doRepeat that
        // accepted them once would loop forever.
        require((stepX > 0 || stepY > 0))
        val step = vec2d(stepX, stepY)
        // The sequence is lazy. Bounds are made only while the caller iterates, here in the
        // forEach in build.
        return sequence<vec4d> {
            var bounds = initialBounds
            while (doRepeat(bounds)) {
                yield(bounds)
                bounds = bounds.rectMove(step)
            }
        }
    }


    class Style(context: Context, attr: AttributeSet? = null, @StyleRes val styleRes: Int = R.style.widgetGridMoveStyle) {
        val numRectsX: Int
        val numRectsY: Int
        val lineWidthPt: Double
        @ColorInt
        val lineColor: Int

        init {
            val array = context.obtainStyledAttributes(attr, R.styleable.widgetGrid, R.attr.widgetGridStyle, styleRes)
            try {
                numRectsX = array.getInt(R.styleable.widgetGrid_numCellsX, 0)
                numRectsY = array.getInt(R.styleable.widgetGrid_numCellsY, 0)
                val lineWidth = array.getDimensionPixelSize(R.styleable.widgetGrid_lineWidth, 0)
                lineWidthPt = if (lineWidth >= 0) {
                    // Converts pixels to points: 4 px at 320 dpi gives 4 × 72 / 320 = 0.9 pt. A
                    // negative size becomes 0.
                    lineWidth * 72.0 / context.resources.displayMetrics.densityDpi
                } else {
                    0.0
                }
                // If the attribute is missing, lines are white and the cell counts are 0.
                lineColor = array.getColor(R.styleable.widgetGrid_gridColor, Color.WHITE)
            } finally {
                // Recycling in finally releases the TypedArray even when reading an attribute
                // throws.
                array.recycle()
            }
        }
    }

}
