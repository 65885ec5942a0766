/*
 * Detects faces with ML Kit and converts each one into the app's Face, scored for capture quality.
 * The bitmap is first scaled by a ScaleMode derived from a 600 px target, 200 px limits and its
 * own size. Detection runs through the lazily built client and the coroutine awaits the Task. Each
 * detected face is then normalized against the scaled image and scored with the internal quality
 * helpers, which get the total face count.
 */
package de.obberix.calvin.vision.face

import android.graphics.Bitmap
import android.graphics.Rect
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.google.mlkit.vision.face.Face as FirebaseFace
import de.obberix.calvin.data.Face
import de.obberix.calvin.data.normalize
import de.obberix.calvin.vision.image.ScaleMode
import de.obberix.calvin.vision.internal.calculateFaceCaptureQuality
import de.obberix.calvin.vision.internal.calculateFaceSizeQuality
import de.obberix.calvin.vision.internal.calculateOpenEyesProbability
import de.obberix.calvin.vision.internal.calculatePositionQuality
import de.obberix.calvin.vision.internal.toVisionImage
import de.obberix.calvin.vision.internal.image.scaledTo
import java.io.Closeable
import kotlinx.coroutines.tasks.await

/**
 * Computes [Face] for a given image using the ML Kit Face Detection API.
 */
class MLKitFaceDetector : FaceDetector, Closeable {

    /**
     * The client is built on first use with fast mode, no landmarks and full classification, so
     * eye and smile probabilities get computed.
     */
    private val detector by lazy {
        val options = FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
            .build()
        FaceDetection.getClient(options)
    }

    override suspend fun process(bitmap: Bitmap): List<Face> {
        val scaleMode = ScaleMode.aspectFitOrFill(600, 600, bitmap.width, bitmap.height, 200, 200)
        val scaledBitmap = bitmap.scaledTo(600, scaleMode)

        val faces = detector.process(scaledBitmap.toVisionImage()).await()

        // Each face receives the total face count, so the size quality can weigh one face against
        // the number of faces in the picture.
        return faces.map {
            it.toFace(scaledBitmap.width, scaledBitmap.height, allFaces = faces.size)
        }
    }

    override fun close() {
        detector.close()
    }

    //region Helper
    private fun FirebaseFace.toFace(imageWidth: Int, imageHeight: Int, allFaces: Int): Face {
        // Normalized against the scaled bitmap, so the coordinates do not depend on the original
        // resolution.
        val boundingBox = boundingBox.toRect().normalize(imageWidth, imageHeight)
        // ML Kit leaves these probabilities null when it cannot compute them. They are treated as
        // 0 here, which lowers the open-eye and smile scores.
        val leftEyeOpenProbability = leftEyeOpenProbability ?: 0f
        val rightEyeOpenProbability = rightEyeOpenProbability ?: 0f
        val smilingProbability = smilingProbability ?: 0f

        val captureQualityPosition = calculatePositionQuality(boundingBox)
        val captureQualitySize = calculateFaceSizeQuality(boundingBox.size, allFaces)
        val captureQualityOpenEyes =
            calculateOpenEyesProbability(leftEyeOpenProbability, rightEyeOpenProbability, headEulerAngleY)
        val captureQuality =
            calculateFaceCaptureQuality(captureQualityPosition, captureQualitySize, captureQualityOpenEyes, smilingProbability)
        return Face(
            boundingBox,
            smilingProbability,
            leftEyeOpenProbability,
            rightEyeOpenProbability,
            headEulerAngleY,
            captureQualityPosition,
            captureQualitySize,
            captureQuality
        )
    }

    /**
     * Converts edge coordinates to origin plus size: Rect(10, 20, 110, 220) becomes (10, 20, 100,
     * 200).
     */
    private fun Rect.toRect() = de.obberix.calvin.data.Rect(left.toFloat(), top.toFloat(), width().toFloat(), height().toFloat())
    //endregion

    companion object
}
