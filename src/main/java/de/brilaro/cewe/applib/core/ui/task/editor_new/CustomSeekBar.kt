package de.brilaro.cewe.applib.core.ui.task.editor_new

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.widget.FrameLayout

import androidx.core.view.GestureDetectorCompat

import java.util.concurrent.atomic.AtomicInteger

/**
 * the Custom Seekbar implements a progress View that reacts on fling user gestures.
 */
class CustomSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    // We store the value in this variable to get smooth positional changes.
    private var exactValue: Float = 0f

    /**
     * returns the shown value as an integer
     * a new value will be set inside the View which will automatically trigger a onChangedValue
     * Listener
     */
    var value: Int
        get() = exactValue.toInt()
        set(newInt) {
            // Stops any fling still running, so a programmatic value is not overwritten by the
            // next scroll callback.
            horizontalFlingScrollGestureListener.reset()
            val oldInt = exactValue.toInt()
            exactValue = newInt.toFloat()
            // The listener is called even when newInt equals the old value, and the value is not
            // clamped to minValue..maxValue.
            valueListener?.onChangedValue(newInt, oldInt)
        }

    /**
     * Sometimes, the width of an external surface should be used for calculating the flingScroll
     * width.
     * Especially when the surface view has another size than this
     */
    var overrideFlingWidth: Int? = null

    /**
     * the value listener, which returns oldValues and newValues, when the seekbar changes.
     */
    var valueListener: SeekBarListener? = null
        set(value) {
            field = value
            // A newly attached listener is brought up to date by reporting the current value as a
            // change from 0; at 0 nothing is sent.
            val currentValue = this.value
            if (currentValue != 0) {
                value?.onChangedValue(currentValue, 0)
            }
        }

    /**
     * Scroll, end and start callbacks route into this view, so flings share the editing counter
     * with touches.
     */
    private val horizontalFlingScrollGestureListener =
        HorizontalFlingScrollGestureListener(this::onFlingScroll, this::onFlingEnd, this::onFlingStart)

    private var mShaderRect: RectF? = null

    private var mShaderPaint: Paint = Paint()

    private var mShaderRectRight: RectF? = null

    private var mShaderPaintRight: Paint = Paint()

    // Counts the running editing actions (touches and flings)
    private var mEditingActionCount = AtomicInteger(0)

    /**
     * Steps per full fling width: dragging across the whole width changes the value by this many
     * units.
     */
    private var mStepsCount: Int = 10

    /**
     * Gradient color of seekbar
     */
    var gradientColor = Color.parseColor("#F2000000")

    /**
     * Min value displayed
     */
    var minValue = -45

    /**
     * Max value displayed
     */
    var maxValue = 45

    init {
        val gestureDetector = GestureDetectorCompat(context, horizontalFlingScrollGestureListener)
        // The listener returns the detector's result, so touches it does not consume are not
        // claimed by this view.
        setOnTouchListener { _, motionEvent ->
            if (motionEvent.actionMasked == MotionEvent.ACTION_DOWN) {
                // A touch and a fling can overlap; the counter keeps onStart and onDone to one
                // call per editing session.
                startEditing()
            } else if (motionEvent.actionMasked == MotionEvent.ACTION_UP ||
                motionEvent.actionMasked == MotionEvent.ACTION_CANCEL
            ) {
                endEditing()
            }
            gestureDetector.setIsLongpressEnabled(false)
            gestureDetector.onTouchEvent(motionEvent)
        }
    }

    /**
     * sets the progress of the seek bar directly
     * BE CAREFUL: You need to manually make sure, that all needed Views get their needed values
     */
    fun setValueSilently(value: Int) {
        this.exactValue = value.toFloat()
    }

    private fun onFlingEnd() {
        endEditing()
    }

    private fun onFlingStart() {
        startEditing()
    }

    private fun startEditing() {
        // Only the change from zero to one running action reports onStart.
        if (mEditingActionCount.getAndAdd(1) == 0) valueListener?.onStart()
    }

    private fun endEditing() {
        // Only the return to zero reports onDone; an extra end without a start drives the count
        // below zero and later sessions stay unbalanced.
        if (mEditingActionCount.addAndGet(-1) == 0) valueListener?.onDone()
    }

    private fun onFlingScroll(flingDistance: Float) {

        // overrideFlingWidth wins even before measuring; without it an unmeasured view ignores the
        // scroll, since dividing by zero width is not possible.
        val width = overrideFlingWidth ?: if (measuredWidth == 0) {
            // the View has not been measured yet
            return
        } else measuredWidth

        val dragPixelChange = flingDistance / width
        // Example: width 1000 px, 10 steps, fling of 250 px gives 2.5 units.
        val dragValueChange = dragPixelChange * mStepsCount

        val oldValue = exactValue
        // The fractional value is kept so small scrolls add up; clamping keeps it inside
        // minValue..maxValue.
        val newValue = (oldValue + dragValueChange)
            .coerceIn(
                minimumValue = minValue.toFloat(),
                maximumValue = maxValue.toFloat()
            )

        // toInt truncates toward zero, so -0.5 and 0.5 both read as 0 and crossing zero needs a
        // full unit.
        val intChanged = newValue.toInt() != oldValue.toInt()

        exactValue = newValue

        if (intChanged) {
            performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
            // Feedback and the listener fire only when the integer part changes, not on each
            // scroll event.
            valueListener?.onChangedValue(value, oldValue.toInt())
        }

        // when we reach the range limits, we stop the fling
        if (newValue == minValue.toFloat() || newValue == maxValue.toFloat()) {
            horizontalFlingScrollGestureListener.reset()
        }
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measuredWidth.toFloat()
        val height = measuredHeight.toFloat()

        // Left fade covers the first 20 percent of the width; e.g. 500 px wide gives a 100 px
        // gradient from gradientColor to transparent.
        val left = width * 0.2f
        mShaderPaint.shader = LinearGradient(
            0f,
            0f,
            left,
            0f,
            gradientColor,
            Color.TRANSPARENT,
            Shader.TileMode.CLAMP
        )

        // Right fade mirrors it over the last 20 percent, from 400 px to 500 px in the same
        // example.
        val right = width * 0.8f
        mShaderPaintRight.shader = LinearGradient(
            right,
            0f,
            width,
            0f,
            Color.TRANSPARENT,
            gradientColor,
            Shader.TileMode.CLAMP
        )

        mShaderRect =
            RectF(
                0f,
                0f,
                left,
                height
            )
        mShaderRectRight =
            RectF(
                right,
                0f,
                width,
                height
            )
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
    }

    /**
     * describes the number of steps which should be taken, when a full scroll is simulated
     */
    fun setStepsCount(count: Int) {
        mStepsCount = count
    }

    interface SeekBarListener {
        fun onChangedValue(newProgress: Int, oldProgress: Int)
        fun onStart()
        fun onDone()
    }
}
