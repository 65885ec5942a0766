package de.brilaro.cewe.grendelppm.util

import android.graphics.Color

/**
 * Colors (ARGB ints) by which the renderer multiplies what it draws.
 */
object SurfaceColor {
    /**
     * Multiplies two colors channel by channel, e.g. a color with the surface color white stays
     * as it is and with transparent black vanishes.
     */
    @JvmStatic
    fun multiplyColors(a: Int, b: Int): Int = Color.argb(
        Color.alpha(a) * Color.alpha(b) / 255,
        Color.red(a) * Color.red(b) / 255,
        Color.green(a) * Color.green(b) / 255,
        Color.blue(a) * Color.blue(b) / 255
    )
}
