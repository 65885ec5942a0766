/*
 * Binds a media id to parameter 1 and the featurePrint, encoded to bytes by the adapter on impl's
 * database, to parameter 2.
 */
package de.obberix.calvin.internal.calvinframework

import com.squareup.sqldelight.db.SqlPreparedStatement
import de.obberix.calvin.data.FeaturePrint

internal class VisionDatabaseQueriesImplInsertOrReplaceFeaturePrintClosure(
  private val mediaId: String,
  private val impl: VisionDatabaseQueriesImpl,
  private val featurePrint: FeaturePrint
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, mediaId)
    // The featurePrint is encoded again on every invoke, not once at construction.
    execute.bindBytes(2, impl.database.featurePrintEntryAdapter.featurePrintAdapter.encode(featurePrint))
  }
}
