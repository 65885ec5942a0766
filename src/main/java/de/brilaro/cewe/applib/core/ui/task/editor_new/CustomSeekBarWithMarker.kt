/*
 * Wraps a CustomSeekBar from an inflated layout and shows its value as a horizontally shifted
 * marker image drawn behind the child views. Value changes from the inner seek bar pass through
 * one listener: it optionally wraps the value, stores it in mPosition, moves the hidden image,
 * forwards the change to mListener and invalidates. draw then paints a bitmap copy of that image
 * at markerXOffset, which follows the image's translation, and blends everything with a gradient
 * drawable sized in onLayout. A global layout listener reapplies the stored position, so silent
 * value changes become visible on the next layout pass.
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.drawable.toBitmap

import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.utils.DebounceLock
import de.brilaro.cewe.applib.core.utils.UtilDrawable

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class CustomSeekBarWithMarker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    internal var mLock = DebounceLock()

    private val mPosition = AtomicInteger(0)

    var maxValue: Int
        get() = mCustomSeekBar.maxValue
        set(value) {
            mCustomSeekBar.maxValue = value
        }

    var minValue: Int
        get() = mCustomSeekBar.minValue
        set(value) {
            mCustomSeekBar.minValue = value
        }

    var value: Int
        get() = mCustomSeekBar.value
        set(value) {
            mCustomSeekBar.value = value
        }

    var sensibilityDefault = 90
    var backgroundMarksTillRepeatDefault = 5
    var backgroundMarksDefault = 20
    var isCircle: Boolean = false
    private val mMarkerVisible = AtomicBoolean(false)

    private var mListener: CustomSeekBar.SeekBarListener? = null
    private var mPaint = android.graphics.Paint()

    private lateinit var mZeroMark: View

    private lateinit var mImage: AppCompatImageView
    private lateinit var mCustomSeekBar: CustomSeekBar

    private lateinit var mMarkerBitmap: Bitmap

    private lateinit var mGradient: Drawable

    init {
        // Inflate the layout and add it to this FrameLayout
        val view = LayoutInflater.from(context).inflate(R.layout.custom_seekbar_with_text, this, false)
        addView(view as ViewGroup)
        mMarkerVisible.set(true)
        mCustomSeekBar = findViewById(R.id.custom_seekbar)
        mCustomSeekBar.isHapticFeedbackEnabled = true
        mCustomSeekBar.gradientColor = Color.parseColor("#F2000000")

        mImage = findViewById(R.id.custom_seekbar_background_image)
        mImage.visibility = INVISIBLE

        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)

        // A background at least as wide as the screen is stretched horizontally by half.
        if (mImage.drawable.intrinsicWidth >= getScreenSizeInPx()) mImage.scaleX = 1.5f


        // so the animation only takes 30 ms
        mImage.animate().setDuration(30)
        // so the animation has no delay
        mImage.animate().startDelay = 0

        mZeroMark = findViewById(R.id.custom_seekbar_zero_mark)

        // sensibilityDefault is read here only once, while setPosition reads it on every call, so
        // the two agree only while it keeps its initial value.
        mCustomSeekBar.setStepsCount(sensibilityDefault)
        mCustomSeekBar.valueListener = object : CustomSeekBar.SeekBarListener {
            override fun onChangedValue(newProgress: Int, oldProgress: Int) {
                var newCurrentProgress: Int = newProgress
                if (isCircle) {
                    // With the defaults the period is 5 * (90 / 20) = 5 * 4 = 20, using integer
                    // division, so 23 becomes 3 and -23 becomes -3, because Kotlin's % keeps the
                    // dividend's sign.
                    newCurrentProgress =
                        newProgress % (backgroundMarksTillRepeatDefault * (sensibilityDefault / backgroundMarksDefault))
                }
                mPosition.set(newCurrentProgress)
                setPosition(newCurrentProgress)
                mListener?.onChangedValue(newCurrentProgress, oldProgress)
                invalidate()
            }

            override fun onStart() {
                mListener?.onStart()
            }

            override fun onDone() {
                mListener?.onDone()
            }

        }
        // With the fling width set to the image width and 90 steps per width, a drag of d pixels
        // changes the value by d * 90 / width, and setPosition then moves the image by exactly -d
        // pixels.
        mCustomSeekBar.overrideFlingWidth = mImage.drawable.intrinsicWidth

        viewTreeObserver.addOnGlobalLayoutListener {
            setPosition(mPosition.get())
        }

        setWillNotDraw(false)

        // The image view stays invisible, so this bitmap copy, drawn in draw, is what the user
        // sees.
        mMarkerBitmap = mImage.drawable.toBitmap()

        mGradient = context.resources.getDrawable(R.drawable.customseekbargradient, context.theme)
    }

    private fun getScreenSizeInPx(): Int {
        val wm: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display = wm.defaultDisplay
        val point = Point()
        display.getSize(point)
        // Rotation codes 1 and 3 are 90 and 270 degrees, so the result is the same side of the
        // display in either orientation.
        return if (display.rotation == 1 || display.rotation == 3) {
            // rotated by 90 or 270 degrees: width and height are swapped
            point.y
        } else {
            point.x
        }
    }

    /**
     * No listener fires here, so the image keeps its old offset until the next global layout calls
     * setPosition.
     */
    fun setValueSilently(i: Int) {
        mCustomSeekBar.setValueSilently(i)
        mPosition.set(i)
    }

    fun setValueListener(l: CustomSeekBar.SeekBarListener) {
        mListener = l
    }

    fun resetRotation() {
        // Calls less than 200 ms apart are debounced; setting value resets any running fling and
        // reports the change to the listeners.
        mLock.tryDebounced(200) {
             mCustomSeekBar.value = 0
        }
    }

    private fun setPosition(i: Int) {
        // Example: an image 900 px wide at value 9 is shifted by -90 px, and value 90 shifts it by
        // one full image width.
        mImage.translationX = (-i).toFloat() * mImage.drawable.intrinsicWidth / sensibilityDefault
    }

    /**
     * Horizontal offset of the marker bitmap
     */
    private val markerXOffset: Float
        get() {
            val parentWidth = width
            val imageWidth = mImage.drawable.intrinsicWidth

            // Calculate initial offset
            val initialOffset = (parentWidth / 2) - (imageWidth / 2)

            // Adjust for image translation
            return initialOffset + (mImage.translationX)
        }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Keeps the gradient's bounds equal to the view's size for the masked drawing in draw.
        mGradient.setBounds(0, 0, width, height)
    }

    override fun draw(canvas: Canvas) {
        UtilDrawable.drawMultWithMask(width, height, mGradient, canvas) {
            // Clears the canvas before the marker and the children are painted inside the masked
            // block.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            canvas.drawBitmap(mMarkerBitmap, markerXOffset, 0f, mPaint)

            super.draw(canvas)
        }
    }


}
