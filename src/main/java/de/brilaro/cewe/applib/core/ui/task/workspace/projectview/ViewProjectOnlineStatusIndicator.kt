/*
 * Draws a filled dot whose color reflects a project's online state. setOnlineState picks the paint
 * color and calls invalidate. onDraw then fills the largest circle that fits the clip bounds,
 * centered on the longer side. Until setOnlineState is first called, the dot uses the Paint's
 * default color.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace.projectview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import de.brilaro.android.core.ui.UIProperties
import de.brilaro.cewe.applib.core.ui.task.workspace.OnlineState

class ViewProjectOnlineStatusIndicator @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet?=null,
    defStyleAttr: Int=0
) : View (context, attr, defStyleAttr) {
    private val mPaint = Paint()
    private val bounds = Rect()
    private val arcRect = RectF()
    private val dotSizeDP = UIProperties.dipToPix(8f)

    /**
     * OS_UNKNOWN gives yellow and OS_UP_TO_DATE gives green. Every other state falls into else and
     * gives red. invalidate is needed so the next draw uses the new color.
     */
    fun setOnlineState(state: OnlineState) {
        when (state) {
            OnlineState.OS_UNKNOWN -> mPaint.color = Color.argb(255, 192, 192, 0)
            OnlineState.OS_UP_TO_DATE -> mPaint.color = Color.argb(255, 0, 192, 0)
            else -> mPaint.color = Color.argb(255, 192, 0, 0)
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.getClipBounds(bounds)
        val width = bounds.width()
        val height = bounds.height()
        // Builds a square of side min(width, height) centered in the bounds. For example, bounds
        // 0,0,40,100 go into this branch and give arcRect 0,30,40,70, a 40 px circle centered
        // vertically.
        if (height >= width) {
            arcRect.set(
                bounds.left.toFloat(),
                bounds.top+height/2f-width/2f,
                bounds.right.toFloat(),
                bounds.bottom-height/2f+width/2f
            )
        } else {
            arcRect.set(
                bounds.left+width/2f-height/2f,
                bounds.top.toFloat(),
                bounds.right-width/2f+height/2f,
                bounds.bottom.toFloat()
            )
        }
        // A full 360 degree sweep with useCenter set fills the whole oval, which is a circle
        // because arcRect is square.
        canvas.drawArc(arcRect, 0f, 360f, true, mPaint)
    }
}
