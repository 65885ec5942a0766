package de.obberix.calvin

import android.content.Context
import android.graphics.Bitmap
import de.obberix.calvin.data.VisionAttributes
import de.obberix.calvin.internal.AbstractVisionEvaluator
import de.obberix.calvin.internal.closeQuietly
import de.obberix.calvin.vision.ai.CalvinNetAiEvaluator
import de.obberix.calvin.vision.face.MLKitFaceDetector
import de.obberix.calvin.vision.label.MLKitImageLabeler
import java.io.Closeable

/**
 * Interface for evaluating images to extract visual information such as faces, people, and labels.
 */
interface VisionEvaluator : Closeable {

    /**
     * Processes the provided bitmap and extracts vision-related information.
     *
     * @param bitmap The input image to be analyzed.
     * @return A [VisionAttributes] instance containing the extracted data.
     */
    suspend fun process(bitmap: Bitmap): VisionAttributes

    /**
     * Private, so every instance comes from create(). The defaults build one ML Kit face detector,
     * one CalvinNet evaluator and one ML Kit image labeler per evaluator.
     */
    private class VisionEvaluatorImpl(
        context: Context,
        private val faceDetector: MLKitFaceDetector = MLKitFaceDetector(),
        private val aiEvaluator: CalvinNetAiEvaluator = CalvinNetAiEvaluator(context.applicationContext),
        private val imageLabeler: MLKitImageLabeler = MLKitImageLabeler(),
    ) : AbstractVisionEvaluator(
        faceDetector = faceDetector,
        aiEvaluator = aiEvaluator,
        imageLabeler = imageLabeler,
    ) {

        /**
         * Each component is closed quietly and independently, so one failing close does not leave
         * the other two open.
         */
        override fun close() {
            faceDetector.closeQuietly()
            aiEvaluator.closeQuietly()
            imageLabeler.closeQuietly()
        }
    }

    companion object {

        /**
         * Returns a new evaluator on every call; the caller owns it and must close it.
         */
        fun create(context: Context): VisionEvaluator = VisionEvaluatorImpl(context)
    }
}
