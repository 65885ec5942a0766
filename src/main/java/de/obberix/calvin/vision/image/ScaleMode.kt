package de.obberix.calvin.vision.image

import kotlin.math.min

/**
 * Specifies how a bitmap should be scaled to a target size.
 *
 * @property FILL Stretches the image to exactly fill the target size, ignoring the original
 *   aspect ratio. The image may appear distorted.
 * @property ASPECT_FIT Scales the image to fit within the target size while preserving the
 *   original aspect ratio. The image will not be cropped, but may not fill the entire target
 *   dimensions.
 * @property ASPECT_FILL Scales the image to completely fill the target size while preserving
 *   the original aspect ratio. The image is cropped if necessary to avoid distortion.
 */
enum class ScaleMode {
    FILL,
    ASPECT_FIT,
    ASPECT_FILL;

    companion object {
        /**
         * Returns [ASPECT_FIT] if fitting the image into the view keeps both sides at least at the
         * given minimum size, otherwise [ASPECT_FILL].
         */
        fun aspectFitOrFill(
            viewWidth: Int,
            viewHeight: Int,
            imageWidth: Int,
            imageHeight: Int,
            minWidth: Int,
            minHeight: Int,
        ): ScaleMode {
            // Dividing by Float keeps the ratio fractional; a zero image side gives Infinity, not
            // an exception. Example: view 300x300, image 1200x60 gives min(0.25, 5.0) = 0.25.
            val minScale = min(viewWidth / imageWidth.toFloat(), viewHeight / imageHeight.toFloat())
            // Truncation is used, so the example above yields 300x15, below a minimum of 32, and
            // picks ASPECT_FILL.
            val s =
                if (((imageWidth * minScale).toInt() >= minWidth) && ((imageHeight * minScale).toInt() >= minHeight)) ASPECT_FIT
                else ASPECT_FILL
            return s
        }
    }
}
