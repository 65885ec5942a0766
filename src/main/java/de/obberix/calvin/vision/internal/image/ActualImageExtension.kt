/*
 * Resizes a bitmap to a target width and height by stretching, fitting or cropping, and returns
 * the receiver unchanged when the sizes already match.
 */
@file:JvmName("ActualImageExtension")

package de.obberix.calvin.vision.internal.image

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import de.obberix.calvin.vision.image.ScaleMode
import kotlin.math.max
import kotlin.math.min

internal fun Bitmap.scaledTo(width: Int, height: Int, mode: ScaleMode): Bitmap {
    return if ((width == this.width) && (height == this.height)) this else when (mode) {
        ScaleMode.FILL ->
            Bitmap.createScaledBitmap(this, width, height, false)

        // The smaller ratio keeps the whole image inside; e.g. 600x300 into 300x300 gives scale
        // 0.5 and a 300x150 bitmap, not the target size.
        ScaleMode.ASPECT_FIT ->
            min(width / this.width.toFloat(), height / this.height.toFloat())
                .let {
                    Bitmap.createScaledBitmap(
                        this,
                        (this.width * it).toInt(),
                        (this.height * it).toInt(),
                        false
                    )
                }

        // The larger ratio covers the target; the canvas of exactly the target size crops the
        // overflow.
        ScaleMode.ASPECT_FILL ->
            max(width / this.width.toFloat(), height / this.height.toFloat())
                .let { scale ->
                    ((this.width * scale) to (this.height * scale))
                        .let { (w, h) ->
                            val matrix = Matrix().also {
                                // Ratios come from the truncated sizes so the drawn image matches
                                // those whole pixels.
                                it.setScale(
                                    w.toInt() / this.width.toFloat(),
                                    h.toInt() / this.height.toFloat()
                                )
                                // Centres the longer side; e.g. 600x300 into 300x300 stays 600x300
                                // and shifts left by 150.
                                if (w.toInt() > h.toInt())
                                    it.postTranslate((width - w.toInt()) * .5f, 0f)
                                else
                                    it.postTranslate(0f, (height - h.toInt()) * .5f)
                            }

                            Bitmap.createBitmap(width, height, config).also {
                                Canvas(it).drawBitmap(this@scaledTo, matrix, Paint())
                            }
                        }
                }
    }
}
