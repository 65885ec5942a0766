package de.obberix.calvin.internal

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import de.obberix.calvin.data.FeaturePrint

/**
 * Query set behind VisionDataStoreImpl; each row belongs to a media id passed as a string.
 */
interface VisionDatabaseQueries : Transacter {
  /**
   * Inserts or updates an ai result entry.
   */
  fun insertOrReplaceAiResult(
    id: String,
    convenienceConfidence: Float,
    aestheticsScore: Float,
    colorHarmony: Float,
    depthOfField: Float,
    goodLighting: Float,
    interestingContent: Float,
    objectEmphasis: Float,
    vividColors: Float
  )

  /**
   * Finds the ai result by id.
   */
  fun findAiResult(id: String): Query<AiEntry>

  /**
   * Deletes all ai results.
   */
  fun deleteAllAiResults()

  /**
   * Inserts or updates a face.
   */
  fun insertOrReplaceFace(
    id: String,
    captureQuality: Float,
    positionQuality: Float,
    sizeQuality: Float,
    left: Float,
    top: Float,
    width: Float,
    height: Float,
    smilingProbability: Float,
    leftEyeOpenProbability: Float,
    rightEyeOpenProbability: Float,
    eulerY: Float
  )

  /**
   * Finds the faces.
   */
  fun <T : Any> findFaces(id: String, mapper: (
    id: Long,
    media_id: String,
    capture_quality: Float,
    position_quality: Float,
    size_quality: Float,
    left: Float,
    top: Float,
    width: Float,
    height: Float,
    smiling_probability: Float,
    left_eye_open_probability: Float,
    right_eye_open_probability: Float,
    euler_y: Float
  ) -> T): Query<T>

  /**
   * Deletes all faces.
   */
  fun deleteAllFaces()

  /**
   * Inserts or updates a label.
   */
  fun insertOrReplaceLabel(
    id: String,
    text: String,
    confidence: Float
  )

  /**
   * Finds the labels.
   */
  fun <T : Any> findLabels(id: String, mapper: (
    id: Long,
    media_id: String,
    text: String,
    confidence: Float
  ) -> T): Query<T>

  /**
   * Deletes all labels.
   */
  fun deleteAllLabels()

  /**
   * Inserts or updates the feature print.
   */
  fun insertOrReplaceFeaturePrint(id: String, feature: FeaturePrint)

  /**
   * Finds the feature print.
   */
  fun <T : Any> findFeaturePrint(id: String, mapper: (id: String, feature: FeaturePrint) -> T): Query<T>

  /**
   * Deletes all feature prints.
   */
  fun deleteAllFeaturePrints()
}
