/*
 * Shows a content view inside a rounded, masked frame that has one corner on an anchor point,
 * which is the anchor view's center or, without an anchor, this view's center. onMeasure picks a
 * side on each axis, sizes the frame to the space there, and onLayout places it; any change of
 * side rebuilds the mask so that the corner touching the anchor is square.
 */
package de.brilaro.cewe.applib.core.ui.dialog.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.views.MaskedFrameLayout

class PopupOverlayDialogView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Top and Left put the frame's top or left edge at the anchor, so it extends down or right;
     * Bottom and Right put its bottom or right edge there; Auto lets onMeasure choose.
     */
    enum class AnchorVertical {
        Auto,
        Top,
        Bottom,
    }

    enum class AnchorHorizontal {
        Auto,
        Left,
        Right,
    }

    private val decorator: MaskedFrameLayout = MaskedFrameLayout(context)

    /**
     * Reused by getAnchorPoint, so the array it returns is overwritten on every call.
     */
    private val anchorLocation = IntArray(2)
    private val localLocation = IntArray(2)

    private var horizontalOffset = 0
    private var verticalOffset = 0

    var preferredAnchorVertical = AnchorVertical.Auto
        set(value) {
            field = value
            invalidate()
        }

    var preferredAnchorHorizontal = AnchorHorizontal.Auto
        set(value) {
            field = value
            invalidate()
        }

    var anchor: View? = null
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The side actually used; Auto and unchanged values are ignored, and a real change rebuilds
     * the mask.
     */
    private var anchorVertical = AnchorVertical.Top
        set(value) {
            if (field != value && value != AnchorVertical.Auto) {
                field = value
                updateDecorator()
            }
        }

    private var anchorHorizontal = AnchorHorizontal.Left
        set(value) {
            if (field != value && value != AnchorHorizontal.Auto) {
                field = value
                updateDecorator()
            }
        }

    /**
     * Turns the anchor's screen position into this view's coordinates and moves it to the anchor's
     * center, e.g. an anchor at screen (100, 400) sized 40x20, with this view at (0, 200), gives
     * (120, 210).
     */
    private fun getAnchorPoint(): IntArray {
        var anchorView = anchor
        if (anchorView != null) {
            anchorView.getLocationOnScreen(anchorLocation)
            getLocationOnScreen(localLocation)
            anchorLocation[0] -= localLocation[0]
            anchorLocation[1] -= localLocation[1]

            anchorLocation[0] += anchorView.measuredWidth / 2
            anchorLocation[1] += anchorView.measuredHeight / 2
        }

        if (anchorView == null) {
            anchorLocation[0] = width / 2
            anchorLocation[1] = height / 2
        }

        return anchorLocation
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val currentContent = content
        if (currentContent != null) {
            val currentDecorator = decorator
            val anchorPoint = getAnchorPoint()
            val anchorX = anchorPoint[0]
            val anchorY = anchorPoint[1]
            // Top (hanging downward) wins when more than half the height lies below the anchor,
            // e.g. height 1000 and anchorY 300 leave 700 below, so Top.
            val preferredVertical = if (measuredHeight - anchorY > measuredHeight / 2) {
                AnchorVertical.Top
            } else {
                AnchorVertical.Bottom
            }
            val preferredHorizontal = if (measuredWidth - anchorX > measuredWidth / 2) {
                AnchorHorizontal.Left
            } else {
                AnchorHorizontal.Right
            }

            val widthSize = MeasureSpec.getSize(widthMeasureSpec)
            val heightSize = MeasureSpec.getSize(heightMeasureSpec)

            // First pass measures the frame's natural size, capped only by the whole view, to test
            // whether it fits on an explicitly requested side.
            currentDecorator.measure(
                MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST),
            )

            // topAvailable is the space below the anchor, and bottomAvailable reduces to anchorY
            // minus the offset, the space above; with height 1000 and anchorY 300 and no offset
            // they are 700 and 300.
            val topAvailable = heightSize - anchorY - verticalOffset
            val bottomAvailable = heightSize - topAvailable - verticalOffset * 2
            // An explicit side is kept only when the frame fits in its space; otherwise the
            // roomier side found above is used.
            when (preferredAnchorVertical) {
                AnchorVertical.Auto -> {
                    anchorVertical = preferredVertical
                }

                AnchorVertical.Top -> {
                    anchorVertical = if (currentDecorator.measuredHeight <= topAvailable) {
                        AnchorVertical.Top
                    } else {
                        preferredVertical
                    }
                }

                AnchorVertical.Bottom -> {
                    anchorVertical = if (currentDecorator.measuredHeight <= bottomAvailable) {
                        AnchorVertical.Bottom
                    } else {
                        preferredVertical
                    }
                }
            }

            // Same rule horizontally: leftAvailable is the space right of the anchor and
            // rightAvailable the space left of it.
            val leftAvailable = widthSize - anchorX - horizontalOffset
            val rightAvailable = widthSize - leftAvailable - horizontalOffset * 2
            when (preferredAnchorHorizontal) {
                AnchorHorizontal.Auto -> {
                    anchorHorizontal = preferredHorizontal
                }

                AnchorHorizontal.Left -> {
                    anchorHorizontal = if (currentDecorator.measuredWidth <= leftAvailable) {
                        AnchorHorizontal.Left
                    } else {
                        preferredHorizontal
                    }
                }

                AnchorHorizontal.Right -> {
                    anchorHorizontal = if (currentDecorator.measuredWidth <= rightAvailable) {
                        AnchorHorizontal.Right
                    } else {
                        preferredHorizontal
                    }
                }
            }

            // Second pass caps the frame at the space on the chosen sides.
            currentDecorator.measure(
                MeasureSpec.makeMeasureSpec(
                    if (anchorHorizontal == AnchorHorizontal.Left) leftAvailable else rightAvailable,
                    MeasureSpec.AT_MOST
                ),
                MeasureSpec.makeMeasureSpec(
                    if (anchorVertical == AnchorVertical.Top) topAvailable else bottomAvailable,
                    MeasureSpec.AT_MOST
                ),
            )
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        val anchorPoint = getAnchorPoint()

        val currentContent = content
        if (currentContent != null) {
            val currentDecorator = decorator
            var x = anchorPoint[0] + horizontalOffset
            var y = anchorPoint[1] + verticalOffset
            // For Bottom or Right the frame is shifted back by its own size, so its bottom or
            // right edge meets the anchor.
            if (anchorVertical != AnchorVertical.Top) {
                y -= currentDecorator.measuredHeight
            }

            if (anchorHorizontal != AnchorHorizontal.Left) {
                x -= currentDecorator.measuredWidth
            }

            currentDecorator.layout(
                x,
                y,
                x + currentDecorator.measuredWidth,
                y + currentDecorator.measuredHeight,
            )
        }
    }

    /**
     * RoundRectShape takes x and y radius pairs for top-left, top-right, bottom-right and
     * bottom-left; the pair for the corner meeting the anchor is zeroed, e.g. Bottom with Right
     * zeroes indices 4 and 5.
     */
    private fun updateDecorator() {
        val radii = FloatArray(8)

        for (i in 0 until 8) {
            radii[i] = context.resources.getDimensionPixelSize(R.dimen.defaultCornerRadius).toFloat()
        }

        if (anchorVertical == AnchorVertical.Top && anchorHorizontal == AnchorHorizontal.Left) {
            radii[0] = 0f
            radii[1] = 0f
        } else if (anchorVertical == AnchorVertical.Top && anchorHorizontal == AnchorHorizontal.Right) {
            radii[2] = 0f
            radii[3] = 0f
        } else if (anchorVertical == AnchorVertical.Bottom && anchorHorizontal == AnchorHorizontal.Left) {
            radii[6] = 0f
            radii[7] = 0f
        } else if (anchorVertical == AnchorVertical.Bottom && anchorHorizontal == AnchorHorizontal.Right) {
            radii[4] = 0f
            radii[5] = 0f
        }

        val mask = ShapeDrawable(RoundRectShape(radii, null, null))
        mask.paint.color = Color.WHITE
        decorator.mask = mask
        invalidate()
    }

    /**
     * Moves the view into the frame, removing any previous content from it first.
     */
    var content: View? = null
        set(value) {
            field?.let {
                decorator.removeView(it)
            }
            field = value
            field?.let {
                decorator.addView(it)
            }
            invalidate()
        }

    /**
     * Builds the mask for the initial Top and Left sides, which squares the top-left corner.
     */
    init {
        updateDecorator()
        addView(decorator)
    }

}
