/*
 * Draws a popup bubble: the content view sits in a frame masked to rounded corners, and an arrow
 * image points at an anchor view. Both onMeasure and onLayout call getAnchorPoint. It turns the
 * anchor's screen position into this view's coordinates and picks whether the bubble sits above or
 * below the anchor and which way it leans. A listener added when the anchor is set re-runs layout
 * whenever the anchor's bounds change. Without an anchor the bubble is centred and the arrow is
 * laid out with zero size.
 */
package de.brilaro.cewe.applib.core.ui.dialog.popup

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.views.MaskedFrameLayout

class FancyPopupOverlayDialogView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val backgroundDecorator = MaskedFrameLayout(context)
    private val arrowDrawable: Drawable = ContextCompat.getDrawable(context, R.drawable.popup_pointer)!!
    private val arrowDecorator = AppCompatImageView(context)

    /**
     * Scratch buffers reused on every getAnchorPoint call; anchorLocation is overwritten each time
     * and ends up holding the returned coordinates.
     */
    private val anchorLocation = IntArray(2)
    private val localLocation = IntArray(2)

    var anchor: View? = null
        set(new) {
            // Moves the listener from the old anchor to the new one, so a replaced anchor no
            // longer forces relayouts of this view.
            field?.removeOnLayoutChangeListener(onLayoutChanged)
            field = new
            new?.addOnLayoutChangeListener(onLayoutChanged)
            requestLayout()
        }

    var content: View? = null
        set(new) {
            field?.let { backgroundDecorator.removeView(it) }
            field = new
            new?.let { backgroundDecorator.addView(it) }
            invalidate()
        }

    /**
     * Any change to the anchor's bounds re-runs measure and layout, so the arrow follows the
     * anchor.
     */
    private val onLayoutChanged = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        requestLayout()
    }

    init {
        val cornerRadius = R.dimen.defaultCornerRadius.let {
            context.resources.getDimensionPixelSize(it).toFloat()
        }
        // RoundRectShape takes eight values, one x/y radius pair per corner, so all four corners
        // get the same radius.
        val radii = FloatArray(8)
        for (i in 0 until 8) radii[i] = cornerRadius
        val maskDrawable = ShapeDrawable(RoundRectShape(radii, null, null))
        maskDrawable.paint.color = 0xFFFFFFFF.toInt()
        this.backgroundDecorator.setMask(maskDrawable)
        this.backgroundDecorator.setUpdateVisibility(false)
        this.backgroundDecorator.alpha = 1.0f

        this.arrowDecorator.setImageDrawable(arrowDrawable)
        this.arrowDecorator.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(this.backgroundDecorator)
        addView(this.arrowDecorator)
    }

    var margin: Int = context.resources.getDimensionPixelSize(R.dimen.marginMedium)
        set(value) {
            field = value
            requestLayout()
        }
    /**
     * Fraction of the anchor's width where the arrow points; the default 0.5 is the horizontal
     * centre.
     */
    var anchorOffsetX: Float = 0.5f
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Measured from the edge of the anchor that faces the bubble. With 0.25 and an anchor 100 px
     * tall, a bubble above the anchor points 25 px below its top, and a bubble below points 75 px
     * down, which is 25 px above its bottom.
     */
    var anchorOffsetY: Float = 0.25f
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Caps on the space left before margins are subtracted; they are read only in onMeasure, and
     * setting them does not request a layout.
     */
    var maxWidth: Int = Int.MAX_VALUE
    var maxHeight: Int = Int.MAX_VALUE

    // Without an anchor the point falls back to the centre of this view.
    private fun getAnchorPoint(): AnchorPoint?
    {
        // Converts the anchor's screen position to local coordinates, then shifts x by
        // anchorOffsetX of the anchor's width.
        return anchor
            ?.also {
                it.getLocationOnScreen(anchorLocation)

                getLocationOnScreen(localLocation)
                anchorLocation[0] -= localLocation[0]
                anchorLocation[1] -= localLocation[1]

                anchorLocation[0] += (it.measuredWidth * anchorOffsetX).toInt()
            }
            ?.let { anchor ->
                val horizontal = arrowHorizontal(anchorLocation[0])
                // The anchor's vertical centre decides the side. With a view height of 1000 and an
                // anchor at y 700 that is 100 tall, the centre is 750 > 500, so the result is
                // Bottom and the bubble goes above the anchor.
                val vertical = arrowVertical(anchorLocation[1] + (anchor.measuredHeight / 2))
                anchorLocation[1] += when (vertical) {
                    ArrowVertical.Bottom -> (anchor.measuredHeight * anchorOffsetY).toInt()
                    ArrowVertical.Top -> (anchor.measuredHeight * (1.0f - anchorOffsetY)).toInt()
                }
                AnchorPoint(anchorLocation[0], anchorLocation[1], horizontal, vertical)
            }
            ?: run {
                anchorLocation[0] = measuredWidth / 2
                anchorLocation[1] = measuredHeight / 2
                AnchorPoint(anchorLocation[0], anchorLocation[1], ArrowHorizontal.Left, ArrowVertical.Top)
            }
    }

    private fun arrowHorizontal(x: Int): ArrowHorizontal
    {
        val middleX = measuredWidth / 2
        return when {
            // A point exactly at the middle counts as Left. Right makes onLayout extend the bubble
            // leftward from the point.
            middleX < x -> ArrowHorizontal.Right
            else -> ArrowHorizontal.Left
        }
    }

    private fun arrowVertical(y: Int): ArrowVertical
    {
        val middleY = measuredHeight / 2
        return when {
            middleY < y -> ArrowVertical.Bottom
            else -> ArrowVertical.Top
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The spec sizes are used whatever the spec mode is.
        val actualWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val actualHeight = View.MeasureSpec.getSize(heightMeasureSpec)

        // Example: width 1080 with no maxWidth and margin 16 gives 1048. coerceAtLeast keeps the
        // result at 0 when the margins exceed the size.
        val contentWidth = (actualWidth.coerceAtMost(maxWidth) - margin * 2).coerceAtLeast(0)
        val contentHeight = (actualHeight.coerceAtMost(maxHeight) - margin * 2).coerceAtLeast(0)

        val anchorPoint = getAnchorPoint()

        // With an anchor, the height is the room from the anchor point to the far edge, minus one
        // margin and the arrow height. For example, Top, a height of 2000, y 600, margin 16 and an
        // arrow 24 tall give 1360.
        val availableHeight = anchor
            ?.let {
                when (anchorPoint?.arrowVertical) {
                    ArrowVertical.Top -> actualHeight - anchorPoint.y
                    else -> anchorPoint?.y ?: 0
                } - margin - arrowDrawable.intrinsicHeight
            } ?: contentHeight

        backgroundDecorator.measure(
            View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(availableHeight, View.MeasureSpec.AT_MOST)
        )

        // The arrow gets its drawable's size only when the bubble has a non-zero size; otherwise
        // it collapses to 0×0.
        if (backgroundDecorator.measuredWidth != 0 && backgroundDecorator.measuredHeight != 0) {
            arrowDecorator.measure(
                View.MeasureSpec.makeMeasureSpec(arrowDrawable.intrinsicWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(arrowDrawable.intrinsicHeight, View.MeasureSpec.EXACTLY)
            )
        } else {
            arrowDecorator.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY)
            )
        }
        // Turned 180° when the bubble sits above the anchor, so it faces the opposite way from the
        // Top case.
        arrowDecorator.rotation = when (anchorPoint?.arrowVertical) {
            ArrowVertical.Top -> 0f
            else -> 180f
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // FrameLayout positions the children first; both are then laid out again below, which
        // overrides that placement.
        super.onLayout(changed, left, top, right, bottom)

        if (anchor != null) {
            // getAnchorPoint falls back to a centre point, so its result is never null.
            val anchorPoint = getAnchorPoint()!!
            // The arrow is centred on the anchor x. For Top its upper edge touches the point and
            // the bubble hangs below it; otherwise the arrow ends at the point and the bubble sits
            // above it.
            val arrowLeft = anchorPoint.x - arrowDecorator.measuredWidth / 2
            val arrowRight = arrowLeft + arrowDecorator.measuredWidth
            val arrowTop: Int
            val arrowBottom: Int
            if (anchorPoint.arrowVertical == ArrowVertical.Top) {
                arrowTop = anchorPoint.y
                arrowBottom = arrowTop + arrowDecorator.measuredHeight
            } else {
                arrowTop = anchorPoint.y - arrowDecorator.measuredHeight
                arrowBottom = anchorPoint.y
            }

            val backgroundLeft: Int
            val backgroundRight: Int

            // The bubble is centred on the anchor x and kept at least margin from each side.
            // Example: width 1080, margin 16, bubble 600 and x 200 give left max(16, -100) = 16
            // and right min(1064, 616) = 616. Clamping both ends can shrink the bubble.
            if (anchorPoint.arrowHorizontal == ArrowHorizontal.Left) {
                backgroundLeft = kotlin.math.max(margin, anchorPoint.x - backgroundDecorator.measuredWidth / 2)
                backgroundRight = kotlin.math.min(measuredWidth - margin, backgroundLeft + backgroundDecorator.measuredWidth)
            } else {
                backgroundRight = kotlin.math.min(measuredWidth - margin, anchorPoint.x + backgroundDecorator.measuredWidth / 2)
                backgroundLeft = kotlin.math.max(margin, backgroundRight - backgroundDecorator.measuredWidth)
            }
            val backgroundTop: Int
            val backgroundBottom: Int
            if (anchorPoint.arrowVertical == ArrowVertical.Top) {
                backgroundTop = arrowBottom
                backgroundBottom = arrowBottom + backgroundDecorator.measuredHeight
            } else {
                backgroundTop = arrowTop - backgroundDecorator.measuredHeight
                backgroundBottom = arrowTop
            }
            arrowDecorator.layout(arrowLeft, arrowTop, arrowRight, arrowBottom)
            backgroundDecorator.layout(backgroundLeft, backgroundTop, backgroundRight, backgroundBottom)
        } else {
            backgroundDecorator.layout(
                (measuredWidth - backgroundDecorator.measuredWidth) / 2,
                (measuredHeight - backgroundDecorator.measuredHeight) / 2,
                (measuredWidth + backgroundDecorator.measuredWidth) / 2,
                (measuredHeight + backgroundDecorator.measuredHeight) / 2
            )
            arrowDecorator.layout(0, 0, 0, 0)
        }

    }

    private enum class ArrowHorizontal {
        Left,
        Right,
    }

    private enum class ArrowVertical {
        Top,
        Bottom,
    }

    /**
     * The coordinates are in this view's local space.
     */
    private data class AnchorPoint(
        val x: Int,
        val y: Int,
        val arrowHorizontal: ArrowHorizontal,
        val arrowVertical: ArrowVertical,
    )
}
