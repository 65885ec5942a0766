/*
 * Draws a text view over a badge: a filled circle in the theme's primary text color, a smaller
 * filled circle in the inverse color on top that leaves a 4-pixel ring, and then the text. The
 * whole view is drawn at 70 percent alpha.
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class ViewNumberInACircle : AppCompatTextView {
    private lateinit var mOuterCircle: Paint
    private lateinit var mInnerCircle: Paint
    private var mCircleY = 0f
    private var mCircleX = 0f
    private var mCircleRad = 0f
    private var mCircleThickness = 0f

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    fun init() {
        // Theme colors fall back to white for the ring and black for the inner fill when the
        // attributes are missing.
        val attrs =
            context.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary, android.R.attr.textColorPrimaryInverse))
        val c0 = attrs.getColor(0, Color.WHITE)
        val c1 = attrs.getColor(1, Color.BLACK)
        attrs.recycle()

        setBackgroundColor(Color.TRANSPARENT)

        //create the outer circle
        mOuterCircle = Paint()
        mOuterCircle.isAntiAlias = true
        mOuterCircle.color = c0

        //create the inner circle
        mInnerCircle = Paint()
        mInnerCircle.isAntiAlias = true
        mInnerCircle.color = c1

        //set circle props
        mCircleThickness = 4f
        mCircleY = y + (measuredHeight.toFloat() / 2f)

        alpha = 0.7f
        // Needed so that the overridden draw runs for this view.
        setWillNotDraw(false)
    }

    /**
     * Both circles are centered in the view with the radius set by half the measured height. For
     * example, a height of 40 gives radius 20 for the outer circle and 16 for the inner one. A
     * view wider than it is tall shows a circle, not a fill.
     */
    override fun draw(canvas: Canvas) {

        //draw outer circle
        canvas.drawCircle(
            measuredWidth.toFloat() / 2,
            measuredHeight.toFloat() / 2,
            measuredHeight.toFloat() / 2,
            mOuterCircle
        )

        //draw inner circle
        canvas.drawCircle(
            measuredWidth.toFloat() / 2,
            measuredHeight.toFloat() / 2,
            (measuredHeight.toFloat() / 2) - mCircleThickness,
            mInnerCircle
        )

        // The superclass draws last, so the text appears on top of the circles.
        super.draw(canvas)
    }
}
