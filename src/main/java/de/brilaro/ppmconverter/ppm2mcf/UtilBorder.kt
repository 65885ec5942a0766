/*
 * Turns an area's color-stroke border into one XML border element with a hex color and scaled
 * width; any other area yields an empty string.
 */
package de.brilaro.ppmconverter.ppm2mcf

import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaBorder
import de.brilaro.cewe.wdyppm.v1.border.BorderColorStroke
import kotlin.math.roundToInt

fun getBorderXMLString(area: Area): String {
    if (!area.hasAbstraction(AreaBorder::class.java)) {
        return ""
    }
    (area.getAbstraction(AreaBorder::class.java)?.borderSettings as? BorderColorStroke.BorderSettingsColorStroke)?.let { bssColorStroke ->
        // stroke position value: 0 = inside, 1 = centered, anything else = outside
        val pos = when (bssColorStroke.position().get().value) {
            0 -> "inside"
            1 -> "centered"
            else -> "outside"
        }
        // A channel of 0.5 becomes 127.5, which roundToInt turns into 128.
        val red = (255f * bssColorStroke.colorRed().get()).roundToInt()
        val green = (255f * bssColorStroke.colorGreen().get()).roundToInt()
        val blue = (255f * bssColorStroke.colorBlue().get()).roundToInt()

        // Alpha is fixed at ff, so red 128, green 0, blue 255 gives #ff8000ff.
        val colorString = "#ff" + String.format("%02x", red) +
                String.format("%02x", green) + String.format("%02x", blue)

        // Width is multiplied by ten before rounding, so 1.6 becomes 16.
        return """<border enabled="1" position="$pos" width="${(bssColorStroke.width()
                .get() * 10).roundToInt()}" color="$colorString" applySpotColor="0" />"""
    }
    // Also reached for null abstractions or non-color-stroke settings.
    return ""
}
