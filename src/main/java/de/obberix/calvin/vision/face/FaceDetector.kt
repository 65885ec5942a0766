package de.obberix.calvin.vision.face

import android.graphics.Bitmap
import de.obberix.calvin.data.Face

/**
 * Computes [Face] for a given image.
 */
interface FaceDetector {
    /**
     * Returns one entry per detected face; an empty list means no faces were found.
     */
    suspend fun process(bitmap: Bitmap): List<Face>

    /**
     * Empty companion lets other code add factory extensions.
     */
    companion object
}
