/*
 * Builds the diagonal repeating linear gradient for refinement effects, shifted by an animation
 * offset and by device pitch and roll.
 */
package de.brilaro.cewe.applib.core.utils.refinement

import android.graphics.LinearGradient
import android.graphics.Shader
import de.brilaro.cewe.grendelppm.util.UtilAnimationOffset
import de.brilaro.cewe.wdyppm.v1.RefinementColors
import de.brilaro.cewe.wdyppm.v1.RefinementType

object UtilRefinementGradient {
    @JvmStatic
    @JvmOverloads
    fun getCurrentFrameDiagonalRefinementGradient(
        refinementType: RefinementType,
        size: Number,
        pitch: Float = 0f,
        roll: Float = 0f,
        animationOffset: Float = UtilAnimationOffset.getCurrentAnimationOffset(0.05)
            .toFloat()
    ): LinearGradient? {
        // NONE yields null, and callers set that as the paint shader to clear it.
        if (refinementType == RefinementType.NONE) return null
        val repeatingColors = RefinementColors.getRefinementColors(refinementType)
        val s = size.toFloat()
        // The start and end points differ by (s, s), so the colours repeat every s along the
        // diagonal. A change of 1 in the offset, pitch or roll therefore moves the pattern by
        // exactly one period. Example: s 1000, offset 0.3, pitch 0.1 and roll -0.2 give a line
        // from (200, 500) to (1200, 1500).
        val x = (animationOffset - pitch) * s
        val y = (animationOffset - roll) * s
        return LinearGradient(
            x,
            y,
            x + s,
            y + s,
            repeatingColors,
            null,
            Shader.TileMode.REPEAT
        )
    }
}
