/*
 * Decorates another rectangle state with an animated gradient rectangle. Build rebuilds the
 * wrapped rect, widens it by the pattern size and shifts it by the current offset.
 * updateAnimationFrame has to be called to advance that offset, otherwise the shift stays zero.
 */
package de.brilaro.cewe.grendelppm.widget.state

import de.brilaro.android_native.vut_jni.vec2d
import de.brilaro.android_native.vut_jni.vec4d
import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.util.UtilAnimationOffset

class WidgetStateRectGradient(
    private val decorateRect: WidgetStateRect,
    val gradientPatternSize: vec2d = vec2d(1000, 1000)
) :
    WidgetStateRect {
    override lateinit var bounds: vec4d
        private set

    private var offset = vec2d()

    fun updateAnimationFrame() {
        val step = UtilAnimationOffset.getCurrentAnimationOffset(-0.05)
        val step2 = UtilAnimationOffset.getCurrentAnimationOffset(-0.03)

        // For example, steps 0.5 and 0.2 with a 1000x1000 pattern give an offset of (-500, -200).
        offset = -vec2d(step, step2) * gradientPatternSize
    }

    override fun build(buildContext: BuildContext) {
        decorateRect.build(buildContext)
        // The pattern width and height are added to the right and bottom components only.
        bounds = decorateRect.bounds + vec4d(
            0,
            0,
            gradientPatternSize.x,
            gradientPatternSize.y
        ) + offset
    }
}
