/*
 * Binds a face's media id and eleven Float measurements into parameters 1 through 12 of a prepared
 * statement. Each Float is widened to Double, which is exact.
 */
package de.obberix.calvin.internal.calvinframework

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class VisionDatabaseQueriesImplInsertOrReplaceFaceClosure(
  private val mediaId: String,
  private val captureQuality: Float,
  private val positionQuality: Float,
  private val sizeQuality: Float,
  private val boundingBoxLeft: Float,
  private val boundingBoxTop: Float,
  private val boundingBoxWidth: Float,
  private val boundingBoxHeight: Float,
  private val smilingProbability: Float,
  private val leftEyeOpenProbability: Float,
  private val rightEyeOpenProbability: Float,
  private val eulerY: Float
) : (SqlPreparedStatement) -> Unit {
  /**
   * Parameter order is positional. Parameter 1 is mediaId, 2 to 4 are the three quality values, 5
   * to 8 are the bounding box, 9 to 11 are the probabilities, and 12 is eulerY. The statement's
   * placeholders must follow the same order.
   */
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, mediaId)
    execute.bindDouble(2, captureQuality.toDouble())
    execute.bindDouble(3, positionQuality.toDouble())
    execute.bindDouble(4, sizeQuality.toDouble())
    execute.bindDouble(5, boundingBoxLeft.toDouble())
    execute.bindDouble(6, boundingBoxTop.toDouble())
    execute.bindDouble(7, boundingBoxWidth.toDouble())
    execute.bindDouble(8, boundingBoxHeight.toDouble())
    execute.bindDouble(9, smilingProbability.toDouble())
    execute.bindDouble(10, leftEyeOpenProbability.toDouble())
    execute.bindDouble(11, rightEyeOpenProbability.toDouble())
    execute.bindDouble(12, eulerY.toDouble())
  }
}
