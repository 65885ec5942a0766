/*
 * Shorthand that scales a bitmap to a square, stretching by default.
 */
package de.obberix.calvin.vision.internal.image

import android.graphics.Bitmap
import de.obberix.calvin.vision.image.ScaleMode

internal fun Bitmap.scaledTo(size: Int, mode: ScaleMode = ScaleMode.FILL) =
    scaledTo(size, size, mode)
