package de.brilaro.cewe.grendelppm.widget.state

import de.brilaro.cewe.grendelppm.context.BuildContext

/**
 * The [WidgetStateColor] tracks the dependencies of a given color at construction
 * time, to recalculate the cached color value during widget build phase.
 *
 * [WidgetStateColor.OPAQUE] represents an opaque white color.
 */
open class WidgetStateColor(
    private val builder: (buildContext: BuildContext) -> Int
) : WidgetState {

    /**
     * Stays 0 until the first build computes it from the builder.
     */
    var color: Int = 0
        private set

    /**
     * The builder is rerun on every build, so the color follows the current context.
     */
    override fun build(buildContext: BuildContext) {
        color = builder(buildContext)
    }

    companion object {
        /**
         * 0xFFFFFFFF doesn't fit in Int, so toInt wraps it to -1, all channels at full value.
         */
        val OPAQUE = WidgetStateColor {
            0xFF_FF_FF_FF.toInt()
        }
    }
}
