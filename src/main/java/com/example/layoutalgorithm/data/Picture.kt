package com.example.layoutalgorithm.data

import com.example.layoutalgorithm.instruction.Orientation
import java.util.Date
import kotlin.math.abs

/**
 * Wrapper-class for an image/video which should appear in a
 * calculated layout on a page
 *
 * @property path Input path of the media
 * @property height Media height
 * @property width Media width
 * @property date [Date] of the media
 * @property priority Predefined priority
 */
class Picture(val path: String, val date: Date?, val width: Float, val height: Float, private val priority: Int?) {

    var topNeighbor = false
    var leftNeighbor = false
    var rightNeighbor = false
    var bottomNeighbor = false
    var ratio = 0f
        private set
    /**
     * Left uninitialized when width or height is zero; toString then throws.
     */
    lateinit var orientation: Orientation

    init {
        // A zero dimension keeps ratio at 0 and leaves orientation unset.
        if (width != 0f && height != 0f){
            ratio = width / height
            orientation = when{
                // Aspect ratios within 0.5 percent of 1 count as square, e.g. 1000x997 gives 1.003
                // and is SQUARE.
                width > height && abs(1 - width / height) >= 0.005 -> Orientation.LANDSCAPE
                height > width && abs(1 - width / height) >= 0.005-> Orientation.PORTRAIT
                else -> Orientation.SQUARE
            }
        }
    }

    /**
     * Clears the neighbour flags so the picture can be placed again in a fresh layout.
     */
    fun reset() {
        topNeighbor = false
        leftNeighbor = false
        rightNeighbor = false
        bottomNeighbor = false
    }

    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("Maße: ").append(width).append("x").append(height)
                .append("\t").append("Aspect-Ratio: ").append(ratio)
                .append(" (").append(orientation).append(")")
        return builder.toString()
    }
}
