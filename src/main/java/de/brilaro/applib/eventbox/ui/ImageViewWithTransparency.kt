/*
 * An image view that keeps a bitmap copy of its current drawable and draws its normal image
 * composited with a white gradient drawable through UtilDrawable.drawMultWithMask. Each image
 * setter lets the base class apply the image first, then refreshes the copy. If that conversion
 * fails with IllegalArgumentException, a flag defers it to onDraw, where the drawable is converted
 * at the view's own size. The gradient's bounds follow the view in onLayout, and nothing is drawn
 * while no bitmap copy exists.
 */
package de.brilaro.applib.eventbox.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.drawable.toBitmap
import de.brilaro.cewe.applib.core.utils.UtilDrawable
import java.util.concurrent.atomic.AtomicBoolean

/**
 * ImageView that draws its image through a white gradient mask, so the image fades out.
 */
class ImageViewWithTransparency @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var mImageBitmap: Bitmap? = null
    private val mPaint = Paint()

    private fun updateImageBitmap() {
        try {
            // toBitmap() with no size uses the drawable's intrinsic size and throws
            // IllegalArgumentException when that size is not positive, as with drawables that
            // report -1.
            mImageBitmap = drawable?.toBitmap()
        } catch (e: IllegalArgumentException) {
            // Still null while the base constructor applies an image from the layout.
            @Suppress("SENSELESS_COMPARISON")
            if (mNeedsMeasurements != null) mNeedsMeasurements.set(true)
        }
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        updateImageBitmap()
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        updateImageBitmap()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        updateImageBitmap()
    }

    private var mOrientation: GradientDrawable.Orientation? = null
    /**
     * Set when conversion at the intrinsic size failed; onDraw reads and clears it in one atomic
     * step, so the deferred conversion runs once per failure.
     */
    private var mNeedsMeasurements = AtomicBoolean(false)
    fun setGradientOrientation(orientation: GradientDrawable.Orientation){
        mOrientation = orientation
    }
    /**
     * Rebuilds the gradient with the stored orientation; it does nothing until
     * setGradientOrientation has been called.
     */
    fun setGradientPercentage(percentage: Float){
        val orientation = mOrientation
        if (orientation != null) {
            val colors = intArrayOf(
                Color.parseColor("#00FFFFFF"),
                Color.parseColor("#FFFFFFFF"),
                Color.parseColor("#FFFFFFFF")
            )
            mGradient = GradientDrawable(orientation, colors)
        }
    }
    private var mGradient: Drawable? = null
    init {
        // Three evenly spaced stops at 0, 0.5 and 1: transparent white at the start and opaque
        // white from the middle on, so with BOTTOM_TOP the bottom edge is clear and the upper half
        // is solid.
        val colors = intArrayOf(
            Color.parseColor("#00FFFFFF"),
            Color.parseColor("#FFFFFFFF"),
            Color.parseColor("#FFFFFFFF")
        )
        mGradient = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors)

    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The mask is sized to the whole view on every layout.
        mGradient?.setBounds(0, 0, width, height)
    }

    override fun onDraw(canvas: Canvas) {
        // Here the drawable is converted at the view's laid-out width and height instead of its
        // intrinsic size.
        if (mNeedsMeasurements.getAndSet(false)) {
            mImageBitmap = drawable?.toBitmap(width, height)
        }
        // The copy only gates drawing; the visible image is painted by super.onDraw inside the
        // mask block.
        mImageBitmap?.let {
            UtilDrawable.drawMultWithMask(width, height, mGradient, canvas) {
                // Super draws attached drawable into given canvas
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                super.onDraw(canvas)
            }
        }

    }
}
