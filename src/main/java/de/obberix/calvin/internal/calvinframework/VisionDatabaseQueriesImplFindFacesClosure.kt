/*
 * Maps one face query row to a caller-chosen type T. Column 0 is read as a Long and column 1 as a
 * String. Columns 2 through 12 are read as doubles, narrowed to Float and passed to the mapper by
 * position.
 */
package de.obberix.calvin.internal.calvinframework

import com.squareup.sqldelight.db.SqlCursor

internal class VisionDatabaseQueriesImplFindFacesClosure<out T : Any>(
  private val mapper: (
    id_: Long,
    media_id: String,
    captureQuality: Float,
    positionX: Float,
    positionY: Float,
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    smilingProbability: Float,
    leftEyeOpenProbability: Float,
    rightEyeOpenProbability: Float,
    eulerYAngle: Float,
  ) -> T
) : (SqlCursor) -> T {
  /**
   * Each of the 13 columns must be non-null, since any null makes !! throw NullPointerException
   * before the mapper runs. Narrowing to Float can lose precision, and values beyond Float's range
   * become infinity.
   */
  override fun invoke(cursor: SqlCursor): T =
      mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getDouble(2)!!.toFloat(),
      cursor.getDouble(3)!!.toFloat(),
      cursor.getDouble(4)!!.toFloat(),
      cursor.getDouble(5)!!.toFloat(),
      cursor.getDouble(6)!!.toFloat(),
      cursor.getDouble(7)!!.toFloat(),
      cursor.getDouble(8)!!.toFloat(),
      cursor.getDouble(9)!!.toFloat(),
      cursor.getDouble(10)!!.toFloat(),
      cursor.getDouble(11)!!.toFloat(),
      cursor.getDouble(12)!!.toFloat(),
    )
}
