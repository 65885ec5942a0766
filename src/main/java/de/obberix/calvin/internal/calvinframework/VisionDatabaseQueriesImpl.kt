/*
 * Stores and reads per-media vision results (one score row, a feature print, labels and faces) in
 * four SQLite tables through a SqlDriver. Each find method wraps a select in a Query subclass
 * whose mapper turns cursor columns into caller values, and each insert or delete runs a statement
 * and then calls notifyQueries so that live queries on that table rerun. The four mutable lists
 * are the shared registry that links both sides: a query joins its table's list, and writes notify
 * through that list. Float values are written as doubles and narrowed back to Float on read.
 */
package de.obberix.calvin.internal.calvinframework

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import de.obberix.calvin.data.FeaturePrint
import de.obberix.calvin.internal.AiEntry
import de.obberix.calvin.internal.VisionDatabaseQueries

/**
 * Extending TransacterImpl gives notifyQueries its transaction handling: inside a transaction the
 * notifications wait until the transaction completes, and outside one they fire at once.
 */
internal class VisionDatabaseQueriesImpl(
  internal val database: VisionDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), VisionDatabaseQueries {
  /**
   * Registry of live AI-result queries; copyOnWriteList lets notification walk the list while
   * queries are added or removed.
   */
  internal val findAiResult: MutableList<Query<*>> = copyOnWriteList()

  internal val findFeaturePrint: MutableList<Query<*>> = copyOnWriteList()

  internal val findLabels: MutableList<Query<*>> = copyOnWriteList()

  internal val findFaces: MutableList<Query<*>> = copyOnWriteList()

  /**
   * The indexes follow the AiEntry column order because the query selects *, so adding or
   * reordering a column in that table shifts every index here. Each !! throws if the column holds
   * NULL. Narrowing round-trips the stored value: 0.1f is stored as 0.10000000149011612, and
   * toFloat returns 0.1f again.
   */
  fun <T : Any> findAiResult(mediaId: String, mapper: (
    mediaId: String,
    convenienceConfidence: Float,
    aestheticsScore: Float,
    colorHarmony: Float,
    depthOfField: Float,
    goodLighting: Float,
    interestContent: Float,
    objectEmphasis: Float,
    vividColors: Float
  ) -> T): Query<T> = FindAiResultQuery(mediaId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getDouble(1)!!.toFloat(),
      cursor.getDouble(2)!!.toFloat(),
      cursor.getDouble(3)!!.toFloat(),
      cursor.getDouble(4)!!.toFloat(),
      cursor.getDouble(5)!!.toFloat(),
      cursor.getDouble(6)!!.toFloat(),
      cursor.getDouble(7)!!.toFloat(),
      cursor.getDouble(8)!!.toFloat()
    )
  }

  /**
   * Fixes the mapper to the AiEntry constructor, passing the columns in the same order the generic
   * overload reads them.
   */
  override fun findAiResult(mediaId: String): Query<AiEntry> = findAiResult(mediaId) { mediaId_,
      convenienceConfidence, aestheticsScore, colorHarmony, depthOfField, goodLighting,
      interestContent, objectEmphasis, vividColors ->
    AiEntry(
      mediaId_,
      convenienceConfidence,
      aestheticsScore,
      colorHarmony,
      depthOfField,
      goodLighting,
      interestContent,
      objectEmphasis,
      vividColors
    )
  }

  /**
   * The feature print column is a blob, and the adapter held by the database decodes it. It must
   * be the inverse of the encode used in insertOrReplaceFeaturePrint.
   */
  override fun <T : Any> findFeaturePrint(mediaId: String, mapper: (mediaId: String,
      featurePrint: FeaturePrint) -> T): Query<T> = FindFeaturePrintQuery(mediaId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      database.featurePrintEntryAdapter.featurePrintAdapter.decode(cursor.getBytes(1)!!)
    )
  }

  /**
   * Index 0 is the row id, which the insert never binds, and mediaId sits at 1. These indexes
   * therefore run one ahead of the insert's bind positions.
   */
  override fun <T : Any> findLabels(mediaId: String, mapper: (
    id: Long,
    mediaId: String,
    label: String,
    confidence: Float
  ) -> T): Query<T> = FindLabelsQuery(mediaId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getDouble(3)!!.toFloat()
    )
  }

  /**
   * Same layout as findLabels: the id is at 0, then the twelve inserted columns sit at 1 through
   * 12 in insert order.
   */
  override fun <T : Any> findFaces(mediaId: String, mapper: (
    id: Long,
    mediaId: String,
    captureQuality: Float,
    positionQuality: Float,
    sizeQuality: Float,
    boundingBoxLeft: Float,
    boundingBoxTop: Float,
    boundingBoxWidth: Float,
    boundingBoxHeight: Float,
    smilingProbability: Float,
    leftEyeOpenProbability: Float,
    rightEyeOpenProbability: Float,
    eulerY: Float
  ) -> T): Query<T> = FindFacesQuery(mediaId) { cursor ->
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
      cursor.getDouble(12)!!.toFloat()
    )
  }

  override fun deleteAllAiResults() {
    // The last argument is the number of bind parameters, which is zero because the statement has
    // no placeholders.
    driver.execute(-916690634, """
        |DELETE
        |FROM AiEntry
        """.trimMargin(), 0)
    // Notification goes through the list reached via database.visionDatabaseQueries, with the same
    // id as the statement. A delete that skipped this step would leave observers holding stale
    // rows.
    notifyQueries(-916690634) { database.visionDatabaseQueries.findAiResult }
  }

  override fun deleteAllFeaturePrints() {
    driver.execute(1522799748, """
        |DELETE
        |FROM FeaturePrintEntry
        """.trimMargin(), 0)
    notifyQueries(1522799748) { database.visionDatabaseQueries.findFeaturePrint }
  }

  override fun deleteAllLabels() {
    driver.execute(632360567, """
        |DELETE
        |FROM LabelEntry
        """.trimMargin(), 0)
    notifyQueries(632360567) { database.visionDatabaseQueries.findLabels }
  }

  override fun deleteAllFaces() {
    driver.execute(-262236098, """
        |DELETE
        |FROM FaceEntry
        """.trimMargin(), 0)
    notifyQueries(-262236098) { database.visionDatabaseQueries.findFaces }
  }

  /**
   * Each argument binds to the placeholder at the same position, so the parameter order must match
   * the column list in the statement.
   */
  override fun insertOrReplaceAiResult(
    mediaId: String,
    convenienceConfidence: Float,
    aestheticsScore: Float,
    colorHarmony: Float,
    depthOfField: Float,
    goodLighting: Float,
    interestContent: Float,
    objectEmphasis: Float,
    vividColors: Float
  ) {
    // With OR REPLACE, a row that clashes with an existing AiEntry row on a unique constraint
    // replaces that row instead of failing. Which columns are unique is set by the table
    // definition.
    driver.execute(-2084631553, """
        |INSERT OR REPLACE
        |
        |INTO AiEntry(
        |    mediaId, convenienceConfidence, aestheticsScore, colorHarmony, depthOfField,
        |    goodLighting, interestContent, objectEmphasis, vividColors
        |)
        |VALUES (
        |    ?, ?, ?, ?, ?,
        |    ?, ?, ?, ?
        |)
        """.trimMargin(), 9) {
          // Bind indexes start at 1, as SQLite placeholders do.
          bindString(1, mediaId)
          bindDouble(2, convenienceConfidence.toDouble())
          bindDouble(3, aestheticsScore.toDouble())
          bindDouble(4, colorHarmony.toDouble())
          bindDouble(5, depthOfField.toDouble())
          bindDouble(6, goodLighting.toDouble())
          bindDouble(7, interestContent.toDouble())
          bindDouble(8, objectEmphasis.toDouble())
          bindDouble(9, vividColors.toDouble())
    }
    notifyQueries(-2084631553) { database.visionDatabaseQueries.findAiResult }
  }

  override fun insertOrReplaceFeaturePrint(mediaId: String,
      featurePrint: FeaturePrint) {
    driver.execute(735600113, """
        |INSERT OR REPLACE
        |INTO FeaturePrintEntry(mediaId, featurePrint)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
          bindString(1, mediaId)
          // The feature print is encoded before binding, so the column always holds the adapter's
          // byte form.
          bindBytes(2, database.featurePrintEntryAdapter.featurePrintAdapter.encode(featurePrint))
    }
    notifyQueries(735600113) { database.visionDatabaseQueries.findFeaturePrint }
  }

  /**
   * Only mediaId, label and confidence are bound. Whether a second label for the same media adds a
   * row or replaces one depends on the LabelEntry constraints.
   */
  override fun insertOrReplaceLabel(
    mediaId: String,
    label: String,
    confidence: Float
  ) {
    driver.execute(1359440794, """
        |INSERT OR REPLACE
        |INTO LabelEntry(mediaId, label, confidence)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
          bindString(1, mediaId)
          bindString(2, label)
          bindDouble(3, confidence.toDouble())
    }
    notifyQueries(1359440794) { database.visionDatabaseQueries.findLabels }
  }

  override fun insertOrReplaceFace(
    mediaId: String,
    captureQuality: Float,
    positionQuality: Float,
    sizeQuality: Float,
    boundingBoxLeft: Float,
    boundingBoxTop: Float,
    boundingBoxWidth: Float,
    boundingBoxHeight: Float,
    smilingProbability: Float,
    leftEyeOpenProbability: Float,
    rightEyeOpenProbability: Float,
    eulerY: Float
  ) {
    // The twelve placeholders, the count 12 and the column list must change together.
    driver.execute(736410871, """
        |INSERT OR REPLACE
        |INTO FaceEntry(
        |    mediaId, captureQuality, positionQuality, sizeQuality, boundingBoxLeft, boundingBoxTop, boundingBoxWidth, boundingBoxHeight,
        |    smilingProbability, leftEyeOpenProbability, rightEyeOpenProbability, eulerY
        |)
        |VALUES (
        |    ?, ?, ?, ?, ?, ?, ?, ?,
        |    ?, ?, ?, ?
        |)
        """.trimMargin(), 12) {
          bindString(1, mediaId)
          bindDouble(2, captureQuality.toDouble())
          bindDouble(3, positionQuality.toDouble())
          bindDouble(4, sizeQuality.toDouble())
          bindDouble(5, boundingBoxLeft.toDouble())
          bindDouble(6, boundingBoxTop.toDouble())
          bindDouble(7, boundingBoxWidth.toDouble())
          bindDouble(8, boundingBoxHeight.toDouble())
          bindDouble(9, smilingProbability.toDouble())
          bindDouble(10, leftEyeOpenProbability.toDouble())
          bindDouble(11, rightEyeOpenProbability.toDouble())
          bindDouble(12, eulerY.toDouble())
    }
    notifyQueries(736410871) { database.visionDatabaseQueries.findFaces }
  }

  /**
   * It is an inner class so that execute can reach the outer driver. Passing findAiResult to Query
   * puts this query into the registry that AiEntry writes notify.
   */
  private inner class FindAiResultQuery<out T : Any>(
    val mediaId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(findAiResult, mapper) {
    /**
     * Runs the select afresh each time the query executes, binding the mediaId captured at
     * creation, so each result reflects the table at that moment.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-531541092, """
    |SELECT *
    |FROM AiEntry
    |WHERE mediaId = ?
    """.trimMargin(), 1) {
      bindString(1, mediaId)
    }

    /**
     * Gives the query a readable name when it is printed or logged.
     */
    override fun toString(): String = "VisionDatabase.sq:findAiResult"
  }

  private inner class FindFeaturePrintQuery<out T : Any>(
    val mediaId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(findFeaturePrint, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-527200498, """
    |SELECT *
    |FROM FeaturePrintEntry
    |WHERE mediaId = ?
    """.trimMargin(), 1) {
      bindString(1, mediaId)
    }

    override fun toString(): String = "VisionDatabase.sq:findFeaturePrint"
  }

  private inner class FindLabelsQuery<out T : Any>(
    val mediaId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(findLabels, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(951030518, """
    |SELECT *
    |FROM LabelEntry
    |WHERE mediaId = ?
    """.trimMargin(), 1) {
      bindString(1, mediaId)
    }

    override fun toString(): String = "VisionDatabase.sq:findLabels"
  }

  private inner class FindFacesQuery<out T : Any>(
    val mediaId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(findFaces, mapper) {
    /**
     * Selects every column of the matching face rows, so the column order of FaceEntry must stay
     * in step with the indexes in findFaces.
     */
    override fun execute(): SqlCursor = driver.executeQuery(994969567, """
    |SELECT *
    |FROM FaceEntry
    |WHERE mediaId = ?
    """.trimMargin(), 1) {
      bindString(1, mediaId)
    }

    override fun toString(): String = "VisionDatabase.sq:findFaces"
  }
}
