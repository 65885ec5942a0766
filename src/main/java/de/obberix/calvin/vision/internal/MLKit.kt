/*
 * Adapts bitmaps to MLKit input images with zero rotation, and MLKit image labels to Label values.
 */
package de.obberix.calvin.vision.internal

import android.graphics.Bitmap
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.label.ImageLabel
import de.obberix.calvin.data.Label

internal fun Bitmap.toVisionImage(): InputImage = InputImage.fromBitmap(this, 0)
internal fun ImageLabel.toLabel() = Label(label = text, confidence = confidence)
