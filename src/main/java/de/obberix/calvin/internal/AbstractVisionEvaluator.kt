/*
 * Runs three vision steps over one bitmap and merges their output into one VisionAttributes: the
 * AI evaluator supplies scores, classification and feature print, the face detector supplies
 * faces, the image labeler supplies labels.
 */
package de.obberix.calvin.internal

import android.graphics.Bitmap
import de.obberix.calvin.VisionEvaluator
import de.obberix.calvin.data.VisionAttributes
import de.obberix.calvin.vision.ai.AiEvaluator
import de.obberix.calvin.vision.face.FaceDetector
import de.obberix.calvin.vision.label.ImageLabeler

internal abstract class AbstractVisionEvaluator(
    private val faceDetector: FaceDetector,
    private val aiEvaluator: AiEvaluator,
    private val imageLabeler: ImageLabeler
) : VisionEvaluator {

    override suspend fun process(bitmap: Bitmap): VisionAttributes {
        // The AI step runs first, then the face and label steps run in that order while the result
        // is built.
        val intermediate = aiEvaluator.process(bitmap)
        return VisionAttributes(
            aestheticsScore = intermediate.aestheticsScore,
            convenienceClassification = intermediate.convenienceClassification,
            aestheticsAttributes = intermediate.aestheticsAttributes,
            faces = faceDetector.process(bitmap),
            labels = imageLabeler.process(bitmap),
            featurePrint = intermediate.featurePrint
        )
    }
}
