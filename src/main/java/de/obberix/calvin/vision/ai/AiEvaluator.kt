package de.obberix.calvin.vision.ai

import android.graphics.Bitmap
import de.obberix.calvin.data.AiAttributes

/**
 * Computes [AiAttributes] for a given image.
 */
interface AiEvaluator {
    /**
     * Suspends while the image is evaluated; returns the attributes computed from it.
     */
    suspend fun process(bitmap: Bitmap): AiAttributes
}
