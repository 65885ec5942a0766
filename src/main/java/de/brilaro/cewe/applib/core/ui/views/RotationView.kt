/*
 * Shows one child view turned by a whole-degree angle and makes touches land where the turned
 * child is drawn. onMeasure swaps the width and height constraints for quarter turns so the
 * container wraps the turned child. onLayout centres the child and builds the rotation matrix
 * around the container's centre. dispatchDraw turns the canvas by the negated angle, and
 * dispatchTouchEvent maps each touch through the matrix. The matrix is rebuilt only in onLayout,
 * so a layout pass must run before touches follow a new angle.
 */
package de.brilaro.cewe.applib.core.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import de.brilaro.cewe.applib.core.R
import java.util.concurrent.atomic.AtomicBoolean
import org.slf4j.LoggerFactory

/**
 * ViewGroup that draws its single child rotated by [view_rotation] degrees and
 * maps touch events into the child's rotated coordinate space.
 */
class RotationView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /** Rotation in degrees. */
    var view_rotation = 0

    /**
     * Built in onLayout and read in dispatchTouchEvent. It turns by +view_rotation, the inverse of
     * the -view_rotation canvas turn, so screen points map back into the child's unturned
     * coordinates.
     */
    private val rotateMatrix = Matrix()
    private val viewRectRotated = Rect()
    private val tempRectF1 = RectF()
    private val tempRectF2 = RectF()
    private val viewTouchPoint = FloatArray(2)
    private val childTouchPoint = FloatArray(2)

    /**
     * True until the first onLayout call, so that first call rebuilds the matrix only when changed
     * is set.
     */
    private val mInitNeeded = AtomicBoolean(true)

    init {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.RotationView)
        view_rotation = ta.getInt(R.styleable.RotationView_view_rotation, 0)
        ta.recycle()
        setWillNotDraw(false)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val child = getChildAt(0)
        if (child != null) {
            // Matches 90, 270 and -90 alike. For these the child is measured with the height spec
            // as its width spec and the width spec as its height spec, and its measured height
            // becomes this view's width.
            if (Math.abs(view_rotation % 180) == 90) {
                measureChild(child, heightMeasureSpec, widthMeasureSpec);

                val w = View.resolveSize(child.measuredHeight, widthMeasureSpec);
                val h = View.resolveSize(child.measuredWidth, heightMeasureSpec);
                setMeasuredDimension(w, h);
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);

                val w = View.resolveSize(child.measuredWidth, widthMeasureSpec);
                val h = View.resolveSize(child.measuredHeight, heightMeasureSpec);
                setMeasuredDimension(w, h);
            }
        } else {
            LoggerFactory.getLogger(RotationView::class.java).warn("Your are using a RotationLayout without ChildView.")
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = right - left
        val height = bottom - top

        if (!mInitNeeded.getAndSet(false) || changed) {
            tempRectF1.set(0f, 0f, width.toFloat(), height.toFloat())
            rotateMatrix.setRotate(view_rotation.toFloat(), tempRectF1.centerX(), tempRectF1.centerY())
            rotateMatrix.mapRect(tempRectF2, tempRectF1)
            tempRectF2.round(viewRectRotated)
        }

        val child = getChildAt(0)
        if (child != null) {
            // The child keeps its own measured size and is centred. For a quarter turn its sides
            // are swapped relative to this view, so offsets can be negative: a 100x40 view with a
            // 40x100 child gives left 30 and top -30.
            val c_left = (width - child.measuredWidth) / 2
            val c_top = (height - child.measuredHeight) / 2
            child.layout(c_left, c_top, c_left + child.measuredWidth, c_top + child.measuredHeight)
        }
    }

    /**
     * Draws the children rotated by -[view_rotation] around the center.
     */
    override fun dispatchDraw(canvas: Canvas) {
        canvas.save()
        // Turning around the view's centre keeps the centred child centred after the turn.
        canvas.rotate(-view_rotation.toFloat(), width / 2f, height / 2f)
        super.dispatchDraw(canvas)
        canvas.restore()
    }

    /**
     * [rotationChange] must be a multiple of 90 degrees.
     */
    fun rotatePaddings(child: View, rotationChange: Int) {
        val p = intArrayOf(child.paddingStart, child.paddingTop, child.paddingEnd, child.paddingBottom)

        // Adding 4 keeps indexes non-negative for turns down to -360. For example, 90 gives rf 5,
        // so the new start is the old top and the new bottom is the old start, while -90 gives rf
        // 3, making the old bottom the new start.
        val rf = rotationChange / 90 + 4

        child.setPadding(
                p[(rf + 0) % 4],
                p[(rf + 1) % 4],
                p[(rf + 2) % 4],
                p[(rf + 3) % 4])
    }

    fun setRotation(newRotation: Int) {
        // Only stores the angle; the touch matrix follows it after the next onLayout.
        if (view_rotation != newRotation) {
            view_rotation = newRotation
        }
    }

    override fun onDescendantInvalidated(child: View, target: View) {
        super.onDescendantInvalidated(child, target)
        // The child is drawn turned, so a dirty area in its own coordinates need not cover where
        // it appears; invalidating this whole view repaints the turned area.
        invalidate()
    }

    fun swapChild(newChild: View) {
        // Keeps at most one child, since measuring, layout and the rest only look at the child at
        // index 0.
        if (getChildAt(0) != null)
            removeAllViews()

        addView(newChild)
    }

    // Dispatches the event with its location mapped through the rotation, then restores it.
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        viewTouchPoint[0] = event.x
        viewTouchPoint[1] = event.y
        // Turns the touch point by +view_rotation around the centre, undoing the drawing turn.
        rotateMatrix.mapPoints(childTouchPoint, viewTouchPoint)

        event.setLocation(childTouchPoint[0], childTouchPoint[1])
        val b = super.dispatchTouchEvent(event)
        // Restores the original coordinates so anything handling the same event after this view
        // sees them unchanged.
        event.setLocation(viewTouchPoint[0], viewTouchPoint[1])
        return b
    }
}
