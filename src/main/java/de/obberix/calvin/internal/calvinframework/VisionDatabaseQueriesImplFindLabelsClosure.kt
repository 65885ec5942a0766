/*
 * Maps a label row to T: column 0 as a Long, columns 1 and 2 as Strings, and column 3 as a Float.
 */
package de.obberix.calvin.internal.calvinframework

import com.squareup.sqldelight.db.SqlCursor

internal class VisionDatabaseQueriesImplFindLabelsClosure<out T : Any>(
  private val mapper: (
    id_: Long,
    media_id: String,
    label: String,
    confidence: Float
  ) -> T
) : (SqlCursor) -> T {
  /**
   * Any null column throws NullPointerException through !!.
   */
  override fun invoke(cursor: SqlCursor): T = mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getDouble(3)!!.toFloat()
      )
}
