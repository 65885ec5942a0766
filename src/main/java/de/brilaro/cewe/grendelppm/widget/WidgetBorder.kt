/*
 * Draws a colored stroke around an area as one Rectangle reused across builds, tinted by a surface
 * color state and sized from the border settings. The build always returns false. Nothing is added
 * when the surface color is fully transparent or the settings are not a color stroke.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.android_native.vut_jni.vec4d
import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.util.SurfaceColor
import de.brilaro.cewe.grendelppm.util.rect4d
import de.brilaro.cewe.grendelppm.util.bounds
import de.brilaro.cewe.grendelppm.util.setStrokeColor
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateColor
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaBase
import de.brilaro.cewe.wdyppm.v1.AreaBorder
import de.brilaro.cewe.wdyppm.v1.border.BorderColorStroke.BorderSettingsColorStroke
import de.brilaro.grendel.xml.Container
import de.brilaro.grendel.xml.Rectangle

class WidgetBorder(private val areaBorder: AreaBorder, private val surfaceColor: WidgetStateColor) : Widget {
    private lateinit var borderRect: Rectangle
    private val area: Area = (areaBorder as AreaBase).area

    override fun build(buildContext: BuildContext, container: Container): Boolean {
        surfaceColor.build(buildContext)
        // Takes the top byte of the ARGB color as alpha. For 0x00FF0000 that byte is 0, so the
        // border is skipped.
        if ((surfaceColor.color shr 24 and 0xff) == 0) {
            // never draw invisible borders
            return false
        }
        val settings = areaBorder.borderSettings
        if (settings !is BorderSettingsColorStroke) {
            return false
        }

        if (!this::borderRect.isInitialized) {
            borderRect = Rectangle(buildContext.grendelContext)
        }

        borderRect.setStrokeColor(
            SurfaceColor.multiplyColors(settings.getColor(), surfaceColor.color)) // TODO state listener
        // The settings width is scaled by 10, so a width of 0.5 gives a stroke of 5.0.
        borderRect.strokeWidth = 10 * settings.width().get().toDouble() // TODO state listener


        // The rectangle grows by how far the stroke falls outside the area: nothing for INSIDE,
        // half the stroke for CENTER (2.5 for a 5.0 stroke), and the whole stroke for any other
        // position.
        val extend = when (settings.position().get()) {
            BorderSettingsColorStroke.StrokePosition.INSIDE -> vec4d()
            BorderSettingsColorStroke.StrokePosition.CENTER -> vec4d(borderRect.strokeWidth / 2.0)
            else -> vec4d(borderRect.strokeWidth)
        }
        borderRect.bounds = area.rect4d().rectEnlarge(extend)

        container.add(borderRect)
        return false
    }

    /**
     * Each 0..1 component is scaled to 0..255 and rounded by adding 0.5 before truncation, so 0.5
     * becomes 128. Alpha is always 255.
     */
    internal fun BorderSettingsColorStroke.getColor(): Int {
        val red = colorRed().get().toFloat()
        val green = colorGreen().get().toFloat()
        val blue = colorBlue().get().toFloat()
        // opaque ARGB from the 0..1 color components
        return (blue * 255f + 0.5f).toInt() or
                ((red * 255f + 0.5f).toInt() shl 16) or
                ((255f + 0.5f).toInt() shl 24) or
                ((green * 255f + 0.5f).toInt() shl 8)
    }

}
