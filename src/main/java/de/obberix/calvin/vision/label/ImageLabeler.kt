package de.obberix.calvin.vision.label

import android.graphics.Bitmap
import de.obberix.calvin.data.Label

/** A cross-platform image analyzer that assigns descriptive labels to an image. */
interface ImageLabeler {

    /**
     * Analyzes the provided image and returns a list of detected semantic labels.
     *
     * @param bitmap The platform-specific image to be processed.
     * @return A list of image labels based on the detected content. If no labels can be assigned,
     *   an empty list is returned.
     */
    suspend fun process(bitmap: Bitmap): List<Label>
}
