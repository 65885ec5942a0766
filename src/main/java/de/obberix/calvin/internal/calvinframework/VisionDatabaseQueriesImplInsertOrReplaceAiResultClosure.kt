/*
 * When invoked, binds the nine captured values into a prepared statement. The media id goes to
 * parameter 1 as a String, and the eight scores go to parameters 2 through 9 as doubles, in
 * constructor order.
 */
package de.obberix.calvin.internal.calvinframework

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class VisionDatabaseQueriesImplInsertOrReplaceAiResultClosure(
    private val mediaId: String,
    private val convenienceConfidence: Float,
    private val aestheticsScore: Float,
    private val colorHarmony: Float,
    private val depthOfField: Float,
    private val goodLighting: Float,
    private val interestContent: Float,
    private val objectEmphasis: Float,
    private val vividColors: Float,
) : (SqlPreparedStatement) -> Unit {
  /**
   * Parameter indexes start at 1 and must match the SQL placeholder order. All eight scores share
   * one type, so swapping two binds would store values in the wrong columns without any error.
   */
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, mediaId)
    execute.bindDouble(2, convenienceConfidence.toDouble())
    execute.bindDouble(3, aestheticsScore.toDouble())
    execute.bindDouble(4, colorHarmony.toDouble())
    execute.bindDouble(5, depthOfField.toDouble())
    execute.bindDouble(6, goodLighting.toDouble())
    execute.bindDouble(7, interestContent.toDouble())
    execute.bindDouble(8, objectEmphasis.toDouble())
    execute.bindDouble(9, vividColors.toDouble())
  }
}
