/*
 * Holds one page's size and margins and derives the areas a layout can use. When the page is not
 * single, the width is doubled so the page stands for a spread. The init block builds the outer
 * area (the whole page), the inner area (the page inset by the margins) and the left and right
 * halves, and sets ratio and orientation only when both sizes are non-zero. Safe, cut and bleed
 * rectangles can be set later; until then their getters fall back to the inner or outer area.
 */
package com.example.layoutalgorithm.data

import com.example.layoutalgorithm.instruction.Orientation
import com.example.layoutalgorithm.instruction.RectF

/**
 * Wrapper-class for a page which should contain images in a
 * calculated layout
 *
 */
class Page(width: Float, height: Float, left: Float, top: Float, right: Float,
           bottom: Float, val singlePage: Boolean, leftSide: Boolean?) {

    private var safeRectValue: RectF? = null
    private var cutRectValue: RectF? = null
    private var bleedRectValue: RectF? = null
    val height: Float
    var width: Float
    val left: Float
    val top: Float
    val right: Float
    val bottom: Float
    var leftSide: Boolean? = leftSide
        private set
    lateinit var orientation: Orientation
    private var ratio = 0f
    private lateinit var outerArea: RectF
    lateinit var innerArea: RectF
        private set
    private lateinit var leftArea: RectF
    private lateinit var rightArea: RectF
    fun getInnerAreaHeight(): Float {
        return innerArea!!.height()
    }

    fun getInnerAreaWidth(): Float {
        return innerArea!!.width()
    }

    /**
     * The JVM name avoids a clash with the generated getter of the leftSide property.
     */
    @JvmName("getLeftSideArea")
    fun getLeftSide(): RectF {
        return leftArea
    }

    fun getRightSide(): RectF {
        return rightArea
    }

    // Splits the outer area into two halves with mirrored margins at the middle
    private fun setSides() {
        // For example, width 200 with left and right margins of 10 gives middleWidth 100,
        // horizontal bounds 10 to 90 for the left half, and 110 to 190 for the right.
        val middleWidth = outerArea!!.width() / 2f
        leftArea = RectF(left, top, left + middleWidth - right - left, height - bottom)
        val rightStart = right + middleWidth
        rightArea = RectF(rightStart, top, middleWidth + rightStart - right - left, height - bottom)
    }

    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("$width x $height").append("\t").append("Bleed($left, $top, $right, $bottom)")
        return builder.toString()
    }

    fun setSafeRect(rect: RectF) {
        safeRectValue = rect
    }

    fun setCutRect(rect: RectF) {
        cutRectValue = rect
    }

    fun setBleedRect(rect: RectF) {
        bleedRectValue = rect
    }

    /**
     * Returns innerArea until setSafeRect is called.
     */
    fun getSafeRect(): RectF{
        return safeRectValue ?: innerArea
    }

    /**
     * Cut and bleed both default to the full outer area.
     */
    fun getCutRect(): RectF{
        return cutRectValue ?: outerArea
    }

    fun getBleedRect(): RectF{
        return bleedRectValue ?: outerArea
    }

    init {
        // A null side is stored as false.
        if (leftSide == null) {
            this.leftSide = false
        }
        this.height = height
        // A non-single page of width 100 becomes a spread of width 200.
        this.width = if (singlePage) width else 2 * width
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
        outerArea = RectF(0f, 0f, this.width, this.height)
        innerArea = RectF(this.left, this.top, this.width - this.right, this.height - this.bottom)
        // If either size is zero, ratio stays 0 and orientation stays uninitialized, so reading it
        // throws.
        if (this.width != 0f && this.height != 0f) {
            ratio = this.width / this.height
            orientation = when {
                this.width > this.height -> Orientation.LANDSCAPE
                this.height > this.width -> Orientation.PORTRAIT
                else -> Orientation.SQUARE
            }
        }
        // Runs last because it needs outerArea and the margins.
        setSides()
    }
}
