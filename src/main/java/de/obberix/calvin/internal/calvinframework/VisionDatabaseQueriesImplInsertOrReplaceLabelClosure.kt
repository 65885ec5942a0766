/*
 * Binds a media id, a label and a confidence to parameters 1 to 3 of a prepared statement.
 */
package de.obberix.calvin.internal.calvinframework

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class VisionDatabaseQueriesImplInsertOrReplaceLabelClosure(
  private val mediaId: String,
  private val label: String,
  private val confidence: Float
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, mediaId)
    execute.bindString(2, label)
    // The Float confidence is widened exactly to Double for binding.
    execute.bindDouble(3, confidence.toDouble())
  }
}
