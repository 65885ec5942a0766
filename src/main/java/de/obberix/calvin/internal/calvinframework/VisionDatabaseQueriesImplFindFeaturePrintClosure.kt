/*
 * Maps a row to T from column 0 as the media id and column 1's bytes, decoded into a FeaturePrint
 * by the adapter on impl's database.
 */
package de.obberix.calvin.internal.calvinframework

import com.squareup.sqldelight.db.SqlCursor
import de.obberix.calvin.data.FeaturePrint

internal class VisionDatabaseQueriesImplFindFeaturePrintClosure<out T : Any>(
  private val mapper: (
    media_id: String,
    featurePrint: FeaturePrint
  ) -> T,
  private val impl: VisionDatabaseQueriesImpl
) : (SqlCursor) -> T {
  /**
   * A null in either column throws NullPointerException before decoding or mapping.
   */
  override fun invoke(cursor: SqlCursor): T = mapper(
    cursor.getString(0)!!,
    impl.database.featurePrintEntryAdapter.featurePrintAdapter.decode(cursor.getBytes(1)!!)
  )
}
