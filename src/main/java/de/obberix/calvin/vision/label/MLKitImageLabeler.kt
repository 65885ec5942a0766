/*
 * Labels a bitmap with MLKit's default on-device model after scaling it toward 300x300, using
 * aspect fit unless that would leave a side below 32 pixels, else aspect fill.
 */
package de.obberix.calvin.vision.label

import android.graphics.Bitmap
import com.google.mlkit.vision.label.ImageLabeling
import com.google.mlkit.vision.label.defaults.ImageLabelerOptions
import de.obberix.calvin.data.Label
import de.obberix.calvin.vision.image.ScaleMode
import de.obberix.calvin.vision.internal.toLabel
import de.obberix.calvin.vision.internal.toVisionImage
import de.obberix.calvin.vision.internal.image.scaledTo
import kotlinx.coroutines.tasks.await
import java.io.Closeable

/**
 * Default [ImageLabeler] implementation for Android using Google MLKit.
 *
 * Uses the on-device default labeling model.
 */
class MLKitImageLabeler : ImageLabeler, Closeable {

    /**
     * The client is created on first use, so calling close() on an unused labeler still creates
     * one before closing it.
     */
    private val imageLabeler: com.google.mlkit.vision.label.ImageLabeler by lazy {
        ImageLabeling.getClient(ImageLabelerOptions.DEFAULT_OPTIONS)
    }

    override suspend fun process(bitmap: Bitmap): List<Label> =
        bitmap.scaledTo(
            300,
            ScaleMode.aspectFitOrFill(
                300,
                300,
                bitmap.width,
                bitmap.height,
                MIN_IMAGE_SIZE_CLIP,
                MIN_IMAGE_SIZE_CLIP
            )
        )
            .toVisionImage()
            .let {
                // Awaits the MLKit task, so a failed task surfaces as an exception from this
                // suspending call.
                imageLabeler
                    .process(it)
                    .await()
            }
            .map { it.toLabel() }

    override fun close() {
        imageLabeler.close()
    }

    companion object {
        private const val MIN_IMAGE_SIZE_CLIP = 32
    }
}
